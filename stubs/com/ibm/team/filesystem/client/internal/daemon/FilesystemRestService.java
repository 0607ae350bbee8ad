/*
 * Part of the stand-in for the outside filesystem client's daemon: the in-process receiver of
 * IFilesystemRestClient. It registers, deregisters and lists the daemon's sandboxes and hands the
 * repository calls on to RepositoryRestCalls, the sync calls to SyncRestCalls and the calls about
 * sandboxes and local resources to SandboxRestCalls.
 */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.rest.RepositoryRestCalls;
import com.ibm.team.filesystem.client.internal.rest.SandboxRestCalls;
import com.ibm.team.filesystem.client.internal.rest.SyncRestCalls;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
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
import java.io.File;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public class FilesystemRestService implements IFilesystemRestClient {

	private final FSDaemon daemon;

	/** Answers the calls that go to a team repository server. */
	private final RepositoryRestCalls repository = new RepositoryRestCalls();

	/** Answers the sync view, compare, accept queue and baseline change set calls. */
	private final SyncRestCalls sync = new SyncRestCalls();

	/** Answers the calls about sandboxes, local resources and shareables. */
	private final SandboxRestCalls sandboxes = new SandboxRestCalls();

	public FilesystemRestService(FSDaemon daemon) {
		this.daemon = daemon;
	}

	/**
	 * Holds the roots, and their sandboxes for this process; CopyFileAreaLockedByOtherProcess when
	 * another daemon or process holds one.
	 */
	@Override
	public void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		daemon.register(parms.sandboxPaths);
		try {
			sandboxes.postRegisterSandboxes(parms.sandboxPaths, monitor);
		} catch (FileSystemException e) {
			daemon.deregister(parms.sandboxPaths);
			throw e;
		}
	}

	@Override
	public void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		daemon.deregister(parms.sandboxPaths);
		sandboxes.postDeregisterSandbox(parms.sandboxPaths, monitor);
	}

	/** The held roots, in the order they were registered, with their shares when computed fully. */
	@Override
	public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor monitor) throws FileSystemException {
		List<File> roots = daemon.getRoots();
		SandboxDTO[] result = new SandboxDTO[roots.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SandboxDTO();
			result[i].setSandboxPath(roots.get(i).getAbsolutePath());
			if (parms.computeFully) {
				sandboxes.computeFully(result[i]);
			}
		}
		return result;
	}

	@Override
	public SandboxPathsResultDTO postGetSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sandboxes.postGetSandboxPaths(parms, monitor);
	}

	@Override
	public void postGetRecomputeLocalChanges(ParmsRecomputeLocalChanges parms, IProgressMonitor monitor) throws TeamRepositoryException {
		sandboxes.postGetRecomputeLocalChanges(parms, monitor);
	}

	@Override
	public ResourcesDTO postFetchResourceProperties(ParmsResourceProperties parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sandboxes.postFetchResourceProperties(parms, monitor);
	}

	@Override
	public FindShareablesDTO postGetFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sandboxes.postGetFindShareables(parms, monitor);
	}

	@Override
	public void postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
		repository.postLogin(parms, monitor);
	}

	@Override
	public void postLogout(ParmsLogout parms, IProgressMonitor monitor) throws TeamRepositoryException {
		repository.postLogout(parms, monitor);
	}

	@Override
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.getTeamRepository(parms, monitor);
	}

	@Override
	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor monitor) {
		return repository.getTeamRepositories(monitor);
	}

	@Override
	public String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.getGuessRepositoryURI(parms, monitor);
	}

	@Override
	public void postActivate(ParmsActivate parms, IProgressMonitor monitor) throws TeamRepositoryException {
		sync.postActivate(parms, monitor);
	}

	@Override
	public SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getSyncView(monitor);
	}

	@Override
	public SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getJoinSyncView(monitor);
	}

	@Override
	public SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getRefreshSyncView(monitor);
	}

	@Override
	public SyncViewFiltersDTO getSyncViewFilters() {
		return sync.getSyncViewFilters();
	}

	@Override
	public void postSyncViewFilters(ParmsSyncViewFilters parms) {
		sync.postSyncViewFilters(parms);
	}

	@Override
	public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.postCompareCE(parms, monitor);
	}

	@Override
	public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getComponentsCE(parms, monitor);
	}

	@Override
	public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getChangedComponentCE(parms, monitor);
	}

	@Override
	public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getBaselineChangesCE(parms, monitor);
	}

	@Override
	public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		sync.postDeallocateCE(parms, monitor);
	}

	@Override
	public GetWorkspaceDetailsResultDTO postGetWorkspaceDetails(ParmsGetWorkspaceDetails parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetWorkspaceDetails(parms, monitor);
	}

	@Override
	public ChangeSetSyncDTO[] postGetChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetChangeSets(parms, monitor);
	}

	@Override
	public GetBaselinesDTO postGetBaselines(ParmsGetBaselines parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetBaselines(parms, monitor);
	}

	@Override
	public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getChangeSetsBaseline(parms, monitor);
	}

	@Override
	public AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return sync.getAcceptQueue(parms, monitor);
	}

	@Override
	public WorkspaceCustomAttributesDTO getWorkspaceCustomAttributes(ParmsWorkspace parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.getWorkspaceCustomAttributes(parms, monitor);
	}

	@Override
	public BaselineCustomAttributesDTO postGetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetBaselineCustomAttributes(parms, monitor);
	}

	@Override
	public BaselineCustomAttributesDTO getBaselineSetCustomAttributes(ParmsBaselineSetGetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.getBaselineSetCustomAttributes(parms, monitor);
	}

	@Override
	public ComponentCustomAttributesDTO postGetComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetComponentCustomAttributes(parms, monitor);
	}

	@Override
	public ChangeSetCustomAttributesDTO postGetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return repository.postGetChangeSetCustomAttributes(parms, monitor);
	}

}
