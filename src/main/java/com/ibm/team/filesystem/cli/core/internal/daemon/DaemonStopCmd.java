/*
 * Stops running daemons picked by share root, by port, or every daemon in the registry under the
 * configuration directory. run reads the subcommand command line and insists on exactly one kind
 * of selector. It then builds a single DiscoveryParams and sets its root or port before each
 * stopDaemon call. stopDaemon resolves a lifecycle REST client for those params, returns early on
 * a dry run, and posts a shutdown. Failures become status exceptions whose message depends on
 * whether a root was set. Daemons are stopped one at a time, and the first exception ends the run,
 * so any later selectors are left running.
 */
package com.ibm.team.filesystem.cli.core.internal.daemon;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestHttpException;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.MutuallyExclusiveGroup;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class DaemonStopCmd extends AbstractSubcommand implements IOptionSource {
    /**
     * Zero or more share-root paths; run canonicalizes each one before looking up its daemon.
     */
    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 0, Options.ARG_INFINITE);
    /**
     * run reads this with getOptions into a list, so one invocation can name several ports.
     */
    static NamedOptionDefinition OPT_PORT = new NamedOptionDefinition("p", "port", 1, -1, null);
    static NamedOptionDefinition OPT_ALL = new NamedOptionDefinition("a", "all", 0);


    /**
     * The group ties the three selectors together for parsing and help, and run still counts them
     * itself, so the rule holds even if the parser lets a conflict or an empty selection through.
     */
    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false, true);
        opts.addOption(
                new MutuallyExclusiveGroup().
                    addOption(OPT_ALL, Messages.DaemonStopCmdOptions_ALL, true).
                    addOption(OPT_PORT, Messages.DaemonStartCmd_PORT_TO_STOP, true).
                    addOption(OPT_CFAROOT, Messages.DaemonStartCmd_0));
        return opts;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine args = config.getSubcommandCommandLine();

        List<String> cfaRoots = null;
        List<String> ports = null;
        // Counts how many selector kinds are present: more than one is rejected as a conflict, and
        // zero is rejected as missing.
        int mutuallyExclusiveOptionsCount = 0;
        if (args.hasOption(OPT_CFAROOT)) {
            cfaRoots = args.getOptions(OPT_CFAROOT);
            mutuallyExclusiveOptionsCount++;
        }
        if (args.hasOption(OPT_PORT)) {
            ports = args.getOptions(OPT_PORT);
            mutuallyExclusiveOptionsCount++;
        }
        if (args.hasOption(OPT_ALL)) {
            mutuallyExclusiveOptionsCount++;
        }

        if (mutuallyExclusiveOptionsCount > 1) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStopCmd_SPECIFY_ONLY_ONE_OF, new String[] { OPT_CFAROOT.toString(), OPT_PORT.toString(), OPT_ALL.toString() }));
        }

        if (mutuallyExclusiveOptionsCount == 0) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStopCmd_SPECIFY_ONE_OF, new String[] { OPT_CFAROOT.toString(), OPT_PORT.toString(), OPT_ALL.toString() }));
        }

        // One set of params is reused for every daemon to stop
        final Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams().setAllowStart(false).setInterface(ILifecycleRestClient.class).setDaemonRegistry(new DaemonRegistry(config.getConfigDirectory()));

        // Roots are handled in the order given, and the shared params keep only the latest root,
        // so each pass through the loop overwrites the previous one.
        if (cfaRoots != null) {
            for (String cfaRootString : cfaRoots) {
                File cfaRoot = SubcommandUtil.canonicalize(new File(cfaRootString));
                params.setPathToRoot(cfaRoot);
                stopDaemon(params);
            }
        } else if (ports != null) {
            // Every port string is parsed and checked before any daemon is stopped, so given "8080
            // abc", the bad value fails the command while the daemon on 8080 is still running.
            int[] portList = new int[ports.size()];
            int port = -1;

            int index = 0;
            for (String portString : ports) {
                // The flag is needed because port keeps its earlier value after a failed parse, so
                // testing port alone would let "abc" that follows "8080" pass as 8080.
                boolean successfullyParsed = false;
                try {
                    port = Integer.parseInt(portString);
                    successfullyParsed = true;
                } catch (NumberFormatException e) {
                    //check for successfullyParsed below
                }
                // Rejects non-numbers, 0 and negatives; there is no upper bound here, so 70000
                // passes on to discovery.
                if (!successfullyParsed || port < 1)
                    throw StatusHelper.argSyntax(Messages.DaemonStopCmd_PORT_MUST_BE_POSITIVE);

                portList[index++] = port;
            }

            for (int portNum : portList) {
                params.setPort(portNum);
                stopDaemon(params);
            }
        } else {
            // listDaemons is called with null, and each entry it returns is stopped by its port
            // alone, since no root is ever set in this branch.
            IDaemonRegistry reg = new DaemonRegistry(config.getConfigDirectory());
            Collection<IDaemonRegistry.IRegistryEntry> entries = reg.listDaemons(null);
            for (IDaemonRegistry.IRegistryEntry entry : entries) {
                int portNum = entry.getPort();
                params.setPort(portNum);
                stopDaemon(params);
            }
        }
        // Reached only if every selected daemon was handled without an exception, which includes a
        // dry run and the case where the registry lists no daemons.
        config.getWrappedOutputStream().println(Messages.DaemonStopCmd_2);
    }

    /**
     * params must carry either a root or a port; the root, when set, chooses the wording of every
     * error message here, and otherwise the port is reported.
     */
    private void stopDaemon(Discovery2.DiscoveryParams params) throws FileSystemException {
        // The params were built with setAllowStart(false), and a null result is reported as an
        // inappropriate argument that names the root or the port.
        ILifecycleRestClient client = (ILifecycleRestClient) Discovery2.RESOLVER.resolve(params, null);
        if (client == null) {

            if (params.getPathToRoot() != null)
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.DaemonStopCmd_0, params.getPathToRoot().getAbsolutePath()));
            else
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.DaemonStopCmd_COULD_NOT_FIND_DAEMON_ON_PORT, params.getPort()));
        }

        //Exit without performing the action if the '--dry-run' flag was set
        if (config.isDryRun())
            return;

        try {
            // Dry run returns before this line but after resolution, so a missing daemon is still
            // reported when nothing is to be shut down.
            client.postShutdown();
            return;
        } catch (RestTransportException e) {
            // An HTTP 404 from the shutdown request is reported as disallowed; every other
            // transport failure is reported as a connection error that keeps the original
            // exception as its cause.
            if (e instanceof RestHttpException && ((RestHttpException)e).getHttpCode() == 404) {
                if (params.getPathToRoot() != null)
                    throw StatusHelper.disallowed(NLS.bind(Messages.DaemonStopCmd_SHUTDOWN_DISALLOWED_FOR_SANDBOX, params.getPathToRoot()));
                else
                    throw StatusHelper.disallowed(NLS.bind(Messages.DaemonStopCmd_SHUTDOWN_DISALLOWED_FOR_PORT, params.getPort()));
            } else {
                if (params.getPathToRoot() != null)
                    throw StatusHelper.failure(NLS.bind(Messages.DaemonStopCmd_DAEMON_CONNECT_ERROR_FOR_SANDBOX, params.getPathToRoot()), e);
                else
                    throw StatusHelper.failure(NLS.bind(Messages.DaemonStopCmd_DAEMON_CONNECT_ERROR_FOR_PORT, params.getPort()), e);
            }
        } catch (TeamRepositoryException e) {
            // Repository-level failures are wrapped together with the wrapped error stream and
            // carry the root's absolute path or the port in the message.
            if (params.getPathToRoot() != null)
                throw StatusHelper.wrap(NLS.bind(Messages.DaemonStopCmd_1, params.getPathToRoot().getAbsolutePath()), e, config.getWrappedErrorStream());
            else
                throw StatusHelper.wrap(NLS.bind(Messages.DaemonStopCmd_COULD_NOT_SHUTDOWN_DAEMON_ON_PORT, params.getPort()), e, config.getWrappedErrorStream());
        }
    }
}
