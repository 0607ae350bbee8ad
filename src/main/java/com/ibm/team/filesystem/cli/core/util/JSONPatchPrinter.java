/*
 * Builds a JSON description of a component's in-progress merge (the current patch) and of its
 * queue of pending merge sources, and writes it out either as raw JSON or through the text
 * printers in PendingChangesUtil. The static factory builds an instance and at once fetches, in a
 * single getChangeSets2 call, every change set referenced by the patch source, the patch target
 * and the queued change-set sources, storing them in a cache keyed by item id. All later rendering
 * reads change-set headers only from that cache. The patch's changes are pruned of dependents
 * whose parent is missing, sorted, and then rendered recursively with their child changes and
 * typed details.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from create, because the constructor is private, so the change-set cache is
 * always filled before jsonize or print runs.
 */
public class JSONPatchPrinter {

    /**
     * May be null when no merge is in progress; every method that reads it checks for null first,
     * except those reached only after such a check.
     */
    private final CurrentPatchDTO currentPatch;
    /**
     * May be null; the queue is then treated as absent rather than empty, which lets
     * jsonizeMergeQueue return null instead of an empty array.
     */
    private final List<ChangeSetSourceDTO> queuedSources;
    /**
     * Holds change sets keyed by change-set item id, filled once by initializeChangeSets; a lookup
     * returns null for any id the service did not return.
     */
    private final Map<String, ChangeSetSyncDTO> changeSetCache = new HashMap<String, ChangeSetSyncDTO>();

    /**
     * Any FileSystemException from the change-set fetch propagates, and no printer is returned.
     */
    public static JSONPatchPrinter create(String repoUrl, CurrentPatchDTO currentPatch,
                                          List<ChangeSetSourceDTO> mergeQueue,
                                          IFilesystemRestClient client,
                                          IScmClientConfiguration config) throws FileSystemException {
        JSONPatchPrinter portChangeSets = new JSONPatchPrinter(currentPatch, mergeQueue);
        portChangeSets.initializeChangeSets(repoUrl, client, config);
        return portChangeSets;
    }

    private JSONPatchPrinter(CurrentPatchDTO currentPatch, List<ChangeSetSourceDTO> queuedSources) {
        this.currentPatch = currentPatch;
        this.queuedSources = queuedSources;
    }

    /*
     * Retrieve all the change sets that make up a merge operation
     */
    private void initializeChangeSets(String repoUrl, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

        // Ids are collected in this order: the patch source when it is a change set, then the
        // patch target, then each queued change-set source. Sources of type "patch" add nothing,
        // because they have no change set to fetch.
        List<String> csIds = new ArrayList<String>();

        if (currentPatch != null) {
            // When currentPatch is present, its source is assumed non-null; its source type is
            // compared with equals, so a null type would throw here.
            if (currentPatch.getSource().getSourceType().equals("changeset")) {
                csIds.add(currentPatch.getSource().getSourceId());
            }
            csIds.add(currentPatch.getTargetChangeSetId());
        }

        if (queuedSources != null) {
            for (ChangeSetSourceDTO portDTO : queuedSources) {
                if (portDTO.getSourceType().equals("changeset")) {
                    csIds.add(portDTO.getSourceId());
                }
            }
        }

        List<ChangeSetSyncDTO> changeSets = PendingChangesUtil.getChangeSets2(repoUrl, csIds, false, client, config);
        // A duplicate id in csIds leaves one cache entry, since a later put replaces an earlier
        // one under the same key.
        for (ChangeSetSyncDTO changeSetSyncDTO : changeSets) {
            changeSetCache.put(changeSetSyncDTO.getChangeSetItemId(), changeSetSyncDTO);
        }
    }

    /**
     * Each key is added only when there is something to show: "current-merge" when the current
     * patch passes the filter, and "merge-queue" only when the queue is non-null and produced at
     * least one entry.
     */
    public void jsonize(JSONObject component, PendingChangesUtil.PendingChangesOptions options,
                        IScmClientConfiguration config) {
        JSONObject cp = jsonizeCurrentPatch(options, config);
        if (cp != null) {
            component.put("current-merge", cp);
        }
        JSONArray queue = jsonizeMergeQueue(options, config);
        if (queue != null && queue.size() > 0) {
            component.put("merge-queue", queue);
        }
    }

