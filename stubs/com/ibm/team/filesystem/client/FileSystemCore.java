/* Stand-in for the outside filesystem client's FileSystemCore: entry point for the user's config directory and the sharing manager. */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.client.internal.SharingManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class FileSystemCore {

	/** The config directory in the user's home folder: ~/.scm. */
	public static final String USER_DIR = new File(System.getProperty("user.home"), ".scm").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$

	private FileSystemCore() {
	}

	/**
	 * A config directory and whether it lives in the platform's local application data folder
	 * (then files from USER_DIR may be migrated into it).
	 */
	public static class UserConfigDir {
		private final File configDir;
		private final boolean usingLocalAppData;

		public UserConfigDir(File configDir, boolean usingLocalAppData) {
			this.configDir = configDir;
			this.usingLocalAppData = usingLocalAppData;
		}

		public File getConfigDirAsFile() {
			return configDir;
		}

		public String getConfigDir() {
			return configDir.getPath();
		}

		public boolean isUsingLocalAppData() {
			return usingLocalAppData;
		}
	}

	/**
	 * The user's config directory: ~/.scm; on Windows, when LOCALAPPDATA is set,
	 * %LOCALAPPDATA%\scm instead.
	 */
	public static UserConfigDir getUserConfigDir() throws IOException {
		boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String localAppData = windows ? System.getenv("LOCALAPPDATA") : null; //$NON-NLS-1$
		if (localAppData != null && localAppData.length() > 0) {
			return new UserConfigDir(new File(localAppData, "scm").getCanonicalFile(), true); //$NON-NLS-1$
		}
		return new UserConfigDir(new File(USER_DIR).getCanonicalFile(), false);
	}

	/** Proxy settings for a headless run; nothing to set up here. */
	public static void enableHeadlessProxies() {
	}

	public static SharingManager getSharingManager() {
		return SharingManager.getInstance();
	}
}
