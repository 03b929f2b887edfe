/*
 * Maps a virtualization type to a new failover command of the matching kind. Each call returns a
 * fresh instance, and any type without a case gives null, so callers must check the result. A null
 * type throws NullPointerException from the switch.
 */
package com.ca.arcflash.failover;

import com.ca.arcflash.jobscript.failover.VirtualizationType;

public class FailoverCommandFactory {
	public static PreFailoverCommand getFailoverCommand(VirtualizationType type){
		PreFailoverCommand command = null;
		switch(type){
			case HyperV:
			{
				command = new HyperVFailoverCommand();
				break;
			}
			case VMwareESX:
			{
				command = new VMwareESXFailoverCommand();
				break;
			}
			case VMwareVirtualCenter:
			{
				command = new VMwareCenterServerFailoverCommand();
				break;
			}
			case AmazonEC2:
			{
				command = new EC2FailoverCommand();
				break;
			}
			case MSAzure:
			{
				command = new AzureFailoverCommand();
				break;
			}
			case NutanixAHV:
			{
				command = new NutanixFailoverCommand();
				break;
			}
			default:
				break;
		}
		return command;
	}
}
