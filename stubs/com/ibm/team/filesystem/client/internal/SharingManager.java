/*
 * Stand-in for the outside filesystem client's SharingManager: the registry of sandboxes known to
 * this process. Registering makes a sandbox's metadata when it has none; registering with a lock
 * holds the sandbox's lock file for this process until it is deregistered (or the process ends),
 * and fails with CopyFileAreaLockedByOtherProcess while another process holds it.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaMetadata;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.utils.FilesystemLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class SharingManager {

	private static final SharingManager INSTANCE = new SharingManager();

	private final List<ICorruptCopyFileAreaListener> listeners = new CopyOnWriteArrayList<ICorruptCopyFileAreaListener>();

	/** The registered roots (canonical paths), with the lock held on each or null. */
	private final Map<String, FilesystemLock> registered = new LinkedHashMap<String, FilesystemLock>();

	/** Set once the metadata of a sandbox could not be read. */
	private volatile boolean corrupt;

	private SharingManager() {
	}

	public static SharingManager getInstance() {
		return INSTANCE;
	}

	/** Whether root has sandbox metadata that can be read. */
	public boolean isExistingCopyFileArea(ILocation root, boolean refresh) throws FileSystemException {
		File rootFile = canonical(root);
		if (CopyFileAreaMetadata.metadataRoot(rootFile) == null) {
			return false;
		}
		try {
			CopyFileAreaMetadata.read(rootFile);
			return true;
		} catch (FileSystemException e) {
			corrupt = true;
			return false;
		}
	}

	/**
	 * Registers the sandbox with this process. With lock, also holds it; registering again is a
	 * no-op once held.
	 *
	 * @throws CopyFileAreaLockedByOtherProcess when another process holds the sandbox
	 */
	public synchronized void register(ISandbox sandbox, boolean lock, IProgressMonitor monitor) throws FileSystemException {
		File root = canonical(sandbox.getRoot());
		String key = root.getPath();
		FilesystemLock held = registered.get(key);
		if (registered.containsKey(key) && (held != null || !lock)) {
			return;
		}
		CopyFileAreaMetadata.create(root);
		if (lock) {
			FilesystemLock fileLock = new FilesystemLock(CopyFileAreaMetadata.lockFile(root));
			if (!fileLock.acquire(0, monitor).isOK()) {
				CopyFileAreaLockedByOtherProcess e = new CopyFileAreaLockedByOtherProcess("Sandbox held by another process: " + key); //$NON-NLS-1$
				e.setData(key);
				throw e;
			}
			held = fileLock;
		}
		registered.put(key, held);
	}

	/** Forgets the sandbox and gives up its lock; an unknown sandbox is left alone. */
	public synchronized void deregister(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemException {
		FilesystemLock held = registered.remove(canonical(sandbox.getRoot()).getPath());
		if (held != null) {
			held.release(monitor);
		}
	}

	/** The registered sandboxes, in the order they were registered. */
	public synchronized ISandbox[] getRegisteredSandboxes() {
		List<ISandbox> result = new ArrayList<ISandbox>();
		for (String root : registered.keySet()) {
			result.add(new Sandbox(new PathLocation(root)));
		}
		return result.toArray(new ISandbox[result.size()]);
	}

	/** The shareable at location in the sandbox that holds it, or null outside every sandbox. */
	public IShareable findShareable(ILocation location, ResourceType type) throws FileSystemException {
		File root = CopyFileAreaMetadata.findRoot(location.getAdapter(File.class));
		if (root == null) {
			return null;
		}
		ILocation rootLocation = new PathLocation(root.getAbsolutePath());
		return new Sandbox(rootLocation).findShareable(location.getLocationRelativeTo(rootLocation), type);
	}

	/** Adds the listener and tells it at once whether a sandbox was found corrupt. */
	public void addListener(ICorruptCopyFileAreaListener listener) {
		listeners.add(listener);
		final boolean state = corrupt;
		listener.corrupt(() -> state);
	}

	public void removeListener(ICorruptCopyFileAreaListener listener) {
		listeners.remove(listener);
	}

	private static File canonical(ILocation location) throws FileSystemException {
		try {
			return location.getAdapter(File.class).getCanonicalFile();
		} catch (IOException e) {
			throw new FileSystemException("Cannot resolve " + location.toOSString(), e); //$NON-NLS-1$
		}
	}
}
