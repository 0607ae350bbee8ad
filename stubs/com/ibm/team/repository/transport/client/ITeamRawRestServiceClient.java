/* Stand-in for the outside repository transport's raw REST access to a server. */
package com.ibm.team.repository.transport.client;

import java.io.InputStream;
import java.net.URI;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ITeamRawRestServiceClient {

	/** One request to a server URI. */
	interface IRawRestClientConnection {

		/** The response of a request. */
		interface Response {

			int getStatusCode();

			InputStream getResponseStream();
		}

		/**
		 * Sends a GET request.
		 *
		 * @throws TeamRepositoryException if the request fails (see {@link #getResponse()} for the status)
		 */
		Response doGet() throws TeamRepositoryException;

		/** The response of the last request, also after a failed one. */
		Response getResponse();
	}

	IRawRestClientConnection getConnection(URI uri);
}
