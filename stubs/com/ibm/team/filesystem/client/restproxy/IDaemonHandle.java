/* Stand-in for the outside filesystem client's IDaemonHandle: where a resolved daemon runs. */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;

public interface IDaemonHandle {

	/** The daemon when it runs in this process, otherwise null. */
	FSDaemon getInProcessServer();

	int getPort();

	String getKey();
}
