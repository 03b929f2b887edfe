/*
 * Resumes the validateOracleNodeCredentials call for around advice. run unpacks eleven stored
 * values and passes them, in the same order, to validateOracleNodeCredentials_aroundBody1232, then
 * returns that result as is.
 */
package com.ca.arcflash.webservice;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1233 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1233(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Layout: service object at 0, five strings at 1 to 5, the two flags and the timeout at 6
        // to 8, the destination list at 9 and the join point at 10.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String userName = (String)state[1];
        String password = (String)state[2];
        String nodeName = (String)state[3];
        String instanceName = (String)state[4];
        String recoverMode = (String)state[5];
        boolean fEncryptedPassword = Conversions.booleanValue(state[6]);
        int timeOutInSeconds = Conversions.intValue(state[7]);
        boolean fOverwrite = Conversions.booleanValue(state[8]);
        ArrayList destList = (ArrayList)state[9];
        JoinPoint thisJoinPoint = (JoinPoint)state[10];
        return FlashServiceImpl.validateOracleNodeCredentials_aroundBody1232(ajc$this, userName, password, nodeName, instanceName, recoverMode, fEncryptedPassword, timeOutInSeconds, fOverwrite, destList, thisJoinPoint);
    }
}