    private JSONObject jsonizeCurrentPatch(PendingChangesUtil.PendingChangesOptions options,
                                           IScmClientConfiguration config) {
        // The whole current merge is shown or hidden according to whether its target change set
        // passes the CHANGESET filter; the source change set is not consulted.
        if (currentPatch != null && options.isInFilter(UUID.valueOf(currentPatch.getTargetChangeSetId()),
                                                       PendingChangesUtil.PendingChangesOptions.CHANGESET)) {
            JSONObject portObj = new JSONObject();
            jsonizeCurrentPatchHeader(portObj, options, config);
            JSONArray changes = jsonizeChanges();

            // An empty "changes" array is left out, so readers must treat a missing key as no
            // changes.
            if (changes.size() > 0) {
                portObj.put("changes", changes);
            }

            return portObj;
        }

        return null;
    }

    /**
     * Example: A is marked parent_missing and lists child B; B and C are marked depends_on_change,
     * and B lists child C. dependentDTOs becomes {B, C}. removeDependents drops B and then C from
     * the top level, leaving [A]. Rendering A then finds B in dependentDTOs and nests it, and
     * rendering B nests C.
     */
    private JSONArray jsonizeChanges() {
        Map<String, VersionableChangeDTO> dependentDTOs = new HashMap<String, VersionableChangeDTO>();
        List<VersionableChangeDTO> changeDTOs = currentPatch.getChanges();
        // This working copy is what gets pruned, so the DTO's own list stays intact and the loops
        // over changeDTOs are not disturbed by removals.
        List<VersionableChangeDTO> newChangeDTOs = new ArrayList<VersionableChangeDTO>(changeDTOs);

        for (VersionableChangeDTO changeDTO : changeDTOs) {
            // The map is keyed by versionable item id, the same kind of id that getChildChanges
            // returns, which is what lets children be looked up later.
            if (changeDTO.getIncidentals().contains("depends_on_change")) {
                dependentDTOs.put(changeDTO.getVersionableItemId(), changeDTO);
            }
        }

        for (VersionableChangeDTO changeDTO : changeDTOs) {
            if (changeDTO.getIncidentals().contains("parent_missing")) {
                removeDependents(changeDTO.getChildChanges(), newChangeDTOs, dependentDTOs);
            }
        }

        // Sorting happens after pruning so that only the surviving top-level changes are ordered;
        // children are sorted separately at each level.
        Collections.sort(newChangeDTOs, new PendingChangesUtil.PortChangeDTOComparator());

        JSONArray changesObj = new JSONArray();
        Iterator<VersionableChangeDTO> changeIter = newChangeDTOs.iterator();
        while (changeIter.hasNext()) {
            VersionableChangeDTO changeDTO = changeIter.next();
            JSONObject changeObj = new JSONObject();
            jsonizePortChange(changeObj, changeDTO, dependentDTOs);
            changesObj.add(changeObj);
        }

        return changesObj;
    }

    private void jsonizeCurrentPatchHeader(JSONObject portObj, PendingChangesUtil.PendingChangesOptions options,
                                           IScmClientConfiguration config) {
        // These raw ids are written as given; names are not resolved here.
        portObj.put("workspace", currentPatch.getWorkspaceId());
        portObj.put("component", currentPatch.getComponentId());

        JSONObject sourceObject = jsonizeChangeSetSource(currentPatch.getSource(), options, config);
        if (sourceObject != null) {
            portObj.put("source", sourceObject);
        }

        JSONObject targetObj = new JSONObject();
        // A target change set the service did not return is null here and is passed on unchanged
        // to jsonizeChangeSetHeader.
        ChangeSetSyncDTO targetChangeSet = changeSetCache.get(currentPatch.getTargetChangeSetId());
        // Only the target header gets a factory that carries the current patch's target id; the
        // source header uses a plain factory.
        ChangeSetStateFactory stateFactory = new ChangeSetStateFactory();
        stateFactory.setCurrentPatchTargetChangeSetId(currentPatch.getTargetChangeSetId());
        JSONPrintUtil.jsonizeChangeSetHeader(targetObj, targetChangeSet, stateFactory, options, config);
        portObj.put("target", targetObj);
    }

