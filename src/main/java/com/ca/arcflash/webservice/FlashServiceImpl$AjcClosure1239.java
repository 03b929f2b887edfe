/*
 * Resumes the decryptCred call for around advice by passing the stored password to
 * decryptCred_aroundBody1238 and returning its result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1239 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1239(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries at indexes 0 to 2: service object, password, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String password = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.decryptCred_aroundBody1238(ajc$this, password, thisJoinPoint);
    }
}
