/*
 * Turns a parsed item@repository argument into an SCM argument: the value prefix is the item
 * selector, and the repository comes from the suffix, or, with no suffix, from the common
 * repository URI option. When alias checking is on, the first call to a repository or alias getter
 * looks the item selector up with RepoUtil.lookupByIdOrAlias, done at most once per object. If the
 * alias found has a repository id, its repository URL replaces the repository and marks it
 * explicit. The create factories keep the original argument so that setRepositorySelector can pass
 * a new repository back to it.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.filesystem.cli.core.cliparser.CommandLineArgument;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLineArgument;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class ScmCommandLineArgument extends CommandLineArgument implements IScmCommandLineArgument {
    private static final Log log = LogFactory.getLog(ScmCommandLineArgument.class.getName());
    private String repo;
    /**
     * True only when a non-empty suffix was given, an alias supplied the repository, or
     * setRepositorySelector was called; a repository taken from the URI option is not explicit.
     */
    private boolean repoExplicit;
    private IAlias alias;
    private boolean isAliasValidated;
    /**
     * Left false by the five-argument constructor, which means no alias lookup unless the
     * six-argument constructor or a create factory sets it.
     */
    private boolean checkAlias;
    /**
     * The command line's own argument this one was made from, which keeps a repository set later.
     */
    private ICommandLineArgument source;

    public ScmCommandLineArgument(IOptionKey optionKey, String arg, String prefix, String suffix, IScmClientConfiguration config, boolean checkAlias) {
        this(optionKey, arg, prefix, suffix, config);
        this.checkAlias = checkAlias;
    }

    public ScmCommandLineArgument(IOptionKey optionKey, String arg, String prefix, String suffix, IScmClientConfiguration config) {
        super(optionKey, arg, prefix, suffix);
        // An empty suffix counts as absent. In that case config is read, so it must not be null.
        if (suffix != null && suffix.length()!=0) {
            this.repoExplicit = true;
            this.repo = suffix;
        }
        else {
            this.repoExplicit = false;
            this.repo = null;
            
            // fall back to the repository given by the common repository option
            if (config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_URI)) {
                this.repo = config.getSubcommandCommandLine().getOption(CommonOptions.OPT_URI);
            }
        }
        this.alias = null;
        this.isAliasValidated = false;
    }

    public static ScmCommandLineArgument create(ICommandLineArgument arg, IScmClientConfiguration config) {
        return create(arg, config, true);
    }

    public static ScmCommandLineArgument create(ICommandLineArgument arg, IScmClientConfiguration config, boolean checkAlias) {
        if (arg == null) {
            return null;
        }
        // Returns null for a null argument, and createList relies on that to skip nulls; the list
        // itself must not be null.
        ScmCommandLineArgument scmArg = new ScmCommandLineArgument(arg.getKey(), arg.getValue(), arg.getValuePrefix(), arg.getValueSuffix(), config, checkAlias);
        scmArg.source = arg;
        return scmArg;
    }

    public static List<IScmCommandLineArgument> createList(List<ICommandLineArgument> args, IScmClientConfiguration config) {
        return createList(args, config, true);
    }

    public static List<IScmCommandLineArgument> createList(List<ICommandLineArgument> args, IScmClientConfiguration config, boolean checkAlias) {
        List<IScmCommandLineArgument> scmArgs = new ArrayList<IScmCommandLineArgument>(args.size());
        for (ICommandLineArgument arg : args) {
            IScmCommandLineArgument scmArg = create(arg, config, checkAlias);
            if (scmArg != null) {
                scmArgs.add(scmArg);
            }
        }
        return scmArgs;
    }

    @Override
    public String getItemSelector() {
        return getValuePrefix();
    }

    @Override
    public String getRepositorySelector() {
        initializeFields();
        return this.repo;
    }

    @Override
    public boolean isRepoExplicit() {
        initializeFields();
        return this.repoExplicit;
    }

    @Override
    public String getStringValue() {
        // Does not trigger the alias lookup, so it shows the repository as resolved so far; for
        // example, prefix "ws" with suffix "repoA" gives "ws@repoA", and with no suffix just "ws".
        if (this.repoExplicit) {
            return new String(getItemSelector()+"@"+this.repo); //$NON-NLS-1$
        }
        else {
            return getItemSelector();
        }
    }

    @Override
    public IUuidAliasRegistry.IUuidAlias getUuidAlias() {
        initializeFields();
        // Returns the alias only when it is a UUID alias; a plain alias, or none, gives null.
        if (this.alias != null && this.alias instanceof IUuidAliasRegistry.IUuidAlias) {
            return (IUuidAliasRegistry.IUuidAlias)this.alias;
        }
        else
        {
            return null;
        }
    }

    @Override
    public IAlias getAlias() {
        initializeFields();
        return this.alias;
    }

    private void initializeFields() {
        // The lookup uses the repository as it stands at the first call. A null result or an alias
        // without a repository id leaves the repository unchanged, and the flag stops any second
        // lookup, even when nothing was found.
        if (checkAlias && !this.isAliasValidated) {
            this.alias = RepoUtil.lookupByIdOrAlias(getItemSelector(), this.repo);
            if (this.alias != null && this.alias.getRepositoryId() != null) {
                if (this.repoExplicit) {
                    // explicitly-specified repo is being ignored in favour of the alias's
                    log.info("Ignoring repo information for alias "+getItemSelector());   //$NON-NLS-1$
                }
                this.repo = this.alias.getRepositoryUrl();
                this.repoExplicit = true;
            }
            this.isAliasValidated = true;
        }
    }

    /**
     * Does not reset alias checking: if no lookup has run yet, a later getter may still replace
     * this value with the alias's repository. The value is passed on only when the source is a
     * CommandLineArgument, which happens only for objects made by create.
     */
    public void setRepositorySelector(String repo) {
        this.repo = repo;
        this.repoExplicit = true;
        if (source instanceof CommandLineArgument) {
            ((CommandLineArgument) source).setRepositorySelector(repo);
        }
    }
}
