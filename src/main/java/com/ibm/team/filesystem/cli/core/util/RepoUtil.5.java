package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2List;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.osgi.util.NLS;

public abstract class RepoUtil {

	/**
	 * getType returns the string given for each constant, which is not always the lowercase
	 * constant name.
	 */
	public enum ItemType {
		WORKSPACE("workspace"),
		STREAM("stream"),
		COMPONENT("component"),
		CHANGESET("changeset"),
		CHANGE("change"),
		SNAPSHOT("snapshot"),
		BASELINE("baseline"),
		VERSIONABLE("versionable"),
		CONTRIBUTOR("contributor"),
		PROJECTAREA("projectarea"),
		TEAMAREA("teamarea"),
		WORKITEM("workitem"),
		ACCESSGROUP("accessgroup"),
		/**
		 * This constant's type string, "historyRef", does not follow the constant name the way the
		 * others do.
		 */
		WORKSPACE_COMPONENT_STATE("historyRef"),
		QUERY_ITEM("queryitem"),
		/**
		 * The only type string that starts with a capital letter.
		 */
		UNKNOWN("Unknown");

		private final String type;

		ItemType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config,
			IProjectArea projectArea, ITeamRepository repo) throws FileSystemException {
		try {
			// Only the name property of each team area is fetched
			List<ITeamArea> teamAreas = (List<ITeamArea>) repo.itemManager()
					.fetchPartialItems(projectArea.getTeamAreas(), 0,
							Collections.singletonList("name"),
							null);
			return teamAreas;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(
					NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, ITeamRepository repo)
			throws FileSystemException {
		List<IProjectArea> projectAreas = findProjectAreas(repo, config);
		ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
		for (IProjectArea projectArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, repo);
			toReturn.addAll(teamAreas);
		}
		return toReturn;
	}

	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, String contribName,
			ITeamRepository repo) throws FileSystemException {
		// The contributor is resolved once, before the project areas are walked.
		IContributor currentContributor = getContributor(contribName, repo, config);
		List<IProjectArea> projectAreas = findProjectAreas(repo, config);
		ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
		for (IProjectArea projectArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, currentContributor,
					repo);
			toReturn.addAll(teamAreas);
		}
		return toReturn;
	}

	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config,
			IProjectArea projectArea, IContributor contributor, ITeamRepository repo)
			throws FileSystemException {
		IProcessItemService itemService = (IProcessItemService) repo
				.getClientLibrary(IProcessItemService.class);
		try {
			List<ITeamArea> teamAreas = itemService.findTeamAreas(contributor, projectArea,
					IProcessClientService.ALL_PROPERTIES, null);
			return teamAreas;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(
					NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	public static ITeamArea getTeamArea(String teamArea, IProjectArea projectArea,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		// A null or empty selector returns null without contacting the server.
		if (teamArea != null && teamArea.length() > 0) {
			List<IProjectArea> projectAreas = null;
			// A given project area narrows the search, otherwise every project area is searched.
			if (projectArea != null) {
				projectAreas = Arrays.asList(projectArea);
			} else {
				projectAreas = findProjectAreas(repo, config);
			}
			return matchTeamAreaInProjectAreas(projectAreas, teamArea, config, repo);
		}
		return null;
	}

	private static ITeamArea matchTeamAreaInProjectAreas(List<IProjectArea> projectAreas,
			String teamArea,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		// A selector that resolves as a UUID or alias is matched by item id only, and team area
		// names are never consulted for it.
		IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias = lookupUuidAndAlias(teamArea);
		if (teamAreaUuidOrAlias != null) {
			return matchUuidAndAliasOfTeamAreaInProjectAreas(projectAreas, teamAreaUuidOrAlias,
					config, repo);
		}
		return matchNameOfTeamAreaInProjectAreas(projectAreas, teamArea, config, repo);
	}

	private static ITeamArea matchUuidAndAliasOfTeamAreaInProjectAreas(
			List<IProjectArea> projectAreas, IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		if (teamAreaUuidOrAlias == null)
			return null;
		for (IProjectArea projArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projArea, repo);
			ITeamArea teamAreaMatched = matchUuidAndAliasOfTeamAreaInProjectArea(teamAreas,
					teamAreaUuidOrAlias);
			// The first project area holding a team area with this id wins.
			if (teamAreaMatched != null)
				return teamAreaMatched;
		}
		return null;
	}

	private static ITeamArea matchNameOfTeamAreaInProjectAreas(List<IProjectArea> projectAreas,
			String teamAreaName,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		if (teamAreaName == null)
			return null;
		Map<IProjectArea, ITeamArea> projectAreaToMatchedTeamArea = new HashMap<IProjectArea, ITeamArea>();
		for (IProjectArea projArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projArea, repo);
			ITeamArea teamAreaMatched = matchNameOfTeamAreaInProjectArea(teamAreas, teamAreaName);
			if (teamAreaMatched != null) {
				projectAreaToMatchedTeamArea.put(projArea, teamAreaMatched);
			}
		}
		// A name found in more than one project area is ambiguous. The candidates go to the error
		// stream first, then the exception is thrown. Within a single project area, the first name
		// match is used.
		if (projectAreaToMatchedTeamArea.size() > 1) {
			displayAmbiguousTeamArea(teamAreaName, projectAreaToMatchedTeamArea, config,
					repo.getRepositoryURI());
			throw StatusHelper
					.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_TEAMAREA_1, teamAreaName));
		} else if (projectAreaToMatchedTeamArea.size() != 0) {
			// Exactly one project area matched.
			return projectAreaToMatchedTeamArea.values().iterator().next();
		}
		return null;
	}

	private static ITeamArea matchNameOfTeamAreaInProjectArea(List<ITeamArea> teamAreas,
			String teamAreaName) {
		if (teamAreaName == null)
			return null;
		for (ITeamArea teamArea : teamAreas) {
			// Names are compared exactly and case-sensitively.
			if (teamArea.getName().equals(teamAreaName)) {
				return teamArea;
			}
		}
		return null;
	}

	private static ITeamArea matchUuidAndAliasOfTeamAreaInProjectArea(List<ITeamArea> teamAreas,
			IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias) {
		if (teamAreaUuidOrAlias == null)
			return null;
		for (ITeamArea teamArea : teamAreas) {
			if (teamAreaUuidOrAlias.getUuid().equals(teamArea.getItemId())) {
				return teamArea;
			}
		}
		return null;
	}

	public static void displayAmbiguousTeamArea(String selector,
			Map<IProjectArea, ITeamArea> projectAreaToMatchedteamArea,
			IScmClientConfiguration config, String repoUri) {
		IndentingPrintStream err = config.getWrappedErrorStream();
		err.println(NLS.bind(Messages.SubcommandUtil_13, selector));
		// The header and candidate list are printed only when at least one match exists. The
		// selector line above is always printed.
		if (projectAreaToMatchedteamArea.size() > 0) {
			err.println(Messages.SubcommandUtil_16);
			for (Map.Entry<IProjectArea, ITeamArea> entry : projectAreaToMatchedteamArea.entrySet()) {
				IProjectArea projArea = entry.getKey();
				ITeamArea teamArea = entry.getValue();
				err.indent().println(NLS.bind(Messages.RepoUtil_AMBIGUOUS_TEAMAREA_2,
						AliasUtil.selector(teamArea.getName(), teamArea.getItemId(), repoUri,
								ItemType.TEAMAREA),
						AliasUtil.selector(projArea.getName(), projArea.getItemId(), repoUri,
								ItemType.PROJECTAREA)));
			}
		}
	}

	public static ScmComponent2 getComponentById(String compId, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		// Wraps the single id in a list. If the server returns no components, get(0) throws
		// IndexOutOfBoundsException rather than returning null.
		return getComponentsByIds(Arrays.asList(compId), repo, config).get(0);
	}

	public static List<ScmComponent2> getComponentsByIds(List<String> compIds,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext) repo)
				.getServiceInterface(IScmRichClientRestService.class);
		IScmRichClientRestService.ParmsGetComponents parmsGetComps = new IScmRichClientRestService.ParmsGetComponents();
		// Ids are copied in list order, so the request lists them in the caller's order.
		String[] compIdsArray = new String[compIds.size()];
		for (int index = 0; index < compIds.size(); index++) {
			compIdsArray[index] = compIds.get(index);
		}
		parmsGetComps.componentItemIds = compIdsArray;
		ScmComponent2List componentList = null;
		try {
			componentList = scmService.postGetComponents2(parmsGetComps);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		// componentList is set here, because a failed call has already rethrown.
		return componentList.getComponents();
	}

	public static List<IComponentHandle> getComponentByName(String compName, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
		// Exact-name matching. Several components may share a name, so the result can hold more
		// than one handle.
		criteria.setExactName(compName);
		try {
			List<IComponentHandle> compHandles = SCMPlatform.getWorkspaceManager(repo)
					.findComponents(criteria, Integer.MAX_VALUE, null);
			return compHandles;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	public static IComponent getComponent(String compSelector, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		IComponentHandle componentHandle = getComponentHandle(compSelector, repo, config);
		// getComponentHandle has already thrown on a missing or ambiguous selector, so the handle
		// here is never null.
		return (IComponent) getItem(IComponent.ITEM_TYPE, componentHandle.getItemId(), repo, config);
	}

	public static Map<UUID, IComponentHandle> getComponentByLookupUuidAliasAndName(
			String compSelector, ITeamRepository repo, IScmClientConfiguration config)
			throws FileSystemException {
		Map<UUID, IComponentHandle> matchedComponentHandles = new HashMap<UUID, IComponentHandle>();
		IUuidAliasRegistry.IUuidAlias compAlias = lookupUuidAndAlias(compSelector, repo.getRepositoryURI());
		if (compAlias != null) {
			// Alias hits of any other item type are dropped here, but the name search below still
			// runs for the same selector.
			if (compAlias.getItemType().equals(ItemType.COMPONENT)
					|| compAlias.getItemType().equals(ItemType.UNKNOWN)) {
				IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
						compAlias.getUuid(), null);
				// Results are keyed by item id, so a component reached both through its alias and
				// through its name counts once and is not reported as ambiguous.
				matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
			}
		}
		List<IComponentHandle> componentByNameHandles = getComponentByName(compSelector, repo,
				config);
		for (IComponentHandle componentHandle : componentByNameHandles) {
			matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
		}
		return matchedComponentHandles;
	}

	public static IComponentHandle getComponentHandle(String compSelector, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		Map<UUID, IComponentHandle> matchedComponentHandles = getComponentByLookupUuidAliasAndName(
				compSelector, repo, config);
		// Neither the alias lookup nor the exact-name search produced a component.
		if (matchedComponentHandles.size() == 0) {
			throw StatusHelper
					.itemNotFound(NLS
							.bind(Messages.RepoUtil_COMP_NOT_FOUND,
									compSelector));
		}
		// With more than one match, the full items are fetched only so their names can be listed
		// on the error stream before the ambiguity exception is thrown. Entries that come back
		// null are left out of that listing.
		if (matchedComponentHandles.size() > 1) {
			List<IComponent> components = getItems(IComponent.ITEM_TYPE,
					new ArrayList<IComponentHandle>(matchedComponentHandles.values()), repo, config);
			List<SubcommandUtil.ItemInfo> matchedFullComponents = new ArrayList<SubcommandUtil.ItemInfo>(
					matchedComponentHandles.size());
			for (IComponent component : components) {
				if (component != null)
					matchedFullComponents.add(new SubcommandUtil.ItemInfo(component.getName(), component.getItemId()
							.getUuidValue(), repo.getRepositoryURI(), ItemType.COMPONENT));
			}
			SubcommandUtil.displayAmbiguousSelectorException(compSelector, matchedFullComponents,
					config);
			throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT,
					compSelector));
		}
		// Exactly one entry remains at this point, since the empty and multiple cases have both
		// thrown.
		return matchedComponentHandles.values().iterator().next();
	}

	public static List<IComponent> getComponents(List<String> compSelectors, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		List<IComponent> comps = new ArrayList<IComponent>();
		for (String compSelector : compSelectors) {
			// Each selector is resolved on its own. The first one that is missing or ambiguous
			// throws, and no partial list is returned.
			IComponent comp = getComponent(compSelector, repo, config);
			comps.add(comp);
		}
		return comps;
	}

	public static List<BaselineDTO> findBaselines(String wsId, String compId, int max,
			String repoUri, IFilesystemRestClient client, IScmClientConfiguration config,
			String compName) throws FileSystemException {
		ParmsGetBaselines parms = new ParmsGetBaselines();
		parms.repositoryUrl = repoUri;
		parms.componentItemId = compId;
		// The max limit is sent only together with a workspace. Without a workspace, the
		// repository-wide baselines come back with no limit set by this method.
		if (wsId != null) {
			parms.workspaceItemId = wsId;
			parms.max = max;
		}
		GetBaselinesDTO baselinesDTO;
		try {
			baselinesDTO = client.postGetBaselines(parms, null);
		} catch (TeamRepositoryException e) {
			// The failure message names the component by its alias selector when a name is known,
			// otherwise by the raw id. compId must parse as a UUID for that path.
			String compInfo = compName != null ? AliasUtil.selector(compName,
					UUID.valueOf(compId), repoUri, ItemType.COMPONENT) : compId;
			throw StatusHelper.wrap(
					NLS.bind(Messages.PendingChangesUtil_GET_BASELINES_FAILURE, compInfo),
					e,
					config.getWrappedErrorStream(), repoUri);
		}
		List<BaselineDTO> baselines = null;
		if (wsId != null) {
			baselines = new ArrayList<BaselineDTO>();
			List<BaselineHistoryEntryDTO> baselineHistoryEntries = baselinesDTO
					.getBaselineHistoryEntriesInWorkspace();
			// History entries that carry no baseline are skipped, so the result can be shorter
			// than the number of history entries.
			for (BaselineHistoryEntryDTO blHistoryEntry : baselineHistoryEntries) {
				BaselineDTO baseline = blHistoryEntry.getBaseline();
				if (baseline != null) {
					baselines.add(baseline);
				}
			}
		} else {
			baselines = baselinesDTO.getBaselinesInRepository();
		}
		return baselines;
	}

	public static BaselineDTO getBaselineById(String baselineId, String repoUri,
			IFilesystemRestClient client,
			IScmClientConfiguration config) throws FileSystemException {
		List<BaselineDTO> blDTOList = getBaselinesById(Collections.singletonList(baselineId),
				repoUri, client, config);
		// Returns null rather than throwing when the server knows no baseline with this id.
		if (blDTOList.size() > 0) {
			return blDTOList.get(0);
		} else {
			return null;
		}
	}

	public static List<BaselineDTO> getBaselinesById(List<String> baselineIds, String repoUri,
			final IFilesystemRestClient client, IScmClientConfiguration config)
			throws FileSystemException {
		// An empty id list returns the shared immutable empty list without a server call, so
		// callers must not add to it.
		if (baselineIds.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		ParmsGetBaselines parms = getBaselinesParms(baselineIds, repoUri, config);
		GetBaselinesDTO baselinesDTO;
		try {
			baselinesDTO = client.postGetBaselines(parms, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
					config.getWrappedErrorStream(), repoUri);
		}
		return baselinesDTO.getBaselinesInRepository();
	}

	private static ParmsGetBaselines getBaselinesParms(List<String> baselineIds, String repoUri,
			IScmClientConfiguration config) throws CLIFileSystemClientException,
			FileSystemException {
		ParmsGetBaselines parms = new ParmsGetBaselines();
		parms.repositoryUrl = repoUri;
		parms.baselineItemIds = baselineIds.toArray(new String[baselineIds.size()]);
		return parms;
	}

	public static List<IBaseline> getBaselineByName(String compId, String blName,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
		criteria.setExactName(blName);
		// The component is loaded first because the search criteria require a component item, not
		// just its id.
		IComponent comp = (IComponent) getItem(IComponent.ITEM_TYPE, UUID.valueOf(compId), repo, config);
		criteria.setComponentRequired(comp);
		List<IBaselineHandle> blHandles;
		try {
			// Exact-name search across the component. Integer.MAX_VALUE puts no practical cap on
			// results, so several baselines with the same name can come back.
			blHandles = SCMPlatform.getWorkspaceManager(repo).findBaselines(criteria,
					Integer.MAX_VALUE, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		return getItems(IBaseline.ITEM_TYPE, blHandles, repo, config);
	}

}
