/*
 * Resumes the startRemoteDeploy call for around advice, passing the stored vmName, hostName,
 * blockSize and licenseFlags array to startRemoteDeploy_aroundBody138.
 */
package com.ca.arcflash.webservice;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure139 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure139(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Six entries: service object, three strings, the licenseFlags array at index 4 and the
        // join point at 5.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        String vmName = (String)state[1];
        String hostName = (String)state[2];
        String blockSize = (String)state[3];
        String licenseFlags[] = (String[])state[4];
        JoinPoint thisJoinPoint = (JoinPoint)state[5];
        // The int result is boxed by Conversions.intObject for the Object return of run.
        return Conversions.intObject(FlashServiceImpl.startRemoteDeploy_aroundBody138(ajc$this, vmName, hostName, blockSize, licenseFlags, thisJoinPoint));
    }
}
