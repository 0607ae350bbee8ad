/* Stand-in for the outside filesystem client's IDaemonRegistry: the daemons registered in a config directory. */
package com.ibm.team.filesystem.client.internal.utils;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDaemonRegistry {

	/** Reading or writing the registry failed. */
	class DaemonRegistryException extends Exception {
		private static final long serialVersionUID = 1L;

		public DaemonRegistryException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** One registered daemon. */
	interface IRegistryEntry {
		int getPort();

		String getKey();

		Collection<IDaemonSandbox> getRegisteredSandboxes();
	}

	/** A sandbox registered with a daemon. */
	interface IDaemonSandbox {
		File getSandboxRoot();
	}

	Collection<IRegistryEntry> listDaemons(IProgressMonitor monitor);
}
