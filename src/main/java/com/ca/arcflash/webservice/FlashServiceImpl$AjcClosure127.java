/*
 * Resumes the getRecentBackupsByServerTime call for around advice, unboxing from, to and show and
 * passing them with the destination and session password to
 * getRecentBackupsByServerTime_aroundBody126.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure127 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure127(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Seven entries: service object, from, to, destination, sessionPwd, show, join point; the
        // boolean sits at index 5, after the two strings.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        int from = Conversions.intValue(state[1]);
        int to = Conversions.intValue(state[2]);
        String destination = (String)state[3];
        String sessionPwd = (String)state[4];
        boolean show = Conversions.booleanValue(state[5]);
        JoinPoint thisJoinPoint = (JoinPoint)state[6];
        return FlashServiceImpl.getRecentBackupsByServerTime_aroundBody126(ajc$this, from, to, destination, sessionPwd, show, thisJoinPoint);
    }
}
