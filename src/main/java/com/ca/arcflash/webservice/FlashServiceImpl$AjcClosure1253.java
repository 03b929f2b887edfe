/*
 * Resumes the getSQLDBDetails call for around advice, unpacking the stored strings, the long tick
 * value and the int retValue, and calling getSQLDBDetails_aroundBody1252.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1253 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1253(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Eight entries: service object, four strings from userName to recoveryMode,
        // tickRecoveryDateTime, retValue, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String userName = (String)state[1];
        String password = (String)state[2];
        String instance = (String)state[3];
        String recoveryMode = (String)state[4];
        // Conversions.longValue unboxes the stored number to the long the body takes.
        long tickRecoveryDateTime = Conversions.longValue(state[5]);
        int retValue = Conversions.intValue(state[6]);
        JoinPoint thisJoinPoint = (JoinPoint)state[7];
        return FlashServiceImpl.getSQLDBDetails_aroundBody1252(ajc$this, userName, password, instance, recoveryMode, tickRecoveryDateTime, retValue, thisJoinPoint);
    }
}
