/* Stand-in for the outside filesystem client's FSDaemon: a daemon served by this process. */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;

import org.eclipse.core.runtime.IProgressMonitor;

public class FSDaemon {

	public HttpServer getHttpServer() {
		throw new UnsupportedOperationException("stand-in: FSDaemon.getHttpServer"); //$NON-NLS-1$
	}

	public void setDescription(String description, IProgressMonitor monitor) throws IDaemonRegistry.DaemonRegistryException {
		throw new UnsupportedOperationException("stand-in: FSDaemon.setDescription"); //$NON-NLS-1$
	}

	public void logAutojoinedSandbox(String sandboxPath) {
		throw new UnsupportedOperationException("stand-in: FSDaemon.logAutojoinedSandbox"); //$NON-NLS-1$
	}
}
