/*
 * Turns conflict sync DTOs into JSON objects and prints those objects as indented text.
 * fetchComponentsForConflicts gathers the conflicting items and their parent folders, asks the SCM
 * rich client service which components contain them, and caches the components, per-item reports
 * and repository URI in instance fields. The jsonize methods read that cache to add component
 * lists, so the fetch must run first for those lists to appear. The static print methods work only
 * from the JSON and read back the keys the jsonize methods write.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentsContainingVersionable;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentsContainingVersionablesReport;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class JSONConflictPrinter {

	/**
	 * Components from the last fetch, keyed by component item id.
	 */
	private Map<String/*component uuid*/, ScmComponent2> components;
	/**
	 * Containment report for each versionable from the last fetch, keyed by the versionable's item
	 * id.
	 */
	private Map<String /*versionable UUID*/, ScmComponentsContainingVersionable> versionables2Components;
	private String repositoryURI;

	/**
	 * Both maps start empty, so until a fetch runs, jsonized conflicts carry no component keys.
	 */
	public JSONConflictPrinter() {
		components = new HashMap<String, ScmComponent2>();
		versionables2Components = new HashMap<String, ScmComponentsContainingVersionable>();
	}

	/**
	 * Writes the conflict's state flags, path hint, both conflict types and ids. When the cache
	 * holds a report for the item, it also writes the item's components and, when they differ, the
	 * parent folder's components.
	 */
	public JSONObject jsonizeConflictSyncDTO(ConflictSyncDTO conflictSync) {
		JSONObject conflict = new JSONObject();

		conflict.put("state", getConflictState(conflictSync));
		conflict.put("path-hint", conflictSync.getPathHint());
		conflict.put("type-outgoing", conflictSync.getConflictTypeOutgoing());
		conflict.put("type-proposed", conflictSync.getConflictTypeProposed());
		if (conflictSync.getParentItemId() != null) {
			conflict.put("parent-uuid", conflictSync.getParentItemId());
		}
		conflict.put("uuid", conflictSync.getVersionableItemId());

		// An empty cache means no fetch ran or it returned no reports, so the component lookup is
		// skipped.
		if (!versionables2Components.isEmpty()) {
			ScmComponentsContainingVersionable report =
				versionables2Components.get(conflictSync.getVersionableItemId());
			if (report != null) {
				JSONArray componentArray =
					getComponentListAsJson(report.getComponentItemIds(), components, repositoryURI);
				conflict.put("components", componentArray);
				if (conflictSync.getParentItemId() != null) {
					ScmComponentsContainingVersionable parentReport =
						versionables2Components.get(conflictSync.getParentItemId());
					// Parent components are added only when the sets differ; an item in component
					// A whose parent is in A and B gets componentsForParent.
					if (parentReport != null &&
						!listsEquals(report.getComponentItemIds(),
							parentReport.getComponentItemIds())) {
						JSONArray parentComponentArray =
							getComponentListAsJson(parentReport.getComponentItemIds(),
								components,
								repositoryURI);
						conflict.put("componentsForParent", parentComponentArray);
					}
				}
			}
		}
		return conflict;
	}

	public JSONArray jsonizeConflictItems(List<ConflictSyncDTO> conflictsSync, PendingChangesUtil.PendingChangesOptions options) {
		JSONArray conflicts = new JSONArray();
		for (ConflictSyncDTO conflictSync : conflictsSync) {
			// Conflicts the options do not select are left out of the array.
			if (!options.isInFilter(UUID.valueOf(conflictSync.getVersionableItemId()), PendingChangesUtil.PendingChangesOptions.CONFLICT)) {
				continue;
			}

			JSONObject conflict = jsonizeConflictSyncDTO(conflictSync);

			conflicts.add(conflict);
		}
		return conflicts;
	}

	public void jsonizeConflictItems(JSONObject comp, List<ConflictSyncDTO> conflictsSync, PendingChangesUtil.PendingChangesOptions options) {
		// An empty input adds no conflicts key at all, whereas a non-empty input whose entries are
		// all filtered out still adds an empty array.
		if (conflictsSync.size() == 0) {
			return;
		}

        final JSONArray conflicts = jsonizeConflictItems(conflictsSync, options);
        comp.put("conflicts", conflicts);
	}

	/**
	 * Treats the lists as equal when their sizes match and every element of list2 occurs in list1,
	 * ignoring order.
	 */
	private boolean listsEquals(List list1, List list2) {
		if (list1.size() != list2.size()) {
			return false;
		}

		for (Object object : list2) {
			if (!contains(list1, object)) {
				return false;
			}
		}

		return true;
	}

	private boolean contains(List list, Object toFind) {
		for (Object object : list) {
			if (object.equals(toFind)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ids missing from the component map are dropped, so the array can be empty even when the
	 * report lists ids.
	 */
	private JSONArray getComponentListAsJson(List componentItemIds,
			Map<String, ScmComponent2> components,
			String url) {
		JSONArray result = new JSONArray();

		for (Object object : componentItemIds) {
			ScmComponent2 c = components.get(object);
			if(c != null) {
				JSONObject cj = JSONPrintUtil.jsonize(c.getName(), c.getItemId(), url);
				result.add(cj);
			}
		}

		return result;
	}

	/**
	 * Fills the instance cache that jsonizeConflictSyncDTO reads. The maps are added to rather
	 * than cleared, so entries from an earlier fetch remain.
	 */
	public void fetchComponentsForConflicts(ParmsWorkspace workspace, List<ComponentSyncDTO> componentSyncDTOs, ITeamRepository repo, IScmClientConfiguration config)
			throws FileSystemException {
		IScmRichClientRestService.ParmsGetComponentsContainingVersionables parms =
			generateParmsGetComponentsContainingVersionables(workspace,
				getConflicts(componentSyncDTOs));

		ScmComponentsContainingVersionablesReport fullReport = fetchComponentsContainingVersionables(parms, repo, config);


		for (Object o : fullReport.getComponents()) {
			ScmComponent2 c = (ScmComponent2) o;
			components.put(c.getItemId(), c);
		}
		for (Object o : fullReport.getVersionableReports()) {
			ScmComponentsContainingVersionable report = (ScmComponentsContainingVersionable) o;
			versionables2Components.put(report.getVersionable().getItemId(), report);
		}
		// Stored so that component JSON built later carries the repository URL.
		repositoryURI = repo.getRepositoryURI();
	}

	private ScmComponentsContainingVersionablesReport
	fetchComponentsContainingVersionables(IScmRichClientRestService.ParmsGetComponentsContainingVersionables parms,
		ITeamRepository repo,
		IScmClientConfiguration config)
			throws FileSystemException {
		try {
			IScmRichClientRestService scmService =
				(IScmRichClientRestService) ((IClientLibraryContext) repo).getServiceInterface(IScmRichClientRestService.class);
			return scmService.postGetComponentsContainingVersionables(parms);
		} catch (TeamRepositoryException e) {
			// A repository failure is rethrown as a FileSystemException with a message, written
			// through the configured error stream.
			throw StatusHelper.wrap(Messages.JSONConflictPrinter_0, e, config.getWrappedErrorStream());
		}
	}

	/**
	 * Flattens the conflicts of every unresolved folder of every component into one list.
	 */
	private List<ConflictSyncDTO> getConflicts(List<ComponentSyncDTO> components) {
		List<ConflictSyncDTO> result = new ArrayList<ConflictSyncDTO>();

		for (ComponentSyncDTO componentSyncDTO : components) {
			for (Object object : componentSyncDTO.getUnresolved()) {
				UnresolvedFolderSyncDTO folder = (UnresolvedFolderSyncDTO) object;
				result.addAll(folder.getConflicts());
			}
		}

		return result;
	}

	/**
	 * Builds one request naming each conflicting item and each parent folder. The sets drop
	 * duplicate ids, so an item that appears in several conflicts is sent once.
	 */
	private IScmRichClientRestService.ParmsGetComponentsContainingVersionables generateParmsGetComponentsContainingVersionables(
			ParmsWorkspace workspace,
			List<ConflictSyncDTO> conflicts) {
		IScmRichClientRestService.ParmsGetComponentsContainingVersionables parms = new IScmRichClientRestService.ParmsGetComponentsContainingVersionables();
		parms.contextItemId = workspace.workspaceItemId;
		parms.contextItemNamespace = IWorkspace.ITEM_TYPE.getNamespaceURI();
		parms.contextItemType = IWorkspace.ITEM_TYPE.getName();

		Set<String> files = new HashSet<String>();
		Set<String> folders = new HashSet<String>();
		Set<String> links = new HashSet<String>();

		for (ConflictSyncDTO conflictItem : conflicts) {
			final String itemId = conflictItem.getVersionableItemId();
			final String versionableItemType = conflictItem.getVersionableItemType();

			// Items of any other type are not sent, but their parent folder still is.
			if (versionableItemType.equals("file")) {
				files.add(itemId);
			} else if (versionableItemType.equals("folder")) {
				folders.add(itemId);
			} else if (versionableItemType.equals("symbolic_link")) {
				links.add(itemId);
			}
			String parentItemId = conflictItem.getParentItemId();
			if (parentItemId != null) {
			    folders.add(parentItemId);
			}
		}

		// The three arrays are parallel: position i describes one item. The shared index fills
		// files first, then links, then folders, so two files and one parent folder give size
		// three.
		int size = files.size() + links.size() + folders.size();
		parms.versionableItemIds = new String[size];
		parms.versionableItemTypes = new String[size];
		parms.versionableItemNamespaces = new String[size];

		int i = 0;
		for (String id : files) {
			parms.versionableItemIds[i] = id;
			parms.versionableItemNamespaces[i] = IFileItem.ITEM_TYPE.getNamespaceURI();
            parms.versionableItemTypes[i] = IFileItem.ITEM_TYPE.getName();
            i++;
		}
		for (String id : links) {
            parms.versionableItemIds[i] = id;
            parms.versionableItemNamespaces[i] = ISymbolicLink.ITEM_TYPE.getNamespaceURI();
            parms.versionableItemTypes[i] = ISymbolicLink.ITEM_TYPE.getName();
            i++;
        }
		for (String id : folders) {
            parms.versionableItemIds[i] = id;
            parms.versionableItemNamespaces[i] = IFolder.ITEM_TYPE.getNamespaceURI();
            parms.versionableItemTypes[i] = IFolder.ITEM_TYPE.getName();
            i++;
        }

		return parms;
	}



	/**
	 * Prints the header only when asked and when there is at least one conflict. Each conflict
	 * line is indented one level, and its component lists are indented two levels.
	 */
	public static void printConflictItems(JSONArray conflicts, String repoUri, boolean printHeader,
			IndentingPrintStream printStream) {
		if (!conflicts.isEmpty() && printHeader) {
			printStream.println(Messages.PendingChangesUtil_69);
		}
		for (Object val : conflicts) {
			JSONObject conflict = (JSONObject) val;
			IndentingPrintStream indentLevel1 = printStream.indent();
			printConflictItem(conflict, repoUri, indentLevel1);

			IndentingPrintStream indentLevel2 = indentLevel1.indent();
			JSONArray components = (JSONArray) conflict.get("components");
			if (components != null) {
				// An empty component list prints a message. An empty parent list prints nothing,
				// because printComponents returns early.
				if (components.isEmpty()) {
					indentLevel2.println(Messages.JSONConflictPrinter_1);
				} else {
					printComponents(Messages.JSONConflictPrinter_2, components, repoUri, indentLevel2);
				}
			}
			JSONArray parentComponents =
				(JSONArray) conflict.get("componentsForParent");
			if (parentComponents != null) {
				printComponents(Messages.JSONConflictPrinter_3, parentComponents, repoUri, indentLevel2);
			}
		}
	}

	/**
	 * Does nothing when the component object has no conflicts key, which is the case when no
	 * conflicts were jsonized for it.
	 */
	public static void printConflicts(JSONObject comp, String repoUri, PendingChangesUtil.PendingChangesOptions options, IndentingPrintStream printStream) {
		JSONArray conflicts = (JSONArray) comp.get("conflicts");
		if (conflicts == null) {
			return;
		}
		printConflictItems(conflicts, repoUri, true, printStream);
	}

	/**
	 * Prints the state string, the item alias, the path hint and the outgoing and proposed types
	 * in that order, filling the message's five placeholders.
	 */
	public static void printConflictItem(JSONObject conflict, String repoUri, IndentingPrintStream printStream) {
		printStream.println(NLS.bind(Messages.PendingChangesUtil_74,
				new String[] {getConflictStateString((JSONObject) conflict.get("state")), AliasUtil
						.alias(UUID.valueOf((String) conflict.get("uuid")), repoUri, RepoUtil.ItemType.VERSIONABLE),
						(String) conflict.get("path-hint"), (String) conflict.get("type-outgoing"),
						(String) conflict.get("type-proposed")}));
	}

	/**
	 * The kind sets at most one of conflict, autoresolve or incidental; an unrecognized kind
	 * leaves all three false. The content and property flags are set independently of the kind.
	 */
	static JSONObject getConflictState(ConflictSyncDTO conflict) {
		JSONObject conflictState = new JSONObject();
		conflictState.put("conflict", Boolean.FALSE);
		conflictState.put("autoresolve", Boolean.FALSE);
		conflictState.put("incidental", Boolean.FALSE);
		conflictState.put("content_conflict", Boolean.FALSE);
		conflictState.put("property_conflict", Boolean.FALSE);

		final String conflictStateStr = conflict.getKind();
		if (conflictStateStr.equals("conflict")) {
			conflictState.put("conflict", Boolean.TRUE);
		} else if (conflictStateStr.equals("autoresolve")) {
			conflictState.put("autoresolve", Boolean.TRUE);
		} else if (conflictStateStr.equals("incidental")) {
			conflictState.put("incidental", Boolean.TRUE);
		}
		if (conflict.isContentConflict()) {
			conflictState.put("content_conflict", Boolean.TRUE);
		}
		if (conflict.isPropertyConflict()) {
			conflictState.put("property_conflict", Boolean.TRUE);
		}
		return conflictState;
	}

	/**
	 * Builds three characters for the kind, content and property flags. A conflict kind with only
	 * a content conflict gives "Cc-", and all flags false give "---".
	 */
	static String getConflictStateString(JSONObject conflictState) {
		final char[] cState = { '-', '-', '-' };
		if ((Boolean) conflictState.get("conflict")) {
			cState[0] = 'C';
		} else if ((Boolean) conflictState.get("autoresolve")) {
			cState[0] = 'A';
		} else if ((Boolean) conflictState.get("incidental")) {
			cState[0] = 'I';
		}
		if ((Boolean) conflictState.get("content_conflict")) {
			cState[1] = 'c';
		}
		if ((Boolean) conflictState.get("property_conflict")) {
			cState[2] = 'p';
		}
		return new String(cState);
	}

	/**
	 * Prints the header and one component header per entry, with locked-by details turned off.
	 */
	private static void printComponents(String header,
			JSONArray components,
			String repoUri,
			IndentingPrintStream out) {
		final boolean SHOW_LOCKED_BY = false;
		if (components.isEmpty()) {
			return;
		}
		out.println(header);
		IndentingPrintStream indented = out.indent();
		for (Object object : components) {
			JSONObject component = (JSONObject) object;

			PendingChangesUtil.printComponentHeader(repoUri, component, null, null, indented, SHOW_LOCKED_BY);
		}
	}
}
