/*
 * Reads typed preference lookups for the command line from a key-value preferences file, and
 * generates that file with explanatory comments. A PreferenceStreamSource supplies the file's
 * streams. The first getter or setPreference call triggers load. If no file exists, load first
 * writes an annotated one, then reads every entry into currentPreferences. Getters parse those raw
 * strings and fall back to defaults when a key is missing or unparsable. setPreference updates the
 * map and regenerates the entire file through writePreferences and the Preferences line buffer.
 * Each constructor call also fills a static map of PreferenceModel entries describing each known
 * key's default, units and description text.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.cli.core.internal.compare.IExternalCompareTool;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.client.internal.utils.PropertiesLoader;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.transport.TeamServerConfiguration;
import com.ibm.team.filesystem.cli.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * Nothing here locks: load, the getters and setPreference read and change loaded,
 * currentPreferences and the file without any synchronization.
 */
public class PreferenceRegistry implements ITypedPreferenceRegistry {

    // Describes a single preference: name, default value, units and description
    static public class PreferenceModel {

        private final String name;
        private final String defaultValue;
        private final String defaultDisplayValue;
        private final String units;
        /**
         * Kept as an array so long texts can be assembled from pieces; the external tool models
         * pass entries interleaved with the platform line separator. The array passed in is stored
         * as is, not copied.
         */
        private final String[] description;

        public PreferenceModel(String name, String defaultValue, String units, String description) {
            // A single description string becomes a one-element array, and with no display default
            // given, that value ends up as the empty string.
            this(name, defaultValue, null, units, description != null ? new String[] { description } : new String[] { "" });
        }

        public PreferenceModel(String name, String defaultValue, String defaultDisplayValue, String units, String description) {
            this(name, defaultValue, defaultDisplayValue, units, description != null ? new String[] { description } : new String[] { "" });
        }

        public PreferenceModel(String name, String defaultValue, String units, String[] description) {
            this(name, defaultValue, null, units, description);
        }

        /**
         * Every other constructor funnels here. Example: new PreferenceModel("trace.dir", null,
         * "", desc) yields a defaultValue of "" and a defaultDisplayValue of "".
         */
        public PreferenceModel(String name, String defaultValue, String defaultDisplayValue, String units, String[] description) {
            this.name = name;
            this.defaultValue = defaultValue != null ? defaultValue : ""; //$NON-NLS-1$
            this.defaultDisplayValue = defaultDisplayValue != null ? defaultDisplayValue : ""; //$NON-NLS-1$
            this.units = units;
            if (description == null) {
                this.description = new String[] {""}; //$NON-NLS-1$
            } else {
                this.description = description;
            }
        }

        public String getName() {
            return name;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        /**
         * Separate from getDefaultValue so that a key whose stored default is empty, such as
         * date.format or the external tool keys, can still show a readable default.
         */
        public String getDefaultDisplayValue() {
            return defaultDisplayValue;
        }

        public String getUnits() {
            return units;
        }

        public String[] getDescription() {
            return description;
        }
    }

    /**
     * Wraps the preferences file and hands out a new stream on each call. This class closes every
     * stream it obtains: load in its finally block and Preferences.print after writing.
     */
    public static class PreferenceStreamSource {
        private final File file;

        public PreferenceStreamSource(File f) {
            this.file = f;
        }

        public boolean exists() {
            // Checked by load to decide whether the file must be generated before it is read.
            return file.exists();
        }

        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        /**
         * A FileOutputStream opened without append truncates the file, which suits
         * writePreferences because it always emits the complete contents.
         */
        public OutputStream getOutputStream() throws IOException {
            return new FileOutputStream(file);
        }
    }

    /**
     * Line buffer for one generated file. Callers append comment, key-value and blank lines in
     * display order, then print writes them all at once. Comments start with "# " and entries use
     * the "key: value" form that load reads back.
     */
    class Preferences {
        /**
         * Kept in insertion order, which is the order lines appear in the file.
         */
        ArrayList<String> prefLines = new ArrayList<String>();

        private String makeComment(String line) {
            return "# " + line; //$NON-NLS-1$
        }

        /**
         * With trimLine, StringUtil.splitString breaks the text on spaces with 80 as the limit,
         * and each piece becomes its own line, each prefixed separately when it is a comment.
         * Without trimLine, the text stays on one line however long.
         */
        private void addLine(String line, boolean isComment, boolean trimLine) {
            if (trimLine) {
                String[] prefLineArr = StringUtil.splitString(line, " ", 80); //$NON-NLS-1$
                for (String prefLine : prefLineArr) {
                    prefLines.add(isComment ? makeComment(prefLine) : prefLine);
                }
            } else {
                prefLines.add(isComment ? makeComment(line) : line);
            }
        }

        public void addLine(String line) {
            addLine(line, false, true);
        }

        /**
         * Adds a bare "# " line, used as a spacer inside a comment block so the block stays joined
         * instead of being broken by a truly empty line.
         */
        public void addComment() {
            prefLines.add(makeComment("")); //$NON-NLS-1$
        }

        public void addComment(String line) {
            addLine(line, true, true);
        }

        /**
         * Adds the text as a single comment line without splitting. writePreferences uses this for
         * tool command examples so each command stays on one line and can be uncommented whole.
         */
        public void addComment(String line, boolean trimLine) {
            addLine(line, true, false);
        }

        /**
         * Written uncommented, so load reads it back as a live entry.
         */
        public void addKeyValue(String key, String value) {
            prefLines.add(key + ": " + value); //$NON-NLS-1$
        }

        /**
         * Shows a sample setting that the "# " prefix keeps inactive; removing the prefix turns it
         * into a live entry.
         */
        public void addKeyValueAsComment(String key, String value) {
            prefLines.add(makeComment(key + ": " + value)); //$NON-NLS-1$
        }

        public void addNewLine() {
            prefLines.add(""); //$NON-NLS-1$
        }

