/*
 * Gathers the command line's shared constants: a severity enum, a platform flag, metadata folder
 * names, numeric status codes, output marker strings, plugin.xml attribute names,
 * argument-expansion strings, result defaults and item-type names. Almost everything is a static
 * final field read directly by other classes. The one method, showStackTraceFor, maps a status
 * code to a yes or no answer and keeps no state.
 */
package com.ibm.team.filesystem.cli.core;

import java.util.Locale;

import org.eclipse.equinox.app.IApplication;

/**
 * 
 * This class gathers together a common set of constants
 * 
 */
@SuppressWarnings("nls")
public class Constants {

    /**
     * Four levels declared from error to success; ordinal() follows this order, so inserting a
     * constant shifts the ordinals of those after it.
     */
    public static enum Severity {
        error, warning, info, success;
    };

    // indicator about the current platform
    public static final boolean ON_WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows");

    /**
     * The name of the top level metadata folders that contains metadata folder
     * List is in order of preference, need to support all known formats
     */
    public static final String METADATA_ROOT_NAMES[] = { ".jazz5", ".jazz4", ".jazz3" };
    /**
     * The name of the metadata folder
     */
    public static final String METADATA_NAME = ".metadata"; //$NON-NLS-1$

    /**
     * Unlike the int codes below, STATUS_OK is a boxed Integer taken from the Equinox application
     * exit value, so it is not a compile-time constant and cannot be a case label in a switch such
     * as showStackTraceFor; compare it with equals or unbox it.
     */
    public static final Integer STATUS_OK = IApplication.EXIT_OK;
    public static final int STATUS_ARGUMENT_SYNTAX_ERROR = 1;
    public static final int STATUS_CONNECT_LOGIN_FAILURE = 2;
    public static final int STATUS_FAILURE = 3;
    public static final int STATUS_CONFIG_FAILURE = 4;
    public static final int STATUS_LOCAL_FS_MISCONFIGURED = 5;
    public static final int STATUS_CFA_COLLISION = 6;
    public static final int STATUS_INTERNAL_ERROR = 7;
    public static final int STATUS_OUT_OF_SYNC = 8;
    public static final int STATUS_AMBIGUOUS_SELECTOR = 9;
    /**
     * Codes are not contiguous: 10, 12 and 13 have no constant, nor do 23 and 24 before
     * STATUS_ITEM_NOT_FOUND, so a range check over codes would take in values with no name here.
     */
    public static final int STATUS_CONFLICT = 11;
    public static final int STATUS_MOVE_FAILED = 14;
    public static final int STATUS_STALE_DATA = 15;
    public static final int STATUS_GAP = 16;
    public static final int STATUS_PROCESS = 17;
    public static final int STATUS_PERMISSION_FAILURE = 18;
    public static final int STATUS_DISALLOWED = 19;
    public static final int STATUS_MALFORMED_INPUT = 20;
    public static final int STATUS_NWAY_CONFLICT = 21;
    public static final int STATUS_ORPHAN = 22;
    public static final int STATUS_ITEM_NOT_FOUND = 25;
   /**
    * There was an unexpected error on the server side while trying to process a request.
    */
   public static final int STATUS_SERVER_ERROR = 26;

   /**
    * The workspace is in use.
    */
   public static final int STATUS_WORKSPACE_IN_USE = 27;
   
