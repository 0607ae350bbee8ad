/*
 * Derives JSON flag objects that describe the state of change sets and of single changes for
 * command line output. The static factory asks the filesystem REST client for the workspace's
 * components and for the component's accept queue. It stores the component's current change set id
 * and the target change set id of the patch in progress. A caller may then pass conflicting item
 * ids through setConflictItems. getChangeSetState and getChangeState compare each sync DTO against
 * this stored state and return freshly built JSON objects.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.List;

public class ChangeSetStateFactory {
    
    /**
     * Current change set of the component. It is null when the component was not among the
     * workspace's components, and holds the exclusion marker when the lookup was skipped or
     * failed.
     */
    private String currChangeSetId;
    /**
     * Target change set of the accept queue's current patch. It is null when there is no queue or
     * no patch, and holds the exclusion marker when the lookup was skipped or failed.
     */
    private String currentPortTargetId;
    /**
     * Versionable item ids counted as real conflicts. While this is null or empty, neither result
     * method ever sets a conflict flag to true.
     */
    private List<String> conflictItems;
    /**
     * Marker stored in either id field so that getChangeSetState leaves out the matching key
     * entirely instead of writing false.
     */
    public static final String EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT = "";

    /**
     * Create a change set state factory
     * 
     * @param client
     * @param repo
     * @param workspaceId
     * @param componentItemId
     * @return
     */
    public static ChangeSetStateFactory createChangeSetstateFactory(IFilesystemRestClient client, ITeamRepository repo, String workspaceId, String componentItemId) {
        ChangeSetStateFactory stateFactory = new ChangeSetStateFactory();
        
        try {
            // Without both ids there is nothing to look up, so both fields get the marker and
            // every result omits the current and current_merge_target keys.
            if (workspaceId == null || componentItemId == null) {
                stateFactory.setCurrentChangeSet(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT);
                stateFactory.setCurrentPatchTargetChangeSetId(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT);
                return stateFactory;
            }
            
            ParmsGetWorkspaceDetails workspaceDetailsParms = new ParmsGetWorkspaceDetails();
            ParmsGetWorkspace workspaceParms = new ParmsGetWorkspace();
            workspaceParms.workspace = new ParmsWorkspace();
            workspaceParms.workspace.repositoryUrl = repo.getRepositoryURI();
            workspaceParms.workspace.workspaceItemId = workspaceId;
            workspaceParms.includeComponents = true;
            workspaceDetailsParms.workspaces = new ParmsGetWorkspace[] { workspaceParms };
            // Components are requested along with the details so that the component's current
            // change set can be read from the first returned workspace.
            GetWorkspaceDetailsResultDTO workspaceDetails = client.postGetWorkspaceDetails(workspaceDetailsParms, null);
            if (!workspaceDetails.getWorkspaceDetails().isEmpty()) {
                WorkspaceDetailsDTO workspace = (WorkspaceDetailsDTO)workspaceDetails.getWorkspaceDetails().get(0);
                List components = workspace.getComponents();
                for (int i = 0; i < components.size(); i++) {
                    WorkspaceComponentDTO wc = (WorkspaceComponentDTO) components.get(i);
                    // If no component id matches, currChangeSetId stays null, and
                    // getChangeSetState later reports current as false rather than omitting it.
                    if (wc.getItemId().equals(componentItemId)) {                        
                        stateFactory.setCurrentChangeSet(wc.getCurrentChangeSetId());
                    }                
                }
            }

            ParmsGetAcceptQueue acceptQueueParms = new ParmsGetAcceptQueue();
            acceptQueueParms.componentItemId = componentItemId;
            // Reuses the workspace reference built for the details request, so both queries target
            // the same workspace and repository.
            acceptQueueParms.workspace = workspaceParms.workspace;
            AcceptQueueDTO acceptQueue = client.getAcceptQueue(acceptQueueParms, null);
            // A missing queue, or a queue with no patch in progress, leaves the target id null,
            // which yields current_merge_target false.
            if (acceptQueue != null && acceptQueue.getCurrentPatch() != null) {
                stateFactory.setCurrentPatchTargetChangeSetId(acceptQueue.getCurrentPatch().getTargetChangeSetId());
            }
            
        } catch (TeamRepositoryException e) {
            // A failure in either request resets both fields to the marker, even if the first
            // request had already set the current change set.
            stateFactory.setCurrentChangeSet(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT);
            stateFactory.setCurrentPatchTargetChangeSetId(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT);
        }
        
        return stateFactory;
    }
    
    public JSONObject getChangeSetState(ChangeSetSyncDTO changeSetSync) {
        JSONObject changeSetState = new JSONObject();

        // Each of the two id checks has three outcomes: a match gives true, the exclusion marker
        // drops the key, and any other value, including null, gives false.
        if (currChangeSetId != null && currChangeSetId.equals(changeSetSync.getChangeSetItemId())) {
            changeSetState.put("current", Boolean.TRUE);
        }
        else if (currChangeSetId == null || !(currChangeSetId.equals(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT))){
            changeSetState.put("current", Boolean.FALSE);
        }

        if (currentPortTargetId != null && currentPortTargetId.equals(changeSetSync.getChangeSetItemId())) {
            changeSetState.put("current_merge_target", Boolean.TRUE);
        }
        else if (currentPortTargetId == null || !(currentPortTargetId.equals(EXCLUDE_STATE_CHANGESET_CURRENT_OR_PORT))) {
            changeSetState.put("current_merge_target", Boolean.FALSE);
        }

        // Active and complete are always written as opposites of each other.
        if (changeSetSync.isIsActive()) {
            changeSetState.put("active", Boolean.TRUE);
            changeSetState.put("complete", Boolean.FALSE);
        } else {
            changeSetState.put("complete", Boolean.TRUE);
            changeSetState.put("active", Boolean.FALSE);
        }        

        // Both conflict flags start false and are only raised inside the scan below.
        changeSetState.put("potential_conflict", Boolean.FALSE);        
        changeSetState.put("conflict", Boolean.FALSE);        
        boolean potentialConflict = false;
        boolean conflict = false;
        
        // Scans every change in every folder and stops once neither flag can change further. With
        // no conflict items, the first potential conflict ends the scan. With conflict items, the
        // scan goes on until a listed item has also been seen.
        outer: for (ChangeFolderSyncDTO changeFolderSync : changeSetSync.getChanges()) {
            for (Object change : changeFolderSync.getChanges()) {
                ChangeSyncDTO changeSync = (ChangeSyncDTO) change;
                if (changeSync.isPotentialConflict()) {
                    potentialConflict = true;
                    changeSetState.put("potential_conflict", Boolean.TRUE);
                }
                if (conflictItems != null && conflictItems.contains(changeSync.getVersionableItemId())) {
                    conflict = true;
                    changeSetState.put("conflict", Boolean.TRUE);
                }
                if (potentialConflict && (conflictItems == null || conflictItems.size() == 0 || conflict) ) {
                    break outer;
                }
            }
        }

        changeSetState.put("has_source", Boolean.FALSE);
        changeSetState.put("is_source", Boolean.FALSE);
        ChangeSetSourceDTO sourceDTO = changeSetSync.getOriginalSource();
        if (sourceDTO != null) {
            // A change set whose original source is itself is marked is_source. Any other source
            // marks it has_source. Without a source, both stay false.
            if (sourceDTO.getSourceId().equals(changeSetSync.getChangeSetItemId())) {
                changeSetState.put("is_source", Boolean.TRUE);
            }
            else {
                changeSetState.put("has_source", Boolean.TRUE);
            }
        }
        
        if (changeSetSync.isLinkedToChangeSetInOtherDirection()) {
            changeSetState.put("is_linked", Boolean.TRUE);
        }
        else {
            changeSetState.put("is_linked", Boolean.FALSE);
        }
        
        return changeSetState;
    }
    
    /**
     * Builds the flags for one change. Add and delete exclude each other and suppress the move,
     * content and property flags, which may combine; a moved and edited file gives move and
     * content_change true. A noop change keeps all five type flags false.
     */
    public JSONObject getChangeState(ChangeSyncDTO changeSync) {
        JSONObject changeState = new JSONObject();
        changeState.put("potential_conflict", Boolean.FALSE);
        changeState.put("conflict", Boolean.FALSE);
        changeState.put("add", Boolean.FALSE);
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if (changeSync.isPotentialConflict()) {
            changeState.put("potential_conflict", Boolean.TRUE);
        }
        if (conflictItems != null && conflictItems.contains(changeSync.getVersionableItemId())) {
            changeState.put("conflict", Boolean.TRUE);
        }
        if (!changeSync.isNoopType()) {            
            if (changeSync.isAddType()) {
                changeState.put("add", Boolean.TRUE);
            } else if (changeSync.isDeleteType()) {
                changeState.put("delete", Boolean.TRUE);
            } else {
                if (changeSync.isMoveType()) {
                    changeState.put("move", Boolean.TRUE);
                }
    
                if (changeSync.isContentChange()) {
                    changeState.put("content_change", Boolean.TRUE);
                }
                if (changeSync.isPropertyChange()) {
                    changeState.put("property_change", Boolean.TRUE);
                }
            } 
        } 
        
        return changeState;
    }

    public void setConflictItems(List<String> list) {
        conflictItems = list;
    }

    public void setCurrentPatchTargetChangeSetId(String string) {
        currentPortTargetId = string;
    }

    public void setCurrentChangeSet(String string) {
        currChangeSetId = string;
    }
}
