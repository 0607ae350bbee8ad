/*
 * Holds the sandbox history that JAXB maps to and from XML: a last-cleanup timestamp plus a list
 * of sandboxes, each a path string with its (repository id, workspace item id) pairs. Adding,
 * removing and querying all find a sandbox by wrapping its stored path in a PathLocation and
 * comparing it with the given ILocation with equals. Only the first sandbox with an equal path is
 * used when adding or querying. cleanup drops each sandbox for which
 * SubcommandUtil.findNamedAncestorCFARoot throws. The class has no locking of its own;
 * SandboxHistoryRegistry loads, changes and saves it from synchronized methods while holding its
 * file lock.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.util.ISandboxWorkspace;
import com.ibm.team.filesystem.cli.core.util.SandboxWorkspace;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@XmlRootElement
public class SandboxHistory {

    /**
     * One (repository id, workspace item id) pair, written as two XML attributes; JAXB uses the
     * no-arg constructor and the setters when reading the file.
     */
    private static class RepositoryWorkspace {

        private String repositoryId;
        private String workspaceItemId;

        public RepositoryWorkspace() {
        }

        public RepositoryWorkspace(String repositoryId, String workspaceItemId) {
            this.repositoryId = repositoryId;
            this.workspaceItemId = workspaceItemId;
        }

        @XmlAttribute(name = "repositoryId")
        public String getRepositoryId() {
            return this.repositoryId;
        }

        public void setRepositoryId(String repositoryId) {
            this.repositoryId = repositoryId;
        }

        @XmlAttribute(name = "workspaceItemId")
        public String getWorkspaceItemId() {
            return workspaceItemId;
        }

        public void setWorkspaceItemId(String workspaceItemId) {
            this.workspaceItemId = workspaceItemId;
        }
    }

    /**
     * One sandbox root. The path is the ILocation's OS string, and the pair list is written as
     * repeated repositoryWorkspace elements. The no-arg constructor leaves the list null, so every
     * reader below checks it for null.
     */
    private static class Sandbox {

        private String path;
        private List<RepositoryWorkspace> repositoryWorkspaces;

        public Sandbox() {
        }

        public Sandbox(String path, List<RepositoryWorkspace> repositoryWorkspaces) {
            this.path = path;
            this.repositoryWorkspaces = repositoryWorkspaces;
        }

        @XmlAttribute(name = "path")
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @XmlElement(name = "repositoryWorkspace")
        public List<RepositoryWorkspace> getRepositoryWorkspaces() {
            return repositoryWorkspaces;
        }

        public void setRepositoryWorkspaces(List<RepositoryWorkspace> repositoryWorkspaces) {
            this.repositoryWorkspaces = repositoryWorkspaces;
        }

        public void addRepositoryWorkspace(RepositoryWorkspace repositoryWorkspace) {
            // The list is created on first use, because a sandbox built by JAXB may have none.
            if (repositoryWorkspaces == null) {
                repositoryWorkspaces = new ArrayList<RepositoryWorkspace>();
            }
            repositoryWorkspaces.add(repositoryWorkspace);
        }
    }

    /**
     * Milliseconds since the epoch at the last cleanup, read by SandboxHistoryRegistry.cleanup to
     * decide whether a purge is due.
     */
    @XmlAttribute(name = "lastCleanupTime")
    public long getLastCleanupTime() {
        return lastCleanupTime;
    }

    public void setLastCleanupTime(long lastCleanupTime) {
        this.lastCleanupTime = lastCleanupTime;
    }

    @XmlElement(name = "sandbox")
    public List<Sandbox> getSandboxes() {
        return sandboxes;
    }

    public void setSandboxes(List<Sandbox> sandboxes) {
        // A null list becomes an empty one, so the loops over sandboxes never meet null.
        this.sandboxes = sandboxes != null ? sandboxes : new ArrayList<Sandbox>();
    }

    private List<Sandbox> sandboxes = new ArrayList<Sandbox>();
    /**
     * Starts at the creation time, so a file without a lastCleanupTime attribute measures its
     * cleanup interval from when it was loaded.
     */
    private long lastCleanupTime = System.currentTimeMillis();

    /**
     * Adds repository workspace information to the sandbox history for the given path.
     * 
     * @param path the path of the sandbox
     * @param repositoryId the repository id
     * @param workspaceItemId the workspace item id
     * @return false if the entry was already present, true otherwise
     */
    public boolean addWorkspace(ILocation path, String repositoryId, String workspaceItemId) {
        // Stays true until the pair has been placed in an existing sandbox; if it is still true
        // after the loop, a new sandbox is created. Example: with sandbox /a holding (R1,W1),
        // adding (/a,R1,W2) appends to /a, adding (/a,R1,W1) returns false, and adding (/b,R1,W1)
        // creates sandbox /b.
        boolean update = true;
        for (Sandbox sandbox : sandboxes) {
            ILocation sandboxPath = new PathLocation(sandbox.path);
            if (!sandboxPath.equals(path)) {
                continue;
            }

            if (sandbox.getRepositoryWorkspaces() != null) {
                for (RepositoryWorkspace repositoryWorkspace : sandbox.getRepositoryWorkspaces()) {
                    // A duplicate needs both ids to match; the same workspace under another
                    // repository id is added as a new pair.
                    if (repositoryWorkspace.getRepositoryId().equals(repositoryId)
                            && repositoryWorkspace.getWorkspaceItemId().equals(workspaceItemId)) {
                        return false;
                    }
                }
            }

            // The first sandbox with a matching path gets the new pair, and the loop stops there.
            if (update) {
                RepositoryWorkspace newRepositoryWorkspace = new RepositoryWorkspace(repositoryId, workspaceItemId);
                sandbox.addRepositoryWorkspace(newRepositoryWorkspace);
                update = false;
                break;
            }
        }

        if (update) {
            List<RepositoryWorkspace> repoWorkspacesList = new ArrayList<RepositoryWorkspace>(1);
            RepositoryWorkspace repoWorkspace = new RepositoryWorkspace(repositoryId, workspaceItemId);
            repoWorkspacesList.add(repoWorkspace);
            Sandbox newSandbox = new Sandbox(path.toOSString(), repoWorkspacesList);
            sandboxes.add(newSandbox);
        }
        return true;
    }

    /**
     * Matches only on workspace item id, whatever the repository. Removes at most one pair per
     * matching sandbox and returns true if anything was removed, which tells the registry to save.
     */
    public boolean removeWorkspace(ILocation path, String workspaceItemId) {
        boolean removed = false;
        for (Iterator<Sandbox> iteratorSb = sandboxes.iterator(); iteratorSb.hasNext();) {
            Sandbox sandbox = iteratorSb.next();
            ILocation sandboxPath = new PathLocation(sandbox.path);
            if (!sandboxPath.equals(path)) {
                continue;
            }
            if (sandbox.getRepositoryWorkspaces() == null) {
                continue;
            }
            for (Iterator<RepositoryWorkspace> iteratorWs = sandbox.getRepositoryWorkspaces().iterator(); iteratorWs.hasNext();) {
                RepositoryWorkspace repositoryWorkspace = iteratorWs.next();
                if (repositoryWorkspace.getWorkspaceItemId().equals(workspaceItemId)) {
                    iteratorWs.remove();
                    removed = true;
                    break;
                }
            }
            // A sandbox emptied by the removal is dropped through the iterator, so no empty
            // sandbox element is written back.
            if (removed) {
                if (sandbox.getRepositoryWorkspaces().size() == 0) {
                    iteratorSb.remove();
                }
            }
        }
        return removed;
    }

    /**
     * Get all workspaces of all repositories in the given SCM sandbox directory
     * @param path the directory of the SCM root
     * @return an List of ISandboxWorkspace
     */
    public List<ISandboxWorkspace> getWorkspaces(ILocation path) {
        return getWorkspaces(path, null);
    }

    /**
     * Get all workspaces of the given repository in the given SCM sandbox directory
     * @param path the directory of the SCM root
     * @param repositoryId id of the repository; if null the workspaces of all repositories on the path are returned
     * @return an List of ISandboxWorkspace for the repo in the path
     */
    public List<ISandboxWorkspace> getWorkspaces(ILocation path, String repositoryId) {
        // Builds a new list on every call, so callers can change it without touching the history.
        // A null repositoryId matches every pair. An unknown path, or a matching sandbox with no
        // pairs, gives an empty list.
        List<ISandboxWorkspace> repoWorkspaces = new ArrayList<ISandboxWorkspace>();
        for (Sandbox sandbox : sandboxes) {
            ILocation sandboxPath = new PathLocation(sandbox.path);
            if (!sandboxPath.equals(path)) {
                continue;
            }
            if (sandbox.getRepositoryWorkspaces() == null) {
                break;
            }
            for (RepositoryWorkspace repositoryWorkspace : sandbox.getRepositoryWorkspaces()) {
                if (repositoryId != null && !repositoryWorkspace.getRepositoryId().equals(repositoryId)) {
                    continue;
                }
                // The stored workspace item id fills both of the first two constructor arguments,
                // since a pair keeps only the two ids.
                ISandboxWorkspace repoWorkspace = new SandboxWorkspace(repositoryWorkspace.getWorkspaceItemId(),
                        repositoryWorkspace.getWorkspaceItemId(), repositoryWorkspace.getRepositoryId());
                repoWorkspaces.add(repoWorkspace);
            }
            // Only the first sandbox with an equal path is read.
            break;
        }
        return repoWorkspaces;
    }

    /**
     * Remove entries for sandboxes that no longer exist
     */
    public void cleanup() {
        // Only whether the lookup throws FileSystemException matters; its result is discarded.
        // Other exceptions propagate and leave the rest of the list unchecked.
        for (Iterator<Sandbox> sandboxIterator = sandboxes.iterator(); sandboxIterator.hasNext();) {
            Sandbox sandbox = sandboxIterator.next();

            try {
                SubcommandUtil.findNamedAncestorCFARoot(sandbox.path);
            } catch (FileSystemException e) {
                sandboxIterator.remove();
            }
        }
    }
}
