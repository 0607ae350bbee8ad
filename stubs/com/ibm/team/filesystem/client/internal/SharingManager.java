/* Stand-in for the outside filesystem client's SharingManager: the registry of sandboxes known to this process. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class SharingManager {

	private static final SharingManager INSTANCE = new SharingManager();

	private final List<ICorruptCopyFileAreaListener> listeners = new CopyOnWriteArrayList<ICorruptCopyFileAreaListener>();

	private SharingManager() {
	}

	public static SharingManager getInstance() {
		return INSTANCE;
	}

	public boolean isExistingCopyFileArea(ILocation root, boolean refresh) throws FileSystemException {
		throw new UnsupportedOperationException("stand-in: SharingManager.isExistingCopyFileArea"); //$NON-NLS-1$
	}

	public void register(ISandbox sandbox, boolean lock, IProgressMonitor monitor) throws FileSystemException {
		throw new UnsupportedOperationException("stand-in: SharingManager.register"); //$NON-NLS-1$
	}

	public IShareable findShareable(ILocation location, ResourceType type) throws FileSystemException {
		throw new UnsupportedOperationException("stand-in: SharingManager.findShareable"); //$NON-NLS-1$
	}

	public void addListener(ICorruptCopyFileAreaListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ICorruptCopyFileAreaListener listener) {
		listeners.remove(listener);
	}
}
