/*
 * Resumes the getActivityLogs call for around advice by unboxing the stored log level and log
 * count, calling getActivityLogs_aroundBody128 with them and returning its result unchanged.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure129 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure129(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Four entries: service object, logLevel, logCount, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        int logLevel = Conversions.intValue(state[1]);
        int logCount = Conversions.intValue(state[2]);
        JoinPoint thisJoinPoint = (JoinPoint)state[3];
        return FlashServiceImpl.getActivityLogs_aroundBody128(ajc$this, logLevel, logCount, thisJoinPoint);
    }
}
