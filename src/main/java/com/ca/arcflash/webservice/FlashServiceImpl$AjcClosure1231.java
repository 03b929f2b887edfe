/*
 * Resumes the cleanOracleDatabaseCache call for around advice: run pulls the service object, node
 * name and join point from state and calls cleanOracleDatabaseCache_aroundBody1230.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1231 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1231(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String nodeName = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        FlashServiceImpl.cleanOracleDatabaseCache_aroundBody1230(ajc$this, nodeName, thisJoinPoint);
        // The body returns nothing, so run yields null.
        return null;
    }
}
