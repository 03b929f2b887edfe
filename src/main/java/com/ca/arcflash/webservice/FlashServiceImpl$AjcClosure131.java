/*
 * Resumes the getJobActivityLogs call for around advice, unboxing the long job id and the two int
 * values and passing them to getJobActivityLogs_aroundBody130.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure131 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure131(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Five entries: service object, jobId, start, logCount, join point; jobId is unboxed with
        // longValue and the other two numbers with intValue.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        long jobId = Conversions.longValue(state[1]);
        int start = Conversions.intValue(state[2]);
        int logCount = Conversions.intValue(state[3]);
        JoinPoint thisJoinPoint = (JoinPoint)state[4];
        return FlashServiceImpl.getJobActivityLogs_aroundBody130(ajc$this, jobId, start, logCount, thisJoinPoint);
    }
}