        /**
         * Encodes each line as UTF-8 followed by the platform line separator, matching the UTF-8
         * encoding load passes when reading. The finally block closes the stream even after a
         * write failure, so the caller must not reuse it; the IOException still propagates to the
         * caller.
         */
        public void print(OutputStream out) throws UnsupportedEncodingException, IOException {
            byte[] newLine = System.getProperty("line.separator").getBytes("UTF-8"); //$NON-NLS-1$ 
            try {
                for (String prefLine: prefLines) {
                    out.write(prefLine.getBytes("UTF-8")); //$NON-NLS-1$
                    out.write(newLine);
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Used only to report a failure to write the generated file.
     */
    private final static Log log = LogFactory.getLog(PreferenceRegistry.class.getName());

    /**
     * Each PREF_ constant is both the key written in the file and the key in currentPreferences,
     * so renaming one changes which existing file entries are recognized.
     */
    public static final String PREF_REPO_CONNECTION_TIMEOUT = "repository.timeout"; //$NON-NLS-1$
    /**
     * The division by 1000 matches the "seconds" units given to this key's model. Integer division
     * drops any remainder, so 90500 would become "90".
     */
    private static final String DEFAULT_REPO_CONNECTION_TIMEOUT = String.valueOf(TeamServerConfiguration.DEFAULT_SOCKET_TIMEOUT / 1000);
    public static final String PREF_MASK_CREDENTIALS = "password.mask"; //$NON-NLS-1$  true or false

    private static final boolean DEFAULT_MASK_CREDENTIALS = true;
    public static final String PREF_CONTENT_TRANSFER_THREADS = "content.threads"; //$NON-NLS-1$
    public static final String PREF_AUTOREFRESH_POLICY = "local.collision.policy"; //$NON-NLS-1$
    public static final String PREF_COMMIT_ATOMIC_MAXIMUM = "commit.atomic.maximum"; //$NON-NLS-1$
    public static final String PREF_DUMP_ON_CONSOLE = "dump.exception"; //$NON-NLS-1$
    private static final boolean DEFAULT_DUMP_ON_CONSOLE = false;
    public static final String PREF_LOG_LEVEL = "log.level"; //$NON-NLS-1$
    /**
     * getLogLevel falls back to Level.SEVERE directly rather than parsing this string, so the two
     * must be changed together.
     */
    public static final String DEFAULT_LOG_LEVEL = "SEVERE"; //$NON-NLS-1$

    public final static String PREF_JSON_OUTPUT = "json.output"; //$NON-NLS-1$
    public final static boolean DEFAULT_JSON_OUTPUT = false;
    
    public static final String PREF_REFRESH_LOCAL_CHANGES = "refresh.local.changes"; //$NON-NLS-1$ 
    private static final boolean DEFAULT_REFRESH_LOCAL_CHANGES = true;
    public static final String DATE_FORMAT_CHANGE = "date.format"; //$NON-NLS-1$
    /**
     * One value of local.collision.policy. This class only copies that key's stored value through
     * when regenerating the file and never interprets it.
     */
    public static final String AUTOREFRESH_POLICY_REFRESH = "refresh"; //$NON-NLS-1$
  
    /**
     * Inserted between entries of the external tool description arrays so the joined text puts
     * each tool on its own line.
     */
    private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$
    
    //Compare tool types used in getExternalCompareToolExpression
    private static enum ToolType {
    	/**
    	 * AutoResolve selects the command used for the external.merge key.
    	 */
    	TwoWay, ThreeWay, AutoResolve
    };

    /**
     * Words meant for external.autoresolve.policy. This class stores and returns that key's raw
     * string without checking it against them; only the model's default uses "always".
     */
    public static final String EXTERNAL_TOOL_POLICY_ALWAYS_VALUE = "always"; //$NON-NLS-1$
    public static final String EXTERNAL_TOOL_POLICY_NEVER_VALUE = "never"; //$NON-NLS-1$
    public static final String EXTERNAL_TOOL_POLICY_INCLUSIVE_VALUE = "inclusive"; //$NON-NLS-1$
    public static final String EXTERNAL_TOOL_POLICY_EXCLUSIVE_VALUE = "exclusive"; //$NON-NLS-1$

    public static final String PREF_EXTERNAL_2WAY_COMPARE_TOOL = "external.compare.2way"; //$NON-NLS-1$
    public static final String PREF_EXTERNAL_3WAY_COMPARE_TOOL = "external.compare.3way"; //$NON-NLS-1$
    public static final String PREF_EXTERNAL_AUTO_RESOLVE_TOOL = "external.merge"; //$NON-NLS-1$
    /**
     * Stored and returned raw; no pattern syntax is checked here.
     */
    public static final String PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS = "external.autoresolve.file.patterns"; //$NON-NLS-1$
    public static final String PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY = "external.autoresolve.policy"; //$NON-NLS-1$
    private static final String DEFAULT_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY = EXTERNAL_TOOL_POLICY_ALWAYS_VALUE;
    
    public static final String PREF_SUSPEND_RELEASE_LOCK = "suspend.release.locks"; //$NON-NLS-1$
    private static final boolean DEFAULT_SUSPEND_RELEASE_LOCK = false;
    public static final String PREF_UNDO_RELEASE_LOCK = "undo.release.locks"; //$NON-NLS-1$
    private static final boolean DEFAULT_UNDO_RELEASE_LOCK = false;
    public static final String PREF_DISCARD_RELEASE_LOCK = "discard.release.locks"; //$NON-NLS-1$
    private static final boolean DEFAULT_DISCARD_RELEASE_LOCK = false;
    public static final String PREF_RESUME_ACQUIRE_LOCK = "resume.acquire.locks"; //$NON-NLS-1$
    private static final boolean DEFAULT_RESUME_ACQUIRE_LOCK = false;
    public static final String PREF_DELIVER_RELEASE_LOCK = "deliver.release.locks"; //$NON-NLS-1$
    private static final boolean DEFAULT_DELIVER_RELEASE_LOCK = false;
    public static final String PREF_ALLOW_MULTIPLE_SANDBOX_LOAD = "allow.multiple.sandbox.load"; //$NON-NLS-1$ 
    private static final boolean DEFAULT_ALLOW_MULTIPLE_SANDBOX_LOAD = false;
    public static final String PREF_PRINT_WIDE_OUTPUT = "output.wide"; //$NON-NLS-1$
    private static final boolean DEFAULT_PRINT_WIDE_OUTPUT = true;


    /**
     * Static and shared by all instances, yet filled by each constructor call. Later constructions
     * replace the entries under the same keys, so the map ends with one model per key. It is empty
     * until the first PreferenceRegistry has been built.
     */
    private static Map<String, PreferenceModel> defaultPreferences = new HashMap<String, PreferenceModel>();

	/**
	 * Builds a tool's default command line. It picks the executable path and arguments by tool
	 * type, and returns empty when there is no path; the 3-way and auto-resolve types also require
	 * the tool to report support. Otherwise it quotes the path on Windows and appends the
	 * arguments after one space. Example: path /opt/m/merge with arguments A B gives "/opt/m/merge
	 * A B".
	 */
	private String getExternalCompareToolExpression ( String externalToolName, ToolType toolType )  {
    	String path = null;
    	String arguments = null;
    	
    	// The tool names come from the fixed list that the constructor and writePreferences pass
    	// in.
    	IExternalCompareTool tool = ExternalCompareToolsUtil.getToolByName(externalToolName);
    	
    	switch (toolType) {
	    	case TwoWay: 
	    		path =  tool.getDefault2WayCompareExecutablePath();
	    		arguments =  tool.getDefault2WayLocalCompareArguments();
	    		break;
	    	case ThreeWay: 
	    		// When 3-way merge is unsupported, the path stays null so the method returns empty
	    		// below; the arguments are still fetched but not used.
	    		path = tool.doesToolSupport3WayMerge() ? tool.getDefault3WayMergeExecutablePath() : null;
	    		arguments = tool.getDefault3WayMergeArguments();
	    		break;
	    	case AutoResolve: 
	    		// Same pattern as the 3-way case, gated on auto-resolve support.
	    		path = tool.doesToolSupportAutoResolve() ? tool.getDefaultAutoResolveExecutablePath() : null;
	    		arguments = tool.getDefaultAutoResolveArguments();
	    		break;
    	}
    	
    	// An empty result makes the tool's entry in the descriptions and file examples show no
    	// command, rather than a bare argument list.
    	if (path == null || path.isEmpty()) {
    		return "";
    	}
    	
    	// Only the path goes through addQuotes, and only on Windows; the arguments are appended
    	// unchanged.
    	if (ExternalCompareToolsUtil.isMSWindows()) {
    		path = ExternalCompareToolsUtil.addQuotes(path);
    	}

		return path + " " + arguments; 
    }

    /**
     * Formats one sample line for the generated file by binding the preference key as prefix and
     * the tool's default command into the message template.
     */
    private String getExternalCompareToolExample ( String externalToolName, String prefix, ToolType toolType )  {
    	String cmdLine = getExternalCompareToolExpression(externalToolName, toolType);
		return NLS.bind(Messages.PreferenceRegistry_EXTERNAL_AUTO_RESOLVE_PREF_FILE_TEXT, prefix , cmdLine);
	}

    /**
     * Where the file is read from and written to; it is fixed at construction.
     */
    final PreferenceStreamSource source;
    /**
     * Set before reading begins, so load runs its body at most once per instance even when reading
     * fails. A failed read is not retried and leaves the map empty, and getters then return their
     * defaults.
     */
    boolean loaded;
    /**
     * Raw string values by key, as read from the file plus any setPreference changes. Getters
     * parse from here and writePreferences serializes from here.
     */
    Map<String, String> currentPreferences;

    /**
     * Registers the model of every known key in the shared static map and sets up an unloaded,
     * empty registry. Nothing is read from the source until the first getter or setPreference
     * call. The external tool descriptions compute six tool commands per key, so construction
     * calls into ExternalCompareToolsUtil eighteen times.
     */
    public PreferenceRegistry(PreferenceStreamSource source) {
        defaultPreferences.put(PREF_REPO_CONNECTION_TIMEOUT,
                new PreferenceModel(PREF_REPO_CONNECTION_TIMEOUT, DEFAULT_REPO_CONNECTION_TIMEOUT, "seconds", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_5, Messages.PreferenceRegistry_6))); //$NON-NLS-1$

        defaultPreferences.put(PREF_MASK_CREDENTIALS,
                new PreferenceModel(PREF_MASK_CREDENTIALS, String.valueOf(DEFAULT_MASK_CREDENTIALS), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_9, NLS.bind(Messages.PreferenceRegistry_10, DEFAULT_MASK_CREDENTIALS))));//$NON-NLS-1$

        // The default comes from DEFAULT_CONTENT_TRANSFER_THREADS, the same constant that
        // getContentTransferThreads and writePreferences fall back to.
        defaultPreferences.put(PREF_CONTENT_TRANSFER_THREADS,
                new PreferenceModel(PREF_CONTENT_TRANSFER_THREADS, String.valueOf(DEFAULT_CONTENT_TRANSFER_THREADS), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_13, Messages.PreferenceRegistry_14))); //$NON-NLS-1$

        // The model records -1 with units of files, but getAtomicCommitMaximum falls back to
        // UNKNOWN_ATOMIC_COMMIT_MAXIMUM, not to this string.
        defaultPreferences.put(PREF_COMMIT_ATOMIC_MAXIMUM,
                new PreferenceModel(PREF_COMMIT_ATOMIC_MAXIMUM, String.valueOf(-1), "files", NLS.bind(Messages.Application_CONCATENATE,Messages.PreferenceRegistry_21, Messages.PreferenceRegistry_22))); //$NON-NLS-1$

        defaultPreferences.put(PREF_DUMP_ON_CONSOLE,
                new PreferenceModel(PREF_DUMP_ON_CONSOLE, Boolean.toString(DEFAULT_DUMP_ON_CONSOLE), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_25, NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_26, Messages.PreferenceRegistry_27))));

