/*
 * Renders pending-change status (workspaces, components, baselines, change sets, changes, ports,
 * work items and links) as indented text, or hands the JSON model straight to the output stream
 * when JSON output is enabled. Data is first turned into JSONObject/JSONArray trees by
 * JSONPrintUtil, then walked top-down: printWorkspaces → printWorkspace → printComponent → the
 * port, outgoing, incoming and suspended printers → printChangeSets → printChangeSet →
 * printChanges → printChange, each level handing a further-indented stream to the next.
 * PendingChangesOptions is the shared state: its enabled printer ids gate each section and its
 * filters decide which baselines, change sets and work items pass. Some printers write back into
 * that object (printPorts enables PREFIX_PORTS, printWorkspace sets the out-of-sync flag), so
 * later calls see those changes. Static helpers turn change DTOs into state JSON and short flag
 * strings, and comparators give sort orders for change, detail and component DTOs.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.common.workitems.internal.hierarchy.WorkItemHierarchyNodeDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class for printing pending changes for a workspace/component.
 */
public class PendingChangesUtil {
    /**
     * Holds the switches read by every printer: a set of enabled printer ids, a set of enabled
     * filter ids, and for each filter id the UUIDs allowed through. Printer ids and filter ids
     * share one number space, so CHANGESET, BASELINE and WORK_ITEM act both as printers and as
     * filter keys. The copy constructor copies verbose, filterUnloadedComponents, the printer and
     * filter sets, the filter UUID sets, the limits, the scan and out-of-sync flags and the
     * locked-contributor flag; isPartialStatus, dateFormat and areAllLoadedWorkspaceUnreachable
     * are not copied, so a clone starts with their defaults.
     */
    public static class PendingChangesOptions implements Cloneable {
        /**
         * Each constant is an id handed to enablePrinter/isPrinterEnabled or
         * enableFilter/addFilter/isInFilter. The values must stay distinct, because they all key
         * the same HashSets and map; two equal ids would switch both features at once.
         */
        public final static int WORKSPACE = 0;
        public final static int COMPONENT = 1;
        public final static int UNRESOLVED_CHANGE = 2;
        public final static int CONFLICT = 3;
        public final static int CHANGESET = 4;
        public final static int BASELINE = 5;
        public final static int CHANGE = 6;
        public final static int WORK_ITEM = 7;
        public final static int OUTGOING_CHANGES = 8;
        public final static int INCOMING_CHANGES = 9;
        public final static int SUSPENDED_CHANGES = 10;
        public final static int COMPONENT_BASELINE = 11;
        public final static int BASELINE_EXPAND = 12;
        public final static int WORKSPACE_URL = 13;
        public final static int VERSIONABLE_SELECTOR = 14;
        public final static int OUTGOING_BASELINES = 15;
        public final static int INCOMING_BASELINES = 16;
        public final static int OUT_OF_SYNC_COMPONENTS = 17;
        public final static int WORKSPACE_DESC =18;
        public final static int DATE_MODIFIED = 19;
        public final static int COMP_LISTING_FOR_CS = 20;
        public final static int OSLC_LINK = 21;
        public final static int CHANGESET_HEADER_WITH_WORKITEM = 22;
        public final static int CHANGESET_HIDE_AUTHOR = 23;
        public final static int INCOMING_COMPONENTS = 24;
        public final static int OUTGOING_COMPONENTS = 25;
        public final static int VERSIONABLE_STATE_SELECTOR = 26;
        public final static int INACCESSIBLE_CHANGE = 27;
        public final static int PREFIX_PORTS = 28;
        public final static int CURRENT_PORT = 29;
        public final static int NO_PORTS = 30;
        public final static int SOURCE = 31;
        public final static int CURRENT_PORT_EXPAND = 32;
        public final static int CURRENT_PORT_UNRESOLVED = 33;
        public final static int DELIVERY_INFO = 34;
        public final static int SHOW_SHORT_VERSION_ID = 35;
        public final static int SHOW_LONG_VERSION_ID = 36;
        public static final int PARENT_FOLDER_CHANGES = 37;
        public static final int SUBCOMPONENTS = 38;
        public static final int SUBBASELINES = 39;
        public static final int LOCAL_CONFLICT = 40;
        public static final int INCLUDE_UNCHANGED_FILES = 41;
        public static final int INCLUDE_COMPONENTS_CONTAINING_CONFLICT_ITEMS= 42;
        public static final int COMBINED_CHANGESETS_AND_BASELINES = 43;

        private boolean verbose = false;
        private boolean filterUnloadedComponents = true; // whether to filter out unloaded components
        private final IScmClientConfiguration config;
        /**
         * Printer ids switched on through enablePrinter; every printing method tests membership
         * here before writing its section.
         */
        private final Set<Integer> enabledPrinters;
        /**
         * Filter ids switched on through enableFilter; a filter id that is not in this set lets
         * every UUID pass, whatever the filters map holds for it.
         */
        private final Set<Integer> enabledFilters;
        /**
         * For each filter id, the UUIDs allowed through; consulted by isInFilter only while the
         * same id is also in enabledFilters.
         */
        private final Map<Integer, Set<UUID>> filters;
        /**
         * Set to -1 by the no-argument constructor; getMaxChanges hides this value and reports 0
         * unless the CHANGE printer is enabled.
         */
        private int maxChanges;
        private int maxPorts;
        private int maxComponents = -1; // Limit the number of components to load
        private boolean shouldScan = false;
        private boolean filesystemOutOfSync = false;
        private boolean isPartialStatus = false;
        /**
         * Left null until asked for; getDateFormat then creates a yyyy/MM/dd format and keeps it.
         */
        private SimpleDateFormat dateFormat;
        private boolean areAllLoadedWorkspaceUnreachable = false;
        private boolean showOutTargetLockedContributor = false;

        public PendingChangesOptions() {
            // The configuration is captured once here; getRepoDisplayString later casts it to
            // ScmClientConfiguration, so it has to be that concrete type wherever a URL-bearing
            // header is printed.
            this.config = CommandLineCore.getConfig();
            this.enabledPrinters = new HashSet<Integer>();
            this.enabledFilters = new HashSet<Integer>();
            this.filters = new HashMap<Integer, Set<UUID>>();
            // Only maxChanges gets an explicit start value; maxPorts stays at the int default of 0
            // and maxComponents at its field default of -1.
            this.maxChanges = -1;
        }

        /**
         * Copy constructor used by clone: the config reference is shared, but the printer set,
         * filter set and each filter's UUID set are new collections, so enabling printers or
         * adding filters on the copy leaves the source unchanged.
         */
        public PendingChangesOptions(PendingChangesOptions options) {
            this.config = options.config;
            this.verbose = options.verbose;
            this.filterUnloadedComponents = options.filterUnloadedComponents;
            enabledPrinters = new HashSet<Integer>(options.enabledPrinters);
            enabledFilters = new HashSet<Integer>(options.enabledFilters);
            filters = new HashMap<Integer, Set<UUID>>();
            // Each UUID set is copied on its own; copying only the map would leave both objects
            // sharing the inner sets, and an addFilter on one would leak into the other.
            for (Map.Entry<Integer, Set<UUID>> entry : options.filters.entrySet()) {
                filters.put(entry.getKey(), new HashSet<UUID>(entry.getValue()));
            }
            maxChanges = options.maxChanges;
            maxPorts = options.maxPorts;
            shouldScan = options.shouldScan;
            filesystemOutOfSync = options.filesystemOutOfSync;
            maxComponents = options.maxComponents;
            // The flag starts false, so copying it only when true gives the same result as copying
            // it outright.
            if (options.isSetShowOutTargetLockedContributor())
                    setShowOutTargetLockedContributor(true);
        }

        public boolean isFilterUnloadedComponents() {
            return filterUnloadedComponents;
        }

        public void setFilterUnloadedComponents(boolean filterUnloadedComponents) {
            this.filterUnloadedComponents = filterUnloadedComponents;
        }

        public boolean isVerbose() {
            return verbose;
        }

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        public IScmClientConfiguration getConfig() {
            return config;
        }

        /**
         * Builds sync-view filters from the current printers: the change limit from getMaxChanges
         * (0 unless CHANGE is on), whether changes are wanted, and a fixed true. Baselines are
         * resolved per direction only when BASELINE_EXPAND is on together with that direction's
         * baseline printer; for example BASELINE_EXPAND plus INCOMING_BASELINES alone gives
         * setResolveBaselines(true, false).
         */
        public SubcommandUtil.SyncViewFilters getSyncViewFilters() {
            SubcommandUtil.SyncViewFilters filters =
                new SubcommandUtil.SyncViewFilters(
                    getMaxChanges(), this.isPrinterEnabled(PendingChangesOptions.CHANGE), true);
            boolean resolveIncoming = isPrinterEnabled(PendingChangesOptions.BASELINE_EXPAND) &&
                isPrinterEnabled(PendingChangesOptions.INCOMING_BASELINES);
            boolean resolveOutgoing = isPrinterEnabled(PendingChangesOptions.BASELINE_EXPAND) &&
                isPrinterEnabled(PendingChangesOptions.OUTGOING_BASELINES);

            filters.setResolveBaselines(resolveIncoming,  resolveOutgoing);
            return filters;
        }

        public void enablePrinter(int type) {
            enabledPrinters.add(type);
        }

        public void disablePrinter(int type) {
            enabledPrinters.remove(type);
        }

        public boolean isPrinterEnabled(int type) {
            return enabledPrinters.contains(type);
        }

        public void enableFilter(int type) {
            enabledFilters.add(type);
        }

        public void disableFilter(int type) {
            enabledFilters.remove(type);
        }

        public boolean isFilterEnabled(int type) {
            return enabledFilters.contains(type);
        }

        public void addFilter(IItemHandle handle, int type) {
            addFilter(handle.getItemId(), type);
        }

        /**
         * Creates the UUID set for a filter id on first use; adding the same UUID twice leaves one
         * entry, since the set is a HashSet. Adding a UUID does not enable the filter, so it has
         * no effect until enableFilter is called for the same id.
         */
        public void addFilter(UUID uuid, int type) {
            Set<UUID> uuids = filters.get(type);
            if (uuids == null) {
                uuids = new HashSet<UUID>();
                filters.put(type, uuids);
            }
            uuids.add(uuid);
        }

        public void addFilters(Collection<? extends IItemHandle> handles, int type) {
            for (IItemHandle handle: handles) {
                addFilter(handle, type);
            }
        }
        public boolean isInFilter(IItemHandle handle, int type) {
            return isInFilter(handle.getItemId(), type);
        }

        /**
         * Three outcomes: if the filter id is not enabled every UUID passes; if it is enabled but
         * no UUID was ever added for it nothing passes; otherwise only the added UUIDs pass. For
         * example, after enableFilter(CHANGESET) with no addFilter call, every change set is
         * skipped by printChangeSets.
         */
        public boolean isInFilter(UUID uuid, int type) {
            if (!isFilterEnabled(type)) {
                return true;
            }

            Set<UUID> uuids = filters.get(type);
            if (uuids == null) {
                return false;
            }

            return uuids.contains(uuid);
        }

        /**
         * Reports the change limit only while the CHANGE printer is enabled, so callers that do
         * not print changes ask for none; otherwise returns the stored value, -1 after the
         * no-argument constructor.
         */
        public int getMaxChanges() {
            if (isPrinterEnabled(PendingChangesOptions.CHANGE)) {
                return maxChanges;
            }
            return 0;
        }

        public int getMaxComponents() {
            return maxComponents;
        }

        public void setMaxComponents(int maxComponents) {
            this.maxComponents = maxComponents;
        }

        public int getMaxPorts() {
            return maxPorts;
        }

        public void setMaxChanges(int maxChanges) {
            this.maxChanges = maxChanges;
        }

        public void setMaxPorts(int maxPorts) {
            this.maxPorts = maxPorts;
        }

        /**
         * Delegates to the copy constructor instead of Object.clone, so the sets and UUID sets are
         * duplicated and no CloneNotSupportedException has to be handled.
         */
        @Override
        public PendingChangesOptions clone() {
            return new PendingChangesOptions(this);
        }

        /**
         * Sets whether we should scan when doing a status.
         *
         * @param shouldScan Whether to scan
         */
        public void setFilesystemScan(boolean shouldScan) {
            this.shouldScan = shouldScan;
        }

        public boolean getFilesystemScan() {
            return shouldScan;
        }

        public void setFilesystemOutOfSync(boolean outOfSync) {
            this.filesystemOutOfSync = outOfSync;
        }

        public boolean isFilesystemOutOfSync() {
            return filesystemOutOfSync;
        }

        /**
         * @param isPartialStatus,
         *            partial status with workspaces specified
         */
        public void setIsPartialStatus(boolean isPartialStatus) {
            this.isPartialStatus = isPartialStatus;
        }

        /**
         * @return true, if partial status with specific workspaces
         */
        public boolean isPartialStatus() {
            return this.isPartialStatus;
        }

        public void setAreAllLoadedWorkspaceUnreachable(boolean areAllLoadedWorkspaceUnreachable){
            this.areAllLoadedWorkspaceUnreachable = areAllLoadedWorkspaceUnreachable;
        }

        public boolean areAllLoadedWorkspaceUnreachable() {
            return areAllLoadedWorkspaceUnreachable;
        }

        public void setDateFormat(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        /**
         * Lazily creates a yyyy/MM/dd format on first call and reuses it after that; a format set
         * through setDateFormat is returned unchanged.
         */
        public SimpleDateFormat getDateFormat() {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            }
            return dateFormat;
        }

        public void setShowOutTargetLockedContributor(boolean showLockedBy) {
            this.showOutTargetLockedContributor = showLockedBy;
        }
        public boolean isSetShowOutTargetLockedContributor() {
            return showOutTargetLockedContributor;
        }
    }

    /**
     * Delivery record for one item: its item id, the delivering contributor's item id (taken from
     * the constructor's deliveredBy argument), that contributor's display name (filled in later
     * through setDeliveredBy), and a delivery date already in string form.
     */
    public static class DeliveryInfo {
        private final String itemId;
        private String deliveredByName;
        private String deliveredByItemId;
        private final String deliveryDate;

        public DeliveryInfo(String itemId, String deliveredBy, String deliveryDate) {
            this.itemId = itemId;
            // The constructor's deliveredBy argument is an item id and goes into
            // deliveredByItemId; the display name returned by getDeliveredBy stays null until
            // setDeliveredBy is called.
            this.deliveredByItemId = deliveredBy;
            this.deliveryDate = deliveryDate;
        }

        public void setDeliveredBy(String name) {
            this.deliveredByName = name;
        }

        public String getItemId() {
            return itemId;
        }

        /**
         * Returns the display name, not the item id; it is what printChangeSet and
         * printChangeSetHeader place in the added-by text, so it reads null if setDeliveredBy was
         * never called.
         */
        public String getDeliveredBy() {
            return deliveredByName;
        }

        public String getDeliveredByItemId() {
            return deliveredByItemId;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }
    }
    /**
     * Delivery record for a baseline, adding the baseline's comment, creator, creation date, name
     * and numeric id; all of these are set through setters after construction, and id stays 0
     * until setId is called.
     */
    public static class BaselineDeliveryInfo extends DeliveryInfo{
        private String comment;
        private String createdByName;
        private String createdByItemId;
        private String createdDate;
        private String name;
        private int id;

        public BaselineDeliveryInfo(String itemId, String deliveredBy, String deliveryDate) {
            super(itemId, deliveredBy, deliveryDate);
        }


        public String getComment() {
            return comment;
        }


        public void setComment(String comment) {
            this.comment = comment;
        }


        public String getCreatedBy() {
            return createdByName;
        }

        public String getCreatedByItemId() {
            return createdByItemId;
        }
        public void setCreatedBy(String createdBy) {
            this.createdByName = createdBy;
        }
        public void setCreatedByItemId(String createdBy) {
            this.createdByItemId = createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }


        public String getName() {
            return name;
        }


        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Prints status for the workspaces chosen by the options: JSONPrintUtil builds the model with
     * the caller's options, and text printing then runs on a clone, so the flags the printers set
     * (PREFIX_PORTS, filesystemOutOfSync) land on the clone rather than on the caller's object. In
     * JSON mode the arrays are attached to root for the caller to print instead of being written
     * here.
     */
    public static void printPendingChanges(JSONObject root,
                                           PendingChangesOptions options,
                                           IndentingPrintStream printStream,
                                           IFilesystemRestClient client,
                                           IScmClientConfiguration config
                                           ) throws FileSystemException {

        PendingChangesOptions pOptions = options.clone();
        // The model is expected to carry two arrays, "workspaces" for reachable ones and
        // "unreachable-workspaces" for those that could not be read; either may be missing or
        // empty.
        JSONObject pendingChanges = JSONPrintUtil.jsonizePendingChanges(options, client, config);
        JSONArray activeWsArr = (JSONArray) pendingChanges.get("workspaces");
        JSONArray unreachableWsArr = (JSONArray) pendingChanges.get("unreachable-workspaces");

        if (unreachableWsArr != null && unreachableWsArr.size() > 0) {
            if (config.isJSONEnabled()) {
                root.put("unreachable-workspaces", unreachableWsArr);
            } else {
                printUnreacableWorkspaces(unreachableWsArr, printStream, config);
            }
        }
        if(activeWsArr != null && activeWsArr.size() > 0) {
            if (config.isJSONEnabled()) {
                root.put("workspaces", activeWsArr);
            } else {
        	    printWorkspaces(activeWsArr, pOptions, printStream);
            }
        }
        // Fails only when nothing reachable remains but at least one workspace was unreachable;
        // with both lists empty the method returns normally. The value from
        // StatusHelper.returnValue is thrown, and the unreachable list has already been printed or
        // attached above.
        if ((activeWsArr == null || activeWsArr.size() == 0)
                && (unreachableWsArr != null && unreachableWsArr.size() > 0)) {
            throw StatusHelper.returnValue(Constants.STATUS_FAILURE);
        }
    }

