/*
 * Subcommand that declares options for the repository URI, user name, password and a positional
 * workspace selector, then in run fills an in-memory repository model, logs in, resolves the
 * selector to a workspace or stream and prints its name, type and owner as one JSON object. The
 * option set returned by getOptions is what run later reads through config's parsed command line,
 * so a workspace value is only there when OPT_WORKSPACE was declared.
 */
package example.wsinfo;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.JSONPrinter;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.scm.common.IWorkspace;

/** scm ws-info -r URI -u USER -P PASSWORD WORKSPACE: logs in and shows the workspace as JSON. */
public class WorkspaceInfoCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Declared in getOptions and read back in run by this same definition.
     */
    static final PositionalOptionDefinition OPT_WORKSPACE = new PositionalOptionDefinition("workspace", 1, 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP);
        options.addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP);
        options.addOption(OPT_WORKSPACE, "The workspace or stream: its name, UUID or alias.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        // Stand-ins only: fill the in-memory repository that answers at this URI.
        RepositoryModel model = RepositoryModel.forUri("https://example.test/ccm");
        // The model gets one contributor, who owns a component named Core and a workspace that
        // holds it, for the login and lookup below to find.
        RepositoryModel.Contributor alice = model.addContributor("alice", "Alice Anders", "secret");
        model.addWorkspace("alice-ws", alice, model.addComponent("Core", alice));

        // Logs in with the URI and credentials from the parsed command line, passing on what
        // setupDaemon returns for this config.
        ITeamRepository repo = RepoUtil.loginUrlArgAnc(config, SubcommandUtil.setupDaemon(config));
        String selector = config.getSubcommandCommandLine().getOption(OPT_WORKSPACE);
        // The selector may be a name, UUID or alias, as the option's help text says.
        IWorkspace ws = RepoUtil.getWorkspace(selector, true, true, repo, config);

        JSONPrinter json = new JSONPrinter(config);
        json.beginObject();
        json.print("name", ws.getName());
        // Streams and workspaces are both IWorkspace, so isStream picks the printed type.
        json.print("type", ws.isStream() ? "STREAM" : "WORKSPACE");
        // The owner is printed by name, looked up through the logged-in repository rather than
        // shown as a handle.
        json.print("owner", RepoUtil.getOwnerName(ws.getOwner(), repo, config));
        // Closes the object opened by beginObject.
        json.end();
    }
}
