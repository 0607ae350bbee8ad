/* Stand-in for the sync side of the outside filesystem client's REST service: the sync view of the
 * active workspaces (what each holds against its flow target), its filters, the compare inputs, the
 * accept queue (ports) and the change sets of a baseline, with the signatures of
 * IFilesystemRestClient, computed from the in-memory models of the servers (RepositoryModel).
 * Outgoing change sets and baselines are those of the workspace that its outgoing flow target lacks,
 * incoming those of its incoming flow target that the workspace lacks. A component is at its
 * baseline when it holds just the change sets of its newest baseline. In the change sets listed
 * after the basis, a change to an item that the other side changes too (an outgoing and an incoming
 * change set, or a local change and an incoming change set) is a potential conflict. Whether a component is loaded, its unresolved local changes
 * and the conflicts of those with incoming changes come from its shares in the sandboxes
 * registered with this process (SandboxRestCalls.addLocalState). A workspace is tracked once a sync
 * view of this process activated it or a registered sandbox loads it. The daemon's receiver hands
 * these calls on to it. */
package com.ibm.team.filesystem.client.internal.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangedComponentCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncViewFilters;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.IndexedPageDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Baseline;
import com.ibm.team.repository.client.internal.RepositoryModel.Change;
import com.ibm.team.repository.client.internal.RepositoryModel.ChangeSet;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Flow;
import com.ibm.team.repository.client.internal.RepositoryModel.Item;
import com.ibm.team.repository.client.internal.RepositoryModel.Port;
import com.ibm.team.repository.client.internal.RepositoryModel.Snapshot;
import com.ibm.team.repository.client.internal.RepositoryModel.Versionable;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChange;

public class SyncRestCalls {

	/** Workspaces activated in a sync view of this process (the daemon's tracked workspaces). */
	private static final Set<String> TRACKED = Collections.synchronizedSet(new LinkedHashSet<String>());

	private final Map<String, ParmsWorkspace> active = new LinkedHashMap<String, ParmsWorkspace>();
	private final SyncViewFiltersDTO filters = new SyncViewFiltersDTO();
	private final Map<String, ParmsCompareCE> compares = new HashMap<String, ParmsCompareCE>();
	private int nextInput = 1;

	/** Whether a sync view of this process has activated the workspace or a registered sandbox loads it. */
	public static boolean isTracked(UUID workspaceItemId) {
		return TRACKED.contains(workspaceItemId.getUuidValue()) || SandboxRestCalls.isLoaded(workspaceItemId.getUuidValue());
	}

	// ---------------------------------------------------------------- sync view

	/** Adds the workspaces to the view; a workspace the server does not have is not found. */
	public synchronized void postActivate(ParmsActivate parms, IProgressMonitor monitor) throws TeamRepositoryException {
		for (ParmsWorkspace ws : parms.workspaces) {
			find(model(ws.repositoryUrl), Workspace.class, ws.workspaceItemId);
			active.put(ws.workspaceItemId, ws);
			TRACKED.add(ws.workspaceItemId);
		}
	}

