/*
 * Resumes the getVolumeSize call for around advice by passing the stored volume letter to
 * getVolumeSize_aroundBody1254 and returning its result as is.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure1255 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1255(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Three entries: service object, volume letter, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String volumeLetter = (String)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.getVolumeSize_aroundBody1254(ajc$this, volumeLetter, thisJoinPoint);
    }
}
