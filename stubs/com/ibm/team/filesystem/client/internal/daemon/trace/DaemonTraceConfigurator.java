/* Stand-in for the outside filesystem client's DaemonTraceConfigurator: decides from the trace.disable and
 * trace.dir preferences whether a daemon writes traces, and where. */
package com.ibm.team.filesystem.client.internal.daemon.trace;

import com.ibm.team.filesystem.client.restproxy.Discovery2;

import java.io.File;
import java.util.Map;

public final class DaemonTraceConfigurator {

	private DaemonTraceConfigurator() {
	}

	/**
	 * Applies the tracing preferences to params: tracing is on when trace.disable is "false" (by
	 * default it is "true"), into trace.dir, by default the config directory. The environment is not
	 * read.
	 * @return the tracing settings, or null when tracing is off
	 */
	public static Discovery2.AutoTracingParams configure(Discovery2.DiscoveryParams params, File configDir,
			Map<String, String> environment, Map<String, String> preferences) {
		if (!"false".equalsIgnoreCase(preferences.get("trace.disable"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		String dir = preferences.get("trace.dir"); //$NON-NLS-1$
		Discovery2.AutoTracingParams tracing = new Discovery2.AutoTracingParams(dir == null || dir.isEmpty() ? configDir : new File(dir));
		params.setAutoTracing(tracing);
		return tracing;
	}
}
