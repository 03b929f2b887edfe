/*
 * Resumes the validatePath call for around advice: run unpacks twelve stored values, converts the
 * boxed int and boolean entries back to primitives and calls validatePath_aroundBody1236.
 */
package com.ca.arcflash.webservice;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1237 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1237(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Order: service object, four strings through serviceName, path, category,
        // passwordEncrypted, timeout, refreshNetwork, domain candidate list, join point; whatever
        // fills the array must use the same order.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String hostname = (String)state[1];
        String username = (String)state[2];
        String password = (String)state[3];
        String serviceName = (String)state[4];
        String path = (String)state[5];
        int category = Conversions.intValue(state[6]);
        boolean passwordEncrypted = Conversions.booleanValue(state[7]);
        int timeOutInSeconds = Conversions.intValue(state[8]);
        boolean refreshNetwork = Conversions.booleanValue(state[9]);
        ArrayList domainCandidates = (ArrayList)state[10];
        JoinPoint thisJoinPoint = (JoinPoint)state[11];
        FlashServiceImpl.validatePath_aroundBody1236(ajc$this, hostname, username, password, serviceName, path, category, passwordEncrypted, timeOutInSeconds, refreshNetwork, domainCandidates, thisJoinPoint);
        // The body is void, so null is returned.
        return null;
    }
}
