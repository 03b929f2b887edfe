// Stand-in for the cloud client library: the states of an instance.
package com.arcserve.cloud.model.compute;

public enum CloudInstanceState {
	Pending, Running, ShuttingDown, Terminated, Stopping, Stopped
}
