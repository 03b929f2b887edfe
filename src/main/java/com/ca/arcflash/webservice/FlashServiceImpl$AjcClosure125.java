/*
 * Resumes the getMostRecentRecoveryPoints call for around advice, unboxing the three stored int
 * values and passing them to getMostRecentRecoveryPoints_aroundBody124.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure125 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure125(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Layout: service object, from, to, target machine type, join point; for example, a from
        // of 0 and a to of 10 arrive as boxed numbers at indexes 1 and 2.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        int from = Conversions.intValue(state[1]);
        int to = Conversions.intValue(state[2]);
        int targetMachineType = Conversions.intValue(state[3]);
        JoinPoint thisJoinPoint = (JoinPoint)state[4];
        return FlashServiceImpl.getMostRecentRecoveryPoints_aroundBody124(ajc$this, from, to, targetMachineType, thisJoinPoint);
    }
}
