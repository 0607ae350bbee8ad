/* Part of the stand-in for the outside filesystem client's daemon: serves ILifecycleRestClient. */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;

public class LifecycleService implements ILifecycleRestClient {

	private final FSDaemon daemon;

	public LifecycleService(FSDaemon daemon) {
		this.daemon = daemon;
	}

	/** The daemon answers, then shuts down. */
	@Override
	public void postShutdown() {
		daemon.getHttpServer().requestShutdown();
	}

	/** Served as "Timeout": shut down after this many idle milliseconds. */
	public void postTimeout(TimeoutParam param) {
		daemon.setIdleTimeout(param.timeout);
	}
}
