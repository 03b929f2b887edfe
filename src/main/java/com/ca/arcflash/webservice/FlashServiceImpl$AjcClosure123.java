/*
 * Resumes the FlashServiceImpl updateVMProtectionInformation call for around advice by unpacking
 * the stored state and passing it to updateVMProtectionInformation_aroundBody122, whose result is
 * returned unchanged.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlashServiceImpl$AjcClosure123 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure123(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Expects three entries: service object, virtual machine, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        VirtualMachine vm = (VirtualMachine)state[1];
        JoinPoint thisJoinPoint = (JoinPoint)state[2];
        return FlashServiceImpl.updateVMProtectionInformation_aroundBody122(ajc$this, vm, thisJoinPoint);
    }
}
