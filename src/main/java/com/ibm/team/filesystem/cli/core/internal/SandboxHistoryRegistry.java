/*
 * Keeps a SandboxHistory in an XML file using JAXB and guards it at two levels: synchronized
 * methods serialize threads that share this object, and a FilesystemLock on sandboxHistory.lck, in
 * the same directory as the history file, serializes processes. Reads call load(true), which holds
 * the lock only while unmarshalling. Writes take the lock, call load(false) to pick up the latest
 * file, change the model, and save only if something changed. load rereads the file only when its
 * modification time or size differs from what this instance last read or wrote. save runs the
 * periodic cleanup before marshalling.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.util.ISandboxWorkspace;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.utils.FilesystemLock;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class SandboxHistoryRegistry implements ISandboxHistoryRegistry {

    /**
     * Exception raised when some external reason causes the update of the registry to fail; for
     * example if we can't write to the file.
     */
    public static class SandboxHistoryRegistryException extends FileSystemException {
        public SandboxHistoryRegistryException(String message, Throwable cause) {
            super(message, cause);
        }

        public SandboxHistoryRegistryException(String msg) {
            super(msg);
        }
    }

    private File sandboxHistoryFile= null;
    public static final String FILENAME="sandboxHistory.txt";  //$NON-NLS-1$
    /**
     * Per instance, so each registry tracks the modification time and size it last read or
     * wrote itself.
     */
    private long lastFileModTime = 0L;
    private long lastFileSize = 0L;
    /**
     * Compared with whole elapsed days in cleanup().
     */
    private static final int CLEANUP_INTERVAL = 10;             //  Number of days before purging the file

    /**
     * Built on a file beside the history file, so every registry on the same file shares the lock.
     */
    private FilesystemLock lock = null;
    private static final String FILE_LOCK = "sandboxHistory.lck"; /*$NON-NLS-1$*/
    /**
     * In milliseconds. If the lock is not acquired in time, an unchecked IllegalStateException is
     * thrown instead of SandboxHistoryRegistryException.
     */
    private static final long LOCK_WAIT = 20000L; /* 20 seconds */

    private SandboxHistory sandboxHistory;
    private boolean loaded = false;

    /**
     * Create a new registry backed by the given sandbox history file
     * @param file the sandbox history file
     */
    public SandboxHistoryRegistry(File file) {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        sandboxHistoryFile = file;
        lock = new FilesystemLock(new File(sandboxHistoryFile.getParentFile(), FILE_LOCK));
        this.sandboxHistory = new SandboxHistory();
    }

    private void load(boolean shouldLock){
        // With no file, whatever history is in memory is kept: empty at first, or the last state
        // this instance saved.
        if (!sandboxHistoryFile.exists()){
            return;
        }

        // Example: this instance last saw 2048 bytes, and another process then wrote 2100 bytes;
        // the size differs, so loaded is cleared and the file is read again.
        if (loaded && ((sandboxHistoryFile.lastModified() != lastFileModTime) || (sandboxHistoryFile.length() != lastFileSize))) {
            // It seems the file has changed in between
            loaded = false;
        }
        if (loaded) {
            return;
        }

        // Write paths already hold the lock and pass false.
        if (shouldLock) {
            if (!lock.acquire(LOCK_WAIT, null).isOK()) {
                throw  new IllegalStateException("Could not acquire lock"); /*$NON-NLS-1$*/
            }
        }
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(SandboxHistory.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // If reading fails, only a warning is logged: loaded stays false and the previous
            // in-memory history is kept, so the next call tries again.
            sandboxHistory = (SandboxHistory) jaxbUnmarshaller.unmarshal(sandboxHistoryFile);
            lastFileModTime = sandboxHistoryFile.lastModified();
            lastFileSize = sandboxHistoryFile.length();
            loaded = true;
        } catch (JAXBException e) {
            // log this, but otherwise do not fail
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, NLS.bind(Messages.SandboxHistoryRegistry_LOAD_FAILURE, sandboxHistoryFile.getPath()), e));
            return;
        } finally {
            if (shouldLock) {
                lock.release(null);
            }
        }
    }

    /**
     * Remove the entries of sandboxes that no longer exist, once the cleanup interval has passed
     */
    private void cleanup() {
        // Integer division counts whole days (86,400,000 ms each): 9.9 days gives 9 and skips the
        // purge, and 10 days gives 10 and runs it.
        long diffTime = System.currentTimeMillis() - sandboxHistory.getLastCleanupTime();
        long diffDays = diffTime / (24 * 60 * 60 * 1000);

        if (diffDays < CLEANUP_INTERVAL) {
            // Skip cleanup
            return;
        }

        sandboxHistory.cleanup();
        sandboxHistory.setLastCleanupTime(System.currentTimeMillis());
    }

    private void save() throws SandboxHistoryRegistryException {
        // Must be called with the lock held. The cleanup runs first so that purged sandboxes are
        // not written, and the modification time and size are recorded afterwards so this write
        // does not look like an outside change and force a reload.
        cleanup();
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(SandboxHistory.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            jaxbMarshaller.marshal(sandboxHistory, sandboxHistoryFile);
            lastFileModTime = sandboxHistoryFile.lastModified();
            lastFileSize = sandboxHistoryFile.length();
        } catch (JAXBException e) {
            throw new SandboxHistoryRegistryException(NLS.bind(Messages.SandboxHistoryRegistry_WRITE_FAILURE, sandboxHistoryFile.getAbsolutePath()), e);
        }
    }

    @Override
    public synchronized void addWorkspace(ILocation path, String repositoryId, String workspaceItemId) throws SandboxHistoryRegistryException {
        // The file is reloaded under the lock before the change, so entries written by other
        // processes since the last read are kept.
        if (!lock.acquire(LOCK_WAIT, null).isOK()) {
            throw  new IllegalStateException("Could not acquire lock"); /*$NON-NLS-1$*/
        }
        try {
            load(false);
            if (sandboxHistory.addWorkspace(path, repositoryId, workspaceItemId)) {
                save();
            }
        } finally {
            lock.release(null);
        }
    }

    @Override
    public synchronized void removeWorkspace(ILocation path, String workspaceItemId) throws SandboxHistoryRegistryException {
        // Java monitors are reentrant, so calling the synchronized batch method from here cannot
        // deadlock.
        removeWorkspaces(path, Collections.singletonList(workspaceItemId));
    }

    @Override
    public synchronized void removeWorkspaces(ILocation path, List<String> workspaceItemIds) throws SandboxHistoryRegistryException {
        if (!lock.acquire(LOCK_WAIT, null).isOK()) {
            throw  new IllegalStateException("Could not acquire lock"); /*$NON-NLS-1$*/
        }
        try {
            load(false);
            boolean save = false;
            // One lock, one load and at most one save cover the whole list. An empty list or
            // unknown ids leave the file unwritten.
            for (String workspaceItemId : workspaceItemIds) {
                if (sandboxHistory.removeWorkspace(path, workspaceItemId)) {
                    save = true;
                }
            }
            if (save) {
                save();
            }
        } finally {
            lock.release(null);
        }
    }

    @Override
    public synchronized List<ISandboxWorkspace> getWorkspaces(ILocation path) {
        return getWorkspaces(path, null);
    }

    @Override
    public synchronized List<ISandboxWorkspace> getWorkspaces(ILocation path, String repositoryId) {
        // Takes the lock only if the file has changed since this instance last read or wrote it.
        load(true);
        return sandboxHistory.getWorkspaces(path, repositoryId);
    }
}
