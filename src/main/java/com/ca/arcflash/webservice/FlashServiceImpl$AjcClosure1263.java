/*
 * Resumes the authorizeEmailServerSettings call for around advice by passing the stored
 * BackupEmail to authorizeEmailServerSettings_aroundBody1262 and returning its result unchanged.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.backup.BackupEmail;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1263 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1263(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries at indexes 0 to 2: service object, BackupEmail, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        BackupEmail backupEmail = (BackupEmail)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.authorizeEmailServerSettings_aroundBody1262(ajc$this, backupEmail, thisJoinPoint);
    }
}
