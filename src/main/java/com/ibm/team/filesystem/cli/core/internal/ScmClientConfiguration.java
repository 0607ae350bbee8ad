/*
 * Sets up the per-command state of the command-line client and then serves it to subcommands.
 * initialize reads the subcommand's "initpolicy" attribute, finds the user configuration directory
 * and applies permissions to it, and resolves the local data area through initializeDataArea. It
 * then builds the repository registry, alias registry, preferences and sandbox history from files
 * in that directory. Later calls resolve login details through the getConnectionInfo overloads,
 * which merge command-line options, a static per-URI cache and the repository registry, and map
 * repository UUIDs back to URIs. Output streams are created on first request and reused for the
 * rest of the command.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.internal.aliases.AliasRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IAliasRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.LocalAppDataMigrator;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil;
import com.ibm.team.filesystem.cli.core.internal.RepositoryRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.filesystem.cli.core.internal.ClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.internal.LocalContext;
import com.ibm.team.filesystem.cli.core.internal.SubcommandLoader;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.WrappingIndentingPrintStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

/**
 * Serves as both the client configuration and the alias option source; getAliasConfig returns this
 * same object.
 */
public class ScmClientConfiguration extends ClientConfiguration implements IScmClientConfiguration, AliasUtil.IAliasOptions {

