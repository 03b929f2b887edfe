/*
 * Resumes the setTPMIfNeeded call for around advice, forwarding the stored password to
 * setTPMIfNeeded_aroundBody1264.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1265 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1265(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Entries: service object, sPassword, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String sPassword = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        // The long result is boxed with Conversions.longObject so it fits the Object return of
        // run.
        return Conversions.longObject(FlashServiceImpl.setTPMIfNeeded_aroundBody1264(ajc$this, sPassword, thisJoinPoint));
    }
}
