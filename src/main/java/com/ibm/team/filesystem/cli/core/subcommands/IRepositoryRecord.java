package com.ibm.team.filesystem.cli.core.subcommands;

/**
 * Repository record that stores the URL, nickname and credentials of a repository.
 * 
 */
public interface IRepositoryRecord {
    
    /**
     * Get the URL of this repository.
     * @return the URL.
     */
    public String getUrl();
    
    /**
     * @return A nickname for this repository.
     */
    public String getNickname();
    
    /**
     * @return the username to connect to the repository.
     */
    public String getUsername();
    
    /**
     * @return the password to connect to the repository.
     */
    public String getPassword();

}
