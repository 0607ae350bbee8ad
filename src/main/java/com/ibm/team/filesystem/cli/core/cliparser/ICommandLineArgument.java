package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;

/**
 * One argument value, split into an item selector and an optional repository, such as "item@repo".
 * The repository may be replaced after alias lookup.
 */
public interface ICommandLineArgument {
    
    /**
     * Returns the piece of argument selects a traditional specific line item, such as a workspace.
     * @return
     */
    public String getItemSelector();
    
    /**
     * Returns the piece of argument that specifies the URI of the item
     * @return
     */
    public String getRepositorySelector();
    
    /**
     * Returns boolean representing if a repo URI was explicitly typed
     * @return
     */
    public boolean isRepoExplicit();
    
    /**
     * Returns the item/selector, with formatting when appropriate
     * @return
     */
    public String getStringValue();

    /**
     * Returns the associated UUID Alias, or null when none found.
     * @return
     */
    public IUuidAliasRegistry.IUuidAlias getAlias();
    
}