   public static final int STATUS_REMOTE_FS_MISCONFIGURED = 28;
   public static final int STATUS_LICENSE_DISALLOWED = 29;
   public static final int STATUS_INAPPROPRIATE_ARGUMENT = 30;
   public static final int STATUS_INITIAL_CONNECTION_TIMEOUT = 31;
   public static final int STATUS_REPOSITORY_TIMEOUT = 32;
   public static final int STATUS_PROPERTIES_UNAVAILABLE = 33;
   public static final int STATUS_UNCHECKED_IN_CHANGE = 34;
   public static final int STATUS_PROPERTY_INVALID = 35;
   public static final int STATUS_REPO_INCORRECTLY_SPECIFIED = 36;
   public static final int STATUS_CHANGESET_INCOMPLETE = 37;
   public static final int STATUS_ILLEGAL_SUSPEND = 38;
   public static final int STATUS_IO_EXCEPTION = 39;
   public static final int STATUS_DISCARD_NOT_IN_HISTORY = 40;
   public static final int STATUS_SERVICE_FAILURE = 41;
   public static final int STATUS_MIME_TYPE_INVALID = 42;
   public static final int STATUS_DAEMON_FAILED_TO_START = 43;
   public static final int STATUS_LOAD_RULES_FAILURE = 44;
   public static final int STATUS_DELIVERY_REQUIRES_HISTORY_REORDERING = 45;
   public static final int STATUS_VERSIONED_CONTENT_DELETED = 46;
   public static final int STATUS_REPOSITORY_LOOKUP_FAILED = 47;
   public static final int STATUS_SERVER_STATE_MISMATCH = 48;
   public static final int STATUS_REQUEST_RERUN = 49;
   public static final int STATUS_ITEM_LOCKED_IN_STREAM = 50;
   /**
    * Only STATUS_FAILURE and STATUS_INTERNAL_ERROR make showStackTraceFor return true; this code,
    * STATUS_SERVER_ERROR and every other one print no stack trace.
    */
   public static final int STATUS_UNEXPECTED_FAILURE = 51;
   public static final int STATUS_WORKSPACE_UNCHANGED = 52;
   public static final int STATUS_NOTHING_TO_DELIVER = 53;
   public static final int STATUS_PARTIAL_SUCCESS = 54;
   public static final int STATUS_PORTS_IN_PROGRESS = 55;
   public static final int STATUS_ACTIVE_CHANGE_SETS = 56;
   public static final int STATUS_ENTIRE_HIERARCHY_IN_SNAPSHOT = 57;
   public static final int STATUS_COMPONENTS_HAVE_CONFLICTING_TARGETS = 58;
   public static final int STATUS_COMPONENTS_HAVE_MULTIPLE_PARTICIPANTS = 59;
   public static final int STATUS_NO_BACKUP_BASELINE = 60;
   public static final int STATUS_COMPONENTS_IN_MULTIPLE_HIERARCHIES = 61;
   public static final int STATUS_LOCAL_CONFLICTS = 62;
   public static final int STATUS_CONFLICT_WITH_INCOMING_CHANGE = 63;
   public static final int STATUS_INACCESSIBLE_COMPONENTS_NOT_IN_SEED = 64;
   public static final int STATUS_STREAM_LOCKED = 65;
   public static final int STATUS_UNRESOLVED_DEPENDENT_CHANGES = 66;

   public static final int STATUS_ISSUE_WITH_SYMBOLIC_LINK = 67;
   public static final int STATUS_COMPONENT_OPERATIONS_ENCOUNTERED = 68;
   public static final int STATUS_COMPONENT_WITH_REPLACE_IN_TARGET_ENCOUNTERED = 69;
   public static final int STATUS_IN_PLACE_MARKER = 70;
   public static final int STATUS_ECLIPSE_READ_FAILURE = 71;
   public static final int STATUS_MERGE_REQUIRED = 72;
   public static final int STATUS_SHED_UPDATED = 73;
   public static final int STATUS_WI_LINK_FAILURE = 74;
   public static final int STATUS_AMBIGUOUS_DIRECTORY_SELECTOR = 75;
   /**
    * The highest code here is 76; nothing in this class checks for a duplicate value, so a new
    * code must use a number not already taken above.
    */
   public static final int STATUS_CONTENT_MERGE_FALIURE = 76;


