/* Stand-in for the outside filesystem client's LoggingHelper: writes statuses and failures to commons-logging. */
package com.ibm.team.filesystem.client.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public final class LoggingHelper {

	private LoggingHelper() {
	}

	/** Logs the status (and its children) under its plug-in id, at a level matching its severity. */
	public static void log(IStatus status) {
		if (status == null) {
			return;
		}
		String pluginId = status.getPlugin() != null ? status.getPlugin() : FileSystemStatusUtil.PLUGIN_ID;
		Log log = LogFactory.getLog(pluginId);
		String message = status.getMessage();
		Throwable t = status.getException();
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			log.error(message, t);
			break;
		case IStatus.WARNING:
			log.warn(message, t);
			break;
		case IStatus.CANCEL:
		case IStatus.INFO:
			log.info(message, t);
			break;
		default:
			log.debug(message, t);
			break;
		}
		for (IStatus child : status.getChildren()) {
			log(child);
		}
	}

	public static void log(String pluginId, Throwable t) {
		LogFactory.getLog(pluginId).error(t == null ? null : t.getLocalizedMessage(), t);
	}

	public static void error(String pluginId, String message, Throwable t) {
		LogFactory.getLog(pluginId).error(message, t);
	}
}
