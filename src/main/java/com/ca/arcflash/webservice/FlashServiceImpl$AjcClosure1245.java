/*
 * Resumes the AFEncryptString call for around advice by passing the stored plain text to
 * AFEncryptString_aroundBody1244 and returning its result unchanged.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1245 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1245(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries at indexes 0 to 2: service object, plainText, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String plainText = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.AFEncryptString_aroundBody1244(ajc$this, plainText, thisJoinPoint);
    }
}
