package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.Property;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.BaselineDeliveryInfo;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.DeliveryInfo;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.OutOfSyncCollector;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.PendingChangesOptions;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.ItemType;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBaselineSetGetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentCustomAttributes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ComponentHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import com.ibm.team.filesystem.common.workitems.internal.hierarchy.WorkItemHierarchyNodeDTO;
import com.ibm.team.filesystem.common.workitems.internal.rest.WorkItemDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmBaseline;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentOperationDescription;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmReason;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmSnapshot;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceHistoryChangeSet;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceHistoryEntry;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceOperationDescription;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * A base utility class where the JSON constants are defined.
 * This class also defines the utility methods to convert the high level objects into JSON objects.
 */
public class JSONPrintUtil {

    /**
     * Used only to warn about repositories that could not be looked up or logged in to.
     */
    private static Log logger = LogFactory.getLog(JSONPrintUtil.class.getName());

    /**
     * String. The name of the contributor that added the item.
     */
    public static final String ADDED_BY = "added-by"; //$NON-NLS-1$

    /**
     * JSON. Details of the contributor that added the item.
     */
    public static final String ADDED_BY_DETAILS = "added-by-details"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String AFTER_ENCODING = "after-encoding"; //$NON-NLS-1$

    /**
     * See {@link #BEFORE_HASH}
     */
    public static final String AFTER_HASH = "after-hash"; //$NON-NLS-1$

    /**
     * String. The line delimeter of the file after the change.
     */
    public static final String AFTER_LINE_DELIMITER = "after-line-delimiter"; //$NON-NLS-1$

    /**
     * String. The name of the file after the change.
     */
    public static final String AFTER_NAME = "after-name"; //$NON-NLS-1$

    /**
     * See {@link #BEFORE_PARENT_ID}
     */
    public static final String AFTER_PARENT_ID = "after-parent-id"; //$NON-NLS-1$

    /**
     * String. The path of the parent directory of the file after the change.
     */
    public static final String AFTER_PARENT_PATH = "after-parent-path"; //$NON-NLS-1$

    /**
     * See {@link #BEFORE_STATE}
     */
    public static final String AFTER_STATE = "after-state"; //$NON-NLS-1$

    /**
     * String. The target of the file (if it is a symbolic link) after the change.
     */
    public static final String AFTER_TARGET = "after-target"; //$NON-NLS-1$

    /**
     * String. The value of the property after the change.
     */
    public static final String AFTER_VALUE = "after-value"; //$NON-NLS-1$

    /**
     * String. The alias of a unique selector of an object.  Can be used in conjunction with the different option sets as a unique identifier of the resource.
     */
    public static final String ALIAS = "alias"; //$NON-NLS-1$

    /**
     * List.
     */
    public static final String ALIASES = "aliases"; //$NON-NLS-1$

    /**
     * String. The property name.
     */
    public static final String ATTRIBUTE_NAME = "attribute-name"; //$NON-NLS-1$

    /**
     * String. The name of the contributor that authored the change set or the file in case of a shared file.
     */
    public static final String AUTHOR = "author"; //$NON-NLS-1$

    /**
     * JSON. Details of the contributor that authored the change set.
     */
    public static final String AUTHOR_DETAILS = "author-details"; //$NON-NLS-1$

    /**
     * Baseline name. String. The name of the baseline
     */
    public static final String BASELINE = "baseline"; //$NON-NLS-1$

    /**
     * List of baselines.
     */
    public static final String BASELINES = "baselines"; //$NON-NLS-1$

    /**
     * Replacement. The replacement status.
     */
    public static final String BASELINE_REPLACEMENT = "replaced"; //$NON-NLS-1$

    /**
     * Baseline ID.
     */
    public static final String BASELINE_ID = "Baseline ID"; //$NON-NLS-1$
    /**
     * Baseline tags. List. The tags of the baseline
     */
    public static final String BASELINE_TAGS = "tags"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String BEFORE_ENCODING = "before-encoding"; //$NON-NLS-1$

    /**
     * String. The hash of the contents of file before the change. Can be compared with the hash of the local file to identify if the files are same.
     */
    public static final String BEFORE_HASH = "before-hash"; //$NON-NLS-1$

    /**
     * String. The line delimeter of the file before the change.
     */
    public static final String BEFORE_LINE_DELIMITER = "before-line-delimiter"; //$NON-NLS-1$

    /**
     * String. The name of the file before the change.
     */
    public static final String BEFORE_NAME = "before-name"; //$NON-NLS-1$

    /**
     * String. The id of the parent directory of the file beofre the change.
     */
    public static final String BEFORE_PARENT_ID = "before-parent-id"; //$NON-NLS-1$

    /**
     * String. The path of the parent directory of the file before the change.
     */
    public static final String BEFORE_PARENT_PATH = "before-parent-path"; //$NON-NLS-1$

    /**
     * String. The state id of the file before the change.
     */
    public static final String BEFORE_STATE = "before-state"; //$NON-NLS-1$

    /**
     * String. The target of the file (if it is a symbolic link) before the change.
     */
    public static final String BEFORE_TARGET = "before-target"; //$NON-NLS-1$

    /**
     * String. The value of the property before the change.
     */
    public static final String BEFORE_VALUE = "before-value"; //$NON-NLS-1$

    /**
     * The certificate location
     */
    public static final String CERT_LOC = "certLoc"; //$NON-NLS-1$

    /**
     * Change Details
     */
    public static final String CHANGE_DETAILS = "details"; //$NON-NLS-1$

    /**
     * Array of change request links.
     */
    public static final String CHANGE_REQUESTS = "change-requests"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String CHANGE_TYPE = "change-type"; //$NON-NLS-1$

    /**
     * Array of changes.
     */
    public static final String CHANGES = "changes"; //$NON-NLS-1$

    /**
     * Change set. An object.
     */
    public static final String CHANGESET = "changeset"; //$NON-NLS-1$

    /**
     * {@link #CHANGESET} value if the value is a list of change sets.
     */
    public static final String CHANGESETS = "changesets"; //$NON-NLS-1$

    /**
     * Boolean. True if there are change sets after the baseline.
     */
    public static final String CHANGESETS_AFTER_BASELINE = "changesets-after-baseline"; //$NON-NLS-1$

    /**
     * Boolean. True if there are incoming change sets after the incoming target baseline.
     */
    public static final String CHANGESETS_AFTER_INCOMING_TARGET_BASELINE = "changesets-after-incoming-target-baseline"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, then the out-of-sync hierarchy was detected in the workspace.
     */
    public static final String HIERARCHY_IS_DIVERGED = "hierarchy-is-diverged"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, then the out-of-sync hierarchy in the incoming target was detected in the workspace.
     */
    public static final String INCOMING_HIERARCHY_IS_DIVERGED = "incoming-hierarchy-is-diverged"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String CHILD_CHANGES = "child-changes"; //$NON-NLS-1$

    /**
     * Build ID. String. The the client build ID.
     */
    public static final String CLIENT_BUILD_ID = "client-build-id"; //$NON-NLS-1$

    /**
     * Version. String. The version of the client.
     */
    public static final String CLIENT_VERSION = "client-version"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String COMMANDS = "commands"; //$NON-NLS-1$

    /**
     * String. A comment.
     */
    public static final String COMMENT = "comment"; //$NON-NLS-1$

    /**
     * Boolean.
     */
    public static final String IS_COMP_LOADED = "is_comp_loaded"; //$NON-NLS-1$

    /**
     * Error code. Integer. The error code which can, for example, be used to take action in a script based on the error.
     */
    public static final String CODE = "code"; //$NON-NLS-1$

    /**
     * Association of local and incoming changes. String value.
     */
    public static final String COMBINED = "combined"; //$NON-NLS-1$

    /**
     * Component added to workspace. String value.
     */
    public static final String COMP_ADDED = "added"; //$NON-NLS-1$

    /**
     * Component removed from workspace. String value.
     */
    public static final String COMP_REMOVED = "removed"; //$NON-NLS-1$

    /**
     * Component. Either the component name or a JSON object with the name and UUID of the component.
     */
    public static final String COMPONENT = "component"; //$NON-NLS-1$

    /**
     * JSON object with the name and UUID of a component.
     */
    public static final String COMPONENT_DETAILS = "component_details"; //$NON-NLS-1$

    /**
     * Component name. This is used within the baseline output to indicate which component the baseline belongs to
     **/
    public static final String COMPONENT_NAME = "component_name"; //$NON-NLS-1$

    /**
     * Component uuid. This is used within the baseline output to indicate which component the baseline belongs to
     */
    public static final String COMPONENT_UUID = "component_uuid"; //$NON-NLS-1$

    /**
     * Array of components.
     */
    public static final String COMPONENTS = "components"; //$NON-NLS-1$

    public static final String COMPONENTS_PARENT = "componentsForParent"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String CONFIGURATION_STATE_ID = "configuration-state-id"; //$NON-NLS-1$

    /**
     * List of conflict items.
     */
    public static final String CONFLICTS = "conflicts"; //$NON-NLS-1$

    /**
     * Contributor. String. The name of a contributor.
     */
    public static final String CONTRIBUTOR = "contributor"; //$NON-NLS-1$

    /**
     * Contributor details. JSON.
     */
    public static final String CONTRIBUTOR_DETAILS = "contributor-details"; //$NON-NLS-1$

    public static final String CONTRIBUTOR_DEFERRING = "contributor-deferring"; //$NON-NLS-1$

    /**
     * String. The content associated with the shared file.
     */
    public static final String CONTENT = "content"; //$NON-NLS-1$

    public static final String CONTENT_DELETED = "content_deleted"; //$NON-NLS-1$

    /**
     * String. The content type of the shared file.
     */
    public static final String CONTENT_TYPE = "content-type"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String CREATED_BY = "createdBy"; //$NON-NLS-1$

    /**
     * String. The creation date.
     */
    public static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$

    /**
     * List of change sets.
     */
    public static final String CURRENT_INCOMING = "current-incoming"; //$NON-NLS-1$

    /**
     * List of change sets.
     */
    public static final String CURRENT_OUTGOING = "current-outgoing"; //$NON-NLS-1$

    /**
     * List of change sets.
     */
    public static final String CURRENT_PORT = "current-merge"; //$NON-NLS-1$

    /**
     * Value under {@link #STATE_CONTENT} or {@link #STATE_PROPERTY_CHANGE}.
     */
    public static final String DATA = "data"; //$NON-NLS-1$

    /**
     * The date on which the change was made.
     */
    public static final String DATE = "date"; //$NON-NLS-1$

    /**
     * Date value. String.
     */
    public static final String DATE_ADDED = "date-added"; //$NON-NLS-1$

    /**
     * {@link #INCOMING_CHANGES}.
     */
    public static final String DEFAULT_INCOMING = "default-incoming"; //$NON-NLS-1$

    /**
     * {@link #OUTGOING_CHANGES}.
     */
    public static final String DEFAULT_OUTGOING = "default-outgoing"; //$NON-NLS-1$

    /**
     * String. The date on which the file version was deleted (if it was deleted).
     */
    public static final String DELETED_ON = "deleted-on"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String DELETEDBY_CONTRIBUTOR = "deletedby-contributor"; //$NON-NLS-1$

    /**
     * List. A string list of UUIDs.
     */
    public static final String DEPENDS_ON_ID = "depends-on-id"; //$NON-NLS-1$

    /**
     * String. The description of the workspace.
     */
    public static final String DESC = "desc"; //$NON-NLS-1$

    /**
     * String. The description of the information.
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$

    /**
     * JSON object representing a detailed output.
     */
    public static final String DETAILS = "details"; //$NON-NLS-1$

    /**
     * String. The direction of the change, incoming or outgoing.
     */
    public static final String DIRECTION = "direction"; //$NON-NLS-1$

    /**
     * Boolean. This field in {@link #INCOMING_CHANGES} or {@link #OUTGOING_CHANGES} or {@link #CHANGES} indicates that the content or property change was discarded.
     * For example, in the case where the change was merged into a subsequent change set.
     */
    public static final String DISCARDED = "discarded"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String DUPLICATE = "duplicate"; //$NON-NLS-1$

    /**
     * String. The encoding for a file.
     */
    public static final String ENCODING = "encoding"; //$NON-NLS-1$

    /**
     * List. The entries.
     */
    public static final String ENTRIES = "entries"; //$NON-NLS-1$

    /**
     * String. Id of a history entry.
     */
    public static final String ENTRY_ID = "entry-id"; //$NON-NLS-1$

    /**
     * String. The error message.
     */
    public static final String ERROR_MESSAGE = "error-message"; //$NON-NLS-1$

    /**
     * String. The command executed. This field is usually in the context with one of the error fields.
     */
    public static final String EXECUTE = "execute"; //$NON-NLS-1$

    /**
     * String. The expected value of the property.
     */
    public static final String EXPECTED_VALUE = "expected-value"; //$NON-NLS-1$

    /**
     * String. The feed ID.
     */
    public static final String FEED_ID = "feed-id"; //$NON-NLS-1$

    /**
     * String. The feed label.
     */
    public static final String FEED_LABEL = "feed-label"; //$NON-NLS-1$

    /**
     * List of files. This field is used in the context of {@link #COMPONENT} fields as well as {@link #CHANGESET} fields.
     */
    public static final String FILES = "files"; //$NON-NLS-1$

    /**
     * Object.  The target of a flow to the current context.  Can be multiple flow targets.
     */
    public static final String FLOWTARGET = "flow-target"; //$NON-NLS-1$

    /**
     * Integer. The number of hidden changes.
     */
    public static final String HIDDEN_CHANGES = "hidden-changes"; //$NON-NLS-1$

    /**
     * Id. Integer. Context in which it is used defines the nature of the id.
     */
    public static final String ID = "id"; //$NON-NLS-1$

    /**
     * Id. Integer. Context in which it is used defines the nature of the id.
     */
    public static final String IDS = "ids"; //$NON-NLS-1$

    /**
     * Boolean. True if the details of the change are missing.
     */
    public static final String INACCESSIBLE_CHANGE = "inaccessible-change"; //$NON-NLS-1$

    /**
     * Integer. The number of inaccessible changes. Counter part for {@link #HIDDEN_CHANGES}.
     */
    public static final String INACCESSIBLE_CHANGES = "inaccessible-changes"; //$NON-NLS-1$

    /**
     * List. A list of incidental changes.
     */
    public static final String INCIDENTALS = "incidentals"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, the component is an incoming addition.
     */
    public static final String INCOMING_ADDITION = "incoming-addition"; //$NON-NLS-1$

    /**
     * List. A list of incoming changes.
     */
    public static final String INCOMING_CHANGES = "incoming-changes"; //$NON-NLS-1$

    /**
     * List. A list of incoming baselines.
     */
    public static final String INCOMING_BASELINES = "incoming-baselines"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, the component is an incoming deletion.
     */
    public static final String INCOMING_DELETION = "incoming-deletion"; //$NON-NLS-1$

    /**
     * Flow of incoming changes for a workspace. JSON.
     */
    public static final String INCOMING_FLOW = "incoming-flow"; //$NON-NLS-1$

    /**
     * Target incoming baseline. JSON.
     */
    public static final String INCOMING_TARGET_BASELINE = "incoming-target-baseline"; //$NON-NLS-1$

    /**
     * Other information. String.
     */
    public static final String INFO = "info"; //$NON-NLS-1$

    /**
     * String. An error message indicating that the component was in the invalid state.
     */
    public static final String INVALID_COMPONENTS = "invalid-components"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     */
    public static final String IS_ACCESSIBLE = "is-accessible"; //$NON-NLS-1$

    /**
     * boolean
     */
    public static final String IS_AFTER_DIRCTORY = "is-after-directory"; //$NON-NLS-1$

    /**
     * boolean
     */
    public static final String IS_BEFORE_DIRCTORY = "is-before-directory"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     */
    public static final String IS_EXECUTABLE = "is-executable"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     */
    public static final String IS_IN_WORKSPACE = "is-in-workspace"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     *
     * Indicates that the component is in a cycle in the component hierarchy
     */
    public static final String IS_IN_CYCLE = "is-in-cycle"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     */
    public static final String IS_BASELINE_DELIVERY_INFO = "is-baseline-deliver-info"; //$NON-NLS-1$

    /**
     * Type is boolean. The value will be either "true" or "false".
     *
     * Indicates that the component has a cycle somewhere in the component hierarchy
     */
    public static final String CONTAINS_SUBHIERARCHY_CYCLE = "contains-subhierarchy-cycle"; //$NON-NLS-1$

    /**
     * String. The item type of the shared item.
     */
    public static final String ITEM_TYPE = "item-type"; //$NON-NLS-1$

    /**
     * Integer. The number of items queried.
     */
    public static final String ITEMS_TOTAL = "items-total"; //$NON-NLS-1$

    /**
     * Integer. The number of items that matched
     */
    public static final String ITEMS_MATCHED = "items-matched"; //$NON-NLS-1$

    /**
     * The kind of Sandbox on Eclipse
     */
    public static final String KIND = "kind"; //$NON-NLS-1$

    /**
     * Boolean option.
     */
    public static final String KERBEROS = "kerberos"; //$NON-NLS-1$

    /**
     * Array. The local conflicts.
     */
    public static final String LOCAL_CONFLICTS = "local-conflicts"; //$NON-NLS-1$

    /**
     * String. The value of the line delimiter for the text files.
     */
    public static final String LINE_DELIMITER = "line-delimiter"; //$NON-NLS-1$

    public static final String LOCKS_NOT_OWNED = "locks-not-owned"; //$NON-NLS-1$

    /**
     * String. The full identifier of an versionable.
     */
    public static final String LONG_VERSION_ID = "long-id"; //$NON-NLS-1$

    /**
     * String. The email address of the contributor.
     */
    public static final String MAIL = "mail"; //$NON-NLS-1$

    /**
     * String. A message.
     */
    public static final String MESSAGE = "message"; //$NON-NLS-1$

    /**
     * List. A list of messages. For example, a list of error messages.
     */
    public static final String MESGS = "messages"; //$NON-NLS-1$

    /**
     * String. The date of the last modification.
     */
    public static final String MODIFIED = "modified"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String MODIFIED_DATE = "modifiedDate"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String MOVE = "move"; //$NON-NLS-1$

    /**
     * String. The use more to refer to the parent before the change.
     */
    public static final String MOVED_FROM = "moved-from"; //$NON-NLS-1$

    /**
     * String. A new variable to refer to the new parent of a file in addition to the already defined {@link #AFTER_PARENT_PATH}.
     */
    public static final String MOVED_TO = "moved-to"; //$NON-NLS-1$

    /**
     * Name. String.
     */
    public static final String NAME = "name"; //$NON-NLS-1$

    public static final String NAME_SOURCE = "nameSource"; //$NON-NLS-1$

    /**
     * String. The new path after the change. Used when a file is moved.
     */
    public static final String NEW_PATH = "new-path"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String NAMESPACE = "namespace"; //$NON-NLS-1$

    /**
     * String. The operation.
     */
    public static final String OPERATION = "operation"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, the component is an outgoing addition.
     */
    public static final String OUTGOING_ADDITION = "outgoing-addition"; //$NON-NLS-1$

    /**
     * List. A list of outgoing changes.
     */
    public static final String OUTGOING_CHANGES = "outgoing-changes"; //$NON-NLS-1$

    /**
     * List. A list of outgoing baselines.
     */
    public static final String OUTGOING_BASELINES = "outgoing-baselines"; //$NON-NLS-1$

    /**
     * Boolean. If set to true, the component is an outgoing deletion.
     */
    public static final String OUTGOING_DELETION = "outgoing-deletion"; //$NON-NLS-1$

    /**
     * Flow of outgoing changes for a workspace. JSON.
     */
    public static final String OUTGOING_FLOW = "outgoing-flow"; //$NON-NLS-1$

    /**
     * Array of Components that were found out of sync.
     */
    public static final String OUTOFSYNC = "out-of-sync"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String OWNEDBY = "ownedby"; //$NON-NLS-1$

    public static final String OWNEDBY_ID = "ownedby_id"; //$NON-NLS-1$

    /**
     * Plain owner name. getOwner reads it only when OWNER_INFO is absent.
     */
    public static final String OWNER = "owner"; //$NON-NLS-1$

    /**
     * Object with NAME, ITEM_ID and TYPE. getOwner prefers it over OWNER.
     */
    public static final String OWNER_INFO = "owner_info"; //$NON-NLS-1$

    /**
     * Boolean option.
     */
    public static final String PASSWORD = "password"; //$NON-NLS-1$

    /**
     * String. The path of a shared file.
     */
    public static final String PATH = "path"; //$NON-NLS-1$

    /**
     * Path hint.
     */
    public static final String PATH_HINT = "path-hint"; //$NON-NLS-1$

    /**
     * List. A list of pending merges.
     */
    public static final String PENDING_PORTS = "merge-queue"; //$NON-NLS-1$

    /**
     * Project area.
     */
    public static final String PROJECT_AREA = "project-area"; //$NON-NLS-1$

    /**
     * String. The name of a property.
     */
    public static final String PROPERTY = "property"; //$NON-NLS-1$

    /**
     * String. The name of the property.
     */
    public static final String PROPERTY_NAME = "property-name"; //$NON-NLS-1$

    /**
     * String. The contents of properties.
     */
    public static final String PROPERTIES = "properties"; //$NON-NLS-1$

    /**
     * List. A list of query items.
     */
    public static final String QUERY_ITEMS = "query-items"; //$NON-NLS-1$

    /**
     * List. A list of related change sets.
     */
    public static final String REL_CHANGESETS = "rel-changesets"; //$NON-NLS-1$

    /**
     * List. A list of related items matched.
     */
    public static final String REL_ITEMS_MATCHED = "rel-items-matched"; //$NON-NLS-1$

    /**
     * True if the information is set in an object that is linked to the {@link #COMPONENT}).
     */
    public static final String RELATED = "related"; //$NON-NLS-1$

    /**
     * List. A list of remote files. This field is shown in the context of change sets.
     */
    public static final String REMOTE_FILES = "remote-files"; //$NON-NLS-1$

    /**
     * Boolean. True if the component is replaced by an incoming replacement.
     */
    public static final String INCOMING_REPLACEMENT = "incoming-replacement"; //$NON-NLS-1$

