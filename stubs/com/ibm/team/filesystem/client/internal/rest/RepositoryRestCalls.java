/* Stand-in for the repository side of the outside filesystem client's REST service: the calls of
 * IFilesystemRestClient that go to a team repository server (login, logout, the known repositories,
 * workspace details, change sets, baselines, custom attributes), with the same signatures, answered
 * from the in-memory models of the servers (RepositoryModel) through the shared repository
 * connections of TeamPlatform. The daemon's receiver hands these calls on to it. */
package com.ibm.team.filesystem.client.internal.rest;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetGetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.ModelTeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Baseline;
import com.ibm.team.repository.client.internal.RepositoryModel.Change;
import com.ibm.team.repository.client.internal.RepositoryModel.ChangeSet;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Flow;
import com.ibm.team.repository.client.internal.RepositoryModel.Item;
import com.ibm.team.repository.client.internal.RepositoryModel.Snapshot;
import com.ibm.team.repository.client.internal.RepositoryModel.Versionable;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Answers the repository-side REST calls from in-memory server models, with each call looking up
 * the shared connection for its URL through TeamPlatform. postLogin registers a login handler
 * chosen from the parameters (certificate, smart card, Kerberos, integrated Windows, else user id
 * and password) and logs that connection in. The calls that read workspaces, change sets,
 * baselines or custom attributes go through repo, which throws unless the connection is logged in,
 * so postLogin has to come before them. Items are looked up by find, which parses the id as a
 * UUID, checks the item's class, and gives null or throws ItemNotFoundException when the item is
 * required. The results are copied into DTOs by the details and dto helpers.
 */
public class RepositoryRestCalls {

	// ---------------------------------------------------------------- repositories and login

