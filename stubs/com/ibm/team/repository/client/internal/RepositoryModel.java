/* Stand-in for the team repository server: a plain in-memory model of the items one server holds,
 * keyed by UUID (contributors, process areas, workspaces and streams, components, baselines,
 * snapshots, change sets, work items, saved queries, file and folder states with their content). The repository
 * URI names the model: one model per URI, made on first use and kept for the life of the process.
 * Tests and examples fill a model through its add methods; every client call answers from it. Item
 * and state ids come from the URI and the order of adding, so a model filled the same way in
 * another process has the same ids. */
package com.ibm.team.repository.client.internal;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;

public final class RepositoryModel {

	private static final Map<String, RepositoryModel> MODELS = new LinkedHashMap<String, RepositoryModel>();

	private final String uri;
	private final int index;
	private final UUID id;
	private final Map<UUID, Item> items = new LinkedHashMap<UUID, Item>();
	private final Map<UUID, Versionable> states = new HashMap<UUID, Versionable>();
	private final Map<String, Versionable> byPath = new HashMap<String, Versionable>();
	private int nextBaselineId = 1;
	private int nextItem;
	private long lastTime;

	private RepositoryModel(String uri, int index) {
		this.uri = uri;
		this.index = index;
		this.id = idOf(key(uri));
	}

	/** The next item or state id: the same in every process that fills the model in the same order. */
	private UUID nextId() {
		return idOf(key(uri) + "#" + nextItem++); //$NON-NLS-1$
	}

