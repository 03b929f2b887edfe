/*
 * Resumes the deployVirtualStandbyPolicy call for around advice: run turns the boxed session id
 * back into an int, casts the job script, host, application type and deploy parameters, and calls
 * deployVirtualStandbyPolicy_aroundBody1246.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.data.policy.VCMPolicyDeployParameters;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1247 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1247(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Eight entries in this order: service object, session id, source machine IP, job script,
        // host, application type, deploy parameters, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        // Conversions.intValue unboxes the stored number back to the primitive the body takes.
        int sessionId = Conversions.intValue(state[1]);
        String sourceMachineIP = (String)state[2];
        JobScriptCombo jobScript = (JobScriptCombo)state[3];
        String host = (String)state[4];
        ApplicationType appType = (ApplicationType)state[5];
        VCMPolicyDeployParameters vcmDeployParam = (VCMPolicyDeployParameters)state[6];
        JoinPoint thisJoinPoint = (JoinPoint)state[7];
        return FlashServiceImpl.deployVirtualStandbyPolicy_aroundBody1246(ajc$this, sessionId, sourceMachineIP, jobScript, host, appType, vcmDeployParam, thisJoinPoint);
    }
}
