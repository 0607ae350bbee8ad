/* Stand-in for the outside repository transport's server connection settings: only the default socket timeout. */
package com.ibm.team.repository.common.transport;

public final class TeamServerConfiguration {

	/** Default socket timeout in milliseconds. */
	public static final int DEFAULT_SOCKET_TIMEOUT = 300000;

	private TeamServerConfiguration() {
	}
}
