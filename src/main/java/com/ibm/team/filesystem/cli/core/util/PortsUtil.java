/*
 * Fetches the accept queue and current patch of a workspace component through the REST client and
 * prints their change sets. printPorts builds a page descriptor from the workspace, component and
 * page size, and fetches one page through getPorts. It then hands the current patch and queue to
 * JSONPatchPrinter, which decides whether the result's page descriptor is returned. Both getPorts
 * overloads turn a TeamRepositoryException into a FileSystemException through StatusHelper.wrap
 * with the repository URL. getChangeSet fetches a single change set by its source id.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIndexedPageDescriptor;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; because it is abstract, it cannot be instantiated directly.
 */
public abstract class PortsUtil {

	static public ParmsIndexedPageDescriptor printPorts(ParmsWorkspace workspace, String componentId, int maxResults,
			IFilesystemRestClient client, PendingChangesUtil.PendingChangesOptions options, IndentingPrintStream out, IScmClientConfiguration config)
			throws FileSystemException {

		// The workspace's repository URL is used for every REST call and error message below.
		String repoURI = workspace.repositoryUrl;
		
		AcceptQueueDTO result = getPorts(repoURI, workspace, componentId, maxResults, client, config);
		JSONPatchPrinter portChangeSets = getChangeSets(repoURI, result, client, config);
		// The printer's boolean decides the return value: true yields a descriptor built from the
		// result's page descriptor, which can be passed back to getPorts, and false yields null.
		boolean returnPageDescriptor = portChangeSets.print(repoURI, componentId, maxResults, client, options, out, config);
		
		if (returnPageDescriptor) {
			return new ParmsIndexedPageDescriptor(result.getPageDescriptor());
		} else {
			return null;
		}
		
	}
	
	/**
	 * Get the change sets for one or more port results
	 * 
	 * @param portsDTO
	 * @param client
	 * @return
	 * @throws FileSystemException
	 */
	static public JSONPatchPrinter getChangeSets(String repoUrl, AcceptQueueDTO portsDTO, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
		// Passes both the current patch and the accept queue; the overload below passes only a
		// current patch, with null for the queue.
		return JSONPatchPrinter.create(repoUrl, portsDTO.getCurrentPatch(), portsDTO.getAcceptQueue(), client, config);
	}
	
	static public JSONPatchPrinter getChangeSets(String repoUrl, CurrentPatchDTO currentPort, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
		return JSONPatchPrinter.create(repoUrl, currentPort, null, client, config);
	}
			
	/**
	 * Get the change sets for an individual port.
	 * 
	 * @param portSourceDTO
	 * @param includeChanges
	 * @param client
	 * @return
	 * @throws FileSystemException
	 */	
	static public ChangeSetSyncDTO getChangeSet(String repoUrl, ChangeSetSourceDTO portSourceDTO, boolean includeChanges, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
		// A one-element id list is fetched and only element 0 is returned; a null source adds no
		// id, and an empty result makes get(0) throw IndexOutOfBoundsException.
		List<String> csIds = new ArrayList<>();
		addSourceId(csIds, portSourceDTO);
		List<ChangeSetSyncDTO> changeSets = PendingChangesUtil.getChangeSets2(repoUrl, csIds, includeChanges, client, config);
		return changeSets.get(0);
	}
	
	static public void addSourceId(List<String> csIds, ChangeSetSourceDTO sourceDTO) {	
		// Given the parameter type, this test is false only for null, so it acts as a null check.
		if (sourceDTO instanceof ChangeSetSourceDTO) {
			ChangeSetSourceDTO changesetDTO = sourceDTO;
			csIds.add(changesetDTO.getSourceId());
		}
	}
		
	/**
	 *  Get Paged PORTS - use parameters include a page descriptor
	 *
	 * @param repoUrl
	 * @param parmsPageDescriptor
	 * @param client
	 * @return
	 * @throws FileSystemException
	 */
	public  static AcceptQueueDTO getPorts(String repoUrl, ParmsIndexedPageDescriptor parmsPageDescriptor,
			IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
		try {
			ParmsGetAcceptQueue getAcceptQueueParms = new ParmsGetAcceptQueue();
			// Workspace and component are read from the descriptor, which is also passed whole as
			// the page descriptor.
			getAcceptQueueParms.workspace = parmsPageDescriptor.workspace;
			getAcceptQueueParms.componentItemId = parmsPageDescriptor.componentId;
			getAcceptQueueParms.acceptQueuePageDescriptor = parmsPageDescriptor;
			return client.getAcceptQueue(getAcceptQueueParms, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.PortsUtil_GET_PORTS_FAILURE, e, config.getWrappedErrorStream(), repoUrl);
		}
	}

	/**
	 * get Paged PORT - use parameters not include a page descriptor
	 *
	 * @param repoUrl
	 * @param ws
	 * @param componentId
	 * @param pageSize
	 * @param client
	 * @return
	 * @throws FileSystemException
	 */
	public static AcceptQueueDTO getPorts(String repoUrl, ParmsWorkspace ws,  String componentId,  int pageSize,
			IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
		try {
			// Builds a descriptor from the workspace, component and page size, then delegates to
			// the descriptor overload above.
			ParmsIndexedPageDescriptor pageDescriptorParms = new ParmsIndexedPageDescriptor(
					ws, componentId, pageSize);
			return getPorts(repoUrl, pageDescriptorParms, client, config);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.PortsUtil_GET_PORTS_FAILURE, e, config.getWrappedErrorStream(), repoUrl);
		}
	}
	
}
