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
}
