/*
 * Resumes the isSQLDBinAvaialbilityGroup call for around advice by passing the stored user name
 * and password to isSQLDBinAvaialbilityGroup_aroundBody1260.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1261 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1261(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Four entries: service object, userName, password, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String userName = (String)state[1];
        String password = (String)state[2];
        JoinPoint thisJoinPoint = (JoinPoint)state[3];
        // The body returns a primitive boolean, boxed by Conversions.booleanObject since run
        // returns Object.
        return Conversions.booleanObject(FlashServiceImpl.isSQLDBinAvaialbilityGroup_aroundBody1260(ajc$this, userName, password, thisJoinPoint));
    }
}
