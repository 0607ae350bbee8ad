/*
 * Answers questions about the loaded copy file area from two maps handed in at construction:
 * workspaces to component ids, and component ids to their shares. Those maps are never modified
 * here. runOnEachRepo feeds each loaded workspace through an IRepoRunnable's connect and then run,
 * and gathers failures into one error. findActiveChangesetsModifying logs in once per workspace
 * behind the given shareables. It then pairs each shareable with the first active change set
 * touching its item, keeping results index-aligned with the input.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class CopyFileAreaView implements ICopyFileAreaView {

    private final IScmClientConfiguration config;
    private final ISandbox root;
    private final IRelativeLocation cwd;
    private final boolean isScoped;

    /**
     * Component item id to the shares loaded from that component. It backs every share lookup and
     * the flattened share array.
     */
    private final Map<ItemId<IComponent>, List<IShare>> comp2share;
    /**
     * Loaded workspace views to the component ids loaded from each. Its key set is the workspace
     * list that runOnEachRepo walks.
     */
    private final Map<IRepoView, Set<ItemId<IComponent>>> ws2comp;
    /**
     * Cached flat share array; null means it is built on the first getLoadedShares() call.
     */
    private IShare[] allShares = null;

    protected CopyFileAreaView(
            IScmClientConfiguration config,
            ISandbox root,
            IRelativeLocation cwd,
            boolean isScoped,
            Map<IRepoView, Set<ItemId<IComponent>>> ws2comp,
            Map<ItemId<IComponent>,List<IShare>> comp2share,
            IShare[] allShares) {

        this.config = config;
        this.root = root;
        this.cwd = cwd;
        this.isScoped = isScoped;
        this.ws2comp = ws2comp;
        this.comp2share = comp2share;
        this.allShares = allShares;
    }

    public ISandbox getRoot() {
        return root;
    }

    public boolean isScoped() {
        return this.isScoped;
    }

    /**
     * Map.get semantics: a component id that is not a key yields null rather than an empty
     * iterable.
     */
    public Iterable<IShare> getLoadedShares(ItemId<IComponent> compId) {
        return comp2share.get(compId);
    }

    public Collection<IRepoView> getLoadedWorkspaces() {
        return ws2comp.keySet();
    }

    /**
     * Returns null for a view that is not a key of ws2comp.
     */
    public Collection<ItemId<IComponent>> getLoadedComponents(IRepoView ws) {
        return ws2comp.get(ws);
    }

    public IShare[] getLoadedShares() {
        // Built at most once, so shares added to comp2share later are not reflected. The HashSet
        // removes shares listed under several components, e.g. A→[s1,s2] and B→[s2] gives two
        // entries in unspecified order.
        if (allShares == null) {
            HashSet<IShare> shares = new HashSet<IShare>();
            for (Map.Entry<ItemId<IComponent>, List<IShare>> entry : comp2share.entrySet()) {
                shares.addAll(entry.getValue());
            }
            allShares = shares.toArray(new IShare[shares.size()]);
        }
        return allShares;
    }

    public IShare[] getLoadedShares(IRepoView view, ItemId<IComponent> compId) {
        Collection<IShare> shares = comp2share.get(compId);
        return shares.toArray(new IShare[shares.size()]);
    }

    public void runOnEachRepo(IRepoRunnable runnable, IScmClientConfiguration config, IOptionKey usernameKey, IOptionKey pwKey)
            throws FileSystemException {
        // Failures are held until every workspace has been tried, so one bad repository does not
        // stop work on the others.
        List<FileSystemException> exceptions = new LinkedList<FileSystemException>();
        Collection<IRepoView> workspaces = this.getLoadedWorkspaces();
        // A null connection skips the workspace; an exception from connect or run is collected,
        // and the remaining workspaces are still visited.
        for (IRepoView repoView : workspaces) {
            try {
                IWorkspaceConnection wsConn = runnable.connect(repoView.getURI(), repoView.getHandle());
                if (wsConn != null)
                    runnable.run(this, repoView, wsConn);
            } catch (FileSystemException e) {
                exceptions.add(e);
            }
        }

        // All collected failures are reported together in a single internal error thrown after the
        // loop.
        if (exceptions.size() > 0)
            throw StatusHelper.internalError(Messages.CopyFileAreaView_0, exceptions);
    }

    public IShareable findShareable(String path) throws FileSystemException {
        // The path is resolved to an absolute location using the CLI configuration before the
        // sharing manager is asked.
        ILocation absolute = SubcommandUtil.makeAbsolutePath(config, path);
        // File.isDirectory is false for a path that does not exist, so such a path is looked up as
        // a FILE.
        return FileSystemCore.getSharingManager().findShareable(absolute,
                ((File)absolute.getAdapter(File.class)).isDirectory() ? ResourceType.FOLDER : ResourceType.FILE);
    }

    public List<IWorkspaceChangeSetPair> findActiveChangesetsModifying(List<IShareable> shareablesToMove) throws FileSystemException {
        // These two lists stay index-aligned with shareablesToMove; entry i holds the component
        // and connection for shareable i.
        List<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(shareablesToMove.size());
        List<IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>(shareablesToMove.size());
        // Keyed by workspace item id so several shareables in one workspace reuse one login and
        // connection.
        Map<UUID, IWorkspaceConnection> connectionMap = new HashMap<UUID, IWorkspaceConnection>();

        for (IShareable shareable : shareablesToMove) {
            IShare share = shareable.getShare(null);
            // An unshared shareable gets null placeholders so later indexes still line up with the
            // input.
            if (share == null) {
                compHandles.add(null);
                connections.add(null);
            } else {
                ISharingDescriptor desc = share.getSharingDescriptor();
                // A single share not tied to a workspace aborts the whole call before any change
                // sets are fetched.
                if (!desc.associatedWithWorkspace())
                    throw StatusHelper.disallowed(Messages.CopyFileAreaView_2);
                compHandles.add(desc.getComponent());

                IWorkspaceHandle wsHandle = (IWorkspaceHandle) desc.getConnectionHandle();
                IWorkspaceConnection wsConn = connectionMap.get(wsHandle.getItemId());
                // First time this workspace is seen: look up its repository's connection info, log
                // in, and open the connection.
                if (wsConn == null) {
                    ConnectionInfo info = config.getConnectionInfo(desc.getRepositoryUri());
                    ITeamRepository repoConn = RepoUtil.login(config, info);
                    IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repoConn);
                    try {
                        wsConn = manager.getWorkspaceConnection(wsHandle, null);
                    } catch (TeamRepositoryException e) {
                        throw StatusHelper.wrap(NLS.bind(Messages.RepoRunnable_0, repoConn.getRepositoryURI(), repoConn.getUserId()), e,
                                new IndentingPrintStream(config.getContext().stderr()),
                                repoConn.getRepositoryURI());
                    }
                    connectionMap.put(wsHandle.getItemId(), wsConn);
                }
                connections.add(wsConn);

                assert compHandles.size() == connections.size();
            }
        }
        assert compHandles.size() == shareablesToMove.size();
        assert connections.size() == shareablesToMove.size();

        // retrieve active changeset handles for each changed workspace
        List<IWorkspaceChangeSetPair> toReturn = new ArrayList<ICopyFileAreaView.IWorkspaceChangeSetPair>(shareablesToMove.size());
        // Caches fetched active change sets per connection context id, e.g. three shareables in
        // one workspace cause one fetch, not three.
        Map<UUID, List<IChangeSet>> cses = new HashMap<UUID, List<IChangeSet>>();
        for (int i = 0; i < shareablesToMove.size(); i += 1) {
            if (connections.get(i) != null) {
                UUID connectionId = connections.get(i).getContextHandle().getItemId();
                List<IChangeSet> changeSets = cses.get(connectionId);
                if (changeSets == null) {
                    List<IChangeSetHandle> csHandles = connections.get(i).activeChangeSets();
                    String repoUri = null;
                    try {
                        repoUri = connections.get(i).teamRepository().getRepositoryURI();
                        // Handles are fetched into full items because changes() is needed below;
                        // the flag 0 and null monitor are passed as given.
                        changeSets = (List<IChangeSet>) connections.get(i).teamRepository().itemManager().fetchCompleteItems(csHandles,
                                0, null);
                    } catch (TeamRepositoryException e) {
                        throw StatusHelper.wrap(Messages.CopyFileAreaView_4, e, new IndentingPrintStream(config.getContext().stderr()),
                                repoUri);
                    }
                    cses.put(connectionId, changeSets);
                }
                // Look for a change set affecting this item
                final int index = i;
                final IChangeSet cs;
                // The labeled block lets the final cs be assigned exactly once: break search skips
                // the null assignment. The first matching change set in activeChangeSets order
                // wins.
                search: {
                    for (IChangeSet tempCs : changeSets) {
                        List<IChange> changes = tempCs.changes();
                        for (IChange change : changes) {
                            // Matching is by item id of the changed item against the shareable's
                            // versionable, not by path.
                            if (change.item().sameItemId(shareablesToMove.get(index).getVersionable(null))) {
                                cs = tempCs;
                                break search;
                            }
                        }
                    }
                    cs = null;
                }
                // Null when no active change set touches the item. The anonymous pair captures
                // index and reads the connection from the list on each call.
                toReturn.add(cs == null ? null : new IWorkspaceChangeSetPair() {
                    public IChangeSet getChangeSet() {
                        return cs;
                    }
                    public IWorkspaceConnection getWorkspaceConnection() {
                        return connections.get(index);
                    }
                });
            } else {
                // Unshared shareables yield null at their position, keeping the result as long as
                // the input.
                toReturn.add(null);
            }
        }
        assert toReturn.size() == shareablesToMove.size();

        return toReturn;
    }

}
