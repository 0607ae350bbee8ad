package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * A value object representing a group of components that belong in a single
 * workspace. This object will group components according to their accept-flow
 * targets in the workspace connection.
 * 
 */
public class WorkspaceComponentGrouping {

    /**
     * A grouping of components according to their accept-flow targets.
     */
    private static class ComponentFlowGroup {

        /**
         * Filled by the first getSyncReport call and reused afterwards. Components added to the
         * group after that call are not covered by the cached report.
         */
        IChangeHistorySyncReport syncReport; // cached from getSyncReport
        final List<IComponentHandle> components = new LinkedList<IComponentHandle>();
        final IWorkspaceHandle sourceHandle;
        IWorkspaceConnection source;
        final IWorkspaceHandle targetHandle;
        IWorkspaceConnection target;
        final IClientConfiguration config;

        /**
         * sourceHandle is the accept-flow workspace and target is the grouping's own workspace
         * connection, so changes flow from source into target. The target must be non-null because
         * targetHandle is read from it here. Because the target is set at construction, only the
         * source is resolved lazily for groups built by getAcceptFlows.
         */
        private ComponentFlowGroup(IWorkspaceHandle sourceHandle, IWorkspaceConnection target, IClientConfiguration config) {
            this.sourceHandle = sourceHandle;
            this.target = target;
            this.targetHandle = target.getResolvedWorkspace();
            this.config = config;
        }

        private void addFlow(ComponentFlow component) {
            components.add(component.getComponent());
        }

        /**
         * One compare is run for the whole group, and every ComponentFlow in the group reads its
         * own component's slice from that result.
         */
        private IChangeHistorySyncReport getSyncReport() throws FileSystemException, TeamRepositoryException {
            if (syncReport == null) {
                if (target == null) {
                    try {
                        target = SCMPlatform.getWorkspaceManager(getFlowSource().teamRepository()).getWorkspaceConnection(targetHandle, null);
                    } catch (TeamRepositoryException e) {
                        throw StatusHelper.wrap(NLS.bind(Messages.WorkspaceComponentGrouping_0, targetHandle.getItemId()), e, new IndentingPrintStream(
                                config.getContext().stderr()), getFlowSource().teamRepository().getRepositoryURI());
                    }
                }
                // make sure the source connection has been resolved
                getFlowSource();
                // The third argument is built from the source and this group's component list, so
                // all components added before the first call share this single comparison.
                syncReport = source.compareTo(target, 3,
                        RepoUtil.componentComplement(source, components, config), null);
            }
            return syncReport;
        }

        public IConnection getFlowSource() throws FileSystemException {
            if (source == null) {
                try {
                    // The source is looked up through the target's repository, so both workspaces
                    // are taken to live in the same repository.
                    source = SCMPlatform.getWorkspaceManager(target.teamRepository()).getWorkspaceConnection(sourceHandle, null);
                } catch (TeamRepositoryException e) {
                    // A lookup failure is rethrown through StatusHelper.wrap, with the unresolved
                    // workspace's item id and the repository URI in the message.
                    throw StatusHelper.wrap(NLS.bind(Messages.WorkspaceComponentGrouping_0, sourceHandle.getItemId()), e, new IndentingPrintStream(
                            config.getContext().stderr()), target.teamRepository().getRepositoryURI());
                }
            }
            return source;
        }

        public IConnection getFlowTarget() throws FileSystemException {
            if (target == null) {
                try {
                    target = SCMPlatform.getWorkspaceManager(source.teamRepository()).getWorkspaceConnection(targetHandle, null);
                } catch (TeamRepositoryException e) {
                    throw StatusHelper.wrap(NLS.bind(Messages.WorkspaceComponentGrouping_0, targetHandle.getItemId()), e, new IndentingPrintStream(
                            config.getContext().stderr()), source.teamRepository().getRepositoryURI());
                }
            }
            return target;
        }
    }

    /**
     * Returned to allow flow-specific operations on a component.
     */
    public class ComponentFlow {
        final IComponentHandle component;
        ComponentFlowGroup group;
        IClientConfiguration config;

