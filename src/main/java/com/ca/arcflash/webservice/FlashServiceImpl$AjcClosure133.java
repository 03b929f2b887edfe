/*
 * Resumes the no-argument getNextScheduleEvent call for around advice by calling
 * getNextScheduleEvent_aroundBody132 with the stored service object and join point.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure133 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure133(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // With no arguments, the join point sits at index 1.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        JoinPoint thisJoinPoint = (JoinPoint)state[1];
        return FlashServiceImpl.getNextScheduleEvent_aroundBody132(ajc$this, thisJoinPoint);
    }
}
