/* Stand-in for the repository client's connection to one team repository server, answering every
 * call from the server's in-memory model (RepositoryModel): login against the model's contributors,
 * item fetches, contributor, process, access group and work item lookups, the source-control
 * searches and the rich REST queries, saved queries among them. Calls other than login fail while not
 * logged in. The calls of the login, managers, client libraries and services are counted and timed
 * per method (statistics()). */
package com.ibm.team.repository.client.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel.AccessGroup;
import com.ibm.team.repository.client.internal.RepositoryModel.Baseline;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Contributor;
import com.ibm.team.repository.client.internal.RepositoryModel.Flow;
import com.ibm.team.repository.client.internal.RepositoryModel.Item;
import com.ibm.team.repository.client.internal.RepositoryModel.ProjectArea;
import com.ibm.team.repository.client.internal.RepositoryModel.QueryItem;
import com.ibm.team.repository.client.internal.RepositoryModel.Release;
import com.ibm.team.repository.client.internal.RepositoryModel.Snapshot;
import com.ibm.team.repository.client.internal.RepositoryModel.TeamArea;
import com.ibm.team.repository.client.internal.RepositoryModel.Versionable;
import com.ibm.team.repository.client.internal.RepositoryModel.WorkItem;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.ItemProfile;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2List;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentFolderEntryReportList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentsContainingVersionablesReport;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmQueryItem;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionable;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePath;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePathList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;

public final class ModelTeamRepository implements ITeamRepository, IClientLibraryContext {

	private final String uri;
	private final RepositoryModel model;
	private ILoginHandler loginHandler;
	private volatile Contributor contributor;
	private String userId;
	private Throwable lastError;
	private final ServiceStatistics statistics = new ServiceStatistics();

	public ModelTeamRepository(String uri) {
		this.model = RepositoryModel.forUri(uri);
		this.uri = uri;
	}

	/** The model of the server this connection talks to. */
	public RepositoryModel getModel() {
		return model;
	}

	@Override
	public String getRepositoryURI() {
		return uri;
	}

