/*
 * Part of the stand-in for the outside filesystem client's daemon: the in-process receiver of
 * IFilesystemRestClient. It registers, deregisters and lists the daemon's sandboxes; every other
 * method is not served yet.
 */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.FileSystemException;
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

	private static final String LATER = "stand-in: repository calls come later"; //$NON-NLS-1$

	private final FSDaemon daemon;

	public FilesystemRestService(FSDaemon daemon) {
		this.daemon = daemon;
	}

	/** Holds the roots; CopyFileAreaLockedByOtherProcess when another daemon holds one. */
	@Override
	public void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		daemon.register(parms.sandboxPaths);
	}

	@Override
	public void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		daemon.deregister(parms.sandboxPaths);
	}

	/** The held roots, in the order they were registered. */
	@Override
	public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor monitor) throws FileSystemException {
		List<File> roots = daemon.getRoots();
		SandboxDTO[] result = new SandboxDTO[roots.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SandboxDTO();
			result[i].setSandboxPath(roots.get(i).getAbsolutePath());
		}
		return result;
	}

	@Override
	public SandboxPathsResultDTO postGetSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postGetRecomputeLocalChanges(ParmsRecomputeLocalChanges parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public ResourcesDTO postFetchResourceProperties(ParmsResourceProperties parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public FindShareablesDTO postGetFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postLogout(ParmsLogout parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor monitor) {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postActivate(ParmsActivate parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public SyncViewFiltersDTO getSyncViewFilters() {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postSyncViewFilters(ParmsSyncViewFilters parms) {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public GetWorkspaceDetailsResultDTO postGetWorkspaceDetails(ParmsGetWorkspaceDetails parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public ChangeSetSyncDTO[] postGetChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public GetBaselinesDTO postGetBaselines(ParmsGetBaselines parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public WorkspaceCustomAttributesDTO getWorkspaceCustomAttributes(ParmsWorkspace parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public BaselineCustomAttributesDTO postGetBaselineCustomAttributes(ParmsBaselineCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public BaselineCustomAttributesDTO getBaselineSetCustomAttributes(ParmsBaselineSetGetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public ComponentCustomAttributesDTO postGetComponentCustomAttributes(ParmsComponentCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

	@Override
	public ChangeSetCustomAttributesDTO postGetChangeSetCustomAttributes(ParmsChangeSetCustomAttributes parms, IProgressMonitor monitor) throws TeamRepositoryException {
		throw new UnsupportedOperationException(LATER);
	}

}
