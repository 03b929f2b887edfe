/*
 * Resumes the setRemoteDeployTargets call for around advice by passing the stored
 * RemoteDeployTarget array to setRemoteDeployTargets_aroundBody136.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure137 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure137(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Entries: service object, target array, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        RemoteDeployTarget remoteDeployTargets[] = (RemoteDeployTarget[])state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        // The int result is boxed with Conversions.intObject so run can return it as an Object.
        return Conversions.intObject(FlashServiceImpl.setRemoteDeployTargets_aroundBody136(ajc$this, remoteDeployTargets, thisJoinPoint));
    }
}
