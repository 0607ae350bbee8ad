package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.List;

/**
 * Read access to what a copy file area has loaded, grouped by workspace and component, plus
 * helpers that connect to those workspaces.
 */
public interface ICopyFileAreaView {

    /**
     * A change set together with the workspace connection in which it is active.
     */
    public interface IWorkspaceChangeSetPair {
        public IChangeSet getChangeSet();
        public IWorkspaceConnection getWorkspaceConnection();
    }

    public ISandbox getRoot();

    public boolean isScoped();

    public Collection<IRepoView> getLoadedWorkspaces();

    public Collection<ItemId<IComponent>> getLoadedComponents(IRepoView ws);

    /**
     * Shares loaded for a single component across all workspaces.
     */
    public Iterable<IShare> getLoadedShares(ItemId<IComponent> handle);

    /**
     * Every loaded share, regardless of component or workspace.
     */
    public IShare[] getLoadedShares();

    public IShare[] getLoadedShares(IRepoView view, ItemId<IComponent> compId);

    public IShareable findShareable(String path) throws FileSystemException;

    public void runOnEachRepo(IRepoRunnable runnable, IScmClientConfiguration config, IOptionKey usernameKey, IOptionKey pwKey)
            throws FileSystemException;

    public List<IWorkspaceChangeSetPair> findActiveChangesetsModifying(List<IShareable> shareablesToMove)
            throws FileSystemException;

    /**
     * Identifies a loaded workspace and the repository that owns it.
     */
    public interface IRepoView {
        /** Returns the item handle of the workspace. */
        public IWorkspaceHandle getHandle();

        /** Returns the URI of the repository that owns the workspace. */
        public String getURI();

        /** Returns the item ID of the workspace. */
        public ItemId<IWorkspace> getItemId();

        /** Returns the UUID of the repository the workspace belongs to. */
        public UUID getRepositoryId();
    }

    /**
     * Connects to each loaded workspace and runs work against it.
     */
    public interface IRepoRunnable {
        /**
         * Work to do for a workspace, called once a connection to it was made.
         */
        public void run(ICopyFileAreaView cfa, IRepoView view, IWorkspaceConnection wsConn) throws FileSystemException;

        /**
         * Takes care of connecting to a repo view.
         */
        public IWorkspaceConnection connect(String uri, IWorkspaceHandle wsHandle) throws FileSystemException;
    }
}
