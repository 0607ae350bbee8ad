package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.internal.ISandboxHistoryRegistry;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.io.File;

/**
 * scm-specific extensions to the {@link IClientConfiguration} API
 */
public interface IScmClientConfiguration extends IClientConfiguration {

    /*************************************************
    *
    * Connection info apis
    *
    *************************************************/

    /**
     * Return information about connecting to the server.
     *
     * @return ConnectionInfo
     * @throws FileSystemException if anything goes wrong
     */
    public ConnectionInfo getConnectionInfo() throws FileSystemException;

    /**
     * Variants that take an explicit alias. The longer forms add an option to skip, interaction
     * and prompting flags, and finally a flag to test server compatibility.
     */
    public ConnectionInfo getConnectionInfo(String alias) throws FileSystemException;

    public ConnectionInfo getConnectionInfo(String alias, IOptionKey skipOption, boolean interactive, boolean allowPrompting) throws FileSystemException;

    public ConnectionInfo getConnectionInfo(String alias, IOptionKey skipOption, boolean interactive, boolean allowPrompting, boolean testServerCompatibility) throws FileSystemException;

    /**
     * Reports whether connection info for this alias is already cached.
     */
    public boolean isConnectionInfoCached(String alias);

    /**
     * Update the stored ConnectionInfo
     * @param newConnection
     * @param repository
     */
    public void updateConnectionInfo(ConnectionInfo newConnection, ITeamRepository repository);

    /**
     * Counterpart of updateConnectionInfo that drops the stored connection for this alias.
     */
    public void removeConnectionInfo(String alias);

    /**
     * Return the repository registry associated this local connection configuration
     * @return the repository registry
     */
    public IRepositoryRegistry getRepositoryRegistry();

    /**
     * Alias configuration.
     */
    public AliasUtil.IAliasOptions getAliasConfig();

    /**
     * Registry used to create and look up aliases for repository items.
     */
    public IAliasRegistry getAliasRegistry();

    /**
     * Data directory for cli configuration use, returns the directory used.
     */
    public File getConfigDirectory() throws FileSystemException;

    /**
     * Sandboxes known to this configuration.
     */
    public ISandbox[] getSandboxes();

    /**
     * May we mask passwords in output?
     *
     * @return true if passwords may be masked.
     */
    boolean mayMaskPassword();

    /*************************************************
     *
     * Logging control
     *
     *************************************************/
    /**
     * Enable or disable logging
     * @param enable
     */
    public void setEnableLogging(boolean enable);

    /**
     * Reports the state last set through setEnableLogging.
     */
    public boolean isLoggingEnabled();

    /*************************************************
     *
     * JSON control
     *
     *************************************************/
    /**
     * Enable or disable json output.
     * @param enable
     */
    public void setEnableJSON(boolean enable);

    /**
     * Reports the state last set through setEnableJSON.
     */
    public boolean isJSONEnabled();

    /**
     * Resolves a repository URI from either an alias or a repository id, taking the sandbox that
     * defines the query into account.
     */
    public String getRepositoryURI(String alias, String queryDefiningSandbox) throws FileSystemException;

    public String getRepositoryURI(UUID repositoryId, String queryDefiningSandbox) throws FileSystemException;


    /*************************************************
     *
     * Sandbox control
     *
     *************************************************/

    public ISandboxHistoryRegistry getSandboxHistoryRegistry();

    /**
     * DaemonStopCmd prints its result on this stream and passes the wrapped error stream to
     * StatusHelper.wrap. The plain streams are separate accessors.
     */
    public IndentingPrintStream getWrappedOutputStream();

    public IndentingPrintStream getWrappedErrorStream();

    public IndentingPrintStream getOutputStream();

    public IndentingPrintStream getErrorStream();


}
