/*
 * Passes the positional arguments to the configuration's sandbox history registry. The first word
 * chooses add, remove or a listing, and the second is always the sandbox path.
 */
package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.ISandboxHistoryRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.ISandboxWorkspace;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.PathLocation;

import java.util.List;

/**
 * A plug-in's subcommand that keeps the sandbox history through its configuration:
 * {@code add PATH REPO WS}, {@code remove PATH WS...}, {@code list PATH [REPO]}.
 */
public class SandboxHistoryCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * At least two arguments, the verb and the path; how many follow depends on the verb.
     */
    static final PositionalOptionDefinition OPT_ARGS = new PositionalOptionDefinition("args", 2, -1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(OPT_ARGS, "add PATH REPO WS | remove PATH WS... | list PATH [REPO]");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        List<String> args = config.getSubcommandCommandLine().getOptions(OPT_ARGS);
        ISandboxHistoryRegistry reg = config.getSandboxHistoryRegistry();
        // Wraps the argument as given, without resolving it against the working directory.
        PathLocation path = new PathLocation(args.get(1));
        if (args.get(0).equals("add")) {
            // add reads two more arguments, the repository and then the workspace; with fewer,
            // get(3) throws IndexOutOfBoundsException.
            reg.addWorkspace(path, args.get(2), args.get(3));
        } else if (args.get(0).equals("remove")) {
            // Every argument after the path names a workspace to remove; "remove PATH" alone
            // passes an empty list.
            reg.removeWorkspaces(path, args.subList(2, args.size()));
        } else {
            // Any verb other than add or remove lists; a third argument narrows the list to that
            // repository. Each entry prints as repository id, a space, then workspace item id.
            List<ISandboxWorkspace> list = args.size() > 2 ? reg.getWorkspaces(path, args.get(2)) : reg.getWorkspaces(path);
            for (ISandboxWorkspace ws : list) {
                config.getContext().stdout().println(ws.getRepositoryId() + " " + ws.getWorkspaceItemId());
            }
        }
    }
}
