/* Stand-in for the outside filesystem client's DaemonTraceConfigurator: decides whether a daemon writes traces. */
package com.ibm.team.filesystem.client.internal.daemon.trace;

import com.ibm.team.filesystem.client.restproxy.Discovery2;

import java.io.File;
import java.util.Map;

public final class DaemonTraceConfigurator {

	private DaemonTraceConfigurator() {
	}

	/**
	 * Applies tracing settings from the environment and preferences to params.
	 * @return the tracing settings, or null when tracing is off (always, for now)
	 */
	public static Discovery2.AutoTracingParams configure(Discovery2.DiscoveryParams params, File configDir,
			Map<String, String> environment, Map<String, String> preferences) {
		return null;
	}
}
