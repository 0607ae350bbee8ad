package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.rest.dto.ScmRestDtoFactory;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListItemDTO;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.osgi.util.NLS;

/**
 * Shared helpers that turn a command-line selector into exactly one repository item. They report a
 * not-found or an ambiguous-selector error when the selector does not resolve to a single item.
 */
public abstract class RepoUtil {
	/**
	 * Each constant carries the lower-case type string used for that item kind. Enum valueOf works
	 * on the constant name (WORKSPACE), not on this string (workspace).
	 */
	public enum ItemType
	{
	    WORKSPACE("workspace"), //$NON-NLS-1$
	    STREAM("stream"), //$NON-NLS-1$
	    COMPONENT("component"), //$NON-NLS-1$
	    CHANGESET("changeset"), //$NON-NLS-1$
	    CHANGE("change"), //$NON-NLS-1$
	    SNAPSHOT("snapshot"), //$NON-NLS-1$
	    BASELINE("baseline"), //$NON-NLS-1$
	    VERSIONABLE("versionable"), //$NON-NLS-1$
	    CONTRIBUTOR("contributor"), //$NON-NLS-1$
	    PROJECTAREA("projectarea"),  //$NON-NLS-1$
	    TEAMAREA("teamarea"),  //$NON-NLS-1$
	    WORKITEM("workitem"), //$NON-NLS-1$
	    ACCESSGROUP("accessgroup"), //$NON-NLS-1$
	    /**
	     * The type string for this constant does not follow the constant's name, so code that maps
	     * strings to types has to use getType.
	     */
	    WORKSPACE_COMPONENT_STATE("historyRef"), //$NON-NLS-1$
        QUERY_ITEM("queryitem"), //$NON-NLS-1$
	    UNKNOWN("Unknown"); //$NON-NLS-1$

	    private final String type;

	    private ItemType(String type)
	    {
	        this.type = type;
	    }

	    public String getType()
	    {
	        return this.type;
	    }
	}

