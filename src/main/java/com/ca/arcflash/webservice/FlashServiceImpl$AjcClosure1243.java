/*
 * Resumes the AFDecryptString call for around advice by passing the stored encrypted string to
 * AFDecryptString_aroundBody1242 and returning its result unchanged.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1243 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1243(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries: service object, encrypted string, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String encryptedString = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.AFDecryptString_aroundBody1242(ajc$this, encryptedString, thisJoinPoint);
    }
}
