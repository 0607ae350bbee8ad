package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.util.IRepositoryRecord;
import com.ibm.team.filesystem.client.util.IRepositoryRegistry;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.TeamServerFactory;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.scm.client.SCMPlatform;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public abstract class RepoUtil {
    private static Log logger = LogFactory.getLog(RepoUtil.class.getName());
    public static String LOCATION_SLASH = "/";//$NON-NLS-1$
    public static final String FILESYSTEM_CONTENT_REST_SERVICE = "com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService"; //$NON-NLS-1$
    public static final String SERVICE_PART_URL = "service/";  //$NON-NLS-1$
    public static final String PARAMS_START_SEPARATOR = "?";  //$NON-NLS-1$
    public static final String PARAM_SEPARATOR = "&";  //$NON-NLS-1$
    public static final String ITEM_ID_KEY = "itemId=";   //$NON-NLS-1$
    public static final String STATE_ID_KEY = "stateId=";   //$NON-NLS-1$
    public static final String PLATFORM_LINE_DELIMITER = "platformLineDelimiter="; //$NON-NLS-1$
    
    public static int getMaxResultsOption(ICommandLine cli) throws FileSystemException{
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException);
    }
    
    public static int getMaxResultsOption(ICommandLine cli, int defaultValue) throws FileSystemException{
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException, defaultValue);
    }
    
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message) throws FileSystemException{
        // The default limit is 10 results.
        return getMaxResultsOption(cli, option, message, 10);
    }
           
    /**
     * "all" or "-" mean no limit (Integer.MAX_VALUE). Without the option, defaultValue is returned
     * unchecked.
     */
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message, int defaultValue) throws FileSystemException{
        int maxResults = defaultValue;
        if (cli.hasOption(option)) {
            String maxResultsString = cli.getOption(option);
            
            boolean displayAll = maxResultsString.equals("all") || maxResultsString.equals("-");  //$NON-NLS-1$ //$NON-NLS-2$
            
            try {
                if (displayAll){
                    maxResults = Integer.MAX_VALUE;
                } else {
                    maxResults = Integer.parseInt(maxResultsString);
                }
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(message, maxResultsString));
            }  
            // Zero and negative counts are rejected, for example "0" or "-5".
            if (maxResults <= 0) {
                throw StatusHelper.argSyntax(NLS.bind(message, maxResultsString));  
            }         
        }
        return maxResults;
    }

    /**
     * The order of the URIs follows HashMap iteration and is unspecified.
     */
    public static ArrayList<String> getRepoUris(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        Map<String, List<ISandboxWorkspace>> repoIdToWs = getRepoIds(config, client, path);
        
        ArrayList<String> repositoryUri = new ArrayList<String>();
        Iterator<String> iterator = repoIdToWs.keySet().iterator();
        
        while(iterator.hasNext()){
            String key = iterator.next();
            repositoryUri.add(RepoUtil.getRepoUri(config, client, key, repoIdToWs.get(key), false));
        }
        return repositoryUri;
    }
    
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        Map<String, List<ISandboxWorkspace>> repoIdToWs = getRepoIds(config, client, path);
        
        // Zero or several repositories under the path are both rejected. The message lists each
        // URI, or the id display text when the URI is unknown, one per line.
        if (repoIdToWs.keySet().size() != 1) {
            StringBuilder builder = new StringBuilder();
            for (String id : repoIdToWs.keySet()) {             
                String uri = null;
                
                try {
                    uri = config.getRepositoryURI(id, null);
                } catch (CLIFileSystemClientException e) {
                    // Only status code 47 is tolerated here. It leaves uri null, so the id display
                    // text and a warning are used instead.
                    if (e.getStatus().getCode() != 47) { 
                        throw e;
                    }
                }

                String uriText = uri;
                if (uriText == null) {
                    uriText = NLS.bind(Messages.RepoUtil_REPO_ID_DISPLAY_TEXT, id);
                    logger.warn(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, id, getWorkspacesString(repoIdToWs.get(id))));
                }

                builder.append(uriText);
                builder.append('\n');
            }
            
            // The builder is empty only when no workspace was found under the path.
            if(builder.length() == 0){
                builder.append("No");            //$NON-NLS-1$
            }
            
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_99, builder.toString()));
        }
        // Exactly one repository id remains at this point.
        String repositoryId = repoIdToWs.keySet().iterator().next();
        String repositoryUri = getRepoUri(config, client, repositoryId, repoIdToWs.get(repositoryId));
        return repositoryUri;
    }
    
    /**
     * Groups the sandbox workspaces by repository id; the first workspace of an id creates its
     * list.
     */
    public static Map<String, List<ISandboxWorkspace>> getRepoIds(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        List<ISandboxWorkspace> wsList = findWorkspacesInSandbox(client, new Path(path.toOSString()), config);
        //Map of Repository ID onto a list of workspaces that they correspond with in the given path
        Map<String, List<ISandboxWorkspace>> repoIdToWs = new HashMap<String, List<ISandboxWorkspace>>();
        for (ISandboxWorkspace ws : wsList) {
            if (repoIdToWs.get(ws.getRepositoryId()) == null) {
                repoIdToWs.put(ws.getRepositoryId(), new ArrayList<ISandboxWorkspace>());
            }
            repoIdToWs.get(ws.getRepositoryId()).add(ws);
        }
        return repoIdToWs;
    }

    
    /**
     * An explicit URI option wins. Otherwise the repository comes from the sandbox at the current
     * directory, which must map to exactly one repository.
     */
    public static ITeamRepository loginUrlArgAnc(IScmClientConfiguration config, IFilesystemRestClient client) throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        if (subargs.hasOption(CommonOptions.OPT_URI)) {
            return login(config, client, config.getConnectionInfo(null, CommonOptions.OPT_URI, true, true));
        }else{
            String uri = getRepoUri(config, client, new PathLocation(config.getContext().getCurrentWorkingDirectory()));
            ConnectionInfo info = config.getConnectionInfo(uri, null,
                    true, true);
            return login(config, client, info);
        }
        
    }
    
    /**
     * Returns URI to ITeamRepository on success, or URI to the error message String on failure.
     * One failed login does not stop the others. With the URI option, a success is keyed by the
     * repository's own URI but a failure by the raw option value.
     */
    public static Map<String, Object> loginUrlArgAncs(IScmClientConfiguration config, IFilesystemRestClient client) throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        Map<String, Object> repo;

        if (!subargs.hasOption(CommonOptions.OPT_URI)) {

            ArrayList<String> uris = new ArrayList<String>();
            uris.addAll(RepoUtil.getRepoUris(config, client, new PathLocation(config.getContext().getCurrentWorkingDirectory())));
            repo = new HashMap<String, Object>(uris.size());

            for (String uri : uris) {
                // Null URIs are skipped rather than attempted.
                if (uri == null) {
                    continue;
                }
                try{                  
                    ConnectionInfo info = config.getConnectionInfo(uri, null, false, true, false);
                    repo.put(uri, login(config, client, info));
                }catch(Exception e){
                    StatusHelper.logException(e.getMessage(), e);
                    repo.put(uri, e.getMessage());
                }
            }
        }else{
            repo = new HashMap<String, Object>();
            try{                  
                ConnectionInfo info = config.getConnectionInfo(null, CommonOptions.OPT_URI, true, true, false);
                ITeamRepository rep = login(config, client, info);
                String uri = rep.getRepositoryURI();
                repo.put(uri, rep);
            }catch(Exception e){
                StatusHelper.logException(e.getMessage(), e);
                repo.put(subargs.getOption(CommonOptions.OPT_URI, null), e.getMessage());
            }
        }
      
        return repo;
    }

    /**
     * With no path this falls back to the URI option or the current directory.
     */
    public static ITeamRepository loginOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException{
        if(path == null){
            return loginUrlArgAnc(config, client);           
        }
        String uri = getRepoUri(config, client, path);
        ConnectionInfo info = config.getConnectionInfo(uri);
        return login(config, client, info);
    }
    
    public static List<ITeamRepository> loginOnPaths(IScmClientConfiguration config, IFilesystemRestClient client, List<ILocation> paths) throws FileSystemException{
      List<ITeamRepository> repos = new ArrayList<ITeamRepository>();
      // A null or empty list yields exactly one login through the URI option or the current
      // directory.
      if(paths == null || paths.size() == 0){
          ITeamRepository repo = loginUrlArgAnc(config, client);
          repos.add(repo);
          return repos;
      }
      for(ILocation path : paths){
          ITeamRepository repo = loginOnPath(config, client, path);
          repos.add(repo);
      }
      return repos;
    }
    
    /**
     * Any CLI client failure of the option or current-directory route retries on the given path. A
     * null path repeats that same route.
     */
    public static ITeamRepository loginUrlArgAncOrOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException{
        ITeamRepository repo = null;
        try{
            repo = loginUrlArgAnc(config, client);
        }catch(CLIFileSystemClientException e){
            repo = loginOnPath(config, client, path);
        }
        return repo;
    }

    /**
     * With no URI option and a current directory that maps to no single repository, each path is
     * logged in separately instead.
     */
    public static List<ITeamRepository> loginUrlArgAncOrOnPaths(IScmClientConfiguration config, IFilesystemRestClient client, List<ILocation> paths) throws FileSystemException{
        List<ITeamRepository> repos = new ArrayList<ITeamRepository>();
        try{
            ITeamRepository repo = loginUrlArgAnc(config, client);
            repos.add(repo);
        }catch(CLIFileSystemClientException e){
                repos = loginOnPaths(config, client, paths);
        }
        return repos;
    }


    public static ITeamRepository loginUrlArgAncestor(IScmClientConfiguration config, IFilesystemRestClient client,
        IScmCommandLineArgument arg) throws FileSystemException {
        // A repository selector counts only when the argument marks it as explicit.
        if (arg != null && arg.getRepositorySelector() != null && arg.isRepoExplicit()) {
            return login(config, client, config.getConnectionInfo(arg.getRepositorySelector()));
        }
        else {
            return loginUrlArgAnc(config, client);
        }
    }

    
	/**
	 * Resolves a registry record first, then asks the shared repository for its URI. Returns null
	 * when neither step succeeded, and lookup failures are swallowed.
	 */
	public static String lookupRepoUri(String repoUri, IScmClientConfiguration config) {
		String lookupRepoUri = repoUri;
		boolean found = false;
		
		// See if we have a repository stored to lookup using the id.
		IRepositoryRegistry reg = config.getRepositoryRegistry();
		IRepositoryRecord repoRec = reg.getRecord(repoUri);
		if (repoRec != null) {
			lookupRepoUri = repoRec.getUrl();
			found = true;
		}
		
		try {
			ITeamRepository repo = RepoUtil.getSharedRepository(lookupRepoUri, false);
			lookupRepoUri = repo.getRepositoryURI();
			found = true;
		}
		catch (Exception e) {} // Just continue if exception
		
		return found ? lookupRepoUri : null;
	}
    
	public static boolean isRepoUriSame(String repoUri1, String repoUri2, IScmClientConfiguration config) {
		if (repoUri1 == null && repoUri2 == null) {
			return true;
		}
		if (repoUri1 == null || repoUri2 == null) {
			return false;
		}
		
		String lookupUri1 = lookupRepoUri(repoUri1, config);
		repoUri1 = (lookupUri1 == null) ? repoUri1 : lookupUri1;
		repoUri1 = repoUri1.endsWith("/") ? repoUri1.substring(0, repoUri1.length() -1) : repoUri1;  //$NON-NLS-1$

		String lookupUri2 = lookupRepoUri(repoUri2, config);
		repoUri2 = (lookupUri2 == null) ? repoUri2 : lookupUri2;
		repoUri2 = repoUri2.endsWith("/") ? repoUri2.substring(0, repoUri2.length() -1) : repoUri2;  //$NON-NLS-1$

        return repoUri1.equals(repoUri2);
	}
    /**
     * This is never true when no user UUID is known yet.
     */
    private static boolean sameUserId(ConnectionInfo info, TeamRepositoryDTO repoDTO) {
        if (info.getUserUUID() != null && info.getUserUUID().getUuidValue().equals(repoDTO.getContributorItemIdLoggedInContributor())) {
            return true;
        }
        return false;
    }

    private static boolean sameUserName(ConnectionInfo info, TeamRepositoryDTO repoDTO, boolean ignoreCase) {
        return info.isSameUser(repoDTO.getUserId(), ignoreCase);
    }

    public static ITeamRepository login(IScmClientConfiguration config, IFilesystemRestClient client, ConnectionInfo info) throws FileSystemException {
        // A null info is a programming error rather than a user argument error.
        if (info == null) {
            throw new IllegalArgumentException();
        }
        // A certificate cannot be combined with a user name or a smart card, and a smart card
        // cannot be combined with a certificate or a password.
        if ((info.getCertificateFile() != null && (info.getUsername() != null || info.isSmartCard())) ||
                (info.isSmartCard() && (info.getCertificateFile() != null || info.getPassword() != null))) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_INVALID_ARGS,
                new String[] { CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD.getName(), CommonOptions.OPT_CERTIFICATE_FILE.getName(),
                               CommonOptions.OPT_PASSWORD.getName(), CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName() }));
        }

        ParmsTeamRepository repoParms = new ParmsTeamRepository();
        repoParms.repositoryUrl = info.getURI();
        TeamRepositoryDTO repoDTO = null;
        try {
        	repoDTO = client.getTeamRepository(repoParms, null);
        } catch (Exception e) {
            throw StatusHelper.login(info, e);
        }
        // A logged-in contributor id on the returned repository means the daemon already holds a
        // session for this URI. A fresh login happens only when there is no such session, when no
        // connection info is cached for it, or when the authentication type has changed.
        if (repoDTO != null && repoDTO.getContributorItemIdLoggedInContributor() != null) { //Already logged in
			ConnectionInfo cachedInfo = ((ScmClientConfiguration) config).getCachedConnectionInfo(repoDTO.getRepositoryURI());
			if (cachedInfo != null) {
				// A change of authentication type logs the old session out, drops its registry
				// record and cached connection info, and then falls through to a full login below.
				if (cachedInfo.getAuthenticationType() != info.getAuthenticationType()) {
					ParmsLogout parms = new ParmsLogout();
					parms.repositoryUrl = repoDTO.getRepositoryURI();
					
					try {
						client.postLogout(parms, null);
					}
					catch (IllegalArgumentException e) {
						throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, repoDTO.getRepositoryURI()));
					}
					catch (TeamRepositoryException e) {
						// A failed logout is ignored unless the repository URI is unknown, so the
						// new login still goes ahead.
						if (repoDTO.getRepositoryURI() == null)
							throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_UnknownRepo, repoDTO.getRepositoryURI()));
					}

					// Remove any stored repository information about the server
					IRepositoryRecord rec = config.getRepositoryRegistry().getRecord(repoDTO.getRepositoryURI());
					if (rec != null) {
						config.getRepositoryRegistry().removeRecord(rec);
						config.getWrappedOutputStream().println(NLS.bind(Messages.RepoUtil_LoggedOut, repoDTO.getRepositoryURI()));
					}

					config.removeConnectionInfo(repoDTO.getRepositoryURI());
				}
				else {
					// Kerberos and integrated Windows logins reuse the session without a user check
					if (!info.isKerberos() && !info.isIntegratedWindows()
							&& !((sameUserId(info, repoDTO) && sameUserName(info, repoDTO, true))
									|| (info.getUserUUID() == null && sameUserName(info, repoDTO, false)))) {
						//Already logged in under different username.
                        if (info.getUsername() != null) {
                            throw StatusHelper.login(NLS.bind(Messages.RepoUtil_ALREADY_LOGGED_IN, new String[] { info.getURI(), info.getUsername(), repoDTO.getUserId(),
                                    config.getContext().getAppName() }),
                                null);
                        } else {
                            throw StatusHelper.login(NLS.bind(Messages.RepoUtil_ALREADY_LOGGED_IN_2, new String[] { info.getURI(), repoDTO.getUserId(),
                                    config.getContext().getAppName() }),
                                null);
                        }
					}

					ITeamRepository repo = getSharedRepository(repoDTO.getRepositoryURI(), true);
					if (ScmClientConfiguration.DEBUG_TRIPS) {
						config.addApplicationEndListener(new TripListener(repo));
					}
					return repo;
				}
			}
        }
        
        ParmsLogin loginParms = new ParmsLogin();
        loginParms.repositoryUrl = info.getURI();
        loginParms.userId = info.getUsername();
        loginParms.password = info.getPassword();
        loginParms.certificateFile = (info.getCertificateFile() != null) ? info.getCertificateFile().toOSString() : null;
        loginParms.smartCard = info.isSmartCard();
        loginParms.kerberos = info.isKerberos();
        loginParms.integratedWindows = info.isIntegratedWindows();
        
        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration) config).getPersistentPreferences();
        int timeout = prefs.getConnectionTimeout();
        // A timeout of -1 leaves the login's own default in place.
        if (timeout != -1) {
            loginParms.connectionTimeoutInSeconds = timeout;
        }
        
        int contentTransferThreads = prefs.getContentTransferThreads();
        // The thread count is clamped to 1..50, for example 0 becomes 1 and 80 becomes 50.
        contentTransferThreads = Math.max(1,  Math.min(50,  contentTransferThreads));
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
        
        int url_indicator = TeamServerFactory.INSTANCE.validateURL(loginParms.repositoryUrl);
        // Any nonzero validation result rejects the URL before the proxy setup or login is
        // attempted.
        if (url_indicator != 0) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3
             , loginParms.repositoryUrl));
        }
        
        configureProxy(config, loginParms);  //Before login
        
        ITeamRepository repo = null;
        try {
            client.postLogin(loginParms, null);
        } catch (ServerStateCheckException e) {
				ILifecycleRestClient ilrc = (ILifecycleRestClient)SubcommandUtil.startDaemon(ILifecycleRestClient.class, config.getSandboxes(), config);
				try {
					ilrc.postShutdown();
				}
				catch (TeamRepositoryException e1) {
					throw StatusHelper.serverStateMismatch(e); // Rethrow since we could not handle the state mismatch.
				}
				throw StatusHelper.requestRerun();
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException oce) {
            // Cancellation carries no cause of its own, so the repository's last error is reported
            // as the login failure.
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(loginParms.repositoryUrl);
            Throwable t = repo.getLastError();

            throw StatusHelper.login(info, t);
        }
        
        repo = getSharedRepository(info.getURI(), true);
        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repo));
        }
        // The contributor UUID is stored so that a later login can pass the id check in
        // sameUserId.
        if (repo.loggedInContributor().getItemId() != null) {
            info.setUserUUID(repo.loggedInContributor().getItemId());
        }
        
        // This refreshes the cached connection info that the already-logged-in branch reads on the
        // next call.
        config.updateConnectionInfo(info, repo);
        return repo;
    }

    /** Sets the proxy parameters of the login from the proxy environment variables.
     */
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms) throws FileSystemException {
    	// All proxy fields are reset first, so no values from an earlier use of these parameters
    	// survive when no proxy variable applies.
    	loginParms.proxyHost = null;
        loginParms.proxyPort = -1;
        loginParms.proxyUserName = null;
        loginParms.proxyPassword = null;

		String protocol;
        String host;
        try {
			URI repoURI = new URI(loginParms.repositoryUrl);
			// English locale keeps the lowercasing independent of the default locale. For example,
			// "HTTPS" becomes "https", which then selects the "https_proxy" variable.
			protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
			host = repoURI.getHost();
        }
        catch (URISyntaxException e) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, loginParms.repositoryUrl));
		}
        //  Get operating system environment variables.
        Map<String, String> env = config.getContext().environment();
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$

        // A protocol-specific variable wins over all_proxy, and an empty value counts as unset.
        // Only lower-case variable names are read.
        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy == null || proxy.length() == 0) {  //Service specific proxy to have top priority.
        proxy = env.get("all_proxy"); //$NON-NLS-1$
        }

 		// The overload receives the no_proxy value so that it can decide about this host.
 		if (proxy != null && proxy.length() != 0) {
 			configureProxy(config, loginParms, proxy, protocol, host, noProxy);
 		}
	}

}