    /**
     * True only when the plug-in runs in debug mode and the trips debug option equals "true" in
     * any letter case; computed once when the class loads.
     */
    public static final boolean DEBUG_TRIPS = Activator.getDefault().isDebugging()
            && "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.cli.core/debug/trips")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * This name and the next two are resolved against the configuration directory in initialize,
     * backing the preference, alias and repository registries.
     */
    public static final String PREFERENCES_FILENAME = "preferences.properties"; //$NON-NLS-1$
    public static final String ALIAS_FILENAME = "aliases"; //$NON-NLS-1$
    public static final String REPOREG_FILENAME = "repositories.txt"; //$NON-NLS-1$
    /**
     * This path and the next are relative to a scratch data area; clearPreferences deletes both,
     * the second recursively, when a scratch area is claimed.
     */
    public static final String PREFERENCES_RCP_CORE_PREFS = ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.team.filesystem.rcp.core.prefs"; //$NON-NLS-1$
    public static final String PREFERENCES_ECLIPSE_CORE_RESOURCES = ".metadata/.plugins/org.eclipse.core.resources"; //$NON-NLS-1$

    public static final String PROP_LOG = "scm_log"; //$NON-NLS-1$
    /**
     * Names of environment variables read by initLoggers: the log4j one points at a log4j
     * configuration file, the java_util_logging one at a java.util.logging properties file.
     */
    public static final String PROP_LOG4J = "log4j_properties"; //$NON-NLS-1$
    public static final String PROP_LOG_JAVA_UTIL = "java_util_logging"; //$NON-NLS-1$
    /**
     * Pattern given to FileHandler, where %g becomes the generation number, so rotation produces
     * scm0.log up to scm9.log with NUM_LOG_FILES at 10, each capped near LOG_LIMIT bytes.
     */
    public static final String LOG_PATTERN = "scm%g.log"; //$NON-NLS-1$
    public static final int LOG_LIMIT = 5000000; // max size for log files
    public static final int NUM_LOG_FILES = 10;// max number of log files
    public static final String LOG_DIR = "logs"; //$NON-NLS-1$
    /**
     * Used by the log-file filter to drop records whose source class starts with the first prefix
     * and ends with the second.
     */
    private static final String ORG_APACHE_NAME = "org.apache."; //$NON-NLS-1$
    private static final String WIRE_CLASS_NAME = ".Wire"; //$NON-NLS-1$

    /**
     * Lock guarding the static logger and file handler below, which every instance in the process
     * shares.
     */
    private static Object logObj = new Object();
    private static Logger logger = null;
    private static FileHandler logFileHandler = null;

    /**
     * Stays null for subcommands with policy none, because initialize returns before building the
     * registries and preferences.
     */
    private RepositoryRegistry repoReg;
    private AliasRegistry aliasReg;
    /**
     * Root of the local data area; null for the default policy until the WorkspaceRoot property
     * listener registered in initialize supplies one.
     */
    private File cfaRoot;
    /**
     * True in scratch mode, in which case getSandboxes reports no sandboxes.
     */
    private boolean runningInScratch;
    /**
     * Static, so login details cached by one configuration are seen by later ones in the same
     * process; keyed by the repository URI that updateConnectionInfo takes from the server.
     */
    private static HashMap<String, ConnectionInfo> cachedConnectInfo = new HashMap<String, ConnectionInfo>();
    /**
     * Per-instance map from repository UUID to URI, filled by updateConnectionInfo and
     * getRepositoryURI and pruned by removeConnectionInfo.
     */
    private HashMap<UUID, String> repoUuidToUriMap = new HashMap<UUID, String>();
    private ITypedPreferenceRegistry prefs;
    private boolean isLoggingEnabled;
    private boolean isJSONEnabled;
    /**
     * Shared by all instances and overwritten at the end of each initialize that gets past the
     * policy check.
     */
    private static File configLocation = null;
    private SandboxHistoryRegistry sandboxHistoryReg = null;

    private IndentingPrintStream outputStream = null;
    private IndentingPrintStream errorStream = null;
    private IndentingPrintStream jsonOutputStream = null;
    private IndentingPrintStream jsonErrorStream = null;

    /**
     * Accepted values for the show-UUID and show-alias options, compared case-sensitively in
     * computeShowPolicy; anything else is an argument syntax error.
     */
    private static String ALWAYS_VALUES[] = { "y", "yes" }; //$NON-NLS-1$//$NON-NLS-2$
    private static String NEVER_VALUES[] = { "n", "no" }; //$NON-NLS-1$//$NON-NLS-2$
    public enum ShowPolicy {
        ALWAYS,
        NEVER;
    }
    /**
     * Each value corresponds to one string of the subcommand's initpolicy attribute in
     * getInitPolicy and selects a branch of initializeDataArea.
     */
    private enum Policy {
        NONE, DEFAULT, ANCESTOR, ARGUMENT, URI_ARG_ANC, ARG_ANC, SCRATCH, ARGUMENT_CREATE;
    }
    /**
     * Set from the top-level command line during initialize; showAlias defaults to ALWAYS and
     * showUuids to NEVER.
     */
    private ShowPolicy showAlias;
    private ShowPolicy showUuids;

    /**
     * The policy is checked first so subcommands with policy none skip all configuration-directory
     * work, and permissions are applied to the directory before the registries that live inside it
     * are built.
     */
    @Override
    public void initialize(SubcommandLoader loader, IExecutionContext environment, IApplicationContext context,
            ISubcommandDefinition defn, List<ISubcommandDefinition> parents, ICommandLine args, ICommandLine subargs) throws CLIFileSystemClientException {
        super.initialize(loader, environment, context, defn, parents, args, subargs);

        // Publishes this configuration through CommandLineCore for the duration of the command;
        // deInitialize clears it again.
        CommandLineCore.setConfig(this);

        Policy policy = null;
        try {
            policy = getInitPolicy();
        } catch (FileSystemException e) {
            throw complain(Constants.STATUS_CONFIG_FAILURE, Messages.Application_23, e.getLocalizedMessage());
        }

        if (policy == Policy.NONE) {
            return;
        }

        IExecutionContext ctx = getContext();

        FileSystemCore.UserConfigDir configRoot;
        try {
            // The stack trace goes to stderr before the error is raised, which the other
            // configuration failures in this method do not do.
            configRoot = findConfigDirectory();
        } catch (FileSystemException e) {
            e.printStackTrace(ctx.stderr());
            throw complain(Constants.STATUS_CONFIG_FAILURE, Messages.Application_23, e.getLocalizedMessage());
        }

        // The migrator runs only when the configuration directory comes from the local
        // application-data location.
        if (configRoot.isUsingLocalAppData()) {
            LocalAppDataMigrator.migrate(configRoot);
        }

        // One permission helper is used both to prepare the configuration directory and by the
        // repository registry built below.
        HardcodedPermissionUtils permUtils = new HardcodedPermissionUtils(PlatformDetector.LauncherType.CLI, getContext().environment());

        secureConfigLocation(ctx, permUtils, configRoot.getConfigDirAsFile(), getCommandLine());

        PathPair pair;
        try {
            pair = initializeDataArea(ctx, configRoot);
        } catch (FileSystemException e) {
            // A status exception's own code is reused for the reported error; any other
            // file-system failure is reported with code 0.
            int code = 0;
            if (e instanceof FileSystemStatusException) {
                code = ((FileSystemStatusException)e).getStatus().getCode();
            }
            throw complain(code, Messages.Application_42, e.getLocalizedMessage());
        }

        // A null pair leaves both roots unset and marks the command as scratch.
        if (pair == null) {
            cfaRoot = null;
            cwd = null;
            runningInScratch = true;
        } else {
            cfaRoot = pair.cfaRoot;
            // The default policy yields a pair with a null root; the listener lets a later
            // WorkspaceRoot property change supply the root for this instance.
            if (cfaRoot == null) {
                // Since we haven't been initialized we're going to register for the workspace root in case one is set later.
                SubcommandUtil.addPropertyChangeListener(new ILightweightEventListener<SubcommandUtil.IPropertyChangeEvent>() {

                    public void handleEvent(SubcommandUtil.IPropertyChangeEvent event) {
                        // Other property names are ignored; the property value is cast to File as
                        // it stands.
                        if ("com.ibm.team.filesystem.cli.core.WorkspaceRoot".equals(event.getPropertyName())) { //$NON-NLS-1$
                            cfaRoot = (File)event.getPropertyValue();
                        }
                    }

                });
            }
            cwd = pair.cwd;
            runningInScratch = pair.isScratch;
        }

        // Every registry is backed by a file in the configuration directory, so they all follow
        // the config location chosen above.
        repoReg = new RepositoryRegistry(permUtils, new File(configRoot.getConfigDirAsFile(), REPOREG_FILENAME));
        repoReg.setAllowMigrationForRepositoryId(true);
        aliasReg = new AliasRegistry(new File(configRoot.getConfigDirAsFile(), ALIAS_FILENAME), 1000);
        prefs = new PreferenceRegistry(new PreferenceRegistry.PreferenceStreamSource(new File(configRoot.getConfigDirAsFile(), PREFERENCES_FILENAME)));
        // The show options come from the top-level command line rather than the subcommand's; see
        // computeShowPolicy.
        setShowUuids(computeShowPolicy(CommonOptions.OPT_SHOW_UUID, ShowPolicy.NEVER));
        setShowAliases(computeShowPolicy(CommonOptions.OPT_SHOW_ALIAS, ShowPolicy.ALWAYS));
        // The stored JSON preference can switch JSON output on here; setEnableJSON never switches
        // it back off.
        setEnableJSON(getPersistentPreferences().getJSONOutput());
        // Headless proxies are enabled only when the environment is a LocalContext.
        if (environment instanceof LocalContext) {
            FileSystemCore.enableHeadlessProxies();
        }
        // Logging is set up by the launcher once this configuration is initialized
        // (SubcommandLauncher.initLoggers), as for every other command.
        configLocation = configRoot.getConfigDirAsFile();
        // The sandbox history file sits beside the registries in the configuration directory,
        // whose path is also kept in the static configLocation.
        sandboxHistoryReg = new SandboxHistoryRegistry(new File(configLocation, "sandboxHistory.txt")); //$NON-NLS-1$
    }

    /**
     * Returns the platform default without looking at any config-location option;
     * findConfigDirectory is the variant that honours that option.
     */
    public static FileSystemCore.UserConfigDir getDefaultConfigDirectory() throws IOException {
        return FileSystemCore.getUserConfigDir();
    }

    /**
     * Reads the config location from the top-level arguments; when args is null or the option is
     * absent, the null path lets getConfigRoot choose its default.
     */
    private FileSystemCore.UserConfigDir findConfigDirectory() throws FileSystemException {
        String requestedPath = null;
        if (args != null) {
            if (args.hasOption(CommonOptions.OPT_CONFIG_LOCATION)) {
                requestedPath = args.getOption(CommonOptions.OPT_CONFIG_LOCATION);
            }
        }
        return SubcommandUtil.getConfigRoot(requestedPath);
    }

    /**
     * Turns each failure of mkRoot into a CLIFileSystemClientException carrying a short title and
     * a longer description; the generic permission and I/O branches log the cause first.
     */
    private void secureConfigLocation(IExecutionContext ctx, IPermissionUtil permUtils, File configRoot, ICommandLine args) throws CLIFileSystemClientException {
        try {
            boolean secured = permUtils.mkRoot(configRoot.getCanonicalPath());
            // A directory whose permissions could not be set is fatal only on platforms where the
            // helper applies and only while the SCM_ALLOW_INSECURE environment variable is absent;
            // its value is not examined.
            if (permUtils.shouldRunOnPlatform() && !secured && !ctx.environment().containsKey("SCM_ALLOW_INSECURE")) { //$NON-NLS-1$
                throw complain(Constants.STATUS_CONFIG_FAILURE, NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY_FULL_STRING, configRoot.toString()),
                        NLS.bind(Messages.SubcommandLauncher_FAILED_TO_SECURE_DIRECTORY, new String[] { "SCM_ALLOW_INSECURE", "PRGPATH", "RTC_SCRIPT_BASE" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } catch (IPermissionUtil.CannotCreateException e) {
            throw complain(Constants.STATUS_LOCAL_FS_MISCONFIGURED, NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY, configRoot.getName()),
                    NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY_FULL_STRING, configRoot.toString()));
        } catch (IPermissionUtil.CannotModifyException e) {
            throw complain(Constants.STATUS_LOCAL_FS_MISCONFIGURED, NLS.bind(Messages.SubcommandLauncher_COULD_NOT_SECURE_DIRECTORY, configRoot.getName()), NLS.bind(
                    Messages.SubcommandLauncher_COULD_NOT_SET_PERMISSIONS_ON_DIRECTORY, configRoot.toString()));
        } catch (IPermissionUtil.PermissionUtilsException e) {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
            throw complain(Constants.STATUS_LOCAL_FS_MISCONFIGURED, NLS.bind(Messages.SubcommandLauncher_ERROR_SECURING_DIRECTORY, configRoot.getName()), NLS.bind(
                    Messages.SubcommandLauncher_ERROR_SECURING_DIRECTORY_LONG, configRoot.toString(), e.getLocalizedMessage()));
        } catch (InterruptedException e) {
            throw complain(Constants.STATUS_LOCAL_FS_MISCONFIGURED, NLS.bind(Messages.SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY, configRoot.getName()), NLS.bind(
                    Messages.SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY_LONG, configRoot.toString()));
        } catch (IOException e) {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
            throw complain(Constants.STATUS_LOCAL_FS_MISCONFIGURED, NLS.bind(Messages.SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY, configRoot.getName()),
                    NLS.bind(Messages.SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY_WITH_MESSAGE, configRoot.toString(), e.getLocalizedMessage()));
        }
    }

    /**
     * Matches the exact, case-sensitive attribute string; a missing or unknown value raises an
     * internal error naming the subcommand, its contributing plug-in and the value. Example:
     * "argument/ancestor" gives ARG_ANC, while "Argument" fails.
     */
    private Policy getInitPolicy() throws FileSystemException {
        String policy = getSubcommandDefinition().getAttr("initpolicy"); //$NON-NLS-1$
        if ("none".equals(policy)) { //$NON-NLS-1$
            return Policy.NONE;
        }
        if ("default".equals(policy)) { //$NON-NLS-1$
            return Policy.DEFAULT;
        }
        if ("ancestor".equals(policy)) { //$NON-NLS-1$
            return Policy.ANCESTOR;
        }
        if ("argument".equals(policy)) { //$NON-NLS-1$
            return Policy.ARGUMENT;
        }
        if ("argument/ancestor".equals(policy)) { //$NON-NLS-1$
            return Policy.ARG_ANC;
        }
        if ("uri/argument/ancestor".equals(policy)) { //$NON-NLS-1$
            return Policy.URI_ARG_ANC;
        }
        if ("scratch".equals(policy)) { //$NON-NLS-1$
            return Policy.SCRATCH;
        }
        if ("argument-create".equals(policy)) { //$NON-NLS-1$
            return Policy.ARGUMENT_CREATE;
        }
        IConfigurationElement configElem = getSubcommandDefinition().getConfigurationElement();
        throw StatusHelper.internalError(NLS.bind(Messages.SubcommandDefinition_1, new Object[] { getSubcommandDefinition().getFullSubcommandName(), configElem.getContributor().getName(),
                policy }));
    }

    /**
     * Resolves the data-area root and current directory for the subcommand's policy, prepares the
     * Eclipse workspace root when running locally, and may register the root as a sandbox. Returns
     * null for NONE and a pair of nulls for DEFAULT; every other policy reaches the non-null
     * assertion below or throws first.
     */
    public PathPair initializeDataArea(IExecutionContext ctx, FileSystemCore.UserConfigDir configRoot) throws FileSystemException {
        Policy policy = getInitPolicy();

        // The long directory option overrides the short one when both are given.
        String argPath = subargs.getOption(CommonOptions.OPT_DIRECTORY, null);
        if (subargs.hasOption(CommonOptions.OPT_DIRECTORY_LONG_OPTION)) {
            argPath = subargs.getOption(CommonOptions.OPT_DIRECTORY_LONG_OPTION, null);
        }

        File cfaRoot = null;
        File cwd = null;
        boolean registerCfa = false;
        boolean isScratch = false;

        switch (policy) {
            case NONE:
                return null;
            case DEFAULT:
                return new PathPair(null, null, false);
            case ANCESTOR:
                // The data area must enclose the working directory; with none found the command
                // fails instead of falling back to scratch.
                String userDir = ctx.getCurrentWorkingDirectory();
                cfaRoot = SubcommandUtil.findAncestorCFARoot(userDir);
                if (cfaRoot == null) {
                    throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_2, userDir));
                }
                cwd = new File(ctx.getCurrentWorkingDirectory());
                registerCfa = true;
            break;
            case ARGUMENT:
            case ARGUMENT_CREATE:
                // Both argument policies require a directory option; verifyArg first reports a
                // configuration error if the subcommand cannot accept one at all. Once the option
                // is present, both roots are taken from the canonical working directory.
                if (argPath == null) {
                    verifyArg(getSubcommandDefinition());
                    throw StatusHelper.argSyntax(Messages.SubcommandDefinition_3);
                }
                // Go find the right values for the folder
                cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));
                // We've got the real workspace root
                cfaRoot = new File((SubcommandUtil.canonicalize(ctx.getCurrentWorkingDirectory())));
                // With no enclosing data area the directory is created; if one exists it must be
                // exactly this directory, otherwise a misconfiguration error names the enclosing
                // root.
                if (policy == Policy.ARGUMENT_CREATE) {
                    // Ensure that the directory argument is identical to the enclosing CFA root
                    File ancestorRoot = SubcommandUtil.findAncestorCFARoot(cfaRoot.getAbsolutePath());
                    if (ancestorRoot == null) {
                        // It wasn't made yet. Stamp it down.
                        if (!cfaRoot.exists() && !cfaRoot.mkdirs()) {
                            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_4, cfaRoot.getAbsolutePath()));
                        }
                    } else {
                        // Okay, see if it matches what we find now. Matching would indicate that previous data is valid.
                        if (!cfaRoot.equals(ancestorRoot)) {
                            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_5, ancestorRoot.getAbsolutePath()));
                        }
                    }
                } else if (!cfaRoot.exists()) {
                    // The workspace root does not exist.
                    throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_6, argPath));
                }
            break;
            case URI_ARG_ANC:
            case ARG_ANC:
                // Without a directory argument, an enclosing data area is used and registered; if
                // there is none, the configuration directory itself becomes a scratch root.
                if (argPath == null) {
                    cfaRoot = SubcommandUtil.findAncestorCFARoot(ctx.getCurrentWorkingDirectory());
                    if (cfaRoot == null) {
                        // The break skips registration; the scratch handling below then replaces
                        // both roots.
                        cwd = cfaRoot = configRoot.getConfigDirAsFile();
                        isScratch = true;
                        break;
                    }
                    registerCfa = true;
                    cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));
                } else {
                    // If the named ancestor lookup returns null, the assertion below raises an
                    // assertion failure.
                    cfaRoot = SubcommandUtil.findNamedAncestorCFARoot(ctx.getCurrentWorkingDirectory());
                    cwd = SubcommandUtil.canonicalize(new File(ctx.getCurrentWorkingDirectory()));
                    if (!cwd.exists()) {
                        throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_8, cwd.getAbsolutePath()));
                    }
                    registerCfa = true;
                }
            break;
            case SCRATCH:
                cwd = cfaRoot = configRoot.getConfigDirAsFile();
                isScratch = true;
            break;
        }
        // desiredRoot keeps this pre-scratch value because sandbox registration below uses it even
        // after scratch handling reassigns cfaRoot.
        Assert.isNotNull(cfaRoot);

        // Ensure that our workspace root is set on the initialized value.
        File desiredRoot = cfaRoot;
        if (isScratch) {
            File owned = null;
            // Locally, scratch areas are numbered subdirectories scratch/0, scratch/1 and so on
            // under the root, and the first whose workspace root can be initialized is claimed.
            // Example: if scratch/0 reports STATUS_WORKSPACE_IN_USE, scratch/1 is tried next.
            if (ctx.isLocal()) {
                // Try to generate a new location for the scratch root, no matter what the cfaRoot is.
                File scratchRoot = new File(cfaRoot, "scratch"); //$NON-NLS-1$
                scratchRoot.mkdirs();
                for (int i = 0; i < Integer.MAX_VALUE; ++i) {
                    File attempted = new File(scratchRoot, Integer.toString(i));
                    attempted.mkdirs();
                    // A numbered directory that still does not exist after mkdirs ends the search
                    // with a creation failure; initialization errors other than in-use are
                    // rethrown unchanged.
                    if (attempted.exists()) {
                        try {
                            SubcommandUtil.initializeEclipseWorkspaceRoot(attempted);
                            owned = attempted;
                            break;
                        } catch (CLIFileSystemClientException e) {
                            if (e.getStatus().getCode() == Constants.STATUS_WORKSPACE_IN_USE) {
                                // The location is already in use; try the next one.
                                continue;
                            }
                            throw e;
                        }
                    }
                    throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandDefinition_SCRATCH_CREATION_FAILURE, scratchRoot.getAbsolutePath()));
                }
                // Reached with owned still null only when every index up to Integer.MAX_VALUE was
                // in use.
                if (owned == null) {
                    throw StatusHelper.cfaInUse(NLS.bind(Messages.SCRATCH_UNAVAILABLE10, cfaRoot.getAbsolutePath()));
                }
                // Stored preferences and resource metadata in the claimed directory are deleted,
                // so files left there by an earlier command do not carry over.
                clearPreferences(owned);
            } else {
                // Not local: the existing Eclipse workspace root serves as the scratch area and is
                // not cleared.
                owned = SubcommandUtil.getEclipseWorkspaceRoot();
            }
            cfaRoot = owned;
            cwd = owned;
        } else {
            // Ensure that the workspace root is set on the value.
            if (ctx.isLocal()) {
                SubcommandUtil.initializeEclipseWorkspaceRoot(cfaRoot);
            }
        }

        // Registration happens only for the ancestor-based branches, and fails with an in-use
        // error when another process holds the area's lock.
        if (registerCfa) {
            try {
                SharingManager.getInstance().register(new Sandbox(new PathLocation(desiredRoot.getAbsolutePath())), true, null);
            } catch (CopyFileAreaLockedByOtherProcess process) {
                throw StatusHelper.cfaInUse(NLS.bind(Messages.SubcommandDefinition_ALREADY_LOCKED, desiredRoot.getAbsolutePath()));
            }

        }

        // For scratch runs both paths point at the claimed scratch directory.
        return new PathPair(cfaRoot, cwd, isScratch);
    }

    /**
     * Removes the core preferences file and the resources metadata folder; either missing is
     * skipped.
     */
    private static void clearPreferences(File cfa) throws FileSystemException {
        delete(new File(cfa, PREFERENCES_RCP_CORE_PREFS));
        // Clear the persistent file path data.
        delete(new File(cfa, PREFERENCES_ECLIPSE_CORE_RESOURCES));
    }

    /**
     * Depth-first: children go first because File.delete fails on a non-empty directory. A missing
     * path is skipped, and any entry that cannot be deleted stops the process with a
     * preferences-not-cleared error.
     */
    private static void delete(File f) throws FileSystemException {
        if (!f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                delete(c);
            }
        }
        if (!f.delete()) {
            throw StatusHelper.preferencesNotCleared(f);
        }
    }

    /**
     * Result of initializeDataArea; its fields are final and package-visible, read directly by
     * initialize.
     */
    public static class PathPair {
        final File cfaRoot;
        final File cwd;
        final boolean isScratch;

        public PathPair(File cfaRoot, File cwd, boolean isScratch) {
            this.cfaRoot = cfaRoot;
            this.cwd = cwd;
            this.isScratch = isScratch;
        }
    }

    /**
     * Fails with a configuration error when the subcommand's option definition declares neither
     * the short nor the long directory option.
     */
    public void verifyArg(ISubcommandDefinition defn) throws FileSystemException {
        if (!subargs.getDefinition().hasOption(CommonOptions.OPT_DIRECTORY) && !subargs.getDefinition().hasOption(CommonOptions.OPT_DIRECTORY_LONG_OPTION)) {
            throw StatusHelper.configurationFailure(NLS.bind(Messages.SubcommandDefinition_9, defn.getFullSubcommandName()));
        }
    }

    /**
     * Returns the policy given by the option, or the default value when the option is absent.
     * 
     * @throws CLIFileSystemClientException
     */
    private ShowPolicy computeShowPolicy(IOptionKey key, ShowPolicy defaultValue) throws CLIFileSystemClientException {
        // We want this to be a function of the top level, not subcommand.
        if (!args.hasOption(key)) {
            return defaultValue;
        }
        // Values must match exactly, so "Y" or "true" fall through to the syntax error. Example:
        // "yes" gives ALWAYS and "n" gives NEVER.
        String value = args.getOption(key);
        for (String always : ALWAYS_VALUES) {
            if (always.equals(value)) {
                return ShowPolicy.ALWAYS;
            }
        }
        for (String never : NEVER_VALUES) {
            if (never.equals(value)) {
                return ShowPolicy.NEVER;
            }
        }
        // The error names the option and lists all four accepted values.
        throw complain(Constants.STATUS_ARGUMENT_SYNTAX_ERROR, NLS.bind(Messages.Application_53, args.getDefinition().getOption(key).getName()), NLS.bind(Messages.Application_54,
                new Object[] { ALWAYS_VALUES[0], ALWAYS_VALUES[1], NEVER_VALUES[0], NEVER_VALUES[1] }));
    }

    /**
     * Builds, but does not throw, an ERROR status exception; title and description are joined with
     * ". ", and callers throw the result.
     */
    private CLIFileSystemClientException complain(int errorCode, String errorTitle, String errorDescription) {
        return new CLIFileSystemClientException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.cli.core", errorCode, errorTitle + ". " + errorDescription, null)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * With neither logging variable set, java.util.logging's root logger gets a rotating file
     * handler under the configuration directory's logs folder; otherwise a log4j configuration
     * file or a java.util.logging properties file is loaded. Each path holds logObj while it
     * changes the process-wide logging state.
     */
    private void initLoggers(File oldConfigLoc, File currConfigLoc) throws FileSystemException {
        final Map<String, String> env = getContext().environment();

        String propLog4j = env.get(PROP_LOG4J);
        String propJavaUtil = env.get(PROP_LOG_JAVA_UTIL);
        if ((propLog4j == null) && (propJavaUtil == null)) {
            // we'll fall through the loggers using java.util.logging, just need to store the preference
            synchronized (logObj) {
                // The first call removes console handlers from the root logger and stops parent
                // delegation, so records go only to the file handler added below.
                if (logger == null) {
                    logger = Logger.getLogger("");
                    // this prevents the log records that need to go
                    // in the log file from getting published in the console in addition to the
                    // log file that happens by default.
                    logger.setUseParentHandlers(false);

                    /* remove default console handlers so that only the log file handlers we add appear */
                    for (Handler h : logger.getHandlers()) {
                        if (h instanceof ConsoleHandler) {
                            logger.removeHandler(h);
                        }
                    }
                } else {
                    /* check if the logs need to be set to a new location */
                    if (oldConfigLoc != null && oldConfigLoc.equals(currConfigLoc)) {
                        // Same configuration directory as before: the existing file handler stays
                        // and only the level is refreshed from preferences.
                        logger.setLevel(prefs.getLogLevel());
                        return;
                    }
                    // A different directory: the old file handler is detached so the new one below
                    // takes its place.
                    if (logFileHandler != null) {
                        logger.removeHandler(logFileHandler);
                        logFileHandler = null;
                    }
                }

                // mkdir creates only the last path segment; the configuration directory above it
                // exists after initialize.
                File logDir = new File(currConfigLoc.getAbsolutePath() + File.separator + LOG_DIR);
                if (!logDir.exists()) {
                    logDir.mkdir();
                }
                String logFile = logDir.getAbsolutePath() + File.separator + LOG_PATTERN;
                try {
                    // need to use count in order to provide log rotation
                    logFileHandler = new FileHandler(logFile, LOG_LIMIT, NUM_LOG_FILES);
                    // Each record passes unless its source class matches both the org.apache
                    // prefix and the .Wire suffix.
                    logFileHandler.setFilter(new Filter() {

                        public boolean isLoggable(LogRecord record) {
                            /*
                             * drop records coming from org.apache ...Wire classes
                             */
                            String sourceClassName = record.getSourceClassName();
                            if (sourceClassName.startsWith(ORG_APACHE_NAME) && sourceClassName.endsWith(WIRE_CLASS_NAME)) {
                                return false;
                            }
                            return true;
                        }
                    });

                    logger.addHandler(logFileHandler);
                } catch (IOException e) {
                    throw StatusHelper.failure(Messages.Application_57, e);
                }

                // The level comes from the stored preferences, so prefs must already be set when
                // this runs.
                logger.setLevel(prefs.getLogLevel());

                setEnableLogging(true);
                return;
            }
        }

        // log4j wins when both variables are set; each branch applies its file only while logging
        // is not yet enabled on this instance.
        if (propLog4j != null) {
            synchronized (logObj) {
                if (!isLoggingEnabled()) {
                    final File file = new File(propLog4j);
                    // Pointing the log4j context at the file makes log4j reconfigure itself from
                    // that file.
                    LoggerContext context = (LoggerContext)LogManager.getContext(false);
                    context.setConfigLocation(file.toURI());
                    setEnableLogging(true);
                }
            }
        } else if (propJavaUtil != null) {
            synchronized (logObj) {
                if (!isLoggingEnabled()) {
                    InputStream in = null;
                    try {
                        in = new FileInputStream(new File(propJavaUtil));
                        // readConfiguration resets java.util.logging and applies the properties
                        // read from the stream.
                        java.util.logging.LogManager.getLogManager().readConfiguration(in);
                    } catch (FileNotFoundException e) {
                        throw StatusHelper.failure(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_FOUND, propJavaUtil), null);
                    } catch (IOException e) {
                        throw StatusHelper.failure(Messages.Application_57, e);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            StatusHelper.failure(Messages.Application_57, e);
                        }
                    }
                    setEnableLogging(true);
                }
            }
        }
    }

    /**
     * Null for the default policy until a root is supplied, and the claimed scratch directory when
     * running in scratch mode.
     */
    public File getEclipseWorkspaceRoot() {
        return cfaRoot;
    }

    /**
     * Uses the URI option with no default, taking credentials from command arguments and the
     * cache, with prompting allowed.
     */
    public ConnectionInfo getConnectionInfo() throws FileSystemException {
        return getConnectionInfo(null, CommonOptions.OPT_URI, true, true);
    }

    /**
     * Credential options are applied to repoUri only when no URI option is given or the given URI
     * names the same repository; otherwise fromCmdArgs is false and cached or stored details
     * decide.
     */
    public ConnectionInfo getConnectionInfo(String repoUri) throws FileSystemException {
        if ((subargs.hasOption(CommonOptions.OPT_USERNAME) || (subargs.hasOption(CommonOptions.OPT_PASSWORD_FILE)) || subargs.hasOption(CommonOptions.OPT_PASSWORD)
                || subargs.hasOption(CommonOptions.OPT_CERTIFICATE_FILE) || subargs.hasOption(CommonOptions.OPT_SMART_CARD) || subargs.hasOption(CommonOptions.OPT_KERBEROS) || subargs
                .hasOption(CommonOptions.OPT_INTEGRATED_WINDOWS))) {
            if (!subargs.hasOption(CommonOptions.OPT_URI)) {
                return getConnectionInfo(repoUri, null, true, true);
            } else {
                String uri = subargs.getOption(CommonOptions.OPT_URI);
                if (RepoUtil.isRepoUriSame(uri, repoUri, this)) {
                    return getConnectionInfo(repoUri, null, true, true);
                } else {
                    return getConnectionInfo(repoUri, null, false, true);
                }
            }
        } else {
            return getConnectionInfo(repoUri, null, false, true);
        }
    }

    public ConnectionInfo getConnectionInfo(String defaultURI, IOptionKey repoOpt, boolean fromCmdArgs, boolean fromCache) throws FileSystemException {
        return getConnectionInfo(defaultURI, repoOpt, fromCmdArgs, fromCache, true);
    }

    /**
     * Works in three stages: validate credential options, canonicalize the URI through the
     * registry and any shared connection, then fill credentials from arguments or from cache and
     * registry records. The first matching style wins, in this order: password file, certificate,
     * smart card, Kerberos or integrated Windows, then username and password.
     */
    public ConnectionInfo getConnectionInfo(String defaultURI, IOptionKey repoOpt, boolean fromCmdArgs, boolean fromCache, boolean prompt) throws FileSystemException {

        boolean hasUsername = subargs.hasOption(CommonOptions.OPT_USERNAME);
        boolean hasPassword = subargs.hasOption(CommonOptions.OPT_PASSWORD);
        boolean hasPasswordFile = subargs.hasOption(CommonOptions.OPT_PASSWORD_FILE);
        boolean hasCertFile = subargs.hasOption(CommonOptions.OPT_CERTIFICATE_FILE);
        boolean hasSmartCard = subargs.hasOption(CommonOptions.OPT_SMART_CARD);
        boolean hasKerberos = subargs.hasOption(CommonOptions.OPT_KERBEROS);
        boolean hasIntegratedWindows = subargs.hasOption(CommonOptions.OPT_INTEGRATED_WINDOWS);
        // Rejected pairs: password with password file; certificate with username, smart card or
        // Kerberos; smart card with password or password file; Kerberos with username, password or
        // password file. Integrated Windows appears in none of them.
        if (fromCmdArgs) {
            // Initial validation of the args
            if ((hasPasswordFile && hasPassword) || (hasCertFile && (hasUsername || hasSmartCard || hasKerberos)) || (hasSmartCard && (hasCertFile || hasPassword || hasPasswordFile || hasKerberos))
                    || (hasKerberos && (hasUsername || hasPassword || hasPasswordFile))) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_INVALID_ARGS, new String[] { CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD.getName(),
                        CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD_FILE.getName(), CommonOptions.OPT_CERTIFICATE_FILE.getName(), CommonOptions.OPT_PASSWORD.getName(),
                        CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_KERBEROS.getName() }));
            }
            // A bare password needs either a username or a certificate file to go with it.
            if ((hasPassword && (!hasUsername && !hasCertFile))) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_STANDALONE_PASSWORD, new String[] { CommonOptions.OPT_PASSWORD.getName(),
                        CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_CERTIFICATE_FILE.getName() }));
            }
            // With no credential option at all, the arguments carry nothing, so the flags are
            // recomputed below from cached or stored details.
            if ((!hasUsername && !hasPassword && !hasPasswordFile && !hasCertFile && !hasSmartCard && !hasKerberos && !hasIntegratedWindows)) {
                fromCmdArgs = false;
            }
        }

        IRepositoryRecord loggedInto = null;
        // A stored login record for the URI replaces it with the record's own URL.
        String repoURI = SubcommandUtil.getRepoUri(subargs, defaultURI, repoOpt);
        IRepositoryRegistry reg = getRepositoryRegistry();
        loggedInto = reg.getRecord(repoURI);
        if (loggedInto != null) {
            repoURI = loggedInto.getUrl();
        }

        // This is done so that the connection cache can be keyed on the correct URI since when coming from command args or saved db
        // we do not go through a "real" login so we can't key on the repositoryURI value coming back from the server
        // if there is an issue here with the URI and this doesn't succeed the other side will catch it anyway
        try {
            // Any failure here is swallowed, and the URI then stays as resolved from the registry.
            final ITeamRepository repo = RepoUtil.getSharedRepository(repoURI, false);
            // This value is the canonicalized one.
            repoURI = repo.getRepositoryURI();
        } catch (Exception e) {
        }

        String usernameCache = null;
        String passwordCache = null;
        String passwordFileCache = null;
        UUID userIdCache = null;
        String certificateFileCache = null;
        boolean smartCardCache = false;
        boolean kerberosCache = false;
        boolean integratedWindowsCache = false;
        String usernameKnownToServerCache = null;

        // Check to see if we already have a repo connection info cache.
        ConnectionInfo cachedInfo = cachedConnectInfo.get(repoURI);
        // The in-memory cache takes priority over the registry record; with fromCache false
        // neither is loaded, though cachedInfo is still read for smart cards below.
        if (fromCache) {
            // We have used the cached connection info if we have it.
            if (cachedInfo != null) {
                usernameCache = cachedInfo.getUsername();
                passwordCache = cachedInfo.getPassword();
                if (cachedInfo.getPasswordFile() != null) {
                    passwordFileCache = cachedInfo.getPasswordFile().toOSString();
                }
                if (cachedInfo.getCertificateFile() != null) {
                    certificateFileCache = cachedInfo.getCertificateFile().toOSString();
                }
                userIdCache = cachedInfo.getUserUUID();
                smartCardCache = cachedInfo.isSmartCard();
                kerberosCache = cachedInfo.isKerberos();
                integratedWindowsCache = cachedInfo.isIntegratedWindows();
                usernameKnownToServerCache = cachedInfo.getUsernameKnownToServer();
            } else if (loggedInto != null) {
                usernameCache = loggedInto.getUsername();
                passwordCache = loggedInto.getPassword();
                passwordFileCache = loggedInto.getPasswordFileLocation();
                certificateFileCache = loggedInto.getCertficiateLocation();
                smartCardCache = loggedInto.isSmartCard();
                userIdCache = loggedInto.getUserId();
                kerberosCache = loggedInto.isKerberos();
                integratedWindowsCache = loggedInto.isIntegratedWindows();
            }
        }

        // figure out information we now have access to and update as we log in
        if (!fromCmdArgs) {
            // When arguments are not used, the credential style is decided by what the cache or
            // registry holds; an empty password-file path counts as absent.
            hasUsername = usernameCache != null;
            hasPassword = passwordCache != null;
            hasPasswordFile = passwordFileCache != null && passwordFileCache.length() != 0;
            hasCertFile = certificateFileCache != null;
            hasSmartCard = smartCardCache;
            hasKerberos = kerberosCache;
            hasIntegratedWindows = integratedWindowsCache;
        }

        String username = null;
        String password = null;
        ILocation certificateLocation = null;
        ILocation passwordFileLocation = null;
        StringBuffer userNameBuffer = null;
        boolean isSameUser = false;
        // The username is resolved first because choosing the password file depends on it and on
        // whether it matches the cached user.
        if (hasPasswordFile) {
            userNameBuffer = new StringBuffer(1);
            isSameUser = SubcommandUtil.getUsername(subargs, usernameCache, repoURI, this, fromCmdArgs, mayInteract() && prompt, userNameBuffer);
            username = userNameBuffer.toString();

            passwordFileLocation = SubcommandUtil.getPasswordFile(subargs, username, passwordFileCache, this, fromCmdArgs, isSameUser);
            password = getPasswordFromPasswordFile(passwordFileLocation.toOSString());
        } else if (hasCertFile) {
            ILocation[] certLoction = new ILocation[1];
            isSameUser = SubcommandUtil.getCertificateFile(subargs, certificateFileCache, this, fromCmdArgs, certLoction);
            certificateLocation = certLoction[0];
            password = SubcommandUtil.getPassword(subargs, passwordCache, null, repoURI, this, fromCmdArgs, mayInteract() && prompt, isSameUser);
        } else if (hasSmartCard) {
            userNameBuffer = new StringBuffer(1);
            isSameUser = SubcommandUtil.getUsername(subargs, usernameCache, repoURI, this, fromCmdArgs, mayInteract() && prompt, userNameBuffer);
            username = userNameBuffer.toString();
            // Even with the cache disabled, a cached entry for the same smart-card user still
            // supplies the user UUID and the name known to the server.
            if (!fromCache && cachedInfo != null) {
                isSameUser = cachedInfo.isSameUser(username, true);
                if (isSameUser) {
                    userIdCache = cachedInfo.getUserUUID();
                    usernameKnownToServerCache = cachedInfo.getUsernameKnownToServer();
                }
            }
        } else if (hasKerberos || hasIntegratedWindows) {
            // nothing to do here
        } else {
            userNameBuffer = new StringBuffer(1);
            isSameUser = SubcommandUtil.getUsername(subargs, usernameCache, repoURI, this, fromCmdArgs, mayInteract() && prompt, userNameBuffer);
            username = userNameBuffer.toString();
            password = SubcommandUtil.getPassword(subargs, passwordCache, username, repoURI, this, fromCmdArgs, mayInteract() && prompt, isSameUser);
        }

        // Fields the chosen branch did not set stay null; for Kerberos and integrated Windows both
        // username and password are null.
        ConnectionInfo info = new ConnectionInfo(repoURI, username, password, passwordFileLocation, certificateLocation, hasSmartCard, hasKerberos, hasIntegratedWindows);

        // preserve the userUUID if possible
        if (isSameUser) {
            // The UUID and server-side name are copied only when the resolved user matches the
            // cached one, so a changed username yields an info without them.
            info.setUserUUID(userIdCache);
            info.setUsernameKnownToServer(usernameKnownToServerCache);
        }

        return info;
    }

    /** Used for internal infrastructure where incomplete data is OK */
    public ConnectionInfo getCachedConnectionInfo(String repoURI) {
        // Returns whatever is cached under that exact URI, possibly null, without consulting the
        // registry.
        return cachedConnectInfo.get(repoURI);
    }

    @Override
    public boolean isConnectionInfoCached(String repoURI) {
        // The in-memory cache is checked first, then the registry by exact URL; a match in either
        // counts as cached.
        ConnectionInfo cachedInfo = cachedConnectInfo.get(repoURI);
        if (cachedInfo != null) {
            return true;
        }
        IRepositoryRegistry reg = getRepositoryRegistry();
        IRepositoryRecord loggedInto = reg.getRecordByURL(repoURI);
        if (loggedInto != null) {
            return true;
        }
        return false;
    }

    @Override
    public void updateConnectionInfo(ConnectionInfo info, ITeamRepository repo) {
        // The server's URI becomes the cache key, and any entry under the requested URI is removed
        // first. Example: info requested under a URI that differs from the server's form is moved
        // to the server's form and its URI field is rewritten.
        String repoURI = repo.getRepositoryURI();
        if (!repoURI.equals(info.getURI())) {
            if (cachedConnectInfo.get(info.getURI()) != null) {
                cachedConnectInfo.remove(info.getURI());
            }
            info.setURI(repoURI);
        }
        // The user id reported by the repository is recorded as the name known to the server.
        info.setUsernameKnownToServer(repo.getUserId());
        cachedConnectInfo.put(repoURI, info);
        // Each update also records the UUID to URI mapping that getRepositoryURI reads first.
        repoUuidToUriMap.put(repo.getId(), repo.getRepositoryURI());
    }

    @Override
    public void removeConnectionInfo(String repoURI) {
        if (cachedConnectInfo.get(repoURI) != null) {
            cachedConnectInfo.remove(repoURI);
        }
        // Only the first UUID found mapped to this URI is removed.
        if (repoUuidToUriMap.values().contains(repoURI)) {
            UUID repositoryId = null;
            for (Map.Entry<UUID, String> entry : repoUuidToUriMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(repoURI)) {
                    repositoryId = entry.getKey();
                    break;
                }
            }
            repoUuidToUriMap.remove(repositoryId);
        }
    }

    public IRepositoryRegistry getRepositoryRegistry() {
        return repoReg;
    }

    @Override
    public AliasUtil.IAliasOptions getAliasConfig() {
        return this;
    }

    @Override
    public IAliasRegistry getAliasRegistry() {
        return aliasReg;
    }

    /**
     * Interaction is allowed unless the top-level disallow-interaction option is present;
     * getConnectionInfo also combines this with its prompt flag.
     */
    public boolean mayInteract() {
        return !getCommandLine().hasOption(CommonOptions.OPT_DISALLOW_INTERACTION);
    }

    @Override
    public void deInitialize() {
        super.deInitialize();
        // Clear it when the command completes.
        CommandLineCore.setConfig(null);

    }

    public void setShowUuids(ShowPolicy policy) {
        this.showUuids = policy;
    }

    public void setShowAliases(ShowPolicy policy) {
        this.showAlias = policy;
    }

    public IClientConfiguration getClientConfiguration() {
        return this;
    }

    /**
     * True only for ALWAYS; a policy still unset before initialize counts as not shown.
     */
    public boolean showAlias() {
        if (showAlias == ShowPolicy.ALWAYS) {
            return true;
        }
        return false;
    }

    public boolean showUuid() {
        if (showUuids == ShowPolicy.ALWAYS) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the directory again from the arguments instead of reusing the value found during
     * initialize.
     */
    public File getConfigDirectory() throws FileSystemException {
        return findConfigDirectory().getConfigDirAsFile();
    }

    /**
     * No sandbox is reported in scratch mode or when no root is known; otherwise exactly one
     * sandbox at the data-area root.
     */
    public ISandbox[] getSandboxes() {
        if (runningInScratch || cfaRoot == null) {
            return new ISandbox[0];
        }
        return new ISandbox[] { new Sandbox(new PathLocation(cfaRoot.getAbsolutePath())) };
    }

    /**
     * The no-mask option on the top-level line overrides the stored preference.
     */
    public boolean mayMaskPassword() {
        ICommandLine args = getCommandLine();
        if (args != null && args.hasOption(CommonOptions.OPT_NO_MASK)) {
            return false;
        }
        return prefs.getMaskPassword();
    }

    public ITypedPreferenceRegistry getPersistentPreferences() {
        return this.prefs;
    }

    public void setEnableLogging(boolean enableLogging) {
        isLoggingEnabled = enableLogging;
    }

    public boolean isLoggingEnabled() {
        return isLoggingEnabled;
    }

    /**
     * Only ever switches JSON on; passing false leaves an earlier true in place.
     */
    public void setEnableJSON(boolean enableJSON) {
        if (enableJSON) {
            isJSONEnabled = true;
        }
    }

    public boolean isJSONEnabled() {
        return isJSONEnabled;
    }

    /**
     * The string must be in the form UUID.valueOf accepts.
     */
    public String getRepositoryURI(String repositoryId, String defaultURI) throws FileSystemException {
        return getRepositoryURI(UUID.valueOf(repositoryId), defaultURI);
    }

    /**
     * Lookup order: this instance's UUID map, a shared connection, the repository registry, then
     * defaultURI. Every hit except the default is stored in the map, so a second call for the same
     * UUID returns from the first step.
     */
    public String getRepositoryURI(UUID repositoryId, String defaultURI) throws FileSystemException {

        if (repositoryId == null) {
            throw new IllegalArgumentException();
        }

        // try our cache first
        String repositoryURI = repoUuidToUriMap.get(repositoryId);
        if (repositoryURI != null) {
            return repositoryURI;
        }

        // now try a shared connection, if one exists - search by repositoryId value
        ITeamRepository repo = RepoUtil.getTeamRepository(repositoryId);
        if (repo != null) {
            repoUuidToUriMap.put(repositoryId, repo.getRepositoryURI());
            return repo.getRepositoryURI();
        }

        // see if it is in the repository registry
        IRepositoryRecord repoRecord = repoReg.getRecordByRepositoryId(repositoryId);
        if (repoRecord != null) {
            repoUuidToUriMap.put(repositoryId, repoRecord.getUrl());
            return repoRecord.getUrl();
        }

        // try the default URI
        if (defaultURI == null) {
            // Fails only when every source misses and no default is given.
            throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY, repositoryId.getUuidValue()));
        }
        return defaultURI;
    }

    public ISandboxHistoryRegistry getSandboxHistoryRegistry() {
        return sandboxHistoryReg;
    }

    // looks at the password file and returns password represented by the file as a string
    public String getPasswordFromPasswordFile(String passwordFileLoc) throws CLIFileSystemClientException {

        // A null location returns null without touching the file system.
        if (passwordFileLoc != null) {
            File file = new File(passwordFileLoc);
            FileInputStream fis = null;
            String encryptedPasswd = null;
            try {

                fis = new FileInputStream(file);

                // The whole file is read into one buffer sized by the file length and decoded as
                // UTF-8.
                byte[] data = new byte[(int)file.length()];
                fis.read(data);
                encryptedPasswd = new String(data, "UTF-8"); //$NON-NLS-1$

            } catch (FileNotFoundException e) {
                throw StatusHelper.permissionFailure(NLS.bind(Messages.ClientConfiguration_UNABLE_TO_GET_PASSWORD, e.getMessage()));
            } catch (IOException e) {
                throw StatusHelper.ioException(NLS.bind(Messages.ClientConfiguration_UNABLE_TO_GET_PASSWORD, e.getMessage()));
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
                    }
                }
            }
            // The stored text is turned back into the clear password by the repository record
            // helper, the reverse of what generatePasswordFile writes.
            return RepositoryRegistry.RepositoryRecord.deobfuscatePassword(encryptedPasswd);
        }

        return null;
    }

    /**
     * Writes the password in the form RepositoryRecord stores it, as UTF-8, replacing any existing
     * file at that path; getPasswordFromPasswordFile reverses this.
     */
    public static void generatePasswordFile(String absolutePath, String passwordToStore) throws CLIFileSystemClientException {

        PrintWriter writer = null;

        try {
            File file = new File(absolutePath);
            writer = new PrintWriter(file, "UTF-8"); //$NON-NLS-1$
            String encryptedPassword = RepositoryRegistry.RepositoryRecord.obfuscatePassword(passwordToStore);
            writer.print(encryptedPassword);
        } catch (FileNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.ClientConfiguration_UNABLE_TO_FIND_FILE, e.getMessage()));
        } catch (UnsupportedEncodingException e) {
            throw StatusHelper.unexpectedFailure(e.getMessage());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Created on first use: wraps to the terminal width unless the subcommand's wide option or the
     * wide-output preference is set, and that choice is fixed for later calls.
     */
    @Override
    public IndentingPrintStream getWrappedOutputStream() {
        if (outputStream == null) {
            if (!getSubcommandCommandLine().hasOption(CommonOptions.OPT_WIDE) && !getPersistentPreferences().shouldPrintWideOutput()) {
                outputStream = new WrappingIndentingPrintStream(getContext().stdout(), SubcommandUtil.getTerminalWidth(this));
            } else {
                outputStream = new IndentingPrintStream(getContext().stdout());
            }
        }
        return outputStream;
    }

    /**
     * Same rule as the output stream, applied to stderr.
     */
    @Override
    public IndentingPrintStream getWrappedErrorStream() {
        if (errorStream == null) {
            if (!getSubcommandCommandLine().hasOption(CommonOptions.OPT_WIDE) && !getPersistentPreferences().shouldPrintWideOutput()) {
                errorStream = new WrappingIndentingPrintStream(getContext().stderr(), SubcommandUtil.getTerminalWidth(this));
            } else {
                errorStream = new IndentingPrintStream(getContext().stderr());
            }
        }
        return errorStream;
    }

    /**
     * Plain stream over stdout without line wrapping, created on first use and reused.
     */
    @Override
    public IndentingPrintStream getOutputStream() {
        if (jsonOutputStream == null) {
            jsonOutputStream = new IndentingPrintStream(getContext().stdout());
        }
        return jsonOutputStream;
    }

    /**
     * Plain stream over stderr without line wrapping, created on first use and reused.
     */
    @Override
    public IndentingPrintStream getErrorStream() {
        if (jsonErrorStream == null) {
            jsonErrorStream = new IndentingPrintStream(getContext().stderr());
        }
        return jsonErrorStream;
    }
}
