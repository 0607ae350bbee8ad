package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.repository.common.UUID;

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

    /**
     * @return the path of the certificate file used to connect, or null.
     */
    public String getCertficiateLocation();

    /**
     * @return the path of the password file used to connect, or null.
     */
    public String getPasswordFileLocation();

    /**
     * @return the UUID of the contributor that logged in, or null when not known.
     */
    public UUID getUserId();

    public boolean isSmartCard();

    public boolean isKerberos();

    public boolean isIntegratedWindows();

}