    /**
     * Returns a header for a change-set source only when that change set is in the cache, and
     * uuid, type and description for a patch source. It returns null for an uncached change set or
     * any other source type, and callers then omit "source".
     */
    private JSONObject jsonizeChangeSetSource(ChangeSetSourceDTO changeSetSource,
                                              PendingChangesUtil.PendingChangesOptions options,
                                              IScmClientConfiguration config) {
        if (changeSetSource.getSourceType().equals("changeset")) {
            ChangeSetSyncDTO sourceChangeSet = changeSetCache.get(changeSetSource.getSourceId());
            if (sourceChangeSet != null) {
                JSONObject sourceObj = new JSONObject();
                sourceObj.put("type", changeSetSource.getSourceType());
                JSONPrintUtil.jsonizeChangeSetHeader(sourceObj, sourceChangeSet, new ChangeSetStateFactory(), options,
                                       config);
                return sourceObj;
            }
        } else if (changeSetSource.getSourceType().equals("patch")) {
            JSONObject sourceObj = new JSONObject();
            sourceObj.put("uuid", changeSetSource.getSourceId());
            sourceObj.put("type", changeSetSource.getSourceType());
            sourceObj.put("description", changeSetSource.getDescription());
            return sourceObj;
        }

        return null;
    }

    /**
     * Indirectly recursive through jsonizePortChildChanges, so each nested child change receives
     * the same header, details and child-changes layout as a top-level one.
     */
    private void jsonizePortChange(JSONObject changeObj, VersionableChangeDTO changeDTO,
                                   Map<String, VersionableChangeDTO> dependentDTOs) {
        jsonizePortChangeHeader(changeObj, changeDTO);
        jsonizeChangeDetails(changeObj, changeDTO.getChangeDetails());
        jsonizePortChildChanges(changeObj, changeDTO.getChildChanges(), dependentDTOs);
    }

    /**
     * Every key is always written, even when the DTO's value is null, so the object shape is the
     * same for all change kinds.
     */
    private void jsonizePortChangeHeader(JSONObject changeObj, VersionableChangeDTO changeDTO) {
        changeObj.put("uuid", changeDTO.getVersionableItemId());
        changeObj.put("resolved", changeDTO.isResolved());
        changeObj.put("item-type", changeDTO.getVersionableType());
        changeObj.put("before-state", changeDTO.getBeforeStateId());
        changeObj.put("after-state", changeDTO.getAfterStateId());
        changeObj.put("name", changeDTO.getName());
        changeObj.put("path-hint", changeDTO.getParentPathHint());
        changeObj.put("change-type", changeDTO.getChangeType());
        changeObj.put("kind", changeDTO.getKind());
        changeObj.put("configuration-state-id", changeDTO.getConfigurationStateId());
        changeObj.put("depends-on-id", changeDTO.getDependsOnId());
        jsonizePortChangeIncidentals(changeObj, changeDTO.getIncidentals());
    }

    /**
     * Child ids that are not in dependentDTOs are skipped, so only children marked
     * depends_on_change are nested. Unlike "details", "child-changes" is always written, even as
     * an empty array.
     */
    private void jsonizePortChildChanges(JSONObject changeObj, List<String> childChanges,
                                         Map<String, VersionableChangeDTO> dependentDTOs) {
        List<VersionableChangeDTO> newChildChangeDTOs = new ArrayList<VersionableChangeDTO>();
        Iterator<String> iter = childChanges.iterator();

        while (iter.hasNext()) {
            String childChange = iter.next();
            VersionableChangeDTO childChangeDTO = dependentDTOs.get(childChange);
            if (childChangeDTO != null) {
                newChildChangeDTOs.add(childChangeDTO);
            }
        }

        // The children are sorted with the same comparator as the top-level changes, so every
        // level is ordered the same way.
        Collections.sort(newChildChangeDTOs, new PendingChangesUtil.PortChangeDTOComparator());

        JSONArray childChangesObj = new JSONArray();
        Iterator<VersionableChangeDTO> childIter = newChildChangeDTOs.iterator();
        while (childIter.hasNext()) {
            VersionableChangeDTO childChangeDTO = childIter.next();
            JSONObject childChangeObj = new JSONObject();
            jsonizePortChange(childChangeObj, childChangeDTO, dependentDTOs);
            childChangesObj.add(childChangeObj);
        }

        changeObj.put("child-changes", childChangesObj);
    }