    /**
     * The selector may be an alias or UUID, a baseline name, or both. Both readings are tried, and
     * the call succeeds only if they resolve to one baseline in total.
     */
    public static IBaseline getBaseline(String blSelector, String compId, String compName, ITeamRepository repo, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        IUuidAliasRegistry.IUuidAlias blAlias = lookupUuidAndAlias(blSelector, repo.getRepositoryURI());
        List<String> matchedBls = new ArrayList<String>();
        BaselineDTO baselineById = null;
        // A failed id lookup is swallowed so the selector can still match by name. A baseline
        // found by id counts only if it belongs to compId, or if no component was given.
        if (blAlias != null) {
            try {
                baselineById = getBaselineById(blAlias.getUuid().getUuidValue(), repo.getRepositoryURI(), client, config);
            } catch (Exception ignored) {
                // ignore
            }
            if (baselineById != null && (compId == null || baselineById.getComponentItemId().equals(compId))) {
                matchedBls.add(baselineById.getItemId());
            }
        }

        // get baselines by name
        List<IBaseline> baselines = Collections.EMPTY_LIST;
        // Name matching needs a component. Without compId, only the id lookup can match.
        if (compId != null) {
            baselines = getBaselineByName(compId, blSelector, repo, config);
            for (IBaseline bl : baselines) {
                // Item ids are compared so that a baseline found both by id and by name counts
                // once.
                if (!matchedBls.contains(bl.getItemId().getUuidValue())) {
                    matchedBls.add(bl.getItemId().getUuidValue());
                }
            }
        }

        if (matchedBls.size() == 0) {
            // When the component is known, the not-found message names it. It uses an alias
            // selector if compName is given, otherwise the raw compId.
            String compInfo = compId;
            if (compName != null) {
                compInfo = AliasUtil.selector(compName, UUID.valueOf(compId), repo.getRepositoryURI(), ItemType.COMPONENT);
            }
            if (compInfo != null) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_BASELINE_NOT_FOUND_IN_COMP, blSelector, compInfo));
            }
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_BASELINE_NOT_FOUND, blSelector));
        }
        // Every candidate is listed for the user before the ambiguity error is thrown.
        if (matchedBls.size() > 1) {
            List<SubcommandUtil.ItemInfo> blsMatched = new ArrayList<SubcommandUtil.ItemInfo>(matchedBls.size());
            if (baselineById != null) {
                blsMatched.add(new SubcommandUtil.ItemInfo(baselineById.getName(), baselineById.getItemId(), repo.getRepositoryURI(), ItemType.BASELINE));
            }
            if (baselines != null) {
                for (IBaseline bl : baselines) {
                    blsMatched.add(new SubcommandUtil.ItemInfo(bl.getName(), bl.getItemId().getUuidValue(), repo.getRepositoryURI(), ItemType.BASELINE));
                }
            }
            SubcommandUtil.displayAmbiguousSelectorException(blSelector, blsMatched, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_BASELINE, blSelector));
        }

        // Exactly one id matched at this point. The full item is then fetched from the repository.
        UUID baselineId = null;
        if (baselineById != null) {
            baselineId = UUID.valueOf(baselineById.getItemId());
        } else {
            baselineId = baselines.get(0).getItemId();
        }
        IBaseline baseline = (IBaseline) getItem(IBaseline.ITEM_TYPE, baselineId, repo, config);
        return baseline;
    }

    /**
     * Throws when nothing matches instead of returning null.
     */
    public static IWorkspace getWorkspace(String wsSelector, boolean fetchWorkspace, boolean fetchStream, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return getWorkspace(wsSelector, fetchWorkspace, fetchStream, true, repo, config);
    }

    /**
     * With throwNotFound false, an unmatched selector returns null, but an ambiguous one still
     * throws. The itemType word in the messages is "workspace" whenever fetchWorkspace is set,
     * even if streams are included.
     */
    public static IWorkspace getWorkspace(String wsSelector, boolean fetchWorkspace, boolean fetchStream, boolean throwNotFound, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        List<IWorkspace> wsList = getWorkspaces(wsSelector, fetchWorkspace, fetchStream, repo, config);
        String itemType = fetchWorkspace ? "workspace" : "stream"; //$NON-NLS-1$ //$NON-NLS-2$
        if (wsList.size() == 0) {
            if (throwNotFound) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_120, itemType, wsSelector));
            } else {
                return null;
            }
        }
        if (wsList.size() > 1) {
            // Distinct non-null owners are gathered so their names are fetched in one call.
            // Workspaces without an owner are shown with a null owner name.
            List<IAuditableHandle> workspaceOwnerHandles = new ArrayList<IAuditableHandle>(wsList.size());
            for (IWorkspace ws : wsList) {
                IAuditableHandle wsHandle = ws.getOwner();
                if (!workspaceOwnerHandles.contains(wsHandle) && wsHandle != null) {
                    workspaceOwnerHandles.add(wsHandle);
                }
            }

            Map<UUID, String> wsOwnerIdToOwnerName = new HashMap<UUID, String>();
            if (!workspaceOwnerHandles.isEmpty())
            {
                wsOwnerIdToOwnerName = getOwnerName(workspaceOwnerHandles, repo, config);
            }

            List<SubcommandUtil.ItemInfo> wsFoundList = new ArrayList<SubcommandUtil.ItemInfo>(wsList.size());
            for (IWorkspace ws : wsList) {
                String ownerName = (ws.getOwner() != null) ? wsOwnerIdToOwnerName.get(ws.getOwner().getItemId()) : null;
                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(ws.getName(), ws.getItemId().getUuidValue(), repo.getRepositoryURI(), ownerName, (ws.isStream() ? ItemType.STREAM : ItemType.WORKSPACE));
                wsFoundList.add(itemInfo);
            }
            SubcommandUtil.displayAmbiguousSelectorException(wsSelector, wsFoundList, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_121, itemType, wsSelector));
        }
        return wsList.get(0);
    }

    /**
     * Collects items whose id (via alias) or exact case-insensitive name matches the selector,
     * capped at 512 name matches. The result order is not defined because it comes from HashMap
     * values.
     */
    public static List<IWorkspace> getWorkspaces(String wsSelector, boolean fetchWorkspace, boolean fetchStream, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        if (!fetchWorkspace && !fetchStream) {
            throw new IllegalArgumentException("At least one of fetchWorkspace or fetchStream must be true");
        }
        // The map is keyed by UUID string so an item found both by id and by name appears once.
        Map<String, IWorkspace> wsList = new HashMap<String, IWorkspace>();

        IUuidAliasRegistry.IUuidAlias wsAlias = RepoUtil.lookupUuidAndAlias(wsSelector, repo.getRepositoryURI());
        if (wsAlias != null) {
            IWorkspace ws = null;
            try {
                ws = getWorkspaceById(wsAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception ignored) {
                // ignore
            }
            if (ws != null) {
                // An item found by id is kept only if its kind (stream or workspace) was
                // requested.
                if (fetchWorkspace && !ws.isStream() || fetchStream && ws.isStream()) {
                    wsList.put(ws.getItemId().getUuidValue(), ws);
                }
            }
        }

        // get workspaces by name
        WorkspaceListDTO wsListDTO = getWorkspacesByName(wsSelector, fetchWorkspace, fetchStream, true, 512, repo, config);
        for (WorkspaceListItemDTO wsItem : wsListDTO.getItems()) {
            IWorkspace ws = wsItem.getWorkspace();
            if (!wsList.containsKey(ws.getItemId().getUuidValue())) {
                wsList.put(ws.getItemId().getUuidValue(), ws);
            }
        }

        return new ArrayList<IWorkspace>(wsList.values());
    }

    public static IWorkspace getWorkspaceById(String wsId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        try {
            IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wsId), null);
            // The 0 passed here is the flags argument of fetchCompleteItem.
            return (IWorkspace) repo.itemManager().fetchCompleteItem(handle, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e, config.getWrappedErrorStream());
        }

    }

    public static WorkspaceListDTO getWorkspacesByName(String nameFilter, boolean fetchWorkspace, boolean fetchStream, boolean isMatchWsNameExact, int maxResults, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return getWorkspacesByName(nameFilter, null, null, null, maxResults, fetchWorkspace, fetchStream, isMatchWsNameExact, repo, config);
    }

    public static WorkspaceListDTO getWorkspacesByName(	String nameFilter, 
    													IProjectArea projectArea, 
    													ITeamArea teamArea, 
    													IContributor contributor, 
    													int maxResults, 
    													boolean fetchWorkspace, 
    													boolean fetchStream, 
    													boolean isMatchWsNameExact, 
    													ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException 
    {

        IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext)repo).getServiceInterface(IScmRichClientRestService.class);
        IScmRichClientRestService.ParmsSearchWorkspaces parms = new IScmRichClientRestService.ParmsSearchWorkspaces();
        parms.workspaceName = nameFilter;
        // Even an "exact" match ignores case. Otherwise the name is matched as a case-insensitive
        // substring.
        parms.workspaceNameKind = (isMatchWsNameExact ? "ignorecase" : "partial ignorecase"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!fetchWorkspace && !fetchStream) {
        	throw new IllegalArgumentException("Item should be either workspace or stream");
        } else if (fetchWorkspace && fetchStream) {
        	parms.workspaceKind = "both";
        } else {
        	parms.workspaceKind = fetchWorkspace ? "workspaces" : "streams";
        }
        parms.maxResultSize = maxResults;
        List<IAuditableHandle> owners = new ArrayList<IAuditableHandle>();
        // Project and team area owners filter only when streams are requested. A project area
        // without a team area also adds all of its team areas as owners. A contributor owner is
        // always added.
        if(fetchStream && (projectArea != null)) {
        	owners.add((IAuditableHandle)projectArea);
        	if(teamArea == null) {
        		owners.addAll(projectArea.getTeamAreas());
        	}
        }
        if(fetchStream && (teamArea != null)) {
        	owners.add((IAuditableHandle)teamArea);
        }
        if(contributor != null) {
        	owners.add((IAuditableHandle)contributor);
        }        
        
        if(!owners.isEmpty()) {
        	parms.ownerItemId = new String[owners.size()];
        	parms.ownerType = new String[owners.size()];
        	for(int i=0; i < owners.size(); i++) {
        		IAuditableHandle handle = owners.get(i);
        		parms.ownerItemId[i] = handle.getItemId().getUuidValue();
        		// Any owner handle that is neither a project area nor a team area is sent as a
        		// contributor.
        		if(IProjectArea.ITEM_TYPE.equals(handle.getItemType())) {
        			parms.ownerType[i] = "projectarea";
        		} else if(ITeamArea.ITEM_TYPE.equals(handle.getItemType())) {
        			parms.ownerType[i] = "teamarea";
        		} else {
        			parms.ownerType[i] = "contributor";
        		}        		
        	}
        }
        
        ScmWorkspaceList scmWsList = null;
        List<ScmWorkspace> workspaces = new ArrayList<ScmWorkspace>();
        int wsSize = 0;
        // The search is paged backwards by modification date. Each request asks for items modified
        // before the last item received, and for only the remaining count. For example, with
        // maxResults 512 and a first page of 200, the next request asks for 312. The loop ends on
        // an empty page or once maxResults items are gathered.
        do {
            try {
                scmWsList = scmService.postSearchWorkspaces(parms);
                if (scmWsList.getWorkspaces().isEmpty()) {
                    break; // nothing more to fetch
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e, config.getWrappedErrorStream());

            }
            workspaces.addAll(scmWsList.getWorkspaces());
            wsSize = workspaces.size();
            ScmWorkspace scmWorkspace = workspaces.get(wsSize - 1);
            parms.modifiedBefore = scmWorkspace.getDateModified().getTime();
            parms.maxResultSize = maxResults - wsSize;
        } while (wsSize < maxResults);

        WorkspaceListDTO result = ScmRestDtoFactory.eINSTANCE.createWorkspaceListDTO();
        if (workspaces.isEmpty()) {
            return result;
        }

        List<String> workspacesUUIDList = new ArrayList<String>();
        for (ScmWorkspace ws : workspaces) {
            workspacesUUIDList.add(ws.getItemId());
        }

        // The search returns lightweight records, so the full IWorkspace items are fetched in one
        // batch by id.
        List<IWorkspace> iwsList = getItems(IWorkspace.ITEM_TYPE, repo, workspacesUUIDList, config);
        for (IWorkspace ws : iwsList) {
            WorkspaceListItemDTO wsListItem = ScmRestDtoFactory.eINSTANCE.createWorkspaceListItemDTO();
            // The in-team-area flag is set from isStream, so it is true exactly for streams.
            wsListItem.setInTeamArea(ws.isStream());
            wsListItem.setWorkspace(ws);
            result.getItems().add(wsListItem);
        }
        return result;
    }

    
    /**
     * Appends matches to the caller's list. It returns true when that list holds at least
     * maxResults entries afterwards, including entries already in it before the call. This tells
     * the caller that more results may exist.
     */
    public static boolean getWorkspacesByName(	String nameFilter, 
    											IProjectArea projectArea, 
    											ITeamArea teamArea, 
    											IContributor contributor, 
    											int maxResults, 
    											boolean fetchWorkspace, 
    											boolean fetchStream, 
    											boolean isMatchWsNameExact, 
    											ITeamRepository repo, 
    											List<IWorkspace> workspaces, 
    											IScmClientConfiguration config) throws FileSystemException
   {
       WorkspaceListDTO result = getWorkspacesByName(nameFilter, projectArea, teamArea, contributor, maxResults, fetchWorkspace, fetchStream, isMatchWsNameExact, repo, config);
       
       for (WorkspaceListItemDTO wsItem : result.getItems()) {
           IWorkspace ws = wsItem.getWorkspace();
           workspaces.add(ws);
       }
       
       boolean hasMoreItems = true;
       if (workspaces == null || workspaces.size() == 0 || workspaces.size() < maxResults) 
       {
           hasMoreItems = false;
       }
       
      return hasMoreItems;
   }

    
    public static IBaselineSet getSnapshotById(String ssId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return (IBaselineSet) getItem(IBaselineSet.ITEM_TYPE, UUID.valueOf(ssId), repo, config);
    }

    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	return getSnapshotByName(wsId, ssName, null, matchExact, maxFetch, repo, config);
    }
    
    /**
     * A null or empty ssName adds no name criterion, so every snapshot allowed by the other
     * criteria matches, up to maxFetch. wsId limits results to snapshots owned by that workspace,
     * and pArea limits them to that process area.
     */
    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, IProcessAreaHandle pArea, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	
        IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
        if (ssName != null && (ssName.length() > 0)) {
            if (matchExact) {
                criteria.setExactName(ssName);
            } else {
                criteria.setPartialNameIgnoreCase(ssName);
            }
        }
        if (wsId != null) {
            IWorkspace ws = (IWorkspace) getItem(IWorkspace.ITEM_TYPE, UUID.valueOf(wsId), repo, config);
            criteria.setOwnerWorkspaceOptional(ws);
        }
        
        if(pArea != null){
        	criteria.setProcessArea(pArea);
        }
        
        List<IItemHandle> baselineSetHandles;
        try {
            baselineSetHandles = SCMPlatform.getWorkspaceManager(repo).findBaselineSets(criteria, maxFetch, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
        return getItems(IBaselineSet.ITEM_TYPE, baselineSetHandles, repo, config);
    }

    /**
     * Resolves a snapshot by alias or UUID and by exact name within wsId. Only 10 name matches are
     * fetched, which is enough to show an ambiguity.
     */
    public static IBaselineSet getSnapshot(String wsId, String ssSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
        IUuidAliasRegistry.IUuidAlias ssAlias = lookupUuidAndAlias(ssSelector, repo.getRepositoryURI());
        if (ssAlias != null) {
            IBaselineSet baselineSet = null;
            try {
                // As with baselines, a failed id lookup is swallowed so name matching can still
                // succeed.
                baselineSet = getSnapshotById(ssAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception ignored) {
            }
            if (baselineSet != null) {
                baselineSetList.add(baselineSet);
            }
        }
        List<IBaselineSet> baselineSets = getSnapshotByName(wsId, ssSelector, true, 10, repo, config);
        if ((baselineSets != null) && (baselineSets.size() > 0)) {
            baselineSetList.addAll(baselineSets);
        }
        
        if (baselineSetList.size() == 0) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_UNMATCHED_SNAPSHOT, ssSelector));
        }
        if (baselineSetList.size() > 1) {
            // There is more than 1 snapshot to choose from
            // Display all the matching snapshots and then return an error
            // ambiguous selector
            Map<String, JSONObject> snapshotOwnerIdToOwner  = getJsonizedSnapshotOwner(repo, config, baselineSetList) ;
            List<SubcommandUtil.ItemInfo> items = new ArrayList<SubcommandUtil.ItemInfo>();
            for (IBaselineSet baselineSet : baselineSetList) {
                String ssOwnerInfo = null;
                if((baselineSet.getOwner() != null) && (snapshotOwnerIdToOwner != null)){
                	JSONObject owner = snapshotOwnerIdToOwner.get(baselineSet.getOwner().getItemId().getUuidValue());
                	if(owner != null){
                    	String ownerName = (String)owner.get("name"); //$NON-NLS-1$
                    	String ownerId = (String)owner.get("uuid"); //$NON-NLS-1$
                    	String ownerUrl = (String)owner.get("url"); //$NON-NLS-1$
                        // The "type" field must hold an ItemType constant name. Any other value
                        // makes valueOf throw IllegalArgumentException.
                        ItemType ownerItemType =  ItemType.valueOf((String)owner.get("type")); //$NON-NLS-1$
                    	String wsSelector = AliasUtil.selector(ownerName, UUID.valueOf(ownerId), ownerUrl, ownerItemType);
                    	ssOwnerInfo = NLS.bind(Messages.RepoUtil_OWNEDBY, wsSelector);
                	}
                }

                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(baselineSet.getName(), baselineSet.getItemId().getUuidValue(), repo.getRepositoryURI(), ssOwnerInfo, ItemType.SNAPSHOT);
                items.add(itemInfo);
            }
            SubcommandUtil.displayAmbiguousSelectorException(ssSelector, items, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMIGUOUS_SNAPSHOT, ssSelector));
        }
        return baselineSetList.get(0);
    }

}