        private ComponentFlow(IComponentHandle comp, IClientConfiguration config) {
            this.component = comp;
            this.config = config;
        }

        public IComponentHandle getComponent() {
            return component;
        }

        /**
         * This returns the grouping's workspace connection, which is the flow target, not the
         * connection returned by getFlowSource.
         */
        public IWorkspaceConnection getSourceConnection() {
            return wsConn;
        }

        /**
         * Building this string fetches items from the repository and can trigger the group's
         * compare. A failed name lookup becomes a RuntimeException, while a failure while listing
         * change sets is only printed and the string is still returned.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer("[wsCompGrouping ");
            buf.append(wsConn.getName());
            buf.append(" ");
            IComponent comp;
            try {
                comp = (IComponent) wsConn.teamRepository().itemManager().fetchCompleteItem(component, 1, null);
            } catch (TeamRepositoryException e) {
                throw new RuntimeException(e);
            }
            buf.append(comp.getName());
            buf.append("(" + comp.getItemId() + ")");
            buf.append(" -accept> ");
            IWorkspaceHandle acceptFlow = getAcceptFlow();
            try {
                buf.append(((IWorkspace) wsConn.teamRepository().itemManager().fetchCompleteItem(acceptFlow, 1, null)).getName());
            } catch (TeamRepositoryException e) {
                throw new RuntimeException(e);
            }
            try {
                for (IChangeSetHandle csHandle : getChangesToFlow()) {
                    IChangeSet cs = (IChangeSet) wsConn.teamRepository().itemManager().fetchCompleteItem(csHandle, 1, null);
                    // Change set comments are appended back to back with no separator.
                    buf.append(cs.getComment());
                }
            } catch (FileSystemException e) {
                e.printStackTrace();
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
            buf.append(']');
            return buf.toString();
        }

        /**
         * Lookup order is the component's current accept flow, then the component's default, then
         * the workspace-wide current flow, then the workspace-wide default. The first entry found
         * wins.
         */
        public IWorkspaceHandle getAcceptFlow() {
            IFlowTable flowTable = wsConn.getFlowTable();
            IFlowEntry entry = flowTable.getCurrentAcceptFlow(component);
            if (entry != null) // current accept flow
                return (IWorkspaceHandle) entry.getFlowNode();

            entry = flowTable.getDefaultAcceptFlow(component);
            if (entry != null) // accept flow default
                return (IWorkspaceHandle) entry.getFlowNode();

            entry = flowTable.getCurrentAcceptFlow();
            if (entry != null) // current default stream.
                return (IWorkspaceHandle) entry.getFlowNode();

            entry = flowTable.getDefaultAcceptFlow();
            if (entry != null) // default default stream
                return (IWorkspaceHandle) entry.getFlowNode();

            // Reached only when the flow table has no accept entry at any of the four levels.
            return null;
        }

        private void setAcceptGroup(ComponentFlowGroup common) {
            this.group = common;
        }

        /**
         * The source connection will be resolved as necessary.
         * 
         * @return The source connection of the flow
         * @throws FileSystemException
         */
        public IConnection getFlowSource() throws FileSystemException {
            // The group is set in getAcceptFlows before the flow is returned. The constructor is
            // private and only getAcceptFlows calls it, so flows obtained there always have a
            // group.
            return group.getFlowSource();
        }

        /**
         * The target connection will be resolved as necessary.
         * 
         * @return The target connection of the flow
         * @throws FileSystemException
         */
        public IConnection getFlowTarget() throws FileSystemException {
            return group.getFlowTarget();
        }

        /**
         * The change sets will be calculated as necessary.
         * 
         * @return The outgoing change sets between the source connection and
         *         target connection
         * @throws FileSystemException
         * @throws TeamRepositoryException
         */
        public List<IChangeSetHandle> getChangesToFlow() throws FileSystemException, TeamRepositoryException {
            IChangeHistorySyncReport syncReport = group.getSyncReport();
            // This is the per-component view of the report shared by the whole group.
            return syncReport.outgoingChangeSets(getComponent());
        }