    /**
     * The array is put into changeObj before it is filled; because the object holds the same array
     * reference, the elements added afterwards still appear in the output.
     */
    private void jsonizePortChangeIncidentals(JSONObject changeObj, List incidentals) {
        Iterator iter;
        JSONArray indicentalsArray = new JSONArray();
        changeObj.put("incidentals", indicentalsArray);
        iter = incidentals.iterator();
        while (iter.hasNext()) {
            indicentalsArray.add(iter.next());
        }
    }

    /**
     * Works on a sorted copy so the DTO's list order is untouched. It writes "details" only when
     * at least one detail exists and returns the number of details rendered, for example 3 for
     * three details and 0 for an empty list.
     */
    private int jsonizeChangeDetails(JSONObject outerObj, List<ChangeDetailDTO> detailDTOs) {
        int detailsCount = 0;

        if (detailDTOs.size() > 0) {
            List<ChangeDetailDTO> newDetailDTOs = new ArrayList<ChangeDetailDTO>(detailDTOs);
            Collections.sort(newDetailDTOs, new PendingChangesUtil.ChangeDetailDTOComparator());
            Iterator<ChangeDetailDTO> detailIter = newDetailDTOs.iterator();

            JSONArray detailsObj = new JSONArray();
            while (detailIter.hasNext()) {
                ChangeDetailDTO detailDTO = detailIter.next();
                JSONObject detailObj = new JSONObject();
                jsonizeChangeDetail(detailObj, detailDTO);
                detailsObj.add(detailObj);
                detailsCount++;
            }

            if (detailsObj.size() > 0) {
                outerObj.put("details", detailsObj);
            }
        }

        return detailsCount++;
    }

    private void jsonizeChangeDetail(JSONObject detailObj, ChangeDetailDTO detailDTO) {
        jsonizeChangeDetailHeader(detailObj, detailDTO);
    }

    /**
     * Writes the common fields first, then the fields of the first matching subtype in this
     * instanceof chain. A detail of any subtype not listed here keeps type null and gets only the
     * common fields.
     */
    private void jsonizeChangeDetailHeader(JSONObject detailObj, ChangeDetailDTO detailDTO) {
        detailObj.put("uuid", detailDTO.getId());
        detailObj.put("resolved", detailDTO.isResolved());
        detailObj.put("kind", detailDTO.getKind());

        String type = null;

        if (detailDTO instanceof EncodingChangeDetailDTO) {
            EncodingChangeDetailDTO dto = (EncodingChangeDetailDTO) detailDTO;
            type = "encoding";
            detailObj.put("before-encoding", dto.getBeforeCharacterEncoding());
            detailObj.put("after-encoding", dto.getAfterCharacterEncoding());
        } else if (detailDTO instanceof LineDelimiterChangeDetailDTO) {
            LineDelimiterChangeDetailDTO dto = (LineDelimiterChangeDetailDTO) detailDTO;
            type = "line-delimiter";
            detailObj.put("before-line-delimiter", dto.getBeforeLineDelimiter());
            detailObj.put("after-line-delimiter", dto.getAfterLineDelimiter());
        } else if (detailDTO instanceof ContentChangeDetailDTO) {
            ContentChangeDetailDTO dto = (ContentChangeDetailDTO) detailDTO;
            type = "content";
            detailObj.put("before-hash", dto.getBeforeContentHash());
            detailObj.put("after-hash", dto.getAfterContentHash());
        } else if (detailDTO instanceof PropertyChangeDetailDTO) {
            type = "property";
            PropertyChangeDetailDTO propDetailDTO = (PropertyChangeDetailDTO) detailDTO;
            detailObj.put("property-name", propDetailDTO.getPropertyName());
            detailObj.put("before-value", propDetailDTO.getBeforeValue());
            detailObj.put("after-value", propDetailDTO.getAfterValue());
            // Here "change-type" is the property detail's own type, separate from the "type" value
            // "property" written at the end.
            detailObj.put("change-type", propDetailDTO.getType());
        } else if (detailDTO instanceof ContentTypeChangeDetailDTO) {
            ContentTypeChangeDetailDTO dto = (ContentTypeChangeDetailDTO) detailDTO;
            type = "content-type";
            detailObj.put("before-value", dto.getBeforeContentType());
            detailObj.put("after-value", dto.getAfterContentType());
        } else if (detailDTO instanceof ExecuteBitChangeDetailDTO) {
            ExecuteBitChangeDetailDTO dto = (ExecuteBitChangeDetailDTO) detailDTO;
            type = "execute";
            detailObj.put("is-executable", dto.isExecutable());
        } else if (detailDTO instanceof MoveChangeDetailDTO) {
            type = "move";
            MoveChangeDetailDTO moveDetailDTO = (MoveChangeDetailDTO) detailDTO;
            detailObj.put("before-name", moveDetailDTO.getBeforeName());
            detailObj.put("after-name", moveDetailDTO.getAfterName());
            detailObj.put("before-parent-id", moveDetailDTO.getBeforeParentId());
            detailObj.put("after-parent-id", moveDetailDTO.getAfterParentId());
            detailObj.put("before-parent-path", moveDetailDTO.getBeforeParentPathHint());
            detailObj.put("after-parent-path", moveDetailDTO.getAfterParentPathHint());
            // The move detail's incidentals are put as returned, not copied into a JSONArray the
            // way the change-level incidentals are.
            detailObj.put("incidentals", moveDetailDTO.getIncidentalDetails());
        } else if (detailDTO instanceof SymbolicLinkChangeDetailDTO) {
            type = "symbolic-link";
            SymbolicLinkChangeDetailDTO symLinkDetailDTO = (SymbolicLinkChangeDetailDTO) detailDTO;
            detailObj.put("before-target", symLinkDetailDTO.getBeforeTarget());
            detailObj.put("after-target", symLinkDetailDTO.getAfterTarget());
            detailObj.put("is-before-directory", symLinkDetailDTO.isBeforeDirectory());
            detailObj.put("is-after-directory", symLinkDetailDTO.isAfterDirectory());
        }

        detailObj.put("type", type);
    }