        // Assembles the log.level description from the separate level names. The first name
        // follows a space, the next six are each followed by a comma, and the last ends with a
        // period before the closing text. writePreferences emits the same pieces one per comment
        // line instead.
        StringBuilder str = new StringBuilder(Messages.PreferenceRegistry_29);
        str.append(Messages.PreferenceRegistry_30).append(" "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_31).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_32).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_33).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_34).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_35).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_36).append(", "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_37).append(". "); //$NON-NLS-1$
        str.append(Messages.PreferenceRegistry_38);
        defaultPreferences.put(PREF_LOG_LEVEL, new PreferenceModel(PREF_LOG_LEVEL, DEFAULT_LOG_LEVEL, "", str.toString())); //$NON-NLS-1$

        // The model default is true, yet writePreferences writes trace.disable only when it is
        // present in the map.
        defaultPreferences.put("trace.disable", new PreferenceModel("trace.disable", String.valueOf(true), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_40, NLS.bind(Messages.Application_CONCATENATE,  NLS.bind(Messages.PreferenceRegistry_41, "trace.disable"), //$NON-NLS-1$
                NLS.bind(Messages.PreferenceRegistry_54, "true", "false"))))); //$NON-NLS-1$ //$NON-NLS-2$

        // A null default becomes the empty string through the main constructor.
        defaultPreferences.put("trace.dir", new PreferenceModel("trace.dir", null, "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_45, Messages.PreferenceRegistry_46))); //$NON-NLS-1$ //$NON-NLS-2$

        // The model default of 80000 bytes matches the value writePreferences falls back to for
        // this key, while the commented sample there shows 50000; the two defaults must be changed
        // together.
        defaultPreferences.put("trace.file.max_size", new PreferenceModel("trace.file.max_size", String.valueOf(80000L), "bytes", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_49, Messages.PreferenceRegistry_50))); //$NON-NLS-1$ //$NON-NLS-2$

        defaultPreferences.put("trace.file.compress", new PreferenceModel("trace.file.compress", String.valueOf(true), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_53, NLS.bind(Messages.PreferenceRegistry_54, "true", "false")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // 2000000 here matches the fallback in writePreferences; the commented sample there shows
        // 800000 instead.
        defaultPreferences.put("trace.dir.max_size", new PreferenceModel("trace.dir.max_size", String.valueOf(2000000L), "bytes", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_57, NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_58, Messages.PreferenceRegistry_59)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        defaultPreferences.put(PREF_JSON_OUTPUT, new PreferenceModel(PREF_JSON_OUTPUT, String.valueOf(false), "", Messages.PreferenceRegistry_62)); //$NON-NLS-1$

        defaultPreferences.put(PREF_REFRESH_LOCAL_CHANGES,
                new PreferenceModel(PREF_REFRESH_LOCAL_CHANGES, String.valueOf(true), "", NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_65, NLS.bind(Messages.Application_CONCATENATE, Messages.PreferenceRegistry_66, Messages.PreferenceRegistry_67))));  //$NON-NLS-1$

        // The stored default is empty while the display default comes from a message, so users see
        // a readable format even though no value is written.
        defaultPreferences.put(DATE_FORMAT_CHANGE, new PreferenceModel(DATE_FORMAT_CHANGE, "", Messages.PreferenceRegistry_DATE_FORMAT_DEFAULT, "", Messages.PreferenceRegistry_DATE_FORMAT)); //$NON-NLS-1$

        // The description alternates labels and messages with NL, and for each of the six tools
        // pairs a label with its computed 2-way command. A tool without a 2-way path contributes
        // an empty command.
        defaultPreferences.put(PREF_EXTERNAL_2WAY_COMPARE_TOOL,
                new PreferenceModel(PREF_EXTERNAL_2WAY_COMPARE_TOOL, "", Messages.PreferenceRegistry_74, "", //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] {
                        Messages.PreferenceRegistry_68,
                        Messages.PreferenceRegistry_69, NL,
                        Messages.PreferenceRegistry_70, NL,
                        Messages.PreferenceRegistry_71, NL,

                        "Beyond Compare:", getExternalCompareToolExpression("Beyond Compare", ToolType.TwoWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "ClearCase Diff Merge:", getExternalCompareToolExpression("ClearCase Diff Merge", ToolType.TwoWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "DiffMerge:", getExternalCompareToolExpression("DiffMerge", ToolType.TwoWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "KDiff3:", getExternalCompareToolExpression("KDiff3", ToolType.TwoWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "P4Merge:", getExternalCompareToolExpression("P4Merge", ToolType.TwoWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "WinMerge:", getExternalCompareToolExpression("WinMerge", ToolType.TwoWay), NL //$NON-NLS-1$ //$NON-NLS-2$
                }));

        // Same layout as the 2-way model, with an extra message line, and commands computed for
        // three-way merging.
        defaultPreferences.put(PREF_EXTERNAL_3WAY_COMPARE_TOOL,
                new PreferenceModel(PREF_EXTERNAL_3WAY_COMPARE_TOOL, "", Messages.PreferenceRegistry_74, "", //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] {
                        Messages.PreferenceRegistry_72,
                        Messages.PreferenceRegistry_69, NL,
                        Messages.PreferenceRegistry_73, NL,

                        Messages.PreferenceRegistry_70, NL,
                        Messages.PreferenceRegistry_71, NL,

                        "Beyond Compare:", getExternalCompareToolExpression("Beyond Compare", ToolType.ThreeWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "ClearCase Diff Merge:", getExternalCompareToolExpression("ClearCase Diff Merge", ToolType.ThreeWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "DiffMerge:", getExternalCompareToolExpression("DiffMerge", ToolType.ThreeWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "KDiff3:", getExternalCompareToolExpression("KDiff3", ToolType.ThreeWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "P4Merge:", getExternalCompareToolExpression("P4Merge", ToolType.ThreeWay), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "WinMerge:", getExternalCompareToolExpression("WinMerge", ToolType.ThreeWay), NL //$NON-NLS-1$ //$NON-NLS-2$
                }));
        
        // Same layout again, with auto-resolve commands; the stored default is empty, so nothing
        // is configured until a user sets it.
        defaultPreferences.put(PREF_EXTERNAL_AUTO_RESOLVE_TOOL,
            	new PreferenceModel(PREF_EXTERNAL_AUTO_RESOLVE_TOOL, "", //$NON-NLS-1$
            			Messages.PreferenceRegistry_74, "", //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] {
							Messages.PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_LABEL,							
                        Messages.PreferenceRegistry_69, NL,
                        Messages.PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_DESCRIPTION, NL,
                        Messages.PreferenceRegistry_70, NL,
                        Messages.PreferenceRegistry_71, NL,

                        "Beyond Compare:", getExternalCompareToolExpression("Beyond Compare", ToolType.AutoResolve), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "ClearCase Diff Merge:", getExternalCompareToolExpression("ClearCase Diff Merge", ToolType.AutoResolve), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "DiffMerge:", getExternalCompareToolExpression("DiffMerge", ToolType.AutoResolve), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "KDiff3:", getExternalCompareToolExpression("KDiff3", ToolType.AutoResolve), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "P4Merge:", getExternalCompareToolExpression("P4Merge", ToolType.AutoResolve), NL, //$NON-NLS-1$ //$NON-NLS-2$
                        "WinMerge:", getExternalCompareToolExpression("WinMerge", ToolType.AutoResolve), NL //$NON-NLS-1$ //$NON-NLS-2$
                }));

        // No default value and no units; the key is written to the file only when the map holds
        // it.
        defaultPreferences.put(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS,
            	new PreferenceModel(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS,
            			"", "", Messages.PreferenceRegistry_80));
        
        // The model advertises "always", but getExternalAutoResolveToolPolicy returns null when
        // the key is unset and does not substitute it.
        defaultPreferences.put(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY,
            	new PreferenceModel(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY,
            			DEFAULT_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, "", Messages.PreferenceRegistry_81));

        // The five lock switches all default to false and are always written by writePreferences.
        defaultPreferences.put(PREF_SUSPEND_RELEASE_LOCK,
				new PreferenceModel(PREF_SUSPEND_RELEASE_LOCK, String.valueOf(DEFAULT_SUSPEND_RELEASE_LOCK), "", Messages.PreferenceRegistry_75)); //$NON-NLS-1$						

        defaultPreferences.put(PREF_UNDO_RELEASE_LOCK, 
				new PreferenceModel(PREF_UNDO_RELEASE_LOCK, String.valueOf(DEFAULT_UNDO_RELEASE_LOCK), "", Messages.PreferenceRegistry_76)); //$NON-NLS-1$

        defaultPreferences.put(PREF_DISCARD_RELEASE_LOCK,
				new PreferenceModel(PREF_DISCARD_RELEASE_LOCK, String.valueOf(DEFAULT_DISCARD_RELEASE_LOCK), "", Messages.PreferenceRegistry_77)); //$NON-NLS-1$

        defaultPreferences.put(PREF_RESUME_ACQUIRE_LOCK,
				new PreferenceModel(PREF_RESUME_ACQUIRE_LOCK, String.valueOf(DEFAULT_RESUME_ACQUIRE_LOCK), "", Messages.PreferenceRegistry_78)); //$NON-NLS-1$

		defaultPreferences.put(PREF_DELIVER_RELEASE_LOCK,
				new PreferenceModel(PREF_DELIVER_RELEASE_LOCK, String.valueOf(DEFAULT_DELIVER_RELEASE_LOCK), "", Messages.PreferenceRegistry_79)); //$NON-NLS-1$ 
        
		defaultPreferences.put(PREF_ALLOW_MULTIPLE_SANDBOX_LOAD, 
				new PreferenceModel(PREF_ALLOW_MULTIPLE_SANDBOX_LOAD, String.valueOf(DEFAULT_ALLOW_MULTIPLE_SANDBOX_LOAD), "", 
						Messages.PreferenceRegistry_ALLOW_MULTIPLE_SANDBOX_LOAD_DESCRIPTION)); //$NON-NLS-1$
      
		// The only switch here whose default is true.
		defaultPreferences.put(PREF_PRINT_WIDE_OUTPUT,
				new PreferenceModel(PREF_PRINT_WIDE_OUTPUT, String.valueOf(DEFAULT_PRINT_WIDE_OUTPUT), "",
						Messages.PreferenceRegistry_PRINT_WIDE_OUTPUT_DESCRIPTION)); //$NON-NLS-1$

        loaded = false;
        // Starts empty, which is exactly what writePreferences sees if load finds no file.
        currentPreferences = new HashMap<String, String>();
        this.source = source;
    }

    /**
     * Lazily fills currentPreferences on first use. A missing file is first generated from the
     * still-empty map, which writes live lines only for keys with a fallback, such as
     * password.mask, content.threads, the trace sizes and the lock and output switches, and leaves
     * the optional ones commented. The new file is then read like any other.
     */
    private void load() {
        if (loaded)
            return;
        loaded = true;
        if (!source.exists()) {
            // A write failure is only logged, so the file may still be missing. Opening it below
            // then throws, leaving the map empty.
            writePreferences();
        }
        InputStream in;
        try {
            in = this.source.getInputStream();
        } catch (IOException e) {
            return;
        }
        // Guards sources whose getInputStream returns null; the map then stays empty and the
        // getters use their defaults.
        if (in == null) {
            return;
        }
        try {
            // Fills currentPreferences directly with the file's entries decoded as UTF-8, the same
            // encoding print writes.
            PropertiesLoader.load(currentPreferences, in, "UTF-8", -1L, null); //$NON-NLS-1$
        } catch (IOException e) {
            // Clearing discards any entries read before the failure, so getters see defaults
            // rather than a partial file.
            currentPreferences.clear();
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Regenerates the whole file from currentPreferences. Each known key gets a block of
     * explanatory comments, often a commented sample, and then a live "key: value" line. Keys
     * fetched with a fallback value are always written; those fetched with a null fallback or
     * guarded by an empty check appear only when set. Map keys not listed here are not written, so
     * they vanish from the file on the next regeneration.
     */
    private void writePreferences() {
        String value;
        Preferences preferences = new Preferences();

        preferences.addComment(Messages.PreferenceRegistry_0);
        preferences.addComment(Messages.PreferenceRegistry_1);

        preferences.addComment(Messages.PreferenceRegistry_2);
        preferences.addComment(Messages.PreferenceRegistry_3);

        preferences.addNewLine();
        preferences.addNewLine();

        // repository.timeout
        preferences.addComment(Messages.PreferenceRegistry_4);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_5);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_6);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_7);

        // 600 is only a sample; the live line appears only when the map already holds a timeout.
        preferences.addKeyValueAsComment(PREF_REPO_CONNECTION_TIMEOUT, "600"); //$NON-NLS-1$
        value = getPreferenceValue(PREF_REPO_CONNECTION_TIMEOUT, null);
        if (value != null) {
            preferences.addKeyValue(PREF_REPO_CONNECTION_TIMEOUT, value);
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // password.mask
        preferences.addComment(Messages.PreferenceRegistry_8);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_9);
        preferences.addComment();
        // The binding inserts "true" as the documented default so the text cannot drift from
        // DEFAULT_MASK_CREDENTIALS.
        preferences.addComment(NLS.bind(Messages.PreferenceRegistry_10, Boolean.toString(DEFAULT_MASK_CREDENTIALS)));

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_11);

        preferences.addKeyValueAsComment(PREF_MASK_CREDENTIALS, "false"); //$NON-NLS-1$
        // Always written, falling back to true, so the generated file states the masking setting
        // explicitly.
        value = getPreferenceValue(PREF_MASK_CREDENTIALS, String.valueOf(DEFAULT_MASK_CREDENTIALS));
        preferences.addKeyValue(PREF_MASK_CREDENTIALS, value);

        preferences.addNewLine();
        preferences.addNewLine();

        // content.threads
        preferences.addComment(Messages.PreferenceRegistry_12);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_13);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_14);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_15);
        preferences.addKeyValueAsComment(PREF_CONTENT_TRANSFER_THREADS, "25"); //$NON-NLS-1$
        // Always written; a fresh file gets DEFAULT_CONTENT_TRANSFER_THREADS, while 25 above is
        // only a commented sample.
        value = getPreferenceValue(PREF_CONTENT_TRANSFER_THREADS, Integer.toString(DEFAULT_CONTENT_TRANSFER_THREADS));
        preferences.addKeyValue(PREF_CONTENT_TRANSFER_THREADS, value);

        preferences.addNewLine();
        preferences.addNewLine();

        // Atomic maximum
        preferences.addComment(Messages.PreferenceRegistry_20);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_21);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_22);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_23);
        preferences.addKeyValueAsComment(PREF_COMMIT_ATOMIC_MAXIMUM, "10"); //$NON-NLS-1$
        // No fallback, so a fresh file carries only the commented sample of 10 and
        // getAtomicCommitMaximum returns its unknown marker.
        value = getPreferenceValue(PREF_COMMIT_ATOMIC_MAXIMUM, null);
        if (value != null) {
            preferences.addKeyValue(PREF_COMMIT_ATOMIC_MAXIMUM, value);
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // dump.exception
        preferences.addComment(Messages.PreferenceRegistry_24);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_25);

        preferences.addComment(Messages.PreferenceRegistry_26);
        preferences.addComment(Messages.PreferenceRegistry_27);
        // This block has no commented sample; the live line is always written, falling back to
        // false.
        value = getPreferenceValue(PREF_DUMP_ON_CONSOLE, Boolean.toString(DEFAULT_DUMP_ON_CONSOLE));
        preferences.addKeyValue(PREF_DUMP_ON_CONSOLE, value);

        preferences.addNewLine();
        preferences.addNewLine();

        // log.level
        preferences.addComment(Messages.PreferenceRegistry_28);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_29);

        preferences.addComment(Messages.PreferenceRegistry_30);
        preferences.addComment(Messages.PreferenceRegistry_31);
        preferences.addComment(Messages.PreferenceRegistry_32);
        preferences.addComment(Messages.PreferenceRegistry_33);
        preferences.addComment(Messages.PreferenceRegistry_34);
        preferences.addComment(Messages.PreferenceRegistry_35);
        preferences.addComment(Messages.PreferenceRegistry_36);
        preferences.addComment(Messages.PreferenceRegistry_37);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_38);
        // The sample line shows DEFAULT_LOG_LEVEL, and the live line follows only when a level has
        // been set.
        preferences.addKeyValueAsComment(PREF_LOG_LEVEL, DEFAULT_LOG_LEVEL);
        value = getPreferenceValue(PREF_LOG_LEVEL, null);
        if (value != null) {
            preferences.addKeyValue(PREF_LOG_LEVEL, value);
        }
        preferences.addNewLine();
        preferences.addNewLine();

        // trace.disable
        preferences.addComment(Messages.PreferenceRegistry_39);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_40);
            preferences.addComment(NLS.bind(Messages.PreferenceRegistry_41, "trace.disable")); //$NON-NLS-1$
            preferences.addComment(NLS.bind(Messages.PreferenceRegistry_54, "true", "false")); //$NON-NLS-1$ //$NON-NLS-2$

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_43);
        // The sample shows false although the model default is true; no live line is written until
        // the key is set.
        preferences.addKeyValueAsComment("trace.disable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        value = getPreferenceValue("trace.disable", null); //$NON-NLS-1$
        if (value != null) {
            preferences.addKeyValue("trace.disable", value); //$NON-NLS-1$
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // trace.dir
        preferences.addComment(Messages.PreferenceRegistry_44);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_45);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_46);
        // The sample directory text comes from a message rather than a literal path.
        preferences.addKeyValueAsComment("trace.dir", Messages.PreferenceRegistry_47); //$NON-NLS-1$
        value = getPreferenceValue("trace.dir", null); //$NON-NLS-1$
        if (value != null) {
            preferences.addKeyValue("trace.dir", value); //$NON-NLS-1$
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // trace.file.max_size
        preferences.addComment(Messages.PreferenceRegistry_48);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_49);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_50);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_51);
        preferences.addKeyValueAsComment("trace.file.max_size", "50000"); //$NON-NLS-1$ //$NON-NLS-2$
        // Falls back to 80000, the same value as the constructor's model, whereas the commented
        // sample above shows 50000.
        value = getPreferenceValue("trace.file.max_size", String.valueOf(80000L)); //$NON-NLS-1$
        preferences.addKeyValue("trace.file.max_size", value); //$NON-NLS-1$

        preferences.addNewLine();
        preferences.addNewLine();

        // trace.file.compress
        preferences.addComment(Messages.PreferenceRegistry_52);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_53);

        preferences.addComment();
        preferences.addComment(NLS.bind(Messages.PreferenceRegistry_54, "true", "false")); //$NON-NLS-1$ //$NON-NLS-2$

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_55);

        preferences.addKeyValueAsComment("trace.file.compress", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // Falls back to true; the commented sample shows the opposite value, false, as the setting
        // a user would change to.
        value = getPreferenceValue("trace.file.compress", String.valueOf(true)); //$NON-NLS-1$
        preferences.addKeyValue("trace.file.compress", value); //$NON-NLS-1$

        preferences.addNewLine();
        preferences.addNewLine();

        // trace.dir.max_size
        preferences.addComment(Messages.PreferenceRegistry_56);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_57);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_58);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_59);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_60);

        preferences.addKeyValueAsComment("trace.dir.max_size", "800000"); //$NON-NLS-1$ //$NON-NLS-2$
        // Falls back to 2000000, matching the model; the sample of 800000 stays commented.
        value = getPreferenceValue("trace.dir.max_size", String.valueOf(2000000L)); //$NON-NLS-1$
        preferences.addKeyValue("trace.dir.max_size", value); //$NON-NLS-1$

        preferences.addNewLine();
        preferences.addNewLine();

        // json.output
        preferences.addComment(Messages.PreferenceRegistry_61);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_62);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_63);
        preferences.addKeyValueAsComment(PREF_JSON_OUTPUT, "true"); //$NON-NLS-1$
        // Written only when set, so a fresh file leaves json.output commented and getJSONOutput
        // uses DEFAULT_JSON_OUTPUT.
        value = getPreferenceValue(PREF_JSON_OUTPUT, null); //$NON-NLS-1$
        if (value != null) {
            preferences.addKeyValue(PREF_JSON_OUTPUT, value); //$NON-NLS-1$
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // refresh.local.changes
        preferences.addComment(Messages.PreferenceRegistry_64);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_65);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_66);

        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_67);
        // Always written, falling back to true, which matches DEFAULT_REFRESH_LOCAL_CHANGES.
        value = getPreferenceValue(PREF_REFRESH_LOCAL_CHANGES, String.valueOf(true));
        preferences.addKeyValue(PREF_REFRESH_LOCAL_CHANGES, value);
        preferences.addNewLine();
        preferences.addNewLine();
        
        //date.format 	
        preferences.addComment(Messages.PreferenceRegistry_DATE);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_DATE_FORMAT);
        // Written only when non-empty. The empty fallback means an unset key produces no line, and
        // the model's display default is never written to the file.
        value = getPreferenceValue(DATE_FORMAT_CHANGE, "");  //$NON-NLS-1$
        if (value != null && value.length() > 0) {
        	preferences.addKeyValue(DATE_FORMAT_CHANGE, value);
        }
        preferences.addNewLine();
        preferences.addNewLine();

        // external.compare.2way
        preferences.addComment(Messages.PreferenceRegistry_68);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_69);
        preferences.addComment(Messages.PreferenceRegistry_70);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_71);
        preferences.addComment("Beyond Compare"); //$NON-NLS-1$
        // Passing false keeps each generated command on one comment line so it can be uncommented
        // and used as is.
        preferences.addComment(getExternalCompareToolExample("Beyond Compare", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        preferences.addComment("ClearCase Diff Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("ClearCase Diff Merge", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        preferences.addComment("DiffMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("DiffMerge", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        preferences.addComment("KDiff3"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("KDiff3", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        preferences.addComment("P4Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("P4Merge", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        preferences.addComment("WinMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("WinMerge", PREF_EXTERNAL_2WAY_COMPARE_TOOL, ToolType.TwoWay), false); //$NON-NLS-1$
        // An empty stored value counts as unset and is omitted, matching
        // getExternal2wayCompareTool, which returns null for empty.
        value = getPreferenceValue(PREF_EXTERNAL_2WAY_COMPARE_TOOL, ""); //$NON-NLS-1$
        if (value != null && value.length() > 0) {
            preferences.addKeyValue(PREF_EXTERNAL_2WAY_COMPARE_TOOL, value);
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // external.compare.3way
        preferences.addComment(Messages.PreferenceRegistry_72);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_69);
        preferences.addComment(Messages.PreferenceRegistry_73);

        preferences.addComment(Messages.PreferenceRegistry_70);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_71);
        preferences.addComment("Beyond Compare"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("Beyond Compare", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        preferences.addComment("ClearCase Diff Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("ClearCase Diff Merge", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        preferences.addComment("DiffMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("DiffMerge", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        preferences.addComment("KDiff3"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("KDiff3", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        preferences.addComment("P4Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("P4Merge", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        preferences.addComment("WinMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("WinMerge", PREF_EXTERNAL_3WAY_COMPARE_TOOL, ToolType.ThreeWay), false); //$NON-NLS-1$
        // Same omission rule as the 2-way tool, matching getExternal3wayCompareTool.
        value = getPreferenceValue(PREF_EXTERNAL_3WAY_COMPARE_TOOL, ""); //$NON-NLS-1$
        if (value != null && value.length() > 0) {
            preferences.addKeyValue(PREF_EXTERNAL_3WAY_COMPARE_TOOL, value);
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // external.merge
        preferences.addComment(Messages.PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_LABEL);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_69);
        preferences.addComment(Messages.PreferenceRegistry_EXTERNAL_RESOLVE_TOOL_DESCRIPTION);
        preferences.addComment(Messages.PreferenceRegistry_70);
        preferences.addComment();
        preferences.addComment(Messages.PreferenceRegistry_71);
        preferences.addComment("Beyond Compare"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("Beyond Compare", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        preferences.addComment("ClearCase Diff Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("ClearCase Diff Merge", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        preferences.addComment("DiffMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("DiffMerge", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        preferences.addComment("KDiff3"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("KDiff3", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        preferences.addComment("P4Merge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("P4Merge", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        preferences.addComment("WinMerge"); //$NON-NLS-1$
        preferences.addComment(getExternalCompareToolExample("WinMerge", PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ToolType.AutoResolve), false); //$NON-NLS-1$
        value = getPreferenceValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL, ""); //$NON-NLS-1$
        // Same omission rule, matching getExternalAutoResolveTool's treatment of empty as unset.
        if (value != null && !value.isEmpty()) {
            preferences.addKeyValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL, value);
        }

        preferences.addNewLine();
        preferences.addNewLine();

        // external.autoresolve.file.patterns, external.autoresolve.policy and
        // local.collision.policy are written only when set
        preferences.addComment(Messages.PreferenceRegistry_80);
        // Unlike the tool keys, an empty string is still written here, because only null
        // suppresses the line.
        value = getPreferenceValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS, null);
        if (value != null) {
            preferences.addKeyValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS, value);
        }
        preferences.addNewLine();

        preferences.addComment(Messages.PreferenceRegistry_81);
        // Written only when present, so the model's "always" default never reaches the file by
        // itself.
        value = getPreferenceValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, null);
        if (value != null) {
            preferences.addKeyValue(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, value);
        }
        preferences.addNewLine();

        // local.collision.policy has no comment block and no model. Its value is passed through
        // only when present, followed by an extra blank line.
        value = getPreferenceValue(PREF_AUTOREFRESH_POLICY, null);
        if (value != null) {
            preferences.addKeyValue(PREF_AUTOREFRESH_POLICY, value);
            preferences.addNewLine();
        }
        preferences.addNewLine();
        
        
        preferences.addComment(Messages.PreferenceRegistry_suspend);
        preferences.addComment(Messages.PreferenceRegistry_75);
        // Each lock switch is always written, falling back to false, so a fresh file shows all
        // five explicitly.
        preferences.addKeyValue(PREF_SUSPEND_RELEASE_LOCK, getPreferenceValue(PREF_SUSPEND_RELEASE_LOCK, String.valueOf(DEFAULT_SUSPEND_RELEASE_LOCK)));  
        preferences.addNewLine();
                
        preferences.addComment(Messages.PreferenceRegistry_undo);
        preferences.addComment(Messages.PreferenceRegistry_76);
        preferences.addKeyValue(PREF_UNDO_RELEASE_LOCK, getPreferenceValue(PREF_UNDO_RELEASE_LOCK, String.valueOf(DEFAULT_UNDO_RELEASE_LOCK)));  
        preferences.addNewLine();
        
        preferences.addComment(Messages.PreferenceRegistry_discard);
        preferences.addComment(Messages.PreferenceRegistry_77);
        preferences.addKeyValue(PREF_DISCARD_RELEASE_LOCK, getPreferenceValue(PREF_DISCARD_RELEASE_LOCK, String.valueOf(DEFAULT_DISCARD_RELEASE_LOCK))); 
        preferences.addNewLine();
        
        preferences.addComment(Messages.PreferenceRegistry_resume);
        preferences.addComment(Messages.PreferenceRegistry_78);
        preferences.addKeyValue(PREF_RESUME_ACQUIRE_LOCK, getPreferenceValue(PREF_RESUME_ACQUIRE_LOCK, String.valueOf(DEFAULT_RESUME_ACQUIRE_LOCK))); 
        preferences.addNewLine();
        
        preferences.addComment(Messages.PreferenceRegistry_deliver);
        preferences.addComment(Messages.PreferenceRegistry_79);
        preferences.addKeyValue(PREF_DELIVER_RELEASE_LOCK, getPreferenceValue(PREF_DELIVER_RELEASE_LOCK, String.valueOf(DEFAULT_DELIVER_RELEASE_LOCK)));
        preferences.addNewLine();
        
        preferences.addComment(Messages.PreferenceRegistry_ALLOW_MULTIPLE_SANDBOX_LOAD_LABEL);
        preferences.addComment(Messages.PreferenceRegistry_ALLOW_MULTIPLE_SANDBOX_LOAD_DESCRIPTION);
        // Always written, falling back to false.
        preferences.addKeyValue(PREF_ALLOW_MULTIPLE_SANDBOX_LOAD, getPreferenceValue(PREF_ALLOW_MULTIPLE_SANDBOX_LOAD, String.valueOf(DEFAULT_ALLOW_MULTIPLE_SANDBOX_LOAD)));
        preferences.addNewLine();
        
		preferences.addComment(Messages.PreferenceRegistry_PRINT_WIDE_OUTPUT_LABEL);
		preferences.addComment(Messages.PreferenceRegistry_PRINT_WIDE_OUTPUT_DESCRIPTION);
		// Always written, falling back to true. This is the last entry and has no trailing blank
		// line.
		preferences.addKeyValue(PREF_PRINT_WIDE_OUTPUT,
				getPreferenceValue(PREF_PRINT_WIDE_OUTPUT, String.valueOf(DEFAULT_PRINT_WIDE_OUTPUT)));
		
		try {
            // Any IOException from opening or writing is logged and swallowed. Callers such as
            // setPreference get no signal that the file was not updated, although the map still
            // holds the new value.
            preferences.print(this.source.getOutputStream());
        } catch (IOException e) {
            log.warn("IOException when generating preferences file", e); //$NON-NLS-1$
        }
    }

    @Override
    public boolean getBoolean(String name, boolean def) {
        load();
        String text = this.currentPreferences.get(name);
        if (text == null) {
            return def;
        }
        return text.trim().equalsIgnoreCase("true"); //$NON-NLS-1$
    }

    @Override
    public int getInteger(String name, int def) {
        load();
        String text = this.currentPreferences.get(name);
        if (text == null) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public int getConnectionTimeout() {
        // An unset key yields UNKNOWN_TIMEOUT, not DEFAULT_REPO_CONNECTION_TIMEOUT. The generated file writes
        // this key only when a value is set.
        return getInteger(PreferenceRegistry.PREF_REPO_CONNECTION_TIMEOUT, UNKNOWN_TIMEOUT);
    }

    @Override
    public boolean getMaskPassword() {
        // Falls back to true when the key is absent, matching the value writePreferences writes
        // into a fresh file.
        return getBoolean(PreferenceRegistry.PREF_MASK_CREDENTIALS, DEFAULT_MASK_CREDENTIALS);
    }

    @Override
    public int getContentTransferThreads() {
        return getInteger(PreferenceRegistry.PREF_CONTENT_TRANSFER_THREADS, DEFAULT_CONTENT_TRANSFER_THREADS);
    }

    @Override
    public boolean getAutoRefresh() {
        // The explicit load is redundant with the one inside getBoolean; the second call returns
        // immediately because loaded is already set.
        load();
        return getBoolean(PREF_REFRESH_LOCAL_CHANGES, DEFAULT_REFRESH_LOCAL_CHANGES);
    }

    @Override
    public int getAtomicCommitMaximum() {
        // An unset key returns UNKNOWN_ATOMIC_COMMIT_MAXIMUM, not the model's -1, since the
        // generated file writes this key only when set.
        return getInteger(PreferenceRegistry.PREF_COMMIT_ATOMIC_MAXIMUM, UNKNOWN_ATOMIC_COMMIT_MAXIMUM);
    }

    @Override
    public boolean getDumpOnConsole() {
        return getBoolean(PreferenceRegistry.PREF_DUMP_ON_CONSOLE, DEFAULT_DUMP_ON_CONSOLE);
    }

    @Override
    public Level getLogLevel() {
        load();
        Map<String, Level> mp = new HashMap<String, Level>() {
            {
                put("severe", Level.SEVERE);  //$NON-NLS-1$
                put("warning", Level.WARNING);  //$NON-NLS-1$
                put("info", Level.INFO);  //$NON-NLS-1$
                put("config", Level.CONFIG);  //$NON-NLS-1$
                put("fine", Level.FINE);  //$NON-NLS-1$
                put("finer", Level.FINER);  //$NON-NLS-1$
                put("finest", Level.FINEST);  //$NON-NLS-1$
            }
        };

        String level = this.currentPreferences.get(PreferenceRegistry.PREF_LOG_LEVEL);
        if (level == null)
            return Level.SEVERE;

        level = level.trim().toLowerCase(Locale.ENGLISH);
        for (String txtLevel : mp.keySet())
            if (txtLevel.equals(level))
                return mp.get(txtLevel);
        return Level.SEVERE;
    }

    @Override
    public boolean getJSONOutput() {
        return getBoolean(PREF_JSON_OUTPUT, DEFAULT_JSON_OUTPUT);
    }

    @Override
    public String getDateFormat() {
        load();
        return this.currentPreferences.get(DATE_FORMAT_CHANGE);
    }

    @Override
    public String getExternal2wayCompareTool() {
        load();
        String externalCompareTool = this.currentPreferences.get(PREF_EXTERNAL_2WAY_COMPARE_TOOL);
      
        if (externalCompareTool == null || externalCompareTool.length() == 0) {
            return null;
        }

        return externalCompareTool;
    }

    @Override
    public String getExternal3wayCompareTool() {
        load();
        String externalCompareTool = this.currentPreferences.get(PREF_EXTERNAL_3WAY_COMPARE_TOOL);

        if (externalCompareTool == null || externalCompareTool.length() == 0) {
            return null;
        }

        return externalCompareTool;
    }
    
    @Override
    public String getExternalAutoResolveTool() {
        load();
        String externalAutoResolveTool = this.currentPreferences.get(PREF_EXTERNAL_AUTO_RESOLVE_TOOL);

        if (externalAutoResolveTool == null || externalAutoResolveTool.isEmpty()) {
            return null;
        }

        return externalAutoResolveTool;
    }
    
    @Override
    public String getExternalAutoResolveToolFilePatterns() {
        load();
        return this.currentPreferences.get(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS);
    }
    
    @Override
    public String getExternalAutoResolveToolPolicy() {
        load();
        return this.currentPreferences.get(PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY);
    }

    @Override
    public Map<String, String> getRegistryContents() {
        load();
        return this.currentPreferences;
    }
    
    /**
     * Returns the shared static map itself; it is empty until a PreferenceRegistry has been
     * constructed.
     */
    public static Map<String, PreferenceModel> getDefaultPreferences() {
        return defaultPreferences;
    }

    @Override
    public void setPreference(String name, String value) {
        load();
        currentPreferences.put(name, value);
        writePreferences();
    }
    
    /**
     * Does not call load. Only writePreferences uses it, which runs either before the first read
     * with an empty map, or after setPreference has loaded. An empty stored string is returned as
     * is, not replaced by defaultValue.
     */
    private String getPreferenceValue(String key, String defaultValue) {
        String value = this.currentPreferences.get(key);
        value = value != null ? value : defaultValue;
        return value;
    }

	@Override
	public boolean getReleaseLockForSuspend() {
		load();
        return getBoolean(PreferenceRegistry.PREF_SUSPEND_RELEASE_LOCK, DEFAULT_SUSPEND_RELEASE_LOCK);
	}
    
	@Override
	public boolean getReleaseLockForUndo() {
		load();
        return getBoolean(PreferenceRegistry.PREF_UNDO_RELEASE_LOCK, DEFAULT_UNDO_RELEASE_LOCK);
	}
   
	@Override
	public boolean getReleaseAutoLockForDiscard() {
		load();
        return getBoolean(PreferenceRegistry.PREF_DISCARD_RELEASE_LOCK, DEFAULT_DISCARD_RELEASE_LOCK);
	}

	@Override
	public boolean getAcquireLockForResume() {
		load();
        return getBoolean(PreferenceRegistry.PREF_RESUME_ACQUIRE_LOCK, DEFAULT_RESUME_ACQUIRE_LOCK);
	}
   
	@Override
	public boolean getReleaseLockForDeliver() {
		load();
        return getBoolean(PreferenceRegistry.PREF_DELIVER_RELEASE_LOCK, DEFAULT_DELIVER_RELEASE_LOCK);
	}
    
	@Override
	public boolean getAllowMultipleSandboxLoad() {
		return getBoolean(PreferenceRegistry.PREF_ALLOW_MULTIPLE_SANDBOX_LOAD, DEFAULT_ALLOW_MULTIPLE_SANDBOX_LOAD);
	}
	
	@Override
	public boolean shouldPrintWideOutput() {
		return getBoolean(PreferenceRegistry.PREF_PRINT_WIDE_OUTPUT, DEFAULT_PRINT_WIDE_OUTPUT);
	}
}
