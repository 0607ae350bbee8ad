package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * The identifier object used to map an argument to a value. This may
 * accept other objects than simple strings, but should be treated as
 * opaque by this library.
 * 
 */
public interface IOptionKey {
    /**
     * Sets the repoURI value to be support or not.
     * @param value
     */
    public void setRepoSupport(boolean value);
    
    /**
     * Returns a boolean if an OptionKey supports repoURIs.
     * @return
     */
    public boolean hasRepoSupport();

    /**
     * Returns the delimiter that separates an item from its repository in a value, such as the "@"
     * in "item@repo". This is another view of {@link #hasRepoSupport()}: "@" when the key has
     * repository support, otherwise null.
     * @return "@" or null
     */
    public String getDelimiter();
}