	@Override
	public UUID getId() {
		return model.getId();
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public boolean loggedIn() {
		return contributor != null;
	}

	@Override
	public IContributor loggedInContributor() {
		return contributor;
	}

	/**
	 * Logs in with the credentials of the registered handler: the user id and password must be
	 * those of a contributor of the model. Other kinds of credentials are not accepted. A model
	 * that nobody filled (no contributors) stands for a URI where no server answers.
	 */
	@Override
	public synchronized void login(IProgressMonitor monitor) throws TeamRepositoryException {
		long start = System.nanoTime();
		try {
			authenticate();
		} finally {
			statistics.record(ServiceStatistics.method(ITeamRepository.class, "login", IProgressMonitor.class), start); //$NON-NLS-1$
		}
	}

	private void authenticate() throws TeamRepositoryException {
		if (!(loginHandler instanceof LoginUtil.LoginHandler)) {
			throw fail(new AuthenticationException("The server at " + uri //$NON-NLS-1$
					+ " accepts only a user id and a password.")); //$NON-NLS-1$
		}
		if (model.all(Contributor.class).isEmpty()) {
			throw fail(new TeamRepositoryException("No repository server answers at " + uri + ".")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		LoginUtil.LoginHandler credentials = (LoginUtil.LoginHandler) loginHandler;
		String user = credentials.getUsername();
		Contributor c = model.authenticate(user, credentials.getPassword());
		if (c == null) {
			throw fail(new AuthenticationException("Incorrect user id or password for " + uri + ".")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		userId = user;
		contributor = c;
	}

	private TeamRepositoryException fail(TeamRepositoryException e) {
		lastError = e;
		e.setOrigin(this);
		return e;
	}

	@Override
	public synchronized void logout() {
		contributor = null;
		userId = null;
	}

	@Override
	public synchronized void registerLoginHandler(ILoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}

	@Override
	public Throwable getLastError() {
		return lastError;
	}

	/** The model is reached in process, so there is no proxy to use. */
	@Override
	public void setProxy(String host, String scheme, int port, String userName, String password) {
	}

	/** The model is reached in process, so there is no connection to time out. */
	@Override
	public void setConnectionTimeout(int timeoutInSeconds) {
	}

	/**
	 * Each call wraps a new instance, and every interface but these three gives null
	 * (IWorkspaceManager included, which here comes only from workspaceManager()), unlike the real
	 * connection, which also serves the workspace manager as a client library.
	 */
	@Override
	public Object getClientLibrary(Class<?> clientLibraryInterface) {
		if (clientLibraryInterface == IWorkItemClient.class) {
			return statistics.counting(IWorkItemClient.class, new WorkItemClient());
		}
		if (clientLibraryInterface == IProcessItemService.class) {
			return statistics.counting(IProcessItemService.class, new ProcessItemService());
		}
		if (clientLibraryInterface == IAccessGroupClientService.class) {
			return statistics.counting(IAccessGroupClientService.class, new AccessGroupService());
		}
		return null;
	}

	@Override
	public Object getServiceInterface(Class<?> serviceInterface) {
		if (serviceInterface == IScmRichClientRestService.class) {
			return statistics.counting(IScmRichClientRestService.class, new ScmService());
		}
		return null;
	}

	@Override
	public IItemManager itemManager() {
		return statistics.counting(IItemManager.class, new ItemManager());
	}

	@Override
	public IContributorManager contributorManager() {
		return statistics.counting(IContributorManager.class, (userId, monitor) -> {
			checkLoggedIn();
			for (Contributor c : model.all(Contributor.class)) {
				if (c.getUserId().equals(userId)) {
					return c;
				}
			}
			throw new ItemNotFoundException("No contributor has the user id " + userId); //$NON-NLS-1$
		});
	}

	/** The calls of this connection's login, managers, client libraries and services, per method. */
	@Override
	public IStatistics statistics() {
		return statistics;
	}

	@Override
	public ITeamRawRestServiceClient getRawRestServiceClient() {
		return ModelContentServer.client(this);
	}

	/** The source-control workspace manager of this connection. */
	public IWorkspaceManager workspaceManager() {
		return statistics.counting(IWorkspaceManager.class, new WorkspaceManager());
	}

	void checkLoggedIn() throws TeamRepositoryException {
		if (contributor == null) {
			throw new TeamRepositoryException("Not logged in to " + uri); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------------- lookups

	/** The item the handle names (a versionable's given state when the handle has one), or null. */
	IItem lookup(IItemHandle handle) {
		if (handle == null) {
			return null;
		}
		Item item = model.item(handle.getItemId());
		if (handle.getStateId() != null && !(item != null && handle.getStateId().equals(item.getStateId()))) {
			Versionable state = model.state(handle.getStateId());
			return state != null && state.getItemId().equals(handle.getItemId()) ? state : null;
		}
		return item;
	}

	private IItem fetch(IItemHandle handle) throws TeamRepositoryException {
		checkLoggedIn();
		IItem item = lookup(handle);
		if (item == null) {
			ItemNotFoundException e = new ItemNotFoundException("No item " + handle); //$NON-NLS-1$
			e.setData(handle);
			throw e;
		}
		return item;
	}

	private <T extends Item> T find(Class<T> cls, String itemId) throws TeamRepositoryException {
		checkLoggedIn();
		Item item = null;
		try {
			item = itemId == null ? null : model.item(UUID.valueOf(itemId));
		} catch (IllegalArgumentException e) {
			// not an id: not found
		}
		if (!cls.isInstance(item)) {
			throw new ItemNotFoundException("No " + cls.getSimpleName() + " " + itemId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cls.cast(item);
	}

	private static List<IItem> fetchAll(ModelTeamRepository repo, List<? extends IItemHandle> handles, boolean keepMissing)
			throws TeamRepositoryException {
		repo.checkLoggedIn();
		List<IItem> result = new ArrayList<IItem>(handles.size());
		for (IItemHandle h : handles) {
			IItem item = repo.lookup(h);
			if (item != null || keepMissing) {
				result.add(item);
			}
		}
		return result;
	}

	private final class ItemManager implements IItemManager {

		@Override
		public IItem fetchCompleteItem(IItemHandle itemHandle, int flags, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// The flags are ignored: the model item is always returned, so a refresh flag such as
			// IItemManager.REFRESH does nothing here, unlike the real client, which then bypasses
			// its item cache and fetches from the server.
			return fetch(itemHandle);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List fetchCompleteItems(List<? extends IItemHandle> itemHandles, int flags, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return fetchAll(ModelTeamRepository.this, itemHandles, true);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List fetchPartialItems(List<? extends IItemHandle> itemHandles, int flags, Collection<String> properties,
				IProgressMonitor monitor) throws TeamRepositoryException {
			// The requested properties are ignored and the complete model items are returned,
			// unlike the real fetchPartialItems, which fills in only the named properties.
			return fetchAll(ModelTeamRepository.this, itemHandles, true);
		}

		@Override
		public IFetchResult fetchCompleteItemsPermissionAware(List<? extends IItemHandle> itemHandles, int flags,
				IProgressMonitor monitor) throws TeamRepositoryException {
			// Handles with no item are dropped from the list, and none is reported separately as
			// not found or permission denied, as the real permission-aware fetch does.
			List<IItem> items = fetchAll(ModelTeamRepository.this, itemHandles, false);
			return () -> items;
		}
	}

	private final class ProcessItemService implements IProcessItemService {

		@Override
		public List<IProjectArea> findAllProjectAreas(Collection<String> properties, IProgressMonitor monitor)
				throws TeamRepositoryException {
			checkLoggedIn();
			return new ArrayList<IProjectArea>(model.all(ProjectArea.class));
		}

		@Override
		public List<ITeamArea> findTeamAreas(IContributor contributor, IProjectAreaHandle projectArea,
				Collection<String> properties, IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			List<ITeamArea> result = new ArrayList<ITeamArea>();
			for (TeamArea ta : model.all(TeamArea.class)) {
				if (ta.getProjectArea().sameItemId(projectArea)
						&& (contributor == null || ta.hasMember(contributor.getItemId()))) {
					result.add(ta);
				}
			}
			return result;
		}
	}

	private final class AccessGroupService implements IAccessGroupClientService {

		@Override
		public IAccessGroup[] getAccessGroups(String name, IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			List<IAccessGroup> result = new ArrayList<IAccessGroup>();
			for (AccessGroup group : model.all(AccessGroup.class)) {
				if (name == null || group.getName().equals(name)) {
					result.add(group);
				}
			}
			return result.toArray(new IAccessGroup[result.size()]);
		}

		@Override
		public IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return find(AccessGroup.class, groupContextId.getUuidValue());
		}
	}

	private final class WorkItemClient implements IWorkItemClient {

		@Override
		public IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor)
				throws TeamRepositoryException {
			checkLoggedIn();
			for (WorkItem wi : model.all(WorkItem.class)) {
				if (wi.getId() == id) {
					return wi;
				}
			}
			return null;
		}

		@Override
		public IDeliverable findDeliverableByName(IProjectAreaHandle projectArea, String name,
				ItemProfile<IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			for (Release r : model.all(Release.class)) {
				if (r.projectArea.sameItemId(projectArea) && r.getName().equals(name)) {
					return r;
				}
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- source control

	private final class WorkspaceManager implements IWorkspaceManager {

		@Override
		public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return new WorkspaceConnection(find(Workspace.class, workspace.getItemId().getUuidValue()));
		}

		@Override
		public IVersionableManager versionableManager() {
			return statistics.counting(IVersionableManager.class, new VersionableManager());
		}

		@Override
		public List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maxResults,
				IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			String name = ((IComponentSearchCriteria.Criteria) criteria).getExactName();
			List<IComponentHandle> result = new ArrayList<IComponentHandle>();
			for (Component c : model.all(Component.class)) {
				if (result.size() < maxResults && (name == null || c.getName().equals(name))) {
					result.add((IComponentHandle) c.handle());
				}
			}
			return result;
		}

		@Override
		public List<IBaselineHandle> findBaselines(IBaselineSearchCriteria criteria, int maxResults,
				IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			IBaselineSearchCriteria.Criteria c = (IBaselineSearchCriteria.Criteria) criteria;
			List<IBaselineHandle> result = new ArrayList<IBaselineHandle>();
			for (Baseline bl : model.all(Baseline.class)) {
				if (result.size() < maxResults && (c.getExactName() == null || bl.getName().equals(c.getExactName()))
						&& (c.getComponent() == null || bl.getComponent().sameItemId(c.getComponent()))) {
					result.add((IBaselineHandle) bl.handle());
				}
			}
			return result;
		}

		@Override
		public List<IItemHandle> findBaselineSets(IBaselineSetSearchCriteria criteria, int maxResults,
				IProgressMonitor monitor) throws TeamRepositoryException {
			checkLoggedIn();
			IBaselineSetSearchCriteria.Criteria c = (IBaselineSetSearchCriteria.Criteria) criteria;
			List<IItemHandle> result = new ArrayList<IItemHandle>();
			for (Snapshot ss : model.all(Snapshot.class)) {
				Workspace owner = ss.ownerWorkspace();
				boolean matches = (c.getExactName() == null || ss.getName().equals(c.getExactName()))
						&& (c.getPartialNameIgnoreCase() == null || ss.getName().toLowerCase(Locale.ENGLISH)
								.contains(c.getPartialNameIgnoreCase().toLowerCase(Locale.ENGLISH)))
						&& (c.getOwnerWorkspace() == null || owner != null && owner.sameItemId(c.getOwnerWorkspace()))
						&& (c.getProcessArea() == null || owner != null && owner.ownerItem() != null
								&& owner.ownerItem().sameItemId(c.getProcessArea()));
				if (matches && result.size() < maxResults) {
					result.add(ss.handle());
				}
			}
			return result;
		}

		@Override
		public IVersionable[] findVersionablesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			// Every generic query method of this manager throws UnsupportedOperationException
			// here, unlike the real workspace manager, which runs the query expression on the
			// server.
			throw queriesNotModelled();
		}

		@Override
		public IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}

		@Override
		public IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}

		@Override
		public IBaseline[] findBaselinesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}

		@Override
		public IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}

		@Override
		public IBaselineSet[] findSnapshotsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}

		@Override
		public IComponent[] findComponentsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor) {
			throw queriesNotModelled();
		}
	}

	private static UnsupportedOperationException queriesNotModelled() {
		return new UnsupportedOperationException("stand-in: query expressions are not modelled"); //$NON-NLS-1$
	}

	private final class VersionableManager implements IVersionableManager {

		@Override
		public IVersionable fetchCompleteState(IVersionableHandle handle, IProgressMonitor monitor)
				throws TeamRepositoryException {
			IItem item = fetch(handle);
			if (!(item instanceof IVersionable)) {
				throw new TeamRepositoryException("Not a versionable: " + handle, //$NON-NLS-1$
						new IllegalArgumentException(handle.toString()));
			}
			return (IVersionable) item;
		}

		@Override
		public List<IVersionable> fetchCompleteStates(List<? extends IVersionableHandle> handles,
				IProgressMonitor monitor) throws TeamRepositoryException {
			List<IVersionable> result = new ArrayList<IVersionable>(handles.size());
			for (IVersionableHandle h : handles) {
				result.add(fetchCompleteState(h, monitor));
			}
			return result;
		}
	}

	private final class WorkspaceConnection implements IWorkspaceConnection {
		private final Workspace ws;

		WorkspaceConnection(Workspace ws) {
			this.ws = ws;
		}

		@Override
		public ITeamRepository teamRepository() {
			return ModelTeamRepository.this;
		}

		@Override
		public IItemHandle getContextHandle() {
			return ws.handle();
		}

		@Override
		public List<IComponentHandle> getComponents() throws TeamRepositoryException {
			checkLoggedIn();
			List<IComponentHandle> result = new ArrayList<IComponentHandle>();
			for (Component c : ws.getComponents()) {
				result.add((IComponentHandle) c.handle());
			}
			return result;
		}

		@Override
		public String getName() {
			return ws.getName();
		}

		@Override
		public IWorkspace getResolvedWorkspace() {
			return ws;
		}

		@Override
		public IFlowTable getFlowTable() {
			return new IFlowTable() {
				@Override
				public IFlowEntry getCurrentAcceptFlow(IComponentHandle component) {
					// The component is ignored: for every component, the first incoming flow
					// marked current (or, in the default variant, the first marked default) is
					// returned, whereas the real flow table can hold a different flow for a single
					// component.
					return getCurrentAcceptFlow();
				}

				@Override
				public IFlowEntry getDefaultAcceptFlow(IComponentHandle component) {
					return getDefaultAcceptFlow();
				}

				@Override
				public IFlowEntry getCurrentAcceptFlow() {
					return entry(true);
				}

				@Override
				public IFlowEntry getDefaultAcceptFlow() {
					return entry(false);
				}
			};
		}

		private IFlowEntry entry(boolean current) {
			for (Flow f : ws.getFlows()) {
				if (f.incoming && (current ? f.current : f.isDefault)) {
					IItemHandle node = IWorkspace.ITEM_TYPE.createItemHandle(f.workspaceId, null);
					return () -> node;
				}
			}
			return null;
		}

		/** The current incoming flow target, else the default one, else null. */
		@Override
		public IWorkspaceHandle getProcessFlowTarget() {
			IFlowEntry entry = entry(true);
			if (entry == null) {
				entry = entry(false);
			}
			return entry == null ? null : (IWorkspaceHandle) entry.getFlowNode();
		}

		@Override
		public List<IChangeSetHandle> activeChangeSets() {
			List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>();
			for (Component c : ws.getComponents()) {
				if (ws.currentChangeSet(c) != null) {
					result.add((IChangeSetHandle) ws.currentChangeSet(c).handle());
				}
			}
			return result;
		}

		@Override
		public IChangeHistorySyncReport compareTo(IConnection other, int flags,
				Collection<? extends IComponentHandle> excludedComponents, IProgressMonitor monitor) {
			// What this workspace has and the other lacks, per component; flags are not modelled
			Workspace theirs = (Workspace) model.item(other.getContextHandle().getItemId());
			// The excluded components are ignored as well as the flags, so a report is computed
			// for any component asked for, unlike the real comparison, which leaves excluded
			// components out.
			return new IChangeHistorySyncReport() {
				@Override
				public List<IChangeSetHandle> outgoingChangeSets(IComponentHandle component) {
					List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>();
					Component c = (Component) model.item(component.getItemId());
					for (RepositoryModel.ChangeSet cs : ws.changeSets(c)) {
						if (!theirs.changeSets(c).contains(cs)) {
							result.add((IChangeSetHandle) cs.handle());
						}
					}
					return result;
				}

				@Override
				public List<IBaselineHandle> outgoingBaselines(IComponentHandle component) {
					List<IBaselineHandle> result = new ArrayList<IBaselineHandle>();
					Component c = (Component) model.item(component.getItemId());
					for (Baseline bl : ws.history(c)) {
						if (!theirs.history(c).contains(bl)) {
							result.add((IBaselineHandle) bl.handle());
						}
					}
					return result;
				}
			};
		}
	}

	// ---------------------------------------------------------------- rich REST service

	static ScmVersionable dto(Versionable v) {
		return new ScmVersionable(v.getItemId().getUuidValue(), v.getStateId().getUuidValue(),
				v.getItemType().getName(), v.getName());
	}

	private static String normalizePath(String path) {
		String p = path.startsWith("/") ? path : "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
		while (p.length() > 1 && p.endsWith("/")) { //$NON-NLS-1$
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private final class ScmService implements IScmRichClientRestService {

		@Override
		public ScmComponentsContainingVersionablesReport postGetComponentsContainingVersionables(
				ParmsGetComponentsContainingVersionables parms) throws TeamRepositoryException {
			Workspace ws = find(Workspace.class, parms.contextItemId);
			ScmComponentsContainingVersionablesReport report = new ScmComponentsContainingVersionablesReport();
			for (Component c : ws.getComponents()) {
				for (String id : parms.versionableItemIds) {
					Item item = model.item(UUID.valueOf(id));
					if (item instanceof Versionable && ((Versionable) item).getComponent() == c
							&& ((Versionable) item).getWorkspace() == ws) {
						report.getComponents().add(new ScmComponent2(c.getName(), c.getItemId().getUuidValue()));
						break;
					}
				}
			}
			return report;
		}

		@Override
		public ScmVersionable getVersionable(ParmsGetVersionable parms) throws TeamRepositoryException {
			Workspace ws = find(Workspace.class, parms.contextItemId);
			Component comp = find(Component.class, parms.componentItemId);
			Versionable v = null;
			if (parms.path != null) {
				v = model.at(ws, comp, normalizePath(parms.path));
			} else {
				IItem item = lookup(IFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.itemId),
						parms.stateId == null ? null : UUID.valueOf(parms.stateId)));
				if (item instanceof Versionable && ((Versionable) item).getComponent() == comp) {
					v = (Versionable) item;
				}
			}
			if (v == null) {
				throw new ItemNotFoundException("No versionable " + (parms.path != null ? parms.path : parms.itemId)); //$NON-NLS-1$
			}
			return dto(v);
		}

		@Override
		public ScmVersionablePathList postGetVersionablePaths(ParmsGetPaths parms) throws TeamRepositoryException {
			Workspace ws = find(Workspace.class, parms.contextItemId);
			Component comp = find(Component.class, parms.componentItemId);
			ScmVersionablePathList list = new ScmVersionablePathList();
			for (String id : parms.versionableItemIds) {
				Item item = model.item(UUID.valueOf(id));
				if (item instanceof Versionable && ((Versionable) item).getWorkspace() == ws
						&& ((Versionable) item).getComponent() == comp) {
					list.getPaths().add(new ScmVersionablePath(((Versionable) item).getPath(), dto((Versionable) item)));
				} else {
					list.getPaths().add(new ScmVersionablePath());
				}
			}
			return list;
		}

		@Override
		public ScmVersionablePathList postGetVersionables(ParmsGetVersionables parms) throws TeamRepositoryException {
			Workspace ws = find(Workspace.class, parms.contextItemId);
			Component comp = find(Component.class, parms.componentItemId);
			ScmVersionablePathList list = new ScmVersionablePathList();
			for (String path : parms.paths) {
				Versionable v = model.at(ws, comp, normalizePath(path));
				if (v != null) {
					list.getPaths().add(new ScmVersionablePath(v.getPath(), dto(v)));
				}
			}
			return list;
		}

		@Override
		public ScmComponent2List postGetComponents2(ParmsGetComponents parms) throws TeamRepositoryException {
			ScmComponent2List list = new ScmComponent2List();
			for (String id : parms.componentItemIds) {
				Component c = find(Component.class, id);
				list.getComponents().add(new ScmComponent2(c.getName(), c.getItemId().getUuidValue()));
			}
			return list;
		}

		/**
		 * Workspaces and streams by name ("ignorecase": the whole name ignoring case, "partial
		 * ignorecase": a part of it, otherwise the exact name), kind and owners, newest first,
		 * modified before the given time when one is given.
		 */
		@Override
		public ScmWorkspaceList postSearchWorkspaces(ParmsSearchWorkspaces parms) throws TeamRepositoryException {
			checkLoggedIn();
			List<Workspace> found = new ArrayList<Workspace>();
			for (Workspace ws : model.all(Workspace.class)) {
				if (nameMatches(parms, ws.getName()) && kindMatches(parms.workspaceKind, ws.isStream())
						&& ownerMatches(parms.ownerItemId, ws.ownerItem())
						&& (parms.modifiedBefore <= 0 || ws.getModified() < parms.modifiedBefore)) {
					found.add(ws);
				}
			}
			found.sort(Comparator.comparingLong(Workspace::getModified).reversed());
			ScmWorkspaceList list = new ScmWorkspaceList();
			for (Workspace ws : found) {
				if (list.getWorkspaces().size() >= parms.maxResultSize) {
					break;
				}
				list.getWorkspaces().add(new ScmWorkspace(new Date(ws.getModified()), ws.getItemId().getUuidValue()));
			}
			return list;
		}

		private boolean nameMatches(ParmsSearchWorkspaces parms, String name) {
			if (parms.workspaceName == null) {
				return true;
			}
			if ("ignorecase".equals(parms.workspaceNameKind)) { //$NON-NLS-1$
				return name.equalsIgnoreCase(parms.workspaceName);
			}
			if ("partial ignorecase".equals(parms.workspaceNameKind)) { //$NON-NLS-1$
				return name.toLowerCase(Locale.ENGLISH).contains(parms.workspaceName.toLowerCase(Locale.ENGLISH));
			}
			return name.equals(parms.workspaceName);
		}

		private boolean kindMatches(String kind, boolean stream) {
			return "both".equals(kind) || ("streams".equals(kind) ? stream : !stream); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private boolean ownerMatches(String[] ownerIds, Item owner) {
			if (ownerIds == null || ownerIds.length == 0) {
				return true;
			}
			for (String id : ownerIds) {
				if (owner != null && owner.getItemId().getUuidValue().equals(id)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public ScmVersionableIdentifierList postGetVersionableIdentifiers(ParmsGetVersionableIdentifiers parms)
				throws TeamRepositoryException {
			checkLoggedIn();
			ScmVersionableIdentifierList list = new ScmVersionableIdentifierList();
			for (String stateId : parms.versionableStateIds) {
				Versionable v = model.state(UUID.valueOf(stateId));
				if (v == null) {
					throw new ItemNotFoundException("No versionable state " + stateId); //$NON-NLS-1$
				}
				list.getVersionableIdentifiers().add(identifier(v));
			}
			return list;
		}

		@Override
		public ScmVersionableIdentifier getVersionableIdentifierState(ParmsVersionableIdentifierState parms)
				throws TeamRepositoryException {
			checkLoggedIn();
			for (Versionable v : model.statesOf(UUID.valueOf(parms.versionableItemId))) {
				ScmVersionableIdentifier id = identifier(v);
				if (id.getShortVersionId().equals(parms.versionNumber) || id.getLongVersionId().equals(parms.versionNumber)) {
					return id;
				}
			}
			return new ScmVersionableIdentifier(null, parms.versionNumber, null);
		}

		/** The short id is the number of the state; the long one adds the time it was stored. */
		private ScmVersionableIdentifier identifier(Versionable v) {
			String shortId = Integer.toString(v.getVersion());
			return new ScmVersionableIdentifier(v.getStateId().getUuidValue(), shortId,
					shortId + " " + new Date(v.getModified())); //$NON-NLS-1$
		}

		@Override
		public ScmComponentFolderEntryReportList postGetWorkspaceFindVersionablesByNamePattern(
				ParmsGetWorkspaceFindVersionablesByNamePattern parms) throws TeamRepositoryException {
			Workspace ws = find(Workspace.class, parms.workspaceItemId);
			Component comp = parms.componentItemId == null ? null : find(Component.class, parms.componentItemId);
			Pattern pattern = Pattern.compile(parms.namePattern.replace(".", "\\.").replace("?", ".").replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			List<Versionable> found = new ArrayList<Versionable>();
			for (Versionable v : model.all(Versionable.class)) {
				if (v.getWorkspace() == ws && (comp == null || v.getComponent() == comp)
						&& model.at(ws, v.getComponent(), v.getPath()) == v && pattern.matcher(v.getName()).matches()) {
					found.add(v);
				}
			}
			found.sort(Comparator.comparing(Versionable::getPath));
			ScmComponentFolderEntryReportList list = new ScmComponentFolderEntryReportList();
			for (Versionable v : found) {
				list.getEntries().add(new ScmVersionablePath(v.getPath(), dto(v)));
			}
			return list;
		}

		/**
		 * The saved queries of the model, when they are the result type asked for, that meet every
		 * criterion ("field:mode" and the value on the next line; the name, exactly, is modelled).
		 */
		@Override
		public ScmItemQueryResult postRunQuery(ParmsRunQuery parms) throws TeamRepositoryException {
			checkLoggedIn();
			ScmItemQueryResult result = new ScmItemQueryResult();
			for (QueryItem q : model.all(QueryItem.class)) {
				boolean matches = parms.resultType.equals(q.getItemType().getNamespaceURI() + "." + q.getItemType().getName()); //$NON-NLS-1$
				for (String criterion : parms.criteria) {
					String[] fieldAndValue = criterion.split("\n", 2); //$NON-NLS-1$
					if (!fieldAndValue[0].equals("Name:exact")) { //$NON-NLS-1$
						throw new TeamRepositoryException("Not a modelled query criterion: " + fieldAndValue[0]); //$NON-NLS-1$
					}
					matches &= q.getName().equals(fieldAndValue[1]);
				}
				if (matches) {
					ScmQueryItem item = new ScmQueryItem();
					item.setName(q.getName());
					item.setItemId(q.getItemId().getUuidValue());
					result.getItems().add(item);
				}
			}
			return result;
		}
	}
}
