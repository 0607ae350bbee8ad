/*
 * Turns a command line into one subcommand run and an exit code. doStart parses the global options
 * and the command name with CLIParser, walks parent definitions down to a leaf using the leftover
 * arguments, and parses those against the leaf's own options. For subcommands not built on
 * AbstractSubcommand, it then prepares and secures the config directory. The private run builds a
 * client configuration, sets up logging, fills in missing repository selectors and calls the
 * subcommand. Every failure goes through complain, which records the exit code in returnValue and
 * throws InternalErrorException; the public run turns that exception back into the recorded code.
 * Logging state is static and guarded by lock, so it carries over between launchers in the same
 * JVM.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.CLIParser;
import com.ibm.team.filesystem.cli.core.cliparser.CommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.CommandLineArgument;
import com.ibm.team.filesystem.cli.core.cliparser.HaltingPositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLineArgument;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.OptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ArgumentOverflowException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ArgumentUnderflowException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedArgumentException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedOptException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.UnknownOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.LocalAppDataMigrator;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil;
import com.ibm.team.filesystem.cli.core.internal.RepositoryRegistry;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

/**
 * An instance keeps its exit code in returnValue, and the loader is set only inside doStart, so
 * showHelp and the private run work only after doStart has begun.
 */
public class SubcommandLauncher {

	/**
	 * Top-level command names chosen when no command is given but --help or --version is; help is
	 * also shown before several syntax errors.
	 */
	private static final String SUBCOMMAND_HELP = "help";
	private static final String SUBCOMMAND_VERSION = "version";

	/**
	 * The %g in the pattern is the java.util.logging generation number, so with NUM_LOG_FILES of
	 * 10 the files run from scm0.log to scm9.log, each rotated at LOG_LIMIT bytes.
	 */
	private static final String LOG_PATTERN = "scm%g.log";
	private static final int LOG_LIMIT = 5000000;
	private static final int NUM_LOG_FILES = 10;
    /**
     * Directory created under the configuration directory to hold the rotating scm%g.log files.
     */
    public static final String LOG_DIR = "logs";
	
	/**
	 * Takes no value (arity 0); if present without a command name, doStart runs the help
	 * subcommand.
	 */
	public static NamedOptionDefinition OPT_HELP = new NamedOptionDefinition(
			"h", "help", 0);
	public static final IOptionKey OPT_DISALLOW_INTERACTION = new OptionKey(
			"non-interactive");
	public static final IOptionKey OPT_CONFIG_LOCATION = new OptionKey(
			"config");
	public static final IOptionKey OPT_DRY_RUN = new OptionKey("dry-run");
	public static final IOptionKey OPT_NO_MASK = new OptionKey("no-mask");
	/**
	 * First positional argument, naming the command; the arguments after it are read back through
	 * getUnconsumedArgs to walk the subcommand tree and parse the subcommand's options.
	 */
	public static HaltingPositionalOptionDefinition OPT_SUBCOMMAND_NAME = new HaltingPositionalOptionDefinition(
			"command", 0, 1);

	/**
	 * Sentinel that returnValue holds until complain, returnValue() or a successful private run
	 * sets it; the public run asserts it was replaced.
	 */
	public static final int UNINITIALIZED_RETURN_CODE = -1;
	
	public static final IOptionKey OPT_SHOW_UUID = new OptionKey("show-uuid");
    public static final IOptionKey OPT_SHOW_ALIAS = new OptionKey("show-alias");
	/**
	 * Checked only for presence: when set, complain and returnValue print errors straight to err
	 * and do not record a terminating error on the context.
	 */
	private static final String PROP_SHOW_ERRORS = "scm.show.own.errors";
	/**
	 * Environment keys read by initLoggers: scm_log must be exactly "1" to turn on built-in file
	 * logging, while the other two name properties files for log4j or java.util.logging.
	 */
	public static final String PROP_LOG = "scm_log";
	public static final String PROP_LOG4J = "log4j_properties";
	public static final String PROP_LOG_JAVA_UTIL = "java_util_logging";	
	
    /**
     * Passed to SubcommandLoader.getScope, which picks the set of commands this launcher can
     * resolve.
     */
    private final String subcommandGroup;
    /**
     * Assigned at the start of doStart and used by showHelp and by
     * ScmClientConfiguration.initialize.
     */
    private SubcommandLoader loader;
    /**
     * Static, so each new launcher redirects it for all launchers; the static writeChildStatuses
     * prints messages through it.
     */
    private static PrintStream err;
    
    /**
     * Stays true once any logging setup has succeeded in this JVM, so a later run with logging off
     * knows it must switch the root logger to Level.OFF.
     */
    private static boolean loggingEnabled;
    /**
     * Root logger holding the built-in FileHandler; null means no handler is installed, so the
     * next run with logging on installs one again.
     */
    private static Logger logger = null; 
    /**
     * Serializes changes to the static logger, loggingEnabled and the global logging configuration
     * between launchers.
     */
    private static Object lock = new Object();
    
    /**
     * Stores the group used to scope subcommand lookup and replaces the shared err stream.
     */
    public SubcommandLauncher(String subcommandGroup, PrintStream err) {
        this.subcommandGroup = subcommandGroup;
        SubcommandLauncher.err = err;
    }

