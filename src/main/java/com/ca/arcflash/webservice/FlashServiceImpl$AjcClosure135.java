/*
 * Resumes the getRemoteDeployTargets call for around advice by passing the stored server name
 * array to getRemoteDeployTargets_aroundBody134 and returning its result.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure135 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure135(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries: service object, serverNames array, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String serverNames[] = (String[])state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.getRemoteDeployTargets_aroundBody134(ajc$this, serverNames, thisJoinPoint);
    }
}
