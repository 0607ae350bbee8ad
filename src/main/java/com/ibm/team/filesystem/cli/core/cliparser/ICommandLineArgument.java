package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.subcommands.IAlias;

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
    public IAlias getAlias();

    /**
     * Returns the key of the option this value was given for.
     * @return the option key, or null if the argument was built without one
     */
    public IOptionKey getKey();

    /**
     * Returns the value as the user typed it, such as "item@repo".
     * @return
     */
    public String getValue();

    /**
     * Returns the part of the value before the delimiter, or the whole value when it has none.
     * This is the item selector as parsed, without escape characters.
     * @return
     */
    public String getValuePrefix();

    /**
     * Returns the part of the value after the delimiter, that is the repository given with the
     * value, or null when none was given.
     * @return
     */
    public String getValueSuffix();
    
}