    /**
     * For each unreachable workspace prints one line built from its alias and name, then, if an
     * error message is present, that message wrapped to the terminal width and indented one level
     * under it.
     */
    public static void printUnreacableWorkspaces(JSONArray unreachableWsArr,
                                                 IndentingPrintStream printStream,
                                                 IScmClientConfiguration config) {
        for (Object obj : unreachableWsArr) {
            JSONObject jWs = (JSONObject) obj;
            String wsName = (String) jWs.get("name");
            String wsItemId = (String) jWs.get("uuid");
            String wsRepoUrl = (String) jWs.get("url");
            // An empty URL string is turned into null before the alias lookup, so an empty URL is
            // handled the same way as a missing one.
            if ("".equals(wsRepoUrl)) {
                wsRepoUrl = null;
            }
            String wsAlias = null;
            // Any exception from the alias lookup is caught and replaced by the fixed "(----)"
            // text, so one bad entry still prints and the loop goes on to the next workspace.
            try {
                wsAlias = AliasUtil.alias(UUID.valueOf(wsItemId), wsRepoUrl, RepoUtil.ItemType.WORKSPACE);
            } catch (Exception e) {
                wsAlias = "(----)";
            }
            String selector = NLS.bind(Messages.AliasUtil_4, wsAlias, wsName);
            printStream.println(NLS.bind(Messages.PendingChangesUtil_UNREACABLE_WORKSPACE, selector));
            if (jWs.get("error-message") != null) {
                // The wrap width is the terminal width minus the current indent; for example an
                // 80-column terminal with an indent of 4 wraps at 76, and every wrapped line then
                // goes to the stream indented once more.
                Collection<String> errMsg = StringUtil.wrap((String) jWs.get("error-message"),
                        SubcommandUtil.getTerminalWidth(config) - printStream.getIndent());
                IndentingPrintStream indentPrtStream = printStream.indent();
                for (String line : errMsg) {
                    indentPrtStream.println(line);
                }
            }
        }
    }

    /**
     * Wraps each workspace connection in a ParmsWorkspace, keeping the list order, and delegates
     * to printPendingChanges3.
     */
    public static void printPendingChanges(
        IFilesystemRestClient client,
        List<IWorkspaceConnection> workspaces,
        PendingChangesOptions options,
        IndentingPrintStream printStream,
        IScmClientConfiguration config) throws FileSystemException {

        ArrayList<ParmsWorkspace> parmsWorkspaces =
            new ArrayList<ParmsWorkspace>(workspaces.size());

        for(IWorkspaceConnection wsConn : workspaces) {
            parmsWorkspaces.add(new ParmsWorkspace(wsConn));
        }

        printPendingChanges3(client, parmsWorkspaces, options, printStream, config);
    }

    /**
     * Fetches status for the given workspaces through JSONPrintUtil and either writes the raw JSON
     * array or prints it as text. Unlike the JSONObject overload, the caller's options object is
     * passed on without cloning, so printers that set flags on it change the caller's object.
     */
    public static void printPendingChanges3(
        IFilesystemRestClient client,
        List<ParmsWorkspace> workspaces,
        PendingChangesOptions options,
        IndentingPrintStream printStream,
        IScmClientConfiguration config
        ) throws FileSystemException {

        JSONArray wrkspcs = JSONPrintUtil.jsonizePendingChanges3(client, workspaces, options, config);

        if ( config.isJSONEnabled() ){
            // Uses print rather than println, so no line break follows the JSON text.
            config.getOutputStream().print(wrkspcs.toString());
        } else {
            printWorkspaces(wrkspcs, options, printStream);
        }
    }

