/* Stand-in for the outside filesystem client's FileSystemStatusUtil: builds IStatus objects for failures. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class FileSystemStatusUtil {

	static final String PLUGIN_ID = "com.ibm.team.filesystem.client"; //$NON-NLS-1$

	private FileSystemStatusUtil() {
	}

	/** The status the throwable carries, if any; otherwise an error status wrapping it. */
	public static IStatus getStatusFor(Throwable t) {
		if (t instanceof FileSystemClientException && ((FileSystemClientException) t).getStatus() != null) {
			return ((FileSystemClientException) t).getStatus();
		}
		if (t instanceof CoreException && ((CoreException) t).getStatus() != null) {
			return ((CoreException) t).getStatus();
		}
		return getStatusFor(IStatus.ERROR, PLUGIN_ID, messageOf(t), t);
	}

	public static IStatus getStatusFor(int severity, String message, Throwable t) {
		return getStatusFor(severity, PLUGIN_ID, message, t);
	}

	public static IStatus getStatusFor(int severity, String pluginId, String message, Throwable t) {
		return new Status(severity, pluginId, message == null ? messageOf(t) : message, t);
	}

	private static String messageOf(Throwable t) {
		if (t == null) {
			return ""; //$NON-NLS-1$
		}
		String msg = t.getLocalizedMessage();
		return msg != null ? msg : t.getClass().getName();
	}
}
