/*
 * A test subcommand that logs in the way a plug-in does and reports the result. Before logging in,
 * run fills the repository model for the fixed URI with two contributors. Then it logs in either
 * directly from the configuration's connection info or through the daemon client. On the daemon
 * path, --as can log in a second user and every daemon session is printed. After the "logged in
 * as" line, --remember stores the connection info for that repository under the given nickname.
 */
package com.ibm.team.filesystem.cli.core.tests;

import java.io.PrintStream;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;

/**
 * Logs in as a plug-in's subcommand does: the connection information comes from the login options,
 * the repository registry or a prompt; the login goes through the daemon's client
 * (RepoUtil.loginUrlArgAnc), or with --direct through the deprecated direct form. The repository
 * at https://login.test:9443/ccm holds alice (password "secret") and bob ("pw2"); no server
 * answers elsewhere. With --remember the login is kept under a nickname; --as logs in again as
 * another user.
 */
public class LoginCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Flag with no value; it chooses the direct login path.
     */
    static final NamedOptionDefinition OPT_DIRECT = new NamedOptionDefinition(null, "direct", 0);
    /**
     * Takes the nickname under which the login is stored in the repository registry.
     */
    static final NamedOptionDefinition OPT_REMEMBER = new NamedOptionDefinition(null, "remember", 1);
    /**
     * Takes one "user:password" value for a second login through the same daemon client.
     */
    static final NamedOptionDefinition OPT_AS = new NamedOptionDefinition(null, "as", 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP);
        options.addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP);
        options.addOption(CommonOptions.OPT_PASSWORD_FILE, CommonOptions.OPT_PASSWORD_FILE_HELP);
        options.addOption(CommonOptions.OPT_CERTIFICATE_FILE, CommonOptions.OPT_CERTIFICATE_FILE_HELP);
        options.addOption(CommonOptions.OPT_SMART_CARD, CommonOptions.OPT_SMART_CARD_HELP);
        options.addOption(CommonOptions.OPT_KERBEROS, CommonOptions.OPT_KERBEROS_HELP);
        options.addOption(CommonOptions.OPT_INTEGRATED_WINDOWS, CommonOptions.OPT_INTEGRATED_WINDOWS_HELP);
        options.addOption(OPT_DIRECT, "Log in without the daemon.");
        options.addOption(OPT_REMEMBER, "Remember the login under this nickname.");
        options.addOption(OPT_AS, "Then log in through the daemon again as user:password.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        PrintStream out = config.getContext().stdout();
        // The contributors are added on each run before any login, so the repository has users to
        // accept credentials for.
        RepositoryModel model = RepositoryModel.forUri("https://login.test:9443/ccm");
        model.addContributor("alice", "Alice Anders", "secret");
        model.addContributor("bob", "Bob Brown", "pw2");
        ITeamRepository repo;
        if (subargs.hasOption(OPT_DIRECT)) {
            // The direct path does not set up the daemon, so no "daemon session" lines are
            // printed.
            repo = RepoUtil.login(config, config.getConnectionInfo());
        } else {
            IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
            // The daemon must be set up first; loginUrlArgAnc logs in through that client using
            // the command's URI and login options.
            repo = RepoUtil.loginUrlArgAnc(config, client);
            if (subargs.hasOption(OPT_AS)) {
                // The value is split at colons: the first part is the user, the second the
                // password.
                String[] other = subargs.getOption(OPT_AS).split(":");
                // The second login reuses the first repository's URI. Its result is not kept, so
                // repo still refers to the first login's repository object.
                RepoUtil.login(config, client, new ConnectionInfo(repo.getRepositoryURI(), other[0], other[1], null, false));
            }
            // Lists every repository session the daemon holds after the logins, so a second user
            // shows up as an extra line.
            for (TeamRepositoryDTO dto : client.getTeamRepositories(null).getRepositories()) {
                out.println("daemon session: " + dto.getUserId() + " at " + dto.getRepositoryURI());
            }
        }
        out.println("logged in as " + repo.loggedInContributor().getName() + " to " + repo.getRepositoryURI());
        if (subargs.hasOption(OPT_REMEMBER)) {
            // Connection info is read again for the URI actually logged in to, so the stored
            // record holds the URI, user and password the configuration reports for it.
            ConnectionInfo info = config.getConnectionInfo(repo.getRepositoryURI());
            config.getRepositoryRegistry().addRecord(info.getURI(), subargs.getOption(OPT_REMEMBER),
                    info.getUsername(), info.getPassword());
        }
    }
}
