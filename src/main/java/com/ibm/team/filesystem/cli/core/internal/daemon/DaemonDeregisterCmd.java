/*
 * Takes one sandbox root path and canonicalizes it, then asks the daemon registry for a daemon
 * that already owns that sandbox and posts a deregister request to it. The lookup never starts a
 * daemon. A dry run stops after the owner is found, so it still checks that an owner exists but
 * sends nothing.
 */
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

import java.io.File;

import org.eclipse.osgi.util.NLS;

public class DaemonDeregisterCmd extends AbstractSubcommand implements IOptionSource {

    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 1, 1); //$NON-NLS-1$
    
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false, true);
        opts.addOption(OPT_CFAROOT, Messages.DaemonStartCmd_0);
        return opts;
    }
    
    @Override
    public void run() throws FileSystemException {
        ICommandLine args = config.getSubcommandCommandLine();
        
        // The second argument, null, is what comes back if the option is absent.
        String cfaRootString = args.getOption(OPT_CFAROOT, null);
        // make sure to canonicalize the path
        File cfaRoot = SubcommandUtil.canonicalize(new File(cfaRootString));
        // The absolute form of the canonical path goes into both the error messages and the
        // request, so the daemon and the user see the same path.
        cfaRootString = cfaRoot.getAbsolutePath();
        
        // Now find the already running daemon that owns this sandbox
        Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams()
            .setAllowStart(false)
            .setPathToRoot(cfaRoot)
            .setInterface(IFilesystemRestClient.class)
            .setDaemonRegistry(new DaemonRegistry(config.getConfigDirectory()));
        // A null result means no running daemon claims this root. Because setAllowStart(false) is
        // set, a missing owner is reported here instead of a new daemon being launched.
        IFilesystemRestClient client = (IFilesystemRestClient) Discovery2.RESOLVER.resolve(params, null);
        if (client == null) {
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.DaemonDeregisterCmd_CANNOT_FIND_SANDBOX_OWNER, cfaRootString));
        }
        
        // Returns silently after the owner check, before any request is built and without printing
        // the success message.
        if (config.isDryRun()) return;

        ParmsSandboxes parms = new ParmsSandboxes(new String[] {cfaRootString});
        
        try {
            // A TeamRepositoryException from the daemon is wrapped below as a failure that names
            // the sandbox path.
            client.postDeregisterSandbox(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.failure(NLS.bind(Messages.DaemonDeregisterCmd_LOG_MESSAGE, cfaRootString), e);
        }
        
        // Reached only if postDeregisterSandbox returned without throwing.
        config.getWrappedOutputStream().println(Messages.DaemonDeregisterCmd_SANDBOX_SUCCESSFULLY_DEREGISTERED);
    }
    
}