    /**
     * Removes depth-first: each id found in dependentDTOs is removed from the top-level list and
     * its own children are then visited. An id not found there ends the descent along that branch,
     * so descendants below a non-dependent child are kept at the top level.
     */
    private void removeDependents(List<String> changes, List<VersionableChangeDTO> newChangeDTOs,
                                  Map<String, VersionableChangeDTO> dependentDTOs) {
        Iterator<String> iter = changes.iterator();
        while (iter.hasNext()) {
            String dependent = iter.next();

            VersionableChangeDTO dependentDTO = dependentDTOs.get(dependent);
            if (dependentDTO != null) {
                // List.remove matches with equals and removes only the first occurrence; removing
                // a DTO that is already gone leaves the list unchanged.
                newChangeDTOs.remove(dependentDTO);
                removeDependents(dependentDTO.getChildChanges(), newChangeDTOs, dependentDTOs);
            }
        }
    }

    /**
     * Returns null only when there is no queue at all; otherwise it returns an array that may be
     * empty.
     */
    private JSONArray jsonizeMergeQueue(PendingChangesUtil.PendingChangesOptions options,
                                        IScmClientConfiguration config) {
        if (queuedSources != null) {
            JSONArray portsObj = new JSONArray();

            Iterator<ChangeSetSourceDTO> iter = queuedSources.iterator();
            while (iter.hasNext()) {
                ChangeSetSourceDTO portDTO = iter.next();
                // Only change-set sources are filtered; patch sources always pass because they
                // have no change-set UUID to test.
                if (portDTO.getSourceType().equals("changeset")) {
                    if (!options.isInFilter(UUID.valueOf(portDTO.getSourceId()), PendingChangesUtil.PendingChangesOptions.CHANGESET)) {
                        continue;
                    }
                }

                // jsonizeQueuedSource never returns null, so every source that passes the filter
                // adds an entry, even if it is only an empty object.
                JSONObject portObj = jsonizeQueuedSource(portsObj, portDTO, options, config);
                if (portObj != null) {
                    portsObj.add(portObj);
                }
            }

            return portsObj;
        }

        return null;
    }

