/*
 * Resumes the getAuthId call for around advice by passing the three stored strings to
 * getAuthId_aroundBody1250 and returning its result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1251 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1251(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Five entries at indexes 0 to 4, in this order: service object, sDNSName, sUserName,
        // sPassword, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String sDNSName = (String)state[1];
        String sUserName = (String)state[2];
        String sPassword = (String)state[3];
        JoinPoint thisJoinPoint = (JoinPoint)state[4];
        return FlashServiceImpl.getAuthId_aroundBody1250(ajc$this, sDNSName, sUserName, sPassword, thisJoinPoint);
    }
}
