/*
 * Forwards the stored map and password to decryptPasswordsWithUserEncryptionKey_aroundBody1234
 * when around advice on decryptPasswordsWithUserEncryptionKey proceeds, and returns its result.
 */
package com.ca.arcflash.webservice;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1235 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1235(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        // The map is cast to a raw Map, so its key and value types are not checked here.
        Map passwords = (Map)state[1];
        String password = (String)state[2];
        JoinPoint thisJoinPoint = (JoinPoint)state[3];
        return FlashServiceImpl.decryptPasswordsWithUserEncryptionKey_aroundBody1234(ajc$this, passwords, password, thisJoinPoint);
    }
}