    /**
     * The result is an empty object when jsonizeChangeSetSource cannot render the source, for
     * example a change set missing from the cache.
     */
    private JSONObject jsonizeQueuedSource(JSONArray portsObj, ChangeSetSourceDTO portDTO,
                                           PendingChangesUtil.PendingChangesOptions options,
                                           IScmClientConfiguration config) {
        JSONObject portObj = new JSONObject();
        JSONObject changeSetObj = jsonizeChangeSetSource(portDTO, options, config);
        if (changeSetObj != null) {
            portObj.put("source", changeSetObj);
        }
        return portObj;
    }

    /**
     * Returns null when no merge is in progress, so callers must check before using the id.
     */
    public String getTargetChangeSetId() {
        if (currentPatch != null) {
            return currentPatch.getTargetChangeSetId();
        }
        return null;
    }

    /**
     * Returns true only when printPendingPorts was called. Example: NO_PORTS is set, there is no
     * current patch, CURRENT_PORT is off and two sources are queued; the no-current-port message
     * is printed, then the pending ports, and the method returns true. With NO_PORTS off, an empty
     * queue still goes to printPendingPorts and also returns true.
     */
    public boolean print(String repoURI, String componentId, int maxResults, IFilesystemRestClient client,
                         PendingChangesUtil.PendingChangesOptions options, IndentingPrintStream out,
                         IScmClientConfiguration config)
            throws FileSystemException {

        boolean noPorts = options.isPrinterEnabled(PendingChangesUtil.PendingChangesOptions.NO_PORTS);
        if (noPorts && currentPatch == null) {
            out.println(Messages.PortsUtil_NO_CURRENT_PORT);
        } else {
            printCurrentPort(repoURI, options, out, config);
        }

        // When the CURRENT_PORT printer is enabled, the queue is skipped entirely and the method
        // returns false.
        if (!options.isPrinterEnabled(PendingChangesUtil.PendingChangesOptions.CURRENT_PORT)) {
            if (noPorts && (queuedSources == null || queuedSources.size() == 0)) {
                out.println(Messages.PortsUtil_NO_PENDING_PORTS);
            } else {
                printPendingPorts(options, out, config);
                return true;
            }
        }

        return false;
    }

    /**
     * In JSON mode this prints even when the current merge is absent or filtered out, which yields
     * an empty object; text mode hands the same object to PendingChangesUtil.printCurrentPort.
     */
    private void printCurrentPort(String repoURI, PendingChangesUtil.PendingChangesOptions options, IndentingPrintStream out,
                                  IScmClientConfiguration config) {
        JSONObject outerObj = new JSONObject();
        JSONObject cp = jsonizeCurrentPatch(options, config);
        if (cp != null) {
            outerObj.put("current-merge", cp);
        }

        // JSON goes to the configuration's output stream rather than to out, so the
        // IndentingPrintStream's indentation does not apply to it.
        if (config.isJSONEnabled()) {
            config.getOutputStream().println(outerObj.toString());
        } else {
            PendingChangesUtil.printCurrentPort(repoURI, outerObj, options, out);
        }
    }

    /**
     * Returns the number of queue entries rendered; print ignores this value. JSON mode always
     * prints the outer object, which is empty when the queue is null or empty.
     */
    private int printPendingPorts(PendingChangesUtil.PendingChangesOptions options, IndentingPrintStream printStream,
                                  IScmClientConfiguration config) {
        JSONObject outerObj = new JSONObject();
        JSONArray queue = jsonizeMergeQueue(options, config);
        int cnt = 0;

        if (queue != null && queue.size() > 0) {
            outerObj.put("merge-queue", queue);
            cnt = queue.size();
        }

        if (config.isJSONEnabled()) {
            config.getOutputStream().println(outerObj.toString());
            return cnt;
        } else { // text output of pending ports
            // Reading the array back from outerObj gives null when "merge-queue" was never added,
            // which the check below relies on to print nothing.
            JSONArray portsObj = (JSONArray) outerObj.get("merge-queue");
            if (portsObj != null && portsObj.size() > 0) {
                printStream.println(Messages.PendingChangesUtil_PENDING_PORTS);
                Iterator pIter = portsObj.iterator();
                while (pIter.hasNext()) {
                    JSONObject portObj = (JSONObject) pIter.next();
                    // Each source is printed one indentation level deeper than the header.
                    PendingChangesUtil.printPortSource(portObj, null, options, printStream.indent());
                }
                return cnt;
            }
        }

        return cnt;
    }

}
