/*
 * Resumes the getSQLPITDBTransactionDetails call for around advice. run unpacks ten arguments
 * along with the service object and join point, unboxes the two long times and retValue, and calls
 * getSQLPITDBTransactionDetails_aroundBody1258.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1259 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1259(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Order: service object, userName, password, instance, markName, begLogTime, retValue,
        // drivePath, backupVersion, logUUID, endLogTime, join point at 11; the two times sit at
        // indexes 5 and 10, not side by side.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String userName = (String)state[1];
        String password = (String)state[2];
        String instance = (String)state[3];
        String markName = (String)state[4];
        long begLogTime = Conversions.longValue(state[5]);
        int retValue = Conversions.intValue(state[6]);
        String drivePath = (String)state[7];
        String backupVersion = (String)state[8];
        String logUUID = (String)state[9];
        long endLogTime = Conversions.longValue(state[10]);
        JoinPoint thisJoinPoint = (JoinPoint)state[11];
        return FlashServiceImpl.getSQLPITDBTransactionDetails_aroundBody1258(ajc$this, userName, password, instance, markName, begLogTime, retValue, drivePath, backupVersion, logUUID, endLogTime, thisJoinPoint);
    }
}
