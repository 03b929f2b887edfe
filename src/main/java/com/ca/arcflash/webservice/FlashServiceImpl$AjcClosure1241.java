/*
 * Resumes the validateOracleScheduledExportConfiguration call for around advice, forwarding the
 * stored configuration and node name to validateOracleScheduledExportConfiguration_aroundBody1240.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlashServiceImpl$AjcClosure1241 extends AroundClosure
{

    public FlashServiceImpl$AjcClosure1241(Object[] args)
    {
        super(args);
    }

    public Object run(Object args[])
    {
        // Entries: service object, configuration, node name, join point.
        Object state[] = this.state;
        FlashServiceImpl ajc$this = (FlashServiceImpl)state[0];
        ScheduledExportConfiguration configuration = (ScheduledExportConfiguration)state[1];
        String nodeName = (String)state[2];
        JoinPoint thisJoinPoint = (JoinPoint)state[3];
        // The body returns a primitive long, which Conversions.longObject boxes because run must
        // return an Object.
        return Conversions.longObject(FlashServiceImpl.validateOracleScheduledExportConfiguration_aroundBody1240(ajc$this, configuration, nodeName, thisJoinPoint));
    }
}