	/** A server keeps its id: the same URI gives the same repository id in every process. */
	private static UUID idOf(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			return UUID.valueOf("_" + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hash, 16))); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The model that the repository URI names, made on first use. URIs that differ only in the case
	 * of scheme and host or in a trailing slash name the same model.
	 *
	 * @throws IllegalArgumentException if the URI is not an http or https URI with a host
	 */
	public static synchronized RepositoryModel forUri(String repositoryUri) {
		String key = key(repositoryUri);
		RepositoryModel model = MODELS.get(key);
		if (model == null) {
			model = new RepositoryModel(repositoryUri, MODELS.size());
			MODELS.put(key, model);
		}
		return model;
	}

	/** The model with the given index (see {@link #getIndex()}), or null. */
	static synchronized RepositoryModel byIndex(int index) {
		for (RepositoryModel model : MODELS.values()) {
			if (model.index == index) {
				return model;
			}
		}
		return null;
	}

	/** The key of a repository URI: scheme and host in lower case, no trailing slash. */
	public static String key(String repositoryUri) {
		if (repositoryUri == null) {
			throw new IllegalArgumentException("repository URI must not be empty"); //$NON-NLS-1$
		}
		URI parsed;
		try {
			parsed = new URI(repositoryUri);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("not a repository URI: " + repositoryUri, e); //$NON-NLS-1$
		}
		String scheme = parsed.getScheme();
		if (scheme == null || parsed.getHost() == null
				|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new IllegalArgumentException("not a repository URI: " + repositoryUri); //$NON-NLS-1$
		}
		String path = parsed.getRawPath() == null ? "" : parsed.getRawPath(); //$NON-NLS-1$
		while (path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		return scheme.toLowerCase(Locale.ENGLISH) + "://" + parsed.getHost().toLowerCase(Locale.ENGLISH) //$NON-NLS-1$
				+ (parsed.getPort() == -1 ? "" : ":" + parsed.getPort()) + path; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The URI the model was first named by. */
	public String getUri() {
		return uri;
	}

	/** The repository id of the server. */
	public UUID getId() {
		return id;
	}

	int getIndex() {
		return index;
	}

	// ---------------------------------------------------------------- filling the model

	public synchronized Contributor addContributor(String userId, String name, String password) {
		Contributor c = add(new Contributor(userId, name, password));
		add(new ContributorRecord(c));
		return c;
	}

	public synchronized ProjectArea addProjectArea(String name) {
		return add(new ProjectArea(name));
	}

	public synchronized TeamArea addTeamArea(ProjectArea projectArea, String name, Contributor... members) {
		TeamArea ta = add(new TeamArea(projectArea, name));
		for (Contributor member : members) {
			ta.members.add(member.getItemId());
		}
		projectArea.teamAreas.add((ITeamAreaHandle) ta.handle());
		return ta;
	}

	/** A development line (timeline) of the project area. */
	public synchronized DevelopmentLine addDevelopmentLine(ProjectArea projectArea, String label) {
		DevelopmentLine line = add(new DevelopmentLine(label));
		projectArea.developmentLines.add((IDevelopmentLineHandle) line.handle());
		return line;
	}

	/** An iteration at the top of a development line. */
	public synchronized Iteration addIteration(DevelopmentLine line, String label) {
		Iteration it = add(new Iteration(label));
		line.iterations.add((IIterationHandle) it.handle());
		return it;
	}

	/** An iteration below another. */
	public synchronized Iteration addIteration(Iteration parent, String label) {
		Iteration it = add(new Iteration(label));
		parent.children.add((IIterationHandle) it.handle());
		return it;
	}

	/** A release (deliverable) of the project area. */
	public synchronized Release addRelease(ProjectArea projectArea, String name) {
		return add(new Release(projectArea, name));
	}

	public synchronized AccessGroup addAccessGroup(String name) {
		return add(new AccessGroup(name));
	}

	/** A component owned by a contributor, project area or team area. */
	public synchronized Component addComponent(String name, Item owner) {
		return add(new Component(name, owner));
	}

	public synchronized Workspace addWorkspace(String name, Item owner, Component... components) {
		return add(new Workspace(name, false, owner, components));
	}

	public synchronized Workspace addStream(String name, Item owner, Component... components) {
		return add(new Workspace(name, true, owner, components));
	}

	/**
	 * Makes the target a flow target of the workspace, in both directions.
	 *
	 * @param current the target is the current incoming and outgoing flow
	 * @param isDefault the target is the default incoming and outgoing flow
	 */
	public synchronized void addFlowTarget(Workspace workspace, Workspace target, boolean current, boolean isDefault) {
		addFlowTarget(workspace, target, true, true, current, isDefault);
	}

	/**
	 * Makes the target a flow target of the workspace for incoming changes, outgoing changes or both;
	 * current and isDefault hold for those directions.
	 */
	public synchronized void addFlowTarget(Workspace workspace, Workspace target, boolean incoming, boolean outgoing,
			boolean current, boolean isDefault) {
		workspace.flows.add(new Flow(uri, target.getItemId(), incoming, outgoing, current, isDefault));
		touch(workspace);
	}

	/**
	 * A baseline of the component. With a workspace, the baseline also becomes the newest entry of
	 * the component's baseline history in that workspace.
	 */
	public synchronized Baseline addBaseline(Workspace workspace, Component component, String name, String comment,
			Contributor creator) {
		Baseline bl = add(new Baseline(nextBaselineId++, component, name, comment, creator));
		if (workspace != null) {
			workspace.history(component).add(0, bl);
			bl.changeSets.addAll(workspace.changeSets(component));
			touch(workspace);
		}
		return bl;
	}

	/** A snapshot owned by the workspace or stream, holding the baselines. */
	public synchronized Snapshot addSnapshot(Workspace owner, String name, Contributor creator, Baseline... baselines) {
		Snapshot ss = add(new Snapshot(owner, name, creator));
		ss.baselines.addAll(Arrays.asList(baselines));
		return ss;
	}

	/** A change set of the component; with a workspace, it is the workspace's current one for it. */
	public synchronized ChangeSet addChangeSet(Workspace workspace, Component component, Contributor author,
			String comment) {
		ChangeSet cs = add(new ChangeSet(component, author, comment));
		if (workspace != null) {
			workspace.currentChangeSets.put(component.getItemId(), cs);
			workspace.changeSets(component).add(cs);
			cs.active = true;
			touch(workspace);
		}
		return cs;
	}

	/** A change of the change set from one state to another (null before: added; null after: deleted). */
	public synchronized Change addChange(ChangeSet changeSet, Versionable before, Versionable after) {
		Change change = new Change(before, after);
		changeSet.changes.add(change);
		changeSet.lastChange = time();
		return change;
	}

	/**
	 * Puts change sets and baselines (with their change sets) into the history of the workspace, as
	 * an accept or a deliver does.
	 */
	public synchronized void deliver(Workspace workspace, Item... changeSetsAndBaselines) {
		for (Item item : changeSetsAndBaselines) {
			if (item instanceof Baseline) {
				Baseline bl = (Baseline) item;
				if (!workspace.history(bl.component).contains(bl)) {
					workspace.history(bl.component).add(0, bl);
				}
				deliver(workspace, bl.changeSets.toArray(new Item[bl.changeSets.size()]));
			} else if (!workspace.changeSets(((ChangeSet) item).component).contains(item)) {
				workspace.changeSets(((ChangeSet) item).component).add((ChangeSet) item);
			}
		}
		touch(workspace);
	}

	/** Replaces the component's configuration in the workspace by the baseline. */
	public synchronized void replaceComponent(Workspace workspace, Baseline baseline) {
		Component comp = baseline.component;
		if (!workspace.components.contains(comp)) {
			workspace.components.add(comp);
		}
		workspace.history(comp).add(0, baseline);
		workspace.changeSets(comp).clear();
		workspace.changeSets(comp).addAll(baseline.changeSets);
		workspace.replaced.add(comp.getItemId());
		touch(workspace);
	}

	/**
	 * Ports change sets of another history into the component of the workspace: the first is merged
	 * now into a new change set of the workspace (the current port), the others wait in its queue.
	 */
	public synchronized Port addPort(Workspace workspace, Component component, Contributor author,
			ChangeSet... sources) {
		Port port = new Port(addChangeSet(workspace, component, author, sources[0].comment));
		port.sources.addAll(Arrays.asList(sources));
		workspace.ports.put(component.getItemId(), port);
		return port;
	}

	public synchronized WorkItem addWorkItem(int number, String summary) {
		return add(new WorkItem(number, summary));
	}

	/** A saved query of the given name, owned by a contributor, project area or team area. */
	public synchronized QueryItem addQueryItem(String name, Item owner) {
		return add(new QueryItem(name, owner));
	}

	/**
	 * A new state of the file at the path of the component in the workspace; a file already at that
	 * path gets a new state of the same item.
	 *
	 * @param path the path from the component root, e.g. "/src/a.txt"
	 * @param content the text, with LF line ends when stored with the platform delimiter
	 */
	public synchronized FileState addFileState(Workspace workspace, Component component, String path, String content,
			FileLineDelimiter delimiter) {
		Versionable previous = byPath.get(pathKey(workspace, component, path));
		UUID itemId = previous != null ? previous.getItemId() : nextId();
		FileState state = new FileState(itemId, workspace, component, path,
				content == null ? null : content.getBytes(StandardCharsets.UTF_8), delimiter);
		return addState(state, previous);
	}

	public synchronized FolderState addFolderState(Workspace workspace, Component component, String path) {
		Versionable previous = byPath.get(pathKey(workspace, component, path));
		UUID itemId = previous != null ? previous.getItemId() : nextId();
		return addState(new FolderState(itemId, workspace, component, path), previous);
	}

	/** The content of this state is deleted from the server (a download answers 410). */
	public synchronized void deleteContent(FileState state) {
		state.contentDeleted = true;
	}

	/** The content of this state may not be read (a download answers 403). */
	public synchronized void restrict(FileState state) {
		state.restricted = true;
	}

	/** Sets a custom attribute of a workspace, component, baseline, snapshot or change set. */
	public synchronized void setCustomAttribute(Item item, String name, String value) {
		item.customAttributes.put(name, value);
	}

	private <T extends Item> T add(T item) {
		((Item) item).itemId = nextId();
		((Item) item).stateId = nextId();
		item.modified = time();
		items.put(item.getItemId(), item);
		return item;
	}

	private <T extends Versionable> T addState(T state, Versionable previous) {
		if (previous != null) {
			state.version = previous.version + 1;
		}
		((Versionable) state).ownStateId = nextId();
		state.modified = time();
		states.put(state.getStateId(), state);
		items.put(state.getItemId(), state);
		byPath.put(pathKey(state.workspace, state.component, state.path), state);
		return state;
	}

	private void touch(Item item) {
		item.modified = time();
	}

	/** A time that goes up with every change, so that items sort by modification. */
	private long time() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static String pathKey(Workspace ws, Component comp, String path) {
		return ws.getItemId().getUuidValue() + comp.getItemId().getUuidValue() + path;
	}

	// ---------------------------------------------------------------- reading the model

	/** The item with the id (for versionables, the newest state), or null. */
	public synchronized Item item(UUID itemId) {
		return items.get(itemId);
	}

	/** The versionable state with the id, or null. */
	public synchronized Versionable state(UUID stateId) {
		return states.get(stateId);
	}

	/** All items of the class, in the order they were added. */
	public synchronized <T> List<T> all(Class<T> cls) {
		List<T> result = new ArrayList<T>();
		for (Item item : items.values()) {
			if (cls.isInstance(item)) {
				result.add(cls.cast(item));
			}
		}
		return result;
	}

	/** All states of the versionable item, oldest first. */
	public synchronized List<Versionable> statesOf(UUID itemId) {
		List<Versionable> result = new ArrayList<Versionable>();
		for (Versionable v : states.values()) {
			if (v.getItemId().equals(itemId)) {
				result.add(v);
			}
		}
		Collections.sort(result, (a, b) -> a.version - b.version);
		return result;
	}

	/** The current versionable at the path of the component in the workspace, or null. */
	public synchronized Versionable at(Workspace ws, Component comp, String path) {
		return byPath.get(pathKey(ws, comp, path));
	}

	/** The contributor with the user id and password, or null. */
	synchronized Contributor authenticate(String userId, String password) {
		for (Contributor c : all(Contributor.class)) {
			if (c.userId.equals(userId)) {
				return c.password.equals(password) ? c : null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- the items

	/** An item of the model; its state id changes with each stored state. */
	public abstract static class Item implements IItem {
		private final IItemType type;
		private UUID itemId;
		private UUID stateId;
		final Map<String, String> customAttributes = new LinkedHashMap<String, String>();
		long modified;

		/** An item that gets its ids when it is added to the model. */
		Item(IItemType type) {
			this(type, null);
		}

		Item(IItemType type, UUID itemId) {
			this.type = type;
			this.itemId = itemId;
		}

		@Override
		public UUID getItemId() {
			return itemId;
		}

		@Override
		public UUID getStateId() {
			return stateId;
		}

		@Override
		public IItemType getItemType() {
			return type;
		}

		@Override
		public boolean sameItemId(IItemHandle other) {
			return other != null && itemId.equals(other.getItemId());
		}

		/** A handle to the current state of the item. */
		public IItemHandle handle() {
			return type.createItemHandle(itemId, null);
		}

		public Map<String, String> getCustomAttributes() {
			return Collections.unmodifiableMap(customAttributes);
		}

		public long getModified() {
			return modified;
		}

		@Override
		public String toString() {
			return type.getName() + "[" + itemId.getUuidValue() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final class Contributor extends Item implements IContributor {
		final String userId;
		final String name;
		private final String password;

		Contributor(String userId, String name, String password) {
			super(IContributor.ITEM_TYPE);
			this.userId = userId;
			this.name = name;
			this.password = password;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getEmailAddress() {
			return userId + "@example.org"; //$NON-NLS-1$
		}
	}

	/** The record that groups the user ids of one contributor. */
	public static final class ContributorRecord extends Item implements IContributorRecord {
		final Contributor contributor;

		ContributorRecord(Contributor contributor) {
			super(IContributorRecord.ITEM_TYPE);
			this.contributor = contributor;
		}

		@Override
		public List<IContributorUserId> getUserIds() {
			IContributorUserId userId = () -> contributor.userId;
			return Collections.singletonList(userId);
		}
	}

	public static final class ProjectArea extends Item implements IProjectArea {
		final String name;
		final List<ITeamAreaHandle> teamAreas = new ArrayList<ITeamAreaHandle>();
		final List<IDevelopmentLineHandle> developmentLines = new ArrayList<IDevelopmentLineHandle>();

		ProjectArea(String name) {
			super(IProjectArea.ITEM_TYPE);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<ITeamAreaHandle> getTeamAreas() {
			return new ArrayList<ITeamAreaHandle>(teamAreas);
		}

		@Override
		public IDevelopmentLineHandle[] getDevelopmentLines() {
			return developmentLines.toArray(new IDevelopmentLineHandle[developmentLines.size()]);
		}
	}

	public static final class TeamArea extends Item implements ITeamArea {
		final ProjectArea projectArea;
		final String name;
		final Set<UUID> members = new HashSet<UUID>();

		TeamArea(ProjectArea projectArea, String name) {
			super(ITeamArea.ITEM_TYPE);
			this.projectArea = projectArea;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public IProjectAreaHandle getProjectArea() {
			return (IProjectAreaHandle) projectArea.handle();
		}

		boolean hasMember(UUID contributorId) {
			return members.contains(contributorId);
		}
	}

	public static final class DevelopmentLine extends Item implements IDevelopmentLine {
		final String label;
		final List<IIterationHandle> iterations = new ArrayList<IIterationHandle>();

		DevelopmentLine(String label) {
			super(IDevelopmentLine.ITEM_TYPE);
			this.label = label;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public IIterationHandle[] getIterations() {
			return iterations.toArray(new IIterationHandle[iterations.size()]);
		}
	}

	public static final class Iteration extends Item implements IIteration {
		final String label;
		final List<IIterationHandle> children = new ArrayList<IIterationHandle>();

		Iteration(String label) {
			super(IIteration.ITEM_TYPE);
			this.label = label;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public IIterationHandle[] getChildren() {
			return children.toArray(new IIterationHandle[children.size()]);
		}
	}

	public static final class Release extends Item implements IDeliverable {
		final ProjectArea projectArea;
		final String name;

		Release(ProjectArea projectArea, String name) {
			super(IDeliverable.ITEM_TYPE);
			this.projectArea = projectArea;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	public static final class AccessGroup extends Item implements IAccessGroup {
		final String name;

		AccessGroup(String name) {
			super(IAccessGroup.ITEM_TYPE);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	public static final class Component extends Item implements IComponent {
		final String name;
		final Item owner;

		Component(String name, Item owner) {
			super(IComponent.ITEM_TYPE);
			this.name = name;
			this.owner = owner;
		}

		@Override
		public String getName() {
			return name;
		}

		/** A handle to the owner, or null. */
		public IAuditableHandle getOwner() {
			return owner == null ? null : (IAuditableHandle) owner.handle();
		}
	}

	/** One flow target of a workspace, for incoming changes, outgoing changes or both. */
	public static final class Flow {
		public final String repositoryUri;
		public final UUID workspaceId;
		public final boolean incoming;
		public final boolean outgoing;
		public final boolean current;
		public final boolean isDefault;

		Flow(String repositoryUri, UUID workspaceId, boolean incoming, boolean outgoing, boolean current, boolean isDefault) {
			this.repositoryUri = repositoryUri;
			this.workspaceId = workspaceId;
			this.incoming = incoming;
			this.outgoing = outgoing;
			this.current = current;
			this.isDefault = isDefault;
		}
	}

	/** A workspace or a stream. */
	public static final class Workspace extends Item implements IWorkspace {
		final String name;
		final boolean stream;
		final Item owner;
		String description = ""; //$NON-NLS-1$
		final List<Component> components = new ArrayList<Component>();
		final List<Flow> flows = new ArrayList<Flow>();
		final Map<UUID, List<Baseline>> baselineHistory = new HashMap<UUID, List<Baseline>>();
		final Map<UUID, ChangeSet> currentChangeSets = new HashMap<UUID, ChangeSet>();
		final Map<UUID, List<ChangeSet>> changeSetHistory = new HashMap<UUID, List<ChangeSet>>();
		final Set<UUID> replaced = new HashSet<UUID>();
		final Map<UUID, Port> ports = new HashMap<UUID, Port>();

		Workspace(String name, boolean stream, Item owner, Component[] components) {
			super(IWorkspace.ITEM_TYPE);
			this.name = name;
			this.stream = stream;
			this.owner = owner;
			this.components.addAll(Arrays.asList(components));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isStream() {
			return stream;
		}

		@Override
		public IAuditableHandle getOwner() {
			return owner == null ? null : (IAuditableHandle) owner.handle();
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<Component> getComponents() {
			return Collections.unmodifiableList(components);
		}

		public List<Flow> getFlows() {
			return Collections.unmodifiableList(flows);
		}

		/** The component's baselines in this workspace, newest first. */
		public List<Baseline> history(Component component) {
			List<Baseline> list = baselineHistory.get(component.getItemId());
			if (list == null) {
				list = new ArrayList<Baseline>();
				baselineHistory.put(component.getItemId(), list);
			}
			return list;
		}

		/** The change sets of the component in this workspace, oldest first. */
		public List<ChangeSet> changeSets(Component component) {
			return changeSetHistory.computeIfAbsent(component.getItemId(), k -> new ArrayList<ChangeSet>());
		}

		/** Whether the component was replaced here by a baseline. */
		public boolean isReplaced(Component component) {
			return replaced.contains(component.getItemId());
		}

		/** The port of the component being merged here, or null. */
		public Port port(Component component) {
			return ports.get(component.getItemId());
		}

		/** The change set that is current for the component here, or null. */
		public ChangeSet currentChangeSet(Component component) {
			return currentChangeSets.get(component.getItemId());
		}

		/** The owner item (contributor, project area or team area), or null. */
		public Item ownerItem() {
			return owner;
		}
	}

	public static final class Baseline extends Item implements IBaseline {
		final int id;
		final Component component;
		final String name;
		final String comment;
		final Contributor creator;
		final long created = System.currentTimeMillis();
		final List<ChangeSet> changeSets = new ArrayList<ChangeSet>();

		Baseline(int id, Component component, String name, String comment, Contributor creator) {
			super(IBaseline.ITEM_TYPE);
			this.id = id;
			this.component = component;
			this.name = name;
			this.comment = comment;
			this.creator = creator;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getComment() {
			return comment;
		}

		@Override
		public IAuditableHandle getCreator() {
			return creator == null ? null : (IAuditableHandle) creator.handle();
		}

		public Component getComponent() {
			return component;
		}

		public Contributor creator() {
			return creator;
		}

		public long getCreated() {
			return created;
		}

		/** The change sets of the component when the baseline was made. */
		public List<ChangeSet> getChangeSets() {
			return Collections.unmodifiableList(changeSets);
		}
	}

	public static final class Snapshot extends Item implements IBaselineSet {
		final Workspace owner;
		final String name;
		final Contributor creator;
		final List<Baseline> baselines = new ArrayList<Baseline>();
		final List<IItemHandle> associated = new ArrayList<IItemHandle>();

		Snapshot(Workspace owner, String name, Contributor creator) {
			super(IBaselineSet.ITEM_TYPE);
			this.owner = owner;
			this.name = name;
			this.creator = creator;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getComment() {
			return ""; //$NON-NLS-1$
		}

		@Override
		public IAuditableHandle getCreator() {
			return creator == null ? null : (IAuditableHandle) creator.handle();
		}

		@Override
		public IWorkspaceHandle getOwner() {
			return owner == null ? null : (IWorkspaceHandle) owner.handle();
		}

		@Override
		public List<? extends IItemHandle> getAssociatedItems(IItemType itemType) {
			List<IItemHandle> result = new ArrayList<IItemHandle>();
			for (IItemHandle h : associated) {
				if (h.getItemType().equals(itemType)) {
					result.add(h);
				}
			}
			return result;
		}

		/** Associates an iteration or a release with the snapshot. */
		public void associate(Item item) {
			associated.add(item.handle());
		}

		public Workspace ownerWorkspace() {
			return owner;
		}

		public List<Baseline> getBaselines() {
			return Collections.unmodifiableList(baselines);
		}
	}

	public static final class Change implements IChange {
		final Versionable before;
		final Versionable after;

		Change(Versionable before, Versionable after) {
			this.before = before;
			this.after = after;
		}

		@Override
		public IVersionableHandle item() {
			Versionable v = after != null ? after : before;
			return (IVersionableHandle) v.getItemType().createItemHandle(v.getItemId(), null);
		}

		public Versionable before() {
			return before;
		}

		public Versionable after() {
			return after;
		}
	}

	public static final class ChangeSet extends Item implements IChangeSet {
		final Component component;
		final Contributor author;
		final String comment;
		final List<IChange> changes = new ArrayList<IChange>();
		long lastChange = System.currentTimeMillis();
		boolean active;

		ChangeSet(Component component, Contributor author, String comment) {
			super(IChangeSet.ITEM_TYPE);
			this.component = component;
			this.author = author;
			this.comment = comment;
		}

		@Override
		public String getComment() {
			return comment;
		}

		@Override
		public List<IChange> changes() {
			return new ArrayList<IChange>(changes);
		}

		public Component getComponent() {
			return component;
		}

		public Contributor getAuthor() {
			return author;
		}

		public long getLastChange() {
			return lastChange;
		}

		public boolean isActive() {
			return active;
		}
	}

	/** A port: the change sets being merged into a component, the first one now into the target. */
	public static final class Port {
		public final ChangeSet target;
		public final List<ChangeSet> sources = new ArrayList<ChangeSet>();

		Port(ChangeSet target) {
			this.target = target;
		}
	}

	public static final class WorkItem extends Item implements IWorkItem {
		final int number;
		final String summary;

		WorkItem(int number, String summary) {
			super(IWorkItem.ITEM_TYPE);
			this.number = number;
			this.summary = summary;
		}

		public int getId() {
			return number;
		}

		@Override
		public String getSummary() {
			return summary;
		}
	}

	/** A saved query. */
	public static final class QueryItem extends Item {
		final String name;
		final Item owner;

		QueryItem(String name, Item owner) {
			super(IQueryItem.ITEM_TYPE);
			this.name = name;
			this.owner = owner;
		}

		public String getName() {
			return name;
		}
	}

	/** One state of a file or folder at a path of a component in a workspace. */
	public abstract static class Versionable extends Item implements com.ibm.team.scm.common.IVersionable {
		private UUID ownStateId;
		final Workspace workspace;
		final Component component;
		final String path;
		int version = 1;

		Versionable(IItemType type, UUID itemId, Workspace workspace, Component component, String path) {
			super(type, itemId);
			this.workspace = workspace;
			this.component = component;
			this.path = path;
		}

		@Override
		public UUID getStateId() {
			return ownStateId;
		}

		public String getPath() {
			return path;
		}

		/** The last segment of the path. */
		public String getName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public Workspace getWorkspace() {
			return workspace;
		}

		public Component getComponent() {
			return component;
		}

		/** The number of this state among the item's states, from 1. */
		public int getVersion() {
			return version;
		}
	}

	public static final class FileState extends Versionable implements IFileItem {
		final byte[] content;
		final FileLineDelimiter delimiter;
		boolean contentDeleted;
		boolean restricted;

		FileState(UUID itemId, Workspace workspace, Component component, String path, byte[] content,
				FileLineDelimiter delimiter) {
			super(IFileItem.ITEM_TYPE, itemId, workspace, component, path);
			this.content = content;
			this.delimiter = delimiter;
		}

		@Override
		public IFileContent getContent() {
			if (content == null) {
				return null;
			}
			return () -> delimiter;
		}

		/** The stored bytes, or null. */
		public byte[] bytes() {
			return content == null ? null : content.clone();
		}

		public boolean isContentDeleted() {
			return contentDeleted;
		}

		public boolean isRestricted() {
			return restricted;
		}
	}

	public static final class FolderState extends Versionable implements IFolder {
		FolderState(UUID itemId, Workspace workspace, Component component, String path) {
			super(IFolder.ITEM_TYPE, itemId, workspace, component, path);
		}
	}
}