	/** The active workspaces against their flow targets, as the model holds them now. */
	public synchronized SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		SyncViewDTO view = new SyncViewDTO();
		for (ParmsWorkspace ws : active.values()) {
			view.getWorkspaces().add(workspaceSync(ws.repositoryUrl, find(model(ws.repositoryUrl), Workspace.class, ws.workspaceItemId)));
		}
		return view;
	}

	public SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return getSyncView(monitor);
	}

	public SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return getSyncView(monitor);
	}

	public synchronized SyncViewFiltersDTO getSyncViewFilters() {
		SyncViewFiltersDTO copy = new SyncViewFiltersDTO();
		copy.setMaxNumberChangesShownInChangeSet(filters.getMaxNumberChangesShownInChangeSet());
		copy.setShowAllBaselines(filters.isShowAllBaselines());
		copy.setResolveIncomingBaselines(filters.isResolveIncomingBaselines());
		copy.setResolveOutgoingBaselines(filters.isResolveOutgoingBaselines());
		return copy;
	}

	public synchronized void postSyncViewFilters(ParmsSyncViewFilters parms) {
		filters.setMaxNumberChangesShownInChangeSet(parms.maxNumberChangesShownInChangeSet);
		filters.setShowAllBaselines(parms.showAllBaselines);
		filters.setResolveIncomingBaselines(parms.resolveIncomingBaselines);
		filters.setResolveOutgoingBaselines(parms.resolveOutgoingBaselines);
	}

	private WorkspaceSyncDTO workspaceSync(String url, Workspace ws) throws TeamRepositoryException {
		WorkspaceSyncDTO dto = new WorkspaceSyncDTO();
		dto.setWorkspaceItemId(ws.getItemId().getUuidValue());
		dto.setWorkspaceName(ws.getName());
		dto.setRepositoryId(model(url).getId().getUuidValue());
		dto.setRepositoryUrl(url);
		dto.setIsStream(ws.isStream());
		Flow flow = flow(ws, true);
		Flow outFlow = flow(ws, false);
		Workspace target = target(flow);
		Workspace outTarget = target(outFlow);
		setTarget(dto, flow, target, outFlow, outTarget);
		Set<Component> comps = new LinkedHashSet<Component>(ws.getComponents());
		if (target != null) {
			comps.addAll(target.getComponents());
		}
		if (outTarget != null) {
			comps.addAll(outTarget.getComponents());
		}
		for (Component c : comps) {
			dto.getComponents().add(componentSync(url, ws, flow, target, outFlow, outTarget, c));
		}
		return dto;
	}

	private static Workspace target(Flow flow) throws TeamRepositoryException {
		return flow == null ? null : find(model(flow.repositoryUri), Workspace.class, flow.workspaceId.getUuidValue());
	}

	/** The current flow target of the direction, else its default one, else null. */
	private static Flow flow(Workspace ws, boolean incoming) {
		Flow result = null;
		for (Flow f : ws.getFlows()) {
			if (!(incoming ? f.incoming : f.outgoing)) {
				continue;
			} else if (f.current) {
				return f;
			} else if (f.isDefault && result == null) {
				result = f;
			}
		}
		return result;
	}

	/** Fills the targetIncoming... fields from the incoming flow target and the targetOutgoing... ones from the outgoing one. */
	private static void setTarget(WorkspaceSyncDTO dto, Flow flow, Workspace target, Flow outFlow, Workspace outTarget) {
		if (flow != null) {
			dto.setTargetIncomingRepositoryId(RepositoryModel.forUri(flow.repositoryUri).getId().getUuidValue());
			dto.setTargetIncomingRepositoryUrl(flow.repositoryUri);
			dto.setTargetIncomingWorkspaceItemId(target.getItemId().getUuidValue());
			dto.setTargetIncomingWorkspaceName(target.getName());
		}
		if (outFlow != null) {
			dto.setTargetOutgoingRepositoryId(RepositoryModel.forUri(outFlow.repositoryUri).getId().getUuidValue());
			dto.setTargetOutgoingRepositoryUrl(outFlow.repositoryUri);
			dto.setTargetOutgoingWorkspaceItemId(outTarget.getItemId().getUuidValue());
			dto.setTargetOutgoingWorkspaceName(outTarget.getName());
		}
	}

	/** The same for a component, with whether each target is a stream. */
	private static void setTarget(ComponentSyncDTO dto, Flow flow, Workspace target, Flow outFlow, Workspace outTarget) {
		if (flow != null) {
			dto.setTargetIncomingRepositoryId(RepositoryModel.forUri(flow.repositoryUri).getId().getUuidValue());
			dto.setTargetIncomingRepositoryUrl(flow.repositoryUri);
			dto.setTargetIncomingWorkspaceItemId(target.getItemId().getUuidValue());
			dto.setTargetIncomingWorkspaceName(target.getName());
			dto.setIsTargetIncomingStream(target.isStream());
		}
		if (outFlow != null) {
			dto.setTargetOutgoingRepositoryId(RepositoryModel.forUri(outFlow.repositoryUri).getId().getUuidValue());
			dto.setTargetOutgoingRepositoryUrl(outFlow.repositoryUri);
			dto.setTargetOutgoingWorkspaceItemId(outTarget.getItemId().getUuidValue());
			dto.setTargetOutgoingWorkspaceName(outTarget.getName());
			dto.setIsTargetOutgoingStream(outTarget.isStream());
		}
	}

	/** The component against the incoming flow target (flow, target) and the outgoing one. */
	private ComponentSyncDTO componentSync(String url, Workspace ws, Flow flow, Workspace target, Flow outFlow,
			Workspace outTarget, Component c) throws TeamRepositoryException {
		ComponentSyncDTO dto = new ComponentSyncDTO();
		dto.setComponentItemId(c.getItemId().getUuidValue());
		dto.setComponentName(c.getName());
		dto.setLocalRepositoryUrl(url);
		dto.setLocalWorkspaceItemId(ws.getItemId().getUuidValue());
		dto.setLocalWorkspaceName(ws.getName());
		boolean here = ws.getComponents().contains(c);
		boolean there = target != null && target.getComponents().contains(c);
		boolean thereOut = outTarget != null && outTarget.getComponents().contains(c);
		setTarget(dto, flow, target, outFlow, outTarget);
		dto.setLocalAddedType(here && outTarget != null && !thereOut);
		dto.setTargetAddedType(!here && there);
		dto.setReplaced(there && target.isReplaced(c));
		dto.setReplacedLocal(here && ws.isReplaced(c));
		dto.setAtLocalBaseline(atBasis(ws, c));
		dto.setIncomingTargetAtIncomingBaseline(!there || atBasis(target, c));
		List<ChangeSet> outgoing = here && thereOut ? minus(ws.changeSets(c), outTarget.changeSets(c)) : Collections.<ChangeSet>emptyList();
		Map<String, String> incoming = changedItems(here && there ? minus(target.changeSets(c), ws.changeSets(c)) : Collections.<ChangeSet>emptyList());
		if (here) {
			SandboxRestCalls.addLocalState(dto, model(url).getId().getUuidValue(), incoming);
			dto.setDivergedFromBasis(afterBasis(ws, c));
			if (ws.currentChangeSet(c) != null) {
				dto.setCurrentOutgoingChangeSetItemId(ws.currentChangeSet(c).getItemId().getUuidValue());
			}
			Port port = ws.port(c);
			if (port != null) {
				dto.setCurrentPatch(patch(ws, c, port));
				dto.setAcceptQueueSize((long) port.sources.size() - 1);
			}
		}
		if (there) {
			List<Baseline> history = target.history(c);
			if (!history.isEmpty()) {
				dto.setRemoteIncomingBaseline(baselineSync(history.get(0)));
			}
			dto.setIncomingTargetDivergedFromBasis(afterBasis(target, c));
		}
		// change sets that come in baselines are shown with those baselines
		if (here && thereOut) {
			List<Baseline> outBl = minus(ws.history(c), outTarget.history(c));
			for (Baseline bl : outBl) {
				dto.getOutgoingBaselines().add(baselineSync(bl));
			}
			for (ChangeSet cs : outgoing) {
				if (!inAny(outBl, cs)) {
					dto.getOutgoingChangeSetsAfterBasis().add(potentialConflicts(changeSetSync(url, cs), incoming.keySet()));
				}
			}
		}
		if (here && there) {
			List<Baseline> inBl = minus(target.history(c), ws.history(c));
			for (Baseline bl : inBl) {
				dto.getIncomingBaselines().add(baselineSync(bl));
			}
			Set<String> ours = new HashSet<String>(changedItems(outgoing).keySet());
			for (UnresolvedFolderSyncDTO folder : dto.getUnresolved()) {
				for (LocalChangeSyncDTO local : folder.getLocalChanges()) {
					ours.add(local.getTargetVersionableItemId());
				}
			}
			for (ChangeSet cs : minus(target.changeSets(c), ws.changeSets(c))) {
				if (!inAny(inBl, cs)) {
					dto.getIncomingChangeSetsAfterBasis().add(potentialConflicts(changeSetSync(flow.repositoryUri, cs), ours));
				}
			}
		}
		return dto;
	}

	/** The items that the change sets change, each with the kind of its last change ("add", "delete" or "mod"). */
	private static Map<String, String> changedItems(List<ChangeSet> changeSets) {
		Map<String, String> result = new HashMap<String, String>();
		for (ChangeSet cs : changeSets) {
			for (IChange o : cs.changes()) {
				Change change = (Change) o;
				result.put(change.item().getItemId().getUuidValue(), change.before() == null ? "add" : change.after() == null ? "delete" : "mod"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return result;
	}

	/** Marks the changes of the change set to the items that the other side changes too as potential conflicts. */
	private static ChangeSetSyncDTO potentialConflicts(ChangeSetSyncDTO dto, Set<String> otherSide) {
		for (ChangeFolderSyncDTO folder : dto.getChanges()) {
			for (ChangeSyncDTO change : folder.getChanges()) {
				change.setPotentialConflict(otherSide.contains(change.getVersionableItemId()));
			}
		}
		return dto;
	}

	/** Whether the workspace holds just the change sets of the component's newest baseline there (none without one). */
	private static boolean atBasis(Workspace ws, Component c) {
		List<Baseline> history = ws.history(c);
		return !afterBasis(ws, c) && ws.changeSets(c).containsAll(history.isEmpty() ? Collections.<ChangeSet>emptyList() : history.get(0).getChangeSets());
	}

	/** Whether the workspace has change sets of the component that its newest baseline lacks. */
	private static boolean afterBasis(Workspace ws, Component c) {
		List<Baseline> history = ws.history(c);
		return !minus(ws.changeSets(c), history.isEmpty() ? Collections.<ChangeSet>emptyList() : history.get(0).getChangeSets()).isEmpty();
	}

	private static boolean inAny(List<Baseline> baselines, ChangeSet cs) {
		for (Baseline bl : baselines) {
			if (bl.getChangeSets().contains(cs)) {
				return true;
			}
		}
		return false;
	}

	private static <T> List<T> minus(List<T> all, List<T> less) {
		List<T> result = new ArrayList<T>(all);
		result.removeAll(less);
		return result;
	}

	private static BaselineSyncDTO baselineSync(Baseline bl) {
		BaselineSyncDTO dto = new BaselineSyncDTO();
		dto.setBaselineId(bl.getId());
		dto.setBaselineItemId(bl.getItemId().getUuidValue());
		dto.setBaselineName(bl.getName());
		return dto;
	}

	/** The change set with at most the filters' number of changes (all when negative). */
	private ChangeSetSyncDTO changeSetSync(String url, ChangeSet cs) {
		ChangeSetSyncDTO dto = new ChangeSetSyncDTO();
		dto.setChangeSetItemId(cs.getItemId().getUuidValue());
		dto.setChangeSetComment(cs.getComment());
		dto.setComponentItemId(cs.getComponent().getItemId().getUuidValue());
		dto.setComponentName(cs.getComponent().getName());
		dto.setRepositoryUrl(url);
		if (cs.getAuthor() != null) {
			dto.setAuthorContributorItemId(cs.getAuthor().getItemId().getUuidValue());
			dto.setAuthorContributorName(cs.getAuthor().getName());
		}
		dto.setLastChangeDate(cs.getLastChange());
		dto.setIsActive(cs.isActive());
		int max = filters.getMaxNumberChangesShownInChangeSet();
		List<IChange> changes = cs.changes();
		int shown = max < 0 ? changes.size() : Math.min(max, changes.size());
		if (shown > 0) {
			ChangeFolderSyncDTO folder = new ChangeFolderSyncDTO();
			for (IChange change : changes.subList(0, shown)) {
				folder.getChanges().add(changeSync((Change) change));
			}
			dto.getChanges().add(folder);
		}
		dto.setHiddenChanges(changes.size() - shown);
		Port port = portOf(cs);
		if (port != null) {
			dto.setOriginalSource(source(port.sources.get(0)));
		}
		return dto;
	}

	/** The port whose target is the change set, or null. */
	private static Port portOf(ChangeSet cs) {
		for (RepositoryModel model : models()) {
			for (Workspace ws : model.all(Workspace.class)) {
				Port port = ws.port(cs.getComponent());
				if (port != null && port.target == cs) {
					return port;
				}
			}
		}
		return null;
	}

	static ChangeSyncDTO changeSync(Change change) {
		ChangeSyncDTO dto = new ChangeSyncDTO();
		Versionable v = change.after() != null ? change.after() : change.before();
		dto.setVersionableItemId(v.getItemId().getUuidValue());
		dto.setVersionableItemType(v.getItemType().getName());
		dto.setPathHint(v.getPath());
		if (change.before() != null) {
			dto.setBeforeStateId(change.before().getStateId().getUuidValue());
		}
		if (change.after() != null) {
			dto.setAfterStateId(change.after().getStateId().getUuidValue());
		}
		dto.setAddType(change.before() == null);
		dto.setDeleteType(change.after() == null);
		dto.setContentChange(change.before() != null && change.after() != null);
		return dto;
	}

	// ---------------------------------------------------------------- ports and baselines

	/**
	 * The current port of the component and one page of the change sets queued after it (all of them
	 * without a descriptor), with the descriptor of the next page.
	 */
	public synchronized AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		int size = parms.acceptQueuePageDescriptor == null ? Integer.MAX_VALUE : parms.acceptQueuePageDescriptor.pageSize;
		int page = parms.acceptQueuePageDescriptor == null ? 0 : parms.acceptQueuePageDescriptor.page;
		RepositoryModel model = model(parms.workspace.repositoryUrl);
		Workspace ws = find(model, Workspace.class, parms.workspace.workspaceItemId);
		Component c = find(model, Component.class, parms.componentItemId);
		AcceptQueueDTO dto = new AcceptQueueDTO();
		Port port = ws.port(c);
		if (port != null) {
			dto.setCurrentPatch(patch(ws, c, port));
			List<ChangeSet> queued = port.sources.subList(1, port.sources.size());
			int from = (int) Math.min(queued.size(), (long) page * size);
			for (ChangeSet cs : queued.subList(from, (int) Math.min(queued.size(), from + (long) size))) {
				dto.getAcceptQueue().add(source(cs));
			}
		}
		IndexedPageDescriptorDTO next = new IndexedPageDescriptorDTO();
		next.setRepositoryUrl(parms.workspace.repositoryUrl);
		next.setWorkspaceItemId(parms.workspace.workspaceItemId);
		next.setComponentItemId(parms.componentItemId);
		next.setPage(page + 1);
		next.setPageSize(size);
		dto.setPageDescriptor(next);
		return dto;
	}

	private static CurrentPatchDTO patch(Workspace ws, Component c, Port port) {
		CurrentPatchDTO dto = new CurrentPatchDTO();
		dto.setWorkspaceId(ws.getItemId().getUuidValue());
		dto.setComponentId(c.getItemId().getUuidValue());
		dto.setTargetChangeSetId(port.target.getItemId().getUuidValue());
		dto.setSource(source(port.sources.get(0)));
		for (IChange o : port.sources.get(0).changes()) {
			Change change = (Change) o;
			Versionable v = change.after() != null ? change.after() : change.before();
			// a change to an item that the workspace changed too needs a merge
			boolean conflict = changedHere(ws, c, port.target, v.getItemId());
			VersionableChangeDTO vc = new VersionableChangeDTO();
			vc.setVersionableItemId(v.getItemId().getUuidValue());
			vc.setVersionableType(v.getItemType().getName());
			vc.setName(v.getName());
			vc.setParentPathHint(v.getPath().substring(0, v.getPath().lastIndexOf('/') + 1));
			vc.setChangeType(change.before() == null ? "add" : change.after() == null ? "delete" : "mod"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			vc.setKind(conflict ? "conflict" : "autoresolve"); //$NON-NLS-1$ //$NON-NLS-2$
			vc.setResolved(!conflict);
			dto.getChanges().add(vc);
		}
		return dto;
	}

	/** Whether a change set of the component in the workspace, other than the one given, changes the item. */
	private static boolean changedHere(Workspace ws, Component c, ChangeSet except, UUID itemId) {
		for (ChangeSet cs : ws.changeSets(c)) {
			for (IChange change : cs == except ? Collections.<IChange>emptyList() : cs.changes()) {
				if (((Change) change).item().getItemId().equals(itemId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ChangeSetSourceDTO source(ChangeSet cs) {
		ChangeSetSourceDTO dto = new ChangeSetSourceDTO();
		dto.setSourceId(cs.getItemId().getUuidValue());
		dto.setSourceType("changeset"); //$NON-NLS-1$
		dto.setDescription(cs.getComment());
		return dto;
	}

	/** The change sets of the baseline that not both workspaces hold. */
	public synchronized BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		RepositoryModel model = model(parms.baseline.repositoryUrl);
		Baseline bl = find(model, Baseline.class, parms.baseline.baselineItemId);
		Workspace ws = find(model(parms.activeWorkspace.repositoryUrl), Workspace.class, parms.activeWorkspace.workspaceItemId);
		Workspace target = find(model(parms.targetWorkspace.repositoryUrl), Workspace.class, parms.targetWorkspace.workspaceItemId);
		BaselineSyncDTO dto = baselineSync(bl);
		for (ChangeSet cs : bl.getChangeSets()) {
			if (!ws.changeSets(cs.getComponent()).contains(cs) || !target.changeSets(cs.getComponent()).contains(cs)) {
				dto.getChangeSets().add(changeSetSync(parms.baseline.repositoryUrl, cs));
			}
		}
		return dto;
	}

	// ---------------------------------------------------------------- compare inputs

	/** Opens a compare of two contexts (workspace, stream, baseline or snapshot). */
	public synchronized String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		contents(parms.context1, null);
		contents(parms.context2, null);
		String id = "compare-" + nextInput++; //$NON-NLS-1$
		compares.put(id, parms);
		return id;
	}

	/** Components whose change sets differ in the asked direction (incoming: what context2 adds). */
	public synchronized CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		ParmsCompareCE compare = compare(parms.inputId);
		CESyncDTO dto = new CESyncDTO();
		for (Component c : components(compare)) {
			if (!changeSets(compare, c, parms.incoming).isEmpty()) {
				dto.getChangedComponents().add(c.getItemId().getUuidValue());
			}
		}
		return dto;
	}

	/** The differing baselines of the component and the differing change sets no such baseline holds. */
	public synchronized CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ParmsCompareCE compare = compare(parms.inputId);
		Component c = find(model(compare.context1.repositoryUrl), Component.class, parms.componentItemId);
		List<Baseline> baselines = baselines(compare, c, parms.incoming);
		CEComponentSyncDTO dto = new CEComponentSyncDTO();
		for (Baseline bl : baselines) {
			dto.getBaselines().add(bl.getItemId().getUuidValue());
		}
		for (ChangeSet cs : changeSets(compare, c, parms.incoming)) {
			if (!inAny(baselines, cs)) {
				dto.getChangeSets().add(cs.getItemId().getUuidValue());
			}
		}
		return dto;
	}

	/** The change sets of the baseline that the other side of the compare lacks. */
	public synchronized CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ParmsCompareCE compare = compare(parms.inputId);
		Baseline bl = find(model(compare.context1.repositoryUrl), Baseline.class, parms.baselineItemId);
		CEBaselineSyncDTO dto = new CEBaselineSyncDTO();
		List<ChangeSet> differing = changeSets(compare, bl.getComponent(), parms.incoming);
		for (ChangeSet cs : bl.getChangeSets()) {
			if (differing.contains(cs)) {
				dto.getChangeSets().add(cs.getItemId().getUuidValue());
			}
		}
		return dto;
	}

	public synchronized void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		compare(parms.inputId);
		compares.remove(parms.inputId);
	}

	private ParmsCompareCE compare(String inputId) throws TeamRepositoryException {
		ParmsCompareCE compare = compares.get(inputId);
		if (compare == null) {
			throw new TeamRepositoryException("No compare input " + inputId); //$NON-NLS-1$
		}
		return compare;
	}

	private static Set<Component> components(ParmsCompareCE compare) throws TeamRepositoryException {
		Set<Component> result = new LinkedHashSet<Component>();
		for (ParmsContext context : new ParmsContext[] { compare.context1, compare.context2 }) {
			for (Map.Entry<Component, Contents> e : contents(context, null).entrySet()) {
				if (compare.component == null || compare.component.equals(e.getKey().getItemId().getUuidValue())) {
					result.add(e.getKey());
				}
			}
		}
		return result;
	}

	private static List<ChangeSet> changeSets(ParmsCompareCE compare, Component c, boolean incoming) throws TeamRepositoryException {
		return minus(side(compare, c, incoming).changeSets, side(compare, c, !incoming).changeSets);
	}

	private static List<Baseline> baselines(ParmsCompareCE compare, Component c, boolean incoming) throws TeamRepositoryException {
		return minus(side(compare, c, incoming).baselines, side(compare, c, !incoming).baselines);
	}

	/** What context2 (when second) or context1 holds of the component; nothing when it lacks it. */
	private static Contents side(ParmsCompareCE compare, Component c, boolean second) throws TeamRepositoryException {
		return contents(second ? compare.context2 : compare.context1, c).getOrDefault(c, new Contents());
	}

	/** What one side of a compare holds of a component. */
	private static final class Contents {
		final List<ChangeSet> changeSets = new ArrayList<ChangeSet>();
		final List<Baseline> baselines = new ArrayList<Baseline>();
	}

	/** The change sets and baselines per component that a context holds (only of the component, if given). */
	private static Map<Component, Contents> contents(ParmsContext context, Component only) throws TeamRepositoryException {
		RepositoryModel model = model(context.repositoryUrl);
		Map<Component, Contents> result = new LinkedHashMap<Component, Contents>();
		Item item = find(model, Item.class, context.itemId);
		List<Baseline> baselines = new ArrayList<Baseline>();
		if (item instanceof Workspace) {
			for (Component c : ((Workspace) item).getComponents()) {
				if (only == null || only == c) {
					Contents contents = new Contents();
					contents.changeSets.addAll(((Workspace) item).changeSets(c));
					contents.baselines.addAll(((Workspace) item).history(c));
					result.put(c, contents);
				}
			}
			return result;
		} else if (item instanceof Baseline) {
			baselines.add((Baseline) item);
		} else if (item instanceof Snapshot) {
			baselines.addAll(((Snapshot) item).getBaselines());
		} else {
			throw new ItemNotFoundException("Not a workspace, stream, baseline or snapshot: " + context.itemId); //$NON-NLS-1$
		}
		for (Baseline bl : baselines) {
			if (only == null || only == bl.getComponent()) {
				Contents contents = new Contents();
				contents.changeSets.addAll(bl.getChangeSets());
				contents.baselines.add(bl);
				result.put(bl.getComponent(), contents);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- helpers

	/** The model of the URI, whose shared connection must be logged in. */
	private static RepositoryModel model(String repositoryUrl) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl);
		if (!repo.loggedIn()) {
			throw new TeamRepositoryException("Not logged in to " + repositoryUrl); //$NON-NLS-1$
		}
		return RepositoryModel.forUri(repositoryUrl);
	}

	private static List<RepositoryModel> models() {
		List<RepositoryModel> result = new ArrayList<RepositoryModel>();
		for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			result.add(RepositoryModel.forUri(repo.getRepositoryURI()));
		}
		return result;
	}

	private static <T extends Item> T find(RepositoryModel model, Class<T> cls, String itemId) throws ItemNotFoundException {
		Item item = null;
		try {
			item = itemId == null ? null : model.item(UUID.valueOf(itemId));
		} catch (IllegalArgumentException e) {
			// not an id: not found
		}
		if (!cls.isInstance(item)) {
			throw new ItemNotFoundException("No " + cls.getSimpleName() + " " + itemId + " in " + model.getUri()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return cls.cast(item);
	}
}
