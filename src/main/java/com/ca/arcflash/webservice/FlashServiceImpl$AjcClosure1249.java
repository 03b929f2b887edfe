/*
 * Resumes the removeVirtualStandbyPolicy call for around advice. It unboxes the source id and the
 * boolean flag from state, passes them with the policy UUID, application type and deploy
 * parameters to removeVirtualStandbyPolicy_aroundBody1248, and returns that result unchanged.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1249 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1249(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Seven entries: service object at 0, the five arguments at 1 to 5, join point at 6.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        int sourceID = Conversions.intValue(state[1]);
        boolean isFullySelfProtect = Conversions.booleanValue(state[2]);
        String policyUUID = (String)state[3];
        ApplicationType appType = (ApplicationType)state[4];
        VCMPolicyDeployParameters vcmDeployParam = (VCMPolicyDeployParameters)state[5];
        JoinPoint thisJoinPoint = (JoinPoint)state[6];
        return FlashServiceImpl.removeVirtualStandbyPolicy_aroundBody1248(ajc$this, sourceID, isFullySelfProtect, policyUUID, appType, vcmDeployParam, thisJoinPoint);
    }
}
