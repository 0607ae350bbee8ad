/* Stand-in for the outside filesystem client's ILifecycleRestClient: the daemon's lifecycle service. */
package com.ibm.team.filesystem.client.rest;

import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ILifecycleRestClient {

	/** Asks the daemon to shut down. */
	void postShutdown() throws TeamRepositoryException, RestTransportException;

	/** Argument of the daemon's reflective "Timeout" service method: the idle timeout to install. */
	public static class TimeoutParam {
		public long timeout;

		public TimeoutParam(long timeout) {
			this.timeout = timeout;
		}
	}
}