        /**
         * The baselines will be calculated as necessary.
         * 
         * @return The outgoing baselines between the source connection and
         *         target connection
         * @throws FileSystemException
         * @throws TeamRepositoryException
         */
        public List<IBaselineHandle> getBaselinesToFlow() throws FileSystemException, TeamRepositoryException {
            IChangeHistorySyncReport syncReport = group.getSyncReport();
            return syncReport.outgoingBaselines(getComponent());
        }

        /**
         * The sync report will be calculated as necessary.
         * 
         * @return The sync report between the source connection and
         *         target connection
         * @throws FileSystemException
         * @throws TeamRepositoryException
         */
        public IChangeHistorySyncReport getSyncReport() throws FileSystemException, TeamRepositoryException {
            return group.getSyncReport();
        }
    }

    private final IWorkspaceConnection wsConn;
    /**
     * Keyed by item id, so adding the same component twice keeps only one entry.
     */
    private final HashMap<UUID, IComponentHandle> componentsByUuid;
    private final IClientConfiguration config;

    /**
     * Group a list of components by their accept-flow targets (from the
     * given workspace connection).
     * 
     * @param conn
     *            The connection whose flow table is used to group the
     *            components.
     * @param comps
     *            The components to group.
     * @param config
     *            The client configuration.
     */
    public WorkspaceComponentGrouping(IWorkspaceConnection conn, List<IComponentHandle> comps, IClientConfiguration config) {
        wsConn = conn;
        this.config = config;
        componentsByUuid = new HashMap<UUID, IComponentHandle>();
        for (IComponentHandle comp : comps) {
            addComponent(comp);
        }
    }

    public IWorkspaceConnection getWorkspaceConnection() {
        return wsConn;
    }

    public Collection<IComponentHandle> getComponents() {
        // This is a live view of the map's values, so later addComponent calls show up in it.
        return componentsByUuid.values();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("[WorkspaceComponentGrouping " + wsConn.getName() + ": ");
        boolean first = true;
        for (IComponentHandle comp : componentsByUuid.values()) {
            if (!first) {
                buf.append(", ");
            }
            buf.append(comp.getItemId().getUuidValue());
            first = false;
        }
        return buf.append("]").toString();
    }

    /**
     * Loop over all of the components and group them by their incoming-from
     * connections.
     * 
     * @return A grouping of components based on their incoming-from
     *         connections.
     * @throws FileSystemException
     */
    public Iterable<ComponentFlow> getAcceptFlows() throws FileSystemException {
        // For example, three components where two accept from workspace A and one from workspace B
        // give three ComponentFlows but only two groups. That means only two compares are run when
        // change sets are requested.
        ArrayList<ComponentFlow> compFlows = new ArrayList<ComponentFlow>(componentsByUuid.size());
        HashMap<ItemId<IWorkspace>, ComponentFlowGroup> map = new HashMap<ItemId<IWorkspace>, ComponentFlowGroup>();
        for (IComponentHandle handle : componentsByUuid.values()) {
            ComponentFlow flow = new ComponentFlow(handle, config);
            IWorkspaceHandle acceptTarget = flow.getAcceptFlow();
            ItemId<IWorkspace> id = ItemId.create(acceptTarget);
            ComponentFlowGroup common = map.get(id);
            if (common == null) {
                // The grouping's own connection is the flow target of every group. Only the
                // accept-flow source differs from group to group.
                map.put(id, common = new ComponentFlowGroup(acceptTarget, wsConn, config));
            }
            flow.setAcceptGroup(common);
            common.addFlow(flow);
            compFlows.add(flow);
        }
        // Order follows HashMap iteration, not the order the components were given in. Each call
        // builds new groups, so cached sync reports are not reused across calls.
        return compFlows;
    }

    public void addComponent(IComponentHandle component) {
        // A handle with an item id already present replaces the earlier handle.
        componentsByUuid.put(component.getItemId(), component);
    }
}
