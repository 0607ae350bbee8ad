/*
 * Starts a filesystem daemon inside the current process for the command line, then blocks until
 * that daemon stops. run parses the positional roots and the timeout, port and description
 * options, and resolves an in-process daemon through Discovery2 with a listener on its HTTP
 * server. It then registers the requested roots, prints the port and key, and waits for a first
 * client connection or a shutdown. The listener and run share a one-element array that holds the
 * wait outcome and also serves as their lock, and the listener deregisters every root when
 * shutdown begins. The helper methods reach the daemon's services by looking up JSON methods on
 * its POST "service" context and calling their receivers directly.
 */
package com.ibm.team.filesystem.cli.core.internal.daemon;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONMethod;
import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.ShutdownStartedEvent;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.daemon.PlatformInformation;
import com.ibm.team.filesystem.client.internal.daemon.trace.DaemonTraceConfigurator;
import com.ibm.team.filesystem.client.internal.http.HttpContext;
import com.ibm.team.filesystem.client.internal.http.HttpHandler;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.IDaemonHandle;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestBindingFailureException;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class DaemonStartCmd extends AbstractSubcommand {

    /**
     * Name of a system property that run only checks for presence; its value is never read, and
     * when it is set a notice is printed instead.
     */
    private static String PROP_DAEMON_LOG = "daemon.log.file"; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(DaemonStartCmd.class.getName());

	/**
	 * The location of the daemon, or <code>null</code> if the daemon not started 
	 */
	private IDaemonHandle daemonLoc;
	
    /**
     * Blocks for the daemon's whole life. It returns after the daemon has shut down, or at once
     * when a shutdown began before the first connection. It throws on bad options, a failed
     * listen, a failed registration or a connection timeout.
     */
    @Override
	public void run() throws FileSystemException {
        ICommandLine args = config.getSubcommandCommandLine();
        List<String>sandboxes = null;
        // Roots are turned into absolute OS paths first, so registration and the autojoin log both
        // see the same strings.
        if (args.hasOption(DaemonStartCmdOpts.OPT_CFAROOT)) {
            sandboxes = args.getOptions(DaemonStartCmdOpts.OPT_CFAROOT);
            sandboxes = canonicalize(config, sandboxes);
        }
        
        final long maxConnectionWait;
        long idleTimeout = -1;
        
        // Parse options
        {
            long wait = 0;
            try {
                // Defaults to 0, which below means no wait at all. The value ends up in
                // Object.wait, so it counts milliseconds: for example, -c 30000 waits up to 30
                // seconds for a first client.
                wait = new Long(args.getOption(DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT, "0")); //$NON-NLS-1$
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStartCmd_INVALID_INITIAL_TIMEOUT,
                        DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT.getName(), args.getOption(DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT)));
            }
            maxConnectionWait = wait;
            
            try {
                // Defaults to -1, which makes installShutdownTimer do nothing. Any value of 0 or
                // more is passed to the daemon's Timeout service once a client connects.
                idleTimeout = new Long(args.getOption(DaemonStartCmdOpts.OPT_IDLE_TIMEOUT, "-1")); //$NON-NLS-1$
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStartCmd_INVALID_IDLE_TIMEOUT,
                        DaemonStartCmdOpts.OPT_IDLE_TIMEOUT.getName(), args.getOption(DaemonStartCmdOpts.OPT_IDLE_TIMEOUT)));
            }
        }
        
        // Runs before the daemon is resolved, so the configuration and workspace paths are already
        // recorded in PlatformInformation when it starts.
        initializeDebugInterface(config);
        final DaemonRegistry reg = new DaemonRegistry(config.getConfigDirectory());
        
        // A one-element array lets the anonymous listener change the outcome. The array itself is
        // the monitor for both the listener and the wait below, and UNINITIALIZED means no
        // relevant event has arrived yet.
        final InitialWaitEscapeReason[] gottenConnection = new InitialWaitEscapeReason[] {InitialWaitEscapeReason.UNINITIALIZED};
        ILightweightEventListener<IHttpServerEvent> listener = new ILightweightEventListener<IHttpServerEvent>() {
            public void handleEvent(IHttpServerEvent event) {
                // Only an OPENED connection event ends the wait; any other connection event is
                // ignored.
                if (event instanceof ConnectionEvent && ((ConnectionEvent)event).getType() == IConnectionEvent.Type.OPENED) {
                    synchronized(gottenConnection) {
                        gottenConnection[0] = InitialWaitEscapeReason.CONNECTION;
                        gottenConnection.notifyAll();
                    }
                } else if (event instanceof ShutdownStartedEvent) {
                    // The field is read into a local once because it stays null until run stores
                    // the resolved handle, and a shutdown can be reported before that.
                    IDaemonHandle loc = daemonLoc;
                    if (loc != null) {
                        deregisterAllSandboxesDuringShutdown(loc);
                    }
                    synchronized(gottenConnection) {
                        gottenConnection[0] = InitialWaitEscapeReason.SHUTDOWN;
                        gottenConnection.notifyAll();
                    }
                }

            }
        };
        
        Discovery2.DiscoveryParams params =
            new Discovery2.DiscoveryParams().setAcceptAny(false)
                                 .setRunInProcess(true)
                                 .setInterface(ILifecycleRestClient.class)
                                 .setAllowStart(true)
                                 .setDaemonRegistry(reg)
                                 .addServerListener(listener)
                                 .setLauncherType(PlatformDetector.LauncherType.CLI);
        // Stays -1 unless --port is given; that -1 selects the plain listen-failure message when
        // binding fails.
        int forcedPort = -1;
        if (args.hasOption(DaemonStartCmdOpts.OPT_DAEMON_PORT)) {
            String portString = args.getOption(DaemonStartCmdOpts.OPT_DAEMON_PORT);
            try {
                forcedPort = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStartCmd_BAD_PORT_NUMBER, portString));
            }
            // Zero and negative numbers are refused before any daemon starts. For example, --port
            // 0 fails with the listen-failure message, while --port abc fails earlier as a syntax
            // error.
            if (forcedPort < 1) {
                throw StatusHelper.disallowed(NLS.bind(Messages.DaemonStartCmd_LISTEN_FAILED_ON_PORT_NUMBER,
                        Integer.toString(forcedPort)));
            }
            params.setStartPort(forcedPort);
        }
        // The tracing setup draws on the configuration directory, the environment and the
        // persistent preferences. run uses the result, which may be null, only to report where
        // traces are written.
        Discovery2.AutoTracingParams tracingParams = DaemonTraceConfigurator.configure(params, config.getConfigDirectory(),
                System.getenv(), ((ScmClientConfiguration)config).getPersistentPreferences().getRegistryContents());
        if (System.getProperty(PROP_DAEMON_LOG) != null) {
            config.getWrappedErrorStream().println(
                    new StringBuilder("The daemon log may no longer be specified with the \"")
                            .append(PROP_DAEMON_LOG)
                            .append("\" property.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            if (tracingParams != null) {
                config.getWrappedErrorStream().println(
                        new StringBuilder("Traces are being written to ").append(
                                tracingParams.getLogDirectory().getAbsolutePath()).toString()); //$NON-NLS-1$
            }
        }

        Object resolved;
        try {
            // Resolution starts the in-process server. A bind failure is reported with the forced
            // port number when one was given.
            resolved = Discovery2.RESOLVER.resolve(params, null);
        } catch (RestBindingFailureException e) {
            if (forcedPort == -1) {
                throw StatusHelper.disallowed(Messages.DaemonStartCmd_LISTEN_FAILED);
            }
            throw StatusHelper.disallowed(NLS.bind(Messages.DaemonStartCmd_LISTEN_FAILED_ON_PORT_NUMBER,
                    Integer.toString(forcedPort)));
        }
        daemonLoc = Discovery2.RESOLVER.find(resolved); 
        
        // The in-process server is the object run later configures, registers roots with, shuts
        // down or joins.
        FSDaemon daemon = daemonLoc.getInProcessServer();
        
        try {
            // Without --description, the text is built from this bundle's version header. A
            // registry failure here only prints a warning and logs it, and the start continues.
            daemon.setDescription(createDescription(args.getOption(DaemonStartCmdOpts.OPT_DAEMON_DESCRIPTION, null)), null);
        } catch (IDaemonRegistry.DaemonRegistryException e) {
            // Failure to write the description is not fatal
            config.getWrappedErrorStream().println(Messages.DaemonStartCmd_WRITE_DESCRIPTION_FAILURE);
            log.error(e);
        }
        
        // An empty list skips registration. If registration fails with status code 27, the owners
        // of the requested roots are listed before the exception is rethrown, so the command still
        // fails.
        if (sandboxes != null && sandboxes.size() > 0) {
            try {
                registerSandboxes(sandboxes, daemonLoc);
            } catch (CLIFileSystemClientException e) {
                if (27 == e.getStatus().getCode()) {
                    showSandboxOwners(reg, sandboxes, config);
                }
                throw e;
            }
        }
        
        // Reached only when registration succeeded or no roots were given, so every root logged
        // here is registered with this daemon.
        if (sandboxes != null) {
            for (String sandbox : sandboxes) {
                daemon.logAutojoinedSandbox(sandbox);
            }
        }
        
        // Port and key are printed while standard output and error are still open, just before
        // they are closed below.
        displayConnectInfo(daemonLoc.getPort(), daemonLoc.getKey(), config);
        System.out.close();
        System.err.close();
        // The monitor is held while adding the listener and testing the state. A connection or
        // shutdown event arriving in between therefore blocks in handleEvent until wait releases
        // the lock, so its notifyAll cannot be missed.
        synchronized (gottenConnection) {
            daemon.getHttpServer().addListener(listener);
            if (gottenConnection[0] == InitialWaitEscapeReason.UNINITIALIZED) {
                // A positive value blocks for up to that many milliseconds. A value of 0 or less
                // skips waiting and counts as if a client had connected, so this step cannot time
                // out.
                if (maxConnectionWait > 0) {
                    try {
                        gottenConnection.wait(maxConnectionWait);
                    } catch(InterruptedException e) {
                        log.error("Unexpected interruption while waiting for initial connection", e); //$NON-NLS-1$
                    }
                } else {
                    gottenConnection[0] = InitialWaitEscapeReason.CONNECTION;
                }
            }
            // After a wait that timed out, the state is still UNINITIALIZED, so it is handled like
            // TIMEOUT: the HTTP server is shut down and the command fails with the wait length.
            switch(gottenConnection[0]) {
                case UNINITIALIZED:
                case TIMEOUT:
                    daemon.getHttpServer().shutdown();
                    throw StatusHelper.initialConnectionTimeout(maxConnectionWait);
                case CONNECTION:
                    // The idle timer is installed only after the first connection, so inactivity
                    // is never timed while waiting for a client.
                    installShutdownTimer(daemon, idleTimeout); 
                    break;
                case SHUTDOWN:
                    // Already shutting down
                    return;
            }
        }
        try {
            // Blocks until the in-process daemon stops. An interrupt is printed and logged, and
            // run then returns normally.
            Discovery2.RESOLVER.joinInProcess(resolved);
        } catch (InterruptedException e) {
            config.getWrappedErrorStream().println(Messages.DaemonStartCmd_UNEXPECTED_INTERRUPT);
            log.error("Unexpected interrupt while waiting for daemon to shutdown.", e); //$NON-NLS-1$
        }
    }

	/**
	 * Maps each argument to an absolute location through SubcommandUtil and returns its OS string,
	 * keeping the input order and size.
	 */
	private List<String> canonicalize(IScmClientConfiguration config, List<String>sandboxes) throws FileSystemException {
	    List<ILocation> paths = SubcommandUtil.makeAbsolutePaths(config, sandboxes);
	    List<String> toReturn = new ArrayList<String>(paths.size());
	    for (ILocation path : paths) {
	        toReturn.add(path.toOSString());
	    }
        return toReturn;
    }

    /**
     * If the configuration directory cannot be obtained, the error is logged and the path is set
     * to null. The Eclipse workspace path is set in either case, which requires config to be a
     * ScmClientConfiguration.
     */
    private void initializeDebugInterface(IScmClientConfiguration config) {
	    try {
            PlatformInformation.setUserConfigurationPath(config.getConfigDirectory().getAbsolutePath());
        } catch (FileSystemException e) {
            LoggingHelper.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
            PlatformInformation.setUserConfigurationPath(null);
        }
		PlatformInformation
				.setEclipseWorkspacePath(((ScmClientConfiguration) config)
						.getEclipseWorkspaceRoot().getAbsolutePath());
	}

	/**
	 * Returns the given text unchanged. For null, it scans this bundle's manifest headers,
	 * comparing keys lowercased with the English locale so that Bundle-Version matches. If no such
	 * header exists, it falls back to the unknown-version message.
	 */
	private String createDescription(String option) {
	    if (option == null) {
            final Bundle bundle = Platform.getBundle("com.ibm.team.filesystem.cli.core"); //$NON-NLS-1$
            final Dictionary<String, String>headers = bundle.getHeaders();
            String version = Messages.DaemonStartCmd_UNKNOWN_APPLICATION_VERSION;
            final String VERSION_KEY = "bundle-version";  //$NON-NLS-1$
            for (final Enumeration<String> i = headers.keys(); i.hasMoreElements();) {
                final String candidate = i.nextElement();
                if (VERSION_KEY.equals(candidate.toLowerCase(Locale.ENGLISH))) {
                	version = headers.get(candidate);
                	break;
                }
            }
            
            option = NLS.bind(Messages.DaemonStartCmd_APP_DESCRIPTION, version);
            return option;
	    } else {
	        return option;
	    }
	}

	/**
	 * Registers all roots in one RegisterSandboxes call on the daemon's own service object. A
	 * missing service is an inappropriate-argument error, and a repository exception becomes a
	 * folder-in-use error carrying that exception's data.
	 */
	private void registerSandboxes(List<String>sandboxes, IDaemonHandle loc) throws FileSystemException {
        IFilesystemRestClient frc = extractRawDaemon(loc);
        if (frc == null) {
            throw StatusHelper.inappropriateArgument(Messages.DaemonStartCmd_UNABLE_TO_REGISTER_MISSING_IFRC);
        }
        ParmsSandboxes parms = new ParmsSandboxes(sandboxes.toArray(new String[sandboxes.size()]));
        try {
            frc.postRegisterSandboxes(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.cfaInUse(NLS.bind(Messages.DaemonStartCmd_COULD_NOT_LOCK_FOLDER,
                    (Object) e.getData()));
        }
    }

    /**
     * Takes the JSON handler bound to POST "service", looks up IFilesystemRestClient's
     * RegisterSandboxes method, and returns that method's receiver. Calls then go straight to that
     * object rather than through HTTP. Returns null when the method is not registered.
     */
    private IFilesystemRestClient extractRawDaemon(IDaemonHandle loc) {
	    FSDaemon daemon = loc.getInProcessServer();
	    HttpContext ctx = daemon.getHttpServer().getContextFor(HttpMethod.POST, new String[] { "service" });   //$NON-NLS-1$
	    JSONHandler jsonHandler = (JSONHandler)ctx.getHandler();
	    JSONMethod method = jsonHandler.getMethod(HttpMethod.POST, new String[] { "service", IFilesystemRestClient.class.getName(), "RegisterSandboxes" });   //$NON-NLS-1$  $NON-NLS-2$
	    if (method == null) {
	        return null;
	    }
	    return (IFilesystemRestClient) method.getReceiver();
	}

	/**
	 * Called from the shutdown event, so each failure is logged and swallowed rather than thrown.
	 * It reads the registered roots and deregisters all their paths in a single call; for example,
	 * two registered roots give a two-element path array.
	 */
	private void deregisterAllSandboxesDuringShutdown(IDaemonHandle loc) {
	    IFilesystemRestClient frc = extractRawDaemon(loc);
        if (frc == null) {
            return;
        }

        SandboxDTO[] registeredSandboxes;
        try {
            registeredSandboxes = frc.getRegisteredSandboxes(new ParmsRegisteredSandboxes(false), null);
        } catch (FileSystemException e) {
            log.error(e);
            return;
        }

        String[] paths = new String[registeredSandboxes.length];
        for (int i = 0; i < registeredSandboxes.length; i++) {
            paths[i] = registeredSandboxes[i].getSandboxPath();
        }
        try {
            frc.postDeregisterSandbox(new ParmsSandboxes(paths), null);
        } catch (TeamRepositoryException e) {
            log.error(e);
        }
    }
	
	/**
	 * Compares canonical forms of the requested roots with every root registered by each daemon in
	 * the registry, reporting and skipping paths that cannot be canonicalized. On the first match
	 * it prints a heading once and indents the stream. Each match then prints as port, key and
	 * path, such as "12345 key : /path". If nothing matches, a message blaming another program is
	 * printed instead.
	 */
	private void showSandboxOwners(DaemonRegistry reg, List<String> sandboxes, IScmClientConfiguration config) {
	    Collection<IDaemonRegistry.IRegistryEntry> entries = reg.listDaemons(null);
	    HashSet<File> files = new HashSet<File>(sandboxes.size());
	    for (String sb : sandboxes) {
	        try {
                files.add(SubcommandUtil.canonicalize(new File(sb)));
            } catch (FileSystemException e) {
                config.getWrappedErrorStream().println(NLS.bind(Messages.DaemonStartCmd_CANONICAL_PATH_FAILURE, sb));
            }
	    }
	    
	    IndentingPrintStream err = new IndentingPrintStream(System.err);
	    boolean showMessage = true;
	    
	    for (IDaemonRegistry.IRegistryEntry entry : entries) {
	        for (IDaemonRegistry.IDaemonSandbox sbEntry : entry.getRegisteredSandboxes()) {
	            File root;
                try {
                    root = SubcommandUtil.canonicalize(new File(sbEntry.getSandboxRoot().getPath()));
                } catch (FileSystemException e) {
                    config.getWrappedErrorStream().println(
                            NLS.bind(Messages.DaemonStartCmd_NO_PATH_TO_FOLDER,
                                    sbEntry.getSandboxRoot()));
                    continue;
                }
    	        if (files.contains(root)) {
    	            if (showMessage) {
    	                err.println(Messages.DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_DAEMON);
    	                err = err.indent();
    	                showMessage = false;
    	            }
    	            err.println(NLS.bind("{0} {1} : {2}", new String[] {Integer.toString(entry.getPort()), entry.getKey(), root.getAbsolutePath()})); //$NON-NLS-1$
    	        }
	        }
	    }
	    if (showMessage) {
	        config.getWrappedErrorStream().println(Messages.DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_PROGRAM);
	    }
	}

	/**
	 * A negative timeout leaves the daemon without an idle timer. Otherwise the Timeout method of
	 * ILifecycleRestClient is found on the POST "service" handler and invoked reflectively on its
	 * receiver. Every reflection failure is rethrown as the same generic failure.
	 */
	private void installShutdownTimer(FSDaemon daemon, long idleTimeout) throws FileSystemException {
	    if (idleTimeout < 0) {
	        return;
	    }
	    HttpContext ctx = daemon.getHttpServer().getContextFor(HttpMethod.POST, new String[] { "service" });  //$NON-NLS-1$
        HttpHandler handler = ctx.getHandler();
        JSONHandler jsonHandler = (JSONHandler)handler;
        JSONMethod method = jsonHandler.getMethod(HttpMethod.POST, new String[] { "service", ILifecycleRestClient.class.getName(), "Timeout" });   //$NON-NLS-1$ //$NON-NLS-2$
        try {
            method.getMethod().invoke(method.getReceiver(), new ILifecycleRestClient.TimeoutParam(idleTimeout));
        } catch (IllegalArgumentException e) {
            throw StatusHelper.failure("Unable to set timeout", e); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            throw StatusHelper.failure("Unable to set timeout", e); //$NON-NLS-1$
        } catch (InvocationTargetException e) {
            throw StatusHelper.failure("Unable to set timeout", e); //$NON-NLS-1$
        }
	}

	/**
	 * Writes two lines to the wrapped output stream, for example "Port: 12345" followed by "Key: "
	 * and the key.
	 */
	private void displayConnectInfo(int port, String key, IScmClientConfiguration config) {
        config.getWrappedOutputStream().println(new StringBuilder("Port: ").append(port).toString()); //$NON-NLS-1$
        config.getWrappedOutputStream().println(new StringBuilder("Key: ").append(key).toString()); //$NON-NLS-1$
    }

	/**
	 * Enumeration of reasons why this command will stop waiting for an 
	 * initial connection from a client.
	 */
	enum InitialWaitEscapeReason { 
	    /** Uninitialized reason */
	    UNINITIALIZED, 
	    
	    /** Connection was established */
	    CONNECTION, 
	    
	    /** Something else caused daemon shutdown */
	    SHUTDOWN, 
	    
	    /** The timeout expired */
	    TIMEOUT 
	}
}
