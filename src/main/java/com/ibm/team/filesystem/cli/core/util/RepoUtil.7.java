package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public abstract class RepoUtil {
	
    public static String LOCATION_SLASH = "/"; //$NON-NLS-1$

    /** 
     * Defines the various jsonizable types used by SCM.
     */
    public static enum ItemType {
    	WORKSPACE ("workspace"), //$NON-NLS-1$
    	STREAM ("stream"), //$NON-NLS-1$
    	COMPONENT ("component"), //$NON-NLS-1$
    	CHANGESET ("changeset"), //$NON-NLS-1$
    	CHANGE ("change"), //$NON-NLS-1$
    	SNAPSHOT ("snapshot"), //$NON-NLS-1$
    	BASELINE ("baseline"), //$NON-NLS-1$
    	VERSIONABLE ("versionable"), //$NON-NLS-1$
    	CONTRIBUTOR ("contributor"), //$NON-NLS-1$
    	PROJECTAREA ("projectarea"), //$NON-NLS-1$
    	TEAMAREA ("teamarea"), //$NON-NLS-1$
    	WORKITEM("workitem"), //$NON-NLS-1$
    	ACCESSGROUP("accessgroup"), //$NON-NLS-1$
    	/**
    	 * The JSON type name differs from the constant name.
    	 */
    	WORKSPACE_COMPONENT_STATE("historyRef"), //$NON-NLS-1$
    	QUERY_ITEM ("queryitem"), //$NON-NLS-1$
    	UNKNOWN("Unknown"); // Will always be last //$NON-NLS-1$
    	
    	private final String type;
    	
    	private ItemType(String type) {
    		this.type = type;
    	}
    	
    	public String getType() {
    		return type;
    	}
    }	
    
	/**
	 * Owners keep the order of their first occurrence. Snapshots without an owner are skipped, and
	 * duplicates are removed by equals.
	 */
	public static List<IWorkspaceHandle> getSnapshotOwnerHandles (List<IBaselineSet> baselineSetList) {
			
		List<IWorkspaceHandle> snapshotOwnerHandles = new ArrayList<IWorkspaceHandle> ();
		for (IBaselineSet baselineSet : baselineSetList) {
			IWorkspaceHandle ownerHandle = baselineSet.getOwner ();
			if (ownerHandle != null) {
				if (!snapshotOwnerHandles.contains(ownerHandle)) {
					snapshotOwnerHandles.add(ownerHandle);
				}
			}
		}
		
		return snapshotOwnerHandles;
		
	}
	
	public static Map<String, JSONObject> getJsonizedSnapshotOwner (ITeamRepository repo, 
			IScmClientConfiguration config, List<IBaselineSet> baselineSetList) throws FileSystemException {

		List<IWorkspaceHandle> wsHandleList = getSnapshotOwnerHandles(baselineSetList);
		return getJsonizedWorkspace (wsHandleList, repo, config);
				
	}

	public static Map<String, JSONObject> getJsonizedWorkspace (List<IWorkspaceHandle> wsHandleList,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		
		// A null list gives null rather than an empty map.
		if (wsHandleList == null) {
			return null;
		}
		
		List<IItem> items = new ArrayList<IItem> ();
		Map<String, JSONObject> wsIdToObject = new HashMap<String, JSONObject> ();
		
		try {
			items = repo.itemManager().fetchCompleteItems(wsHandleList, 0, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		
		for (Iterator<IItem> itemIt = items.iterator(); itemIt.hasNext();) {
			IItem item = itemIt.next();
			// Items that are not workspaces, including null entries, are skipped. The map is keyed
			// by the workspace UUID string.
			if (item instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace) item;
				wsIdToObject.put(workspace.getItemId().getUuidValue(), JSONPrintUtil.jsonize(workspace.getName(), 
						workspace.getItemId().getUuidValue(), repo.getRepositoryURI(), workspace.isStream()));
			}
		}
		return wsIdToObject;
	}

	/**
	 * Returns one snapshot per selector, in selector order, without removing duplicates.
	 */
	public static List<IBaselineSet> getSnapShots(String wsId, List<String> ssSelectors, ITeamRepository repo, IScmClientConfiguration config) 
	throws FileSystemException {
		List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
		for (String ssSelector : ssSelectors) {
			IBaselineSet baselineSet = getSnapshot(wsId, ssSelector, repo, config);
			baselineSetList.add(baselineSet);
		}
		
		return baselineSetList;
	}

    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param ws Object Containing the workspace info
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(ParmsWorkspace ws, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config) 
    throws FileSystemException {
    	return getComponent(ws, compSelector, client, config, false);
    }
    
    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param ws Object Containing the workspace info
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(ParmsWorkspace ws, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config, 
    		boolean checkInSandboxOnly) 
    throws FileSystemException {
    	// The single workspace is wrapped in a one-element list.
    	return getComponent(compSelector, client, config, Arrays.asList(ws), checkInSandboxOnly);
    }
	
	/**
     * Get the component info DTO from a workspace selector and component selector
     * @param wsDetails workspace details DTO
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(WorkspaceDetailsDTO wsDetails, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config) 
    throws FileSystemException {
    	return getComponent(wsDetails, compSelector, client, config, false);
    }
    
    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param wsDetails workspace details DTO
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(WorkspaceDetailsDTO wsDetails, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config,
    		boolean checkInSandboxOnly) 
    throws FileSystemException {
    	return getComponent(Arrays.asList(wsDetails), compSelector, client, config, checkInSandboxOnly);
    }

    /**
     * Get the component info DTO from a workspace selectors and component selector
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param wsList List of ParmsWorkspaces
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(String compSelector, IFilesystemRestClient client, IScmClientConfiguration config, 
    		List<ParmsWorkspace> wsList, boolean checkInSandboxOnly) 
    throws FileSystemException {
		List<WorkspaceDetailsDTO> wsDetailsList = new ArrayList<WorkspaceDetailsDTO>();
		for(ParmsWorkspace ws : wsList) {
			// Each workspace is resolved on its own, and only the first details entry of each
			// result is used.
			wsDetailsList.add(getWorkspaceDetails(Collections.singletonList(ws), client, config).get(0));
		}
		return getComponent(wsDetailsList, compSelector, client, config, checkInSandboxOnly);
    }
    
    /**
     * Get the component info DTO from a workspace DTO and component selector.
     * If matchLoaded is true, get the component only from loaded list.
     * The list may be spread over different repositories, which could lead to an ambiguous selector issue.
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param wsDetails List of workspace details DTO
     * @param matchLoaded boolean If true, only loaded component will be returned.
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(List<WorkspaceDetailsDTO> wsDetails, String compSelector, IFilesystemRestClient client, 
    		IScmClientConfiguration config, boolean matchLoaded) 
    throws FileSystemException {

		// First, look if it is an alias
		IUuidAliasRegistry.IUuidAlias compAlias = lookupUuidAndAlias(compSelector);
		
		// Create a map of matched comps per repo
		Map<ITeamRepository, List<WorkspaceComponentDTO>> repoToMatchedComps = new HashMap<ITeamRepository, List<WorkspaceComponentDTO>>();
		
		for(WorkspaceDetailsDTO wsDetail : wsDetails) {
			// Matches are grouped by the repository of each workspace. Two workspaces on the same
			// repository that both hold the selected component add two entries to one list, so
			// that case is reported as ambiguous too.
			ITeamRepository repo = getTeamRepository(UUID.valueOf(wsDetail.getRepositoryId()));

			List<String> compIdInSandbox = new ArrayList<String>();
			// The sandbox is queried only when loaded components are required. The keys of the
			// returned map are component ids.
			if(matchLoaded) {
				Map<String, String> compList = getComponentsInSandbox(wsDetail.getItemId(), client, config);
		    	for(Map.Entry<String, String> entry : compList.entrySet()) {
		    		compIdInSandbox.add(entry.getKey());
		    	}
			}
			
			for(WorkspaceComponentDTO compDTO : wsDetail.getComponents()) {
				// A component matches when its id equals the alias UUID or its name equals the
				// selector exactly. With matchLoaded set, it must also be loaded in the sandbox.
				if( ((compAlias != null && compAlias.getUuid().getUuidValue().equals(compDTO.getItemId())) || 
						compSelector.equals(compDTO.getName())) && 
					(!matchLoaded || compIdInSandbox.contains(compDTO.getItemId()))) {
					if(!repoToMatchedComps.containsKey(repo)) {
						List<WorkspaceComponentDTO> compDTOList = new ArrayList<WorkspaceComponentDTO>();
						compDTOList.add(compDTO);
						repoToMatchedComps.put(repo, compDTOList);
					} else {
						repoToMatchedComps.get(repo).add(compDTO);
					}
				}
			}
		}
		
		if(repoToMatchedComps.size() == 0) 
			throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_COMP_NOT_FOUND, compSelector));
		else if(repoToMatchedComps.size() > 1 || repoToMatchedComps.values().iterator().next().size() > 1) {
			// This call always ends in an exception, so the return below is reached only with a
			// single match.
			displayAmbiguousComponents(compSelector, repoToMatchedComps, config);
		}
		
		return repoToMatchedComps.values().iterator().next().iterator().next();
    }
    
    public static void displayAmbiguousComponents(String selector, Map<ITeamRepository, List<WorkspaceComponentDTO>> repoToComponents, 
    		IScmClientConfiguration config) 
	throws FileSystemException {
		List<SubcommandUtil.ItemInfo> compsFoundList = new ArrayList<SubcommandUtil.ItemInfo>();
		
		for(ITeamRepository repo : repoToComponents.keySet()) {
			
			List<IAuditableHandle> compOwnerhandles = new ArrayList<IAuditableHandle>();
			for(WorkspaceComponentDTO comp : repoToComponents.get(repo)) {
				IAuditableHandle compOwnerHandle = comp.getOwner();
				// Owners are collected once per repository, without duplicates and without nulls,
				// so names are fetched in one call per repository.
				if(!compOwnerhandles.contains(compOwnerHandle) && compOwnerHandle != null) {
					compOwnerhandles.add(compOwnerHandle);
				}
			}
			
			Map<UUID, String> compOwnerIdToOwnerName = new HashMap<UUID, String>();
			// The owner lookup runs only when at least one component has an owner. Otherwise the
			// map stays empty.
			if(!compOwnerhandles.isEmpty()) {
				compOwnerIdToOwnerName = getOwnerName(compOwnerhandles, repo, config);
			}
			for (WorkspaceComponentDTO comp : repoToComponents.get(repo)) {
				// The owner name is null when the component has no owner or when the lookup gave
				// no name for it.
				String ownerName = comp.getOwner() != null ? compOwnerIdToOwnerName.get(comp.getOwner().getItemId()) : null;
				compsFoundList.add(new SubcommandUtil.ItemInfo(comp.getName(), comp.getItemId(), repo.getRepositoryURI(), ownerName, ItemType.COMPONENT));
			}
		}
		
		// The candidates are printed first, and then the ambiguous selector exception is thrown.
		// This method never returns normally.
		SubcommandUtil.displayAmbiguousSelectorException(selector, compsFoundList, config);
		throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT, selector));
	}
    
    
    ////////////////////////////////// Download Manager ///////////////////////////////////////////////////////////////////////
    
    // Saves the file in memory
    @Deprecated
    public static byte[] httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, String fileItemId,
			String fileStateId, IScmClientConfiguration config)
			throws FileSystemException {
		
    	// The whole file is buffered in memory.
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
    	httpDownloadFile (repo, workspaceItemId, componentItemId, fileItemId, fileStateId, outStream, config);
    	return outStream.toByteArray();
    	
    }
    
    // Writes the file content to the given stream
    public static IFileItem httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, String fileItemId,
			String fileStateId, OutputStream outStream, IScmClientConfiguration config)
			throws FileSystemException {
		
    	/*
    	 * Step 1A: get item and validate
    	 */
    	IVersionable versionable = RepoUtil.getVersionable3 (fileItemId, fileStateId, "file", repo, config); //$NON-NLS-1$
    	
    	/*
    	 * Step 1B: Download the content 
    	 */
    	return httpDownloadFile (repo, workspaceItemId, componentItemId, versionable, outStream, config);

    }

    public static IFileItem httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, IVersionable versionable,
			OutputStream outStream, IScmClientConfiguration config)
			throws FileSystemException {
		
    	/*
    	 * Step 1: get item and validate
    	 */
    	if (!versionable.getItemType().equals(IFileItem.ITEM_TYPE)) {
    		throw StatusHelper.inappropriateArgument (NLS.bind(Messages.RepoUtil_INVALID_ITEM, versionable.getItemId().getUuidValue()) + " " + //$NON-NLS-1$
    				NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, IFileItem.ITEM_TYPE.getName()));
    	}
    	
    	// This stays null when the file has no content, and then no delimiter parameter is sent.
    	FileLineDelimiter fileDelim = null;
    	IFileItem fileItem = (IFileItem) versionable;
    	if(fileItem.getContent() != null){ 
    		fileDelim = fileItem.getContent().getLineDelimiter();
    	}
    	
    	/*
		 * Step 2: make the http connection
		 */
		StringBuffer repoUrlBuffer = new StringBuffer(repo.getRepositoryURI());

		// The workspace id is kept only when a component id is also given. Otherwise both path
		// segments become "-". For example, a workspace id with a null component id builds
		// ".../IFilesystemContentService/-/-?itemId=...&stateId=...".
		workspaceItemId = ((workspaceItemId != null) && (componentItemId != null)) ? workspaceItemId : "-";//$NON-NLS-1$
		componentItemId = (componentItemId != null) ? componentItemId : "-";//$NON-NLS-1$

		// This adds exactly one slash between the repository URI and "service/", whether or not
		// the URI already ends in one.
		if (!repoUrlBuffer.toString().endsWith(RepoUtil.LOCATION_SLASH)) {
			repoUrlBuffer.append(RepoUtil.LOCATION_SLASH);
		}
		
		repoUrlBuffer.append("service/").append("com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService");//$NON-NLS-1$ //$NON-NLS-2$

		repoUrlBuffer.append(RepoUtil.LOCATION_SLASH).append(workspaceItemId);
		repoUrlBuffer.append(RepoUtil.LOCATION_SLASH).append(componentItemId);

		repoUrlBuffer.append("?"); //$NON-NLS-1$
		repoUrlBuffer.append("itemId=").append(versionable.getItemId().getUuidValue());//$NON-NLS-1$
		repoUrlBuffer.append("&"); //$NON-NLS-1$
		repoUrlBuffer.append("stateId=").append(versionable.getStateId().getUuidValue());//$NON-NLS-1$
		
		// The parameter is added only for files stored with the platform delimiter. It sends this
		// client's own delimiter as CR, LF or CRLF.
		if ((fileDelim != null) && (fileDelim == FileLineDelimiter.LINE_DELIMITER_PLATFORM)) {

			try {

				// The delimiter is read before anything is appended, so a failure here leaves the
				// URL without the parameter. Any other delimiter appends the parameter with an
				// empty value.
				FileLineDelimiter delim = FileLineDelimiter.getPlatformDelimiter();
				repoUrlBuffer.append("&"); //$NON-NLS-1$
				repoUrlBuffer.append("platformLineDelimiter="); //$NON-NLS-1$

				if (delim == FileLineDelimiter.LINE_DELIMITER_CR) {

					repoUrlBuffer.append("CR"); //$NON-NLS-1$

				} else if (delim == FileLineDelimiter.LINE_DELIMITER_LF) {

					repoUrlBuffer.append("LF"); //$NON-NLS-1$

				} else if (delim == FileLineDelimiter.LINE_DELIMITER_CRLF) {

					repoUrlBuffer.append("CRLF"); //$NON-NLS-1$

				} 

			} catch (Exception e) {
				// the platform delimiter could not be determined; ignore
			}

		}	
		InputStream responseStream = null;
		ITeamRawRestServiceClient.IRawRestClientConnection conn = null;

		try {
			URI uri = new URI(repoUrlBuffer.toString());

			conn = repo.getRawRestServiceClient().getConnection(uri);
			ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.doGet();

			responseStream = r.getResponseStream();
			transfer(responseStream, outStream);
			outStream.flush();
			
		} catch (TeamRepositoryException tre) {
			// The status code of the failed request decides the outcome: 410 is handled as
			// success, 403 is a permission failure, and anything else is wrapped.
			ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.getResponse();
			// 410: the content of this version has been deleted
			if(r.getStatusCode() == 410) {
				try {
					// The message replaces the deleted content and is encoded in the default
					// charset. The call then returns normally, as if the content had been
					// downloaded.
					outStream.write(Messages.RepoUtil_VERSION_CONTENT_DELETED.getBytes(Charset.defaultCharset().name()));
					outStream.flush();
					return fileItem;
				} catch (UnsupportedEncodingException e1) {
					throw new IllegalStateException(e1.getMessage(), e1);
				} catch (IOException e1) {
					throw new IllegalStateException(e1.getMessage(), e1);
				}
			}
			if (r.getStatusCode() == 403) {
				throw StatusHelper.permissionFailure(Messages.RepoUtil_NO_PERMISSION_FOR_ITEM);
			} else {
				throw StatusHelper.wrap(Messages.RepoUtil_FAILED_TO_GET_CONTENT, tre, config.getWrappedErrorStream());
			}
		} catch (Exception e) {
			throw StatusHelper.failure(Messages.RepoUtil_FAILED_TO_GET_CONTENT, e);
		} finally {
			// Only the response stream is closed here, and a failure to close it is ignored. The
			// caller's output stream stays open.
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
				}
			}
		}
		return fileItem;
	}

    
    /**
     * Retrieve an access group using either an alias or a name selector
     * Could return null if an alias is associated to a non access group item.
     */
    public static IAccessGroup getAccessGroup(IScmCommandLineArgument accessGroupSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	IUuidAliasRegistry.IUuidAlias alias = accessGroupSelector.getUuidAlias();
    	if(alias != null) {
    		// An alias takes precedence over the name. An alias of unknown type is tried as an
    		// access group, and an alias of any other type gives null without a lookup.
    		if(alias.getItemType().equals(ItemType.UNKNOWN) || ItemType.ACCESSGROUP.equals(alias.getItemType())) {
    			return getAccessGroup(alias.getUuid(), repo, config);
    		}
    		return null;
    	}
    	
    	IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
    	IAccessGroup[] accessGroups;
		try {
			accessGroups = accessGroupService.getAccessGroups(accessGroupSelector.getItemSelector(), null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()), 
    				e, 
    				config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
    	// Exactly one access group must match the name. A null result, no match or several matches
    	// all end in the same ambiguous selector error.
    	if(accessGroups != null && accessGroups.length == 1) {
    		return accessGroups[0];
    	} else {
    		throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()));
    	}
    }
    
    public static IAccessGroup getAccessGroup(UUID accessGroupId, ITeamRepository repo, 
    		IScmClientConfiguration config) throws FileSystemException{
    	IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
    	try {
    		// The UUID is looked up as the group context id of the access group.
    		return accessGroupService.getAccessGroupForGroupContextId(accessGroupId, null);
    	} catch(TeamRepositoryException e) {
    		throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupId.getUuidValue()), 
    				e, 
    				config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }

    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, int flags,
    		IScmClientConfiguration config) throws FileSystemException {
    	IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
    	IItem item;
		try {
			item = repo.itemManager().fetchCompleteItem(itemHandle, flags, null);
			// The fetched item must have the requested type. Otherwise this fails with an
			// inappropriate argument error that names the expected and actual types.
			if (!item.getItemType().equals(itemType)) {
				throw StatusHelper.inappropriateArgument(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE,
						new Object[] {itemId.getUuidValue(), itemType.getName(), item.getItemType().getName()}));
			}
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM, itemType.getName(), itemId.getUuidValue()),
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		return item;
    }
    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, IScmClientConfiguration config)
    		throws FileSystemException {
		// Fetches with no flags.
		return getItem(itemType, itemId, repo, 0, config);
    }

    public static <T extends IItem> List<T> getItems(IItemType itemType, List<? extends IItemHandle> itemHandles, 
    		ITeamRepository repo, IScmClientConfiguration config)
			throws FileSystemException {
		try {
			// The result is taken to be a list of T. The type check below compares only against
			// itemType.
			List<T> items = repo.itemManager().fetchCompleteItems(itemHandles, 0, null);
			for (IItem item : items) {
				// Null entries are left in the returned list. Only non-null items are checked
				// against the expected type.
				if (item != null && !item.getItemType().equals(itemType)) {
					throw StatusHelper.inappropriateArgument(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE,
							new Object[] {item.getItemId().getUuidValue(), itemType.getName(), item.getItemType().getName()}));
				}
			}
			return items;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEMS, itemType.getName()), 
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
    }
    
    
}