    /**
     * Returns the plain selector for the workspace, or, when URLs are shown, the
     * WORKSPACE_HEADER_URL form with the selector, the owner user id (UNKNOWN when null) and the
     * repository nickname or URL from getRepoDisplayString.
     */
    private static String getWorkspaceString(String wsName, String wsItemId, String wsRepoUrl, RepoUtil.ItemType wsType, String userId, boolean showUrl,
            PendingChangesUtil.PendingChangesOptions options) {

        if (showUrl) {
            if (userId == null)
                userId = Messages.PendingChangesUtil_UNKNOWN;
            return NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_URL, new Object[] {AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType),
                    userId, getRepoDisplayString(wsRepoUrl, options.config)});
        } else
            return AliasUtil.selector(wsName, UUID.valueOf(wsItemId), wsRepoUrl, wsType);
    }

    /**
     * Appends a locked-by note to outputString only when the options ask for it. A non-empty
     * lockOwner text is preferred; otherwise a contributor selector is built from the stream lock
     * owner's name and item id, and both must be non-empty. If neither yields text the input comes
     * back unchanged.
     */
    private static String appendLockedByIfRequired(PendingChangesOptions options, String lockOwner, String streamLckOwnName, String streamLckOwnId,
            String wsRepoUrl, String outputString) {
        String contributorString = null;
        if (options.isSetShowOutTargetLockedContributor()) {
            if (!StringUtils.isEmpty(lockOwner)) {
                contributorString = lockOwner;
            } else if (!StringUtils.isEmpty(streamLckOwnName) && !StringUtils.isEmpty(streamLckOwnId)) {
                contributorString = AliasUtil.selector(streamLckOwnName, UUID.valueOf(streamLckOwnId), wsRepoUrl, RepoUtil.ItemType.CONTRIBUTOR);
            }
            if (!StringUtils.isEmpty(contributorString)) {
                outputString = NLS.bind(Messages.PendingChangesUtil_STREAM_LOCKED_HEADER, outputString,
                        contributorString);
            }
        }
        return outputString;
    }

    /**
     * Prints one header line for a workspace or stream and its flow targets. When the incoming and
     * outgoing targets are the same item, one target is shown with FLOW_BOTH and the lock note
     * goes on the target; otherwise the lock note goes on the source and each direction's target
     * is added separately. URLs are shown when asked for or when any target lives in another
     * repository.
     */
    public static void printWorkspaceHeader(JSONObject jWs, IndentingPrintStream printStream,
            PendingChangesOptions options) {

        String userId = (String) jWs.get("userId");
        String wsName = (String) jWs.get("name");
        String wsItemId = (String) jWs.get("uuid");
        String wsRepoUrl = (String) jWs.get("url");
        String isTracked = (String) jWs.get("isTracked");
        RepoUtil.ItemType wsType = getWorkspaceType((String) jWs.get("type"));
        String lockOwner = JSONPrintUtil.getLockOwnerName(jWs);

        String streamLockOwnerName = null;
        String streamLockOwnerItemId = null;
        String incomingTargetName = null;
        String incomingTargetItemId = null;
        String incomingTargetRepoUrl = null;
        RepoUtil.ItemType incomingTargetType = null;
        String incomingTargetUserId = null;
        String outgoingTargetName = null;
        String outgoingTargetItemId = null;
        String outgoingTargetRepoUrl = null;
        RepoUtil.ItemType outgoingTargetType = null;
        String outgoingTargetUserId = null;

        // "flow-target" may be absent or hold only one direction; every target variable stays null
        // for a missing direction, and the null checks below rely on that.
        JSONObject jFlowTarget = (JSONObject) jWs.get("flow-target");
        if (jFlowTarget != null) {
            JSONObject jIncomingFlowTgt = (JSONObject) jFlowTarget.get("incoming-flow");
            if (jIncomingFlowTgt != null) {
                incomingTargetName = (String) jIncomingFlowTgt.get("name");
                incomingTargetItemId = (String) jIncomingFlowTgt.get("uuid");
                incomingTargetRepoUrl = (String) jIncomingFlowTgt.get("url");
                incomingTargetType = getWorkspaceType((String) jIncomingFlowTgt.get("type"));
                incomingTargetUserId = (String) jIncomingFlowTgt.get("userId");
            }
            JSONObject jOutgoingFlowTgt = (JSONObject) jFlowTarget.get("outgoing-flow");
            if (jOutgoingFlowTgt != null) {
                outgoingTargetName = (String) jOutgoingFlowTgt.get("name");
                outgoingTargetItemId = (String) jOutgoingFlowTgt.get("uuid");
                outgoingTargetRepoUrl = (String) jOutgoingFlowTgt.get("url");
                outgoingTargetType = getWorkspaceType((String) jOutgoingFlowTgt.get("type"));
                outgoingTargetUserId = (String) jOutgoingFlowTgt.get("userId");
                streamLockOwnerName = JSONPrintUtil.getLockOwnerName(jOutgoingFlowTgt);
                streamLockOwnerItemId = JSONPrintUtil.getLockOwnerItemId(jOutgoingFlowTgt);
                // When the lock owner's item id is known but no name came back, the name becomes
                // UNKNOWN so appendLockedByIfRequired still has a non-empty name and can build a
                // selector from the id.
                if (StringUtils.isEmpty(streamLockOwnerName) && !StringUtils.isEmpty(streamLockOwnerItemId))
                    streamLockOwnerName = Messages.PendingChangesUtil_UNKNOWN;
            }
        }

        String message;
        // This starts as the user's WORKSPACE_URL choice and may be switched on below for a
        // cross-repository target; the choice is then used for both source and target so they are
        // shown in the same form.
        boolean showUrl = options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_URL);

        // Same-target layout: only the incoming target's repository is compared with the
        // workspace's, since both directions point at the same item.
        if ((incomingTargetItemId != null) && (outgoingTargetItemId != null) && incomingTargetItemId.equals(outgoingTargetItemId)) {
            if (!showUrl && !RepoUtil.isRepoUriSame(wsRepoUrl, incomingTargetRepoUrl, options.config)) {
                showUrl = true;
            }
            String source = getWorkspaceString(wsName, wsItemId, wsRepoUrl, wsType, userId, showUrl, options);
            String target = getWorkspaceString(incomingTargetName, incomingTargetItemId, incomingTargetRepoUrl, incomingTargetType, incomingTargetUserId, showUrl,
                    options);
            // In this layout the locked-by note goes on the target, because the lock data comes
            // from the outgoing flow target, which is this same item.
            target = appendLockedByIfRequired(options, lockOwner, streamLockOwnerName, streamLockOwnerItemId, wsRepoUrl, target);

            if (wsType.equals(RepoUtil.ItemType.STREAM))
                message = NLS.bind(Messages.PendingChangesUtil_STREAM_HEADER, source);
            else
                message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER, source);

            // Wraps the workspace or stream header in the with-target template, with FLOW_BOTH as
            // the direction marker.
            message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_BOTH, target});

            // isTracked arrives as a string; only the exact text "false" adds the not-tracked
            // wrapper, so a missing value leaves the header unmarked.
            if (isTracked != null && isTracked.equals(String.valueOf(false)))
                message = NLS.bind(Messages.PendingChangesUtil_NOT_TRACKED, message);
            printStream.println(message);

        } else {
            // Show the URLs if a flow target lives in a different repository.
            if (!showUrl && ((incomingTargetItemId != null && !RepoUtil.isRepoUriSame(wsRepoUrl, incomingTargetRepoUrl, options.config))
                    || (outgoingTargetItemId != null && !RepoUtil.isRepoUriSame(wsRepoUrl, outgoingTargetRepoUrl, options.config)))) {
                showUrl = true;
            }

            String source = getWorkspaceString(wsName, wsItemId, wsRepoUrl, wsType, userId, showUrl, options);

            // In the separate-targets layout the locked-by note goes on the source, ahead of any
            // target text.
            source = appendLockedByIfRequired(options, lockOwner, streamLockOwnerName, streamLockOwnerItemId, wsRepoUrl, source);

            if (wsType.equals(RepoUtil.ItemType.STREAM))
                message = NLS.bind(Messages.PendingChangesUtil_STREAM_HEADER, source);
            else
                message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER, source);

            // Incoming is bound first and outgoing second, so with both present the outgoing
            // template wraps the already-wrapped incoming message.
            if (incomingTargetItemId != null) {
                String target = getWorkspaceString(incomingTargetName, incomingTargetItemId, incomingTargetRepoUrl, incomingTargetType, incomingTargetUserId,
                        showUrl, options);
                message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_INCOMING, target});
            }
            if (outgoingTargetItemId != null) {
                String target = getWorkspaceString(outgoingTargetName, outgoingTargetItemId, outgoingTargetRepoUrl, outgoingTargetType, outgoingTargetUserId,
                        showUrl, options);
                message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_OUTGOING, target});
            }
            if (isTracked != null && isTracked.equals(String.valueOf(false)))
                message = NLS.bind(Messages.PendingChangesUtil_NOT_TRACKED, message);
            printStream.println(message);
        }
    }

    /**
     * Shows a registered repository's nickname in place of its URL; with no registry record, or a
     * record without a nickname, the URL itself is returned. The cast requires the configuration
     * to be a ScmClientConfiguration.
     */
    private static String getRepoDisplayString(String wsRepoUrl, IScmClientConfiguration config) {
        // Determine if repository label is applicable
        String wsRepoInfo;
        IRepositoryRegistry repoReg = ((ScmClientConfiguration)config).getRepositoryRegistry();
        IRepositoryRecord repoRecord = repoReg.getRecordByURL(wsRepoUrl);
        if (repoRecord != null && repoRecord.getNickname() != null) {
            wsRepoInfo = repoRecord.getNickname();
        } else {
            wsRepoInfo = wsRepoUrl;
        }
        return wsRepoInfo;
    }

    /**
     * Lists the components of a workspace that are out of sync with the file system: a header
     * naming the workspace, then one component selector per entry, indented one level. Component
     * aliases are resolved against the workspace's URL. When the "out-of-sync" key is missing
     * nothing is printed.
     */
    public static void printOutOfSyncComponents(JSONObject jWs,
                                                PendingChangesUtil.PendingChangesOptions options,
                                                IndentingPrintStream printStream) {

        if( jWs.get("out-of-sync") == null )
            return;

        String wsName = (String) jWs.get("name");
        String wsId = (String) jWs.get("uuid");
        String wsRepoUrl = (String) jWs.get("url");

        printStream.println(NLS.bind(Messages.PendingChangesUtil_SOME_COMPONENTS_ARE_OUT_OF_SYNC,
            AliasUtil.selector(wsName, UUID.valueOf(wsId), wsRepoUrl, RepoUtil.ItemType.WORKSPACE)));

        JSONArray comps = (JSONArray)jWs.get("out-of-sync");
        for(Object val: comps) {

            JSONObject comp = (JSONObject)val;

            printStream.indent().println(
                AliasUtil.selector(
                    (String)comp.get("name"),
                    UUID.valueOf((String)comp.get("uuid")),
                    wsRepoUrl, RepoUtil.ItemType.COMPONENT));
        }
    }

    /**
     * Prints one component and everything under it. The header appears only when one of the three
     * component printers is on, but the body is indented one level either way. Sections follow in
     * a fixed order: baseline, subcomponents, unresolved changes, local conflicts, conflicts,
     * ports, outgoing, incoming, suspended.
     */
    public static void printComponent(String repositoryUrl,
                                      JSONObject componentJson,
                                      String wsIncomingTargetItemId,
                                      String wsOutgoingTargetItemId,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream) throws FileSystemException {

        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT)
            || options.isPrinterEnabled(PendingChangesOptions.INCOMING_COMPONENTS)
            || options.isPrinterEnabled(PendingChangesOptions.OUTGOING_COMPONENTS)) {
            printComponentHeader(repositoryUrl, componentJson, wsIncomingTargetItemId, wsOutgoingTargetItemId, printStream, options.isSetShowOutTargetLockedContributor());
        }

        // Everything after the header, including subcomponents printed by the recursive call, goes
        // one level deeper, so each level of the component hierarchy nests one more indent.
        printStream = printStream.indent();

        if(options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE)) {
            JSONObject baseline = (JSONObject)componentJson.get("baseline");
            if (baseline != null) {
            	// asBoolean treats a missing or non-Boolean value as false, so a model without
            	// these flags prints the baseline without the not-at-baseline decoration.
            	boolean hasChangesetsAfterBaseline = asBoolean(componentJson.get("hierarchy-is-diverged"));
                JSONObject incomingTargetBaseline = (JSONObject)componentJson.get("incoming-target-baseline");
            	boolean hasChangesetsAfterIncomingTargetBaseline = asBoolean(componentJson.get("incoming-hierarchy-is-diverged"));
            	printBaseline(repositoryUrl,
            			baseline,
            			hasChangesetsAfterBaseline,
            			incomingTargetBaseline,
            			hasChangesetsAfterIncomingTargetBaseline,
            			options.isPrinterEnabled(PendingChangesOptions.SUBCOMPONENTS) ? printStream.indent() : printStream);
            }
        }

        if (options.isPrinterEnabled(PendingChangesOptions.SUBCOMPONENTS)) {
            JSONArray subcomponents = (JSONArray)componentJson.get("subcomponents");
            if (subcomponents != null) {
                for (Object subcomponentObj: subcomponents) {
                    JSONObject subcomponent = (JSONObject) subcomponentObj;
                    // Subcomponents get the workspace's flow-target ids unchanged, so their
                    // headers compare against the workspace targets, not their parent component's.
                    printComponent(repositoryUrl, subcomponent, wsIncomingTargetItemId, wsOutgoingTargetItemId, options, printStream);
                }
            }
        }
        if(options.isPrinterEnabled(PendingChangesOptions.UNRESOLVED_CHANGE)){
            printUnresolvedChanges(componentJson, repositoryUrl, options, printStream);
        }
        if(options.isPrinterEnabled(PendingChangesOptions.LOCAL_CONFLICT)){
            printLocalConflicts(componentJson, repositoryUrl, options, true, printStream);
        }
        if(options.isPrinterEnabled(PendingChangesOptions.CONFLICT)) {
            JSONConflictPrinter.printConflicts(componentJson, repositoryUrl, options, printStream);
        }

        // printPorts is not gated by any printer and also enables PREFIX_PORTS on this options
        // object, so every later port header printed with these options carries source and target
        // prefixes.
        printPorts(repositoryUrl, componentJson, options, printStream);

        printOutgoing(repositoryUrl, componentJson, options, printStream);

        printIncoming(repositoryUrl, componentJson, options, printStream);

        printSuspended(repositoryUrl, componentJson, options, printStream);
    }
    /*
     * Specifically for componentJson
     */
    public static void printComponentHeader(String repositoryUrl, JSONObject componentJson, String wsIncomingTargetItemId,
            String wsOutgoingTargetItemId, IndentingPrintStream printStream, boolean showLockedBy) {

        // Builds the component header line. A component flow target is shown only when it differs
        // from the workspace's target for that direction and its repository can be resolved. The
        // decoration from getComponentDecoration is appended when the component's targets match
        // the workspace's, when a differing target was actually shown, or when the component is an
        // incoming or outgoing replacement.
        String compName = (String) componentJson.get("name");
        String compItemId = (String) componentJson.get("uuid");
        String decoration = getComponentDecoration(componentJson, repositoryUrl, showLockedBy);

        JSONObject flowTgt = (JSONObject) componentJson.get("flow-target");

        String incomingTargetName = null;
        String incomingTargetItemId = null;
        String incomingTargetRepoUrl = null;
        RepoUtil.ItemType incomingTargetType = null;
        ITeamRepository incomingTargetRepo = null;
        String outgoingTargetName = null;
        String outgoingTargetItemId = null;
        String outgoingTargetRepoUrl = null;
        RepoUtil.ItemType outgoingTargetType = null;
        ITeamRepository outgoingTargetRepo = null;

        if (flowTgt != null) {
            JSONObject jIncomingFlowTgt = (JSONObject) flowTgt.get("incoming-flow");
            if (jIncomingFlowTgt != null) {
                incomingTargetName = (String) jIncomingFlowTgt.get("name");
                incomingTargetItemId = (String) jIncomingFlowTgt.get("uuid");
                incomingTargetRepoUrl = (String) jIncomingFlowTgt.get("url");
                incomingTargetType = getWorkspaceType((String) jIncomingFlowTgt.get("type"));
                try {
                    // An IllegalArgumentException from the repository lookup leaves the repository
                    // null, and a null repository later stops that target from appearing in the
                    // header.
                    incomingTargetRepo = RepoUtil.getSharedRepository(incomingTargetRepoUrl, true);
                } catch (IllegalArgumentException e) { // do nothing
                }
            }

            JSONObject jOutgoingFlowTgt = (JSONObject) flowTgt.get("outgoing-flow");
            if (jOutgoingFlowTgt != null) {
                outgoingTargetName = (String) jOutgoingFlowTgt.get("name");
                outgoingTargetItemId = (String) jOutgoingFlowTgt.get("uuid");
                outgoingTargetRepoUrl = (String) jOutgoingFlowTgt.get("url");
                outgoingTargetType = getWorkspaceType((String) jOutgoingFlowTgt.get("type"));

                try {
                    outgoingTargetRepo = RepoUtil.getSharedRepository(outgoingTargetRepoUrl, true);
                } catch (IllegalArgumentException e) { // do nothing
                }
            }
        }

        boolean printDecoration = false;
        String message = NLS.bind(Messages.PendingChangesUtil_61,
                AliasUtil.selector(compName, UUID.valueOf(compItemId), repositoryUrl,
                                   RepoUtil.ItemType.COMPONENT));

        // If wsIncomingTarget equals to the component's incoming target, skip printing.
        if ((incomingTargetItemId != null && !incomingTargetItemId.equals(wsIncomingTargetItemId))
            || (outgoingTargetItemId != null && !outgoingTargetItemId.equals(wsOutgoingTargetItemId))) {
            // The same target in both directions is shown once with FLOW_BOTH; only the incoming
            // repository has to resolve, since it is the same item.
            if ((incomingTargetItemId != null) && (outgoingTargetItemId != null) && incomingTargetItemId.equals(outgoingTargetItemId)) {
                if (incomingTargetRepo != null) {
                    String target = AliasUtil.selector(incomingTargetName, UUID.valueOf(incomingTargetItemId), incomingTargetRepoUrl, incomingTargetType);
                    message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_BOTH, target});
                    printDecoration = true;
                }
            } else {
                if (incomingTargetItemId != null) {
                    if (incomingTargetRepo != null) {
                        String target = AliasUtil.selector(incomingTargetName, UUID.valueOf(incomingTargetItemId), incomingTargetRepoUrl, incomingTargetType);
                        message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_INCOMING, target});
                        printDecoration = true;
                    }
                }

                if (outgoingTargetItemId != null) {
                    if (outgoingTargetRepo != null) {
                        String target = AliasUtil.selector(outgoingTargetName, UUID.valueOf(outgoingTargetItemId), outgoingTargetRepoUrl, outgoingTargetType);
                        message = NLS.bind(Messages.PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET, new String[] {message, Messages.PendingChangesUtil_FLOW_OUTGOING, target});
                        printDecoration = true;
                    }
                }
            }
        } else {
            printDecoration = true;
        }

        // If we haven't decided to print decoration yet, do we need to print it because of replacement?
        if (!printDecoration && asBoolean(componentJson.get("incoming-replacement"))) {
            printDecoration = true;
        }
        if (!printDecoration && asBoolean(componentJson.get("outgoing-replacement"))) {
            printDecoration = true;
        }
        // A null decoration leaves the message bare even when printDecoration is true.
        if (decoration != null && printDecoration) {
            message = NLS.bind(Messages.PendingChangesUtil_18, message, decoration);
        }
        printStream.println(message);
    }

    /**
     * Any value that is not a Boolean, including null for a missing key, reads as false.
     */
    private static boolean asBoolean(Object o) {
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        return false;
    }

    /**
     * Chooses the component's bracket text. The "type" value comes first, replaced by the incoming
     * or outgoing replacement marker; the inaccessible, not-in-workspace, in-cycle and
     * contains-cycle markers are tried in that order only while nothing has been chosen. The
     * remote marker for an unloaded component and the locked-by note are then appended. For
     * example, with no type, is-accessible false and is_comp_loaded false the result is the
     * inaccessible text, a space, then the remote text.
     */
    private static String getComponentDecoration(JSONObject componentJson, String wsRepoUrl, boolean showLockedBy) {
        String compItemId = (String) componentJson.get("uuid");
        String compType = (String) componentJson.get("type");
        Boolean isAccessible = (Boolean) componentJson.get("is-accessible");
        Boolean isInWorkspace = (Boolean) componentJson.get("is-in-workspace");
        Boolean containsSubhierarchyCycle = (Boolean) componentJson.get("contains-subhierarchy-cycle");
        Boolean isInCycle = (Boolean) componentJson.get("is-in-cycle");
        Boolean isLoaded = (Boolean) componentJson.get("is_comp_loaded");

        String decoration = compType;

        if (asBoolean(componentJson.get("incoming-replacement"))) {
            decoration = Messages.PendingChangesUtil_INCOMING_REPLACE;
        } else if (asBoolean(componentJson.get("outgoing-replacement"))) {
            decoration = Messages.PendingChangesUtil_OUTGOING_REPLACE;
        }

        // Each Boolean is null-checked before it is compared, so a missing key skips its marker
        // instead of failing on unboxing.
        if ((decoration == null) && (isAccessible != null) && (isAccessible == false)) {
            decoration = NLS.bind(Messages.PendingChangesUtil_INACCESSIBLE_COMPONENT, compItemId);
        }

        if (decoration == null && (isInWorkspace != null) && (isInWorkspace == false))
            decoration = Messages.PendingChangesUtil_NOT_IN_WORKSPACE;

        if (decoration == null && (isInCycle != null) && (isInCycle == true)) {
            decoration = Messages.PendingChangesUtil_CYCLE_IN_HIERARCHY;
        }

        if (decoration == null && (containsSubhierarchyCycle != null) && (containsSubhierarchyCycle == true)) {
            decoration = Messages.PendingChangesUtil_CYCLE_IN_SUBHIERARCHY;
        }

        // Unlike the markers above, "not loaded" is added on top of whatever decoration already
        // exists, joined with a space.
        if (isLoaded != null && isLoaded == false) {
            if (decoration == null) {
                decoration = Messages.PendingChangesUtil_REMOTE_COMPONENT;
            } else {
                decoration += " "; //$NON-NLS-1$
                decoration += Messages.PendingChangesUtil_REMOTE_COMPONENT;
            }
        }
        // Lock owner lookup mirrors appendLockedByIfRequired: a direct lock owner text wins,
        // otherwise a contributor selector is built from the outgoing target's owner name and id,
        // with UNKNOWN filling a missing name when the id is known.
        if (showLockedBy) {
            String compLockOwner = JSONPrintUtil.getLockOwnerName(componentJson);
            String compLockOwnerName = null;
            String compLockOwnerItemId = null;
            JSONObject flowTgt = (JSONObject) componentJson.get("flow-target");
            if (flowTgt != null) {
                JSONObject jOutgoingFlowTgt = (JSONObject) flowTgt.get("outgoing-flow");
                if(jOutgoingFlowTgt != null) {
                    compLockOwnerName = JSONPrintUtil.getLockOwnerName(jOutgoingFlowTgt);
                    compLockOwnerItemId = JSONPrintUtil.getLockOwnerItemId(jOutgoingFlowTgt);
                    if (StringUtils.isEmpty(compLockOwnerName) && !StringUtils.isEmpty(compLockOwnerItemId))
                        compLockOwnerName = Messages.PendingChangesUtil_UNKNOWN;
                }
            }

            //resolve contributor name from lock owner item id if required
            String compLockOwnerString = null;
            if (!StringUtils.isEmpty(compLockOwner))
                compLockOwnerString = compLockOwner;
            else if (!StringUtils.isEmpty(compLockOwnerName) && !StringUtils.isEmpty(compLockOwnerItemId))
                compLockOwnerString = AliasUtil.selector (compLockOwnerName, UUID.valueOf (compLockOwnerItemId), wsRepoUrl, RepoUtil.ItemType.CONTRIBUTOR);

            if (!StringUtils.isEmpty(compLockOwnerString)) {
                String lockedBy = NLS.bind(Messages.PendingChangesUtil_0, compLockOwnerString);
                if(decoration == null)
                    decoration = lockedBy;
                else {
                    decoration = decoration + " "; //$NON-NLS-1$
                    decoration = decoration + lockedBy;
                }
            }
        }
        return decoration;
    }

    /**
     * Returns the first marker that applies to a baseline in a hierarchy, in order inaccessible,
     * in cycle, contains a cycle in its subhierarchy; null when none applies.
     */
    private static String getBaselineHierarchyDecoration(JSONObject baselineJson) {
        Boolean isAccessible = (Boolean) baselineJson.get("is-accessible");
        Boolean containsSubhierarchyCycle = (Boolean) baselineJson.get("contains-subhierarchy-cycle");
        Boolean isInCycle = (Boolean) baselineJson.get("is-in-cycle");

        String decoration = null;

        if ((decoration == null) && (isAccessible != null) && (isAccessible == false)) {
            decoration = Messages.PendingChangesUtil_INACCESSIBLE_BASELINE;
        }

        if (decoration == null && (isInCycle != null) && (isInCycle == true)) {
            decoration = Messages.PendingChangesUtil_CYCLE_IN_HIERARCHY;
        }

        if (decoration == null && (containsSubhierarchyCycle != null) && (containsSubhierarchyCycle == true)) {
            decoration = Messages.PendingChangesUtil_CYCLE_IN_SUBHIERARCHY;
        }

        return decoration;
    }

    /**
     * Prints the component's current baseline, marked as not-at-baseline when change sets follow
     * it. When the incoming target has a different baseline (a different uuid), both are shown in
     * the local-and-target form, the target one with its own URL and its own not-at-baseline mark.
     * "id" must be present, since it is unboxed, and a target baseline must carry a "uuid".
     */
    private static void printBaseline(String repositoryUrl,
                                      JSONObject baseline,
    		                          boolean hasChangesetsAfterBaseline,
    		                          JSONObject incomingTargetBaseline,
    		                          boolean hasChangesetsAfterIncomingTargetBaseline,
                                      IndentingPrintStream printStream){

        int id = (Integer) baseline.get("id");
        String name = (String) baseline.get("name");
        String itemId = (String) baseline.get("uuid");
        String localBaseline;
        String baselineInfo;

        localBaseline = AliasUtil.selector(id, name, UUID.valueOf(itemId), repositoryUrl, RepoUtil.ItemType.BASELINE);
        if (hasChangesetsAfterBaseline) {
        	localBaseline = NLS.bind(Messages.PendingChangesUtil_NOT_AT_BASELINE_DECORATOR, localBaseline);
        }

        baselineInfo = NLS.bind(Messages.PendingChangesUtil_36, localBaseline);

        if (incomingTargetBaseline != null) {
        	String incomingTargetBaselineItemId = (String)incomingTargetBaseline.get("uuid");
        	if (!incomingTargetBaselineItemId.equals(itemId)) {
        		int incomingTargetBaselineId = (Integer) incomingTargetBaseline.get("id");
        		String incomingTargetBaselineName = (String) incomingTargetBaseline.get("name");
        		String incomingTargetRepoUrl = (String) incomingTargetBaseline.get("url");
        		String incomingTargetBaselineInfo = AliasUtil.selector(incomingTargetBaselineId, incomingTargetBaselineName,
        				UUID.valueOf(incomingTargetBaselineItemId), incomingTargetRepoUrl, RepoUtil.ItemType.BASELINE);
                if (hasChangesetsAfterIncomingTargetBaseline) {
		        	incomingTargetBaselineInfo = NLS.bind(Messages.PendingChangesUtil_NOT_AT_BASELINE_DECORATOR, incomingTargetBaselineInfo);
		        }
		        baselineInfo = NLS.bind(Messages.PendingChangesUtil_LOCAL_AND_TARGET_BASELINE, localBaseline, incomingTargetBaselineInfo);
        	}
        }

        printStream.println(baselineInfo);
    }

    /**
     * Prints the component's local conflicts one level in, under an optional header. The state is
     * the three-letter local form without the add letter; no version id is printed, and changes
     * are never marked inaccessible. A missing "local-conflicts" key prints nothing.
     */
    public static void printLocalConflicts(
        JSONObject comp,
        String repoUri,
        PendingChangesOptions options,
        boolean printHeader,
        IndentingPrintStream printStream
    ){

        JSONArray localConflicts = (JSONArray)comp.get("local-conflicts");
        if ( localConflicts == null )
            return;

        if(printHeader)
            printStream.println(Messages.PendingChangesUtil_LOCAL_CONFLICT);

        for(Object val: localConflicts) {

            JSONObject chg = (JSONObject)val;
            printChange(
                getLocalChangeStateString( (JSONObject)chg.get("state"), false),
                (String)chg.get("path"),
                (String)chg.get("uuid"),
                (String)chg.get("state-id"),
                repoUri,
                false /* inaccessibleChange */,
                null /* Version ID info */,
                options, printStream.indent());
        }
    }

    /**
     * Like printLocalConflicts, but the header is always printed and the state string includes the
     * add letter, so a new local file shows "a".
     */
    public static void printUnresolvedChanges(
        JSONObject comp,
        String repoUri,
        PendingChangesOptions options,
        IndentingPrintStream printStream
    ){

        JSONArray unresolved = (JSONArray)comp.get("unresolved");
        if ( unresolved == null )
            return;

        printStream.println(Messages.PendingChangesUtil_7);

        for(Object val: unresolved) {

            JSONObject chg = (JSONObject)val;
            printChange(
                getLocalChangeStateString( (JSONObject)chg.get("state"), true),
                (String)chg.get("path"),
                (String)chg.get("uuid"),
                (String)chg.get("state-id"),
                repoUri,
                false /* inaccessibleChange */,
                null /* Version ID info */,
                options, printStream.indent());
        }
    }

    /**
     * Prints local conflict items from a bare array; the header appears only when the array is
     * non-empty and a header is requested. Each line fills PendingChangesUtil_74 with five values:
     * state, versionable alias, path hint, and the outgoing and proposed types. The array must not
     * be null.
     */
    public static void printLocalConflictItems(
        JSONArray conflicts,
        String repoUri,
        boolean printHeader,
        IndentingPrintStream printStream
    ){

        if(!conflicts.isEmpty() && printHeader)
            printStream.println(Messages.PendingChangesUtil_LOCAL_CONFLICT);

        for(Object val: conflicts) {

            JSONObject conflict = (JSONObject)val;
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_74, new String[] {
                getLocalChangeStateString( (JSONObject)conflict.get("state"), false),
                AliasUtil.alias(UUID.valueOf((String)conflict.get("uuid")),
                                repoUri, RepoUtil.ItemType.VERSIONABLE),
                (String)conflict.get("path-hint"),
                (String)conflict.get("type-outgoing"),
                (String)conflict.get("type-proposed")}));
        }
    }

    /**
     * Prints outgoing change sets, then outgoing baselines, each behind its own printer id. The
     * direction header takes the component type only when the component is an outgoing
     * replacement, otherwise an empty string.
     */
    public static void printOutgoing(
        String repoUrl,
        JSONObject comp,
        PendingChangesOptions options,
        IndentingPrintStream printStream
    ) throws FileSystemException {

        int changeSetCount = 0;
        String compType = null;
        compType = (((Boolean) comp.get("outgoing-replacement") != null) && (((Boolean) comp.get("outgoing-replacement")).booleanValue())) ? (String) comp.get("type")
            : "";

        if(options.isPrinterEnabled(PendingChangesOptions.OUTGOING_CHANGES))
            changeSetCount = printChangeSets(NLS.bind(Messages.PendingChangesUtil_9, compType),
                                             repoUrl,
                                             (JSONArray)comp.get("outgoing-changes"),
                                             options, printStream);
        if(options.isPrinterEnabled(PendingChangesOptions.OUTGOING_BASELINES)) {
            // When at least one change set was printed, the direction header is already on screen,
            // so baselines get a null header and print only their own title; for example two
            // printed change sets mean the baseline list shows no second outgoing header.
            String typeHeader = (changeSetCount > 0) ? null : NLS.bind(Messages.PendingChangesUtil_9, compType);
            printBaselines(typeHeader,
                           repoUrl,
                           (JSONArray)comp.get("outgoing-baselines"),
                           options, printStream);
        }
    }

    /**
     * Incoming counterpart of printOutgoing: the same header rule with the incoming-replacement
     * flag and the PendingChangesUtil_26 template, and the same suppression of a second header
     * when change sets were printed.
     */
    public static void printIncoming(
        String repoUrl,
        JSONObject comp,
        PendingChangesOptions options,
        IndentingPrintStream printStream
    ) throws FileSystemException {

        int changeSetCount = 0;
        String compType = null;
        compType = (((Boolean) comp.get("incoming-replacement") != null) && (((Boolean) comp.get("incoming-replacement"))
            .booleanValue())) ? (String) comp.get("type") : "";

        if(options.isPrinterEnabled(PendingChangesOptions.INCOMING_CHANGES))
            changeSetCount = printChangeSets(NLS.bind(Messages.PendingChangesUtil_26, compType),
                                             repoUrl,
                                             (JSONArray)comp.get("incoming-changes"),
                                             options,
                                             printStream);
        if(options.isPrinterEnabled(PendingChangesOptions.INCOMING_BASELINES)) {
            String typeHeader = (changeSetCount > 0) ? null : NLS.bind(Messages.PendingChangesUtil_26, compType);
            printBaselines(typeHeader,
                           repoUrl,
                           (JSONArray)comp.get("incoming-baselines"),
                           options, printStream);
        }
    }

    /**
     * Suspended change sets use a fixed header; the count returned by printChangeSets is not used
     * here.
     */
    public static void printSuspended(
        String repoUrl,
        JSONObject comp,
        PendingChangesOptions options,
        IndentingPrintStream printStream
    ){
        if(options.isPrinterEnabled(PendingChangesOptions.SUSPENDED_CHANGES))
            printChangeSets(
                Messages.PendingChangesUtil_27,
                repoUrl,
                (JSONArray)comp.get("suspended"),
                options,
                printStream);
    }

    /**
     * Prints the baselines that pass the BASELINE filter. The type header and baseline title come
     * before the first passing baseline and only while the BASELINE printer is on; each baseline
     * then goes one level under the title. If no baseline passes the filter nothing is printed,
     * and a null array returns at once.
     */
    public static void printBaselines(String baselineTypeHeader,
                                      String repoUrl, JSONArray baselines,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream) throws FileSystemException{

        if(baselines == null)
            return;

        IndentingPrintStream baselinePrintStream = printStream;

        boolean printHeader = true;

        for(Object val:baselines){

            JSONObject baseline = (JSONObject)val;
            String itemId = (String)baseline.get("uuid");

            if(!options.isInFilter(UUID.valueOf(itemId),
                                   PendingChangesOptions.BASELINE)){
                continue;
            }

            if(printHeader && options.isPrinterEnabled(PendingChangesOptions.BASELINE)) {

                if (baselineTypeHeader != null && baselineTypeHeader.length() > 0) {
                    baselinePrintStream.println(baselineTypeHeader);
                    // After a type header the title and all baselines move one level in, keeping
                    // them nested under that header.
                    baselinePrintStream = baselinePrintStream.indent();
                }
                baselinePrintStream.println(Messages.PendingChangesUtil_116);

                printHeader = false;
            }
            // printBaseline runs even when the BASELINE printer is off, since it may still print
            // expanded change sets or sub-baselines without the selector line.
            printBaseline(baseline, repoUrl, options, baselinePrintStream.indent());
        }
    }

    /**
     * Prints one baseline: the selector line when BASELINE is on, its change sets when both
     * BASELINE_EXPAND and CHANGESET are on, and its sub-baseline tree when SUBBASELINES is on. A
     * missing id is shown as 0.
     */
    public static void printBaseline(JSONObject baseline,
                                     String repoUrl,
                                     PendingChangesOptions options,
                                     IndentingPrintStream printStream) throws FileSystemException {

        Integer value = (Integer) baseline.get("id");
        int id = 0;
        if (value != null) {
            id = value;
        }
        String name = (String) baseline.get("name");
        String itemId = (String) baseline.get("uuid");

        if(options.isPrinterEnabled(PendingChangesOptions.BASELINE)) {
            printStream.println(AliasUtil.selector(id, name, UUID.valueOf(itemId),
                                                   repoUrl, RepoUtil.ItemType.BASELINE));
        }
        if(options.isPrinterEnabled(PendingChangesOptions.BASELINE_EXPAND) && options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
            // A null header makes printChangeSets print only its change-set title above the
            // baseline's change sets.
            printChangeSets(null, repoUrl, (JSONArray)baseline.get("changes"), options, printStream.indent());
        }

        if (options.isPrinterEnabled(PendingChangesOptions.SUBBASELINES)) {
            JSONArray baselines = (JSONArray)baseline.get("subbaselines");
            if (baselines != null) {
                printSubbaselines(baselines, repoUrl, options, printStream.indent());
            }
        }
    }

    /**
     * Recursively prints a baseline hierarchy, one level deeper per generation. Each line holds
     * the component part, the baseline selector, and any hierarchy decoration. The component part
     * is the inaccessible label when there is no component uuid; otherwise the component alias
     * (when the lookup succeeds), then a space and the component name, or the uuid when there is
     * no name.
     */
    private static void printSubbaselines(JSONArray baselines,
                                          String repoUrl,
                                          PendingChangesOptions options,
                                          IndentingPrintStream printStream) {
        for (Object o: baselines) {
            JSONObject baseline = (JSONObject) o;

            Integer value = (Integer) baseline.get("id");
            int id = 0;
            if (value != null) {
                id = value;
            }
            String name = (String) baseline.get("name");
            String itemId = (String) baseline.get("uuid");
            String componentAlias = null;

            String componentUUID = (String) baseline.get("component_uuid");
            StringBuilder builder = new StringBuilder();
            if (componentUUID == null) {
                builder.append(Messages.PendingChangesUtil_INACCESSIBLE_COMPONENT_LABEL);
            } else {
                try {
                    // The alias configuration comes from the global CommandLineCore configuration,
                    // not from the options; a failed lookup leaves componentAlias null and only
                    // the name or uuid is printed.
                    componentAlias = AliasUtil.alias(CommandLineCore.getConfig().getAliasConfig(), UUID.valueOf(componentUUID), repoUrl, RepoUtil.ItemType.COMPONENT);
                } catch (Exception e) {
                    // ignore this exception, we'll use componentUUID
                }

                boolean hasPrevious = false;
                if (componentAlias != null) {
                    builder.append(componentAlias);
                    hasPrevious = true;
                }

                String componentName = (String) baseline.get("component");
                if (componentName != null) {
                    if (hasPrevious)
                        builder.append(" ");
                    builder.append(componentName);
                } else {
                    builder.append(componentUUID);
                }
            }
            builder.append(" ").append(AliasUtil.selector(id, name, UUID.valueOf(itemId), repoUrl, RepoUtil.ItemType.BASELINE));

            String decoration = getBaselineHierarchyDecoration(baseline);
            if (decoration != null) {
                builder.append(" ");
                builder.append(decoration);
            }
            printStream.println(builder);

            JSONArray subbaselines = (JSONArray)baseline.get("subbaselines");
            if (subbaselines != null) {
                printSubbaselines(subbaselines, repoUrl, options, printStream.indent());
            }
        }
    }

    // Basically same as second call to printChangeSets, but uses the ChangeSetSync dto types
    public static int printChangeSets(String changeSetTypeHeader,
                                      List<ChangeSetSyncDTO> changeSetsSync,
                                      ChangeSetStateFactory stateFactory,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream,
                                      IFilesystemRestClient client,
                                      IScmClientConfiguration config) throws FileSystemException {
        // Delegates with no delivery information, no version-id map and no baseline delivery map.
        return printChangeSets(changeSetTypeHeader, changeSetsSync, stateFactory, options, printStream, client, config, null, null, null);
    }

    // Basically same as second call to printChangeSets, but uses the ChangeSetSync dto types
    public static int printChangeSets(String changeSetTypeHeader,
                                      List<ChangeSetSyncDTO> changeSetsSync,
                                      ChangeSetStateFactory stateFactory,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream,
                                      IFilesystemRestClient client,
                                      IScmClientConfiguration config,
                                      Map<String, DeliveryInfo> deliveryInfo,
                                      Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers,
                                      Map<String, List<BaselineDeliveryInfo>> baselineDeliverInfoMap) throws FileSystemException {

        // Turns the change-set DTOs into JSON with JSONPrintUtil and then either writes that JSON
        // or prints it as text. The returned count comes from jsonizeChangeSets in both modes.
        JSONObject chgs = new JSONObject();
        // The header doubles as the JSON key; a null header becomes "changes", so the lookup in
        // the JSONObject printer below finds the same array.
        changeSetTypeHeader = (changeSetTypeHeader == null) ? "changes" : changeSetTypeHeader;
        int cnt = JSONPrintUtil.jsonizeChangeSets(chgs, changeSetTypeHeader, changeSetsSync, stateFactory, options, client, config, deliveryInfo, stateId2VersionIdentifiers, baselineDeliverInfoMap);

        if ( config.isJSONEnabled() ){
            config.getOutputStream().println(chgs.toString());

        } else {
            String title = null;
            // The combined-history title is used only when a baseline delivery map was supplied
            // and combined listing is enabled; otherwise the printer falls back to its default
            // title.
            if(baselineDeliverInfoMap != null && options.isPrinterEnabled(PendingChangesOptions.COMBINED_CHANGESETS_AND_BASELINES))
                title = Messages.PendingChangesUtil_COMBINED_HISTORY_HEADER;

            printChangeSets(chgs, changeSetTypeHeader, options, printStream, deliveryInfo, title);
        }
        return cnt;
    }
    // print Changesets from a JSONObject
    public static void printChangeSets(JSONObject chgset,
            String changeSetTypeHeader,
            PendingChangesOptions options,
            IndentingPrintStream printStream) {
        printChangeSets(chgset, changeSetTypeHeader, options, printStream, null, null);
    }
    /**
     * Prints the change-set array stored under changeSetTypeHeader: a title line
     * (PendingChangesUtil_49 when none or an empty one is given) and each entry one level in. With
     * combined listing on, entries marked "is-baseline-deliver-info" print as baseline delivery
     * lines and all others as change sets; each entry uses its own "url". Nothing at all is
     * printed when the key is missing.
     */
    public static void printChangeSets(JSONObject chgset,
                                       String changeSetTypeHeader,
                                       PendingChangesOptions options,
                                       IndentingPrintStream printStream,
                                       Map<String, DeliveryInfo> deliveryInfo, String titleText){

        if (chgset.get(changeSetTypeHeader) == null)
            return;

         IndentingPrintStream printChangeSetStream = printStream;
         if(titleText == null || titleText.isEmpty())
            titleText = Messages.PendingChangesUtil_49;
         printChangeSetStream.println(titleText);


        JSONArray chgs = (JSONArray) chgset.get(changeSetTypeHeader);

        for (Object obj: chgs) {
            JSONObject chgSet = (JSONObject) obj;
            if(chgSet.containsKey("is-baseline-deliver-info") && options.isPrinterEnabled(PendingChangesOptions.COMBINED_CHANGESETS_AND_BASELINES)) {
                printBaselineDeliveryInfo(chgSet,
                                          (String) chgSet.get("url"),
                                          options, printChangeSetStream.indent(),
                                          deliveryInfo);
            } else {
                printChangeSet(chgSet,
                               (String) chgSet.get("url"),
                               options, printChangeSetStream.indent(),
                               deliveryInfo);
            }

        }
    }

    /**
     * Turns the handles into uuid strings in their given order and lets JSONPrintUtil build the
     * JSON. This method writes only in JSON mode (print, with no line break); in text mode it
     * writes nothing itself, and it returns the count from jsonizeChangeSets2.
     */
    public static int printChangeSets(ITeamRepository repo,
                                      List<IChangeSetHandle> csHandles,
                                      ChangeSetStateFactory stateFactory,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream,
                                      IScmClientConfiguration config) throws FileSystemException {

        List<String> csIds = new ArrayList<String>(csHandles.size());
        for(IChangeSetHandle csHandle : csHandles) {
            csIds.add(csHandle.getItemId().getUuidValue());
        }

        JSONObject chgs = new JSONObject();
        int num = JSONPrintUtil.jsonizeChangeSets2(chgs,
                                                   repo,
                                                   csIds,
                                                   stateFactory,
                                                   options,
                                                   printStream,
                                                   config);

        if ( config.isJSONEnabled() ){
            config.getOutputStream().print(chgs.toString());
        }

        return num;
    }

    public static List<ChangeSetSyncDTO> getChangeSets2(String repoUrl,
                                                        List<String> csIds,
                                                        boolean includeChanges,
                                                        IFilesystemRestClient client,
                                                        IScmClientConfiguration config) throws FileSystemException {
        // Shorthand with OSLC links and unchanged files left out.
        return getChangeSets2(repoUrl, csIds, includeChanges,  false /* includeOslcLinks */, false /* includeUnchangedFiles */, client, config);
    }

    public static List<ChangeSetSyncDTO> getChangeSets2(String repoUrl,
                                                        List<String> csIds,
                                                        boolean includeChanges,
                                                        boolean includeOslcLinks,
                                                        boolean includeUnchangedFiles,
                                                        IFilesystemRestClient client,
                                                        IScmClientConfiguration config) throws FileSystemException {
        // Shorthand with no context item.
        return getChangeSets2(repoUrl, null, null, csIds, includeChanges, includeOslcLinks, includeUnchangedFiles, client, config);
    }

    /**
     * Fetches change sets from the repository in one request and returns them in the order of
     * csIds. includeChanges also switches on folders in change lists. A context is attached only
     * when contextId is non-null, and it reuses the repository URL. A TeamRepositoryException is
     * wrapped by StatusHelper with the repository URL and thrown.
     */
    public static List<ChangeSetSyncDTO> getChangeSets2(String repoUrl,
                                                        String contextId,
                                                        String contextType,
                                                        List<String> csIds,
                                                        boolean includeChanges,
                                                        boolean includeOslcLinks,
                                                        boolean includeUnchangedFiles,
                                                        IFilesystemRestClient client,
                                                        IScmClientConfiguration config) throws FileSystemException {

        ParmsGetChangeSets parms = new ParmsGetChangeSets();
        parms.repositoryUrl = repoUrl;

        parms.settings = new ParmsResolveChangeSet();
        parms.settings.includeChanges = includeChanges;
        parms.settings.includeFoldersInChangeLists = includeChanges;
        parms.settings.includeOslcLinks = includeOslcLinks;
        parms.settings.includeUnchangedFiles = includeUnchangedFiles;

        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);
        if (contextId != null) {
            parms.settings.context = new ParmsContext();
            parms.settings.context.repositoryUrl = repoUrl;
            parms.settings.context.itemId = contextId;
            parms.settings.context.type = contextType;
        }

        ChangeSetSyncDTO[] changeSetsSync;
        try{
            changeSetsSync = client.postGetChangeSets(parms, null /* monitor */);
        } catch (TeamRepositoryException e){
            throw StatusHelper.wrap(Messages.PendingChangesUtil_GET_CHANGESETS_FAILURE, e,
                config.getWrappedErrorStream(), parms.repositoryUrl );
        }

        // Return the change sets in the order they were requested
        List<ChangeSetSyncDTO> csList = new ArrayList<ChangeSetSyncDTO>(changeSetsSync.length);
        for (String csId : csIds) {
            for (ChangeSetSyncDTO cs : changeSetsSync) {
                if (csId.equals(cs.getChangeSetItemId())) {
                    csList.add(cs);
                    break;
                }
            }
        }
        return csList;
    }
    public static int printChangeSets2(ITeamRepository repo,
                                       List<String> csIds,
                                       ChangeSetStateFactory stateFactory,
                                       PendingChangesOptions options,
                                       IndentingPrintStream printStream,
                                       IFilesystemRestClient client,
                                       IScmClientConfiguration config, Map<String, DeliveryInfo> deliveryInfo, Map<String, List<BaselineDeliveryInfo>> baselineDeliverInfoMap) throws FileSystemException {
        // Shorthand with no context item.
        return printChangeSets2(repo, null, null, csIds, stateFactory, options, printStream, client, config, deliveryInfo, baselineDeliverInfoMap);
    }

    /**
     * Fetches the change sets, asking for changes, OSLC links and unchanged files according to the
     * matching printer ids, builds the version-id map, and prints everything under the default
     * "changes" key.
     */
    public static int printChangeSets2(ITeamRepository repo,
                                       String contextId,
                                       String contextType,
                                       List<String> csIds,
                                       ChangeSetStateFactory stateFactory,
                                       PendingChangesOptions options,
                                       IndentingPrintStream printStream,
                                       IFilesystemRestClient client,
                                       IScmClientConfiguration config,
                                       Map<String, DeliveryInfo> deliveryInfo,
                                       Map<String, List<BaselineDeliveryInfo>> baselineDeliverInfoMap) throws FileSystemException {

        List<ChangeSetSyncDTO> csList = getChangeSets2(
            repo.getRepositoryURI(),
            contextId,
            contextType,
            csIds,
            options.isPrinterEnabled(PendingChangesOptions.CHANGE),
            options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK),
            options.isPrinterEnabled(PendingChangesOptions.INCLUDE_UNCHANGED_FILES),
            client,
            config);

        // Map of SCM state ids to their version identifiers
        Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers = buildVersionIdMap(repo, csList, options, config);

        return printChangeSets(null,  csList, stateFactory, options, printStream, client, config, deliveryInfo, stateId2VersionIdentifiers, baselineDeliverInfoMap);
    }

    /**
     * Returns an empty map unless a version-id printer is on. Otherwise it gathers the before,
     * after and merge state ids of file changes as keys with null values (the map also removes
     * duplicates), asks the repository for all of them in one call, and fills in each returned
     * identifier by state id. A state id the server does not return keeps a null value. The
     * repository object must also be an IClientLibraryContext for the service lookup to work.
     */
    public static Map<String, ScmVersionableIdentifier> buildVersionIdMap(ITeamRepository repo, List<ChangeSetSyncDTO> csList, PendingChangesOptions options, IScmClientConfiguration config) throws FileSystemException {

        Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers = new HashMap<String, ScmVersionableIdentifier>();
        if (options.isPrinterEnabled(PendingChangesOptions.SHOW_LONG_VERSION_ID)
                                 || options.isPrinterEnabled(PendingChangesOptions.SHOW_SHORT_VERSION_ID)) {

            // build a list of state ids to be used for requesting versionable identifiers
            for (ChangeSetSyncDTO csDto : csList) {
                for (ChangeFolderSyncDTO changeFolderDto : csDto.getChanges()) {

                    for (ChangeSyncDTO changeDto : changeFolderDto.getChanges()) {
                        // Only file changes take part; folder and other versionables add no state
                        // ids, so makeVidForChange finds no identifiers for them.
                        if (changeDto.getVersionableItemType().equals("file")) {    //$NON-NLS-1$

                            String beforeState = changeDto.getBeforeStateId();
                            if (beforeState != null) {
                                stateId2VersionIdentifiers.put(beforeState, null);
                            }

                            String afterState = changeDto.getAfterStateId();
                            if (afterState != null) {
                                stateId2VersionIdentifiers.put(afterState, null);
                            }

                            for (String mergeStateId: changeDto.getMergeStates()) {
                                stateId2VersionIdentifiers.put(mergeStateId, null);
                            }
                        }
                    }
                }
            }

            IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext) repo).getServiceInterface(IScmRichClientRestService.class);
            ScmVersionableIdentifierList idList = RepoUtil.getVersionIdentifiers(scmService, stateId2VersionIdentifiers.keySet(), config);
            for (ScmVersionableIdentifier vid: idList.getVersionableIdentifiers()) {
                stateId2VersionIdentifiers.put(vid.getStateId(), vid);
            }
        }

        return stateId2VersionIdentifiers;
    }


    /**
     * Prints the change sets in the array that pass the CHANGESET filter. The type header and
     * title appear once, before the first passing entry, and only while the CHANGESET printer is
     * on; each change set goes one level under the title. The returned value is the number of
     * change sets printed, and a null array returns 0.
     */
    public static int printChangeSets( String changeSetTypeHeader,
                                   String repoUrl,
                                   JSONArray changeSets,
                                   PendingChangesOptions options,
                                   IndentingPrintStream printStream){

        if(changeSets == null)
            return 0;

        IndentingPrintStream printChangeSetStream = printStream;

        boolean printHeader = true;
        int changeSetCount = 0;

        for(Object val:changeSets){

            JSONObject chg = (JSONObject)val;
            String itemId = (String)chg.get("uuid");
            if(!options.isInFilter(UUID.valueOf(itemId),
                                   PendingChangesOptions.CHANGESET )){
                continue;
            }

            // When the caller passes no URL, the first passing entry's "url" is taken and then
            // kept for every later entry in the array.
            repoUrl = (repoUrl == null) ? (String)chg.get("url"): repoUrl;

            if(printHeader && options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {

                if (changeSetTypeHeader != null && changeSetTypeHeader.length() > 0) {
                    printChangeSetStream.println(changeSetTypeHeader);
                    printChangeSetStream = printChangeSetStream.indent();
                }
                printChangeSetStream.println(Messages.PendingChangesUtil_49);

                printHeader = false;
            }
            printChangeSet(chg, repoUrl, options, printChangeSetStream.indent());
            changeSetCount++;
        }
        // The post-increment hands back the value held before the increment, so the result is the
        // number of change sets printed.
        return changeSetCount++;
    }

    public static void printChangeSet(JSONObject changeSet,
                                      String repoUrl,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream) {
        printChangeSet(changeSet, repoUrl, options, printStream, null);
    }

    /**
     * Prints one change set and the sections the options ask for: header, verbose delivery lines,
     * component, modified date, changes with hidden and inaccessible counts, work items, change
     * requests, and port source. Delivery information is looked up by the change set's uuid only
     * when a map is given and DELIVERY_INFO is on.
     */
    public static void printChangeSet(JSONObject changeSet,
                                      String repoUrl,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream,
                                      Map<String, DeliveryInfo> deliveryInfo
                                      ){


        DeliveryInfo info = null;
        if(deliveryInfo != null && options.isPrinterEnabled(PendingChangesOptions.DELIVERY_INFO)) {
            info = deliveryInfo.get(changeSet.get("uuid"));
        }

        if(options.isPrinterEnabled(PendingChangesOptions.CHANGESET)){
            String prefix = null;
            if(options.isPrinterEnabled(PendingChangesOptions.COMBINED_CHANGESETS_AND_BASELINES)){
                // Reassigning the stream here shifts every later section of this change set one
                // level deeper too, keeping its details nested under the prefixed header.
                printStream = printStream.indent();
                prefix = Messages.PendingChangesUtil_CHANGE_SET_PREFIX;
            }
            printChangeSetHeader(changeSet, repoUrl, prefix, info, options, printStream);
        }

        if (options.isVerbose() && info != null && options.isPrinterEnabled(PendingChangesOptions.DELIVERY_INFO)) {
            String creator = (String) changeSet.get("author");
            // When DATE_MODIFIED is on, the date gets its own line further down, so the created-by
            // line here leaves the date out.
            if(options != null && options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)){
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, creator));
            } else {
                String creationDate = (String)changeSet.get("modified");
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_CREATED_BY_2, creator, creationDate));
            }

            if(info != null){
                printStream.indent().println(
                    NLS.bind(Messages.PendingChangesUtil_ADDED_BY,
                             info.getDeliveredBy(),
                             info.getDeliveryDate()));
            }
        }

        if(options.isPrinterEnabled(PendingChangesOptions.COMP_LISTING_FOR_CS)) {
            JSONObject comp = (JSONObject)changeSet.get("component");
            String compName =  (String) comp.get("name");
            String compId = (String) comp.get("uuid");
            String url = (String)comp.get("url");
            String compAlias = AliasUtil.alias(UUID.valueOf(compId), url, RepoUtil.ItemType.COMPONENT);
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_COMP_LISTING_FOR_CS, compAlias, compName));
        }

        if(options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)) {
            printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_52, changeSet.get("modified")));
        }

        if(options.isPrinterEnabled(PendingChangesOptions.CHANGE)){
            boolean isCSActive = false;
            JSONObject changeSetState = (JSONObject)changeSet.get("state");
            // A missing "active" flag counts as inactive, which makes printChanges drop
            // inaccessible changes.
            if(changeSetState.get("active") != null) {
                isCSActive = (Boolean)changeSetState.get("active");
            }
            printChanges(
                (JSONArray)changeSet.get("changes"),
                (String)changeSet.get("url"),
                isCSActive,
                options,
                printStream.indent());
            int hiddenChgs = 0;
            if(changeSet.get("hidden-changes") != null) {
                hiddenChgs = (Integer)changeSet.get("hidden-changes");
            }
            // One hidden change uses a singular message, more than one uses the counted message,
            // and zero or a missing count prints nothing; for example 3 gives the counted message
            // bound to 3.
            if(hiddenChgs == 1) {
                printStream.indent().println(Messages.PendingChangesUtil_ONE_HIDDEN_CHANGE);
            } else if (hiddenChgs > 1) {
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_HIDDEN_CHANGES, hiddenChgs));
            }

            // The inaccessible count is printed whenever the key is present, even when its value
            // is 0.
            if (changeSet.get("inaccessible-changes") != null) {
                int inaccessibleChanges = (Integer)changeSet.get("inaccessible-changes");
                printStream.indent().println(NLS.bind(Messages.PendingChangesUtil_INACCESSIBLE_CHANGES, inaccessibleChanges));
            }
        }
        if(options.isPrinterEnabled(PendingChangesOptions.WORK_ITEM)){
            printWorkItems(
                (JSONArray)changeSet.get("workitems"),
                (String)changeSet.get("url"),
                options,
                printStream.indent());
        }
        if (options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK)) {
            printOslcLinks(
                (JSONArray)changeSet.get("change-requests"),
                options,
                printStream.indent());
        }

        if (options.isPrinterEnabled(PendingChangesOptions.SOURCE)) {
            JSONObject changeSetState = (JSONObject)changeSet.get("state");

            // only print the port source when this changeset is not itself the source
            if ((Boolean)changeSetState.get("is_source") == false) {
                printPortSource(changeSet,
                        Messages.PendingChangesUtil_SOURCE,
                        options,
                        printStream);
            }
        }
    }
    /**
     * Prints one combined-history line for a baseline from the entry's own fields: a selector (the
     * no-id form when there is no "id"), the sanitized comment or the PendingChangesUtil_13 text
     * when it is empty, created-by from contributor and creation date, and added-by from
     * "added-by" and "date-added".
     */
    public static void printBaselineDeliveryInfo( JSONObject baseline,
                                                  String repoUrl,
                                                  PendingChangesOptions options,
                                                  IndentingPrintStream printStream,
                                                  Map<String, DeliveryInfo> deliveryInfo)
    {
        String selector;
        if(baseline.get("id") != null)
            selector = AliasUtil.selector(((Integer) baseline.get("id")).intValue(), (String) baseline.get("name"),
                    UUID.valueOf((String) baseline.get("uuid")), repoUrl,
                    RepoUtil.ItemType.BASELINE);
        else selector = AliasUtil.selectorWithNoIdAndName();
        String comment = (String)baseline.get("comment");
        if(comment == null || comment.isEmpty())
            comment = Messages.PendingChangesUtil_13;
        else comment = SubcommandUtil.sanitizeText(comment);
        comment = NLS.bind(Messages.PendingChangesUtil_38, comment);
        String creationBy = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_2, baseline.get("contributor"),
                baseline.get("creationDate"));
        String addedBy = null;
        String deliveredBy = (String)baseline.get("added-by");
        String deliveryDate  = (String)baseline.get("date-added");
        addedBy = NLS.bind(Messages.PendingChangesUtil_ADDED_BY, deliveredBy, deliveryDate);
        String message = Messages.PendingChangesUtil_BASELINE_HISTORY;
        printStream.println(NLS.bind(message, new String[] {selector, comment, creationBy, addedBy}));
    }

    /**
     * Shorthand with no prefix and no delivery information.
     */
    public static void printChangeSetHeader( JSONObject changeSet,
                                             String repoUrl,
                                             PendingChangesOptions options,
                                             IndentingPrintStream printStream) {
        printChangeSetHeader(changeSet, repoUrl, null, null, options, printStream);
    }

    /**
     * Builds one header line from alias, flags, summary, author and planned-for text, all fed into
     * the six-slot PendingChangesUtil_CHANGESET_INFO template in one of three orders. Without
     * delivery info: alias, flags, author, optional date, summary, planned-for. Verbose with
     * delivery info: author and delivery slots are left empty, because printChangeSet prints them
     * on separate lines. Otherwise: summary, planned-for, then author and added-by texts. A
     * prefix, when given, wraps the finished line. options may be null here.
     */
    public static void printChangeSetHeader(JSONObject changeSet,
                                            String repoUrl,
                                            String prefix,
                                            DeliveryInfo deliveryInfo,
                                            PendingChangesOptions options,
                                            IndentingPrintStream printStream) {
        String itemId = (String)changeSet.get("uuid");
        String   url  =  repoUrl;
        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.CHANGESET);
        // A change set without an alias gets empty text rather than a wrapped empty alias.
        if(alias == null) {
            alias = ""; //$NON-NLS-1$
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }
        String flags = getChangeSetStateString((JSONObject)changeSet.get("state"));
        String summary = formatChangeSetSummary(changeSet);
        String authorName = (String)changeSet.get("author");
        String plannedForValue = (String)changeSet.get("planned_for");
        String plannedFor = "";
        if (plannedForValue != null && !plannedForValue.isEmpty()) {
        	plannedFor = NLS.bind(Messages.PendingChangesUtil_PLANNED_FOR, plannedForValue);
        }

        String changeSetInfo;
        if(deliveryInfo == null){

        	String dateModified = "";
        	// The date goes in the header only when DATE_MODIFIED is off, since otherwise
        	// printChangeSet prints it on its own line, and only when the change set carries
        	// "modified".
        	if (shouldPutDateInHeader(options) && changeSet.containsKey("modified")) {
        		dateModified = (String)changeSet.get("modified");
        	}

            changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO,
                    new String[] {alias, flags, authorName, dateModified, summary, plannedFor });
        } else {

            if(options != null && options.isVerbose()) {
                changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO,
                    new String[] {alias, flags, summary, "", "", plannedFor });
            } else {
            	String authorInfo = getAuthorInfo(shouldPutDateInHeader(options), authorName, changeSet);
            	String addedBy = NLS.bind(Messages.PendingChangesUtil_ADDED_BY, deliveryInfo.getDeliveredBy(),
                        deliveryInfo.getDeliveryDate());
                changeSetInfo = NLS.bind(Messages.PendingChangesUtil_CHANGESET_INFO,
                    new String[] {alias, flags, summary, plannedFor, authorInfo, addedBy });
            }
        }
        if (prefix != null) {
           changeSetInfo = NLS.bind(Messages.PendingChangesUtil_PREFIX_CHANGESET_INFO, new String[] {prefix, changeSetInfo});
        }
        printStream.println(changeSetInfo);
    }

	/**
	 * Returns true unless DATE_MODIFIED is on; null options also give true, so a header printed
	 * without options carries the date.
	 */
	private static boolean shouldPutDateInHeader(PendingChangesOptions options) {
		if (options != null && options.isPrinterEnabled(PendingChangesOptions.DATE_MODIFIED)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the created-by text: with the date when putDateInHeader is true and a "modified"
	 * value exists, otherwise the author alone.
	 */
	private static String getAuthorInfo(boolean putDateInHeader, String authorName, JSONObject changeSet) {
		String authorInfo;
		if(putDateInHeader){
		    String dateModified = (String)changeSet.get("modified");
		    if(dateModified == null){
		         authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, authorName);
		    }else{
		         authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_2, authorName, dateModified);
		    }
		}else{
		     authorInfo = NLS.bind(Messages.PendingChangesUtil_CREATED_BY_1, authorName);
		}
		return authorInfo;
	}

	/**
	 * Builds the quoted summary. "comment" must be present, and it is compared with the
	 * PendingChangesUtil_13 text to detect a change set with no comment. A work item label has its
	 * quotes removed and its first space turned into ": "; for example label 123 Fix crash with
	 * comment tidy gives "123: Fix crash" - "tidy", and with no comment just "123: Fix crash".
	 */
	private static String formatChangeSetSummary(JSONObject changeSet) {
		String comment = (String)changeSet.get("comment");
		String workItemLabel = (String)changeSet.get("workitem-label");
		boolean noComment = comment.equals(Messages.PendingChangesUtil_13);
		// wrap comment in double quotes
		comment = "\"" + comment + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		if (workItemLabel == null)
			return comment;

		// remove any double quotes in the work item label
		workItemLabel = workItemLabel.replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// replace the first space in the label with ": "
		workItemLabel = workItemLabel.replaceFirst(" ", ": "); //$NON-NLS-1$ //$NON-NLS-2$
		// wrap work item label in double quotes
		workItemLabel = "\"" + workItemLabel + "\""; //$NON-NLS-1$ //$NON-NLS-2$

		if (noComment) {
			// don't add trailing hyphen if no comment
			return workItemLabel;
		}
		else {
			return workItemLabel + " - " + comment; //$NON-NLS-1$
		}
	}

    /**
     * Pairs a workspace's JSON with its repository; the fields and constructor have package
     * access, so only code in this package can build or read an entry.
     */
    public static class WSEntry {
        JSONObject obj;
        ITeamRepository repo;

        WSEntry(JSONObject obj, ITeamRepository repo){
            this.obj = obj;
            this.repo = repo;
        }
    }

    /**
     * Builds the five-character change-set flag string. Position 1 is > for the current merge
     * target, else M when it has a source, else S when it is a source, else -. Position 2 is * for
     * current. Position 3 is l when linked, else ! for a potential conflict. Position 4 is # for a
     * conflict. Position 5 is @ when active, $ otherwise. Only current_merge_target and current
     * may be missing; the other keys are unboxed. For example an active current change set with
     * nothing else set gives "-*--@".
     */
    public static String getChangeSetStateString(JSONObject changeSetState){

        boolean currentTarget = getBooleanValue(changeSetState.get("current_merge_target"), false);
        boolean hasSource = (Boolean)changeSetState.get("has_source");
        boolean isSource = (Boolean)changeSetState.get("is_source");
        boolean isLinked = (Boolean)changeSetState.get("is_linked");
        String flags = (currentTarget ? ">" : //$NON-NLS-1$
                          hasSource ? "M" : //$NON-NLS-1$
                          isSource ? "S" : //$NON-NLS-1$
                          "-") + //$NON-NLS-1$
                       (getBooleanValue(changeSetState.get("current"), false) ? "*" : "-") + //$NON-NLS-1$ //$NON-NLS-2$
                       (isLinked ? "l" : //$NON-NLS-1$
                        ((Boolean)changeSetState.get("potential_conflict")) ? "!" : "-") + //$NON-NLS-1$ //$NON-NLS-2$
                       (((Boolean)changeSetState.get("conflict")) ? "#" : "-") + //$NON-NLS-1$ //$NON-NLS-2$
                       (((Boolean)changeSetState.get("active")) ? "@" : "$"); //$NON-NLS-1$ //$NON-NLS-2$
        return flags;
    }

    /**
     * Returns the Boolean's value, or the default for null or any non-Boolean value.
     */
    private static boolean getBooleanValue(Object property, boolean defaultBoolean) {
        if(property instanceof Boolean){
            Boolean b = (Boolean)property;
            return b.booleanValue();
        }
        return defaultBoolean;
    }

    /**
     * Prints a change set's changes one level under a header. Inaccessible changes are skipped
     * when the change set is inactive, and the header is printed only before the first change
     * actually printed, so a set whose changes are all skipped, or a null array, prints nothing.
     */
    public static void printChanges(JSONArray changes,
                                    String repoUri,
                                    boolean isCSActive,
                                    PendingChangesOptions options,
                                    IndentingPrintStream printStream){
        boolean displayHeader = true;
        if (changes != null) {
            for (Object val : changes) {
                JSONObject change= (JSONObject)val;
                boolean inaccessibleChange = false;
                if (change.get("inaccessible-change") != null)
                    inaccessibleChange = ((Boolean)change.get("inaccessible-change")).booleanValue();
                if ( !isCSActive && inaccessibleChange )
                    // We've got an inactive changeset that is inaccessible. Don't print it.
                    continue;
                if ( displayHeader) {
                    printStream.println(Messages.PendingChangesUtil_80);
                    displayHeader = false;
                }

                printChange(change, repoUri, inaccessibleChange,  options, printStream.indent());
            }
        }
    }

    /**
     * Builds a change line from the JSON: a moved item shows its new and old paths through
     * PATH_MOVED, the state is the five-character flag string, and a version-id text is added when
     * enabled.
     */
    public static void printChange(
        JSONObject change,
        String repoUri,
        boolean inaccessibleChange,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        String changePath = (String)change.get("path");
        String newPath = (String)change.get("new-path");

        if(newPath != null)
            changePath = NLS.bind(Messages.PendingChangesUtil_PATH_MOVED, newPath, changePath);

        String changeState = getChangeStateString((JSONObject)change.get("state"));
        String versionableItemId = (String)change.get("uuid");
        String versionableStateId = (String)change.get("state-id");

        String vid = makeVidForChange(change, options);

        printChange(changeState, changePath, versionableItemId, versionableStateId, repoUri, inaccessibleChange, vid, options, printStream);
    }

    /**
     * Builds "before → after" version-id text, or returns null when no version-id printer is on.
     * The long id wins over the short one. A missing before version prints ? when the change has a
     * "before-state" key and empty text otherwise; a missing after version prints empty text for a
     * delete and ? otherwise. Merged versions are appended to the before text in ascending numeric
     * order, one ", ?" per merge without an id; for example before 3 with merges 7, 5 and one
     * missing gives "3, 5, 7, ?".
     */
    public static String makeVidForChange(JSONObject change, PendingChangesOptions options) {

        // is version-id printing even enabled?
        if (!(options.isPrinterEnabled(PendingChangesOptions.SHOW_LONG_VERSION_ID) || options.isPrinterEnabled(PendingChangesOptions.SHOW_SHORT_VERSION_ID))) {
            return null;
        }

        Map<String, ?> beforeVid = (Map<String, ?>)change.get("before_version");
        Map<String, ?> afterVid = (Map<String, ?>)change.get("after_version");

        boolean beforeStateExists = true;
        if(beforeVid == null){
            beforeStateExists = change.containsKey("before-state");
            beforeVid = Collections.emptyMap();
        }

        boolean afterStateExists = true;
        if(afterVid == null){
            // For a change without an after version, the nested state must hold a "delete" flag,
            // since it is unboxed.
            afterStateExists = !(Boolean)((JSONObject)change.get("state")).get("delete");
            afterVid = Collections.emptyMap();
        }

        String VERSION_ID_KEY;
        if (options.isPrinterEnabled(PendingChangesOptions.SHOW_LONG_VERSION_ID)) {
            VERSION_ID_KEY = "long-id";
        } else if (options.isPrinterEnabled(PendingChangesOptions.SHOW_SHORT_VERSION_ID)) {
            VERSION_ID_KEY = "short-id";
        } else {
            return null;
        }
        String before = (String)beforeVid.get(VERSION_ID_KEY);
        String after = (String)afterVid.get(VERSION_ID_KEY);

        if (before == null) {
            if (beforeStateExists) {
                before = "?";  //$NON-NLS-1$
            } else {
                before = "";  //$NON-NLS-1$
            }
        }
        if (after == null) {
            if (afterStateExists) {
                after = "?";  //$NON-NLS-1$
            } else {
                after = "";  //$NON-NLS-1$
            }
        }

        JSONArray merges = (JSONArray)change.get("merges");
        if (merges != null && merges.size() > 0) {
            // A TreeSet sorts merge ids numerically and drops repeats; each id must parse as a
            // long.
            TreeSet<Long> ids = new TreeSet<Long>();
            int missingVidCount = 0;
            for (Object mergeObj: merges) {
                JSONObject merge = (JSONObject) mergeObj;
                JSONObject vid = (JSONObject)merge.get("version");
                if (vid != null) {
                    String mergeId = (String)vid.get(VERSION_ID_KEY);
                    if (mergeId != null) {
                        ids.add(Long.parseLong(mergeId));
                    } else {
                        missingVidCount += 1;
                    }
                } else {
                    missingVidCount += 1;
                }
            }

            // With no known merge id and both ends unknown the text would carry nothing useful, so
            // null is returned and the line prints without a version id, even if some merges
            // lacked ids.
            if (ids.isEmpty() && "?".equals(before) && "?".equals(after)) { //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }

            if (ids.size() > 0) {
                StringBuilder out = new StringBuilder(before);
                for (Long l: ids) {
                    out.append(", "); //$NON-NLS-1$
                    out.append(l.toString());
                }
                before = out.toString();
            }
            if (missingVidCount > 0) {
                StringBuilder buf = new StringBuilder(before);
                for (int i = 0; i < missingVidCount; ++i) {
                    buf.append(", ?"); //$NON-NLS-1$
                }
                before = buf.toString();
            }
        }

        return NLS.bind(Messages.PendingChangesUtil_OLD_STATE_ID_BECOMES_NEW_STATE_ID, before, after);
    }

    /**
     * Formats one change line in one of three layouts. With both VERSIONABLE_SELECTOR and
     * VERSIONABLE_STATE_SELECTOR: raw item id and state id. With VERSIONABLE_SELECTOR only: the
     * item's alias, or empty text when it has none. Otherwise: state and path alone. The first two
     * layouts have separate templates for inaccessible changes and for lines with a version id;
     * the third has only the inaccessible variant.
     */
    public static void printChange(
        String changeState,
        String changePath,
        String versionableItemId,
        String versionableStateId,
        String repoUri,
        boolean inaccessibleChange,
        String vid,
        PendingChangesOptions options,
        IndentingPrintStream printStream) {

        String message;
        if(options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_SELECTOR) && options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_STATE_SELECTOR)) {
            String messagePropStr;
            if (vid == null) {
                messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_144_1 : Messages.PendingChangesUtil_144;
            } else {
                messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_IDS_INACCESSIBLE_WITH_VID : Messages.PendingChangesUtil_IDS_ACCESSIBLE_WITH_VID;
            }
            message = NLS.bind(messagePropStr,
                               new Object[] {
                                   changeState,
                                   versionableItemId,
                                   versionableStateId,
                                   changePath, vid
                               });
        } else if(options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_SELECTOR)) {
            String messagePropStr;
            if (vid == null) {
                messagePropStr = inaccessibleChange? Messages.PendingChangesUtil_143_1 : Messages.PendingChangesUtil_143;
            } else {
                messagePropStr = inaccessibleChange? Messages.PendingChangesUtil_NOID_INACCESSIBLE_WITH_VID : Messages.PendingChangesUtil_NOID_ACCESSIBLE_WITH_VID;
            }
            String itemAlias = AliasUtil.alias(versionableItemId, repoUri, RepoUtil.ItemType.VERSIONABLE);
            if(itemAlias == null) {
                itemAlias = "";
            }
            message = NLS.bind(messagePropStr, new Object[] {
                changeState, itemAlias, changePath, vid
            });
        } else {
            String messagePropStr = inaccessibleChange ? Messages.PendingChangesUtil_18_1 : Messages.PendingChangesUtil_18;
            message = NLS.bind(messagePropStr, changeState, changePath);
        }
        printStream.println(message);
    }

    /**
     * Prints the current port and then the pending port queue. PREFIX_PORTS is switched on in the
     * shared options first, so the current port header shows labeled source and target lines, and
     * the setting stays on for later use of the same options.
     */
    public static void printPorts(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {

        options.enablePrinter(PendingChangesUtil.PendingChangesOptions.PREFIX_PORTS);

        printCurrentPort(repoUrl, outerObj, options, printStream);

        printPendingPorts(outerObj, options, printStream);
    }

    /**
     * Prints nothing unless "current-merge" exists; otherwise a title, the port's source and
     * target one level in, and, with CURRENT_PORT_EXPAND, its changes at that same level.
     */
    public static void printCurrentPort(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {

        JSONObject portObj = (JSONObject)outerObj.get("current-merge");
        if (portObj != null) {

            printStream.println(Messages.PendingChangesUtil_CURRENT_PORT);

            printCurrentPortHeader(portObj, options, printStream.indent());

            if (options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_EXPAND)) {
                printPortChanges(repoUrl, portObj, options, printStream.indent());
            }
        }
    }

    /**
     * With PREFIX_PORTS on, prints the source and the target change set, each with its label;
     * without it, only the unlabeled source is printed. The port must have a "target" object when
     * prefixes are on.
     */
    public static void printCurrentPortHeader(
        JSONObject portObj,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        boolean printPorts = options.isPrinterEnabled(PendingChangesOptions.PREFIX_PORTS);

        printPortSource(portObj, printPorts ? Messages.PendingChangesUtil_SOURCE : null, options, printStream);

        if (printPorts) {
            JSONObject targetObj = (JSONObject)portObj.get("target");
            printChangeSetHeader(targetObj, (String)targetObj.get("url"),
                    Messages.PendingChangesUtil_TARGET, null, options, printStream);
        }
    }

    /**
     * Prints a port's source: a change set header for type "changeset", or the description for
     * type "patch", wrapped with the prefix when one is given. A missing port, a missing source,
     * or any other type prints nothing.
     */
    public static void printPortSource(
        JSONObject portObj,
        String prefix,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        if (portObj == null)
            return;

        JSONObject sourceObj = (JSONObject)portObj.get("source");
        if (sourceObj == null)
            return;

        String type = (String)sourceObj.get("type");
        if (type != null && type.equals("changeset")) {

            printChangeSetHeader(sourceObj, (String)sourceObj.get("url"),
                    prefix, null, options, printStream);
        }
        else if (type != null && type.equals("patch")) {

            String desc = (String)sourceObj.get("description");
            if (prefix != null) {
                desc = NLS.bind(Messages.PendingChangesUtil_PREFIX_CHANGESET_INFO, new String[] {prefix, desc});
            }
            printStream.println(desc);
        }
    }

    /**
     * The changes title is printed even when the port has no "changes" array, and each change then
     * goes one level under it.
     */
    public static void printPortChanges(
        String repoUrl,
        JSONObject outerObj,
        PendingChangesOptions options,
        IndentingPrintStream printStream) {

        IndentingPrintStream printChangesStream = printStream;
        printChangesStream.println(Messages.PendingChangesUtil_80);

        JSONArray changesObj = (JSONArray)outerObj.get("changes");
        if (changesObj != null) {
            for (Object obj: changesObj) {
                JSONObject changeObj = (JSONObject) obj;

                printPortChange (repoUrl, changeObj, options, false, printChangesStream.indent());
            }
        }
    }

    /**
     * Prints one port change, its details, and possibly its child changes. With
     * CURRENT_PORT_UNRESOLVED on, resolved changes are skipped together with their children.
     * Children are listed when this change's parent is missing, or when it is already a child, so
     * the recursion continues down the whole subtree. "resolved" and "incidentals" must be
     * present.
     */
    public static void printPortChange (
        String repoUrl,
        JSONObject changeObj,
        PendingChangesOptions options,
        boolean isChildChange,
        IndentingPrintStream printStream){

        boolean isResolved = (Boolean)changeObj.get("resolved");
        boolean showUnresolved = options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_UNRESOLVED);

        if (showUnresolved && isResolved)
            return;

        // Print this change
        printPortChangeHeader(repoUrl, changeObj, options, isChildChange, printStream);
        printChangeDetails(repoUrl, changeObj, options, printStream);

        // Child changes are listed under a change whose parent folder is missing
        JSONArray incidentalsObj = (JSONArray)changeObj.get("incidentals");
        if(incidentalsObj.contains("parent_missing") || isChildChange) {
            JSONArray childChangesObj = (JSONArray)changeObj.get("child-changes");
            if (childChangesObj != null) {
                for (Object childObj: childChangesObj) {
                    JSONObject childChangeObj = (JSONObject)childObj;

                    if (childChangeObj != null){
                        printPortChange(repoUrl, childChangeObj, options, true, printStream.indent());
                    }
                }
            }
        }
    }

    /**
     * Formats a port change line: a three-character state string, the versionable alias, and the
     * path with name; a child shows only its name, since its parent path is implied by the line
     * above. Known incidentals become message texts and others print as their raw string, joined
     * by ") (" inside PendingChangesUtil_75; for example parent_missing plus foo gives the orphan
     * text, then ") (", then foo. With no incidentals the shorter PendingChangesUtil_143 form is
     * used.
     */
    public static void printPortChangeHeader(
        String repoUrl,
        JSONObject changeObj,
        PendingChangesOptions options,
        boolean isChildChange,
        IndentingPrintStream printStream){

        String changeType = changeObj.get("change-type").toString();
        String state = getPortChangeStateString(
            (Boolean)changeObj.get("resolved"),
            changeObj.get("kind").toString(),
            changeType);

        String itemId = (String)changeObj.get("uuid");
        String   url  =  repoUrl;
        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.VERSIONABLE);
        if (alias == null) {
            alias = ""; //$NON-NLS-1$
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }

        // A missing parent path hint prints as UNKNOWN so the path-and-name template always has a
        // value.
        String path = (String)changeObj.get("path-hint");
        if (path == null) {
            path = Messages.PendingChangesUtil_UNKNOWN;
        }

        String name = (String)changeObj.get("name");

        String pathName = isChildChange ? name : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, path, name);

        JSONArray incidentals = (JSONArray)changeObj.get("incidentals");
        int size = incidentals.size();
        String[] targetTypes = new String[size];
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                Object obj = incidentals.get(i);
                if (obj.equals("item_missing"))
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ABSENT;
                else if (obj.equals("parent_missing"))
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ORPHAN;
                else if (obj.equals("name_collision"))
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_DUPLICATE;
                else if (obj.equals("depends_on_change"))
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_DEPENDENT;
                else if (obj.equals("has_descendants"))
                    targetTypes[i] = Messages.PendingChangesUtil_TYPE_ASCENDANT;
                else
                    targetTypes[i] = obj.toString();
            }
            printStream.println(NLS.bind(Messages.PendingChangesUtil_75, new String[] {
                NLS.bind(Messages.AliasUtil_5, state, alias),
                pathName,
                StringUtil.join(") (", targetTypes) //$NON-NLS-1$
                }));
        }
        else {
            printStream.println(
                NLS.bind(
                    Messages.PendingChangesUtil_143, new String[] {
                        state, alias, pathName
                    }));
        }
    }

    /**
     * Prints each entry of the "details" array one level deeper than the given stream; a missing
     * array prints nothing.
     */
    public static void printChangeDetails(String repoUrl, JSONObject outerObj, PendingChangesOptions options, IndentingPrintStream printStream) {

        IndentingPrintStream printChangesStream = printStream;

        JSONArray detailsObj = (JSONArray)outerObj.get("details");
        if (detailsObj != null) {

            for (Object obj: detailsObj) {

                JSONObject detailObj = (JSONObject) obj;
                printChangeDetail (repoUrl, detailObj, options, printChangesStream.indent());

            }
        }
    }

    /**
     * Applies the same unresolved-only rule as printPortChange to a single detail before printing
     * it.
     */
    public static void printChangeDetail (
        String repoUrl,
        JSONObject detailObj,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        boolean isResolved = (Boolean)detailObj.get("resolved");
        boolean showUnresolved = options.isPrinterEnabled(PendingChangesOptions.CURRENT_PORT_UNRESOLVED);

        if (showUnresolved && isResolved)
            return;

        // Finally, print this change detail
        printChangeDetailHeader(repoUrl, detailObj, options, printStream);

    }

    /**
     * Formats one detail line from the port state string, the change alias and text chosen by the
     * detail type. Each branch reads the fields of one detail type, and a type that no branch
     * matches prints as its raw type string.
     */
    public static void printChangeDetailHeader(
        String repoUrl,
        JSONObject detailObj,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        String state = getPortChangeStateString(
            (Boolean)detailObj.get("resolved"),
            (String)detailObj.get("kind"),
            (String)detailObj.get("change-type"));

        String itemId = (String)detailObj.get("uuid");
        String url = repoUrl;
        String alias = AliasUtil.alias(itemId, url, RepoUtil.ItemType.CHANGE);

        if (alias == null) {
            alias = ""; //$NON-NLS-1$
        } else {
            alias = NLS.bind(Messages.PendingChangesUtil_85, alias);
        }

        String detailType = (String)detailObj.get("type");
        String detail = null;

        // Different detail text, depending on the detail type
        if (detailType == "property") { //$NON-NLS-1$
            String propName = (String)detailObj.get("property-name");
            String beforeValue = (String)detailObj.get("before-value");
            String afterValue = (String)detailObj.get("after-value");
            String propDetail = null;

            // A property with no before value counts as added and one with no after value as
            // removed; only with both values present are they shown side by side.
            if (beforeValue == null) {
                propDetail = Messages.PendingChangesUtil_ADDED;
            } else if (afterValue == null) {
                propDetail = Messages.PendingChangesUtil_REMOVED;
            } else {
                propDetail = NLS.bind(Messages.PendingChangesUtil_MODIFIED, beforeValue, afterValue);
            }
            detail = NLS.bind(Messages.PendingChangesUtil_PROPERTY_DESCRIPTION, new String[] {propName, propDetail});
        }
        else if (detailType == "content-type") { //$NON-NLS-1$
            String beforeValue = (String)detailObj.get("before-value");
            String afterValue = (String)detailObj.get("after-value");
            String contDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_CONTENT_TYPE_DETAIL, contDetail);
        }
        else if (detailType == "line-delimiter") { //$NON-NLS-1$
            String beforeValue = (String)detailObj.get("before-line-delimiter");
            String afterValue = (String)detailObj.get("after-line-delimiter");
            String delimDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_LINE_DELIMITER_DETAIL, delimDetail);
        }
        else if (detailType == "encoding") { //$NON-NLS-1$
            String beforeValue = (String)detailObj.get("before-encoding");
            String afterValue = (String)detailObj.get("after-encoding");
            String encDetail = NLS.bind(Messages.PendingChangesUtil_CHANGED, beforeValue, afterValue);
            detail = NLS.bind(Messages.PendingChangesUtil_ENCODING_DETAIL, encDetail);
        }
        else if (detailType == "execute") { //$NON-NLS-1$
            String execute = detailObj.get("is-executable").toString();
            detail = NLS.bind(Messages.PendingChangesUtil_EXECUTABLE_TOGGLED, execute);
        }
        else if (detailType == "move") { //$NON-NLS-1$
            String beforeName = (String)detailObj.get("before-name");
            String afterName = (String)detailObj.get("after-name");
            String beforeParentId = (String)detailObj.get("before-parent-id");
            String afterParentId = (String)detailObj.get("after-parent-id");
            String beforeParentPath = (String)detailObj.get("before-parent-path");
            String afterParentPath = (String)detailObj.get("after-parent-path");

            // The same parent id before and after means the item was only renamed; the parent ids
            // must be present for this comparison.
            if (beforeParentId.equals(afterParentId)) {
                detail = NLS.bind(Messages.PendingChangesUtil_RENAMED, beforeName, afterName);
            }
            else {
                if (beforeParentPath == null) {
                    beforeParentPath = Messages.PendingChangesUtil_UNKNOWN;
                }
                if (afterParentPath == null) {
                    afterParentPath = Messages.PendingChangesUtil_UNKNOWN;
                }
                // When the name did not change only the parent paths are shown; for example a.txt
                // moving from /x to /y reads as /x moved to /y, while a name change as well shows
                // full path-and-name on both sides.
                String beforePathName = beforeName.equals(afterName) ?
                    beforeParentPath : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, beforeParentPath, beforeName);
                String afterPathName = beforeName.equals(afterName) ?
                    afterParentPath : NLS.bind(Messages.PendingChangesUtil_PATH_NAME, afterParentPath, afterName);
                detail = NLS.bind(Messages.PendingChangesUtil_MOVED, beforePathName, afterPathName);
            }

            // Move incidentals arrive as a single string, unlike the array on port changes; an
            // unmapped value is appended as it is.
            String incidentals = (String)detailObj.get("incidentals");

            if (incidentals != null) {
                if (incidentals.equals("parent_missing"))
                    incidentals = Messages.PendingChangesUtil_MOVE_TYPE_ORPHAN;
                else if (incidentals.equals("name_collision"))
                    incidentals = Messages.PendingChangesUtil_TYPE_DUPLICATE;
                else if (incidentals.equals("depends_on_change"))
                    incidentals = Messages.PendingChangesUtil_MOVE_TYPE_DEPENDENT;

                detail += " (" + incidentals + ")";  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        else if (detailType == "symbolic-link") { //$NON-NLS-1$
            boolean isBeforeDir = (Boolean)detailObj.get("is-before-directory");
            boolean isAfterDir = (Boolean)detailObj.get("is-after-directory");
            String beforeTarget = (String)detailObj.get("before-target");
            String afterTarget = (String)detailObj.get("after-target");

            detail =
                NLS.bind(
                    Messages.PendingChangesUtil_SYMBOLIC_LINK_CHANGED, new String[] {
                    beforeTarget,
                    isBeforeDir ? Messages.PendingChangesUtil_DIRECTORY : Messages.PendingChangesUtil_FILE,
                    afterTarget,
                    isAfterDir ? Messages.PendingChangesUtil_DIRECTORY : Messages.PendingChangesUtil_FILE });
        }
        else if (detailType == "content") { //$NON-NLS-1$
            detail = Messages.PendingChangesUtil_CONTENT_MODIFIED;

        } else {
            detail = detailType;
        }


        // Print the detail per change
        printStream.println(
            NLS.bind(
                Messages.PendingChangesUtil_143, new String[] {
                    state, alias, detail
                }));
    }

    /**
     * Prints the queued ports under a header only when the queue is non-empty; each queued port
     * shows its source without a prefix, one level in.
     */
    public static void printPendingPorts(
        JSONObject outerObj,
        PendingChangesOptions options,
        IndentingPrintStream printStream){

        JSONArray portsObj = (JSONArray)outerObj.get("merge-queue");
        if ((portsObj != null) && (portsObj.size() > 0)){
            printStream.println(Messages.PendingChangesUtil_PENDING_PORTS);

            for (Object obj: portsObj) {
                JSONObject portObj = (JSONObject)obj;
                printPortSource(portObj, null, options, printStream.indent());
            }
        }
    }

    /**
     * Prints the work items that pass the WORK_ITEM filter, one level under a header that appears
     * only before the first passing item; a null array prints nothing.
     */
    public static void printWorkItems(JSONArray workItems,
                                      String repoUri,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream){

        boolean printHeader = true;
        if (workItems == null)
            return;

        for(Object val: workItems) {

            JSONObject workItem = (JSONObject)val;
            String itemId = (String)workItem.get("uuid");
            if(!options.isInFilter(UUID.valueOf(itemId),
                                   PendingChangesOptions.WORK_ITEM)){
                continue;
            }
            if(printHeader) {
                printStream.println(Messages.PendingChangesUtil_81);
                printHeader = false;
            }
            printWorkItem(workItem, repoUri, options, printStream.indent());
        }
    }

    public static void printWorkItem(JSONObject workItem,
                                     String repoUri,
                                     PendingChangesOptions options,
                                     IndentingPrintStream printStream){

        // "id" must be present, since it is unboxed.
        int id = (Integer) workItem.get("id");
        String label = (String) workItem.get("workitem-label");
        String uuid = (String) workItem.get("uuid");

        printStream.println(AliasUtil.selector(id, label, UUID.valueOf(uuid),
                                               repoUri, RepoUtil.ItemType.WORKITEM));
    }

    /**
     * Prints the work item hierarchies with their change sets.
     *
     * @param csList change sets, keyed by change set item id
     */
    public static int printWorkItemHierarchyList(List<WorkItemHierarchyNodeDTO> wiHierarchyList,
                                                 Map<String, ChangeSetSyncDTO> csList,
                                                 PendingChangesOptions options,
                                                 IndentingPrintStream printStream,
                                                 IFilesystemRestClient client,
                                                 IScmClientConfiguration config) throws FileSystemException {

        // The hierarchies are turned into JSON under "workitems"; JSON mode prints that object,
        // and text mode walks it with no header at the top level. The returned count comes from
        // jsonizeWorkItemHierarchyList.
        JSONObject outerObj = new JSONObject();
        String workItemsKey = "workitems";
        int cnt = JSONPrintUtil.jsonizeWorkItemHierarchyList(outerObj, workItemsKey, wiHierarchyList, csList, options, client, config);

        if (config.isJSONEnabled() ) {
            config.getOutputStream().println(outerObj.toString());
        } else {
            printWorkItemHierarchyList(outerObj, workItemsKey, null, options, printStream);
        }
        return cnt;
    }

    /**
     * Prints every hierarchy node stored under the key, below an optional header that pushes the
     * nodes one level in; a missing key prints nothing, which also ends the recursion through
     * printWorkItemHierarchy.
     */
    public static void printWorkItemHierarchyList(JSONObject outerObj,
                                                  String workItemsKey,
                                                  String workItemsHeader,
                                                  PendingChangesOptions options,
                                                  IndentingPrintStream printStream) throws FileSystemException {

        if (outerObj.get(workItemsKey) == null)
            return;

        IndentingPrintStream printWorkItemStream = printStream;

        if (workItemsHeader != null) {
            printStream.println(workItemsHeader);
            printWorkItemStream = printStream.indent();
        }

        JSONArray wiHierarchiesObj = (JSONArray)outerObj.get(workItemsKey);
        for (Object obj: wiHierarchiesObj) {
            JSONObject wiObj = (JSONObject)obj;
            printWorkItemHierarchy(wiObj, options, printWorkItemStream);
        }
    }

    /**
     * Prints a work item, its change sets one level in (filtered and titled as any change-set
     * list), then its child work items under a work-item header, also one level in, recursing
     * through each node's nested "workitems" array.
     */
    public static void printWorkItemHierarchy(JSONObject wiHierarchyObj,
                                                PendingChangesOptions options,
                                                IndentingPrintStream printStream) throws FileSystemException {

        int num = (Integer)wiHierarchyObj.get("workitem-number");
        String summary = (String)wiHierarchyObj.get("workitem-label");
        String uuid = (String)wiHierarchyObj.get("uuid");
        String repoUrl = (String)wiHierarchyObj.get("url");

        printStream.println(AliasUtil.selector(num, summary, UUID.valueOf(uuid), repoUrl, RepoUtil.ItemType.WORKITEM));

        JSONArray changeSetsObj = (JSONArray)wiHierarchyObj.get("changesets");
        printChangeSets(null, repoUrl, changeSetsObj, options, printStream.indent());

        printWorkItemHierarchyList(wiHierarchyObj, "workitems", Messages.PendingChangesUtil_81, options, printStream.indent());
    }

    /**
     * Prints each change request one level under a header shown before the first one; no filter
     * applies, so any non-empty array prints the header.
     */
    public static void printOslcLinks(JSONArray oslcLinks,
                                      PendingChangesOptions options,
                                      IndentingPrintStream printStream) {
        if (oslcLinks == null)
            return;

        boolean printHeader = true;
        for (Object val : oslcLinks) {
            JSONObject oslcLink = (JSONObject)val;
            if(printHeader) {
                printStream.println(Messages.PendingChangesUtil_CHANGE_REQUESTS);
                printHeader = false;
            }
            printOslcLink(oslcLink, options, printStream.indent());
        }
    }

    /**
     * Prints the link's info text, and in verbose mode its target URI one level deeper.
     */
    public static void printOslcLink(JSONObject oslcLink,
                                     PendingChangesOptions options,
                                     IndentingPrintStream printStream) {
        printStream.println((String)oslcLink.get("info"));
        if (options.isVerbose()) {
            printStream.indent().println((String)oslcLink.get("target-uri"));
        }
    }

    /**
     * Clean up the path a bit and put it in native / (non-URI) format.
     */
    static String standardizeDisplayPath(String path, boolean isFolder) {
        // Makes the path absolute and gives folders a trailing separator before converting to
        // platform form; for example on a platform with / as separator, src/Main.java becomes
        // /src/Main.java and the folder src becomes /src/.
        IPath newpath = new Path(path);
        // PATHS in the client model do not start with a separator
        if (!newpath.isAbsolute()) {
            newpath = new Path(File.separator).append(newpath);
        }
        // FOLDER paths always end with a separator
        if (isFolder && !newpath.hasTrailingSeparator()) {
            newpath = newpath.addTrailingSeparator();
        }
        path = newpath.toOSString();
        return path;
    }

    /**
     * Builds state flags for a local change: all five start false, add and delete exclude each
     * other and the rest, while move, content and property may combine. The result is read by
     * getLocalChangeStateString.
     */
    static JSONObject getChangeState(LocalChangeSyncDTO localChangeSync)
    {
        JSONObject changeState = new JSONObject();
        changeState.put("add", Boolean.FALSE);
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if ( localChangeSync.isAdditionType() )
            changeState.put("add", Boolean.TRUE);
        else if ( localChangeSync.isDeletionType() )
            changeState.put("delete", Boolean.TRUE);
        else {
            if ( localChangeSync.isMoveType() )
                changeState.put("move", Boolean.TRUE);
            if ( localChangeSync.isContentType() )
                changeState.put("content_change", Boolean.TRUE);
            if ( localChangeSync.isAttributesType() )
                changeState.put("property_change", Boolean.TRUE);
        }
        return changeState;
    }

    /**
     * Conflict states carry no "add" key, so getLocalChangeStateString must receive them with
     * includeAdd false; the && then skips reading "add", as printLocalConflicts does.
     */
    static JSONObject getChangeState(LocalConflictSyncDTO localConflictSyncDTO)
    {
        JSONObject changeState = new JSONObject();
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if ( localConflictSyncDTO.isDeletionType() )
            changeState.put("delete", Boolean.TRUE);
        else {
            if ( localConflictSyncDTO.isMoveType() )
                changeState.put("move", Boolean.TRUE);
            if ( localConflictSyncDTO.isContentType() )
                changeState.put("content_change", Boolean.TRUE);
            if ( localConflictSyncDTO.isAttributesType() )
                changeState.put("property_change", Boolean.TRUE);
        }
        return changeState;
    }
    /**
     * Builds a three-letter local state: a or d first (add only when includeAdd is set), otherwise
     * m for a move, with c and p for content and property changes. For example a moved file with
     * new content gives "mc-" and a deletion "d--".
     */
    static String getLocalChangeStateString(JSONObject changeState, boolean includeAdd){

        char cState[] = {'-','-','-'};
        if ( includeAdd && (Boolean)changeState.get("add"))
            cState[0] = 'a';
        else if ( (Boolean)changeState.get("delete"))
            cState[0] = 'd';
        else {
            if ( (Boolean)changeState.get("move"))
                cState[0] = 'm';
            if ( (Boolean)changeState.get("content_change"))
                cState[1] = 'c';
            if ( (Boolean)changeState.get("property_change"))
                cState[2] = 'p';
        }
        return new String(cState);
    }

    /**
     * Builds state flags for a change: the potential-conflict and conflict flags are set
     * independently of the change kind, with a null conflict list never marking a conflict. A
     * no-op change keeps all kind flags false.
     */
    static JSONObject getChangeState(ChangeSyncDTO changeSync, List<String> conflictItems) {
        JSONObject changeState = new JSONObject();
        changeState.put("potential_conflict", Boolean.FALSE);
        changeState.put("conflict", Boolean.FALSE);
        changeState.put("add", Boolean.FALSE);
        changeState.put("delete", Boolean.FALSE);
        changeState.put("move", Boolean.FALSE);
        changeState.put("content_change", Boolean.FALSE);
        changeState.put("property_change", Boolean.FALSE);

        if (changeSync.isPotentialConflict())
            changeState.put("potential_conflict", Boolean.TRUE);

        if (conflictItems != null && conflictItems.contains(changeSync.getVersionableItemId()))
            changeState.put("conflict", Boolean.TRUE);

        if (!changeSync.isNoopType()) {
            if (changeSync.isAddType())
                changeState.put("add", Boolean.TRUE);
            else if (changeSync.isDeleteType())
                changeState.put("delete", Boolean.TRUE);
            else {
                if (changeSync.isMoveType())
                    changeState.put("move", Boolean.TRUE);
                if (changeSync.isContentChange())
                    changeState.put("content_change", Boolean.TRUE);
                if (changeSync.isPropertyChange())
                    changeState.put("property_change", Boolean.TRUE);
            }
        }

        return changeState;
    }

    /**
     * Builds a five-character state: ! for potential conflict, # for conflict, then a, d or m,
     * then c and p. All seven keys must be present, since they are unboxed; for example a
     * potentially conflicting addition gives "!-a--".
     */
    public static String getChangeStateString(JSONObject changeState){

        char cState[] = {'-','-','-','-','-'};

        if ((Boolean)changeState.get("potential_conflict"))
            cState[0] = '!';
        if ((Boolean)changeState.get("conflict"))
            cState[1] = '#';
        if ((Boolean)changeState.get("add"))
            cState[2] = 'a';
        else if ((Boolean)changeState.get("delete"))
            cState[2] = 'd';
        else {
            if ((Boolean)changeState.get("move"))
                cState[2] = 'm';
            if ((Boolean)changeState.get("content_change"))
                cState[3] = 'c';
            if ((Boolean)changeState.get("property_change"))
                cState[4] = 'p';
        }

        return new String(cState);
    }

    static String getPortChangeStateString(boolean resolved, String kind, String changeType){

        char cState[] = {'-','-','-'};

        if (resolved) {
            cState[0] = '$';
        }

        if (kind != null) {
            if (kind.equals("conflict"))
                cState[1] = 'C';
            else if (kind.equals("autoresolve"))
                cState[1] = 'A';
            else if (kind.equals("incidental"))
                cState[1] = 'I';
            else if (kind.equals("gap"))
                cState[1] = 'G';
        }

        if (changeType != null) {
            if (changeType.equals("add"))
                cState[2] = 'a';
            else if (changeType.equals("delete"))
                cState[2] = 'd';
            else if (changeType.equals("mod"))
                cState[2] = 'm';
        }

        return new String(cState);
    }

    /**
     * Prints each workspace in array order with the same options, so flags set while printing one
     * workspace are seen by the next.
     */
    public static void printWorkspaces(JSONArray workspaces,
                                       PendingChangesOptions options,
                                       IndentingPrintStream printStream) throws FileSystemException{
        for(Object val: workspaces) {
            JSONObject ws = (JSONObject)val;
            printWorkspace(ws, options, printStream);
        }
    }

    /**
     * Prints a workspace header (when WORKSPACE is on), then each root component, then the
     * out-of-sync list. Components are indented only when the header was printed. The workspace's
     * flow-target ids are passed down so component headers can leave out targets equal to the
     * workspace's.
     */
    public static void printWorkspace(JSONObject jWs,
                                       PendingChangesOptions options,
                                       IndentingPrintStream printStream)
    throws FileSystemException {
        if(options.isPrinterEnabled(PendingChangesOptions.WORKSPACE)){
        	// A missing type is filled in as WORKSPACE in the caller's JSON, so the header treats
        	// the item as a workspace rather than UNKNOWN.
        	if(jWs.get("type") == null) {
        		jWs.put("type", RepoUtil.ItemType.WORKSPACE.toString());
        	}
            printWorkspaceHeader(jWs, printStream, options);
            printStream = printStream.indent();
            if(options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_DESC))
                printStream.println(NLS.bind(Messages.PendingChangesUtil_WS_DESC, jWs.get("desc")));
        }

        // Find out the workspace flow targets, incoming and/or outgoing
        String targetIncomingFlowItemId = null;
        String targetOutgoingFlowItemId = null;
        JSONObject flowTgt = (JSONObject) jWs.get("flow-target");
        if (flowTgt != null) {
            JSONObject incomingFlowTgt = (JSONObject) flowTgt.get("incoming-flow");
            if (incomingFlowTgt != null) {
                targetIncomingFlowItemId = (String) incomingFlowTgt.get("uuid");
            }
            JSONObject outgoingFlowTgt = (JSONObject) flowTgt.get("outgoing-flow");
            if (outgoingFlowTgt != null) {
                targetOutgoingFlowItemId = (String) outgoingFlowTgt.get("uuid");
            }
        }

        JSONArray componentJsons = (JSONArray)jWs.get("components");
        if (componentJsons != null) {
            String repositoryUrl = (String)jWs.get("url");
            for (Object object: componentJsons) {
                JSONObject componentJson = (JSONObject)object;
                Boolean isRoot = (Boolean)componentJson.get("is-root");
                // Components marked as not root are skipped here, because printComponent reaches
                // them through their parents' "subcomponents"; a missing flag counts as root.
                if (isRoot != null && !isRoot.booleanValue())
                    continue;
                printComponent(repositoryUrl, componentJson, targetIncomingFlowItemId, targetOutgoingFlowItemId, options, printStream);
            }
        }
        JSONArray outOfSyncComp = (JSONArray) jWs.get("out-of-sync");
        if(options.isPrinterEnabled(PendingChangesUtil.PendingChangesOptions.OUT_OF_SYNC_COMPONENTS)
           && outOfSyncComp != null) {
            printOutOfSyncComponents(jWs, options, printStream);
            // The flag is set on the options object so the caller can check after printing whether
            // any component was out of sync.
            options.setFilesystemOutOfSync(true);
        }
    }

    /**
     * JSON mode removes "messages" from the caller's object before printing it, so the messages
     * stay out of the JSON output; text mode prints only the messages, one per line, and nothing
     * when there are none.
     */
    public static void printSuccess(JSONObject jObj, IScmClientConfiguration config, IndentingPrintStream out) {
        if(config.isJSONEnabled()) {
            JSONArray mesgs = (JSONArray)jObj.get("messages");
            if (mesgs != null) {
                jObj.remove("messages");
            }
            config.getOutputStream().println(jObj.toString());
        } else {
            JSONArray mesgs = (JSONArray)jObj.get("messages");
            if (mesgs == null) {
                return;
            }

            for (Object obj : mesgs) {
                String mesg = (String)obj;
                out.println(mesg);
            }
        }
    }

    /**
     * Maps a type string onto WORKSPACE or STREAM by exact match with the enum's text; null and
     * any other value give UNKNOWN.
     */
    public static RepoUtil.ItemType getWorkspaceType(String itemString) {
        RepoUtil.ItemType itemType = RepoUtil.ItemType.UNKNOWN;
        if (itemString == null)
            return itemType;
        if (itemString.equals(RepoUtil.ItemType.WORKSPACE.toString())) {
            return RepoUtil.ItemType.WORKSPACE;
        } else if (itemString.equals(RepoUtil.ItemType.STREAM.toString())) {
            return RepoUtil.ItemType.STREAM;
        }
        return itemType;
    }

    /**
     * Maps an owner type string: contributor is matched without regard to case, project area, team
     * area and access group need an exact match, and null, empty or unmatched text gives UNKNOWN.
     */
    public static RepoUtil.ItemType getOwnerType(String typeString) {
        RepoUtil.ItemType itemType = RepoUtil.ItemType.UNKNOWN;
        if (StringUtils.isEmpty(typeString))
            return itemType;

        if (typeString.equalsIgnoreCase(RepoUtil.ItemType.CONTRIBUTOR.toString())) {
            return RepoUtil.ItemType.CONTRIBUTOR;
        } else if (typeString.equals(RepoUtil.ItemType.PROJECTAREA.toString())) {
            return RepoUtil.ItemType.PROJECTAREA;
        } else if (typeString.equals(RepoUtil.ItemType.TEAMAREA.toString())) {
            return RepoUtil.ItemType.TEAMAREA;
        } else if (typeString.equals(RepoUtil.ItemType.ACCESSGROUP.toString())) {
            return RepoUtil.ItemType.ACCESSGROUP;
        }
        return itemType;
    }

    /**
     * Collects, per workspace item id, the component ids of shares reported out of sync. Shares
     * not tied to a workspace are ignored. A workspace entry is created even when the share has no
     * component, so a reported workspace yields a possibly empty set, while an unreported one
     * yields null.
     */
    static class OutOfSyncCollector extends OutOfSyncDilemmaHandler {

        private final Map<UUID, Set<UUID>> outOfSyncWorkspaces = new HashMap<UUID, Set<UUID>>();

        public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {

            for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {

                IShare share = shareOutOfSync.getShare();
                ISharingDescriptor sd = share.getSharingDescriptor();
                if (sd.associatedWithWorkspace()) {
                    UUID uuid = sd.getConnectionHandle().getItemId();
                    Set<UUID> outOfSyncComponents = outOfSyncWorkspaces.get(uuid);
                    if (outOfSyncComponents == null) {
                        outOfSyncComponents = new HashSet<UUID>();
                        outOfSyncWorkspaces.put(uuid, outOfSyncComponents);
                    }
                    IComponentHandle componentHandle = sd.getComponent();
                    if (componentHandle != null) {
                        outOfSyncComponents.add(componentHandle.getItemId());
                    }
                }
            }
            // Returns 0 once every share has been recorded.
            return 0;
        }

        public Set<UUID> getOutOfSyncComponents(IWorkspaceHandle workspaceHandle) {
            return outOfSyncWorkspaces.get(workspaceHandle.getItemId());
        }
    }

    /**
     * Orders change details by a text key of resolved digit (unresolved first), kind digit
     * (conflict, incidental, autoresolve, other), two-digit type code from 10 to 20, then id,
     * compared without regard to case. The type code always has two digits, so the id part starts
     * at the same position in every key; for example an unresolved conflicting encoding detail
     * with id x gets key 0010x.
     */
    static class ChangeDetailDTOComparator implements Comparator<ChangeDetailDTO> {

        @Override
        public int compare(ChangeDetailDTO o1, ChangeDetailDTO o2) {
            String compare1 = toString(o1);
            String compare2 = toString(o2);
            return compare1.compareToIgnoreCase(compare2);
        }

        private String toString(ChangeDetailDTO o) {
            return new StringBuilder(Integer.toString(resolved(o)))
            .append(Integer.toString(kind(o)))
            .append(Integer.toString(type(o)))
            .append(o.getId())
            .toString();

        }

        private int resolved(ChangeDetailDTO o) {
            return o.isResolved() ? 1 : 0;
        }

        private int kind(ChangeDetailDTO o) {
            // The kind must not be null, since equals is called on it.
            String kind = o.getKind();
            if (kind.equals("conflict"))
                return 0;
            if (kind.equals("incidental"))
                return 1;
            if (kind.equals("autoresolve"))
                return 2;
            return 3;
        }

        private int type(ChangeDetailDTO o) {

            if (o instanceof EncodingChangeDetailDTO) {
                return 10;
            }
            if (o instanceof ExecuteBitChangeDetailDTO) {
                return 11;
            }
            if (o instanceof ContentTypeChangeDetailDTO) {
                return 12;
            }
            if (o instanceof LineDelimiterChangeDetailDTO) {
                return 13;
            }
            // A property detail whose type is not add, delete or mod leaves this branch and takes
            // the fallback code 20.
            if (o instanceof PropertyChangeDetailDTO) {
                String changeType = ((PropertyChangeDetailDTO) o).getType();
                if (changeType.equals("add"))
                    return 14;
                if (changeType.equals("delete"))
                    return 15;
                if (changeType.equals("mod"))
                    return 16;
            }
            else if (o instanceof ContentChangeDetailDTO) {
                return 17;
            }
            else if (o instanceof MoveChangeDetailDTO) {
                return 18;
            }
            else if (o instanceof SymbolicLinkChangeDetailDTO) {
                return 19;
            }
            return 20;
        }
    }

    /**
     * Orders local changes by path without regard to case; both paths must be non-null.
     */
    static class LocalChangeSyncDTOComparator implements Comparator<LocalChangeSyncDTO> {

        @Override
        public int compare(LocalChangeSyncDTO o1, LocalChangeSyncDTO o2) {
            String path1 = o1.getPath();
            String path2 = o2.getPath();
            return path1.compareToIgnoreCase(path2);
        }
    }

    /**
     * Orders port changes by a text key of single digits for resolved, kind (gap, conflict,
     * incidental, autoresolve, other), versionable type (folder, file, symbolic link, other) and
     * change type (add, delete, mod, other), followed by the parent path and name, compared
     * without regard to case. For example an unresolved gap that adds a folder gets the key prefix
     * 0000.
     */
    static class PortChangeDTOComparator implements Comparator<VersionableChangeDTO> {

        @Override
        public int compare(VersionableChangeDTO o1, VersionableChangeDTO o2) {
            String compare1 = toString(o1);
            String compare2 = toString(o2);
            return compare1.compareToIgnoreCase(compare2);
        }

        private String toString(VersionableChangeDTO o) {
            String name = o.getName();
            String path = o.getParentPathHint();
            // A missing parent path sorts as UNKNOWN, which matches what printPortChangeHeader
            // shows.
            if (path == null)
                path = Messages.PendingChangesUtil_UNKNOWN;

            return new StringBuilder(Integer.toString(resolved(o)))
            .append(Integer.toString(kind(o)))
            .append(Integer.toString(versionableType(o)))
            .append(Integer.toString(type(o)))
            .append(NLS.bind(Messages.PendingChangesUtil_PATH_NAME, path, name))
            .toString();

        }

        private int resolved(VersionableChangeDTO o) {
            return o.isResolved() ? 1 : 0;
        }

        private int kind(VersionableChangeDTO o) {
            String kind = o.getKind();
            if (kind.equals("gap"))
                return 0;
            if (kind.equals("conflict"))
                return 1;
            if (kind.equals("incidental"))
                return 2;
            if (kind.equals("autoresolve"))
                return 3;
            return 4;
        }

        private int type(VersionableChangeDTO o) {
            String changeType = o.getChangeType();
            if (changeType.equals("add"))
                return 0;
            if (changeType.equals("delete"))
                return 1;
            if (changeType.equals("mod"))
                return 2;
            return 3;
        }

        private int versionableType(VersionableChangeDTO o) {
            String verType = o.getVersionableType();
            if (verType.equals("folder"))
                return 0;
            if (verType.equals("file"))
                return 1;
            if (verType.equals("symbolic_link"))
                return 2;
            return 3;
        }
    }

    /**
     * Orders changes by path hint without regard to case; both hints must be non-null.
     */
    static class ChangeSyncDTOComparator implements Comparator<ChangeSyncDTO> {

        @Override
        public int compare(ChangeSyncDTO o1, ChangeSyncDTO o2) {
            String path1 = o1.getPathHint();
            String path2 = o2.getPathHint();
            return path1.compareToIgnoreCase(path2);
        }
    }

    /**
     * Orders components by a chain of tie-breakers: local repository URL, workspace name,
     * workspace id, component name, component id, then incoming and outgoing target name, id and
     * repository URL. Names and URLs are compared without regard to case and ids with compareTo;
     * every getter must return non-null, including the target fields.
     */
    public static class ComponentSyncDTOComparator implements Comparator<ComponentSyncDTO> {

        @Override
        public int compare(ComponentSyncDTO o1, ComponentSyncDTO o2) {
            int compare = o1.getLocalRepositoryUrl().compareToIgnoreCase(o2.getLocalRepositoryUrl());
            if (compare == 0)
                compare = o1.getLocalWorkspaceName().compareToIgnoreCase(o2.getLocalWorkspaceName());
            if (compare == 0) {
                compare = o1.getLocalWorkspaceItemId().compareTo(o2.getLocalWorkspaceItemId());
            }
            if (compare == 0) {
                compare = o1.getComponentName().compareToIgnoreCase(o2.getComponentName());
            }
            if (compare == 0) {
                compare = o1.getComponentItemId().compareTo(o2.getComponentItemId());
            }
            if (compare == 0) {
                compare = o1.getTargetIncomingWorkspaceName().compareToIgnoreCase(o2.getTargetIncomingWorkspaceName());
            }
            if (compare == 0) {
                compare = o1.getTargetIncomingWorkspaceItemId().compareTo(o2.getTargetIncomingWorkspaceItemId());
            }
            if (compare == 0) {
                compare = o1.getTargetIncomingRepositoryUrl().compareToIgnoreCase(o2.getTargetIncomingRepositoryUrl());
            }
            if (compare == 0) {
                compare = o1.getTargetOutgoingWorkspaceName().compareToIgnoreCase(o2.getTargetOutgoingWorkspaceName());
            }
            if (compare == 0) {
                compare = o1.getTargetOutgoingWorkspaceItemId().compareTo(o2.getTargetOutgoingWorkspaceItemId());
            }
            if (compare == 0) {
                compare = o1.getTargetOutgoingRepositoryUrl().compareToIgnoreCase(o2.getTargetOutgoingRepositoryUrl());
            }
            return compare;
        }
    }

}
