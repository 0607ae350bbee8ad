/* Stand-in for the outside filesystem client's FileSystemStatus: static IStatus factories. */
package com.ibm.team.filesystem.client.internal;

import org.eclipse.core.runtime.IStatus;

public final class FileSystemStatus {

	private FileSystemStatus() {
	}

	public static IStatus getStatusFor(Throwable t) {
		return FileSystemStatusUtil.getStatusFor(t);
	}

	public static IStatus getStatusFor(int severity, String message, Throwable t) {
		return FileSystemStatusUtil.getStatusFor(severity, message, t);
	}
}