    /**
     * Boolean. True if the component is replaced by an outgoing replacement.
     */
    public static final String OUTGOING_REPLACEMENT = "outgoing-replacement"; //$NON-NLS-1$

    /**
     * Repo ID. String.
     */
    public static final String REPO_ID = "repo-id"; //$NON-NLS-1$

    /**
     * Repo nick name. String.
     */
    public static final String REPO_NICK_NAME = "repoNickName"; //$NON-NLS-1$

    /**
     * Repository.
     */
    public static final String REPOSITORY = "repository"; //$NON-NLS-1$

    /**
     * Resolution method. String.
     */
    public static final String RESOLUTION = "resolution"; //$NON-NLS-1$

    /**
     * Boolean. Type is boolean. The value will be either "true" or "false".
     */
    public static final String RESOLVED = "resolved"; //$NON-NLS-1$

    /**
     * URI. String. The URI of a resource.
     */
    public static final String RESOURCE_URI = "resource-uri"; //$NON-NLS-1$

    /**
     * List of sandbox repositories.
     */
    public static final String SANDBOX_REPOSITORIES = "sandbox-repositories"; //$NON-NLS-1$

    /**
     * Boolean option.
     */
    public static final String SCOPED = "scoped"; //$NON-NLS-1$

    /**
     * Build ID. String. The the server build ID.
     */
    public static final String SERVER_BUILD_ID = "server-build-id"; //$NON-NLS-1$

    /**
     * String. The server URI.
     */
    public static final String SERVER_URI = "server-uri"; //$NON-NLS-1$

    /**
     * String. The server UUID.
     */
    public static final String SERVER_UUID = "server-uuid"; //$NON-NLS-1$

    /**
     * Version. String. The version of the server.
     */
    public static final String SERVER_VERSION = "server-version"; //$NON-NLS-1$

    /**
     * String. The severity of a status.
     */
    public static final String SEVERITY = "severity"; //$NON-NLS-1$

    /**
     * String. Error code describing the status of {@link #SEVERITY}.
     */
    public static final String SEVERITY_CODE = "severity-code"; //$NON-NLS-1$

    /**
     * String. The short version ID of an versionable.
     */
    public static final String SHORT_VERSION_ID = "short-id"; //$NON-NLS-1$

    /**
     * String. Smart card.
     */
    public static final String SMART_CARD = "smartCard"; //$NON-NLS-1$

    /**
     * Snapshot.
     */
    public static final String SNAPSHOT = "snapshot"; //$NON-NLS-1$

    /**
     * List. A list of snapshots.
     */
    public static final String SNAPSHOTS = "snapshots"; //$NON-NLS-1$

    /**
     * Source change set. JSON.
     */
    public static final String SOURCE = "source"; //$NON-NLS-1$

    /**
     * State of the change or change set.
     */
    public static final String STATE = "state"; //$NON-NLS-1$

    /**
     * Addition.
     */
    public static final String STATE_ADD = "add"; //$NON-NLS-1$

    public static final String STATE_AUTORESOLVE = "autoresolve"; //$NON-NLS-1$

    /**
     * The change set is active (that is, not complete).
     */
    public static final String STATE_CHANGESET_ACTIVE = "active"; //$NON-NLS-1$

    /**
     * The current change set.
     */
    public static final String STATE_CHANGESET_CURRENT = "current"; //$NON-NLS-1$

    /**
     * The change set is complete.
     */
    public static final String STATE_CHANGESET_COMPLETE = "complete"; //$NON-NLS-1$

    /**
     * Confict. String.
     */
    public static final String STATE_CONFLICT = "conflict"; //$NON-NLS-1$

    /**
     * Holds STATE_CONTENT_CHANGE or STATE_CONTENT_CONFLICT values, with DATA beneath them.
     */
    public static final String STATE_CONTENT = "state-content"; //$NON-NLS-1$

    /**
     * Content change under {@link #STATE_CONTENT}.
     */
    public static final String STATE_CONTENT_CHANGE = "content_change"; //$NON-NLS-1$

    /**
     * Content conflict under {@link #STATE_CONTENT}.
     */
    public static final String STATE_CONTENT_CONFLICT = "content_conflict"; //$NON-NLS-1$

    /**
     * Conflicts found with the current merge target.
     */
    public static final String STATE_CURRENT_PORT_TARGET = "current_merge_target"; //$NON-NLS-1$

    /**
     * Deletion.
     */
    public static final String STATE_DELETE = "delete"; //$NON-NLS-1$

    /**
     * String. The change relationship is a gap.
     */
    public static final String STATE_GAP = "gap"; //$NON-NLS-1$

    public static final String STATE_HAS_SOURCE = "has_source"; //$NON-NLS-1$

    /**
     * Unique ID. String.
     */
    public static final String STATE_ID = "state-id"; //$NON-NLS-1$

    /**
     * String. The change relationship is incidental.
     */
    public static final String STATE_INCIDENTAL = "incidental"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String STATE_IS_SOURCE = "is_source"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String STATE_IS_LINKED = "is_linked"; //$NON-NLS-1$

    /**
     * Modification.
     */
    public static final String STATE_MOD = "mod"; //$NON-NLS-1$

    /**
     * Move. String.
     */
    public static final String STATE_MOVE = "move"; //$NON-NLS-1$

    /**
     * Potential conflict. String.
     */
    public static final String STATE_POTENTIAL_CONFLICT = "potential_conflict"; //$NON-NLS-1$

    /**
     * Value representing the property change.
     */
    public static final String STATE_PROPERTY_CHANGE = "property_change"; //$NON-NLS-1$

    /**
     * Value representing the property conflict.
     */
    public static final String STATE_PROPERTY_CONFLICT = "property_conflict"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String STATES = "states"; //$NON-NLS-1$

    /**
     * String. A status.
     */
    public static final String STATUS = "status"; //$NON-NLS-1$

    /**
     * An integer. A status code.
     */
    public static final String STATUS_CODE = "status-code"; //$NON-NLS-1$

    /**
     * Boolean. "true" or "false".
     */
    public static final String STREAM = "stream"; //$NON-NLS-1$

    /**
     * List of baseline hierarchies for the given baseline.
     */
    public static final String SUBBASELINES = "subbaselines"; //$NON-NLS-1$

    /**
     * String. A field that list the set of subcommands associated with a command. The value is a space separated text.
     */
    public static final String SUB_COMMANDS = "sub-commands"; //$NON-NLS-1$

    /**
     * List of subcomponents.
     */
    public static final String SUBCOMPONENTS = "subcomponents"; //$NON-NLS-1$

    /**
     * List. Suspended change sets.
     */
    public static final String SUSPENDED = "suspended"; //$NON-NLS-1$

    /**
     * String. The target of a file only present in the file is a symbolic link.
     */
    public static final String SYMBOLIC_LINK = "symbolic-link"; //$NON-NLS-1$

    /**
     * String. The target of the file.
     */
    public static final String TARGET = "target"; //$NON-NLS-1$

    /**
     * String. The target of a link added as a connection to a change set or a workspace.
     */
    public static final String TARGET_URI = "target-uri"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String TEAM_AREAS = "team-areas"; //$NON-NLS-1$

    /**
     * String.
     */
    public static final String TEAM_REPO = "team-repo"; //$NON-NLS-1$

    /**
     * (field is a JSON object) the item type - workspace, snapshot, stream, etc.
     */
    public static final String TYPE = "type"; //$NON-NLS-1$

    /**
     * List. Outgoing changes.
     */
    public static final String TYPE_OUTGOING = "type-outgoing"; //$NON-NLS-1$

    /**
     * List. Incoming changes.
     */
    public static final String TYPE_PROPOSED = "type-proposed"; //$NON-NLS-1$

    /**
     * List. Unreachable Workspaces.
     */
    public static final String UNREACHABLE_WORKSPACES = "unreachable-workspaces"; //$NON-NLS-1$

    /**
     * Array of unresolved local changes.
     */
    public static final String UNRESOLVED = "unresolved"; //$NON-NLS-1$

    /**
     * Repository User Id.
     */
    public static final String USERID = "userId"; //$NON-NLS-1$

    /**
     * String. The user identification name associated with a user.
     */
    public static final String USER_ID = "user-id"; //$NON-NLS-1$

    /**
     * Repository user name.
     */
    public static final String USERNAME = "userName"; //$NON-NLS-1$

    /**
     * String. The URL associated with a JSON object.
     */
    public static final String URL = "url"; //$NON-NLS-1$

    /**
     * String. The UUID associated with a JSON object.
     */
    public static final String Uuid = "uuid"; //$NON-NLS-1$

    public static final String PARENT_UUID = "parent-uuid"; //$NON-NLS-1$

    /**
     * String. Any value.
     */
    public static final String VALUE = "value"; //$NON-NLS-1$

    /**
     * JSON. A version identifier.
     */
    public static final String VERSION = "version"; //$NON-NLS-1$

    /**
     * JSON. The id object related to the before state
     */
    public static final String BEFORE_VERSION = "before_version"; //$NON-NLS-1$

    /**
     * JSON. The id object related to the after state
     */
    public static final String AFTER_VERSION = "after_version"; //$NON-NLS-1$

    /**
     * Is a workspace tracked or not
     */
    public static final String IS_TRACKED = "isTracked"; //$NON-NLS-1$

    /**
     * publish the workspace or stream to remote repository or not
     */
    public static final String PUBLISH_STATUS = "publishStatus"; //$NON-NLS-1$

    /**
     * workspace history
     */
    public static final String WORKSPACE_HISTORY = "workspace_history"; //$NON-NLS-1$

    /**
     * history entries
     */
    public static final String HISTORY_ENTRIES = "entries"; //$NON-NLS-1$

    /**
     * next page
     */
    public static final String NEXT_PAGE = "next_page"; //$NON-NLS-1$

    /**
     * previous page
     */
    public static final String PREVIOUS_PAGE = "previous_page"; //$NON-NLS-1$

    /**
     * affected component count
     */
    public static final String AFFECTED_COMPONENT_COUNT = "components"; //$NON-NLS-1$

    /**
     * uuid of the workspace component state
     */
    public static final String WORKSPACE_COMPONENT_STATE = "stateId"; //$NON-NLS-1$

    /**
     * operation description
     */
    public static final String OPERATION_DESCRIPTION = "operation_description"; //$NON-NLS-1$

    /**
     * component descriptions
     */
    public static final String COMPONENT_DESCRIPTIONS = "component_descriptions"; //$NON-NLS-1$

    /**
     * Array built by createChangeSetsJson for a component description in workspace history.
     */
    public static final String ADDED_CHANGESETS = "added_changesets"; //$NON-NLS-1$

    /**
     * Array built by createChangeSetsJson, the removed counterpart of ADDED_CHANGESETS.
     */
    public static final String REMOVED_CHANGESETS = "removed_changesets"; //$NON-NLS-1$

    /**
     * Item id of the source workspace in a history component description.
     */
    public static final String SOURCE_UUID = "source_uuid"; //$NON-NLS-1$

    /**
     * Baseline object or null, from jsonizeBaseline(ScmBaseline).
     */
    public static final String BACKUP_BASELINE = "backup_baseline"; //$NON-NLS-1$

    /**
     * Array of baseline objects, empty when the description has none.
     */
    public static final String REMOVED_BASELINES = "removed_baselines"; //$NON-NLS-1$

    /**
     * Parent baseline id of a workspace history change set.
     */
    public static final String PARENT_BASELINE = "parent_baseline"; //$NON-NLS-1$

    /**
     * Array of objects, each with LABEL and LOCATION.
     */
    public static final String REASONS = "reasons"; //$NON-NLS-1$

    public static final String LOCATION = "location"; //$NON-NLS-1$

    /**
     * Array of objects, each holding STATE_ID and an optional VERSION.
     */
    public static final String MERGED_STATES = "merges"; //$NON-NLS-1$

    public static final String VERSIONABLE = "versionable"; //$NON-NLS-1$

    public static final String VERSIONABLES = "versionables"; //$NON-NLS-1$

    public static final String VISIBILITY = "visibility"; //$NON-NLS-1$

    /**
     * Warning.
     */
    public static final String WARNING = "warning"; //$NON-NLS-1$

    /**
     * A work item.
     */
    public static final String WORKITEM = "workitem"; //$NON-NLS-1$

    /**
     * Work item number.
     */
    public static final String WORKITEM_NUM = "workitem-number"; //$NON-NLS-1$

    /**
     * String. Work item label.
     */
    public static final String WORKITEM_LABEL = "workitem-label"; //$NON-NLS-1$

    /**
     * String. The "planned for" field for a work item.
     */
    public static final String PLANNED_FOR = "planned_for"; //$NON-NLS-1$

    /**
     * List. A list of work items.
     */
    public static final String WORKITEMS = "workitems"; //$NON-NLS-1$

    /**
     * Workspace.
     */
    public static final String WORKSPACE = "workspace"; //$NON-NLS-1$

    /**
     * List of workspaces.
     */
    public static final String WORKSPACES = "workspaces"; //$NON-NLS-1$

    /**
     * List of patterns used to automatically lock files in repository workspaces.
     */
    public static final String AUTO_FILE_LOCK_PATTERNS = "auto-lock-files"; //$NON-NLS-1$

    /**
     * List of custom attributes.
     */
    public static final String CUSTOM_ATTRIBUTES = "custom_attributes"; //$NON-NLS-1$

    /**
     * Bool
     * field set to true if there is no parent in the configuration
     */
    public static final String IS_ROOT = "is-root"; //$NON-NLS-1$

    /**
     * Object holding CONTRIBUTOR and, for target locks only, Uuid.
     */
    public static final String LOCKED_BY = "locked-by"; //$NON-NLS-1$

    public static final String LOCAL = "local"; //$NON-NLS-1$

    public static final String REMOTE = "remote"; //$NON-NLS-1$

    public static final String SANDBOX = "sandbox"; //$NON-NLS-1$

    /**
     * An item id
     */
    public static final String ITEM_ID = "itemId"; //$NON-NLS-1$
    /**
     * JSON. An iteration attribute
     */
    public static final String ITERATION = "iteration"; //$NON-NLS-1$

    /**
     * JSON. The parent for an iteration attribute
     */
    public static final String ITERATION_PARENT = "iteration_parent"; //$NON-NLS-1$

    /**
     * JSON. A archived value of an attribute
     */
    public static final String ARCHIVED = "archived"; //$NON-NLS-1$

    /**
     * JSON. A release attribute
     */
    public static final String RELEASE = "release"; //$NON-NLS-1$

    /**
     * String. A label.
     */
    public static final String LABEL = "label"; //$NON-NLS-1$

    /**
     * Type of the result. Valid values are: error and result
     */
    public static final String RESULT_TYPE = "result-type"; //$NON-NLS-1$
    /**
     * List. A list of results. For example, a list of results.
     */
    public static final String RESULTS = "results"; //$NON-NLS-1$
    /**
     * String. The integratedWindows authentication
     */
    public static final String INTEGRATED_WINDOWS = "integratedWindows"; //$NON-NLS-1$

    /**
     * Json representation of the common pending changes.
     */
    public static JSONObject jsonizePendingChanges(PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {

        // The caller's options are cloned because filter COMPONENT is enabled and filled on the
        // copy below. The caller's object only gets the summary flags set at the end (partial
        // status, all unreachable, filesystem out of sync). The component filter never reaches it.
        PendingChangesOptions pOptions = options.clone();
        List<ISandboxWorkspace> wsInSandboxList;
        // Inside Eclipse the workspace list comes from the join sync view. Otherwise it comes from
        // the sandbox metadata found by RepoUtil.
        if (Discovery2.RESOLVER.isRunningInEclipse()) {
            wsInSandboxList = getAllTrackedWorkspaces(client, config);
        } else {
            wsInSandboxList = RepoUtil.findWorkspacesInSandbox(client, config);
        }
        /* filter the loaded and unloaded components */
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        if (options.isFilterUnloadedComponents()) {
            // Filter COMPONENT is turned on for the copy and filled with the component ids of every
            // tracked workspace in the sandbox. Components of untracked workspaces are never
            // added. Later code checks component ids against filter COMPONENT (filterComponents,
            // refreshLocalChanges, loginToCollabRepos).
            pOptions.enableFilter(PendingChangesOptions.COMPONENT);
            for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
                // The handle is built from the item id with a null state. It serves only as the
                // key for the tracking query.
                IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(wsInSandbox.getWorkspaceItemId()), null);
                boolean isTracked = manager.isWorkspaceTracked(workspaceHandle);
                if (isTracked) {
                    Map<String, String> compList = RepoUtil.getComponentsInSandbox(wsInSandbox.getWorkspaceItemId(),
                            client, config);
                    for (String compId : compList.keySet()) {
                        // Component ids come back as strings from the sandbox and are converted to
                        // UUID, the form isInFilter checks against.
                        pOptions.addFilter(UUID.valueOf(compId), PendingChangesOptions.COMPONENT);
                    }
                }
            }
        }

        // These maps are keyed by repository id. A repository appears either in repoIdToObj or in
        // unreachableRepoIdToWs, never both.
        Map<String, ITeamRepository> repoIdToObj = new HashMap<String, ITeamRepository>();
        Map<ITeamRepository, List<ParmsWorkspace>> repo2Ws = new HashMap<ITeamRepository, List<ParmsWorkspace>>();
        Map<String, String> unreachableRepoIdToRepoUri = new HashMap<String, String>();
        Map<String, String> unreachableRepoIdToErrorMsg = new HashMap<String, String>();
        Map<String, List<ISandboxWorkspace>> unreachableRepoIdToWs = new HashMap<String, List<ISandboxWorkspace>>();
        for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
            // The workspace filter is read from the caller's options, filter WORKSPACE, and is
            // checked against workspace item ids.
            if (!options.isInFilter(UUID.valueOf(wsInSandbox.getWorkspaceItemId()), PendingChangesOptions.WORKSPACE))
                continue;

            /* no need to login if the repository has been determined to be unreachable */
            if (unreachableRepoIdToWs.get(wsInSandbox.getRepositoryId()) != null) {
                unreachableRepoIdToWs.get(wsInSandbox.getRepositoryId()).add(wsInSandbox);
                continue;
            }