	/** Logs the shared connection of the URI in; a wrong user id or password fails authentication. */
	public void postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		if (parms.certificateFile != null) {
			repo.registerLoginHandler(new LoginUtil.CertificateLoginHandler(parms.certificateFile, parms.password));
		} else if (parms.smartCard) {
			repo.registerLoginHandler(new LoginUtil.SmartCardLoginHandler(parms.userId));
		} else if (parms.kerberos) {
			repo.registerLoginHandler(new LoginUtil.KerberosLoginHandler());
		} else if (parms.integratedWindows) {
			repo.registerLoginHandler(new LoginUtil.IntegratedWindowsLoginHandler());
		} else {
			repo.registerLoginHandler(new LoginUtil.LoginHandler(parms.userId, parms.password));
		}
		repo.setConnectionTimeout(parms.connectionTimeoutInSeconds);
		repo.setProxy(parms.proxyHost, null, parms.proxyPort, parms.proxyUserName, parms.proxyPassword);
		repo.login(monitor);
	}

	public void postLogout(ParmsLogout parms, IProgressMonitor monitor) throws TeamRepositoryException {
		TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl).logout();
	}

	/** The repository of the URI and who is logged in to it (no one: no contributor id). */
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return dto(TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl));
	}

	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor monitor) {
		TeamRepositoriesDTO result = new TeamRepositoriesDTO();
		for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			result.getRepositories().add(dto(repo));
		}
		return result;
	}

	/** The URI of the known repository with the id, or null. */
	public String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (repo.getId().getUuidValue().equals(parms.repositoryId)) {
				return repo.getRepositoryURI();
			}
		}
		return null;
	}

	private static TeamRepositoryDTO dto(ITeamRepository repo) {
		TeamRepositoryDTO dto = new TeamRepositoryDTO();
		dto.setRepositoryId(repo.getId().getUuidValue());
		dto.setRepositoryURI(repo.getRepositoryURI());
		if (repo.loggedIn()) {
			dto.setUserId(repo.getUserId());
			dto.setContributorItemIdLoggedInContributor(repo.loggedInContributor().getItemId().getUuidValue());
		}
		return dto;
	}

	// ---------------------------------------------------------------- workspaces

	/** The details of each workspace; a workspace the server does not have is reported as an error. */
	public GetWorkspaceDetailsResultDTO postGetWorkspaceDetails(ParmsGetWorkspaceDetails parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		GetWorkspaceDetailsResultDTO result = new GetWorkspaceDetailsResultDTO();
		for (ParmsGetWorkspace p : parms.workspaces) {
			ModelTeamRepository repo = repo(p.workspace.repositoryUrl);
			Workspace ws = find(repo, Workspace.class, p.workspace.workspaceItemId, false);
			if (ws == null) {
				GetWorkspaceDetailsErrorDTO error = new GetWorkspaceDetailsErrorDTO();
				error.setMessage("No workspace or stream " + p.workspace.workspaceItemId + " in " //$NON-NLS-1$ //$NON-NLS-2$
						+ repo.getRepositoryURI());
				result.getErrors().add(error);
				continue;
			}
			result.getWorkspaceDetails().add(details(repo, ws, p));
		}
		return result;
	}

	private static WorkspaceDetailsDTO details(ModelTeamRepository repo, Workspace ws, ParmsGetWorkspace p) {
		WorkspaceDetailsDTO dto = new WorkspaceDetailsDTO();
		dto.setItemId(ws.getItemId().getUuidValue());
		dto.setName(ws.getName());
		dto.setDescription(ws.getDescription());
		dto.setRepositoryId(repo.getId().getUuidValue());
		dto.setRepositoryURL(repo.getRepositoryURI());
		dto.setStream(ws.isStream());
		dto.setOwner(ws.getOwner());
		if (p.includeComponents) {
			for (Component c : ws.getComponents()) {
				WorkspaceComponentDTO comp = new WorkspaceComponentDTO();
				comp.setItemId(c.getItemId().getUuidValue());
				comp.setName(c.getName());
				if (p.includeComponentOwner) {
					comp.setOwner(c.getOwner());
				}
				List<Baseline> history = ws.history(c);
				if (!history.isEmpty()) {
					comp.setBaseline(dto(repo, history.get(0)));
				}
				ChangeSet current = ws.currentChangeSet(c);
				if (current != null) {
					comp.setCurrentChangeSetId(current.getItemId().getUuidValue());
				}
				dto.getComponents().add(comp);
			}
		}
		if (p.includeFlowTargets) {
			for (Flow f : ws.getFlows()) {
				WorkspaceFlowEntryDTO flow = new WorkspaceFlowEntryDTO();
				flow.setWorkspaceItemId(f.workspaceId.getUuidValue());
				flow.setRepositoryURL(f.repositoryUri);
				flow.setCurrentIncomingFlow(f.incoming && f.current);
				flow.setCurrentOutgoingFlow(f.outgoing && f.current);
				flow.setDefaultIncomingFlow(f.incoming && f.isDefault);
				flow.setDefaultOutgoingFlow(f.outgoing && f.isDefault);
				dto.getFlowEntries().add(flow);
			}
		}
		return dto;
	}

	// ---------------------------------------------------------------- change sets and baselines

	/** The change sets with the ids, in that order; with the changes when the settings ask for them. */
	public ChangeSetSyncDTO[] postGetChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ModelTeamRepository repo = repo(parms.repositoryUrl);
		ChangeSetSyncDTO[] result = new ChangeSetSyncDTO[parms.changeSetItemIds.length];
		for (int i = 0; i < result.length; i++) {
			ChangeSet cs = find(repo, ChangeSet.class, parms.changeSetItemIds[i], true);
			ChangeSetSyncDTO dto = new ChangeSetSyncDTO();
			dto.setChangeSetItemId(cs.getItemId().getUuidValue());
			dto.setChangeSetComment(cs.getComment());
			dto.setComponentItemId(cs.getComponent().getItemId().getUuidValue());
			dto.setComponentName(cs.getComponent().getName());
			dto.setRepositoryUrl(repo.getRepositoryURI());
			if (cs.getAuthor() != null) {
				dto.setAuthorContributorItemId(cs.getAuthor().getItemId().getUuidValue());
				dto.setAuthorContributorName(cs.getAuthor().getName());
			}
			dto.setLastChangeDate(cs.getLastChange());
			dto.setIsActive(cs.isActive());
			if (parms.settings != null && parms.settings.includeChanges && !cs.changes().isEmpty()) {
				ChangeFolderSyncDTO folder = new ChangeFolderSyncDTO();
				for (Object o : cs.changes()) {
					folder.getChanges().add(SyncRestCalls.changeSync((Change) o));
				}
				dto.getChanges().add(folder);
			}
			result[i] = dto;
		}
		return result;
	}

	/**
	 * With a workspace: the component's baseline history there, newest first, at most max entries.
	 * With baseline ids: those baselines that exist. Otherwise: every baseline of the component.
	 */
	public GetBaselinesDTO postGetBaselines(ParmsGetBaselines parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ModelTeamRepository repo = repo(parms.repositoryUrl);
		GetBaselinesDTO result = new GetBaselinesDTO();
		if (parms.workspaceItemId != null) {
			Workspace ws = find(repo, Workspace.class, parms.workspaceItemId, true);
			Component comp = find(repo, Component.class, parms.componentItemId, true);
			for (Baseline bl : ws.history(comp)) {
				if (parms.max > 0 && result.getBaselineHistoryEntriesInWorkspace().size() >= parms.max) {
					break;
				}
				BaselineHistoryEntryDTO entry = new BaselineHistoryEntryDTO();
				entry.setBaseline(dto(repo, bl));
				entry.setDeliveryDate(bl.getCreated());
				result.getBaselineHistoryEntriesInWorkspace().add(entry);
			}
		} else if (parms.baselineItemIds != null) {
			for (String id : parms.baselineItemIds) {
				Baseline bl = find(repo, Baseline.class, id, false);
				if (bl != null) {
					result.getBaselinesInRepository().add(dto(repo, bl));
				}
			}
		} else {
			Component comp = find(repo, Component.class, parms.componentItemId, true);
			for (Baseline bl : repo.getModel().all(Baseline.class)) {
				if (bl.getComponent() == comp) {
					result.getBaselinesInRepository().add(dto(repo, bl));
				}
			}
		}
		return result;
	}

	private static BaselineDTO dto(ModelTeamRepository repo, Baseline bl) {
		BaselineDTO dto = new BaselineDTO();
		dto.setId(bl.getId());
		dto.setItemId(bl.getItemId().getUuidValue());
		dto.setName(bl.getName());
		dto.setComment(bl.getComment());
		dto.setComponentItemId(bl.getComponent().getItemId().getUuidValue());
		dto.setComponentName(bl.getComponent().getName());
		dto.setRepositoryURL(repo.getRepositoryURI());
		dto.setCreationDate(bl.getCreated());
		if (bl.creator() != null) {
			dto.setCreatorContributorName(bl.creator().getName());
		}
		return dto;
	}

	// ---------------------------------------------------------------- custom attributes

	public WorkspaceCustomAttributesDTO getWorkspaceCustomAttributes(ParmsWorkspace parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ModelTeamRepository repo = repo(parms.repositoryUrl);
		Workspace ws = find(repo, Workspace.class, parms.workspaceItemId, true);
		WorkspaceCustomAttributesDTO dto = new WorkspaceCustomAttributesDTO();
		ParmsGetWorkspace p = new ParmsGetWorkspace(parms, false, false);
		dto.setWorkspace(details(repo, ws, p));
		dto.getCustomAttributes().putAll(ws.getCustomAttributes());
		return dto;
	}

	public BaselineCustomAttributesDTO postGetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		Baseline bl = find(repo(parms.baseline.repositoryUrl), Baseline.class, parms.baseline.baselineItemId, true);
		BaselineCustomAttributesDTO dto = new BaselineCustomAttributesDTO();
		dto.getCustomAttributes().putAll(bl.getCustomAttributes());
		return dto;
	}

	public BaselineCustomAttributesDTO getBaselineSetCustomAttributes(ParmsBaselineSetGetCustomAttributes parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		Snapshot ss = find(repo(parms.baselineSet.repositoryUrl), Snapshot.class, parms.baselineSet.baselineSetItemId, true);
		BaselineCustomAttributesDTO dto = new BaselineCustomAttributesDTO();
		dto.getCustomAttributes().putAll(ss.getCustomAttributes());
		return dto;
	}

	public ComponentCustomAttributesDTO postGetComponentCustomAttributes(ParmsComponentCustomAttributes parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		Component comp = find(repo(parms.repositoryUrl), Component.class, parms.componentUuid, true);
		ComponentCustomAttributesDTO dto = new ComponentCustomAttributesDTO();
		dto.getCustomAttributes().putAll(comp.getCustomAttributes());
		return dto;
	}

	public ChangeSetCustomAttributesDTO postGetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		ChangeSet cs = find(repo(parms.repositoryUrl), ChangeSet.class, parms.chnageSetUUID, true);
		ChangeSetCustomAttributesDTO dto = new ChangeSetCustomAttributesDTO();
		dto.getCustomAttributes().putAll(cs.getCustomAttributes());
		return dto;
	}

	// ---------------------------------------------------------------- helpers

	/** The shared connection of the URI, which must be logged in. */
	private static ModelTeamRepository repo(String repositoryUrl) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl);
		if (!repo.loggedIn()) {
			throw new TeamRepositoryException("Not logged in to " + repositoryUrl); //$NON-NLS-1$
		}
		return (ModelTeamRepository) repo;
	}

	/** The item of the class with the id; when missing, null or (required) ItemNotFoundException. */
	private static <T extends Item> T find(ModelTeamRepository repo, Class<T> cls, String itemId, boolean required)
			throws ItemNotFoundException {
		RepositoryModel model = repo.getModel();
		Item item = null;
		try {
			item = itemId == null ? null : model.item(UUID.valueOf(itemId));
		} catch (IllegalArgumentException e) {
			// not an id: not found
		}
		if (cls.isInstance(item)) {
			return cls.cast(item);
		}
		if (required) {
			throw new ItemNotFoundException("No " + cls.getSimpleName() + " " + itemId + " in " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ repo.getRepositoryURI());
		}
		return null;
	}
}
