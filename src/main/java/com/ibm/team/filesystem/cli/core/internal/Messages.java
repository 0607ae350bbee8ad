/*
 * Holds localized message texts as public static String fields that are each filled once, when the
 * class initializes. The static block passes BUNDLE_NAME and this class to NLS.initializeMessages.
 * That call loads the matching properties file for the current locale and, by reflection, stores
 * each key's value into the field with the same name. Other code reads the fields directly, or
 * passes one to NLS.bind to insert arguments. No setup call is needed first, because reading any
 * field starts class initialization, and the JVM finishes the static block before any thread sees
 * the values.
 */
package com.ibm.team.filesystem.cli.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * NLS treats this dotted base name as a resource path next to this class, so it resolves to
     * messages.properties in the same package directory, found through this class's class loader.
     * Locale variants are tried first, most specific to least. With a French locale for France,
     * for example, messages_fr_FR.properties is tried, then messages_fr.properties, then
     * messages.properties. The NON-NLS marker tells Eclipse tooling not to report this literal as
     * an untranslated string.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.cli.core.internal.messages"; //$NON-NLS-1$

    /**
     * Each field is matched to the properties key with exactly its own name, so a field must stay
     * public, static, non-final and of type String for NLS to assign it. If no file defines a
     * field's key, NLS stores a placeholder text that names the missing key instead of leaving the
     * field null. That way callers still get a printable string.
     */
    public static String AbstractOptionDefinition_0;
    public static String AbstractOptionDefinition_1;
    
    /**
     * Key lookup is case-sensitive and must match exactly, so AliasUtil_2 picks up only a line
     * keyed AliasUtil_2. Renaming a field therefore means renaming the key in the base properties
     * file and in every locale variant. Otherwise the renamed field gets the missing-message
     * placeholder.
     */
    public static String AliasUtil_2;
    public static String AliasUtil_3;
    public static String AliasUtil_4;
    public static String AliasUtil_5;
    public static String AliasUtil_6;
    public static String AliasUtil_7;
    public static String AliasUtil_8;
    public static String AliasUtil_9;
    public static String AliasUtil_10;
    public static String AliasUtil_11;
    
    /**
     * Descriptive suffixes and numeric suffixes are handled the same way: the loader never reads
     * meaning into the part after the underscore. It only compares the whole field name with the
     * key.
     */
    public static String AliasUtil_DISPLAY_INVALID_ALIAS;
    public static String AliasUtil_DISPLAY_INVALID_UUID;
    public static String AliasUtil_NO_ID;
    public static String AliasUtil_NO_NAME;
    
    /**
     * When a text holds MessageFormat-style slots such as {0}, callers fill them through NLS.bind
     * rather than concatenation. For example, binding "x {0}" with the argument "a" gives "x a".
     * Adding or removing a slot in the properties text means updating each bind call that uses
     * this field.
     */
    public static String Application_0;
    public static String Application_1;
    public static String Application_2;
    public static String Application_4;
    public static String Application_5;
    public static String Application_6;
    public static String Application_7;
    public static String Application_8;
    public static String Application_9;
    public static String Application_11;
    public static String Application_12;
    public static String Application_13;
    public static String Application_14;
    public static String Application_16;
    public static String Application_17;
    public static String Application_18;
    public static String Application_19;
    public static String Application_20;
    public static String Application_21;
    public static String Application_22;
    public static String Application_23;
    public static String Application_24;
    public static String Application_25;
    public static String Application_26;
    public static String Application_28;
    public static String Application_29;
    public static String Application_30;
    public static String Application_31;
    public static String Application_32;
    public static String Application_33;
    public static String Application_35;
    public static String Application_36;
    public static String Application_41;
    public static String Application_42;
    public static String Application_43;
    public static String Application_44;
    public static String Application_45;
    public static String Application_46;
    public static String Application_47;
    public static String Application_48;
    public static String Application_49;
    public static String Application_50;
    public static String Application_51;
    public static String Application_52;
    public static String Application_53;
    public static String Application_54;
    public static String Application_55;
    public static String Application_56;
    public static String Application_57;
    /**
     * Like every entry here, this field is shared static state for the whole JVM. Assigning to it
     * from elsewhere would change the text every caller sees, so the fields are meant to be read,
     * not written, after initialization.
     */
    public static String Application_CONCATENATE;
    public static String Application_INTERNAL_ERROR_PREFIX;
    public static String Application_INTERNAL_ERROR_TITLE;
    public static String Application_INVALID_SELECTOR;
    public static String Application_MALFORMED_ARGUMENT;
    public static String Application_NO_MASK_HELP;
    
    /**
     * Groups are laid out by the class-name prefix of each key. The layout only helps readers,
     * since NLS matches by name through reflection and ignores declaration order.
     */
    public static String ArgumentOverflowException_0;
    public static String ArgumentUnderflowException_0;
    
    public static String ChattyRepoRunnable_0;
    
    public static String CLIParser_1;
    
    /**
     * Numbered and descriptive keys for the same prefix sit side by side, and both kinds are
     * needed. Deleting a field here does not remove its line from the properties files, and that
     * line then cannot be reached through this class.
     */
    public static String ClientConfiguration_0;
    public static String ClientConfiguration_1;
    public static String ClientConfiguration_2;
    public static String ClientConfiguration_3;
    public static String ClientConfiguration_4;
    public static String ClientConfiguration_6;
    
    /**
     * The mixed-case suffix Password must appear in the same case in the properties key. Password
     * and PASSWORD would be two distinct keys to NLS.
     */
    public static String ClientConfiguration_STANDALONE_PASSWORD;
    public static String ClientConfiguration_INVALID_ARGS;
    public static String ClientConfiguration_Password;
    public static String ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY;
    public static String ClientConfiguration_UNABLE_TO_GET_PASSWORD;
    public static String ClientConfiguration_UNABLE_TO_FIND_FILE;
    
    /**
     * Numbering does not need to be continuous or ordered. Each name is resolved on its own, so a
     * new key can take any unused suffix.
     */
    public static String CommandLine_0;
    public static String CommandLine_1;
    public static String CommandLine_3;
    
    /**
     * CommonOptions fields are declared across several groups, with blank lines between them.
     * Grouping them in one place or splitting them further has no effect on loading.
     */
    public static String CommonOptions_0;
    public static String CommonOptions_1;
    public static String CommonOptions_10;
    public static String CommonOptions_11;
    public static String CommonOptions_12;
    public static String CommonOptions_13;
    public static String CommonOptions_14;

    public static String CommonOptions_PASSWORD_FILE_HELP;

    /**
     * A value used as help or error text for a numeric option is still only a String here. Any
     * number parsing or range check is done by the caller, not by this class.
     */
    public static String CommonOptions_MAX_CHANGES_INTERPRET;
    public static String CommonOptions_MAX_CHANGES_TO_INTERPRET_NUMBER_FORMAT_EXCEPTION;
    
    public static String CommonOptions_MaxResultsHelp;
    public static String CommonOptions_2;
    public static String CommonOptions_3;
    public static String CommonOptions_4;
    public static String CommonOptions_5;
    public static String CommonOptions_6;
    public static String CommonOptions_7;
    public static String CommonOptions_8;
    public static String CommonOptions_9;
    
    /**
     * Help-text fields are loaded the same way as error texts; the loader makes no difference
     * between them. A long help text can be written across lines in the properties file using the
     * standard backslash line continuation.
     */
    public static String CommonOptions_ComponentSelectorHelp;
    public static String CommonOptions_OPT_WIDE_HELP;
    
    public static String CommonOptions_UNCHECKEDIN_OPTION_FORMAT;
    public static String CommonOptions_UNCHECKEDIN_OPTION_HELP;
    
    public static String CommonOptions_CertificateFileHelp;
    public static String CommonOptions_SmartCardHelp;
    
    public static String ConflictingOptionException_0;
    
    public static String CopyFileAreaView_0;
    public static String CopyFileAreaView_2;
    public static String CopyFileAreaView_4;
    
    /**
     * A new daemon-related message needs both a field here and a key in messages.properties. A key
     * added only to a locale variant still fills the field for that locale, but every other locale
     * shows the placeholder.
     */
    public static String DaemonStartCmd_0;
    public static String DaemonStartCmd_APP_DESCRIPTION;
    public static String DaemonStartCmd_BAD_PORT_NUMBER;
    public static String DaemonStartCmd_CANONICAL_PATH_FAILURE;
    public static String DaemonStartCmd_COULD_NOT_LOCK_FOLDER;
    public static String DaemonStartCmd_DAEMON_DESCRIPTION_HELP;
    public static String DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_DAEMON;
    public static String DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_PROGRAM;
    public static String DaemonStartCmd_IDLE_TIMEOUT_HELP;
    public static String DaemonStartCmd_INITIAL_TIMEOUT_HELP;
    public static String DaemonStartCmd_INVALID_IDLE_TIMEOUT;
    public static String DaemonStartCmd_INVALID_INITIAL_TIMEOUT;
    public static String DaemonStartCmd_LISTEN_FAILED;
    public static String DaemonStartCmd_LISTEN_FAILED_ON_PORT_NUMBER;
    public static String DaemonStartCmd_NO_PATH_TO_FOLDER;
    public static String DaemonStartCmd_UNABLE_TO_REGISTER_MISSING_IFRC;
    public static String DaemonStartCmd_UNEXPECTED_INTERRUPT;
    public static String DaemonStartCmd_UNKNOWN_APPLICATION_VERSION;
    public static String DaemonStartCmd_PORT_TO_STOP;
    public static String DaemonStartCmd_WRITE_DESCRIPTION_FAILURE;
    
    public static String DaemonStartCmdOpts_PORT_HELP;
    
    /**
     * Fields that share a prefix are not tied to each other at load time. A missing key for one of
     * them leaves the others loaded normally.
     */
    public static String DaemonStopCmd_0;
    public static String DaemonStopCmd_1;
    public static String DaemonStopCmd_2;
    public static String DaemonStopCmd_COULD_NOT_FIND_DAEMON_ON_PORT;
    public static String DaemonStopCmd_COULD_NOT_SHUTDOWN_DAEMON_ON_PORT;
    public static String DaemonStopCmd_DAEMON_CONNECT_ERROR_FOR_PORT;
    public static String DaemonStopCmd_DAEMON_CONNECT_ERROR_FOR_SANDBOX;
    public static String DaemonStopCmd_PORT_MUST_BE_POSITIVE;
    public static String DaemonStopCmd_SHUTDOWN_DISALLOWED_FOR_PORT;
    public static String DaemonStopCmd_SHUTDOWN_DISALLOWED_FOR_SANDBOX;
    public static String DaemonStopCmd_SPECIFY_ONE_OF;
    public static String DaemonStopCmd_SPECIFY_ONLY_ONE_OF;
    
    public static String DaemonStopCmdOptions_ALL;
    
    /**
     * Keys do not need a class prefix. ERROR_CHECK_LOG and ERROR_TITLE1 are looked up under
     * exactly these names.
     */
    public static String ERROR_CHECK_LOG;
    public static String ERROR_TITLE1;
    
    /**
     * The HelpCmd group is the largest run of numbered keys in this part of the class. Each field
     * still loads independently, and the order in which they are printed is decided by the code
     * that reads them.
     */
    public static String HelpCmd_0;
    public static String HelpCmd_1;
    public static String HelpCmd_2;
    public static String HelpCmd_3;
    public static String HelpCmd_4;
    public static String HelpCmd_5;
    public static String HelpCmd_6;
    public static String HelpCmd_9;
    public static String HelpCmd_10;
    public static String HelpCmd_11;
    public static String HelpCmd_12;
    public static String HelpCmd_13;
    public static String HelpCmd_14;
    public static String HelpCmd_15;
    public static String HelpCmd_16;
    public static String HelpCmd_17;
    public static String HelpCmd_19;
    public static String HelpCmd_21;
    public static String HelpCmd_22;
    public static String HelpCmd_23;
    public static String HelpCmd_24;
    public static String HelpCmd_25;
    public static String HelpCmd_26;
    public static String HelpCmd_27;
    public static String HelpCmd_28;
    public static String HelpCmd_29;
    public static String HelpCmd_30;
    public static String HelpCmd_31;
    public static String HelpCmd_32;
    public static String HelpCmd_33;
    public static String HelpCmd_34;
    public static String HelpCmd_35;
    public static String HelpCmd_36;
    
    /**
     * Exception-message fields are plain Strings. Whatever exception class uses one builds its
     * message from this text at run time, after this class has initialized.
     */
    public static String MalformedOptException_0;
    
    public static String MutuallyExclusiveOptionsException_0;
    
    public static String NamedOptionDefinition_0;
    public static String NamedOptionDefinition_1;
    
    
    public static String Options_0;
    public static String Options_1;
    public static String Options_2;
    
    /**
     * PendingChangesUtil keys are spread over many groups, and the PortsUtil group is declared
     * between them. Name matching makes this interleaving harmless.
     */
    public static String PendingChangesUtil_0;
    public static String PendingChangesUtil_116;
    public static String PendingChangesUtil_13;
    public static String PendingChangesUtil_131;
    public static String PendingChangesUtil_132;
    public static String PendingChangesUtil_133;
    public static String PendingChangesUtil_134;
    public static String PendingChangesUtil_WORKSPACE_HEADER;
    public static String PendingChangesUtil_STREAM_HEADER;
    public static String PendingChangesUtil_WORKSPACE_HEADER_WITH_TARGET;
    public static String PendingChangesUtil_WORKSPACE_HEADER_URL;
    public static String PendingChangesUtil_FLOW_INCOMING;
    public static String PendingChangesUtil_FLOW_OUTGOING;
    public static String PendingChangesUtil_FLOW_BOTH;
    public static String PendingChangesUtil_UNREACABLE_WORKSPACE;
    /**
     * Suffixes such as 143_1 and 18_1 are whole key names in their own right. NLS does not link
     * them to 143 or 18, so each needs its own properties entry.
     */
    public static String PendingChangesUtil_143;
    public static String PendingChangesUtil_143_1;
    public static String PendingChangesUtil_144;
    public static String PendingChangesUtil_144_1;
    public static String PendingChangesUtil_18;
    public static String PendingChangesUtil_18_1;
    public static String PendingChangesUtil_26;
    
    /**
     * The accessible and inaccessible variants here are separate keys. A caller that picks one of
     * them decides which text appears, while this class only supplies both.
     */
    public static String PendingChangesUtil_IDS_ACCESSIBLE_WITH_VID;
    public static String PendingChangesUtil_IDS_INACCESSIBLE_WITH_VID;
    
    public static String PendingChangesUtil_INCOMING;
    
    public static String PendingChangesUtil_INCOMING_OUTGOING;
    
    public static String PendingChangesUtil_INCOMING_REPLACE;
    
    public static String PendingChangesUtil_DELETION;
    
    public static String PendingChangesUtil_27;
    public static String PendingChangesUtil_36;
    public static String PendingChangesUtil_38;
    public static String PendingChangesUtil_49;
    public static String PendingChangesUtil_52;
    public static String PendingChangesUtil_6;
    public static String PendingChangesUtil_61;
    public static String PendingChangesUtil_69;
    public static String PendingChangesUtil_7;
    public static String PendingChangesUtil_74;
    public static String PendingChangesUtil_75;
    public static String PendingChangesUtil_80;
    public static String PendingChangesUtil_81;
    public static String PendingChangesUtil_85;
    public static String PendingChangesUtil_9;
    public static String PendingChangesUtil_OLD_STATE_ID_BECOMES_NEW_STATE_ID;
    public static String PendingChangesUtil_REPLACEMENT;
    public static String PendingChangesUtil_OUTGOING;
    public static String PendingChangesUtil_PLANNED_FOR;
    public static String PendingChangesUtil_OUTGOING_REPLACE;
    public static String PendingChangesUtil_HIDDEN_CHANGES;
    public static String PendingChangesUtil_ONE_HIDDEN_CHANGE;
    public static String PendingChangesUtil_SOME_COMPONENTS_ARE_OUT_OF_SYNC;
    public static String PendingChangesUtil_SYNC_VIEW_FAILURE;
    public static String PendingChangesUtil_FILE_OR_FOLDER_MOVED;
    public static String PendingChangesUtil_FETCH_CHANGESETS_FOR_BASELINE_FAILURE;
    public static String PendingChangesUtil_SYNC_VIEW_REFRESH_FAILURE;
    public static String PendingChangesUtil_CHANGESET_INFO;
    public static String PendingChangesUtil_REFRESH_LOCAL_FAILURE;
    public static String PendingChangesUtil_GET_BASELINES_FAILURE;
    public static String PendingChangesUtil_GET_CHANGESETS_FAILURE;
    
    /**
     * This small PortsUtil group sits inside the PendingChangesUtil run. Both groups load
     * identically whatever their position.
     */
    public static String PortsUtil_GET_PORTS_FAILURE;
    public static String PortsUtil_NO_CURRENT_PORT;
    public static String PortsUtil_NO_PENDING_PORTS;
    
    public static String PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS;
    public static String PendingChangesUtil_WS_DESC;
    public static String PendingChangesUtil_COMP_LISTING_FOR_CS;
    public static String PendingChangesUtil_CHANGE_REQUESTS;
    public static String PendingChangesUtil_NO_TARGET_URI;
    public static String PendingChangesUtil_NOID_ACCESSIBLE_WITH_VID;
    public static String PendingChangesUtil_NOID_INACCESSIBLE_WITH_VID;
    public static String PendingChangesUtil_NOT_IN_WORKSPACE;
    public static String PendingChangesUtil_PREFIX_CHANGESET_INFO;
    public static String PendingChangesUtil_INACCESSIBLE_CHANGES;
    public static String PendingChangesUtil_INACCESSIBLE_COMPONENT;
    public static String PendingChangesUtil_INACCESSIBLE_COMPONENT_LABEL;
    public static String PendingChangesUtil_PATH_MOVED;
    public static String PendingChangesUtil_REPO_LOOKUP_FAILURE;
    
    public static String PendingChangesUtil_LOGIN_FAILURE;
    public static String PendingChangesUtil_WS_IN_CONTEXT;
    public static String PendingChangesUtil_CURRENT_PORT;
    public static String PendingChangesUtil_PENDING_PORTS;
    
    public static String PendingChangesUtil_SOURCE;
    public static String PendingChangesUtil_TARGET;
    public static String PendingChangesUtil_PATH_NAME;
    public static String PendingChangesUtil_PROPERTY_DESCRIPTION;
    
    /**
     * Short label texts such as these are still loaded per locale. A translated file can therefore
     * change their width, and any output alignment that depends on their length follows the
     * translation.
     */
    public static String PendingChangesUtil_CHANGED;
    public static String PendingChangesUtil_MODIFIED;
    public static String PendingChangesUtil_ADDED;
    public static String PendingChangesUtil_ADDITION;
    public static String PendingChangesUtil_REMOVED;
    public static String PendingChangesUtil_MOVED;
    public static String PendingChangesUtil_UNKNOWN;
    public static String PendingChangesUtil_RENAMED;
    public static String PendingChangesUtil_TYPE_ABSENT;
    public static String PendingChangesUtil_TYPE_ORPHAN;
    public static String PendingChangesUtil_MOVE_TYPE_ORPHAN;
    public static String PendingChangesUtil_TYPE_DUPLICATE;
    public static String PendingChangesUtil_TYPE_DEPENDENT;
    public static String PendingChangesUtil_MOVE_TYPE_DEPENDENT;
    public static String PendingChangesUtil_TYPE_ASCENDANT;
    
    /**
     * Detail and decorator texts are stored separately so callers can combine them. Any ordering
     * of the combined pieces is decided by the caller, or by {n} slots if the text uses NLS.bind.
     */
    public static String PendingChangesUtil_SYMBOLIC_LINK_CHANGED;
    public static String PendingChangesUtil_CONTENT_TYPE_DETAIL;
    public static String PendingChangesUtil_LINE_DELIMITER_DETAIL;
    public static String PendingChangesUtil_ENCODING_DETAIL;
    public static String PendingChangesUtil_EXECUTABLE_TOGGLED;
    public static String PendingChangesUtil_CONTENT_MODIFIED;
    public static String PendingChangesUtil_DIRECTORY;
    public static String PendingChangesUtil_FILE;
    
    public static String PendingChangesUtil_ADDED_BY;
    public static String PendingChangesUtil_CREATED_BY_1;
    public static String PendingChangesUtil_CREATED_BY_2;

    public static String PendingChangesUtil_BASELINE_HISTORY;
    public static String PendingChangesUtil_COMBINED_HISTORY_HEADER;
    public static String PendingChangesUtil_CHANGE_SET_PREFIX;
    
    public static String PendingChangesUtil_REMOTE_COMPONENT;
    public static String PendingChangesUtil_CYCLE_IN_HIERARCHY;
    public static String PendingChangesUtil_CYCLE_IN_SUBHIERARCHY;
    public static String PendingChangesUtil_INACCESSIBLE_BASELINE;
    
    public static String PendingChangesUtil_STREAM_LOCKED_HEADER;
    
    public static String PendingChangesUtil_LOCAL_CONFLICT;
    public static String PendingChangesUtil_NOT_AT_BASELINE_DECORATOR;
    public static String PendingChangesUtil_LOCAL_AND_TARGET_BASELINE;
    public static String PendingChangesUtil_NOT_TRACKED;
    
    /**
     * A single-field group behaves like any other field. It needs its own key in the properties
     * files.
     */
    public static String PositionalOptionDefinition_0;
    
    /**
     * PreferenceRegistry has the longest numbered run in the class, and gaps in the numbering are
     * harmless. Each field resolves only its own key, so renumbering requires matching edits in
     * every properties file.
     */
    public static String PreferenceRegistry_0;
    public static String PreferenceRegistry_1;
    public static String PreferenceRegistry_2;
    public static String PreferenceRegistry_3;
    public static String PreferenceRegistry_4;
    public static String PreferenceRegistry_5;
    public static String PreferenceRegistry_6;
    public static String PreferenceRegistry_7;
    public static String PreferenceRegistry_8;
    public static String PreferenceRegistry_9;
    public static String PreferenceRegistry_10;
    public static String PreferenceRegistry_11;
    public static String PreferenceRegistry_12;
    public static String PreferenceRegistry_13;
    public static String PreferenceRegistry_14;
    public static String PreferenceRegistry_15;
    public static String PreferenceRegistry_20;
    public static String PreferenceRegistry_21;
    public static String PreferenceRegistry_22;
    public static String PreferenceRegistry_23;
    public static String PreferenceRegistry_24;
    public static String PreferenceRegistry_25;
    public static String PreferenceRegistry_26;
    public static String PreferenceRegistry_27;
    public static String PreferenceRegistry_28;
    public static String PreferenceRegistry_29;
    public static String PreferenceRegistry_30;
    public static String PreferenceRegistry_31;
    public static String PreferenceRegistry_32;
    public static String PreferenceRegistry_33;
    public static String PreferenceRegistry_34;
    public static String PreferenceRegistry_35;
    public static String PreferenceRegistry_36;
    public static String PreferenceRegistry_37;
    public static String PreferenceRegistry_38;
    public static String PreferenceRegistry_39;
    public static String PreferenceRegistry_40;
    public static String PreferenceRegistry_41;
    public static String PreferenceRegistry_43;
    public static String PreferenceRegistry_44;
    public static String PreferenceRegistry_45;
    public static String PreferenceRegistry_46;
    public static String PreferenceRegistry_47;
    public static String PreferenceRegistry_48;
    public static String PreferenceRegistry_49;
    public static String PreferenceRegistry_50;
    public static String PreferenceRegistry_51;
    public static String PreferenceRegistry_52;
    public static String PreferenceRegistry_53;
    public static String PreferenceRegistry_54;
    public static String PreferenceRegistry_55;
    public static String PreferenceRegistry_56;
    public static String PreferenceRegistry_57;
    public static String PreferenceRegistry_58;
    public static String PreferenceRegistry_59;
    public static String PreferenceRegistry_60;
    public static String PreferenceRegistry_61;
    public static String PreferenceRegistry_62;
    public static String PreferenceRegistry_63;
    public static String PreferenceRegistry_64;
    public static String PreferenceRegistry_65;
    public static String PreferenceRegistry_66;
    public static String PreferenceRegistry_67;
    /**
     * These date-related fields hold whatever text the properties file gives them. If a caller
     * treats one as a date pattern, a translation that changes the text also changes how dates are
     * formatted or parsed.
     */
    public static String PreferenceRegistry_DATE;
    public static String PreferenceRegistry_DATE_FORMAT;
    public static String PreferenceRegistry_DATE_FORMAT_DEFAULT;
    public static String PreferenceRegistry_68;
    public static String PreferenceRegistry_69;
    public static String PreferenceRegistry_70;
    public static String PreferenceRegistry_71;
    public static String PreferenceRegistry_72;
    public static String PreferenceRegistry_73;
    public static String PreferenceRegistry_74;
    public static String PreferenceRegistry_75;
    public static String PreferenceRegistry_76;
    public static String PreferenceRegistry_77;
    public static String PreferenceRegistry_78;
    public static String PreferenceRegistry_79;
    public static String PreferenceRegistry_80;
    public static String PreferenceRegistry_81;
    /**
     * The lowercase suffixes suspend, undo, discard, resume and deliver are case-sensitive key
     * names. The properties entries must use the same lowercase spelling.
     */
    public static String PreferenceRegistry_suspend;
    public static String PreferenceRegistry_undo;
    public static String PreferenceRegistry_discard;
    public static String PreferenceRegistry_resume;
    public static String PreferenceRegistry_deliver;
    
    /**
     * Multi-word descriptive keys such as these are matched as one identifier, underscores
     * included. The loader does no splitting or normalization of the name.
     */
    public static String PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_LABEL;
    public static String PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_DESCRIPTION;
    public static String PreferenceRegistry_EXTERNAL_AUTO_RESOLVE_PREF_FILE_TEXT;
    
    public static String PreferenceRegistry_ALLOW_MULTIPLE_SANDBOX_LOAD_LABEL;
    public static String PreferenceRegistry_ALLOW_MULTIPLE_SANDBOX_LOAD_DESCRIPTION;
    
    public static String PreferenceRegistry_PRINT_WIDE_OUTPUT_LABEL;
    public static String PreferenceRegistry_PRINT_WIDE_OUTPUT_DESCRIPTION;
    
    /**
     * Fields prefixed with other class names sit inside this registry block. The prefix is only a
     * naming convention, so position and prefix do not affect lookup.
     */
    public static String CompareToolP4Merge_UNSUPPORTED_MESSAGE;
    public static String CompareToolWinMerge_UNSUPPORTED_MESSAGE;
    public static String CompareToolWinMerge_DIFF_UNSUPPORTED_MESSAGE;
    
    public static String RepoRunnable_0;
    
    /**
     * As with the other registry groups, the numbered keys and the FILE and PARENT keys are
     * independent. A missing one yields only its own placeholder.
     */
    public static String RepositoryRegistry_0;
    public static String RepositoryRegistry_1;
    public static String RepositoryRegistry_2;
    public static String RepositoryRegistry_3;
    public static String RepositoryRegistry_4;
    public static String RepositoryRegistry_5;
    public static String RepositoryRegistry_7;
    public static String RepositoryRegistry_8;
    public static String RepositoryRegistry_CANNOT_FIND_PATH;
    public static String RepositoryRegistry_FILE_BLANKET_FAIL;
    public static String RepositoryRegistry_FILE_CREATE_FAIL;
    public static String RepositoryRegistry_FILE_MODIFY_FAIL;
    public static String RepositoryRegistry_FILE_RETURNCODE_FAIL;
    public static String RepositoryRegistry_IMPORT_FAILURE;
    public static String RepositoryRegistry_PARENT_BLANKET_FAIL;
    public static String RepositoryRegistry_PARENT_CREATE_FAIL;
    public static String RepositoryRegistry_PARENT_MODIFY_FAIL;
    
    /**
     * RepoUtil_LoggedOut and RepoUtil_UnknownRepo use mixed case. Their properties keys must match
     * character for character.
     */
    public static String RepoUtil_LoggedOut;
    public static String RepoUtil_0;
    public static String RepoUtil_1;
    public static String RepoUtil_10;
    public static String RepoUtil_11;
    public static String RepoUtil_12;
    public static String RepoUtil_120;
    public static String RepoUtil_121;
    public static String RepoUtil_123;
    public static String RepoUtil_124;
    public static String RepoUtil_125;
    public static String RepoUtil_13;
    public static String RepoUtil_14;
    public static String RepoUtil_146;
    public static String RepoUtil_167;
    public static String RepoUtil_2;
    public static String RepoUtil_3;
    public static String RepoUtil_4;
    public static String RepoUtil_5;
    public static String RepoUtil_6;
    public static String RepoUtil_7;
    public static String RepoUtil_8;
    public static String RepoUtil_9;
    public static String RepoUtil_97;
    public static String RepoUtil_99;
    public static String RepoUtil_UnknownRepo;
    public static String RepoUtil_ALREADY_LOGGED_IN;
    public static String RepoUtil_ALREADY_LOGGED_IN_2;
    public static String RepoUtil_ALREADY_LOGGED_IN_3;
    public static String RepoUtil_FILE_PATH_DOES_NOT_EXIST;
    public static String RepoUtil_FILE_PATH_NOT_FOUND;
    public static String RepoUtil_FILE_PATH_NOT_SHARED;
    public static String RepoUtil_FILES_DOES_NOT_EXIST;
    public static String RepoUtil_MaxResultNumberFormatException;

    public static String RepoUtil_REMOTE_PATH_REQUIRES_COMPONENT;
    public static String RepoUtil_UNABLE_TO_QUERY_COMPONENT_LIST;
    public static String RepoUtil_UNMATCHED_SNAPSHOT;
    public static String RepoUtil_OWNEDBY;
    /**
     * The field name is the key, spelling included. Correcting the spelling of a field name
     * therefore also requires renaming the key in every properties file, or the field loses its
     * text.
     */
    public static String RepoUtil_AMIGUOUS_SNAPSHOT;
    public static String RepoUtil_AMBIGUOUS_TEAMAREA_1;
    public static String RepoUtil_AMBIGUOUS_TEAMAREA_2;
    public static String RepoUtil_UNKNOWN_WORKSPACE_STREAM;
    public static String RepoUtil_AMBIGUOUS_WORKSPACE_STREAM;
    public static String RepoUtil_INVALID_REPO_SELECTOR;
    public static String RepoUtil_NOT_LOGGED_INTO_REPO;
    public static String RepoUtil_CS_FETCH_FAILURE;
    public static String RepoUtil_CS_FETCH_FAILED;
    public static String RepoUtil_CS_NOT_FOUND;
    public static String RepoUtil_WI_FETCH_FAILED;
    public static String RepoUtil_RemoteItemNotFound;
    public static String RepoUtil_RemoteItemFailure;
    public static String RepoUtil_UNABLE_TO_GET_PROPERTIES;
    public static String RepoUtil_UNABLE_TO_GET_SANDBOX_PATHS;
    public static String RepoUtil_INVALID_CONTRIBUTOR;
    public static String RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR;
    public static String RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS;
    public static String RepoUtil_UNABLE_TO_FETCH_PROJECTAREA;
    public static String RepoUtil_UNABLE_TO_FETCH_TEAMAREA;
    public static String RepoUtil_UNABLE_TO_FETCH_PROJECTAREA_OR_TEAMAREA;
    public static String RepoUtil_UNABLE_TO_FETCH_TEAMAREAS;
    public static String RepoUtil_UNABLE_TO_FETCH_BASELINES;
    public static String RepoUtil_UNABLE_TO_FETCH_COMPONENTS;
    public static String RepoUtil_UNABLE_TO_FETCH_WORKSPACES;
    public static String RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS;
    public static String RepoUtil_UNABLE_TO_FETCH_RELEASES;
    public static String RepoUtil_UNABLE_TO_FETCH_ITERATIONS;
    public static String RepoUtil_MULTIPLE_ITERATIONS_FOUND;
    public static String RepoUtil_COMP_NOT_FOUND;
    public static String RepoUtil_AMBIGUOUS_COMPONENT;
    public static String RepoUtil_FAILED_TO_GET_CONTENT;
    public static String RepoUtil_VERSION_CONTENT_DELETED;
    public static String RepoUtil_BASELINE_NOT_FOUND;
    public static String RepoUtil_BASELINE_NOT_FOUND_IN_COMP;
    public static String RepoUtil_AMBIGUOUS_BASELINE;
    public static String RepoUtil_UNABLE_TO_FETCH_ITEM;
    public static String RepoUtil_UNABLE_TO_FETCH_ITEM2;
    public static String RepoUtil_UNABLE_TO_FETCH_ITEMS;
    public static String RepoUtil_ACCESS_GROUP_NOT_FOUND;
    public static String RepoUtil_NO_PERMISSION_FOR_ITEM;
    public static String RepoUtil_CANNOT_DETERMINE_REPO_URI;
    public static String RepoUtil_CANNOT_DETERMINE_REPO_URI2;
    public static String RepoUtil_CANNOT_DETERMINE_VERSION_IDS;
    public static String RepoUtil_CANNOT_DETERMINE_VERSION_STATE;
    public static String RepoUtil_REPO_ID_DISPLAY_TEXT;
    public static String RepoUtil_CANNOT_FETCH_OWNER;
    public static String RepoUtil_INVALID_OWNERTYPE;
    public static String RepoUtil_FILE_IDS_INCONSISTENT;
    public static String RepoUtil_INVALID_ITEM;
    public static String RepoUtil_INVALID_ITEM_HELP;
    public static String RepoUtil_INVALID_ITEM_HELP2;
    public static String RepoUtil_WorkspaceOrStream;
    public static String RepoUtil_DATABASE_QUERY_FAILED;
    public static String RepoUtil_NoProcessAreaForSnapshot;
    public static String RepoUtil_NoProcessAreaForStream;
    public static String RepoUtil_NoIterationMatchInProcessArea;
    /**
     * Long descriptive names such as these are valid keys as long as they are legal Java
     * identifiers. Properties keys may contain characters a field name cannot, but only keys that
     * are identifiers can ever match a field.
     */
    public static String RepoUtil_SnapshotProjectArea_InaccessibleFlow;
    public static String RepoUtil_SnapshotProjectArea_InaccessibleOwner;
    public static String RepoUtil_SnapshotProjectArea_MissingFlow;
    public static String RepoUtil_SnapshotProjectArea_NoFlowTargets;
    public static String RepoUtil_SnapshotProjectArea_NoOwner;
    public static String RepoUtil_UNTRACKED_HEADER;
    public static String RepoUtil_UNTRACKED_HEADER_ONE;
    public static String RepoUtil_UNABLE_TO_GET_WS_CONNECTION;
    public static String RepoUtil_COMPONENT_REMOVED;
    public static String RepoUtil_ANGLE_QUOTE;
    
    /**
     * These fields are filled whether or not any code path ever reads them. Loading cost is paid
     * once for the whole class at initialization.
     */
    public static String SandboxHistoryRegistry_LOAD_FAILURE;
    public static String SandboxHistoryRegistry_WRITE_FAILURE;
    
    /**
     * This key has no class prefix and ends in a number. It is resolved by its exact name like any
     * other field.
     */
    public static String SCRATCH_UNAVAILABLE10;
    
    /**
     * StatusHelper mixes numbered and descriptive keys. A caller choosing among them picks a text,
     * and this class only stores the strings.
     */
    public static String StatusHelper_0;
    public static String StatusHelper_1;
    public static String StatusHelper_10;
    public static String StatusHelper_11;
    public static String StatusHelper_12;
    public static String StatusHelper_13;
    public static String StatusHelper_3;
    public static String StatusHelper_4;
    public static String StatusHelper_5;
    public static String StatusHelper_6;
    public static String StatusHelper_7;
    public static String StatusHelper_8;
    public static String StatusHelper_9;
    
    public static String StatusHelper_CLIENT_VERSION;
    public static String StatusHelper_CLIENT_VERSION_SERVER_VERSION;
    public static String StatusHelper_DESCRIPTION;
	/**
	 * Tab or space indentation on a declaration has no effect. The field loads by name like its
	 * neighbours.
	 */
	public static String StatusHelper_INITIAL_CONNECTION_TIMEOUT;
    public static String StatusHelper_ITEM_NOT_FOUND_WITH_ALIAS_UUID;
    public static String StatusHelper_ITEM_NOT_FOUND;
    public static String StatusHelper_ITEM_NOT_FOUND_WITH_UUID;
    public static String StatusHelper_NO_CHILD_REPORTS;
    public static String StatusHelper_NO_REPORTS;
    public static String StatusHelper_OPERATION_ID;
    public static String StatusHelper_OPERATION_REPORTS_HEADER;
    public static String StatusHelper_PARTICIPANT_ID;
    public static String StatusHelper_PARTICIPANT_REPORTS_HEADER;
    public static String StatusHelper_PROCESS_REPORTS;
    public static String StatusHelper_REPOSITORY_TIMEOUT;
    public static String StatusHelper_RELOGIN;
    public static String StatusHelper_LoginError;
	public static String StatusHelper_SERVICE_FAILURE;
	public static String StatusHelper_SERVER_STATE_MISMATCH;
    
    public static String StringUtil_0;
    public static String StringUtil_1;
    
    /**
     * SubcommandDefinition fields also appear further down, after the SubcommandLoader group.
     * Declaration order does not matter to NLS.
     */
    public static String SubcommandDefinition_0;
    public static String SubcommandDefinition_1;
    public static String SubcommandDefinition_2;
    public static String SubcommandDefinition_3;
    public static String SubcommandDefinition_4;
    public static String SubcommandDefinition_5;
    public static String SubcommandDefinition_6;
    public static String SubcommandDefinition_7;
    public static String SubcommandDefinition_8;
    public static String SubcommandDefinition_9;
    public static String SubcommandDefinition_11;
    public static String SubcommandDefinition_12;
    public static String SubcommandDefinition_13;
    public static String SubcommandDefinition_ALREADY_LOCKED;
    
    /**
     * The FULL_STRING, LONG and WITH_MESSAGE variants are separate keys. Each must be present in
     * the properties file for its field to hold real text instead of a placeholder.
     */
    public static String SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY;
    public static String SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY_FULL_STRING;
    public static String SubcommandLauncher_COULD_NOT_SECURE_DIRECTORY;
    public static String SubcommandLauncher_COULD_NOT_SET_PERMISSIONS_ON_DIRECTORY;
    public static String SubcommandLauncher_ERROR_SECURING_DIRECTORY;
    public static String SubcommandLauncher_ERROR_SECURING_DIRECTORY_LONG;
    public static String SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY;
    public static String SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY_WITH_MESSAGE;
    public static String SubcommandLauncher_FAILED_TO_SECURE_DIRECTORY;
    public static String SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY;
    public static String SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY_LONG;
    public static String SubcommandLauncher_REPO_REGISTRY_INSECURE;
    
    public static String SubcommandLoader_0;
    public static String SubcommandLoader_1;
    public static String SubcommandLoader_2;
    public static String SubcommandLoader_3;
    public static String SubcommandLoader_4;
    public static String SubcommandLoader_5;
    
    public static String SubcommandDefinition_MULTIPLE_REPOS;
    
    public static String SubcommandDefinition_SCRATCH_CREATION_FAILURE;
    
    /**
     * SubcommandUtil declares paired singular and plural keys, such as UnmatchedSelector and
     * UnmatchedSelectors. The caller chooses which one to use, usually by count, since NLS does no
     * pluralization itself.
     */
    public static String SubcommandUtil_0;
    public static String SubcommandUtil_10;
    public static String SubcommandUtil_12;
    public static String SubcommandUtil_13;
    public static String SubcommandUtil_14;
    public static String SubcommandUtil_15;
    public static String SubcommandUtil_16;
    public static String SubcommandUtil_19;
    public static String SubcommandUtil_2;
    public static String SubcommandUtil_20;
    public static String SubcommandUtil_25;
    public static String SubcommandUtil_26;
    public static String SubcommandUtil_3;
    public static String SubcommandUtil_4;
    public static String SubcommandUtil_5;
    public static String SubcommandUtil_6;
    public static String SubcommandUtil_7;
    public static String SubcommandUtil_8;
    public static String SubcommandUtil_AppendMessage;
    public static String SubcommandUtil_CouldNotRegister;
    public static String SubcommandUtil_IntermediateItem;
    public static String SubcommandUtil_RegistrationFailedSandboxIsLocked;
    public static String SubcommandUtil_RegistrationFailedSandboxesLocked;
    public static String SubcommandUtil_RegistrationFailedSandboxesLockedSuggestion;
    public static String SubcommandUtil_REPO_AMBIGUOUS_ERROR;
    public static String SubcommandUtil_ERROR_OPENING_SANDBOX;
    public static String SubcommandUtil_ERROR_READING_SANDBOX;
    public static String SubcommandUtil_ROOT_UNSET_ERROR;
    public static String SubcommandUtil_SHED_PATH;
    public static String SubcommandUtil_UNMATCHED_VERSIONABLE_SELECTOR;
    public static String SubcommandUtil_UNMATCHED_VERSIONABLE_SELECTORS;
    public static String SubcommandUtil_UnmatchedBaselineSelector;
    public static String SubcommandUtil_UnmatchedBaselineSelectors;
    public static String SubcommandUtil_UnmatchedChangeSetSelector;
    public static String SubcommandUtil_UnmatchedChangeSetSelectors;
    public static String SubcommandUtil_UnmatchedComponentSelector;
    public static String SubcommandUtil_UnmatchedComponentSelectors;
    public static String SubcommandUtil_UnmatchedContributorSelector;
    public static String SubcommandUtil_UnmatchedContributorSelectors;
    public static String SubcommandUtil_UnmatchedSelector;
    public static String SubcommandUtil_UnmatchedSelectors;
    public static String SubcommandUtil_UnmatchedSnapshotSelector;
    public static String SubcommandUtil_UnmatchedSnapshotSelectors;
    public static String SubcommandUtil_UnmatchedStreamSelector;
    public static String SubcommandUtil_UnmatchedStreamSelectors;
    public static String SubcommandUtil_UnmatchedWorkItemSelector;
    public static String SubcommandUtil_UnmatchedWorkItemSelectors;
    public static String SubcommandUtil_UnmatchedWorkspaceSelector;
    public static String SubcommandUtil_UnmatchedWorkspaceSelectors;
    public static String SubcommandUtil_NOT_A_VALID_PATH;
    public static String SubcommandUtil_NO_PASSWORD_FILE;
    public static String SubcommandUtil_INVALID_ALIAS_UUID;
    public static String SubcommandUtil_UNEXPECTED_ITEM_TYPE;
    public static String SubcommandUtil_OR;
    public static String SubcommandUtil_DAEMON_DESCRIPTION_FAIL;
    public static String SubcommandUtil_DELETED_CONTENT_HEADER;
    public static String SubcommandUtil_INVALID_DATE_FORMAT;
    public static String SubcommandUtil_INCONSISTENT_FILE_SYSTEM;
    public static String SubcommandUtil_CONSISTENT_FILE_SYSTEM;
    
    /**
     * A warning text loaded here is only a string; writing it out or logging it is done by the
     * caller.
     */
    public static String UuidAliasRegistry_CouldNotWriteToFile;
    public static String UuidAliasRegistry_RolloverWarning;
    
    /**
     * VersionCmd keys mix numbered and descriptive names. All are loaded the same way.
     */
    public static String VersionCmd_0;
    public static String VersionCmd_2;
    public static String VersionCmd_3;
    public static String VersionCmd_5;
    public static String VersionCmd_BUILD_ID_HEADER;
    public static String VersionCmd_MISSING_BUILD_ID;
    
    public static String WorkspaceComponentGrouping_0;
    
    /**
     * These Daemon fields follow the VersionCmd group rather than the other daemon groups above.
     * Matching is by name, so placement has no effect.
     */
    public static String DaemonDeregisterCmd_CANNOT_FIND_SANDBOX_OWNER;
    public static String DaemonDeregisterCmd_LOG_MESSAGE;
    public static String DaemonDeregisterCmd_SANDBOX_SUCCESSFULLY_DEREGISTERED;
    public static String DaemonRegisterCmd_DAEMON_PORT;
    public static String DaemonRegisterCmd_REGISTRATION_FAILED;
    public static String DaemonRegisterCmd_SANDBOX_PATH;
    public static String DaemonRegisterCmd_SUCCESS_MESSAGE;
    
    /**
     * The numbered JSONConflictPrinter keys are loaded like any other texts. Any use of them
     * inside structured output happens in the calling code.
     */
    public static String JSONConflictPrinter_0;
    public static String JSONConflictPrinter_1;
    public static String JSONConflictPrinter_2;
    public static String JSONConflictPrinter_3;
    
    public static String JSONPrintUtil_BaselineComment;
    
    /**
     * New fields belong above the static block. A field declared below it with an initializer
     * would be assigned after NLS.initializeMessages runs, overwriting the loaded text. Fields
     * without initializers, like all of these, keep what NLS stored.
     */
    public static String LocalAppDataMigrator_COPY_FAILURE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances, because all state lives in the static fields.
     * Callers always read them through the class name.
     */
    private Messages() {}
}
