package com.ibm.team.filesystem.cli.core.internal.daemon;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;

import org.eclipse.osgi.util.NLS;

/**
 * Registers a sandbox with the daemon listening on the given port.
 */
public class DaemonRegisterCmd extends AbstractSubcommand implements IOptionSource {

	static PositionalOptionDefinition OPT_PORT     = new PositionalOptionDefinition("port", 1, 1); //$NON-NLS-1$
    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 1, 1); //$NON-NLS-1$
    
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false, true);
        opts.addOption(OPT_PORT, Messages.DaemonRegisterCmd_DAEMON_PORT);
        opts.addOption(OPT_CFAROOT, Messages.DaemonRegisterCmd_SANDBOX_PATH);
        return opts;
    }
    
    @Override
    public void run() throws FileSystemException {
        ICommandLine args = config.getSubcommandCommandLine();
        
        // The root is canonicalized before it is sent, so the daemon receives a normalized path
        // and not the raw argument.
        String cfaRootString = SubcommandUtil.canonicalize(args.getOption(OPT_CFAROOT, null));
        
        // successfullyParsed separates a parse failure from a parsed value, because port keeps 0
        // when parsing fails.
        int port = 0;
        boolean successfullyParsed = false;
        try {
            port = Integer.parseInt(args.getOption(OPT_PORT, null));
            successfullyParsed = true;
        } catch (NumberFormatException e) {
            //drop through
        }
        // Both bad cases give the same syntax error. For example, "abc" fails to parse and leaves
        // the flag false, while "0" or "-5" parse but fail port < 1.
        if (!successfullyParsed || port < 1) {
            throw StatusHelper.argSyntax(Messages.DaemonStopCmd_PORT_MUST_BE_POSITIVE);
        }

        // Now find the already running daemon listening on 'port'
        Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams()
            .setAllowStart(false)
            .setPort(port)
            .setInterface(IFilesystemRestClient.class)
            .setDaemonRegistry(new DaemonRegistry(config.getConfigDirectory()));
        // The daemon is looked up by port alone, and setAllowStart(false) means an idle port gives
        // null instead of starting a daemon.
        IFilesystemRestClient client = (IFilesystemRestClient) Discovery2.RESOLVER.resolve(params, null);
        if (client == null) {
            // The port is boxed so that NLS.bind can insert it into the message.
            throw StatusHelper.inappropriateArgument(NLS.bind(Messages.DaemonStopCmd_COULD_NOT_FIND_DAEMON_ON_PORT, Integer.valueOf(port)));
        }
        
        // The request holds exactly one sandbox, the canonical root from above.
        ParmsSandboxes parms = new ParmsSandboxes(new String[] {cfaRootString});
        try {
            // A TeamRepositoryException is turned into a failure status that keeps the original
            // exception as its cause.
            client.postRegisterSandboxes(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.failure(Messages.DaemonRegisterCmd_REGISTRATION_FAILED, e);
        }
        
        // Printed only after postRegisterSandboxes returns normally.
        config.getWrappedOutputStream().println(Messages.DaemonRegisterCmd_SUCCESS_MESSAGE);
    }
    
}
