/* Stand-in for the outside repository client's exception for incompatible client and server versions. */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ServerVersionCheckException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final String uri;
	private final String clientVersion;
	private final String serverVersion;

	/**
	 * @param serverVersion the server version, or null when unknown
	 */
	public ServerVersionCheckException(String message, String uri, String clientVersion, String serverVersion,
			Throwable cause) {
		super(message, cause);
		this.uri = uri;
		this.clientVersion = clientVersion;
		this.serverVersion = serverVersion;
	}

	public String getUri() {
		return uri;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	/** The server version, or null when unknown. */
	public String getServerVersion() {
		return serverVersion;
	}
}
