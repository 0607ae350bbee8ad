/* Stand-in for the outside filesystem client's IFilesystemRestClient: the daemon's filesystem service as seen by the command line. */
package com.ibm.team.filesystem.client.rest;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetGetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangedComponentCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncViewFilters;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Every request takes its parameter object and an optional progress monitor (callers pass null).
 */
public interface IFilesystemRestClient {

	// Sandboxes

	void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException;

	void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException;

	SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor monitor) throws FileSystemException;

	SandboxPathsResultDTO postGetSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor monitor) throws TeamRepositoryException;

	void postGetRecomputeLocalChanges(ParmsRecomputeLocalChanges parms, IProgressMonitor monitor) throws TeamRepositoryException;

	ResourcesDTO postFetchResourceProperties(ParmsResourceProperties parms, IProgressMonitor monitor) throws TeamRepositoryException;

	FindShareablesDTO postGetFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException;

	// Repositories and login

	void postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException;

	void postLogout(ParmsLogout parms, IProgressMonitor monitor) throws TeamRepositoryException;

	TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor monitor) throws TeamRepositoryException;

	TeamRepositoriesDTO getTeamRepositories(IProgressMonitor monitor);

	/** Guesses the URI of the repository with the given id. */
	String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor) throws TeamRepositoryException;

	// Sync view

	void postActivate(ParmsActivate parms, IProgressMonitor monitor) throws TeamRepositoryException;

	SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	SyncViewFiltersDTO getSyncViewFilters();

	void postSyncViewFilters(ParmsSyncViewFilters parms);

	// Compare editor input

	/** Opens a compare input and returns its id. */
	String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	// Workspaces, change sets, baselines, ports

	GetWorkspaceDetailsResultDTO postGetWorkspaceDetails(ParmsGetWorkspaceDetails parms, IProgressMonitor monitor) throws TeamRepositoryException;

	ChangeSetSyncDTO[] postGetChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException;

	GetBaselinesDTO postGetBaselines(ParmsGetBaselines parms, IProgressMonitor monitor) throws TeamRepositoryException;

	BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException;

	AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException;

	// Custom attributes

	WorkspaceCustomAttributesDTO getWorkspaceCustomAttributes(ParmsWorkspace parms, IProgressMonitor monitor) throws TeamRepositoryException;

	BaselineCustomAttributesDTO postGetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException;

	BaselineCustomAttributesDTO getBaselineSetCustomAttributes(ParmsBaselineSetGetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException;

	ComponentCustomAttributesDTO postGetComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException;

	ChangeSetCustomAttributesDTO postGetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException;
}
