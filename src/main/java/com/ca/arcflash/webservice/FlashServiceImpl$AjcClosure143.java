/*
 * Resumes the no-argument getJobMonitor call for around advice by calling
 * getJobMonitor_aroundBody142 with the stored service object and join point.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure143 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure143(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // With no arguments, the join point is at index 1.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        JoinPoint thisJoinPoint = (JoinPoint)state[1];
        return FlashServiceImpl.getJobMonitor_aroundBody142(ajc$this, thisJoinPoint);
    }
}
