/*
 * Resumes the validateUserByUUID call for around advice by passing the stored user signature to
 * validateUserByUUID_aroundBody12.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure13 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure13(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Entries: service object, userSignature, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String userSignature = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        // The int result is boxed by Conversions.intObject because run must return an Object.
        return Conversions.intObject(FlashServiceImpl.validateUserByUUID_aroundBody12(ajc$this, userSignature, thisJoinPoint));
    }
}
