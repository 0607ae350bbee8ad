/* Stand-in for the outside filesystem client's DaemonRegistry: the daemons registered in a config directory. */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class DaemonRegistry implements IDaemonRegistry {

	private final File configDir;

	public DaemonRegistry(File configDir) {
		this.configDir = configDir;
	}

	@Override
	public Collection<IRegistryEntry> listDaemons(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("stand-in: DaemonRegistry.listDaemons"); //$NON-NLS-1$
	}
}