	/**
	 * Returns the code that doStart left in returnValue. An InternalErrorException means the error
	 * was already reported, so only the code is returned. Other exceptions get a general message
	 * and a stack trace and are rethrown, with a Throwable wrapped in RuntimeException.
	 */
	public int run(IExecutionContext env, IApplicationContext appContext,
				 IProgressMonitor progressMonitor) throws Exception {
		if (IClientConfiguration.DEBUG_TIMING) {
            SubcommandUtil.printDebugTiming(env, "Entering Application.start()", env.stderr());
		}

		try {
			doStart(env, appContext, progressMonitor);
			// Only checked when assertions are enabled; it confirms that a normal return from
			// doStart always set an exit code.
			assert returnValue != UNINITIALIZED_RETURN_CODE;
			return returnValue;
		} catch (InternalErrorException e) {
			// No output here, because complain or returnValue() already reported the error and set
			// the code.
			return returnValue;
		} catch (Exception e) {
			err.println(Messages.Application_0);
			e.printStackTrace(env.stderr());
			throw e;
		} catch (Throwable t) {
			err.println(Messages.Application_0);
			t.printStackTrace(env.stderr());
			throw new RuntimeException(t);
		} finally {
			// In debug mode with the plug-in's debug/output option set to "true", the
			// eclipse.exitdata system property is echoed to err, whatever the outcome.
			if (Activator.getDefault().isDebugging()) {
				if ("true".equalsIgnoreCase(Platform
						.getDebugOption("com.ibm.team.filesystem.cli.core/debug/output"))) {
					String prop = System.getProperty("eclipse.exitdata");
					if (prop != null)
						err.println(prop);
				}
			}
		}
	}

	/**
	 * Runs the top-level help subcommand through the private run, passing null for the application
	 * context, path pair, parents and subargs; args is null when the global parse failed. Callers
	 * throw complain right after, which overwrites the 0 that a successful help run stores in
	 * returnValue.
	 */
	private void showHelp(IExecutionContext ctx,
			HardcodedPermissionUtils permUtils, ICommandLine args)
					throws InternalErrorException {
		final ISubcommandDefinition help = loader
				.loadToplevel(SUBCOMMAND_HELP);
		final ISubcommand helpSubCmd;
		try {
			helpSubCmd = help.loadSubcommand();
		} catch (ISubcommandDefinition.LoadSubcommandException e) {
			throw complain(ctx, Constants.STATUS_INTERNAL_ERROR, NLS.bind(
					Messages.Application_45,
					SubcommandUtil.getExecutionString(help)),
					e.getLocalizedMessage());
		}
		// A definition that loads but yields no subcommand object is reported as an internal
		// error, not a configuration failure.
		if (helpSubCmd == null) {
			throw complain(ctx, Constants.STATUS_INTERNAL_ERROR,
					Messages.Application_46, Messages.Application_47);
		}
		run(ctx, null /* appContext */, permUtils, help, null /* pair */,
				null /* parents */, args, null /* subargs */, helpSubCmd);
	}

	/**
	 * Exit code returned by the public run; written by complain, returnValue() and the private
	 * run.
	 */
	private int returnValue = UNINITIALIZED_RETURN_CODE;
	
