package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.internal.Activator;
import com.ibm.team.filesystem.cli.core.internal.SubcommandLoader;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The configuration of the current run of the command line client.
 */
public interface IClientConfiguration {

	// debug options of this plugin
	public static final boolean DEBUG_TIMING = Activator.getDefault().isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.cli.core/debug/timing"));  //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Like DEBUG_TIMING above, this flag is fixed once, when the class loads. It is true only when
	 * the plugin is in debug mode and the option string equals "true", ignoring case. Changing the
	 * debug options afterwards has no effect on it.
	 */
	public static final boolean DEBUG_TRIPS = Activator.getDefault().isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.cli.core/debug/trips"));  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Plain file name, not a path. The directory that holds it is chosen by the code that uses it.
	 */
	public static final String ALIAS_FILE_NAME = "aliases"; //$NON-NLS-1$
	/**
	 * Plain file name, not a path, in the same way as ALIAS_FILE_NAME.
	 */
	public static final String REPOREG_FILE_NAME = "repositories.txt"; //$NON-NLS-1$
	
	/**
	 * @return all sub command definitions
	 */
	public Collection<ISubcommandDefinition> getSubcommandDefinitions();

	/**
	 * @return the sub command definition
	 */
	public ISubcommandDefinition getSubcommandDefinition();

	/**
	 * @return the loader of the subcommand definitions of this run
	 */
	public SubcommandLoader getSubcommandLoader();

	/**
	 * @return the subcommands commandLine
	 */
	public ICommandLine getSubcommandCommandLine();
	
	/**
	 * @return the main command's commandLine
	 */
	public ICommandLine getCommandLine();
	
	/**
	 * @return the Eclipse workspace root
	 */
	public File getEclipseWorkspaceRoot();

	/**
	 * @return the directory the client operates in
	 */
	public File getCurrentWorkingDirectory();
	
	/**
	 * @return the application context
	 */
	public IApplicationContext getApplicationContext();

	/**
	 * Get connection info.
	 * 
	 * @return a {@link ConnectionInfo} instance.
	 */
	public ConnectionInfo getConnectionInfo() throws FileSystemException;
	
	/**
	 * Get connection info for the given repository.
	 * 
	 * @param alias URL or alias of the repository
	 * @return a {@link ConnectionInfo} instance.
	 */
	public ConnectionInfo getConnectionInfo(String alias) throws FileSystemException;
	
	/**
	 * Get connection info for the given repository.
	 * 
	 * @param key URL or alias of the repository
	 * @param opt The OptionKey for the value
	 * @param mayPrompt True if the user may be prompted
	 * @param required True if the connection info must be found
	 * @return a {@link ConnectionInfo} instance.
	 */
	public ConnectionInfo getConnectionInfo(String key, IOptionKey opt, boolean mayPrompt, boolean required) throws FileSystemException;
	
	/**
	 * Get connection info for the given repository.
	 * 
	 * @param key URL or alias of the repository
	 * @param opt The OptionKey for the value
	 * @param mayPrompt True if the user may be prompted
	 * @param required True if the connection info must be found
	 * @param saveToStore True if the connection info should be saved
	 * @return a {@link ConnectionInfo} instance
	 */
	public ConnectionInfo getConnectionInfo(String key, IOptionKey opt, boolean mayPrompt, boolean required, boolean saveToStore) throws FileSystemException;
	
	/**
	 * Determine if connection information for the requested repository is cached
	 * @param key URL or key alias
	 * @return true if the connection information is cached
	 */
	public boolean isConnectionInfoCached(String key);
	
	/**
	 * Update/add the connection information into the cache
	 * @param info The connection information
	 * @param repository The teamRepository which was accessed with this connection info
	 */
	public void updateConnectionInfo(ConnectionInfo info, ITeamRepository repository);
	
	/**
	 * Remove the connection information from the cache
	 * @param key URL or key alias
	 */
	public void removeConnectionInfo(String key);
	
	/**
	 * @return The current {@link IRepositoryRegistry}.
	 */
	public IRepositoryRegistry getRepositoryRegistry(); 

	/**
	 * @return The current {@link IUuidAliasRegistry}.
	 */
	public IAliasRegistry getAliasRegistry();
	
	/**
	 * @return true if the client is allowed to interact with the user
	 */
	public boolean mayInteract();
		
	/**
	 * @return true if this is a dry run
	 */
	public boolean isDryRun();

	/**
	 * Add a listener to be run when the application ends.
	 * 
	 * @param listener
	 */
	public void addApplicationEndListener(IApplicationEndListener listener);
	
	/**
	 * @return the parent sub-command definitions
	 */
	public List<ISubcommandDefinition> getParents();

	/**
	 * @return the alias configuration
	 */
	public AliasUtil.IAliasOptions getAliasConfig();

	/**
	 * @return the directory local scm information is stored in
	 */
	public File getConfigDirectory() throws FileSystemException;

	/**
	 * @return the currently known set of sandboxes
	 */
	public ISandbox[] getSandboxes();

	/**
	 * @return whether the password input may be masked
	 */
	public boolean mayMaskPassword();
	
	/**
	 * Execution context of this run.
	 */
	public IExecutionContext getContext();
	
	/**
	 * Set whether or not logging should be enabled for this client configuration
	 * @param enable
	 */
	public void setEnableLogging(boolean enable);
	
	/**
	 * @return true if logging has been enabled in this client configuration
	 */
	public boolean isLoggingEnabled();
	
	/**
	 * Set whether or not JSON output should be enabled for this client configuration
	 * @param enable
	 */
	public void setEnableJSON(boolean enable);
	
	/**
	 * @return true if JSON output has been enabled in this client configuration
	 */
	public boolean isJSONEnabled();
	
	/**
	 * Get the URI of a particular item in a repository.
	 * 
	 * @param scmURI alias or URI for repository
	 * @param sandboxPath path of the item
	 * @return String URI
	 * @throws FileSystemException
	 */
	public String getRepositoryURI(String scmURI, String sandboxPath) throws FileSystemException;
	
	/**
	 * Get the URI of a particular item in a repository.
	 * 
	 * @param repositoryId UUID of the repository
	 * @param sandboxPath path of the item
	 * @return String URI
	 * @throws FileSystemException
	 */
	public String getRepositoryURI(UUID repositoryId, String sandboxPath) throws FileSystemException;
}