   /**
    * Indicates whether the given status code should show a stack trace.
    * 
    * @param code
    *            the status code.
    * @return True iff the status code indicates whether a stack trace should be
    *         displayed with the error message.
    */
   public static boolean showStackTraceFor(int code) {
      // Both true cases fall through to one return: showStackTraceFor(7) and showStackTraceFor(3)
      // give true, while showStackTraceFor(STATUS_CONFLICT), that is 11, reaches default and gives
      // false.
      switch (code) {
      case STATUS_INTERNAL_ERROR:
      case STATUS_FAILURE:
         return true;
      default:
         return false;
      }
   }

    /**
    * The following are useful marker string constants that are called out here for easy use, not
    * generally intended to be interpreted as-is
    */
    public static final String HAS_NO_CONFLICT = "-";
    public static final String HAS_CONFLICT = "#";
    /**
     * HAS_NO_CONFLICT and HAS_NO_COLLISION are both "-", so a "-" on its own does not tell which
     * column it came from; only the positive markers "#" and "!" differ.
     */
    public static final String HAS_NO_COLLISION = "-";
    public static final String HAS_COLLISION = "!";
    /**
     * The active marker "@" is the same text as AT_STR below.
     */
    public static final String IS_CS_ACTIVE = "@";
    public static final String IS_CS_INACTIVE = "$";
    
    /**
     * Plugin.xml constants
     */
    public static final String PT_SUBCOMMAND = "subcommand";
    /**
     * XML attribute names are case-sensitive, so values such as "hideFromHelp", "shortHelp" and
     * "initpolicy" must keep their exact case.
     */
    public static final String PT_ATTR_NAME = "name";
    public static final String PT_ATTR_SHORT_HELP = "shortHelp";
    public static final String PT_ATTR_LONG_HELP = "longHelp";
    public static final String PT_ATTR_CLASS = "class";
    public static final String PT_ATTR_INIT_POLICY = "initpolicy";
    public static final String PT_ATTR_OPTIONS = "options";
    public static final String PT_ATTR_ALIASES = "aliases";
    public static final String PT_ATTR_ID = "id";
    public static final String PT_ATTR_PARENT = "parent";
    public static final String PT_ATTR_HIDE = "hideFromHelp";
    public static final String PT_ATTR_SCOPE = "scope";
    public static final String PT_ATTR_SCOPE_DEFAULT = "default";

    /**
     * Argument expansion constants
     */
    public static final String JAZZSCM_FORCE_GLOBBING = "JAZZSCM_FORCE_GLOBBING";
    /**
     * Held as a string, so a string comparison against it matches only the exact text "1".
     */
    public static final String JAZZSCM_FORCE_GLOB_VALUE = "1";
    public static final String URI_STR = "@uri:";
    public static final String AT_STR = "@";
    
    // Product customization
    public static final String PT_CUSTOMIZE_PRODUCT = "customizeProduct";
    public static final String PT_ATTR_PRODUCT_NAME = "appName";
    
    public static final int MAX_CHANGES_DEFAULT = -1;
    public static final int DEFAULT_MAX_RESULTS = 10;
    
    // process string constants
    public static final String WORKSPACE = "workspace";
    /**
     * Item-type names are all lower case except HISTORY_REFERENCE, "historyRef"; since equals is
     * case-sensitive, "historyref" would not match it.
     */
    public static final String STREAM = "stream";
    public static final String COMPONENT = "component";
    public static final String CHANGESET = "changeset";
    public static final String CHANGE = "change";
    public static final String SNAPSHOT = "snapshot";
    public static final String BASELINE = "baseline";
    public static final String VERSIONABLE = "versionable";
    public static final String CONTRIBUTOR = "contributor";
    public static final String PROJECTAREA = "projectarea";
    public static final String TEAMAREA = "teamarea";
    public static final String WORKITEM = "workitem";
    public static final String ACCESSGROUP = "accessgroup";
    public static final String HISTORY_REFERENCE = "historyRef";
    public static final String QUERY_ITEM = "queryitem";
    
    /**
     * Unlike the item-type names above, this value is in upper camel case.
     */
    public static final String WORKSPACE_COMPONENT_STATE = "WorkspaceComponentState";
}