            ITeamRepository repo = repoIdToObj.get(wsInSandbox.getRepositoryId());
            if (repo == null) {
                String uri = null;
                try {
                    // uri stays null when the lookup itself throws. The catch block uses that to
                    // choose between the "could not determine repository" message and the
                    // login-failure message.
                    uri = RepoUtil.getRepoUri(config, client, wsInSandbox.getRepositoryId(),
                            Collections.singletonList(wsInSandbox));
                    repo = RepoUtil.login(config, client, ((ScmClientConfiguration) config).getConnectionInfo(uri));
                } catch (Exception e) {
                    unreachableRepoIdToRepoUri.put(wsInSandbox.getRepositoryId(), uri);
                    List<ISandboxWorkspace> unreachableWsList = new ArrayList<ISandboxWorkspace>();
                    unreachableWsList.add(wsInSandbox);
                    unreachableRepoIdToWs.put(wsInSandbox.getRepositoryId(), unreachableWsList);
                    // The log text is built separately from the recorded error message. Any
                    // failure while composing it is ignored, so the warning is still logged and
                    // the workspace is still recorded as unreachable.
                    StringBuilder builder = new StringBuilder();
                    try {
                        if (uri == null) {
                            unreachableRepoIdToErrorMsg.put(wsInSandbox.getRepositoryId(), NLS.bind(
                                    Messages.ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY,
                                    wsInSandbox.getRepositoryId()));
                            builder.append(NLS.bind(Messages.PendingChangesUtil_REPO_LOOKUP_FAILURE,
                                    wsInSandbox.getRepositoryId())).append("\n"); //$NON-NLS-1$
                        } else {
                            unreachableRepoIdToErrorMsg.put(wsInSandbox.getRepositoryId(), e.getLocalizedMessage());
                            builder.append(NLS.bind(Messages.PendingChangesUtil_LOGIN_FAILURE, uri)).append("\n"); //$NON-NLS-1$
                        }
                        builder.append(NLS.bind(Messages.PendingChangesUtil_WS_IN_CONTEXT,
                                wsInSandbox.getWorkspaceName(), wsInSandbox.getWorkspaceItemId())).append("\n"); //$NON-NLS-1$
                    } catch (Exception e1) {
                    }
                    // The exception is passed along so the log keeps the stack trace. The
                    // user-facing text is kept in unreachableRepoIdToErrorMsg.
                    logger.warn(builder.toString(), e);
                    continue;
                }
                // A repository is cached only after a successful login. Failures are tracked in
                // the unreachable maps instead.
                repoIdToObj.put(wsInSandbox.getRepositoryId(), repo);
            }
            // Workspaces are grouped by repository object so that each repository's workspaces go
            // to jsonizePendingChanges3 in one call. That yields one sync view per repository.
            ParmsWorkspace ws = new ParmsWorkspace(repo.getRepositoryURI(), wsInSandbox.getWorkspaceItemId());
            if (repo2Ws.containsKey(repo)) {
                repo2Ws.get(repo).add(ws);
            } else {
                List<ParmsWorkspace> wsList = new ArrayList<ParmsWorkspace>();
                wsList.add(ws);
                repo2Ws.put(repo, wsList);
            }
        }

        JSONObject root = new JSONObject();
        JSONArray unreachableWsArr = new JSONArray();
        JSONArray activeWsArr = new JSONArray();

        for (Entry<String, List<ISandboxWorkspace>> entry : unreachableRepoIdToWs.entrySet()) {
            List<ISandboxWorkspace> wsList = entry.getValue();
            String repositoryId = entry.getKey();
            String repositoryUri = unreachableRepoIdToRepoUri.get(repositoryId);
            // Every list in the map has at least one entry, because it is created with the failing
            // workspace. The size check only guards the call.
            if (wsList.size() > 0) {
                unreachableWsArr.addAll(jsonizeUnreachableWs(wsList, repositoryUri,
                        unreachableRepoIdToErrorMsg.get(repositoryId)));
            }
        }

        for (Entry<ITeamRepository, List<ParmsWorkspace>> entry : repo2Ws.entrySet()) {
            List<ParmsWorkspace> wsList = entry.getValue();
            if (wsList.size() > 0) {
                JSONArray workspcs = jsonizePendingChanges3(client, wsList, pOptions, config);
                activeWsArr.addAll(workspcs);
            }
        }

        // With both unreachable and active workspaces the status is partial. With only unreachable
        // ones, all loaded workspaces are unreachable. With no unreachable workspace neither flag
        // is set. If both arrays are empty the returned object has no keys.
        if (unreachableWsArr.size() > 0) {
            root.put(JSONPrintUtil.UNREACHABLE_WORKSPACES, unreachableWsArr);
            if (activeWsArr.size() > 0) {
                // set partial status
                options.setIsPartialStatus(true);
            } else {
                options.setAreAllLoadedWorkspaceUnreachable(true);
            }
        }
        if (activeWsArr.size() > 0) {
            root.put(JSONPrintUtil.WORKSPACES, activeWsArr);
        }
        // jsonizeOutOfSyncComponents sets this flag on the copy, so it has to be copied back to
        // the caller's options here.
        options.setFilesystemOutOfSync(pOptions.isFilesystemOutOfSync());
        return root;
    }

    /**
     * Builds sandbox workspace records from the join sync view. Each record keeps only the
     * workspace item id, name and repository id. A repository failure is rethrown as a wrapped
     * sync-view error.
     */
    private static List<ISandboxWorkspace> getAllTrackedWorkspaces(IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        SyncViewDTO syncView = null;
        try {
            syncView = client.getJoinSyncView(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_SYNC_VIEW_FAILURE, e, config.getWrappedErrorStream());
        }
        List<ISandboxWorkspace> wsInSandboxList = new ArrayList<ISandboxWorkspace>();
        for (WorkspaceSyncDTO wsSync : syncView.getWorkspaces()) {
            ISandboxWorkspace sandboxWorkspace = new SandboxWorkspace(wsSync.getWorkspaceItemId(),
                    wsSync.getWorkspaceName(), wsSync.getRepositoryId());
            wsInSandboxList.add(sandboxWorkspace);
        }
        return wsInSandboxList;
    }

    /**
     * Splits a change request label of the form "id: summary" into its numeric id and its summary.
     */
    public static class ChangeRequestInfo {
        /**
         * -1 marks "no numeric id found". A label whose leading number is literally -1 is
         * therefore shown as if it had no id.
         */
        private int id = -1;
        private String label = ""; //$NON-NLS-1$

        /**
         * Parses a label of the form "id: summary". The first field must parse as an int for the
         * split to be used.
         */
        public ChangeRequestInfo(String compositeLabel) {
            if (compositeLabel == null)
                return;
            boolean foundCRId = false;
            // The limit of 2 keeps any later colons in the summary. For example, "7: a: b" gives
            // id 7 and label "a: b".
            String splitValues[] = compositeLabel.split(":", 2); //$NON-NLS-1$
            if (splitValues.length == 2) {
                try {
                    // Worked examples: "1234: Fix build" gives id 1234 and label "Fix build".
                    // "abc: x" fails to parse, so the id stays -1 and the label is the whole
                    // trimmed text. A number too large for int also fails here and is handled the
                    // same way.
                    id = Integer.parseInt(splitValues[0].trim());
                    foundCRId = true;
                } catch (NumberFormatException e) {
                }
            }
            // Without a parsed id the whole trimmed input is the label, colon included. A null
            // input leaves id -1 and the empty initial label.
            label = foundCRId ? splitValues[1].trim() : compositeLabel.trim();
        }

        /**
         * Returns the workitem Id
         *
         * @return workitem numeric Id value
         */
        public int getId() {
            return id;
        }

        /**
         * Returns the workitem summary string.
         *
         * @return workitem summary string
         */
        public String getLabel() {
            return label;
        }

        /**
         * Sanitize the summary for workitem to remove html characters.
         *
         * @return workitem summary after the html characters are removed
         */
        public String getLabel(boolean verbose) {
            int labelLen = label.length();
            if (!(verbose)) {
                // Non-verbose output caps the sanitized label at 60 characters. Verbose output
                // passes the label's own length as the limit.
                labelLen = 60;
            }
            String label_alt = SubcommandUtil.sanitizeText(label, labelLen, true);
            return (label_alt);
        }

        /**
         * Returns display string for work item label. If the workitem id is valid numeric
         * value, then it is appended at the beginning.
         *
         * @return workitem display string
         */
        public String getDisplayString(boolean verbose) {
            String displayLabel;
            // Without an id, the label-only message is used. Otherwise the message takes both id
            // and label.
            if (id == -1) {
                displayLabel = NLS.bind(Messages.PendingChangesUtil_38, getLabel(verbose));
            } else {
                displayLabel = NLS.bind(Messages.AliasUtil_4, id, getLabel(verbose));
            }
            return displayLabel;
        }
    }

    /**
     * Each workspace of the unreachable repository becomes one entry, and all of them share the
     * same URL and error message.
     */
    public static JSONArray jsonizeUnreachableWs(List<ISandboxWorkspace> wsInSandboxList, String repositoryUri,
            String errorMessage) {
        JSONArray unreachableWsArr = new JSONArray();

        // A null repository URI is written as an empty string so the URL key is present on every
        // entry. ERROR_MESSAGE is left out when no message was recorded.
        if (repositoryUri == null)
            repositoryUri = ""; //$NON-NLS-1$

        for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
            JSONObject unreachableWs = new JSONObject();
            unreachableWs.put(NAME, wsInSandbox.getWorkspaceName());
            unreachableWs.put(URL, repositoryUri);
            unreachableWs.put(Uuid, wsInSandbox.getWorkspaceItemId());
            unreachableWs.put(JSONPrintUtil.REPO_ID, wsInSandbox.getRepositoryId());
            if (errorMessage != null)
                unreachableWs.put(ERROR_MESSAGE, errorMessage);
            unreachableWsArr.add(unreachableWs);
        }
        return unreachableWsArr;
    }

    /**
     * Builds one JSON entry per workspace of a single repository. The entries carry their flow
     * targets, components and out-of-sync components according to the enabled printers.
     */
    public static JSONArray jsonizePendingChanges3(IFilesystemRestClient client, List<ParmsWorkspace> workspaces,
            PendingChangesOptions options, IScmClientConfiguration config) throws FileSystemException {
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        // parms collects every workspace that passes filter WORKSPACE. parmsForRefresh keeps only
        // the tracked ones, and only those are rescanned locally.
        ArrayList<ParmsWorkspace> parms = new ArrayList<ParmsWorkspace>(workspaces.size());
        ArrayList<ParmsWorkspace> parmsForRefresh = new ArrayList<ParmsWorkspace>(workspaces.size());
        for (ParmsWorkspace ws : workspaces) {
            if (!options.isInFilter(UUID.valueOf(ws.workspaceItemId), PendingChangesOptions.WORKSPACE))
                continue;
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(ws.workspaceItemId), null);
            boolean isTracked = manager.isWorkspaceTracked(workspaceHandle);
            if (isTracked) {
                parmsForRefresh.add(ws);
            }
            parms.add(ws);
        }

        // The local rescan runs before the sync view is fetched, so the view reflects the files on
        // disk.
        if (options.getFilesystemScan()) {
            refreshLocalChanges(parmsForRefresh, options, client, config);
        }
        // This first sync view is only read by loginToCollabRepos to find flow-target
        // repositories. It is replaced by the second fetch right after the logins.
        SyncViewDTO syncView = SubcommandUtil.getSyncView(parms, false, client, config,
                options.getSyncViewFilters());
        // log in to the repositories of the flow targets, then fetch the sync view again
        loginToCollabRepos(syncView, client, config, options);
        // The view is fetched again after the extra logins so that it is built while those
        // repositories are connected. Only this second view is printed.
        syncView = SubcommandUtil.getSyncView(parms, true, client, config, options.getSyncViewFilters());

        // keep the track of out-of-sync components for components API
        OutOfSyncCollector outOfSyncHandler = new OutOfSyncCollector();

        // only when the out-of-sync components option is selected,
        // we do the extra in-sync check.
        if (options.isPrinterEnabled(PendingChangesOptions.OUT_OF_SYNC_COMPONENTS)) {
            // The operation fills outOfSyncHandler. Only tracked workspaces are added to it. A
            // TeamRepositoryException while adding or running is ignored, and the collector keeps
            // whatever it gathered. Components it did not report are printed without an
            // out-of-sync entry.
            IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(outOfSyncHandler);

            try {
                for (ParmsWorkspace ws : parms) {
                    boolean isTracked = manager.isWorkspaceTracked(ws.getWorkspaceHandle());
                    if (isTracked) {
                        verifyOp.addToVerify(ws.getWorkspaceConnection(null));
                    }
                }
                verifyOp.run(null);
            } catch (TeamRepositoryException e) {
            }
        }

        JSONArray wses = new JSONArray();
        // Output order follows the sync view, not the order of the requested workspaces. Sync
        // entries whose id was not requested produce nothing.
        for (WorkspaceSyncDTO wsSync : syncView.getWorkspaces()) {
            for (ParmsWorkspace ws : parms) {
                if (ws.workspaceItemId.equals(wsSync.getWorkspaceItemId())) {
                    ITeamRepository repo = RepoUtil.getSharedRepository(ws.repositoryUrl, true);

                    jsonizeWorkspace(wses, wsSync, repo, outOfSyncHandler, options, client, config);
                }
            }
        }

        return wses;
    }

    public static JSONObject jsonizeComponent(String name, String uuid, String url, String owner) {
        JSONObject jObj = new JSONObject();
        jObj.put(JSONPrintUtil.NAME, name);
        jObj.put(JSONPrintUtil.Uuid, uuid);
        jObj.put(JSONPrintUtil.URL, url);
        jObj.put(JSONPrintUtil.OWNER, owner);
        return jObj;
    }

    /**
     * Asks the daemon to recompute local changes for the sandbox paths that belong to the given
     * workspaces. It throws a misconfigured-filesystem status when no sandbox root is found above
     * the working directory.
     */
    public static void refreshLocalChanges(ArrayList<ParmsWorkspace> workspaces, PendingChangesOptions options,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Find all sandboxes and refresh those that are relevant
        File cwd = new File(config.getContext().getCurrentWorkingDirectory());
        File cfaRoot = SubcommandUtil.findAncestorCFARoot(cwd);
        if (cfaRoot == null) {
            throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandUtil_12);
        }
        String wsId;
        ArrayList<String> wsIds = new ArrayList<String>(workspaces.size());
        for (ParmsWorkspace workspace : workspaces) {
            wsId = workspace.workspaceItemId;
            wsIds.add(wsId);
        }
        ParmsRecomputeLocalChanges parm = new ParmsRecomputeLocalChanges();
        // The request is anchored at the root found above the working directory. The paths
        // themselves are collected from every registered sandbox.
        parm.sandboxPath = cfaRoot.getAbsolutePath();

        ParmsRegisteredSandboxes regSandboxes = new ParmsRegisteredSandboxes();
        regSandboxes.computeFully = true;
        SandboxDTO[] sandboxList = client.getRegisteredSandboxes(regSandboxes, null);
        List<String> refreshPaths = new ArrayList<String>();

        for (SandboxDTO sandbox : sandboxList) {
            for (ShareDTO share : sandbox.getAllShares()) {
                // if workspaceid matches, add the path to the refresh paths we are interested in
                // filter COMPONENT holds the components loaded in the sandbox
                if (wsIds.contains(share.getContextItemId())
                        && options.isInFilter(UUID.valueOf(share.getComponentItemId()), PendingChangesOptions.COMPONENT)) {
                    // A share path is refreshed only if its workspace is one of those given and
                    // its component passes filter COMPONENT. Shares of other workspaces or filtered
                    // components are skipped.
                    refreshPaths.add(StringUtil.createPathString(share.getPath().getSegments()));
                }
            }
        }
        // When no share matches, an empty path array is still posted.
        parm.paths = refreshPaths.toArray(new String[refreshPaths.size()]);
        try {
            client.postGetRecomputeLocalChanges(parm, null);
        } catch (TeamRepositoryException e1) {
            // A failed recompute is fatal for the command. The repository error is wrapped with
            // the refresh failure message.
            throw StatusHelper.wrap(Messages.PendingChangesUtil_REFRESH_LOCAL_FAILURE, e1,
                    config.getWrappedErrorStream());
        }
    }

    private static void addTargetStreamLockByIfRequired(JSONObject jsonObj, WorkspaceSyncDTO wsSync,
            PendingChangesOptions options) {

        // The lock owner is written only when the option asks for it and the sync entry has the
        // field set. A set but null value adds nothing.
        if (options.isSetShowOutTargetLockedContributor() && wsSync.isSetTargetOutgoingWorkspaceLockedBy()) {
            if (wsSync.getTargetOutgoingWorkspaceLockedBy() != null) {
                JSONObject contributor = new JSONObject();
                contributor.put(JSONPrintUtil.CONTRIBUTOR, wsSync.getTargetOutgoingWorkspaceLockedBy().getName());
                contributor.put(JSONPrintUtil.Uuid,
                        wsSync.getTargetOutgoingWorkspaceLockedBy().getContributorItemId());

                jsonObj.put(JSONPrintUtil.LOCKED_BY, contributor);
            }
        }

    }

    /**
     * Appends one workspace object to wses. Identity and flow target fields depend on printer
     * WORKSPACE. Components and out-of-sync components are written only for tracked workspaces.
     */
    public static void jsonizeWorkspace(JSONArray wses, WorkspaceSyncDTO wsSync, ITeamRepository repo,
            OutOfSyncCollector outOfSyncHandler, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        JSONObject jWs = new JSONObject();
        // USERID is written before any printer check, so the entry carries the user id even when
        // printer WORKSPACE is off.
        jWs.put(JSONPrintUtil.USERID, repo.getUserId());
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                .createItemHandle(UUID.valueOf(wsSync.getWorkspaceItemId()), null);
        boolean isTracked = manager.isWorkspaceTracked(workspaceHandle);
        if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE)) {
            jWs.put(JSONPrintUtil.NAME, wsSync.getWorkspaceName());
            jWs.put(JSONPrintUtil.Uuid, wsSync.getWorkspaceItemId());
            jWs.put(JSONPrintUtil.URL, wsSync.getRepositoryUrl());
            jWs.put(JSONPrintUtil.TYPE,
                    wsSync.isIsStream() ? ItemType.STREAM.toString() : ItemType.WORKSPACE.toString());
            jWs.put(JSONPrintUtil.IS_TRACKED, String.valueOf(isTracked));
            // Flow targets are listed only for tracked workspaces.
            if (isTracked) {
                // flow target
                JSONObject flowTgt = null;
                ITeamRepository incomingRepo = null;

                // wsSync.getTargetIncomingWorkspaceItemId() == null for removed flow targets
                if (wsSync.getTargetIncomingWorkspaceItemId() != null
                        && wsSync.getTargetOutgoingWorkspaceItemId() != null
                        && wsSync.getTargetIncomingWorkspaceItemId().equals(wsSync.getTargetOutgoingWorkspaceItemId())) {
                    // When incoming and outgoing point at the same workspace, that workspace's
                    // identity is also written at the top of the flow target. The per-direction
                    // objects below are still added.
                    flowTgt = new JSONObject();
                    flowTgt.put(JSONPrintUtil.NAME, wsSync.getTargetIncomingWorkspaceName());
                    flowTgt.put(JSONPrintUtil.Uuid, wsSync.getTargetIncomingWorkspaceItemId());
                    flowTgt.put(JSONPrintUtil.URL, wsSync.getTargetIncomingRepositoryUrl());
                    // get userId, set if found
                    incomingRepo = RepoUtil.getSharedRepository(wsSync.getTargetIncomingRepositoryUrl(), false);
                    if (incomingRepo != null) {
                        flowTgt.put(JSONPrintUtil.USERID, incomingRepo.getUserId());
                    }
                }

                // incoming flow
                if (wsSync.getTargetIncomingWorkspaceItemId() != null) {
                    if (flowTgt == null) {
                        flowTgt = new JSONObject();
                    }
                    JSONObject incomingflowTgt = new JSONObject();
                    incomingflowTgt.put(JSONPrintUtil.NAME, wsSync.getTargetIncomingWorkspaceName());
                    incomingflowTgt.put(JSONPrintUtil.Uuid, wsSync.getTargetIncomingWorkspaceItemId());
                    incomingflowTgt.put(JSONPrintUtil.URL, wsSync.getTargetIncomingRepositoryUrl());
                    // use repo from above, if possible
                    if (incomingRepo == null) {
                        // The repository lookup is repeated only when the combined case above did
                        // not already do it.
                        incomingRepo = RepoUtil.getSharedRepository(wsSync.getTargetIncomingRepositoryUrl(), false);
                    }
                    if (incomingRepo != null) {
                        incomingflowTgt.put(JSONPrintUtil.USERID, incomingRepo.getUserId());
                    }
                    flowTgt.put(JSONPrintUtil.INCOMING_FLOW, incomingflowTgt);
                }

                // outgoing flow
                if (wsSync.getTargetOutgoingWorkspaceItemId() != null) {
                    if (flowTgt == null) {
                        flowTgt = new JSONObject();
                    }
                    JSONObject outgoingflowTgt = new JSONObject();
                    outgoingflowTgt.put(JSONPrintUtil.NAME, wsSync.getTargetOutgoingWorkspaceName());
                    outgoingflowTgt.put(JSONPrintUtil.Uuid, wsSync.getTargetOutgoingWorkspaceItemId());
                    outgoingflowTgt.put(JSONPrintUtil.URL, wsSync.getTargetOutgoingRepositoryUrl());
                    // get userId, set if found
                    ITeamRepository outgoingRepo = RepoUtil.getSharedRepository(wsSync.getTargetOutgoingRepositoryUrl(),
                            false);
                    if (outgoingRepo != null) {
                        outgoingflowTgt.put(JSONPrintUtil.USERID, outgoingRepo.getUserId());
                    }

                    // Lock owner details go on the outgoing flow only, since that is the target
                    // being delivered to.
                    addTargetStreamLockByIfRequired(outgoingflowTgt, wsSync, options);

                    flowTgt.put(JSONPrintUtil.OUTGOING_FLOW, outgoingflowTgt);
                }

                // FLOWTARGET is omitted when the workspace has neither an incoming nor an outgoing
                // target.
                if (flowTgt != null) {
                    jWs.put(JSONPrintUtil.FLOWTARGET, flowTgt);
                }
            }
        }
        // Untracked workspaces get no components or out-of-sync output even when those printers
        // are enabled.
        if (isTracked) {
            // components
            if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT)
                    || options.isPrinterEnabled(PendingChangesOptions.INCOMING_COMPONENTS)
                    || options.isPrinterEnabled(PendingChangesOptions.OUTGOING_COMPONENTS)) {

                // Any one of printers COMPONENT, INCOMING_COMPONENTS or OUTGOING_COMPONENTS
                // triggers the component list. filterComponents then uses the same three printers
                // to pick which components appear.
                ParmsWorkspace workspace = new ParmsWorkspace(wsSync.getRepositoryUrl(), wsSync.getWorkspaceItemId());
                JSONConflictPrinter conflictPrinter = new JSONConflictPrinter();

                // include conflict locations if asked for
                boolean includeConflictLocations = options.isPrinterEnabled(PendingChangesOptions.INCLUDE_COMPONENTS_CONTAINING_CONFLICT_ITEMS);
                // Conflict locations must be fetched before jsonizeComponents, because the
                // conflict printer is handed to it and used while components are written.
                if (includeConflictLocations) {
                    conflictPrinter.fetchComponentsForConflicts(workspace, wsSync.getComponents(), repo, config);
                }

                JSONArray components = jsonizeComponents(workspace, wsSync.getComponents(), options,
                        wsSync.getTargetIncomingWorkspaceItemId(), wsSync.getTargetOutgoingWorkspaceItemId(), client,
                        config, conflictPrinter);
                jWs.put(JSONPrintUtil.COMPONENTS, components);
            }

            JSONArray outOfsync = new JSONArray();
            if (options.isPrinterEnabled(PendingChangesOptions.OUT_OF_SYNC_COMPONENTS)) {
                // outofsync
                Set<UUID> outOfSyncComponents = outOfSyncHandler.getOutOfSyncComponents(workspaceHandle);
                if (outOfSyncComponents != null && outOfSyncComponents.size() > 0) {

                    // The array is attached before it is filled and is filled in place. If every
                    // out-of-sync component is rejected by filter COMPONENT, OUTOFSYNC is present
                    // but empty.
                    jWs.put(JSONPrintUtil.OUTOFSYNC, outOfsync);
                    jsonizeOutOfSyncComponents(outOfsync, wsSync.getWorkspaceName(), wsSync.getWorkspaceItemId(),
                            wsSync.getRepositoryUrl(), outOfSyncComponents, wsSync.getComponents(), options);
                }
            }

        }
        // Guards against adding a workspace object with no keys.
        if (jWs.size() > 0) {
            wses.add(jWs);
        }
    }

    public static void addJsonizedLockOwner(JSONObject parent, ContributorNameDTO lockOwner) {
        if (lockOwner != null) {
            // The name is preferred. Without one, the contributor item id is stored under
            // CONTRIBUTOR, so getLockOwnerName may return an id.
            if (lockOwner.getName() != null) {
                addJsonizedLockOwner(parent, lockOwner.getName());
            } else {
                addJsonizedLockOwner(parent, lockOwner.getContributorItemId());
            }
        }
    }

    public static void addJsonizedLockOwner(JSONObject parent, String lockOwner) {
        // Null or empty owners add no LOCKED_BY object. Only CONTRIBUTOR is written here, so
        // getLockOwnerItemId returns null for objects built by this method.
        if (lockOwner != null && !lockOwner.isEmpty()) {
            JSONObject lockObject = new JSONObject();
            lockObject.put(CONTRIBUTOR, lockOwner);
            parent.put(LOCKED_BY, lockObject);
        }
    }

    /**
     * Returns the CONTRIBUTOR value of LOCKED_BY, or null if there is no lock object.
     */
    public static String getLockOwnerName(JSONObject parent) {
        String result = null;
        JSONObject lockOwner = (JSONObject) parent.get(LOCKED_BY);
        if (lockOwner != null) {
            result = (String) lockOwner.get(CONTRIBUTOR);
        }
        return result;
    }

    /**
     * Only the target lock writers (addTargetStreamLockByIfRequired,
     * addLockByForComponentIfRequired) store a Uuid in LOCKED_BY. Other lock objects yield null
     * here.
     */
    public static String getLockOwnerItemId(JSONObject parent) {
        String result = null;
        JSONObject lockOwner = (JSONObject) parent.get(LOCKED_BY);
        if (lockOwner != null) {
            result = (String) lockOwner.get(Uuid);
        }
        return result;
    }

    /**
     * Returns an empty array when there is no owner. Returns one element (the OWNER name) when
     * there is no OWNER_INFO. With OWNER_INFO it returns three elements: name, item id and type,
     * any of which may be null.
     */
    public static String[] getOwner(JSONObject parent) {
        JSONObject ownerInfo = (JSONObject) parent.get(JSONPrintUtil.OWNER_INFO);
        List<String> ownerDetailsList = new ArrayList<String>();
        if (ownerInfo == null) {
            String name = (String) parent.get(JSONPrintUtil.OWNER);
            if (name != null) {
                ownerDetailsList.add(0, name);
            }
        } else {
            ownerDetailsList.add(0, (String) ownerInfo.get(NAME));
            ownerDetailsList.add(1, (String) ownerInfo.get(JSONPrintUtil.ITEM_ID));
            ownerDetailsList.add(2, (String) ownerInfo.get(TYPE));
        }
        if (ownerDetailsList.size() > 0) {
            return ownerDetailsList.toArray(new String[ownerDetailsList.size()]);
        }
        return new String[0];
    }

    public static JSONArray jsonizeComponents(ParmsWorkspace ws, List<ComponentSyncDTO> compsSync,
            PendingChangesOptions options, String wsTargetIncomingItemId, String wsTargetOutgoingItemId,
            IFilesystemRestClient client, IScmClientConfiguration config, JSONConflictPrinter conflictPrinter)
            throws FileSystemException {
        // Filters first and then sorts the filtered copy. The caller's list keeps its order.
        List<ComponentSyncDTO> filteredComponentDTOs = filterComponents(compsSync, options);
        // sort all the components
        Collections.sort(filteredComponentDTOs, new PendingChangesUtil.ComponentSyncDTOComparator());
        JSONArray compArr = new JSONArray();
        for (ComponentSyncDTO compSync : filteredComponentDTOs) {
            JSONObject componentJson = jsonizeComponent(ws, compSync, options, wsTargetIncomingItemId,
                    wsTargetOutgoingItemId, client, config, conflictPrinter);
            compArr.add(componentJson);
        }
        return compArr;
    }

    private static List<ComponentSyncDTO> filterComponents(List<ComponentSyncDTO> compsSync,
            PendingChangesOptions options) {
        List<ComponentSyncDTO> filteredComponentDTOs = new ArrayList<ComponentSyncDTO>(compsSync.size());
        for (ComponentSyncDTO compSync : compsSync) {
            // Filter COMPONENT is applied before the type-based printer choice, so a filtered-out
            // component is skipped whatever its type.
            if (!options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), PendingChangesOptions.COMPONENT))
                continue;
            boolean addComp;
            // Target additions and removals are checked first. A component that is both target- and
            // locally added or removed is therefore governed by printer INCOMING_COMPONENTS, not
            // OUTGOING_COMPONENTS.
            if (compSync.isTargetAddedType() || compSync.isTargetRemovedType()) {
                addComp = options.isPrinterEnabled(PendingChangesOptions.INCOMING_COMPONENTS);
            } else if (compSync.isLocalAddedType() || compSync.isLocalRemovedType()) {
                addComp = options.isPrinterEnabled(PendingChangesOptions.OUTGOING_COMPONENTS);
            } else {
                // Components with no addition or removal are governed by printer COMPONENT.
                addComp = options.isPrinterEnabled(PendingChangesOptions.COMPONENT);
            }
            if (addComp) {
                filteredComponentDTOs.add(compSync);
            }
        }
        return filteredComponentDTOs;
    }

    public static void jsonizeOutOfSyncComponents(JSONArray outOfsync, String wsName, String wsId, String wsRepoUrl,
            Set<UUID> outOfSyncComponentIds, List<ComponentSyncDTO> compsSync, PendingChangesOptions options) {
        List<ComponentSyncDTO> outOfSyncComponents = new ArrayList<ComponentSyncDTO>(outOfSyncComponentIds.size());
        for (ComponentSyncDTO compSync : compsSync) {
            // Only components present in the sync list, passing filter COMPONENT, and reported out
            // of sync are printed. Reported ids with no sync entry are ignored.
            if (!options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), PendingChangesOptions.COMPONENT)
                    || !outOfSyncComponentIds.contains(UUID.valueOf(compSync.getComponentItemId())))
                continue;
            outOfSyncComponents.add(compSync);
        }
        if (outOfSyncComponents.size() > 0) {
            // output oos comps and save them to session
            JSONObject comp;
            Collections.sort(outOfSyncComponents, new PendingChangesUtil.ComponentSyncDTOComparator());
            for (ComponentSyncDTO compSync : outOfSyncComponents) {
                comp = new JSONObject();
                comp.put(JSONPrintUtil.NAME, compSync.getComponentName());
                comp.put(JSONPrintUtil.Uuid, compSync.getComponentItemId());
                outOfsync.add(comp);
            }
            // The flag is raised only when at least one component was actually written.
            options.setFilesystemOutOfSync(true);
        }
    }

    public static JSONObject jsonizeComponent(ParmsWorkspace ws, ComponentSyncDTO compSync, PendingChangesOptions options,
            String wsTargetIncomingItemId, String wsTargetOutgoingItemId, IFilesystemRestClient client,
            IScmClientConfiguration config, JSONConflictPrinter conflictPrinter) throws FileSystemException {

        // The basic sync fields come first. Each section after that depends on its own printer.
        JSONObject comp = jsonizeComponentSync(compSync, wsTargetIncomingItemId, wsTargetOutgoingItemId, options);

        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE)) {
            jsonizeCurrentBaseline(comp, ws, compSync.getComponentItemId(), compSync.getComponentName(), options,
                    client, config);
        }

        // unresolved
        if (options.isPrinterEnabled(PendingChangesOptions.UNRESOLVED_CHANGE)) {
            jsonizeUnresolvedChanges(comp, compSync.getUnresolved(), ws.repositoryUrl, options);
        }

        // conflicts
        if (options.isPrinterEnabled(PendingChangesOptions.CONFLICT)) {
            List<ConflictSyncDTO> conflicts = getConflicts(compSync.getUnresolved());
            conflictPrinter.jsonizeConflictItems(comp, conflicts, options);
        }

        // local conflicts
        if (options.isPrinterEnabled(PendingChangesOptions.LOCAL_CONFLICT)) {
            jsonizeLocalConflicts(comp, compSync.getUnresolved(), options);
        }

        // Conflicted versionable ids are gathered whether or not printer CONFLICT is on, so the
        // state factory gets them in every case.
        List<String> conflictItems = new ArrayList<String>();
        for (UnresolvedFolderSyncDTO unresolvedFolderSync : compSync.getUnresolved()) {
            for (ConflictSyncDTO conflictSync : unresolvedFolderSync.getConflicts()) {
                conflictItems.add(conflictSync.getVersionableItemId());
            }
        }
        ChangeSetStateFactory stateFactory = new ChangeSetStateFactory();
        // The same factory is passed to outgoing, incoming and suspended output, in that order.
        // jsonizeOutgoing stores the current patch target change set and the current outgoing
        // change set on it. Those settings stay in place for the incoming and suspended change
        // sets, so reordering these calls changes the states they report.
        stateFactory.setConflictItems(conflictItems);

        // outgoing
        jsonizeOutgoing(comp, ws, compSync, stateFactory, options, client, config);

        // incoming
        jsonizeIncoming(comp, ws, compSync, stateFactory, options, client, config);

        // suspended
        jsonizeSuspended(comp, compSync, stateFactory, options, client, config);

        return comp;
    }

    private static List<ConflictSyncDTO> getConflicts(List<UnresolvedFolderSyncDTO> unresolvedItemsSync) {
        List<ConflictSyncDTO> allConflicts = new ArrayList<ConflictSyncDTO>();
        for (UnresolvedFolderSyncDTO unresolvedSync : unresolvedItemsSync) {
            allConflicts.addAll(unresolvedSync.getConflicts());
        }
        return allConflicts;
    }

    private static void addLockByForComponentIfRequired(JSONObject jsonObj, ComponentSyncDTO compSync,
            PendingChangesOptions options) {

        if (options.isSetShowOutTargetLockedContributor() && compSync.isSetTargetOutgoingLockedBy()) {

            if (compSync.getTargetOutgoingLockedBy() != null) {
                JSONObject contributor = new JSONObject();
                contributor.put(JSONPrintUtil.CONTRIBUTOR, compSync.getTargetOutgoingLockedBy().getName());
                contributor.put(JSONPrintUtil.Uuid, compSync.getTargetOutgoingLockedBy().getContributorItemId());

                jsonObj.put(JSONPrintUtil.LOCKED_BY, contributor);
            }
        }
    }

    /**
     * @param compSync
     * @param wsTargetIncomingItemId
     * @param wsTargetOutgoingItemId
     * @param options
     * @return the JSON representation of the component sync
     */
    public static JSONObject jsonizeComponentSync(ComponentSyncDTO compSync, String wsTargetIncomingItemId,
            String wsTargetOutgoingItemId, PendingChangesOptions options) {
        // Builds the component's sync summary. The addition, deletion and replacement flags are
        // always written as true or false. DIRECTION and OPERATION appear only when some addition
        // or deletion applies.
        JSONObject comp;
        comp = new JSONObject();
        comp.put(JSONPrintUtil.Uuid, compSync.getComponentItemId());
        comp.put(JSONPrintUtil.NAME, compSync.getComponentName());
        comp.put(JSONPrintUtil.IS_COMP_LOADED, compSync.isLoaded());
        String direction = null;
        String operation = null;
        String compType = null;
        // Replacement sets the type first. A local addition or deletion below overwrites it. A
        // target addition or deletion is joined to whatever type is already set.
        if (compSync.isReplaced()) {
            comp.put(JSONPrintUtil.INCOMING_REPLACEMENT, true);
            compType = Messages.PendingChangesUtil_REPLACEMENT;
        } else {
            comp.put(JSONPrintUtil.INCOMING_REPLACEMENT, false);
        }
        if (compSync.isReplacedLocal()) {
            comp.put(JSONPrintUtil.OUTGOING_REPLACEMENT, true);
            compType = Messages.PendingChangesUtil_REPLACEMENT;
        } else {
            comp.put(JSONPrintUtil.OUTGOING_REPLACEMENT, false);
        }
        if (compSync.isLocalAddedType()) {
            direction = Messages.PendingChangesUtil_OUTGOING;
            operation = Messages.PendingChangesUtil_ADDITION;
            comp.put(JSONPrintUtil.OUTGOING_ADDITION, true);
            compType = Messages.PendingChangesUtil_131;
        } else {
            comp.put(JSONPrintUtil.OUTGOING_ADDITION, false);
        }
        if (compSync.isLocalRemovedType()) {
            direction = Messages.PendingChangesUtil_OUTGOING;
            operation = Messages.PendingChangesUtil_DELETION;
            comp.put(JSONPrintUtil.OUTGOING_DELETION, true);
            compType = Messages.PendingChangesUtil_132;
        } else {
            comp.put(JSONPrintUtil.OUTGOING_DELETION, false);
        }
        if (compSync.isTargetAddedType()) {
            // Incoming parts are joined to any outgoing part with PendingChangesUtil_18. For
            // example, a local addition plus a target removal gives a direction of outgoing joined
            // with incoming, an operation of addition joined with deletion, and a type combining
            // both.
            direction = direction != null ? NLS.bind(Messages.PendingChangesUtil_18, direction,
                    Messages.PendingChangesUtil_INCOMING) : Messages.PendingChangesUtil_INCOMING;
            operation = operation != null ? NLS.bind(Messages.PendingChangesUtil_18, operation,
                    Messages.PendingChangesUtil_ADDITION) : Messages.PendingChangesUtil_ADDITION;
            comp.put(JSONPrintUtil.INCOMING_ADDITION, true);
            compType = compType != null ? NLS.bind(Messages.PendingChangesUtil_18, compType,
                    Messages.PendingChangesUtil_133) : Messages.PendingChangesUtil_133;
        } else {
            comp.put(JSONPrintUtil.INCOMING_ADDITION, false);
        }
        if (compSync.isTargetRemovedType()) {
            direction = direction != null ? NLS.bind(Messages.PendingChangesUtil_18, direction,
                    Messages.PendingChangesUtil_INCOMING) : Messages.PendingChangesUtil_INCOMING;
            operation = operation != null ? NLS.bind(Messages.PendingChangesUtil_18, operation,
                    Messages.PendingChangesUtil_DELETION) : Messages.PendingChangesUtil_DELETION;
            comp.put(JSONPrintUtil.INCOMING_DELETION, true);
            compType = compType != null ? NLS.bind(Messages.PendingChangesUtil_18, compType,
                    Messages.PendingChangesUtil_134) : Messages.PendingChangesUtil_134;
        } else {
            comp.put(JSONPrintUtil.INCOMING_DELETION, false);
        }
        if (direction != null) {
            comp.put(JSONPrintUtil.DIRECTION, direction);
        }
        if (operation != null) {
            comp.put(JSONPrintUtil.OPERATION, operation);
        }
        // TYPE is written even when no case matched. The value is then null.
        comp.put(JSONPrintUtil.TYPE, compType);

        // CHANGESETS_AFTER_BASELINE mirrors isDivergedFromBasis. HIERARCHY_IS_DIVERGED is the
        // negation of isAtLocalBaseline.
        comp.put(JSONPrintUtil.CHANGESETS_AFTER_BASELINE, new Boolean(compSync.isDivergedFromBasis()));
        comp.put(JSONPrintUtil.HIERARCHY_IS_DIVERGED, new Boolean(!compSync.isAtLocalBaseline()));

        // Target incoming baseline
        BaselineSyncDTO incomingTargetBaselineDTO = compSync.getRemoteIncomingBaseline();
        // The incoming target baseline and its two divergence flags appear only when the sync
        // entry carries a remote incoming baseline.
        if (incomingTargetBaselineDTO != null) {
            JSONObject incomingTargetBaselineObj = new JSONObject();
            incomingTargetBaselineObj.put(JSONPrintUtil.ID, incomingTargetBaselineDTO.getBaselineId());
            incomingTargetBaselineObj.put(JSONPrintUtil.NAME, incomingTargetBaselineDTO.getBaselineName());
            incomingTargetBaselineObj.put(JSONPrintUtil.Uuid, incomingTargetBaselineDTO.getBaselineItemId());
            incomingTargetBaselineObj.put(JSONPrintUtil.URL, compSync.getTargetIncomingRepositoryUrl());
            comp.put(JSONPrintUtil.INCOMING_TARGET_BASELINE, incomingTargetBaselineObj);

            comp.put(JSONPrintUtil.CHANGESETS_AFTER_INCOMING_TARGET_BASELINE,
                    new Boolean(compSync.isIncomingTargetDivergedFromBasis()));
            comp.put(JSONPrintUtil.INCOMING_HIERARCHY_IS_DIVERGED,
                    new Boolean(!compSync.isIncomingTargetAtIncomingBaseline()));
        }

        // flow target
        String targetIncomingFlowItemId = compSync.getTargetIncomingWorkspaceItemId(); // null for removed flow targets
        String targetOutgoingFlowItemId = compSync.getTargetOutgoingWorkspaceItemId();
        JSONObject flowTgt = null;
        // When both directions target the same workspace, FLOWTARGET itself carries that
        // workspace's name, uuid, type and url. The per-direction objects are added inside it.
        if (targetIncomingFlowItemId != null && targetOutgoingFlowItemId != null
                && targetIncomingFlowItemId.equals(targetOutgoingFlowItemId)) {
            flowTgt = jsonizeFlowTarget(compSync.getTargetIncomingRepositoryUrl(), targetIncomingFlowItemId,
                    compSync.getTargetIncomingWorkspaceName(),
                    compSync.isIsTargetIncomingStream() ? ItemType.STREAM : ItemType.WORKSPACE);
        }

        // flowTgt is never null after this point, so FLOWTARGET is always written. It is an empty
        // object when the component has no flow targets.
        if (flowTgt == null)
            flowTgt = new JSONObject();

        // incoming flow
        if (targetIncomingFlowItemId != null) {
            JSONObject incomingFlowTgt = jsonizeFlowTarget(compSync.getTargetIncomingRepositoryUrl(),
                    targetIncomingFlowItemId, compSync.getTargetIncomingWorkspaceName(),
                    compSync.isIsTargetIncomingStream() ? ItemType.STREAM : ItemType.WORKSPACE);
            flowTgt.put(JSONPrintUtil.INCOMING_FLOW, incomingFlowTgt);
        }

        // outgoing flow
        if (targetOutgoingFlowItemId != null) {
            JSONObject outgoingFlowTgt = jsonizeFlowTarget(compSync.getTargetOutgoingRepositoryUrl(),
                    targetOutgoingFlowItemId, compSync.getTargetOutgoingWorkspaceName(),
                    compSync.isIsTargetOutgoingStream() ? ItemType.STREAM : ItemType.WORKSPACE);

            // Only the outgoing flow gets the lock owner, and only when the option and the sync
            // field allow it.
            addLockByForComponentIfRequired(outgoingFlowTgt, compSync, options);

            flowTgt.put(JSONPrintUtil.OUTGOING_FLOW, outgoingFlowTgt);
        }
        if (flowTgt != null) {
            comp.put(JSONPrintUtil.FLOWTARGET, flowTgt);
        }
        return comp;
    }

    /**
     * Orders by name, ignoring case. Components without a name sort after named ones. Two unnamed
     * components are ordered by item id, so the order is stable across runs.
     */
    private static final class ComponentHierarchyDTOComparator implements Comparator<ComponentHierarchyDTO> {
        public int compare(ComponentHierarchyDTO o1, ComponentHierarchyDTO o2) {
            String name1 = o1.getName();
            String name2 = o2.getName();
            if (name1 == null) {
                if (name2 == null) {
                    return o1.getComponentItemId().compareTo(o2.getComponentItemId());
                }
                return 1;
            } else if (name2 == null) {
                return -1;
            }
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Recursive. Each node writes its own flags and, with printer SUBCOMPONENTS, its sorted
     * subcomponents under SUBCOMPONENTS.
     */
    public static JSONObject jsonizeComponentHierarchy(WorkspaceDetailsDTO workspace, ComponentHierarchyDTO component,
            Map<String, WorkspaceComponentDTO> workspaceComponentDTOs, PendingChangesOptions options) {
        JSONObject componentJson = new JSONObject();
        // An inaccessible component's name is replaced by the "unknown" message. IS_ACCESSIBLE
        // still tells the two cases apart.
        if (component.isAccessible()) {
            componentJson.put(JSONPrintUtil.NAME, component.getName());
        } else {
            componentJson.put(JSONPrintUtil.NAME, Messages.PendingChangesUtil_UNKNOWN);
        }
        componentJson.put(JSONPrintUtil.Uuid, component.getComponentItemId());
        componentJson.put(JSONPrintUtil.IS_ROOT, component.isRoot());
        componentJson.put(JSONPrintUtil.IS_IN_WORKSPACE, component.isInWorkspace());
        componentJson.put(JSONPrintUtil.IS_ACCESSIBLE, component.isAccessible());
        componentJson.put(JSONPrintUtil.IS_IN_CYCLE, component.isInCycle());
        componentJson.put(JSONPrintUtil.CONTAINS_SUBHIERARCHY_CYCLE, component.isBranchContainsCycles());
        // Baseline and lock owner come from the flat component list. A hierarchy node with no
        // matching workspace component gets neither.
        WorkspaceComponentDTO wcd = workspaceComponentDTOs.get(component.getComponentItemId());
        if (wcd != null) {
            // The baseline is written only when printer COMPONENT_BASELINE is on and the component
            // has a baseline.
            if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE) && (wcd.getBaseline() != null)) {
                JSONObject baselineJson = jsonizeBaseline(wcd.getBaseline(), options);
                componentJson.put(JSONPrintUtil.BASELINE, baselineJson);
            }
            addJsonizedLockOwner(componentJson, wcd.getLockedBy());
        }
        if (options.isPrinterEnabled(PendingChangesOptions.SUBCOMPONENTS)) {
            JSONArray subcomponentsJson = new JSONArray();
            List<ComponentHierarchyDTO> componentHierarchyDtos = new ArrayList<ComponentHierarchyDTO>(
                    component.getSubcomponents());

            // Children are sorted on a copy, so the DTO's own list keeps its order.
            Collections.sort(componentHierarchyDtos, new ComponentHierarchyDTOComparator());

            for (ComponentHierarchyDTO child : componentHierarchyDtos) {
                JSONObject childJson = jsonizeComponentHierarchy(workspace, child, workspaceComponentDTOs, options);
                subcomponentsJson.add(childJson);
            }
            componentJson.put(JSONPrintUtil.SUBCOMPONENTS, subcomponentsJson);
        }

        return componentJson;
    }

    /**
     * Flat-view entry: name, uuid, optional baseline under printer COMPONENT_BASELINE, and the lock
     * owner when one is set.
     */
    private static JSONObject jsonizeWorkspaceComponent(WorkspaceComponentDTO componentDto,
            PendingChangesOptions options) {
        JSONObject componentJson = new JSONObject();
        componentJson.put(JSONPrintUtil.NAME, componentDto.getName());
        componentJson.put(JSONPrintUtil.Uuid, componentDto.getItemId());

        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT_BASELINE)) {
            BaselineDTO baselineDto = componentDto.getBaseline();
            if (baselineDto != null) {
                JSONObject baselineJson = jsonizeBaseline(baselineDto, options);
                componentJson.put(JSONPrintUtil.BASELINE, baselineJson);
            }
        }

        addJsonizedLockOwner(componentJson, componentDto.getLockedBy());

        return componentJson;
    }

    /**
     * The type is taken from the ItemType passed in, so callers decide between stream and
     * workspace.
     */
    private static JSONObject jsonizeFlowTarget(String targetWsRepoUrl, String targetFlowItemId, String targetFlowName,
            ItemType targetWsType) {
        JSONObject flowTgt = new JSONObject();
        flowTgt.put(JSONPrintUtil.NAME, targetFlowName);
        flowTgt.put(JSONPrintUtil.Uuid, targetFlowItemId);
        flowTgt.put(JSONPrintUtil.TYPE, targetWsType.toString());
        flowTgt.put(JSONPrintUtil.URL, targetWsRepoUrl);
        return flowTgt;
    }

    public static void jsonizeCurrentBaseline(JSONObject comp, ParmsWorkspace ws, String compId, String compName,
            PendingChangesOptions options, IFilesystemRestClient client, IScmClientConfiguration config)
                    throws FileSystemException {

        ParmsGetBaselines parms = new ParmsGetBaselines();
        parms.componentItemId = compId;
        parms.workspaceItemId = ws.workspaceItemId;
        parms.repositoryUrl = ws.repositoryUrl;
        // Only one history entry is requested, and it is taken as the current baseline.
        parms.max = 1;
        GetBaselinesDTO baselinesDTO;
        try {
            // A server error is wrapped with a selector naming the component, so the message
            // identifies which component failed.
            baselinesDTO = client.postGetBaselines(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.PendingChangesUtil_GET_BASELINES_FAILURE,
                    AliasUtil.selector(compName, UUID.valueOf(compId), ws.repositoryUrl, ItemType.COMPONENT)), e,
                    config.getWrappedErrorStream(), ws.repositoryUrl);
        }
        List<BaselineHistoryEntryDTO> baselineHistroyEntries = baselinesDTO.getBaselineHistoryEntriesInWorkspace();
        if (baselineHistroyEntries.size() > 0) {
            BaselineDTO baseline = baselineHistroyEntries.get(0).getBaseline();
            // A null baseline in the first entry means no BASELINE key is written. An empty
            // history also writes nothing.
            if (baseline == null) // current baseline is removed
                return;
            JSONObject bl = new JSONObject();
            // The object is attached before it is filled and is filled by reference.
            comp.put(JSONPrintUtil.BASELINE, bl);
            bl.put(JSONPrintUtil.ID, baseline.getId());
            bl.put(JSONPrintUtil.NAME, baseline.getName());
            bl.put(JSONPrintUtil.Uuid, baseline.getItemId());
        }
    }

    public static void jsonizeUnresolvedChanges(JSONObject comp, List<UnresolvedFolderSyncDTO> unresolvedItemsSync,
            String repoUri, PendingChangesOptions options) {
        List<LocalChangeSyncDTO> changesSync = new ArrayList<LocalChangeSyncDTO>();
        for (UnresolvedFolderSyncDTO unresolvedSync : unresolvedItemsSync) {
            for (LocalChangeSyncDTO localChangeSync : unresolvedSync.getLocalChanges()) {
                // Unresolved changes are filtered by their target versionable id against filter
                // UNRESOLVED_CHANGE.
                if (!options.isInFilter(UUID.valueOf(localChangeSync.getTargetVersionableItemId()), PendingChangesOptions.UNRESOLVED_CHANGE))
                    continue;
                changesSync.add(localChangeSync);
            }
        }
        // UNRESOLVED is written only when at least one change passes the filter.
        if (changesSync.size() > 0) {
            JSONArray unresolved;
            JSONObject chg;
            Collections.sort(changesSync, new PendingChangesUtil.LocalChangeSyncDTOComparator());

            unresolved = new JSONArray();
            comp.put(JSONPrintUtil.UNRESOLVED, unresolved);
            for (LocalChangeSyncDTO changeSync : changesSync) {
                chg = new JSONObject();
                // Unresolved changes never carry a new path here. Uuid and state id depend on
                // printers VERSIONABLE_SELECTOR and VERSIONABLE_STATE_SELECTOR.
                jsonizeUnresolvedChange(chg, PendingChangesUtil.getChangeState(changeSync), changeSync.getPath(), null,
                        changeSync.getTargetVersionableItemId(), changeSync.getTargetVersionableStateId(), repoUri,
                        options);
                unresolved.add(chg);
            }
        }
    }

    public static void jsonizeLocalConflicts(JSONObject comp, List<UnresolvedFolderSyncDTO> unresolvedItemsSync,
            PendingChangesOptions options) {
        List<LocalConflictSyncDTO> allConflicts = new ArrayList<LocalConflictSyncDTO>();
        for (UnresolvedFolderSyncDTO unresolvedSync : unresolvedItemsSync) {
            allConflicts.addAll(unresolvedSync.getLocalConflicts());
        }
        jsonizeLocalConflictItems(comp, allConflicts, options);
    }

    public static void jsonizeLocalConflictItems(JSONObject comp, List<LocalConflictSyncDTO> localConflictsSync,
            PendingChangesOptions options) {
        // Empty input writes nothing.
        if (localConflictsSync.size() == 0)
            return;

        JSONArray conflicts = new JSONArray();
        // The key is attached before filtering. If filter LOCAL_CONFLICT rejects every conflict,
        // LOCAL_CONFLICTS is present as an empty array.
        comp.put(JSONPrintUtil.LOCAL_CONFLICTS, conflicts);
        for (LocalConflictSyncDTO localConflictSync : localConflictsSync) {
            if (!options.isInFilter(UUID.valueOf(localConflictSync.getVersionableItemId()), PendingChangesOptions.LOCAL_CONFLICT))
                continue;
            JSONObject local_conflict = new JSONObject();
            local_conflict.put(JSONPrintUtil.STATE, PendingChangesUtil.getChangeState(localConflictSync));
            local_conflict.put(JSONPrintUtil.PATH, localConflictSync.getLocalPath());
            local_conflict.put(JSONPrintUtil.Uuid, localConflictSync.getVersionableItemId());
            conflicts.add(local_conflict);
        }
    }

    public static void jsonizeOutgoing(JSONObject comp, ParmsWorkspace ws, ComponentSyncDTO compSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        String currentPortTargetId = null;

        // The page size limits how many ports are fetched.
        int pageSize = getPageSize(options, compSync);

        // Ports are fetched whenever the component has a current patch or a non-empty accept
        // queue, whatever the printers. This is because the state factory needs the patch target
        // change set.
        if (compSync.getCurrentPatch() != null || compSync.getAcceptQueueSize() > 0L) {
            AcceptQueueDTO result = PortsUtil.getPorts(ws.repositoryUrl, ws, compSync.getComponentItemId(), pageSize,
                    client, config);
            JSONPatchPrinter portChangeSets = PortsUtil.getChangeSets(ws.repositoryUrl, result, client, config);
            portChangeSets.jsonize(comp, options, config);
            currentPortTargetId = portChangeSets.getTargetChangeSetId();
            // The target id must be set before the outgoing change sets below are written, because
            // their states are computed from this factory.
            stateFactory.setCurrentPatchTargetChangeSetId(currentPortTargetId);
        }

        // The current outgoing change set is recorded only when printer OUTGOING_CHANGES is on.
        // Incoming and suspended output then see it through the shared factory.
        if (options.isPrinterEnabled(PendingChangesOptions.OUTGOING_CHANGES)) {
            stateFactory.setCurrentChangeSet(compSync.getCurrentOutgoingChangeSetItemId());
            jsonizeChangeSets(comp, JSONPrintUtil.OUTGOING_CHANGES, compSync.getOutgoingChangeSetsAfterBasis(),
                    stateFactory, options, client, config);
        }

        // Outgoing baselines are compared against the outgoing flow target. The local replacement
        // flag is passed so each baseline records it.
        if (options.isPrinterEnabled(PendingChangesOptions.OUTGOING_BASELINES)) {
            // target workspace of the outgoing flow
            ParmsWorkspace targetWs = new ParmsWorkspace(compSync.getTargetOutgoingRepositoryUrl(),
                    compSync.getTargetOutgoingWorkspaceItemId());
            jsonizeBaselines(comp, JSONPrintUtil.OUTGOING_BASELINES, ws, targetWs, compSync.getComponentItemId(),
                    compSync.getOutgoingBaselines(), compSync.isReplacedLocal(), stateFactory, options, client,
                    config);
        }

    }

    /**
     * maxPorts wins when positive. Otherwise the accept queue size is used, and otherwise 10. For
     * example, maxPorts 0 with a queue of 25 gives 25, and maxPorts 0 with an empty queue gives
     * 10.
     */
    private static int getPageSize(PendingChangesOptions options, ComponentSyncDTO compSync) {
        int maxPorts = options.getMaxPorts();
        // The long queue size is narrowed to int.
        int acceptQueueSize = (int) compSync.getAcceptQueueSize();

        if (maxPorts > 0) {
            return maxPorts;
        } else if (acceptQueueSize > 0) {
            return acceptQueueSize;
        } else {
            return 10;
        }
    }

    public static void jsonizeIncoming(JSONObject comp, ParmsWorkspace ws, ComponentSyncDTO compSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        // output incoming changes
        if (options.isPrinterEnabled(PendingChangesOptions.INCOMING_CHANGES)) {
            jsonizeChangeSets(comp, JSONPrintUtil.INCOMING_CHANGES, compSync.getIncomingChangeSetsAfterBasis(),
                    stateFactory, options, client, config);
        }

        // output incoming baselines
        if (options.isPrinterEnabled(PendingChangesOptions.INCOMING_BASELINES)) {
            // target workspace of the incoming flow
            ParmsWorkspace targetWs = new ParmsWorkspace(compSync.getTargetIncomingRepositoryUrl(),
                    compSync.getTargetIncomingWorkspaceItemId());
            // Incoming baselines are compared against the incoming flow target. The incoming
            // replacement flag is passed so each baseline records it.
            jsonizeBaselines(comp, JSONPrintUtil.INCOMING_BASELINES, ws, targetWs, compSync.getComponentItemId(),
                    compSync.getIncomingBaselines(), compSync.isReplaced(), stateFactory, options, client, config);
        }
    }

    public static void jsonizeSuspended(JSONObject obj, ComponentSyncDTO compSync, ChangeSetStateFactory stateFactory,
            PendingChangesOptions options, IFilesystemRestClient client, IScmClientConfiguration config)
                    throws FileSystemException {
        // output changes
        if (options.isPrinterEnabled(PendingChangesOptions.SUSPENDED_CHANGES)) {
            jsonizeChangeSets(obj, JSONPrintUtil.SUSPENDED, compSync.getSuspended(), stateFactory, options, client,
                    config);
        }
    }

    public static JSONObject getJsonStatusObject(int statusCode, String message, String severity) {
        JSONObject jObject = new JSONObject();
        jObject.put(CODE, statusCode);
        jObject.put(MESSAGE, message);
        jObject.put(SEVERITY, severity);
        return jObject;
    }

    public static void jsonizeBaselines(JSONObject comp, String baselineTypeHeader, ParmsWorkspace ws,
            ParmsWorkspace targetWs, String compId, List<BaselineSyncDTO> baselinesSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        // Passing null for the replacement flag leaves BASELINE_REPLACEMENT out of every baseline
        // entry.
        jsonizeBaselines(comp, baselineTypeHeader, ws, targetWs, compId, baselinesSync, null, stateFactory, options,
                client, config);
    }

    public static void jsonizeBaselines(JSONObject comp, String baselineTypeHeader, ParmsWorkspace ws,
            ParmsWorkspace targetWs, String compId, List<BaselineSyncDTO> baselinesSync, Boolean replacedWithBaseline,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {

        // Empty input writes nothing.
        if (baselinesSync.size() == 0)
            return;
        JSONArray baselines = new JSONArray();
        JSONObject bl;
        for (BaselineSyncDTO baselineSync : baselinesSync) {
            // Each baseline is filtered by item id against filter BASELINE.
            if (!options.isInFilter(UUID.valueOf(baselineSync.getBaselineItemId()), PendingChangesOptions.BASELINE))
                continue;
            bl = new JSONObject();
            if (replacedWithBaseline != null) {
                bl.put(JSONPrintUtil.BASELINE_REPLACEMENT, replacedWithBaseline);
            }
            jsonizeBaseline(bl, ws, targetWs, compId, baselineSync, stateFactory, options, client, config);
            // A baseline whose printers produced no fields is dropped. The header key is written
            // only when at least one baseline remains.
            if (bl.size() > 0) {
                baselines.add(bl);
            }
        }
        if (baselines.size() > 0) {
            comp.put(baselineTypeHeader, baselines);
        }
    }

    /**
     * Printer BASELINE writes the identity. Printers BASELINE_EXPAND and CHANGESET together fetch
     * and write the change sets the baseline brings relative to the target workspace.
     */
    public static void jsonizeBaseline(JSONObject bl, ParmsWorkspace ws, ParmsWorkspace targetWs, String compId,
            BaselineSyncDTO baselineSync, ChangeSetStateFactory stateFactory, PendingChangesOptions options,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // baseline parms
        if (options.isPrinterEnabled(PendingChangesOptions.BASELINE)) {
            bl.put(JSONPrintUtil.ID, baselineSync.getBaselineId());
            bl.put(JSONPrintUtil.NAME, baselineSync.getBaselineName());
            bl.put(JSONPrintUtil.Uuid, baselineSync.getBaselineItemId());
        }
        // baseline change sets
        if (options.isPrinterEnabled(PendingChangesOptions.BASELINE_EXPAND)
                && options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
            ParmsChangeSetsBaseline changeSetsBaseline = new ParmsChangeSetsBaseline();
            changeSetsBaseline.activeWorkspace = new ParmsWorkspace(ws.repositoryUrl, ws.workspaceItemId);
            changeSetsBaseline.targetWorkspace = new ParmsWorkspace(targetWs.repositoryUrl, targetWs.workspaceItemId);
            changeSetsBaseline.componentItemId = compId;
            changeSetsBaseline.baseline = new ParmsBaseline();
            changeSetsBaseline.baseline.baselineItemId = baselineSync.getBaselineItemId();
            // The baseline is looked up in the active workspace's repository, not the target's.
            changeSetsBaseline.baseline.repositoryUrl = ws.repositoryUrl;
            BaselineSyncDTO baselineSyncResult;
            try {
                baselineSyncResult = client.getChangeSetsBaseline(changeSetsBaseline, null);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.PendingChangesUtil_FETCH_CHANGESETS_FOR_BASELINE_FAILURE, e,
                        config.getWrappedErrorStream(), ws.repositoryUrl);
            }
            // output change sets
            jsonizeChangeSets(bl, JSONPrintUtil.CHANGES, baselineSyncResult.getChangeSets(), stateFactory, options,
                    client, config);
        }
    }

    /**
     * @return the number of change sets outputed.
     */
    public static int jsonizeChangeSets(JSONObject bl, String changeSetTypeHeader,
            List<ChangeSetSyncDTO> changeSetsSync, ChangeSetStateFactory stateFactory, PendingChangesOptions options,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

        return jsonizeChangeSets(bl, changeSetTypeHeader, changeSetsSync, stateFactory, options, client, config, null,
                null, null);
    }

    /**
     * @return the number of change sets outputed.
     */
    public static int jsonizeChangeSets(JSONObject bl, String changeSetTypeHeader,
            List<ChangeSetSyncDTO> changeSetsSync, ChangeSetStateFactory stateFactory, PendingChangesOptions options,
            IFilesystemRestClient client, IScmClientConfiguration config,
            Map<String, DeliveryInfo> deliveryInfo, Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers,
            Map<String, List<BaselineDeliveryInfo>> baselineDeliveryInfoMap)
                    throws FileSystemException {

        // Builds the array first, so the header decision below can depend on whether anything was
        // written.
        JSONArray chgSets = jsonizeChangSets(changeSetsSync, stateFactory, options, client, config, deliveryInfo,
                stateId2VersionIdentifiers, baselineDeliveryInfoMap);

        // With JSON output enabled an empty array is still written, so consumers see the key even
        // when there are no change sets.
        if (chgSets.size() > 0 || options.getConfig().isJSONEnabled()) {
            bl.put(changeSetTypeHeader, chgSets);
        }

        // With printer COMBINED_CHANGESETS_AND_BASELINES and a delivery map, the returned count
        // includes baseline delivery entries as well as change sets.
        return chgSets.size();
    }

    /**
     * @return the JSON array of the change sets.
     */
    public static JSONArray jsonizeChangSets(List<ChangeSetSyncDTO> changeSetsSync, ChangeSetStateFactory stateFactory,
            PendingChangesOptions options, IFilesystemRestClient client, IScmClientConfiguration config,
            Map<String, DeliveryInfo> deliveryInfo, Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers,
            Map<String, List<BaselineDeliveryInfo>> baselineDeliveryInfoMap) throws FileSystemException {

        // A null factory is replaced by a fresh one. States then carry no current-change-set or
        // patch-target information.
        if (stateFactory == null) {
            stateFactory = new ChangeSetStateFactory();
        }
        JSONArray chgSets = new JSONArray();
        for (ChangeSetSyncDTO changeSetSync : changeSetsSync) {
            // Change sets are filtered by item id against filter CHANGESET.
            if (!options.isInFilter(UUID.valueOf(changeSetSync.getChangeSetItemId()), PendingChangesOptions.CHANGESET))
                continue;
            JSONObject chgSet = new JSONObject();
            jsonizeChangeSet(chgSet, changeSetSync, stateFactory, options, client, config, deliveryInfo,
                    stateId2VersionIdentifiers);
            // Baseline delivery entries are inserted immediately before the change set they are
            // keyed to. IS_BASELINE_DELIVERY_INFO tells them apart in the array.
            if (baselineDeliveryInfoMap != null && options.isPrinterEnabled(PendingChangesOptions.COMBINED_CHANGESETS_AND_BASELINES)) {
                List<BaselineDeliveryInfo> baselinesAtChangeSet = baselineDeliveryInfoMap
                        .get(changeSetSync.getChangeSetItemId());
                if (baselinesAtChangeSet != null) {
                    for (BaselineDeliveryInfo baselineDeliverInfo : baselinesAtChangeSet) {
                        chgSets.add(jsonizeBaselineDeliveryInfo(baselineDeliverInfo,
                                changeSetSync.getRepositoryUrl(), config));
                    }
                }
            }
            chgSets.add(chgSet);
        }

        return chgSets;
    }

    /**
     * Builds a delivery record for a baseline. Contributor details are added only when the
     * repository is known to the client.
     */
    private static JSONObject jsonizeBaselineDeliveryInfo(BaselineDeliveryInfo baseline, String repositoryUrl,
            IScmClientConfiguration config) {

        JSONObject result = new JSONObject();
        result.put(JSONPrintUtil.IS_BASELINE_DELIVERY_INFO, true);
        result.put(JSONPrintUtil.ID, baseline.getId());
        result.put(JSONPrintUtil.NAME, baseline.getName());
        result.put(JSONPrintUtil.COMMENT, baseline.getComment());
        result.put(JSONPrintUtil.Uuid, baseline.getItemId());
        result.put(JSONPrintUtil.CONTRIBUTOR, baseline.getCreatedBy());
        result.put(JSONPrintUtil.CREATION_DATE, baseline.getCreatedDate());
        result.put(JSONPrintUtil.ADDED_BY, baseline.getDeliveredBy());
        result.put(JSONPrintUtil.DATE_ADDED, baseline.getDeliveryDate());

        ITeamRepository repo = null;
        // An IllegalArgumentException here leaves repo null, and the record is written without
        // contributor details.
        try {
            repo = RepoUtil.getSharedRepository(repositoryUrl, true);
        } catch (IllegalArgumentException e) {
        }
        if (repo != null) {
            JSONObject jCreatedByContributor = jsonizeContributor(baseline.getCreatedByItemId(), repo, config);
            if (jCreatedByContributor != null) {
                result.put(JSONPrintUtil.CONTRIBUTOR_DETAILS, jCreatedByContributor);
            }
            JSONObject jDeliveredByContributor = null;
            // Creator details are reused when the creator and deliverer names are equal, which
            // saves a second contributor lookup. The comparison is by name, not item id.
            if (baseline.getCreatedBy().equals(baseline.getDeliveredBy())) {
                jDeliveredByContributor = jCreatedByContributor;
            } else {
                jDeliveredByContributor = jsonizeContributor(baseline.getDeliveredByItemId(), repo, config);
            }
            if (jDeliveredByContributor != null) {
                result.put(JSONPrintUtil.ADDED_BY_DETAILS, jDeliveredByContributor);
            }
        }
        return result;
    }

    /**
     * Fetches the given change sets with their changes and writes them. The daemon is set up for
     * the repository first.
     */
    public static int jsonizeChangeSets2(JSONObject chgs, ITeamRepository repo, List<String> csIds,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IndentingPrintStream printStream,
            IScmClientConfiguration config) throws FileSystemException {
        IFilesystemRestClient client = SubcommandUtil.setupDaemon(repo, config);
        ParmsGetChangeSets parms = new ParmsGetChangeSets();
        parms.repositoryUrl = repo.getRepositoryURI();
        parms.settings = new ParmsResolveChangeSet();
        parms.settings.includeChanges = true;
        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);

        ChangeSetSyncDTO[] changeSetsSync;
        try {
            changeSetsSync = client.postGetChangeSets(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_GET_CHANGESETS_FAILURE, e,
                    config.getWrappedErrorStream(), parms.repositoryUrl);
        }
        List<ChangeSetSyncDTO> csList = new ArrayList<ChangeSetSyncDTO>(changeSetsSync.length);
        // Output follows the order of csIds. Ids the server did not return are dropped, and an id
        // listed twice appears twice.
        for (String csId : csIds) {
            for (ChangeSetSyncDTO cs : changeSetsSync) {
                if (csId.equals(cs.getChangeSetItemId())) {
                    csList.add(cs);
                    break;
                }
            }
        }

        // output change sets
        return JSONPrintUtil.jsonizeChangeSets(chgs, JSONPrintUtil.CHANGES, csList, stateFactory, options, client, config);
    }

    public static void jsonizeChangeSet(JSONObject chg, ChangeSetSyncDTO changeSetSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IFilesystemRestClient client,
            IScmClientConfiguration config, Map<String, DeliveryInfo> deliveryInfo,
            Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers)
                    throws FileSystemException {
        // Printer CHANGESET writes the header, COMP_LISTING_FOR_CS the component, CHANGE the
        // changes and their counts, WORK_ITEM the work items and OSLC_LINK the OSLC links. Printer
        // SOURCE writes the source header of a ported change set.
        if (options.isPrinterEnabled(PendingChangesOptions.CHANGESET)) {
            jsonizeChangeSetHeader(chg, changeSetSync, stateFactory, options, config, deliveryInfo);
        }
        if (options.isPrinterEnabled(PendingChangesOptions.COMP_LISTING_FOR_CS)) {
            JSONObject jComp = new JSONObject();
            jComp.put(NAME, changeSetSync.getComponentName());
            jComp.put(Uuid, changeSetSync.getComponentItemId());
            jComp.put(URL, changeSetSync.getRepositoryUrl());
            chg.put(JSONPrintUtil.COMPONENT, jComp);
        }
        if (options.isPrinterEnabled(PendingChangesOptions.CHANGE)) {
            jsonizeChanges(chg, changeSetSync.getChanges(), changeSetSync.getRepositoryUrl(), stateFactory, options,
                    stateId2VersionIdentifiers);
            // The hidden and inaccessible counts appear only when positive.
            if (changeSetSync.getHiddenChanges() > 0) {
                chg.put(JSONPrintUtil.HIDDEN_CHANGES, changeSetSync.getHiddenChanges());
            }
            if (changeSetSync.getInaccessibleChanges() > 0) {
                chg.put(JSONPrintUtil.INACCESSIBLE_CHANGES, changeSetSync.getInaccessibleChanges());
            }
        }
        if (options.isPrinterEnabled(PendingChangesOptions.WORK_ITEM)) {
            jsonizeWorkItems(chg, changeSetSync.getWorkItems(), changeSetSync.getRepositoryUrl(), options);
        }
        if (options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK)) {
            jsonizeOslcLinks(chg, changeSetSync.getOslcLinks(), options);
        }
        // display ports
        if (options.isPrinterEnabled(PendingChangesOptions.SOURCE)) {
            ChangeSetSourceDTO portSourceDTO = changeSetSync.getOriginalSource();
            if (portSourceDTO != null) {
                JSONObject sourceObj = new JSONObject();
                // A ported change set's source is fetched with an extra call. Its header is
                // written without delivery info.
                ChangeSetSyncDTO sourceDTO = PortsUtil.getChangeSet(changeSetSync.getRepositoryUrl(), portSourceDTO,
                        false, client, config);
                jsonizeChangeSetHeader(sourceObj, sourceDTO, stateFactory, options, config);
                chg.put(JSONPrintUtil.SOURCE, sourceObj);
            }
        }
    }
    /**
     * Header without delivery information.
     */
    public static void jsonizeChangeSetHeader(JSONObject chg, ChangeSetSyncDTO changeSetSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IScmClientConfiguration config) {
        jsonizeChangeSetHeader(chg, changeSetSync, stateFactory, options, config, null);
    }
    /**
     * Writes uuid, url, state, author, modified date and comment. Delivery info is added with
     * printer DELIVERY_INFO, and the work item label with printer CHANGESET_HEADER_WITH_WORKITEM.
     */
    public static void jsonizeChangeSetHeader(JSONObject chg, ChangeSetSyncDTO changeSetSync,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options, IScmClientConfiguration config,
            Map<String, DeliveryInfo> deliveryInfo) {

        chg.put(Uuid, changeSetSync.getChangeSetItemId());
        chg.put(URL, changeSetSync.getRepositoryUrl());
        chg.put(STATE, stateFactory.getChangeSetState(changeSetSync));

        ITeamRepository csRepo = null;
        // An IllegalArgumentException leaves csRepo null. No author or delivery details are looked
        // up then, but the author name is still written.
        try {
            csRepo = RepoUtil.getSharedRepository(changeSetSync.getRepositoryUrl(), true);
        } catch (IllegalArgumentException e) {
        }
        String authorName = changeSetSync.getAuthorContributorName();
        JSONObject jAuthorContributor = null;

        if (csRepo != null) {
            // With printer CHANGESET_HIDE_AUTHOR, a change set authored by the logged-in user gets
            // its author name cleared and no author details.
            if (options.isPrinterEnabled(PendingChangesOptions.CHANGESET_HIDE_AUTHOR)
                    && changeSetSync.getAuthorContributorItemId()
                    .equals(csRepo.loggedInContributor().getItemId().getUuidValue())) {
                authorName = ""; //$NON-NLS-1$
            } else {
                jAuthorContributor = jsonizeContributor(changeSetSync.getAuthorContributorItemId(), csRepo, config);
            }
            if (jAuthorContributor != null) {
                chg.put(AUTHOR_DETAILS, jAuthorContributor);
            }
        }
        chg.put(JSONPrintUtil.AUTHOR, authorName);

        // Delivery info needs both the map and printer DELIVERY_INFO, and is written only for
        // change sets present in the map.
        if (deliveryInfo != null && options.isPrinterEnabled(PendingChangesOptions.DELIVERY_INFO)) {
            String id = changeSetSync.getChangeSetItemId();
            DeliveryInfo info = deliveryInfo.get(id);
            if (info != null) {
                chg.put(ADDED_BY, info.getDeliveredBy());
                chg.put(DATE_ADDED, info.getDeliveryDate());
                JSONObject jAddedByContributor = null;
                // Author details are reused when the deliverer's name equals the author's name.
                // Otherwise the deliverer is looked up by item id.
                if (changeSetSync.getAuthorContributorName().equals(info.getDeliveredBy())
                        && jAuthorContributor != null) {
                    jAddedByContributor = jAuthorContributor;
                } else if (csRepo != null) {
                    jAddedByContributor = jsonizeContributor(info.getDeliveredByItemId(), csRepo, config);
                }
                if (jAddedByContributor != null) {
                    chg.put(ADDED_BY_DETAILS, jAddedByContributor);
                }
            }
        }
        // The pattern gives a two-digit day, abbreviated month, four-digit year, and a 12-hour
        // clock with an AM/PM marker, formatted through the configuration.
        SimpleDateFormat sdf = SubcommandUtil.getDateFormat("dd-MMM-yyyy hh:mm a", config);
        chg.put(JSONPrintUtil.MODIFIED, sdf.format(new Date(changeSetSync.getLastChangeDate())));
        String comment = changeSetSync.getChangeSetComment();
        // A null or empty comment becomes the PendingChangesUtil_13 message. Otherwise the comment
        // is wrapped in PendingChangesUtil_85, raw for JSON output and sanitized for text output.
        if (comment == null || comment.length() == 0) {
            comment = Messages.PendingChangesUtil_13;
        } else {
            if (config.isJSONEnabled()) {
                comment = NLS.bind(Messages.PendingChangesUtil_85, comment);
            } else {
                comment = NLS.bind(Messages.PendingChangesUtil_85, SubcommandUtil.sanitizeText(comment));
            }
        }
        chg.put(JSONPrintUtil.COMMENT, comment);

        if (options.isPrinterEnabled(PendingChangesOptions.CHANGESET_HEADER_WITH_WORKITEM)
                && (changeSetSync.getWorkItems().size() > 0 || changeSetSync.getOslcLinks().size() > 0)) {
            String workItemLabel;
            // The first work item's label is preferred. Only without work items is the first OSLC
            // link used.
            if (changeSetSync.getWorkItems().size() > 0) {
                WorkItemSyncDTO workItemSync = (WorkItemSyncDTO) changeSetSync.getWorkItems().get(
                        0);
                workItemLabel = workItemSync.getLabel();
            } else { // oslcLinks.size > 0
                // The resolved description is preferred over the local one. HTML is stripped only
                // on this OSLC path.
                OslcLinkDTO oslcLinkSync = (OslcLinkDTO) changeSetSync.getOslcLinks().get(0);
                if (oslcLinkSync.getResolvedDescription() != null)
                    workItemLabel = oslcLinkSync.getResolvedDescription();
                else
                    workItemLabel = oslcLinkSync.getLocalDescription();

                workItemLabel = SubcommandUtil.sanitizeHTMLText(workItemLabel);
            }

            // The label is split into id and summary, then rendered verbose, so it is not cut to
            // 60 characters.
            ChangeRequestInfo wiInfo = new ChangeRequestInfo(workItemLabel);
            workItemLabel = wiInfo.getDisplayString(true);
            chg.put(JSONPrintUtil.WORKITEM_LABEL, workItemLabel);
            // Only the first planned-for value is written.
            if (changeSetSync.getPlannedFor() != null && !changeSetSync.getPlannedFor().isEmpty()) {
                chg.put(JSONPrintUtil.PLANNED_FOR, changeSetSync.getPlannedFor().get(0));
            }
        }
    }

    private static JSONObject jsonizeContributor(String contributorItemId, ITeamRepository repo,
            IScmClientConfiguration config) {
        try {
            // A lookup failure returns null, and callers then leave the details key out.
            IContributor contributor = RepoUtil.getContributor(contributorItemId, repo, config);
            return jsonizeContributor(contributor);
        } catch (FileSystemException e) {
        }
        return null;
    }

    /**
     * Writes name, uuid, user id and mail of a resolved contributor.
     */
    private static JSONObject jsonizeContributor(IContributor contributor) {
        JSONObject jContributor = new JSONObject();
        jContributor.put(JSONPrintUtil.NAME, contributor.getName());
        jContributor.put(JSONPrintUtil.Uuid, contributor.getItemId().getUuidValue());
        jContributor.put(JSONPrintUtil.USERID, contributor.getUserId());
        jContributor.put(JSONPrintUtil.MAIL, contributor.getEmailAddress());
        return jContributor;
    }

    public static void jsonizeChanges(JSONObject chgSet, List<ChangeFolderSyncDTO> changeFoldersSync, String repoUri,
            ChangeSetStateFactory stateFactory, PendingChangesOptions options,
            Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers) {
        List<ChangeSyncDTO> changes = new ArrayList<ChangeSyncDTO>();
        for (ChangeFolderSyncDTO changeFolderSync : changeFoldersSync) {
            for (ChangeSyncDTO changeSync : changeFolderSync.getChanges()) {
                // Changes are filtered by versionable id against filter CHANGE, then sorted.
                // CHANGES is written only if some remain.
                if (!options.isInFilter(UUID.valueOf(changeSync.getVersionableItemId()), PendingChangesOptions.CHANGE))
                    continue;
                changes.add(changeSync);
            }
        }
        if (changes.size() > 0) {
            JSONArray chgs;
            JSONObject chg;
            Collections.sort(changes, new PendingChangesUtil.ChangeSyncDTOComparator());

            chgs = new JSONArray();
            chgSet.put(JSONPrintUtil.CHANGES, chgs);
            for (ChangeSyncDTO changeSync : changes) {
                chg = new JSONObject();
                jsonizeChange(chg, changeSync, stateFactory, repoUri, options, stateId2VersionIdentifiers);
                chgs.add(chg);
            }
        }
    }

    public static void jsonizeChange(JSONObject chg, ChangeSyncDTO changeSync, ChangeSetStateFactory stateFactory,
            String repoUri, PendingChangesOptions options, Map<String, ScmVersionableIdentifier> stateId2VersionIdentifiers) {

        // Folders are flagged so the display path is standardized as a folder path.
        String changePath = PendingChangesUtil.standardizeDisplayPath(changeSync.getPathHint(),
                changeSync.getVersionableItemType().equals("folder")); //$NON-NLS-1$

        chg.put(STATE, stateFactory.getChangeState(changeSync));
        chg.put(PATH, changePath);
        // NEW_PATH appears only when the change carries a new path hint.
        if (changeSync.getNewPathHint() != null) {
            // should only be executed if the change is a move
            String newPath = PendingChangesUtil.standardizeDisplayPath(changeSync.getNewPathHint(),
                    changeSync.getVersionableItemType().equals("folder")); //$NON-NLS-1$
            chg.put(NEW_PATH, newPath);
        }

        chg.put(Uuid, changeSync.getVersionableItemId());
        // STATE_ID always holds the after state, even when that is null. BEFORE_STATE is added
        // only when a before state exists.
        chg.put(STATE_ID, changeSync.getAfterStateId());
        if (changeSync.getBeforeStateId() != null) {
            chg.put(BEFORE_STATE, changeSync.getBeforeStateId());
        }
        // Version ids are added only when a map is supplied and it holds the state id. Otherwise
        // AFTER_VERSION and BEFORE_VERSION are left out.
        if (stateId2VersionIdentifiers != null && changeSync.getAfterStateId() != null) {
            ScmVersionableIdentifier vid = stateId2VersionIdentifiers.get(changeSync.getAfterStateId());
            if (vid != null)
                chg.put(AFTER_VERSION, jsonizeVersionId(vid));
        }
        if (stateId2VersionIdentifiers != null && changeSync.getBeforeStateId() != null) {
            ScmVersionableIdentifier vid = stateId2VersionIdentifiers.get(changeSync.getBeforeStateId());
            if (vid != null)
                chg.put(BEFORE_VERSION, jsonizeVersionId(vid));
        }

        // MERGED_STATES is always written and is an empty array when there are no merges. Each
        // entry gets a VERSION only when the map resolves its state id.
        JSONArray merges = new JSONArray(changeSync.getMergeStates().size());
        for (String mergeStateId : changeSync.getMergeStates()) {
            JSONObject merge = new JSONObject();
            merge.put(JSONPrintUtil.STATE_ID, mergeStateId);
            if (stateId2VersionIdentifiers != null) {
                ScmVersionableIdentifier vid = stateId2VersionIdentifiers.get(mergeStateId);
                if (vid != null)
                    merge.put(JSONPrintUtil.VERSION, jsonizeVersionId(vid));
            }
            merges.add(merge);
        }
        chg.put(MERGED_STATES, merges);
        chg.put(INACCESSIBLE_CHANGE, changeSync.isMissingDetails());
    }

    private static void jsonizeUnresolvedChange(JSONObject chg, JSONObject changeState, String changePath,
            String newPath, String versionableItemId, String versionableStateId, String repoUri,
            PendingChangesOptions options) {

        chg.put(STATE, changeState);
        chg.put(PATH, changePath);

        if (newPath != null) {
            chg.put(NEW_PATH, newPath);
        }

        // Uuid and state id of an unresolved change appear only under printers VERSIONABLE_SELECTOR
        // and VERSIONABLE_STATE_SELECTOR.
        if (options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_SELECTOR)) {
            chg.put(Uuid, versionableItemId);
        }

        if (options.isPrinterEnabled(PendingChangesOptions.VERSIONABLE_STATE_SELECTOR)) {
            chg.put(STATE_ID, versionableStateId);
        }
    }

    public static void jsonizeWorkItems(JSONObject chg, List<WorkItemSyncDTO> workItemsSync, String repoUri,
            PendingChangesOptions options) {

        // Empty input writes nothing.
        if (workItemsSync.size() == 0)
            return;
        JSONArray wrkitems = new JSONArray();
        JSONObject wrkitem;
        for (WorkItemSyncDTO workItemSync : workItemsSync) {
            if (!options.isInFilter(UUID.valueOf(workItemSync.getWorkItemItemId()), PendingChangesOptions.WORK_ITEM))
                continue;
            wrkitem = new JSONObject();
            jsonizeWorkItem(wrkitem, workItemSync, repoUri, options);
            wrkitems.add(wrkitem);
        }
        // If filter WORK_ITEM rejects every work item, WORKITEMS is still written as an empty
        // array, along with URL.
        chg.put(JSONPrintUtil.WORKITEMS, wrkitems);
        chg.put(JSONPrintUtil.URL, repoUri);
    }

    public static void jsonizeWorkItem(JSONObject wrkitem, WorkItemSyncDTO workItemSync, String repoUri,
            PendingChangesOptions options) {
        ChangeRequestInfo wiInfo = new ChangeRequestInfo(workItemSync.getLabel());

        // ID and WORKITEM_NUM both hold the number parsed from the label. It is -1 when the label
        // does not start with a numeric id.
        wrkitem.put(ID, wiInfo.getId());
        wrkitem.put(JSONPrintUtil.WORKITEM_NUM, wiInfo.getId());
        wrkitem.put(JSONPrintUtil.WORKITEM_LABEL, wiInfo.getLabel(true));
        wrkitem.put(Uuid, workItemSync.getWorkItemItemId());
    }

    public static void jsonizeWorkItem(JSONObject wiHierarchyObj, WorkItemDTO workItem, PendingChangesOptions options) {
        wiHierarchyObj.put(JSONPrintUtil.WORKITEM_NUM, workItem.getId());
        wiHierarchyObj.put(JSONPrintUtil.WORKITEM_LABEL, workItem.getSummary());
        wiHierarchyObj.put(Uuid, workItem.getItemId());
    }
    /**
     * Writes one object per hierarchy node under workItemsKey and returns the count of nodes at
     * this level only, not their descendants. Nothing is written for an empty list.
     */
    public static int jsonizeWorkItemHierarchyList(JSONObject outerObj, String workItemsKey,
            List<WorkItemHierarchyNodeDTO> wiHierarchyList, Map<String, ChangeSetSyncDTO> csList,
            PendingChangesOptions options, IFilesystemRestClient client, IScmClientConfiguration config)
                    throws FileSystemException {
        int wiCount = 0;
        JSONArray wiHierarchiesObj = new JSONArray();
        for (WorkItemHierarchyNodeDTO wiHierarchy : wiHierarchyList) {
            JSONObject wiHierarchyObj = new JSONObject();
            jsonizeWorkItemHierarchy(wiHierarchyObj, workItemsKey, wiHierarchy, csList, options, client, config);
            wiHierarchiesObj.add(wiHierarchyObj);
            wiCount++;
        }
        if (wiHierarchiesObj.size() > 0) {
            outerObj.put(workItemsKey, wiHierarchiesObj);
        }

        return wiCount++;
    }

    /**
     * Each node lists the change sets found in csList. Change sets of the node that are absent
     * from csList are skipped. Children recurse under the same key.
     */
    public static void jsonizeWorkItemHierarchy(JSONObject wiHierarchyObj, String workItemsKey,
            WorkItemHierarchyNodeDTO wiHierarchy, Map<String, ChangeSetSyncDTO> csList, PendingChangesOptions options,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        wiHierarchyObj.put(URL, wiHierarchy.getRepositoryURL());

        jsonizeWorkItem(wiHierarchyObj, wiHierarchy.getWorkItem(), options);

        List<ChangeSetSyncDTO> changeSetsSync = new ArrayList<ChangeSetSyncDTO>();
        for (ChangeSetDTO cs : wiHierarchy.getChangeSets()) {
            ChangeSetSyncDTO csSync = csList.get(cs.getItemId());
            if (csSync != null)
                changeSetsSync.add(csSync);
        }
        // Each node gets a fresh state factory, so no current-change-set or patch information
        // carries across nodes.
        jsonizeChangeSets(wiHierarchyObj, JSONPrintUtil.CHANGESETS, changeSetsSync, new ChangeSetStateFactory(),
                options, client, config);

        jsonizeWorkItemHierarchyList(wiHierarchyObj, workItemsKey, wiHierarchy.getChildren(), csList, options, client,
                config);
    }

    /**
     * A null or empty list writes nothing.
     */
    public static void jsonizeOslcLinks(JSONObject chg, List<OslcLinkDTO> oslcLinksSync, PendingChangesOptions options) {
        if (oslcLinksSync == null || oslcLinksSync.size() == 0)
            return;

        JSONArray oslcLinks = new JSONArray();
        JSONObject oslcLink;
        for (OslcLinkDTO oslcLinkSync : oslcLinksSync) {
            oslcLink = new JSONObject();
            jsonizeOslcLink(oslcLink, oslcLinkSync, options);
            oslcLinks.add(oslcLink);
        }
        chg.put(JSONPrintUtil.CHANGE_REQUESTS, oslcLinks);
    }

    public static void jsonizeOslcLink(JSONObject oslcLink, OslcLinkDTO oslcLinkSync, PendingChangesOptions options) {
        String oslcLabel;
        if (oslcLinkSync.getResolvedDescription() != null)
            oslcLabel = oslcLinkSync.getResolvedDescription();
        else
            oslcLabel = oslcLinkSync.getLocalDescription();

        // HTML is stripped before parsing, so the id and summary are split from plain text.
        oslcLabel = SubcommandUtil.sanitizeHTMLText(oslcLabel);

        ChangeRequestInfo oslcInfo = new ChangeRequestInfo(oslcLabel);
        oslcLink.put(JSONPrintUtil.INFO, oslcInfo.getDisplayString(true));
        String targetUri = oslcLinkSync.getTargetUri();
        // A link without a target URI gets the "no target URI" message in place of the URI.
        if (targetUri == null) {
            oslcLink.put(TARGET_URI, Messages.PendingChangesUtil_NO_TARGET_URI);
        } else {
            oslcLink.put(TARGET_URI, targetUri);
        }
    }

    /**
     * Resolves each handle to a workspace first. That is one lookup per handle, and a failed
     * lookup ends the whole listing.
     */
    public static void jsonizeWorkspacesCustomAttributes(JSONArray wses, ITeamRepository repo,
            List<IWorkspaceHandle> wsHandles, PendingChangesOptions options, IFilesystemRestClient client, IScmClientConfiguration config)
                    throws FileSystemException {
        List<ParmsWorkspace> wsList = new ArrayList<ParmsWorkspace>(wsHandles.size());
        for (IWorkspaceHandle wsHandle : wsHandles) {
            IWorkspace ws = RepoUtil.getWorkspaceById(wsHandle.getItemId().getUuidValue(), repo, config);
            wsList.add(new ParmsWorkspace(repo.getRepositoryURI(), ws.getItemId().getUuidValue()));
        }
        jsonizeWorkspacesCustomAttributes(wses, repo, client, wsList, options, config);
    }

    public static void jsonizeWorkspacesCustomAttributes(JSONArray wses, ITeamRepository repo,
            IFilesystemRestClient client, List<ParmsWorkspace> workspaces, PendingChangesOptions options,
            IScmClientConfiguration config) throws FileSystemException {
        // Owner strings are cached for this call, so an owner shared by several workspaces is
        // resolved once.
        Map<UUID, String> ownerIdToName = new HashMap<UUID, String>();
        for (ParmsWorkspace ws : workspaces) {
            // Workspaces are filtered by item id against filter WORKSPACE.
            if (!options.isInFilter(UUID.valueOf(ws.workspaceItemId), PendingChangesOptions.WORKSPACE))
                continue;
            try {
                ParmsWorkspace parmsWs = new ParmsWorkspace(repo.getRepositoryURI(), ws.getWorkspaceHandle().getItemId().getUuidValue());
                WorkspaceCustomAttributesDTO wsCustomAttrs = client.getWorkspaceCustomAttributes(parmsWs, null);
                WorkspaceDetailsDTO wsDetails = wsCustomAttrs.getWorkspace();
                JSONObject val = new JSONObject();
                // The identity fields depend on printer WORKSPACE. The description also needs
                // printer WORKSPACE_DESC.
                if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE)) {
                    val.put(NAME, wsDetails.getName());
                    val.put(Uuid, wsDetails.getItemId());
                    val.put(URL, wsDetails.getRepositoryURL());
                    if (wsDetails.isStream()) {
                        val.put(TYPE, ItemType.STREAM.toString());
                    } else {
                        val.put(TYPE, ItemType.WORKSPACE.toString());
                    }
                    if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_DESC)) {
                        val.put(JSONPrintUtil.DESC, wsDetails.getDescription());
                    }
                }
                // OWNER is written whatever the printers. Its value is the selector string
                // produced by getOwnerNameString.
                val.put(JSONPrintUtil.OWNER,
                        getOwnerNameString(wsDetails.getOwner(), repo, config, ownerIdToName));
                //add custom attributes to json.
                List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                        wsCustomAttrs.getCustomAttributes().entrySet());
                JSONArray props = new JSONArray();
                // Attributes appear in the map's own iteration order. Unlike jsonizeProperties, no
                // sort is applied.
                for (Entry<String, String> entry : map) {
                    JSONObject prop = new JSONObject();
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                }
                if (props.size() > 0) {
                    val.put(JSONPrintUtil.CUSTOM_ATTRIBUTES, props);
                }
                if (val.size() > 0) {
                    wses.add(val);
                }
            } catch (TeamRepositoryException e) {
                // The first repository error ends the listing. Entries already added to wses
                // remain.
                throw StatusHelper.wrap(Messages.PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS, e,
                        config.getWrappedErrorStream());
            }
        }
    }

    /**
     * The page tokens are stored exactly as given.
     */
    public static JSONObject jsonizeWorkspaceHistory(List<ScmWorkspaceHistoryEntry> historyEntries,
            String previousPage, String nextPage, PendingChangesOptions options, ITeamRepository repo) {
        JSONObject workspaceHistoryJson = new JSONObject();
        workspaceHistoryJson.put(JSONPrintUtil.NEXT_PAGE, nextPage);
        workspaceHistoryJson.put(JSONPrintUtil.PREVIOUS_PAGE, previousPage);

        workspaceHistoryJson.put(JSONPrintUtil.HISTORY_ENTRIES,
                createWorkspaceHistoryEntriesJson(historyEntries, options, repo));
        return workspaceHistoryJson;
    }

    private static JSONArray createWorkspaceHistoryEntriesJson(List<ScmWorkspaceHistoryEntry> historyEntries,
            PendingChangesOptions options, ITeamRepository repo) {
        JSONArray historyEntriesJson = new JSONArray();
        for (Object historyEntryObject : historyEntries) {
            ScmWorkspaceHistoryEntry historyEntry = (ScmWorkspaceHistoryEntry) historyEntryObject;
            JSONObject historyEntryJson = jsonizeWorkspaceHistoryEntry(historyEntry, options, repo);
            historyEntriesJson.add(historyEntryJson);
        }
        return historyEntriesJson;
    }

    private static JSONObject jsonizeWorkspaceHistoryEntry(ScmWorkspaceHistoryEntry historyEntry,
            PendingChangesOptions options, ITeamRepository repo) {
        JSONObject historyEntryJson = new JSONObject();
        // AFFECTED_COMPONENT_COUNT shares the key "components" with COMPONENTS. Here it holds a
        // count, not an array.
        historyEntryJson.put(JSONPrintUtil.AFFECTED_COMPONENT_COUNT, historyEntry.getAffectedComponentCount());

        if (historyEntry.getContributor() != null) {
            historyEntryJson.put(JSONPrintUtil.CONTRIBUTOR, historyEntry.getContributor().getName());
        }
        // The entry date is formatted with the options' date format.
        historyEntryJson.put(JSONPrintUtil.DATE, options.getDateFormat().format(new Date(historyEntry.getDate())));
        List<String> details = historyEntry.getDetails();
        historyEntryJson.put(JSONPrintUtil.DETAILS, convertHistoryDetails(details));
        historyEntryJson.put(JSONPrintUtil.OPERATION, historyEntry.getOperation());
        historyEntryJson.put(JSONPrintUtil.WORKSPACE_COMPONENT_STATE, historyEntry.getWorkspaceComponentStateId());
        // The snapshot and component descriptions are added only in verbose mode. The snapshot URL
        // is taken from repo.
        if (options.isVerbose() && historyEntry.getDescription() != null) {
            if (historyEntry.getDescription().getSnapshot() != null) {
                ScmSnapshot scmSnapshot = historyEntry.getDescription().getSnapshot();
                JSONObject jsonObject = jsonize(scmSnapshot.getName(), scmSnapshot.getItemId(), repo.getRepositoryURI());
                historyEntryJson.put(JSONPrintUtil.SNAPSHOT, jsonObject);
            }
            historyEntryJson.put(JSONPrintUtil.COMPONENT_DESCRIPTIONS, createComponentDescriptionsJson(historyEntry.getDescription(), options));
        }

        return historyEntryJson;
    }

    private static JSONArray convertHistoryDetails(List<String> details) {
        JSONArray detailsArray = new JSONArray();
        for (String label : details) {
            detailsArray.add(label);
        }
        return detailsArray;
    }

    private static JSONArray createComponentDescriptionsJson(
            ScmWorkspaceOperationDescription operationDescription, PendingChangesOptions options) {
        JSONArray componentDescriptionsJson = new JSONArray();

        List<ScmComponentOperationDescription> componentDescriptions = operationDescription
                .getComponentDescriptions();
        for (ScmComponentOperationDescription componentDescription : componentDescriptions) {
            JSONObject componentDescriptionJson = new JSONObject();
            componentDescriptionJson.put(NAME, componentDescription.getComponent().getName());
            componentDescriptionJson.put(Uuid, componentDescription.getComponent().getItemId());
            componentDescriptionJson.put(OPERATION, componentDescription.getOperation());
            componentDescriptionJson.put(SOURCE, componentDescription.getSourceName());
            componentDescriptionJson.put(SOURCE_UUID, componentDescription.getSourceWorkspaceItemId());
            // jsonizeBaseline returns null for a missing baseline, so BACKUP_BASELINE and BASELINE
            // may hold null.
            componentDescriptionJson.put(BACKUP_BASELINE, jsonizeBaseline(componentDescription.getBackupBaseline(), options));
            componentDescriptionJson.put(BASELINE, jsonizeBaseline(componentDescription.getBaseline(), options));
            // Null removed baselines become an empty array.
            componentDescriptionJson.put(REMOVED_BASELINES,
                    jsonizeBaselines(componentDescription.getRemovedBaselines(), options));
            componentDescriptionJson.put(ADDED_CHANGESETS,
                    createChangeSetsJson(componentDescription.getAddedChangeSets(), options));
            componentDescriptionJson.put(REMOVED_CHANGESETS,
                    createChangeSetsJson(componentDescription.getRemovedChangeSets(), options));
            componentDescriptionsJson.add(componentDescriptionJson);
        }
        return componentDescriptionsJson;
    }

    private static JSONArray jsonizeBaselines(List<ScmBaseline> baselines, PendingChangesOptions options) {
        JSONArray result = new JSONArray();
        if (baselines == null) {
            return result;
        }
        for (ScmBaseline baseline : baselines) {
            result.add(jsonizeBaseline(baseline, options));
        }
        return result;
    }

    /**
     * Returns null for null input. Otherwise writes comment, formatted creation date, creator name
     * if known, id, name, component uuid if known, and uuid.
     */
    private static JSONObject jsonizeBaseline(ScmBaseline baseline, PendingChangesOptions options) {
        if (baseline == null)
            return null;

        JSONObject baselineJson = new JSONObject();
        baselineJson.put(COMMENT, baseline.getComment());
        baselineJson.put(CREATION_DATE, getFormattedDate(baseline.getCreationDate(), options));
        if (baseline.getCreator() != null)
            baselineJson.put(CONTRIBUTOR, baseline.getCreator().getName());
        baselineJson.put(JSONPrintUtil.ID, baseline.getId());
        baselineJson.put(NAME, baseline.getName());
        if (baseline.getComponent() != null)
            baselineJson.put(COMPONENT_UUID, baseline.getComponent().getItemId());
        baselineJson.put(Uuid, baseline.getItemId());
        return baselineJson;
    }

    private static String getFormattedDate(long date, PendingChangesOptions options) {
        return options.getDateFormat().format(new Date(date));
    }

    private static JSONArray createChangeSetsJson(List<ScmWorkspaceHistoryChangeSet> changeSets,
            PendingChangesOptions options) {
        JSONArray changeSetsJson = new JSONArray();
        for (ScmWorkspaceHistoryChangeSet changeSet : changeSets) {
            JSONObject changeSetJson = new JSONObject();
            changeSetJson.put(REASONS, createReasons(changeSet, options));
            changeSetJson.put(COMMENT, changeSet.getComment());
            changeSetJson.put(AUTHOR, changeSet.getAuthorName());
            // DATE is the modified date as the DTO provides it. It is not passed through the
            // options' date format.
            changeSetJson.put(DATE, changeSet.getDateModified());
            changeSetJson.put(Uuid, changeSet.getItemId());
            changeSetJson.put(PARENT_BASELINE, changeSet.getParentBaselineId());
            changeSetsJson.add(changeSetJson);
        }
        return changeSetsJson;
    }

    /**
     * Null input gives an empty array. Each reason contributes its label and location.
     */
    private static JSONArray createReasons(ScmWorkspaceHistoryChangeSet changeSet, PendingChangesOptions options) {
        JSONArray reasonsJson = new JSONArray();
        if (changeSet == null)
            return reasonsJson;
        List<ScmReason> reasons = changeSet.getReasons();
        for (ScmReason scmReason : reasons) {
            JSONObject reasonJson = new JSONObject();
            reasonJson.put(LABEL, scmReason.getLabel());
            reasonJson.put(LOCATION, scmReason.getLocation());
            reasonsJson.add(reasonJson);
        }
        return reasonsJson;
    }

    public static JSONObject jsonizeWorkspace(WorkspaceDetailsDTO wsDetails,
            WorkspaceDetailsDTO wsIncomingFlowDetails, WorkspaceDetailsDTO wsOutgoingFlowDetails, ITeamRepository repo,
            PendingChangesOptions options) throws FileSystemException {
        // With printer WORKSPACE off, the object starts empty. Components may still be added under
        // printer COMPONENT.
        JSONObject ws = new JSONObject();

        if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE)) {
            // jsonize replaces the empty object with one that already holds name, uuid, url and
            // type.
            ws = jsonize(wsDetails.getName(), wsDetails.getItemId(), wsDetails.getRepositoryURL(), wsDetails.isStream());
            // USERID is filled with the owner name from RepoUtil.getOwnerName.
            ws.put(JSONPrintUtil.USERID, RepoUtil.getOwnerName(wsDetails.getOwner(), repo, options.getConfig()));
            if (options.isPrinterEnabled(PendingChangesOptions.WORKSPACE_DESC)) {
                ws.put(JSONPrintUtil.DESC, wsDetails.getDescription());
            }
            addJsonizedLockOwner(ws, wsDetails.getLockedBy());
            IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(wsDetails.getItemId()), null);
            boolean isTracked = manager.isWorkspaceTracked(workspaceHandle);
            ws.put(JSONPrintUtil.IS_TRACKED, String.valueOf(isTracked));

            // flow target
            JSONObject flowTgt = null;

            // incoming flow
            if (wsIncomingFlowDetails != null) {
                flowTgt = new JSONObject();
                JSONObject incomingFlowTgt = jsonize(wsIncomingFlowDetails.getName(),
                        wsIncomingFlowDetails.getItemId(), wsIncomingFlowDetails.getRepositoryURL(),
                        wsIncomingFlowDetails.isStream());
                // Each flow target's owner is resolved against that target's own repository.
                ITeamRepository wsIncomingFlowRepo = RepoUtil.getSharedRepository(
                        wsIncomingFlowDetails.getRepositoryURL(), true);
                incomingFlowTgt.put(JSONPrintUtil.USERID, RepoUtil.getOwnerName(
                        wsIncomingFlowDetails.getOwner(), wsIncomingFlowRepo, options.getConfig()));
                flowTgt.put(JSONPrintUtil.INCOMING_FLOW, incomingFlowTgt);
            }

            // outgoing flow
            if (wsOutgoingFlowDetails != null) {
                if (flowTgt == null) {
                    flowTgt = new JSONObject();
                }
                JSONObject outgoingFlowTgt = jsonize(wsOutgoingFlowDetails.getName(),
                        wsOutgoingFlowDetails.getItemId(), wsOutgoingFlowDetails.getRepositoryURL(),
                        wsOutgoingFlowDetails.isStream());
                ITeamRepository wsOutgoingFlowRepo = RepoUtil.getSharedRepository(wsOutgoingFlowDetails.getRepositoryURL(),
                        true);
                outgoingFlowTgt.put(JSONPrintUtil.USERID, RepoUtil.getOwnerName(
                        wsOutgoingFlowDetails.getOwner(), wsOutgoingFlowRepo, options.getConfig()));
                flowTgt.put(JSONPrintUtil.OUTGOING_FLOW, outgoingFlowTgt);
            }

            if (flowTgt != null) {
                ws.put(JSONPrintUtil.FLOWTARGET, flowTgt);
            }
        }

        if (options.isPrinterEnabled(PendingChangesOptions.COMPONENT)) {
            JSONArray jsonComponents = jsonizeComponents(wsDetails, options);
            ws.put(JSONPrintUtil.COMPONENTS, jsonComponents);
        }
        return ws;
    }

    /**
     * Builds either the hierarchy view (printer SUBCOMPONENTS) or the flat view, both sorted by
     * name and capped at maxComponents top-level entries.
     */
    public static JSONArray jsonizeComponents(WorkspaceDetailsDTO workspace, PendingChangesOptions options) {
        JSONArray componentJsons = new JSONArray();
        // A limit of zero or less writes no components, because the size check breaks on the first
        // entry.
        int maxComponents = options.getMaxComponents();
        if (options.isPrinterEnabled(PendingChangesOptions.SUBCOMPONENTS)) {
            Map<String, WorkspaceComponentDTO> workspaceComponentDTOs = new HashMap<String, WorkspaceComponentDTO>();
            for (WorkspaceComponentDTO comp : workspace.getComponents()) {
                workspaceComponentDTOs.put(comp.getItemId(), comp);
            }

            List<ComponentHierarchyDTO> componentHierarchyDtos = new ArrayList<ComponentHierarchyDTO>(
                    workspace.getComponentHierarchies());
            Collections.sort(componentHierarchyDtos, new ComponentHierarchyDTOComparator());

            for (ComponentHierarchyDTO componentHieararchyDto : componentHierarchyDtos) {
                if (!options.isInFilter(UUID.valueOf(componentHieararchyDto.getComponentItemId()), PendingChangesOptions.COMPONENT))
                    continue;
                // Only root components are listed at the top level. Others appear only nested
                // under their parents.
                if (!componentHieararchyDto.isRoot())
                    continue;
                // Filtered and non-root entries are skipped before the cap, so they don't use up
                // the limit. Nested subcomponents are not counted toward it.
                if (componentJsons.size() >= maxComponents)
                    break;
                JSONObject componentJson = jsonizeComponentHierarchy(workspace, componentHieararchyDto,
                        workspaceComponentDTOs, options);
                componentJsons.add(componentJson);
            }
        } else {
            // flat view
            List<WorkspaceComponentDTO> componentDtos = new ArrayList<WorkspaceComponentDTO>(
                    workspace.getComponents());
            // The flat view sorts by name, ignoring case.
            Collections.sort(componentDtos, new Comparator<WorkspaceComponentDTO>() {
                public int compare(WorkspaceComponentDTO o1, WorkspaceComponentDTO o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            for (WorkspaceComponentDTO componentDto : componentDtos) {
                if (!options.isInFilter(UUID.valueOf(componentDto.getItemId()), PendingChangesOptions.COMPONENT))
                    continue;

                if (componentJsons.size() >= maxComponents)
                    break;
                JSONObject componentJson = jsonizeWorkspaceComponent(componentDto, options);
                componentJsons.add(componentJson);
            }
        }

        return componentJsons;
    }

    /**
     * Logs in to the incoming and outgoing target repositories of every filtered workspace and
     * component. Repositories the daemon already knows are skipped.
     */
    static void loginToCollabRepos(SyncViewDTO syncView, IFilesystemRestClient client, IScmClientConfiguration config,
            PendingChangesOptions options) throws FileSystemException {
        TeamRepositoriesDTO teamRepositories = client.getTeamRepositories(null);
        Map<String, String> teamRepoIdToUri = new HashMap<String, String>();
        for (TeamRepositoryDTO teamRepository : teamRepositories.getRepositories()) {
            // For a repository id listed twice, the first URI is kept.
            if (!teamRepoIdToUri.containsKey(teamRepository.getRepositoryId())) {
                teamRepoIdToUri.put(teamRepository.getRepositoryId(), teamRepository.getRepositoryURI());
            }
        }
        for (WorkspaceSyncDTO wsSync : syncView.getWorkspaces()) {
            // Workspaces are filtered by filter WORKSPACE and components by filter COMPONENT,
            // matching the filters applied to the printed output.
            if (options.isInFilter(UUID.valueOf(wsSync.getWorkspaceItemId()), PendingChangesOptions.WORKSPACE)) {
                loginToCollabRepos(wsSync.getTargetIncomingRepositoryId(), wsSync.getTargetIncomingRepositoryUrl(),
                        teamRepoIdToUri, client, config);
                loginToCollabRepos(wsSync.getTargetOutgoingRepositoryId(), wsSync.getTargetOutgoingRepositoryUrl(),
                        teamRepoIdToUri, client, config);

                for (ComponentSyncDTO compSync : wsSync.getComponents()) {
                    if (options.isInFilter(UUID.valueOf(compSync.getComponentItemId()), PendingChangesOptions.COMPONENT)) {
                        loginToCollabRepos(compSync.getTargetIncomingRepositoryId(), compSync.getTargetIncomingRepositoryUrl(),
                                teamRepoIdToUri, client, config);
                        loginToCollabRepos(compSync.getTargetOutgoingRepositoryId(), compSync.getTargetOutgoingRepositoryUrl(),
                                teamRepoIdToUri, client, config);
                    }
                }
            }
        }
    }

    private static void loginToCollabRepos(String repositoryId, String repositoryUrl,
            Map<String, String> teamRepoIdToUri, IFilesystemRestClient client, IScmClientConfiguration config)
                    throws FileSystemException {
        // A login happens only when the target has a URL, its repository id is not yet known, and
        // connection info for that URL is cached. Other targets are left alone.
        if (repositoryUrl != null && !teamRepoIdToUri.containsKey(repositoryId)
                && ((ScmClientConfiguration) config).isConnectionInfoCached(repositoryUrl)) {
            RepoUtil.login(config, client,
                    ((ScmClientConfiguration) config).getConnectionInfo(repositoryUrl, null, false, true));
            // The id is recorded after login, so repeated targets within one pass log in once. A
            // login failure propagates as FileSystemException.
            teamRepoIdToUri.put(repositoryId, repositoryUrl);
        }
    }

    /**
     * Identity object with numeric id, name, uuid and url.
     */
    public static JSONObject jsonize(int id, String name, String uuid, String url) {
        JSONObject jObj = new JSONObject();
        jObj.put(ID, id);
        jObj.put(NAME, name);
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);
        return jObj;
    }

    public static JSONObject jsonize(String name, String uuid, String url, boolean isStream, String ownerName) {
        JSONObject jObj = jsonize(name, uuid, url, isStream);
        jObj.put(JSONPrintUtil.OWNER, ownerName);
        return jObj;
    }

    /**
     * OWNER gets the name from ownerInfo, and the whole object is kept under OWNER_INFO. ownerInfo
     * must not be null.
     */
    public static JSONObject jsonize(String name, String uuid, String url, boolean isStream, JSONObject ownerInfo) {
        JSONObject jObj = jsonize(name, uuid, url, isStream, (String) ownerInfo.get(NAME));
        jObj.put(JSONPrintUtil.OWNER_INFO, ownerInfo);
        return jObj;
    }

    /**
     * TYPE is STREAM or WORKSPACE according to isStream.
     */
    public static JSONObject jsonize(String name, String uuid, String url, boolean isStream) {
        JSONObject jObj = jsonize(name, uuid, url);
        ItemType type = isStream ? ItemType.STREAM : ItemType.WORKSPACE;
        jObj.put(TYPE, type.toString());
        return jObj;
    }

    public static JSONObject jsonize(String name, String uuid, String url) {
        JSONObject jObj = new JSONObject();
        jObj.put(NAME, name);
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);
        return jObj;
    }

    /**
     * The message is bound to a selector built from name, uuid, url and item type, and is stored
     * as the single entry of MESGS.
     */
    public static JSONObject jsonizeResult(String mesg, String name, String uuid, String url, ItemType itemType) {
        JSONObject jObj = jsonize(name, uuid, url);
        JSONArray mesgs = new JSONArray();
        mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        jObj.put(MESGS, mesgs);
        return jObj;
    }

    /**
     * Baseline result with its message, plus a nested COMPONENT_DETAILS object.
     */
    public static JSONObject jsonizeBaselineResult(String message, BaselineDTO baseline, ItemType itemType) {
        JSONObject jObj = JSONPrintUtil.jsonizeResult(message, baseline.getName(), baseline.getItemId(),
                baseline.getRepositoryURL(), itemType);

        return populateComponentDetails(jObj, baseline);
    }

    /**
     * Populate the required fields into passed JSON object
     *
     * @param json JSON to populate the component details
     * @param baseline Baseline whose fields are used to populate component details
     * @return JSON with component details
     */
    public static JSONObject populateComponentDetails(JSONObject json, BaselineDTO baseline) {
        // The component name and uuid are nested under COMPONENT_DETAILS, not placed at the top
        // level.
        JSONObject comp = new JSONObject();

        comp.put(JSONPrintUtil.COMPONENT_NAME, baseline.getComponentName());
        comp.put(JSONPrintUtil.COMPONENT_UUID, baseline.getComponentItemId());

        json.put(JSONPrintUtil.COMPONENT_DETAILS, comp);

        return json;
    }

    public static JSONObject jsonizeResult(String mesg, int id, String name, String uuid, String url,
            ItemType itemType) {
        JSONObject jObj = jsonize(id, name, uuid, url);
        JSONArray mesgs = new JSONArray();
        mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        jObj.put(MESGS, mesgs);
        return jObj;
    }

    /**
     * Each file entry keeps its name. PROPERTIES is left out for files with no properties, but the
     * file entry is still written.
     */
    public static JSONArray jsonizeProperties(List<Map.Entry<String, Map<String, String>>> properties,
            Comparator<Entry<String, ?>> mapEntryComparator) {
        JSONArray fileProps = new JSONArray();
        for (int i = 0; i < properties.size(); i++) {
            Map.Entry<String, Map<String, String>> fileProperties = properties.get(i);
            JSONObject filePath = new JSONObject();
            filePath.put(NAME, fileProperties.getKey());
            List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                    fileProperties.getValue().entrySet());
            // Sorts a copy of each file's entries with the caller's comparator. The source map is
            // untouched.
            Collections.sort(map, mapEntryComparator);
            JSONArray props = new JSONArray();
            for (Entry<String, String> entry : map) {
                JSONObject prop = new JSONObject();
                prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                prop.put(JSONPrintUtil.VALUE, entry.getValue());
                props.add(prop);
            }
            if (props.size() > 0) {
                filePath.put(JSONPrintUtil.PROPERTIES, props);
            }
            fileProps.add(filePath);
        }
        return fileProps;
    }

    /**
     * Filters the properties by display mode and returns an object that has PROPERTIES only if
     * something was selected.
     */
    public static JSONObject jsonizeProperties(Map<String, String> properties, Property showProperty,
            String propertyGetName) {
        JSONObject result = new JSONObject();

        // turn properties into an array
        JSONArray props = new JSONArray();
        for (Entry<String, String> entry : properties.entrySet()) {
            JSONObject prop = new JSONObject();
            // ALL writes names and values, LIST_NAMES writes names only, and NAME_VALUE writes
            // only the entry whose key equals propertyGetName. Any other mode writes nothing.
            switch (showProperty) {
                case ALL:
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                    break;
                case LIST_NAMES:
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    props.add(prop);
                    break;
                case NAME_VALUE:
                    // The match is exact and case-sensitive. propertyGetName must be non-null for
                    // this mode whenever the map has entries.
                    if (propertyGetName.equals(entry.getKey())) {
                        prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                        prop.put(JSONPrintUtil.VALUE, entry.getValue());
                        props.add(prop);
                    } else {
                        continue;
                    }
                    break;
                default:
                    break;
            }
        }
        if (props.size() > 0) {
            result.put(JSONPrintUtil.PROPERTIES, props);
        }
        return result;
    }

    /**
     * Appends the message to obj's shared MESGS array, creating it on first use. The item is
     * stored under its type's key, replacing any earlier item of the same type.
     */
    public static JSONObject jsonizeResult(JSONObject obj, ItemType itemType, String mesg, String name, String uuid,
            String url) {
        JSONObject jObj = new JSONObject();
        jObj.put(NAME, name);
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);

        JSONArray mesgs = (JSONArray) obj.get(MESGS);
        if (mesgs != null) {
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        } else {
            mesgs = new JSONArray();
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
            obj.put(MESGS, mesgs);
        }
        obj.put(itemType.getType(), jObj);
        return obj;
    }

    /**
     * Same as the variant above, except the item is appended to arr instead of being stored under
     * a type key.
     */
    public static JSONObject jsonizeResult(JSONObject obj, JSONArray arr, String mesg, int id, String name, String uuid,
            String url, ItemType itemType) {
        JSONObject jObj = new JSONObject();
        jObj.put(ID, id);
        jObj.put(NAME, name);
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);

        JSONArray mesgs = (JSONArray) obj.get(MESGS);
        if (mesgs != null) {
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
        } else {
            mesgs = new JSONArray();
            mesgs.add(NLS.bind(mesg, AliasUtil.selector(name, UUID.valueOf(uuid), url, itemType)));
            obj.put(MESGS, mesgs);
        }
        arr.add(jObj);
        return obj;
    }

    /**
     * COMPONENT holds the component name here, and COMPONENT_UUID holds its id.
     */
    public static void jsonizeResult(JSONObject baseline, BaselineDTO baselineDTO, ItemType itemType) {
        baseline.put(ID, baselineDTO.getId());
        baseline.put(NAME, baselineDTO.getName());
        baseline.put(Uuid, baselineDTO.getItemId());
        baseline.put(URL, baselineDTO.getRepositoryURL());
        baseline.put(COMPONENT, baselineDTO.getComponentName());
        baseline.put(COMPONENT_UUID, baselineDTO.getComponentItemId());
        baseline.put(COMMENT, baselineDTO.getComment());
    }

    public static JSONObject jsonizeResult(String mesg, String uuid, String url, ItemType itemType) {
        JSONObject jObj = new JSONObject();
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);

        JSONArray mesgs = new JSONArray();
        // Without a name, the message is bound to the bare alias instead of a full selector.
        mesgs.add(NLS.bind(mesg, AliasUtil.alias(UUID.valueOf(uuid), url, itemType)));
        jObj.put(MESGS, mesgs);
        return jObj;
    }

    public static JSONObject jsonizeResult(String mesg, String uuid, String url, ItemType itemType, String ownerName) {
        JSONObject jObj = new JSONObject();
        jObj.put(Uuid, uuid);
        jObj.put(URL, url);

        JSONArray mesgs = new JSONArray();
        mesgs.add(NLS.bind(mesg, AliasUtil.alias(UUID.valueOf(uuid), url, itemType)));
        jObj.put(MESGS, mesgs);
        jObj.put(OWNER, ownerName);
        return jObj;
    }

    /**
     * Only null counts as a missing comment here. Any other value, even an empty one, is wrapped.
     */
    public static String getBaselineCommentForJson(String comment) {
        if (comment != null) {
            return NLS.bind(Messages.JSONPrintUtil_BaselineComment, comment);
        } else {
            return Messages.PendingChangesUtil_13;
        }
    }

    /**
     * With no config, dates use the default date-time format, and no URL or history fields are
     * written.
     */
    public static JSONObject jsonizeBaseline(BaselineDTO baseline, PendingChangesOptions options) {
        return jsonizeBaseline(baseline, null, null, options, null);
    }

    public static JSONObject jsonizeBaseline(BaselineDTO baseline, BaselineHistoryEntryDTO history, ITeamRepository repo,
            PendingChangesOptions options, IScmClientConfiguration config) {
        // A config supplies the date format. Without one, the default date-time instance is used.
        DateFormat df = config != null ? SubcommandUtil.getDateFormat(null, config) : DateFormat.getDateTimeInstance();
        JSONObject bl = new JSONObject();

        if (repo != null) {
            bl.put(JSONPrintUtil.URL, repo.getRepositoryURI());
        }

        if (baseline != null) {
            bl.put(JSONPrintUtil.ID, baseline.getId());
            bl.put(Uuid, baseline.getItemId());
            bl.put(JSONPrintUtil.COMPONENT_UUID, baseline.getComponentItemId());
            String name = baseline.getName();
            bl.put(JSONPrintUtil.NAME, name);
            // IS_ACCESSIBLE is written only as false, for a nameless baseline. Accessible
            // baselines have no such key.
            if (name == null) {
                bl.put(IS_ACCESSIBLE, Boolean.FALSE);
            }
            bl.put(JSONPrintUtil.COMMENT, getBaselineCommentForJson(baseline.getComment()));
            bl.put(JSONPrintUtil.COMPONENT, baseline.getComponentName());
            bl.put(CREATION_DATE, df.format(baseline.getCreationDate()));
            bl.put(JSONPrintUtil.CONTRIBUTOR, baseline.getCreatorContributorName());

            BaselineHierarchyDTO baselineHierarchy = baseline.getHierarchy();
            if (baselineHierarchy != null) {
                List<BaselineHierarchyDTO> subbaselines = baselineHierarchy.getSubbaselines();
                // Subbaselines need a non-null options with printer SUBBASELINES. Options may be
                // null on this path.
                if (subbaselines.size() != 0
                        && options != null
                        && options.isPrinterEnabled(PendingChangesOptions.SUBBASELINES)) {
                    JSONArray baselines = new JSONArray();
                    bl.put(SUBBASELINES, baselines);
                    for (BaselineHierarchyDTO hierarchyDTO : subbaselines) {
                        baselines.add(jsonizeBaselineHierarchy(hierarchyDTO, options));
                    }
                }
            }
        }
        // The deliverer's name is resolved through the repository. On failure the error is logged
        // and a placeholder name is written.
        if (history != null) {
            String deliveredBy = null;
            try {
                IContributor contributor = RepoUtil.getContributor(history.getDeliveredByItemId(), repo, config);
                deliveredBy = contributor.getName();
            } catch (FileSystemException e) {
                StatusHelper.logException(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e.getMessage()), e);
                deliveredBy = NLS.bind(Messages.RepoUtil_ANGLE_QUOTE, Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR);
            }

            bl.put(DATE_ADDED, df.format(history.getDeliveryDate()));
            bl.put(ADDED_BY, deliveredBy);

            // With a history entry but no baseline, the delivery date stands in for the creation
            // date, the deliverer for the contributor, and a "component removed" comment is
            // written.
            if (baseline == null) {
                // A baseline was deleted from a component that was removed.
                bl.put(CREATION_DATE, df.format(new Date(history.getDeliveryDate())));
                bl.put(CONTRIBUTOR, deliveredBy);
                bl.put(COMMENT, getBaselineCommentForJson(Messages.RepoUtil_COMPONENT_REMOVED));
            }
        }

        return bl;
    }

    /**
     * One baseline is returned as a bare baseline object. Any other count, including none, is
     * wrapped as an array under BASELINES. Consumers must handle both shapes.
     */
    public static JSONObject jsonizeBaselines(List<BaselineDTO> baselineList, PendingChangesOptions options,
            List<WorkspaceComponentDTO> baselineComponents) {
        if (baselineList.size() == 1) {
            return jsonizeBaseline(baselineList.get(0), options);
        }

        JSONObject baselineObject = new JSONObject();
        JSONArray baselineArray = new JSONArray();
        for (BaselineDTO baseline : baselineList) {
            JSONObject bl = jsonizeBaseline(baseline, options);
            baselineArray.add(bl);
        }
        baselineObject.put(JSONPrintUtil.BASELINES, baselineArray);

        return baselineObject;
    }

    /**
     * Recursive. SUBBASELINES is written only with printer SUBBASELINES and only when the node has
     * children.
     */
    public static JSONObject jsonizeBaselineHierarchy(BaselineHierarchyDTO baselineHierarchy,
            PendingChangesOptions options) {
        JSONObject baselineJson = new JSONObject();
        baselineJson.put(JSONPrintUtil.Uuid, baselineHierarchy.getItemId());
        baselineJson.put(JSONPrintUtil.ID, baselineHierarchy.getId());
        baselineJson.put(JSONPrintUtil.NAME, baselineHierarchy.getName());
        baselineJson.put(JSONPrintUtil.COMPONENT, baselineHierarchy.getComponentName());
        baselineJson.put(JSONPrintUtil.COMPONENT_UUID, baselineHierarchy.getComponentItemId());
        baselineJson.put(JSONPrintUtil.IS_ROOT, baselineHierarchy.isRoot());
        baselineJson.put(JSONPrintUtil.IS_ACCESSIBLE, baselineHierarchy.isAccessible());
        baselineJson.put(JSONPrintUtil.IS_IN_CYCLE, baselineHierarchy.isInCycle());
        baselineJson.put(JSONPrintUtil.CONTAINS_SUBHIERARCHY_CYCLE, baselineHierarchy.isBranchContainsCycles());

        if (options.isPrinterEnabled(PendingChangesOptions.SUBBASELINES)) {
            List<BaselineHierarchyDTO> baselineHierarchyDtos = baselineHierarchy.getSubbaselines();
            if (baselineHierarchyDtos.size() != 0) {
                JSONArray subbaselinesJson = new JSONArray();
                for (BaselineHierarchyDTO child : baselineHierarchyDtos) {
                    JSONObject childJson = jsonizeBaselineHierarchy(child, options);
                    subbaselinesJson.add(childJson);
                }
                baselineJson.put(JSONPrintUtil.SUBBASELINES, subbaselinesJson);
            }
        }

        return baselineJson;
    }

    /**
     * Either version id may be absent, so the result can be an empty object.
     */
    public static JSONObject jsonizeVersionId(ScmVersionableIdentifier versionId){
        JSONObject jObj = new JSONObject();
        if (versionId.getShortVersionId() != null) {
            jObj.put(SHORT_VERSION_ID, versionId.getShortVersionId());
        }
        if (versionId.getLongVersionId() != null) {
            jObj.put(LONG_VERSION_ID, versionId.getLongVersionId());
        }
        return jObj;
    }

    /**
     * Returns null when the object has no short id.
     */
    public static String jsonizeGetShortVersionId(JSONObject jObj) {
        return (String) jObj.get(JSONPrintUtil.SHORT_VERSION_ID);
    }

    public static String jsonizeGetLongVersionId(JSONObject jObj) {
        return (String) jObj.get(JSONPrintUtil.LONG_VERSION_ID);
    }

    /**
     * One custom attribute request is made per baseline. The first repository error ends the
     * listing, and entries already added to wses remain.
     */
    public static void jsonizeBaselinesCustomAttributes(JSONArray wses, ITeamRepository repo,
            IFilesystemRestClient client, List<IBaseline> baselines, IScmClientConfiguration config)
                    throws FileSystemException {
        // Owner strings are cached for this call, so a creator shared by several baselines is
        // resolved once.
        Map<UUID, String> ownerIdToName = new HashMap<UUID, String>();
        for (IBaseline baseline : baselines) {
            JSONObject bl = new JSONObject();
            try {
                bl.put(JSONPrintUtil.ID, baseline.getId());
                bl.put(Uuid, baseline.getItemId().getUuidValue());
                bl.put(NAME, baseline.getName());
                bl.put(URL, repo.getRepositoryURI());
                bl.put(DESCRIPTION, baseline.getComment());
                bl.put(OWNER, getOwnerNameString(baseline.getCreator(), repo, config, ownerIdToName));
                //add baseline custom properties.
                ParmsBaseline blParms = new ParmsBaseline();
                blParms.baselineItemId = baseline.getItemId().getUuidValue();
                blParms.repositoryUrl = repo.getRepositoryURI();
                ParmsBaselineCustomAttributes parmsBl = new ParmsBaselineCustomAttributes();
                parmsBl.baseline = blParms;
                BaselineCustomAttributesDTO wsCustomAttrs = client.postGetBaselineCustomAttributes(parmsBl, null);
                Map<String, String> customAttrs = wsCustomAttrs.getCustomAttributes();
                List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                        customAttrs.entrySet());
                JSONArray props = new JSONArray();
                for (Entry<String, String> entry : map) {
                    JSONObject prop = new JSONObject();
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                }
                if (!props.isEmpty()) {
                    bl.put(CUSTOM_ATTRIBUTES, props);
                }

                if (!bl.isEmpty()) {
                    wses.add(bl);
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
                        config.getWrappedErrorStream());
            }
        }
    }

    public static void jsonizeSnapshotsCustomAttributes(JSONArray wses, ITeamRepository repo,
            IFilesystemRestClient client, List<IBaselineSet> snapshots, IScmClientConfiguration config)
                    throws FileSystemException {
        Map<UUID, String> ownerIdToName = new HashMap<UUID, String>();
        for (IBaselineSet snapshot : snapshots) {
            JSONObject ssObject = new JSONObject();
            try {
                // SNAPSHOT and NAME both hold the snapshot's name.
                ssObject.put(JSONPrintUtil.SNAPSHOT, snapshot.getName());
                ssObject.put(Uuid, snapshot.getItemId().getUuidValue());
                ssObject.put(NAME, snapshot.getName());
                ssObject.put(URL, repo.getRepositoryURI());
                ssObject.put(DESCRIPTION, snapshot.getComment());
                ssObject.put(OWNER, getOwnerNameString(snapshot.getCreator(), repo, config, ownerIdToName));
                //add snapshot custom properties.
                ParmsBaselineSet parms = new ParmsBaselineSet();
                parms.repositoryUrl = repo.getRepositoryURI();
                parms.baselineSetItemId = snapshot.getItemId().getUuidValue();
                ParmsBaselineSetGetCustomAttributes parmsBl = new ParmsBaselineSetGetCustomAttributes();
                parmsBl.baselineSet = parms;
                BaselineCustomAttributesDTO customAttrs = client.getBaselineSetCustomAttributes(parmsBl, null);
                List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                        customAttrs.getCustomAttributes().entrySet());
                JSONArray props = new JSONArray();
                for (Entry<String, String> entry : map) {
                    JSONObject prop = new JSONObject();
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                }
                if (props.size() > 0) {
                    ssObject.put(CUSTOM_ATTRIBUTES, props);
                }
                if (ssObject.size() > 0) {
                    wses.add(ssObject);
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS, e,
                        config.getWrappedErrorStream());
            }
        }
    }

    /**
     * Components carry no owner. Each gets uuid, name, url and any custom attributes.
     */
    public static void jsonizeComponentCustomAttributes(JSONArray wses, ITeamRepository repo,
            IFilesystemRestClient client, List<IComponent> components, IScmClientConfiguration config)
                    throws FileSystemException {
        for (IComponent comp : components) {
            JSONObject cp = new JSONObject();
            try {
                cp.put(Uuid, comp.getItemId().getUuidValue());
                cp.put(NAME, comp.getName());
                cp.put(URL, repo.getRepositoryURI());
                ParmsComponentCustomAttributes parmsComp = new ParmsComponentCustomAttributes();
                parmsComp.componentUuid = comp.getItemId().getUuidValue();
                parmsComp.repositoryUrl = repo.getRepositoryURI();
                ComponentCustomAttributesDTO compCustomAttrs = client.postGetComponentCustomAttributes(parmsComp,
                        null);
                Map<String, String> customAttrs = compCustomAttrs.getCustomAttributes();
                List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                        customAttrs.entrySet());
                JSONArray props = new JSONArray();
                for (Entry<String, String> entry : map) {
                    JSONObject prop = new JSONObject();
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                }
                if (!props.isEmpty()) {
                    cp.put(CUSTOM_ATTRIBUTES, props);
                }

                if (!cp.isEmpty()) {
                    wses.add(cp);
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
                        config.getWrappedErrorStream());
            }
        }
    }

    public static void jsonizeChangeSetCustomAttributes(JSONArray wses, ITeamRepository repo,
            IFilesystemRestClient client, List<IChangeSet> changesets, IScmClientConfiguration config)
                    throws FileSystemException {
        for (IChangeSet cs : changesets) {
            JSONObject cp = new JSONObject();
            try {
                cp.put(Uuid, cs.getItemId().getUuidValue());
                // NAME holds the change set comment.
                cp.put(NAME, cs.getComment());
                cp.put(URL, repo.getRepositoryURI());
                ParmsChangeSetCustomAttributes parmsChangeSet = new ParmsChangeSetCustomAttributes();
                parmsChangeSet.chnageSetUUID = cs.getItemId().getUuidValue();
                parmsChangeSet.repositoryUrl = repo.getRepositoryURI();
                ChangeSetCustomAttributesDTO changesetCustomAttrs = client
                        .postGetChangeSetCustomAttributes(parmsChangeSet, null);
                Map<String, String> customAttrs = changesetCustomAttrs.getCustomAttributes();
                List<Map.Entry<String, String>> map = new ArrayList<Map.Entry<String, String>>(
                        customAttrs.entrySet());
                JSONArray props = new JSONArray();
                for (Entry<String, String> entry : map) {
                    JSONObject prop = new JSONObject();
                    prop.put(JSONPrintUtil.PROPERTY, entry.getKey());
                    prop.put(JSONPrintUtil.VALUE, entry.getValue());
                    props.add(prop);
                }
                if (!props.isEmpty()) {
                    cp.put(CUSTOM_ATTRIBUTES, props);
                }

                if (!cp.isEmpty()) {
                    wses.add(cp);
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
                        config.getWrappedErrorStream());
            }
        }
    }

    /**
     * Returns a selector string for the owner, built from its name, item id, repository URI and
     * owner type. The result is cached in ownerIdToName under the owner's item id.
     */
    private static String getOwnerNameString(IAuditableHandle ownerHandler, ITeamRepository repo,
            IScmClientConfiguration config, Map<UUID, String> ownerIdToName) throws FileSystemException {
        String ownerString = ownerIdToName.get(ownerHandler.getItemId());
        if (ownerString == null) {
            String ownerName = RepoUtil.getOwnerName(ownerHandler, repo, config);
            ItemType ownerItemType = PendingChangesUtil.getOwnerType(ownerHandler.getItemType().getName());
            // The item type name decides which ItemType the selector uses.
            ownerString = AliasUtil.selector(ownerName, ownerHandler.getItemId(), repo.getRepositoryURI(),
                    ownerItemType);
            ownerIdToName.put(ownerHandler.getItemId(), ownerString);
        }
        return ownerString;
    }

}
