/* Stand-in for the outside filesystem client's FilesystemLock: an inter-process lock held on a lock file. */
package com.ibm.team.filesystem.client.internal.utils;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Holds an exclusive {@link FileChannel#tryLock()} on the lock file, so other processes (and other
 * FilesystemLock objects on the same file in this process) wait for it. Acquiring again through the
 * same object only counts up; the file lock is given up when release has been called as often as
 * acquire. The lock file itself is left in place.
 */
public class FilesystemLock {

	private static final String PLUGIN_ID = "com.ibm.team.filesystem.client"; //$NON-NLS-1$
	private static final long POLL_INTERVAL = 50L;

	/** Which object in this process holds the lock on each lock file (by canonical path). */
	private static final Map<String, FilesystemLock> OWNERS = new HashMap<String, FilesystemLock>();

	private final File lockFile;
	private FileChannel channel;
	private FileLock fileLock;
	private int holdCount;

	public FilesystemLock(File lockFile) {
		this.lockFile = lockFile;
	}

	/**
	 * Waits up to timeout milliseconds (a negative timeout waits without limit) for the lock.
	 * @return OK when held, CANCEL when the monitor was canceled, ERROR on timeout or I/O failure
	 */
	public synchronized IStatus acquire(long timeout, IProgressMonitor monitor) {
		if (holdCount > 0) {
			holdCount++;
			return Status.OK_STATUS;
		}
		long deadline = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		while (true) {
			if (monitor != null && monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			try {
				if (tryLock()) {
					holdCount = 1;
					return Status.OK_STATUS;
				}
			} catch (IOException e) {
				closeChannel();
				return new Status(IStatus.ERROR, PLUGIN_ID, "Cannot lock " + lockFile.getAbsolutePath() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "Timed out waiting for lock " + lockFile.getAbsolutePath()); //$NON-NLS-1$
			}
			try {
				wait(Math.min(POLL_INTERVAL, remaining));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return new Status(IStatus.CANCEL, PLUGIN_ID, "Interrupted waiting for lock " + lockFile.getAbsolutePath(), e); //$NON-NLS-1$
			}
		}
	}

	/** Gives up one hold; the file lock is released with the last one. */
	public synchronized void release(IProgressMonitor monitor) {
		if (holdCount == 0) {
			return;
		}
		holdCount--;
		if (holdCount == 0) {
			synchronized (OWNERS) {
				try {
					if (fileLock != null) {
						fileLock.release();
					}
				} catch (IOException e) {
					// the lock goes away with the channel anyway
				} finally {
					fileLock = null;
					closeChannel();
					OWNERS.remove(key(), this);
				}
			}
		}
	}

	/** Whether this object currently holds the lock. */
	public synchronized boolean isAcquired() {
		return holdCount > 0;
	}

	private boolean tryLock() throws IOException {
		File parent = lockFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		String key = key();
		synchronized (OWNERS) {
			// A second channel on a file locked in this process must not be opened: closing it
			// could drop the other holder's lock on some systems.
			FilesystemLock owner = OWNERS.get(key);
			if (owner != null && owner != this) {
				return false;
			}
			channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			try {
				fileLock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				fileLock = null;
			}
			if (fileLock == null) {
				closeChannel();
				return false;
			}
			OWNERS.put(key, this);
			return true;
		}
	}

	private String key() {
		try {
			return lockFile.getCanonicalPath();
		} catch (IOException e) {
			return lockFile.getAbsolutePath();
		}
	}

	private void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				// nothing more to do
			}
			channel = null;
		}
	}
}
