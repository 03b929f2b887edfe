/*
 * Resumes the isBackupEncryptionAlgorithmAndKeyChangedWithParams call for around advice, unboxing
 * readBackupFlag and passing it with the session password to
 * isBackupEncryptionAlgorithmAndKeyChangedWithParams_aroundBody140.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure141 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure141(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Four entries: service object, readBackupFlag, sessionPassword, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        int readBackupFlag = Conversions.intValue(state[1]);
        String sessionPassword = (String)state[2];
        JoinPoint thisJoinPoint = (JoinPoint)state[3];
        // The boolean result is boxed by Conversions.booleanObject since run returns Object.
        return Conversions.booleanObject(FlashServiceImpl.isBackupEncryptionAlgorithmAndKeyChangedWithParams_aroundBody140(ajc$this, readBackupFlag, sessionPassword, thisJoinPoint));
    }
}
