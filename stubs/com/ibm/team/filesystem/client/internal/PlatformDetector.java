/* Stand-in for the outside filesystem client's PlatformDetector: which launcher started the process. */
package com.ibm.team.filesystem.client.internal;

public final class PlatformDetector {

	private PlatformDetector() {
	}

	public enum LauncherType {
		CLI
	}
}
