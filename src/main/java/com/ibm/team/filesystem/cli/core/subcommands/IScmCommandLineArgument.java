package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.ICommandLineArgument;

/**
 * Interface defines the extended functionality required of a ScmCommandLine argument.
 *
 */
public interface IScmCommandLineArgument extends ICommandLineArgument {

    /**
     * The main "selector" portion of an item, without any repository specified.
     *
     * @return the item selector
     */
    public String getItemSelector();

    /**
     * The repository that the item is specified to belong to.
     * @return null, or the repositoryName or repositoryId (no delimiter)
     */
    public String getRepositorySelector();

    /**
     * Flag to indicate if the repository was explicitly specified.
     * @return true if the repository was explicitly specified
     */
    public boolean isRepoExplicit();

    /**
     * The string form the user specified, verbatim.
     *
     * @return the original argument given by the user
     */
    public String getStringValue();


    /**
     * Resolves the argument to a UUID alias.
     *
     * @return the UUID alias
     */
    public IUuidAliasRegistry.IUuidAlias getUuidAlias();

    /**
     * Resolves the argument to an alias that may not be a UUID.
     * @return the alias
     */
    public IAlias getAlias();

}