	/**
	 * The steps must run in order: the loader is set up first, then the global options are parsed,
	 * the command is resolved, subcommand options are parsed and the implementation is loaded.
	 * Then, for subcommands not built on AbstractSubcommand, the config directory is found,
	 * migrated and secured. Last, the private run executes the subcommand. Each failure goes out
	 * through complain, so the caller sees only InternalErrorException or
	 * CLIFileSystemClientException.
	 */
	public void doStart(IExecutionContext ctx,
			IApplicationContext legacyContext, IProgressMonitor progressMonitor)
					throws InternalErrorException, CLIFileSystemClientException {
		// parse arguments
		ICommandLine args = null;
		String cmdName = null;
		
		// Must come before any showHelp call, because showHelp loads the help command through this
		// loader.
		loader = SubcommandLoader.getScope(this.subcommandGroup, ctx.stderr());
		// Permission helper for the CLI launcher type, built from the process environment; it is
		// used later to secure the config directory and is handed to ClientConfiguration.
		final HardcodedPermissionUtils permUtils = new HardcodedPermissionUtils(
				PlatformDetector.LauncherType.CLI, ctx.environment());
		try {
			args = parseCommandLine(ctx);
			// Null when no positional command name was given, for example for a bare --help or
			// --version.
			cmdName = args.getOption(OPT_SUBCOMMAND_NAME, null);
		} catch (UnknownOptionException e) {
			throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
			                          Messages.Application_36, 
			                          NLS.bind(Messages.Application_CONCATENATE, 
			                              NLS.bind(Messages.Application_4, e.getOption()), 
			                              NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (ArgumentUnderflowException e) {
			// Help is printed before the error, with null args because parsing did not produce a
			// command line.
			showHelp(ctx, permUtils, null);
			throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
			                          Messages.Application_28, 
			                          NLS.bind(Messages.Application_CONCATENATE, 
			                              Messages.Application_5, 
			                              NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (MalformedOptException e) {
			throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
			                          Messages.Application_29, 
			                          NLS.bind(Messages.Application_CONCATENATE, 
			                              NLS.bind(Messages.Application_6, e.getOption()), 
			                              NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (MalformedArgumentException e) {
			throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
			                          Messages.Application_MALFORMED_ARGUMENT, 
			                          NLS.bind(Messages.Application_CONCATENATE, 
			                              NLS.bind(Messages.Application_INVALID_SELECTOR, e.getArgument()), 
			                              NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (MalformedCommandLineException e) {
			// Malformed or conflicting option definitions are reported as internal errors with a
			// stack trace, unlike the user syntax errors above, which get only a message.
			e.printStackTrace(ctx.stderr());
			throw complain(ctx, Constants.STATUS_INTERNAL_ERROR,
					Messages.Application_30, e.getLocalizedMessage());
		} catch (ConflictingOptionException e) {
			e.printStackTrace(ctx.stderr());
			throw complain(ctx, Constants.STATUS_INTERNAL_ERROR,
					Messages.Application_31, e.getLocalizedMessage());
		} catch (IOException e) {
            e.printStackTrace(ctx.stderr());
            throw complain(ctx, Constants.STATUS_INTERNAL_ERROR, 
                                      Messages.Application_57, e.getLocalizedMessage());
        }
		// Without a command name, --version is checked before --help, so giving both runs version;
		// giving neither prints help and fails with a syntax error.
		if (cmdName == null) {
			if (args.hasOption(CommonOptions.OPT_VERSION)) {
				cmdName = SUBCOMMAND_VERSION;
			} else if (args.hasOption(OPT_HELP)) {
				cmdName = SUBCOMMAND_HELP;
			} else {
				showHelp(ctx, permUtils, args);
				throw complain(
						ctx,
						Constants.STATUS_ARGUMENT_SYNTAX_ERROR,
						Messages.Application_32,
						NLS.bind(Messages.Application_7,
															CommonOptions.OPT_VERSION.getName(), OPT_HELP.getName())
								);
			}
		}
		// A null definition means the name is not a top-level command; that case exits with the
		// literal code 12.
		ISubcommandDefinition defn = loader.loadToplevel(cmdName);
		if (defn == null) {
			showHelp(ctx, permUtils, args);
			throw complain(ctx, 12,
					Messages.Application_33, NLS.bind(Messages.Application_8,
							cmdName));
		}
		// walk down the subcommand tree
		List<String> unconsumed = args.getUnconsumedArgs();
		// Collects every parent definition from the top down. For arguments "a b c" where a is a
		// parent and b a leaf, the loop leaves parents = [a], defn = b and unconsumed = [c], so
		// only "c" reaches the subcommand parse below.
		LinkedList<ISubcommandDefinition> parents = new LinkedList<ISubcommandDefinition>();
		String childName;
		while (defn.isParent()) {
			parents.add(defn);
			// A parent with no further argument cannot choose a child, so the error lists the
			// subcommands available under it.
			if (unconsumed.size() < 1) {
				CharSequence subcommands = SubcommandUtil
						.getExecutionString(defn);
				throw complain(
						ctx,
						Constants.STATUS_ARGUMENT_SYNTAX_ERROR,
						NLS.bind(Messages.Application_49, subcommands),
						NLS.bind(Messages.Application_CONCATENATE, 
						             Messages.Application_50,
									 NLS.bind(Messages.Application_2, ctx.getAppName(), subcommands)));
			}
			// Taking the child name off this list keeps it out of the arguments that
			// parseSubCommandLine reads from getUnconsumedArgs.
			childName = unconsumed.remove(0);
			try {
				// An unknown child can show up in two ways: an IllegalArgumentException from
				// getChild gives a syntax error, and a null result gives exit code 12.
				defn = defn.getChild(childName);
			} catch (IllegalArgumentException e) {
				throw complain(
						ctx,
						Constants.STATUS_ARGUMENT_SYNTAX_ERROR,
						Messages.Application_52,
						NLS.bind(Messages.Application_CONCATENATE,
								 NLS.bind(Messages.Application_51, childName),
								 NLS.bind(Messages.Application_2, ctx.getAppName(),
										               SubcommandUtil.getExecutionString(defn))));
			}
			if (defn == null) {
				throw complain(ctx, 12,
						Messages.Application_33, NLS.bind(
								Messages.Application_9, childName));
			}
		}

		ICommandLine subargs = null;
		if (args != null) {
			try {
				// The leaf definition's own option table is applied to the arguments left after
				// the command names.
				subargs = parseSubCommandLine(defn, args.getUnconsumedArgs());
			} catch (ISubcommandDefinition.LoadOptionsException e) {
				// The message comes from the exception's cause, so a LoadOptionsException is
				// expected to wrap the real failure.
				throw complain(ctx, Constants.STATUS_CONFIG_FAILURE,
						NLS.bind(Messages.Application_35,
								SubcommandUtil.getExecutionString(defn)), e
								.getCause().getLocalizedMessage());
			} catch (ArgumentOverflowException e) {
				throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
				                          Messages.Application_36, 
				                          NLS.bind(Messages.Application_CONCATENATE, 
				                              NLS.bind(Messages.Application_11,SubcommandUtil.getExecutionString(defn), 
				                                  e.getExtraArgument()), 
				                              NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
			} catch (ArgumentUnderflowException e) {
				throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
				                          Messages.Application_36, 
				                          NLS.bind(Messages.Application_CONCATENATE, 
				                              NLS.bind(Messages.Application_12, SubcommandUtil.getExecutionString(defn),
				                                  StringUtil.listToString(e.getMissingArguments())), 
				                              NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
			} catch (UnknownOptionException e) {
				throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
				                          Messages.Application_36, 
				                          NLS.bind(Messages.Application_CONCATENATE, 
				                              NLS.bind(Messages.Application_13, SubcommandUtil.getExecutionString(defn), 
				                              e.getOption()), 
				                              NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
			} catch (MalformedOptException e) {
				throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
				                          Messages.Application_36, 
				                          NLS.bind(Messages.Application_CONCATENATE, 
				                              NLS.bind(Messages.Application_14, e.getOption()), 
				                              NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
			} catch (MalformedCommandLineException e) {
				// Here a malformed command line counts as a user syntax error, while at the global
				// level it counts as an internal error.
				throw complain(ctx, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, 
				                          Messages.Application_36, 
				                          NLS.bind(Messages.Application_CONCATENATE, 
				                              e.getLocalizedMessage(), 
				                              NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
			} catch (ConflictingOptionException e) {
				e.printStackTrace(ctx.stderr());
				throw complain(ctx, Constants.STATUS_INTERNAL_ERROR, 
				                          NLS.bind(Messages.Application_41, SubcommandUtil.getExecutionString(defn)), e.getLocalizedMessage());
			}
		}
		final ISubcommand subcmd;
		try {
			// Loading the implementation can fail separately from loading its options; that
			// failure is reported as a configuration failure.
			subcmd = defn.loadSubcommand();
		} catch (ISubcommandDefinition.LoadSubcommandException e) {
			throw complain(ctx, Constants.STATUS_CONFIG_FAILURE, NLS.bind(
					Messages.Application_43,
					SubcommandUtil.getExecutionString(defn)), e
					.getLocalizedMessage());
		}

		// A subcommand built on AbstractSubcommand prepares the config directory and its data area
		// through its ScmClientConfiguration.
		SubcommandDefinition.PathPair pair = null;
		// Subcommands not built on AbstractSubcommand get their config directory located,
		// migrated, secured and the definition initialized here, and the resulting PathPair goes
		// to ClientConfiguration.
		if (!(subcmd instanceof AbstractSubcommand)) {
			FileSystemCore.UserConfigDir configRoot;
			try {
				// Uses the --config path when given; otherwise SubcommandUtil.getConfigRoot
				// receives null and picks the default location.
				configRoot = findConfigDirectory(args);
			} catch (FileSystemException e) {
				e.printStackTrace(ctx.stderr());
				throw complain(
						ctx,
						Constants.STATUS_CONFIG_FAILURE,
						"Could not initialize preferences", e
								.getLocalizedMessage());
			}
		
			// Migrate any files from LocalAppData
			// after determining what the configRoot is going to be.
			if (configRoot.isUsingLocalAppData()) {
				LocalAppDataMigrator.migrate(configRoot);
			}
		
			// Runs before the definition is initialized, so a config directory that cannot be
			// secured stops the run before that happens.
			secureConfigLocation(ctx, permUtils, configRoot.getConfigDirAsFile(), args);
		
			try {
				// Subcommands on this path are expected to have a SubcommandDefinition, whose
				// initialize returns the PathPair used later by ClientConfiguration.
				pair = ((SubcommandDefinition) defn).initialize(ctx, configRoot, args,
						subargs);
			} catch (FileSystemException e) {
				// The exit code is 0 unless the exception carries an IStatus, in which case that
				// status code is used.
				int code = 0;
				if ((Object) e instanceof FileSystemStatusException) {
					FileSystemStatusException statusEx = (FileSystemStatusException) (Object) e;
					code = statusEx.getStatus().getCode();
				}
				throw complain(ctx, code, Messages.Application_42, e
						.getLocalizedMessage());
			}
		}
		if (IClientConfiguration.DEBUG_TIMING) {
			SubcommandUtil.printDebugTiming(ctx, NLS.bind(Messages.Application_16,ctx.getAppName()), ctx.stderr());
		}
		// Runs only when every earlier step succeeded; on success the private run leaves
		// returnValue at 0.
		run(ctx, legacyContext, permUtils, defn, pair, parents, args, subargs,
				subcmd);
		if (IClientConfiguration.DEBUG_TIMING) {
			SubcommandUtil.printDebugTiming(ctx, NLS.bind(Messages.Application_17,ctx.getAppName()), ctx.stderr());
		}
	}

    /**
     * mkRoot creates the directory and reports whether it could be secured. An unsecured directory
     * stops the run only when the permission helper says its checks apply on this platform and the
     * environment has no SCM_ALLOW_INSECURE key. Each exception is mapped to
     * STATUS_LOCAL_FS_MISCONFIGURED with a short and a long message.
     */
    private void secureConfigLocation(IExecutionContext ctx, final IPermissionUtil permUtils, final File configRoot, final ICommandLine args)
                throws InternalErrorException {
        try {
            // getCanonicalPath may throw IOException, which is caught by the last handler below.
            final boolean secured = permUtils.mkRoot(configRoot.getCanonicalPath());
            if (permUtils.shouldRunOnPlatform() && !secured) {
                // containsKey means the key's presence alone allows an insecure directory, even
                // with an empty value.
                if (!ctx.environment().containsKey("SCM_ALLOW_INSECURE")) {
                    throw complain(ctx, Constants.STATUS_CONFIG_FAILURE, 
                                       NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY_FULL_STRING, configRoot.toString()), 
                                       NLS.bind(Messages.SubcommandLauncher_FAILED_TO_SECURE_DIRECTORY, 
                                           new String[] { "SCM_ALLOW_INSECURE", "PRGPATH", "RTC_SCRIPT_BASE" }));
                }
            }
        } catch (IPermissionUtil.CannotCreateException e) {
            throw complain(ctx, Constants.STATUS_LOCAL_FS_MISCONFIGURED, 
            			NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY, configRoot.getName()), 
            			NLS.bind(Messages.SubcommandLauncher_COULD_NOT_CREATE_DIRECTORY_FULL_STRING, configRoot.toString()));
        } catch (IPermissionUtil.CannotModifyException e) {
            throw complain(ctx, Constants.STATUS_LOCAL_FS_MISCONFIGURED, 
            			NLS.bind(Messages.SubcommandLauncher_COULD_NOT_SECURE_DIRECTORY, configRoot.getName()), 
            			NLS.bind(Messages.SubcommandLauncher_COULD_NOT_SET_PERMISSIONS_ON_DIRECTORY, configRoot.toString()));
        } catch (IPermissionUtil.PermissionUtilsException e) {
            // General permission errors and I/O errors are also written to the log before being
            // reported.
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
            throw complain(ctx, Constants.STATUS_LOCAL_FS_MISCONFIGURED, 
                               NLS.bind(Messages.SubcommandLauncher_ERROR_SECURING_DIRECTORY, configRoot.getName()), 
            			       NLS.bind(Messages.SubcommandLauncher_ERROR_SECURING_DIRECTORY_LONG, configRoot.toString(), e.getLocalizedMessage()));
        } catch (InterruptedException e) {
            throw complain(ctx, Constants.STATUS_LOCAL_FS_MISCONFIGURED, 
			        NLS.bind(Messages.SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY, configRoot.getName()), 
			        NLS.bind(Messages.SubcommandLauncher_INTERRUPTION_SECURING_DIRECTORY_LONG, configRoot.toString()));
        } catch (IOException e) {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
            throw complain(ctx, Constants.STATUS_LOCAL_FS_MISCONFIGURED, 
			        NLS.bind(Messages.SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY, configRoot.getName()), 
			        NLS.bind(Messages.SubcommandLauncher_EXCEPTION_SECURING_DIRECTORY_WITH_MESSAGE, configRoot.toString(), e.getLocalizedMessage()));
		}   
	}
	
	/**
	 * Returns the user configuration directory from --config, or the default when args is null or
	 * the option is absent.
	 */
	private FileSystemCore.UserConfigDir findConfigDirectory(ICommandLine args)
			throws FileSystemException {
		String requestedPath = null;
		if (args != null && args.hasOption(OPT_CONFIG_LOCATION))
			requestedPath = args.getOption(OPT_CONFIG_LOCATION);

		return SubcommandUtil.getConfigRoot(requestedPath);
	}

	/**
	 * Carries no message: it only signals that the error was already reported and returnValue
	 * already holds the exit code.
	 */
	private static class InternalErrorException extends Exception {
		private static final long serialVersionUID = 7057110785038430374L;
	}

	/**
	 * Shorthand that always shows the error message.
	 */
	private InternalErrorException complain(IExecutionContext env, int errorCode, String errorTitle, String errorDescription) {
		return complain(env, errorCode, errorTitle, errorDescription, true);
	}
    /**
     * Records the exit code, reports the error unless told not to, and returns rather than throws,
     * so callers write "throw complain(...)" and the compiler treats the branch as ended. For
     * example, complain(ctx, 12, ...) makes the public run return 12.
     */
    private InternalErrorException complain(IExecutionContext env, int errorCode, String errorTitle, String errorDescription, boolean showErrorMessage) {
        returnValue = errorCode;
        if (showErrorMessage) {
            if (System.getProperty(PROP_SHOW_ERRORS) != null) {
                err.println(NLS.bind(Messages.ERROR_TITLE1, errorTitle));
                err.println(errorDescription);
            } else {
                env.setTerminatingError(errorTitle, errorDescription);
            }
        }
        return new InternalErrorException();
    }
    
    /**
     * Used for INFO-severity results: sets the exit code and shows no message; when errors are not
     * printed straight to err, the context gets an empty terminating error.
     */
    private InternalErrorException returnValue(IExecutionContext env, int errorCode) {
        returnValue = errorCode;
        // Errors printed straight to err leave no terminating error to clear
        if (System.getProperty(PROP_SHOW_ERRORS) == null) {
            env.setTerminatingError("","");
        }
        return new InternalErrorException();
    }

	/**
	 * Nothing is held between runs that needs releasing.
	 */
	public void stop() {
		// Nothing to do currently
	}
	
	/**
	 * Builds the global option table, read before the command name: dry-run, non-interactive,
	 * config, no-mask, show-uuid, show-alias, version, help and the command name. The arguments
	 * are expanded for wildcards when needed and then parsed.
	 */
	private ICommandLine parseCommandLine(IExecutionContext context)
			throws MalformedCommandLineException, ConflictingOptionException, IOException, CLIFileSystemClientException {
		Options options = new Options(true);
		options
				.addOption(OPT_DRY_RUN, "n", "dry-run",
						Messages.Application_18, 0);
		options.addOption(OPT_DISALLOW_INTERACTION, null,
				"non-interactive", Messages.Application_19, 0);
		options.addOption(OPT_CONFIG_LOCATION, null,
				"config", Messages.Application_20, 1);
		options.addOption(OPT_NO_MASK, null, "no-mask", Messages.Application_NO_MASK_HELP, 0);
		// The values listed in the -u and -a help text are the same arrays that computeShowPolicy
		// accepts.
		Object[] yesNoList = new Object[] { ALWAYS_VALUES[0], 
				                            ALWAYS_VALUES[1], 
				                            NEVER_VALUES[0], 
				                            NEVER_VALUES[1] };
		options.addOption(OPT_SHOW_UUID,"u","show-uuid",
                  NLS.bind(Messages.Application_55, yesNoList),1);
		options.addOption(OPT_SHOW_ALIAS,"a","show-alias",
				  NLS.bind(Messages.Application_56, yesNoList),1);
		options.addOption(CommonOptions.OPT_VERSION,
				CommonOptions.OPT_VERSION_HELP);
		options.addOption(OPT_SUBCOMMAND_NAME, Messages.Application_21);
		options.addOption(OPT_HELP, Messages.Application_22);
		String[] args = context.arguments();
		Map<String, String> env = context.environment();
		// Expand any wildcard characters (on Windows, or when JAZZSCM_FORCE_GLOBBING is "1").
		// Patterns listed in GLOBIGNORE (separated by ';') are not expanded.
		String forceGlob = env.get("JAZZSCM_FORCE_GLOBBING");
		boolean forceGlobFlag = "1".equals(forceGlob);
		if (System.getProperty("os.name").toLowerCase().contains("windows") || forceGlobFlag) {
		    String globIgnore = env.get("GLOBIGNORE");
		    String[] ignoreStrs = (String[]) null;
		    // GLOBIGNORE "*.tmp;*.bak" gives the patterns ["*.tmp", "*.bak"]; when GLOBIGNORE is
		    // unset, null is passed to the expander.
		    if (globIgnore != null) { ignoreStrs = globIgnore.split(";"); }
		    List<String> argList = CLIParser.expandWildCardArgs(args, ignoreStrs, context);
		    args = argList.toArray(new String[argList.size()]);
		}
		CLIParser parser = new CLIParser(options, args);
		return parser.parse();
	}

	/**
	 * Parses the arguments left after the command names against the definition's own options;
	 * loading those options may throw LoadOptionsException.
	 */
	private ICommandLine parseSubCommandLine(ISubcommandDefinition defn,
			List<String> subargs) throws MalformedCommandLineException, ISubcommandDefinition.LoadOptionsException, ConflictingOptionException, CLIFileSystemClientException {
		Options options = defn.getOptions();
		return new CLIParser(options, subargs).parse();
	}

    /**
     * AbstractSubcommand gets a ScmClientConfiguration that initializes itself; other subcommands
     * get a ClientConfiguration built here, with show policies, JSON and publication set inline.
     * Then logging is set up, missing repository selectors are filled in, and the subcommand runs.
     * The configuration is deinitialized whatever the outcome, and any failure status is printed
     * and turned into an exit code.
     */
    private void run(IExecutionContext ctx, IApplicationContext legacyContext,
			HardcodedPermissionUtils permUtils, ISubcommandDefinition defn,
			SubcommandDefinition.PathPair pair, LinkedList<ISubcommandDefinition> parents,
			ICommandLine args, ICommandLine subargs, ISubcommand subcmd)
			throws InternalErrorException {
		final ClientConfiguration config;
		if (subcmd instanceof AbstractSubcommand) {
			config = new ScmClientConfiguration();
			try {
				// Prepares the config directory, data area, registries, show policies, JSON and
				// logging, and publishes the configuration.
				config.initialize(loader, ctx, legacyContext, defn, parents, args, subargs);
			} catch (CLIFileSystemClientException e) {
				// Clears the published configuration so nothing later sees a half-initialized one.
				CommandLineCore.setConfig(null);
				throw complain(ctx, e.getStatus().getCode(), NLS.bind(Messages.Application_44, SubcommandUtil.getExecutionString(defn)),
						e.getStatus().getMessage());
			}
		} else {
		try {
			config = new ClientConfiguration(loader, ctx, legacyContext,
					permUtils, defn, pair, parents, args, subargs);
		} catch (FileSystemException e1) {
			throw complain(ctx, Constants.STATUS_INTERNAL_ERROR,
					Messages.Application_INTERNAL_ERROR_TITLE, NLS.bind(
							Messages.Application_INTERNAL_ERROR_PREFIX,
							e1.getMessage()));
		}

		// Without -u UUIDs are hidden, and without -a aliases are shown; an invalid value ends the
		// run through computeShowPolicy.
		config.setShowUuids(computeShowPolicy(ctx, args, OPT_SHOW_UUID,
				ScmClientConfiguration.ShowPolicy.NEVER));
		config.setShowAliases(computeShowPolicy(ctx, args, OPT_SHOW_ALIAS, 
				ScmClientConfiguration.ShowPolicy.ALWAYS));
		
        // Take the JSON output setting from the persistent preferences
        config.setEnableJSON(config.getPersistentPreferences().getJSONOutput());
        // Published only after the show policies and JSON setting are in place.
        CommandLineCore.setConfig(config);
		}
        
		IStatus statusToReturn = null;
		// forceError makes stack traces print for any status code; showErrorMessage lets a
		// CLIFileSystemClientException suppress the message.
		boolean forceError = false;
        boolean showErrorMessage = true;
		try {
		    // Inside the try, so a logging setup failure is reported through the same catches and
		    // the configuration is still deinitialized.
		    initLoggers(config);
			// Verify local file system root.
			// For commands that operate on a repository there are several
			// cases where we do not have enough context to determine the
			// repository on the command line. When such occurrences are
			// encountered here, we set the repository selector for the argument
			// and if there are multiple repositories, throw an exception if an
			// alphanumeric selector is present, else let it slide.
			// Case 1: repository option not specified and there are multiple
			// repositories configured
			// The repository cannot be determined and so this is an error
			// if the argument being processed is alphanumeric. 
			// Case 2: repository option not specified and there is one repository
			// configured
			// This must be the repository we want and so we set the repository argument.
			// An AbstractSubcommand infers the repository itself when it runs.
			ICommandLine cmdLine = (subcmd instanceof AbstractSubcommand) ? null : config.getSubcommandCommandLine();
			List<ICommandLineArgument> argsWithAbsentRepo = (cmdLine == null ? new ArrayList<ICommandLineArgument>() : 
				((CommandLine)cmdLine).getArgsWithAbsentRepo());
			// Inference happens only when the URI option is absent, some arguments lack a
			// repository, and findAncestorCFARoot finds nothing above the working directory.
			if (cmdLine != null && !cmdLine.hasOption(CommonOptions.OPT_URI) && argsWithAbsentRepo.size() > 0) { 
				File cfaRootPath = SubcommandUtil.findAncestorCFARoot(config.getContext().getCurrentWorkingDirectory());
				if (cfaRootPath == null) {
					Set<String> repos = ((CommandLine)cmdLine).getRepos();
					boolean flag = isAlphaNumericSelectorPresent(argsWithAbsentRepo);
					// With zero known repositories, a non-numeric selector fails after verifyArg;
					// with more than one, a non-numeric selector fails; numeric-only selectors
					// pass through both checks.
					if (repos.size() == 0) {
						if (flag) {
							((SubcommandDefinition) defn).verifyArg(cmdLine);
							throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_7);
						}
					}
					if (repos.size() > 1) {
						if (flag) {
							throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_MULTIPLE_REPOS);
						}
					}
					if (repos.size() > 0) {
						Iterator<String> it = repos.iterator();
						// Takes the first repository in the set's iteration order; with exactly
						// one repository, that is the one it gets.
						String repo = it.next();
						// Selector "abc" gets the repository directly. A numeric "3" is left
						// unchanged when the alias registry maps it to a UUID; otherwise it gets
						// the repository, or an error when more than one repository is known.
						for (ICommandLineArgument arg : argsWithAbsentRepo) {
							String selector = arg.getItemSelector();
							try { 
								// if the selector is numeric, check whether it maps to a UUID entry;
								// if it doesn't, treat it as a client defined selector
								Integer.parseInt(selector);
								IUuidAliasRegistry.IUuidAlias uuid = RepoUtil.lookupUuidAndAlias(selector);
								if (uuid != null && (uuid == null || uuid.getUuid() != null))
									continue;
								if (repos.size() > 1)
									throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_MULTIPLE_REPOS);
								((CommandLineArgument) arg).setRepositorySelector(repo);
							} catch (NumberFormatException e) {
								((CommandLineArgument) arg).setRepositorySelector(repo);
							}
						} 
					}
				}
			}
			// The command's work happens here; any checked failure comes back as one of the
			// exceptions caught below.
			subcmd.run(config);
		} catch (CLIFileSystemClientException e) {
			statusToReturn = e.getStatus();
			showErrorMessage = e.shouldShowErrorMessage();
		} catch (RepositoryRegistry.RepositoryRegistryException e) {
			statusToReturn = new MultiStatus(
					"com.ibm.team.filesystem.cli.core",
					Constants.STATUS_LOCAL_FS_MISCONFIGURED,
					new IStatus[] { FileSystemStatusUtil.getStatusFor(e) },
					NLS.bind(Messages.SubcommandLauncher_REPO_REGISTRY_INSECURE, e.getLocalizedMessage()),
					e);
			showErrorMessage = true;
		} catch (FileSystemException e) {
			statusToReturn = new MultiStatus(
					"com.ibm.team.filesystem.cli.core",
					Constants.STATUS_INTERNAL_ERROR,
					new IStatus[] { FileSystemStatusUtil.getStatusFor(e) },
					Messages.Application_23, e);
			forceError = true;
		} catch (ServiceMethodInvocationError e) {
			statusToReturn = new Status(IStatus.ERROR,
					"com.ibm.team.filesystem.cli.core", Constants.STATUS_SERVER_ERROR, Messages.Application_48, e);
			forceError = true;
		} finally {
			// Runs on success and failure alike, before the status is reported.
			config.deInitialize();
		}
		if (statusToReturn != null) {
			// Stack traces appear when forced or when Constants.showStackTraceFor allows them for
			// the status code; the message itself is reported by complain below.
			if (forceError || Constants.showStackTraceFor(statusToReturn.getCode())) {
			    if (statusToReturn.isMultiStatus()) {
		            if (statusToReturn.getException() != null) {
		                config.getContext().stderr().println(Messages.Application_24);                     
		            }
		            MultiStatus multi = (MultiStatus) statusToReturn;
		            // The extra heading is printed only when the multi-status has more than one
		            // child.
		            if (multi.getChildren().length > 1) {
		              config.getContext().stderr().print(Messages.Application_25);
		            }
		            config.getContext().stderr().println(statusToReturn.getMessage());
		            if (multi.getException() != null) {
		                multi.getException().printStackTrace(ctx.stderr());
		            }		            
		            writeChildStatuses(ctx, multi);
			    }
			    else {
			        if (statusToReturn.getException() != null) {
			            statusToReturn.getException().printStackTrace(ctx.stderr());
			        }
			    }
			}
			// An INFO status sets its code as the exit code with no error message.
			if (statusToReturn.getSeverity() == IStatus.INFO)
				throw returnValue(ctx, statusToReturn.getCode());
			throw complain(ctx, statusToReturn.getCode(), NLS.bind(
					Messages.Application_44, SubcommandUtil
							.getExecutionString(defn)), statusToReturn.getMessage(), showErrorMessage);
		}
		// Reached only when no status was captured, so the exit code is 0.
		returnValue = 0;
	}
	
	/**
	 * Returns true at the first selector that Integer.parseInt rejects. "12" and "-5" count as
	 * numeric, while "12a" and the out-of-int-range "99999999999" do not; an empty list returns
	 * false.
	 */
	private boolean isAlphaNumericSelectorPresent(List<ICommandLineArgument> argsWithAbsentRepo) 
	{
		for (ICommandLineArgument arg : argsWithAbsentRepo) {
			try { 
				Integer.parseInt(arg.getItemSelector());
			} catch (NumberFormatException e) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Matched with equals, so the case must be exact: "Y" or "YES" are rejected.
     */
    private static String[] ALWAYS_VALUES = { "y", "yes" };
    private static String[] NEVER_VALUES = { "n", "no" };
    
    /**
     * Returns the default when the option is absent. An exact match with "y"/"yes" gives ALWAYS
     * and "n"/"no" gives NEVER; any other value ends the run with exit code 1 and a message
     * listing all four values. args must not be null here.
     */
    private ScmClientConfiguration.ShowPolicy computeShowPolicy(IExecutionContext env, ICommandLine args, IOptionKey key,
            ScmClientConfiguration.ShowPolicy defaultValue)
			throws InternalErrorException {
		if (!args.hasOption(key)) {
			return defaultValue;
		}
		String value = args.getOption(key);
		for (String always : ALWAYS_VALUES) {
			if (always.equals(value)) {
				return ScmClientConfiguration.ShowPolicy.ALWAYS;
			}
		}
		for (String never : NEVER_VALUES) {
			if (never.equals(value)) {
				return ScmClientConfiguration.ShowPolicy.NEVER;
			}
		}
		throw complain(env, 1, NLS.bind(
				Messages.Application_53, args.getDefinition().getOption(key)
						.getName()), NLS.bind(Messages.Application_54,
				(Object[]) new String[] { ALWAYS_VALUES[0], ALWAYS_VALUES[1],
						NEVER_VALUES[0], NEVER_VALUES[1] }));
	}

    
    /**
     * Depth-first. Messages go to err and stack traces go to the context's stderr. A child with an
     * exception of its own shows only its trace; one that carries its parent's exception, whose
     * trace is printed already, shows its message. Two blank lines follow each child.
     */
    private static void writeChildStatuses(IExecutionContext ctx, MultiStatus multi) {
        for (IStatus child : multi.getChildren()) {
            // Identity comparison: a child that reuses its parent's exception object gets a
            // message line instead of a second copy of the trace.
            if (child.getException() == null || child.getException() == multi.getException()) {
                err.println(NLS.bind(Messages.Application_26, child.getMessage()));
            } else {
                child.getException().printStackTrace(ctx.stderr());
            }
            err.println();
            err.println();
            // Nested multi-statuses are walked after the child's own lines and blank lines, giving
            // depth-first output.
            if (child.isMultiStatus()) {
                writeChildStatuses(ctx, (MultiStatus) child);
            }
        }
    }

    /**
     * Initialize the loggers from the log4j_properties or java_util_logging
     * environment entries, or, when scm_log is "1", in the log dir of the
     * configuration directory.
     */
    private void initLoggers(IClientConfiguration config) throws FileSystemException
    {
        Map<String, String> env = config.getContext().environment();
        final String propLog4j = env.get(PROP_LOG4J);
        final String propJavaUtil = env.get(PROP_LOG_JAVA_UTIL);
        final String propScmLog = env.get(PROP_LOG);

        // No logging configuration file given: use the built-in file logging
        if (propLog4j == null && propJavaUtil == null) {
            // Held for the whole built-in setup, because the static logger and the root logger's
            // handlers are shared by every launcher in the JVM.
            synchronized(lock)
            {
                ITypedPreferenceRegistry prefs = ((ClientConfiguration) config).getPersistentPreferences();
                // A command of init policy none has no config directory and no preferences: it logs nothing.
                if (!"1".equals(propScmLog) || prefs == null) {
                    // Only a previous setup in this JVM could have left handlers active, so the
                    // root logger is silenced only in that case.
                    if (loggingEnabled)
                    {
                        // turn off the root logger so nothing is logged
                        Logger.getLogger("").setLevel(Level.OFF);
                    }
                    // Dropping the reference makes the next run with logging on remove the old
                    // handlers and install a fresh FileHandler.
                    logger = null;
                    config.setEnableLogging(false);
                    return;
                }
                String configPath = config.getConfigDirectory().getAbsolutePath();
                
                // The first run with logging on installs the handler; later runs keep it and only
                // apply the current preference log level.
                if (logger == null)
                {
                    // If log file path does not exist, create it
                    File logDir = new File(configPath + File.separator + LOG_DIR);
                    if (logDir.exists() == false)
                    {
                        // mkdir creates only the logs directory itself, not any missing parent.
                        logDir.mkdir();
                    }
                    final String logFile = logDir.getAbsolutePath() + File.separator + LOG_PATTERN;
                    logger = Logger.getLogger("");
                    // remove all current handlers, that were likely logging to outputstreams
                    // that no longer exist
                    for (Handler h : logger.getHandlers())
                    {
                        logger.removeHandler(h);
                    }

                    try
                    {
                        // Opens scm0.log; once a file reaches LOG_LIMIT bytes the files shift up
                        // one generation, and no more than NUM_LOG_FILES are kept.
                        logger.addHandler(new FileHandler(logFile, LOG_LIMIT, NUM_LOG_FILES));                   
                    }
                    catch (IOException e)
                    {
                        throw StatusHelper.failure(Messages.Application_57, e);
                    }
                    // The level comes from the persistent preferences, so a preference change
                    // takes effect on the next run.
                    logger.setLevel(prefs.getLogLevel());
                    config.setEnableLogging(true);
                    loggingEnabled = true;
                }
                else
                {
                    logger.setLevel(prefs.getLogLevel());
                }            
            }
        } else if (propLog4j != null) {
            // Reached when log4j_properties is set; it wins over java_util_logging when both are
            // present.
            synchronized(lock)
            {
                InputStream in = null;
                try {
                    in = new FileInputStream(new File(propLog4j));
                } catch (FileNotFoundException e) {
                    // A missing properties file is reported with its path and no cause attached.
                    throw StatusHelper.failure(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_FOUND, propLog4j), null);          
                }
                final Properties props = new Properties();
                try {
                    props.load(in);
                } catch (IOException e) {
                    throw StatusHelper.failure(Messages.Application_57, e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                       StatusHelper.failure(Messages.Application_57, e);
                    }
                }
                // log4j is configured from the loaded properties; the built-in root logger
                // handler, if installed earlier, is left as it was.
                PropertyConfigurator.configure(props);
                config.setEnableLogging(true);
                loggingEnabled = true;
            }
        } else if (propJavaUtil != null) {
            // LogManager.readConfiguration resets the global java.util.logging setup and reloads
            // it from the named file.
            synchronized(lock)
            {
                InputStream in = null;
                try {
                    in = new FileInputStream(new File(propJavaUtil));
                    LogManager.getLogManager().readConfiguration(in);
                } catch (FileNotFoundException e) {
                    throw StatusHelper.failure(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_FOUND, propJavaUtil), null);          
                } catch (IOException e) {
                    throw StatusHelper.failure(Messages.Application_57, e);
                } finally {
                    try {
                        // in stays null when the file could not be opened, so there is nothing to
                        // close.
                        if (in != null)
                        {
                            in.close();
                        }
                    } catch (IOException e) {
                       StatusHelper.failure(Messages.Application_57, e);
                    }
                }
                config.setEnableLogging(true);
                loggingEnabled = true;
            }
            
        }
    }

}
