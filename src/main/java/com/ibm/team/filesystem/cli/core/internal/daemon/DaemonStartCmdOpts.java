/*
 * Declares the options of the daemon start command and registers each one with its help text in
 * the Options set that getOptions returns. DaemonStartCmd reads the parsed values through these
 * same static definitions.
 */
package com.ibm.team.filesystem.cli.core.internal.daemon;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;

public class DaemonStartCmdOpts implements IOptionSource {
    /**
     * The positional share roots take zero or more values with no upper limit.
     */
    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 0, Options.ARG_INFINITE); //$NON-NLS-1$
    
    /**
     * Both timeouts take exactly one value, given by short or long name, and run parses that value
     * as a long.
     */
    static NamedOptionDefinition OPT_CONNECTION_TIMEOUT = new NamedOptionDefinition("c", "connection-timeout", 1); //$NON-NLS-1$ //$NON-NLS-2$
    static NamedOptionDefinition OPT_IDLE_TIMEOUT = new NamedOptionDefinition("i", "inactive-timeout", 1); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Description and port have only long names and take one value each.
     */
    static NamedOptionDefinition OPT_DAEMON_DESCRIPTION = new NamedOptionDefinition(null, "description", 1); //$NON-NLS-1$
    static NamedOptionDefinition OPT_DAEMON_PORT = new NamedOptionDefinition(null, "port", 1); //$NON-NLS-1$
    
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false, true);
        opts.addOption(OPT_CONNECTION_TIMEOUT, Messages.DaemonStartCmd_INITIAL_TIMEOUT_HELP);
        opts.addOption(OPT_IDLE_TIMEOUT, Messages.DaemonStartCmd_IDLE_TIMEOUT_HELP);
        opts.addOption(OPT_DAEMON_DESCRIPTION, Messages.DaemonStartCmd_DAEMON_DESCRIPTION_HELP);
        opts.addOption(OPT_DAEMON_PORT, Messages.DaemonStartCmdOpts_PORT_HELP);
        opts.addOption(OPT_CFAROOT, Messages.DaemonStartCmd_0);
        return opts;
    }

}
