/* Stand-in for the outside source-control client's static entry point. */
package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.ModelTeamRepository;

public final class SCMPlatform {
	private static volatile int maxContentThreads = 1;

	private SCMPlatform() {
	}

	public static IWorkspaceManager getWorkspaceManager(ITeamRepository repository) {
		return ((ModelTeamRepository) repository).workspaceManager();
	}

	/**
	 * This stub only stores the count and nothing reads it, whereas the library uses it to limit
	 * content-transfer threads.
	 */
	public static void setMaxContentThreads(int threads) {
		maxContentThreads = threads;
	}
}
