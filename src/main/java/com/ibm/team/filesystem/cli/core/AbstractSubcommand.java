package com.ibm.team.filesystem.cli.core;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * This is the abstract base class for all the subcommands that are scm aware
 * 
 */
public abstract class AbstractSubcommand implements ISubcommand {

    /**
     * Stays null until run(IClientConfiguration) assigns it, so subclasses may read it only from
     * run() and what it calls.
     */
    protected IScmClientConfiguration config = null;

    /**
     * Execute the core function of the subcommand. The command arguments have already been
     * processed and the configuration is available in the config field.
     * 
     * @throws FileSystemException if there is an FileSystem application error
     */
    public abstract void run() throws FileSystemException;

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.cli.core.subcommands.ISubcommand#run(com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration)
     */
    public void run(IClientConfiguration config) throws CLIFileSystemClientException {
        // Must be assigned before processArguments(), which reads the command line and working
        // directory from this field. A configuration that is not an IScmClientConfiguration fails
        // here with a ClassCastException.
        this.config = (IScmClientConfiguration)config;
        // args standardization/customization for the various scopes that we support
        processArguments();
        // processArguments() sits outside this try, so its CLIFileSystemClientException reaches the caller
        // as is. Any exception from run() is converted instead.
        try {
            run();
        } catch (Exception e) {
            throw StatusHelper.toCLIClientException(e);
        }
    }

    /**
     * Checks the command line arguments for repository scoping. When no repository URI is given and
     * the working directory is not inside a sandbox, arguments without a repository selector get the
     * single explicitly given repository selector, unless they are numeric aliases already known to
     * the alias registry.
     * 
     * @throws CLIFileSystemClientException if the repository cannot be determined
     */
    private void processArguments() throws CLIFileSystemClientException {
        try {
        @SuppressWarnings("rawtypes")
        ICommandLine cmdLine = config.getSubcommandCommandLine();
        Set<String> repoSelectors = new HashSet<String>();
        List<IScmCommandLineArgument> argsWithoutRepoSelectors = new ArrayList<IScmCommandLineArgument>();
        for (Iterator<IOptionKey> iterator = cmdLine.getDefinedOpts().iterator(); iterator.hasNext();) {
            IOptionKey iOptionKey = iterator.next();
                // Only options declared with a delimiter are parsed as scm arguments. Every other
                // option is left untouched.
                if (iOptionKey.getDelimiter() != null) {
                    List<IScmCommandLineArgument> args = ScmCommandLineArgument.createList(cmdLine.getOptionValues(iOptionKey), config);
                    // createList may hand back null, which counts as no arguments.
                    if (args != null) {
                        Iterator<IScmCommandLineArgument> it2
                                    = args.iterator();
                        while (it2.hasNext()) {
                            IScmCommandLineArgument argument = it2.next();
                            if (argument.getRepositorySelector() != null) {
                                // keep track of all explicit repo names
                                repoSelectors.add(argument.getRepositorySelector());
                            } else {
                                argsWithoutRepoSelectors.add(argument);
                            }
                        }
                    }
            }
        }
        // An explicit URI, or no argument lacking a repository, leaves every argument unchanged.
        if (cmdLine.hasOption(CommonOptions.OPT_URI) || argsWithoutRepoSelectors.size() == 0) {
            // either the repository is given explicitly or there is nothing to expand
            return;
        }

        // only without a sandbox root do the arguments need a repository from elsewhere
        File root = SubcommandUtil.findAncestorCFARoot(config.getContext().getCurrentWorkingDirectory());
        // Inside a sandbox the arguments keep no repository selector, and the sandbox supplies the
        // context.
        if (root == null) {
            // numeric selectors may be aliases that already identify their repository
            boolean isAlias = isAlias(argsWithoutRepoSelectors);
            if (repoSelectors.size() == 0 && !isAlias) {
                // selectors without any repository to resolve them against
                throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_7);
            }  else {
                // Several repository selectors pass this check only when every selector is
                // numeric. Each one is then checked again further down.
                if (repoSelectors.size() > 1 && !isAlias) {
                    // Multiple "<repo>:" constructs without a context (CFA location) is an error
                    throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_MULTIPLE_REPOS);
                } else {
                    // expand all selectors without a repo to use the given repo selector
                    if (repoSelectors.size() > 0) {
                        // With several repository selectors, repoName is never applied: each
                        // argument either skips as a registered alias or throws. HashSet order
                        // therefore does not matter.
                        Iterator<String> repos = repoSelectors.iterator();
                        String repoName = repos.next();
                        Iterator<IScmCommandLineArgument> it2
                                    = argsWithoutRepoSelectors.iterator();
                        while (it2.hasNext()) {
                            // numeric selectors known in the alias registry keep their own repository
                            IScmCommandLineArgument argument = it2.next();
                            String selector = argument.getItemSelector();
                            try {
                                // Used only as a numeric test. "12" passes, while "abc", or a
                                // number outside int range such as "2147483648", throws and gets
                                // repoName.
                                Integer.parseInt(selector);
                                IUuidAliasRegistry.IUuidAlias luuid = RepoUtil.lookupUuidAndAlias(selector);
                                // A registered alias keeps its own repository and receives no
                                // selector.
                                if (luuid != null && luuid.getUuid() != null) {
                                    continue;
                                }
                                if (repoSelectors.size() > 1) {
                                    // Multiple "<selector>" constructs without a context (CFA location) and any selector with a non-alias is an error
                                    throw StatusHelper.misconfiguredLocalFS(Messages.SubcommandDefinition_MULTIPLE_REPOS);
                                }
                                ((ScmCommandLineArgument)argument).setRepositorySelector(repoName);
                            } catch (NumberFormatException e) {
                                ((ScmCommandLineArgument)argument).setRepositorySelector(repoName);
                            }
                        }
                    }
                }
            }

            return;
        }
        } catch (CLIFileSystemClientException e) {
            // The status carried by the exception is reused unchanged.
            throw new CLIFileSystemClientException(e.getStatus());
        } catch (FileSystemException e) {
            // Any other FileSystemException becomes an internal error (7), which showStackTraceFor
            // marks for a stack trace.
            IStatus status = new MultiStatus("com.ibm.team.filesystem.cli.core", Constants.STATUS_INTERNAL_ERROR,
                new IStatus[] { FileSystemStatusUtil.getStatusFor(e),
                }, Messages.Application_23, e);
            throw new CLIFileSystemClientException(status);
        }
    }

    /**
     * Tells whether all given arguments have numeric item selectors.
     */
    private boolean isAlias(List<IScmCommandLineArgument> argsWithoutRepoSelectors) {
        Iterator<IScmCommandLineArgument> it2
                    = argsWithoutRepoSelectors.iterator();
        while (it2.hasNext()) {
            IScmCommandLineArgument argument = it2.next();
            try {
                // "-3" and "+3" also parse. Values beyond int range count as non-numeric.
                Integer.parseInt(argument.getItemSelector());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }
}
