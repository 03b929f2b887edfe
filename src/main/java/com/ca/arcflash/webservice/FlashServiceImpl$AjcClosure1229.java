/*
 * Lets around advice resume the FlashServiceImpl provideAdminConsent call. The constructor keeps
 * the captured values as state, and run unpacks them, calls provideAdminConsent_aroundBody1228 and
 * boxes its boolean result.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.extend.RegisteredTenentsNodeForEdge;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1229 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1229(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // The state array must keep this order: service object, tenant, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        RegisteredTenentsNodeForEdge tenant = (RegisteredTenentsNodeForEdge)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return Conversions.booleanObject(FlashServiceImpl.provideAdminConsent_aroundBody1228(ajc$this, tenant, thisJoinPoint));
    }
}
