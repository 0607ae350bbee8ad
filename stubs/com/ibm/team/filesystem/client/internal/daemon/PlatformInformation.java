/* Stand-in for the outside filesystem client's PlatformInformation: paths the daemon reports about its environment. */
package com.ibm.team.filesystem.client.internal.daemon;

public final class PlatformInformation {

	private static volatile String userConfigurationPath;
	private static volatile String eclipseWorkspacePath;

	private PlatformInformation() {
	}

	public static void setUserConfigurationPath(String path) {
		userConfigurationPath = path;
	}

	public static void setEclipseWorkspacePath(String path) {
		eclipseWorkspacePath = path;
	}
}
