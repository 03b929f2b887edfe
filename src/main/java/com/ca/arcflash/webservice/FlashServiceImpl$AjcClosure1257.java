/*
 * Resumes the processSessionPassword call for around advice by passing the three stored strings to
 * processSessionPassword_aroundBody1256 and returning its result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1257 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1257(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Five entries at indexes 0 to 4, in this order: service object, sSessPwd, sTempPwd,
        // hostName, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String sSessPwd = (String)state[1];
        String sTempPwd = (String)state[2];
        String hostName = (String)state[3];
        JoinPoint thisJoinPoint = (JoinPoint)state[4];
        return FlashServiceImpl.processSessionPassword_aroundBody1256(ajc$this, sSessPwd, sTempPwd, hostName, thisJoinPoint);
    }
}
