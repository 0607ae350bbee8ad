package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.internal.aliases.UuidAlias;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;
import com.ibm.team.filesystem.cli.core.subcommands.IApplicationEndListener;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.rest.dto.ScmRestDtoFactory;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListItemDTO;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2List;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponentFolderEntryReportList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmQueryItem;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionable;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePath;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePathList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmWorkspaceList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Declared abstract and holding only static members and nested types, so its methods are called on
 * the class and no instance is ever built.
 */
@SuppressWarnings({"nls", "restriction"})
public abstract class RepoUtil {
    // Used only by getRepoUri(config, client, path) to warn when a repository id in the sandbox
    // cannot be turned into a URI while it builds its error listing.
    private static Log logger = LogFactory.getLog(RepoUtil.class.getName());
    // Separator used when building the content download URL and the "itemId/stateId" location text
    // in getVersionable; unlike the constants below it is not final.
    public static String LOCATION_SLASH = "/";//$NON-NLS-1$
    // The constants below name the parts of a content download URL: repository URI, "service/",
    // the service name, "/workspace/component", then "?itemId=...&stateId=..." and an optional
    // "&platformLineDelimiter=...".
    public static final String FILESYSTEM_CONTENT_REST_SERVICE = "com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService"; //$NON-NLS-1$
    public static final String SERVICE_PART_URL = "service/";  //$NON-NLS-1$
    public static final String PARAMS_START_SEPARATOR = "?";  //$NON-NLS-1$
    public static final String PARAM_SEPARATOR = "&";  //$NON-NLS-1$
    public static final String ITEM_ID_KEY = "itemId=";   //$NON-NLS-1$
    public static final String STATE_ID_KEY = "stateId=";   //$NON-NLS-1$
    public static final String PLATFORM_LINE_DELIMITER = "platformLineDelimiter="; //$NON-NLS-1$
    
    // Shortest form: reads the common --maxresults option with its standard error message and
    // falls back to Constants.DEFAULT_MAX_RESULTS.
    public static int getMaxResultsOption(ICommandLine cli) throws FileSystemException{
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException);
    }
    
    // Same common option and message as above, with the caller's own fallback, which is returned
    // unchecked when the option is absent.
    public static int getMaxResultsOption(ICommandLine cli, int defaultValue) throws FileSystemException{
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException, defaultValue);
    }
    
    // For commands with their own max-results style option; the fallback is
    // Constants.DEFAULT_MAX_RESULTS.
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message) throws FileSystemException{
        return getMaxResultsOption(cli, option, message, Constants.DEFAULT_MAX_RESULTS);
    }
           
    // Returns the fallback when the option is missing; otherwise "all" or "-" gives
    // Integer.MAX_VALUE and any other text must be a positive decimal integer. For example "25"
    // gives 25, while "0", "-3" and "ten" all raise an argument syntax error with the raw text
    // bound into the message.
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message, int defaultValue) throws FileSystemException{
        int maxResults = defaultValue;
        if (cli.hasOption(option)) {
            String maxResultsString = cli.getOption(option);
            
            // The keywords match case-sensitively, so "ALL" goes on to Integer.parseInt and fails
            // as a syntax error.
            boolean displayAll = maxResultsString.equals("all") || maxResultsString.equals("-");  //$NON-NLS-1$ //$NON-NLS-2$
            
            // Integer.parseInt also rejects values beyond int range, such as "3000000000", so
            // those take the NumberFormatException path and are reported like any other
            // non-number.
            try {
                if (displayAll){
                    maxResults = Integer.MAX_VALUE;
                } else {
                    maxResults = Integer.parseInt(maxResultsString);
                }
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(message, maxResultsString));
            }  
            // Runs after parsing so that zero and negative numbers get the same message as
            // non-numbers; Integer.MAX_VALUE from "all" passes.
            if (maxResults <= 0) {
                throw StatusHelper.argSyntax(NLS.bind(message, maxResultsString));  
            }         
        }
        // When the option is absent this is the caller's fallback exactly as given, even if it is
        // zero or negative.
        return maxResults;
    }

    // One URI per distinct repository id among the workspaces that share the sandbox around the
    // path; the list follows HashMap key order, so it has no fixed order.
    public static ArrayList<String> getRepoUris(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        Map<String, List<ISandboxWorkspace>> repoIdToWs = getRepoIds(config, client, path);
        
        ArrayList<String> repositoryUri = new ArrayList<String>();
        // Each id is resolved on its own, and the first id that cannot be resolved throws and ends
        // the whole call.
        Iterator<String> iterator = repoIdToWs.keySet().iterator();
        
        while(iterator.hasNext()){
            String key = iterator.next();
            // The workspace list goes along so that a lookup failure can name the workspaces tied
            // to the id; login is false, so no repository is logged in here.
            repositoryUri.add(RepoUtil.getRepoUri(config, client, key, repoIdToWs.get(key), false));
        }
        return repositoryUri;
    }
    
    // Needs the sandbox around the path to map to exactly one repository id. Any other count
    // becomes an argument syntax error that lists every candidate, so the user can pick one with
    // --uri.
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        Map<String, List<ISandboxWorkspace>> repoIdToWs = getRepoIds(config, client, path);
        
        // Catches both the empty case (path not in any sandbox with shares) and the case of
        // several repositories sharing one sandbox.
        if (repoIdToWs.keySet().size() != 1) {
            StringBuilder builder = new StringBuilder();
            for (String id : repoIdToWs.keySet()) {             
                String uri = null;
                
                // A failed lookup is tolerated for this listing only; the id is shown in place of
                // the URI.
                try {
                    uri = config.getRepositoryURI(id, null);
                } catch (CLIFileSystemClientException e) {
                    // Only the repository-lookup-failed status is absorbed; any other failure,
                    // such as a connection problem, ends the listing at once.
                    if (e.getStatus().getCode() != Constants.STATUS_REPOSITORY_LOOKUP_FAILED) { 
                        throw e;
                    }
                }

                // Unresolvable ids appear as a formatted id in the message and are also logged as
                // a warning, with the workspace names that use them.
                String uriText = uri;
                if (uriText == null) {
                    uriText = NLS.bind(Messages.RepoUtil_REPO_ID_DISPLAY_TEXT, id);
                    logger.warn(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, id, getWorkspacesString(repoIdToWs.get(id))));
                }

                builder.append(uriText);
                builder.append('\n');
            }
            
            // With zero repository ids the loop adds nothing, so the word "No" is put into the
            // message in place of a list.
            if(builder.length() == 0){
                builder.append("No");            //$NON-NLS-1$
            }
            
            // The candidates are joined one per line; for two repositories the text is
            // "uriA\nuriB\n".
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_99, builder.toString()));
        }
        // Exactly one key is left at this point, so taking the first element is unambiguous.
        String repositoryId = repoIdToWs.keySet().iterator().next();
        String repositoryUri = getRepoUri(config, client, repositoryId, repoIdToWs.get(repositoryId));
        return repositoryUri;
    }
    
    // Groups the workspaces found in the sandbox around the path by repository id. Each list keeps
    // the order findWorkspacesInSandbox returned, and the map has one entry per distinct id.
    public static Map<String, List<ISandboxWorkspace>> getRepoIds(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException {
        List<ISandboxWorkspace> wsList = findWorkspacesInSandbox(client, new Path(path.toOSString()), config);
        //Map of Repository ID onto a list of workspaces that they correspond with in the given path
        Map<String, List<ISandboxWorkspace>> repoIdToWs = new HashMap<String, List<ISandboxWorkspace>>();
        for (ISandboxWorkspace ws : wsList) {
            // The first workspace seen for an id creates that id's list; later workspaces with the
            // same id are appended to it.
            if (repoIdToWs.get(ws.getRepositoryId()) == null) {
                repoIdToWs.put(ws.getRepositoryId(), new ArrayList<ISandboxWorkspace>());
            }
            repoIdToWs.get(ws.getRepositoryId()).add(ws);
        }
        return repoIdToWs;
    }

    
    // Logs in to the repository named by --uri when the option is present. Otherwise it uses the
    // single repository of the sandbox around the working directory, and fails with an argument
    // error if that sandbox maps to zero or several repositories.
    public static ITeamRepository loginUrlArgAnc(IScmClientConfiguration config, IFilesystemRestClient client) throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        // The explicit option always wins over the sandbox, even when the working directory lies
        // in a sandbox.
        if (subargs.hasOption(CommonOptions.OPT_URI)) {
            return login(config, client, config.getConnectionInfo(null, CommonOptions.OPT_URI, true, true));
        }else{
            // Throws the listing error from getRepoUri when the sandbox maps to zero or several
            // repositories.
            String uri = getRepoUri(config, client, new PathLocation(config.getContext().getCurrentWorkingDirectory()));
            ConnectionInfo info = config.getConnectionInfo(uri, null,
                    true, true);
            return login(config, client, info);
        }
        
    }
    
    // Logs in to several repositories without stopping at the first failure. The result maps each
    // URI either to the ITeamRepository or to the error message text, so callers must check each
    // value's type.
    public static Map<String, Object> loginUrlArgAncs(IScmClientConfiguration config, IFilesystemRestClient client) throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        Map<String, Object> repo;

        // Without --uri, every repository that shares the working-directory sandbox is tried, each
        // with its own connection info.
        if (!subargs.hasOption(CommonOptions.OPT_URI)) {

            ArrayList<String> uris = new ArrayList<String>();
            uris.addAll(RepoUtil.getRepoUris(config, client, new PathLocation(config.getContext().getCurrentWorkingDirectory())));
            repo = new HashMap<String, Object>(uris.size());

            for (String uri : uris) {
                // A null entry has no URI to connect to, so it is skipped rather than reported.
                if (uri == null) {
                    continue;
                }
                // Any exception, checked or not, is logged and recorded under its URI, so one bad
                // server does not hide the others.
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
                // With --uri, exactly one login is tried; the map then holds a single entry.
                ConnectionInfo info = config.getConnectionInfo(null, CommonOptions.OPT_URI, true, true, false);
                ITeamRepository rep = login(config, client, info);
                // On success the key is the URI the repository reports, which may differ in
                // spelling from what the user typed.
                String uri = rep.getRepositoryURI();
                repo.put(uri, rep);
            }catch(Exception e){
                StatusHelper.logException(e.getMessage(), e);
                // On failure no repository object exists, so the key is the raw --uri text
                // instead.
                repo.put(subargs.getOption(CommonOptions.OPT_URI, null), e.getMessage());
            }
        }
      
        return repo;
    }

    // A null path falls back to the --uri option or the working directory. Otherwise the path's
    // sandbox must map to exactly one repository.
    public static ITeamRepository loginOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException{
        if(path == null){
            return loginUrlArgAnc(config, client);           
        }
        // Throws when the sandbox around the path maps to zero or several repositories.
        String uri = getRepoUri(config, client, path);
        ConnectionInfo info = config.getConnectionInfo(uri);
        return login(config, client, info);
    }
    
    // Logs in once per path, in input order. Paths in the same repository each trigger a login and
    // each add an entry, so the list can hold the same repository several times.
    public static List<ITeamRepository> loginOnPaths(IScmClientConfiguration config, IFilesystemRestClient client, List<ILocation> paths) throws FileSystemException{
      List<ITeamRepository> repos = new ArrayList<ITeamRepository>();
      // No paths means the repository comes from --uri or the working directory, and the list then
      // has exactly one element.
      if(paths == null || paths.size() == 0){
          ITeamRepository repo = loginUrlArgAnc(config, client);
          repos.add(repo);
          return repos;
      }
      // The first path whose sandbox cannot be resolved throws, and the logins already done are
      // not undone.
      for(ILocation path : paths){
          ITeamRepository repo = loginOnPath(config, client, path);
          repos.add(repo);
      }
      return repos;
    }
    
    // Tries the --uri option or working-directory sandbox first. Only if that throws a
    // CLIFileSystemClientException does it use the path; other exceptions propagate.
    public static ITeamRepository loginUrlArgAncOrOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path) throws FileSystemException{
        ITeamRepository repo = null;
        try{
            repo = loginUrlArgAnc(config, client);
        }catch(CLIFileSystemClientException e){
            repo = loginOnPath(config, client, path);
        }
        return repo;
    }

    // List form of the fallback above: one repository from --uri or the working directory, or else
    // one login per path through loginOnPaths.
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


    // A repository named explicitly in the argument, as in "name@repo", takes priority over --uri
    // and the working directory.
    public static ITeamRepository loginUrlArgAncestor(IScmClientConfiguration config, IFilesystemRestClient client,
        IScmCommandLineArgument arg) throws FileSystemException {
        // All three conditions must hold; a repository selector that was not explicit falls
        // through to the --uri or working-directory rule.
        if (arg != null && arg.getRepositorySelector() != null && arg.isRepoExplicit()) {
            return login(config, client, config.getConnectionInfo(arg.getRepositorySelector()));
        }
        else {
            return loginUrlArgAnc(config, client);
        }
    }

    
	// Turns a repository nickname or URI into the URI the repository itself reports. It returns
	// null when neither the registry nor the repository service knows it, so callers can keep the
	// original text.
	public static String lookupRepoUri(String repoUri, IScmClientConfiguration config) {
		String lookupRepoUri = repoUri;
		boolean found = false;
		
		// See if we have a repository stored to lookup using the id.
		IRepositoryRegistry reg = config.getRepositoryRegistry();
		// The registry maps stored repository records, looked up by the given text, to their URL;
		// without a record the text is used as the URL below.
		IRepositoryRecord repoRec = reg.getRecord(repoUri);
		if (repoRec != null) {
			lookupRepoUri = repoRec.getUrl();
			found = true;
		}
		
		// getSharedRepository throws IllegalArgumentException for empty text; that and any other
		// failure only leave the registry result, or nothing, as the answer.
		try {
			ITeamRepository repo = RepoUtil.getSharedRepository(lookupRepoUri, false);
			lookupRepoUri = repo.getRepositoryURI();
			found = true;
		}
		catch (Exception e) {} // Just continue if exception
		
		// found is true if either step succeeded; a registry hit alone still returns the record's
		// URL even when the repository service lookup failed.
		return found ? lookupRepoUri : null;
	}
    
	// Two null values count as equal and one null as different. Otherwise each side is resolved
	// through lookupRepoUri and one trailing slash is dropped, so a URI ending in "/ccm/" equals
	// the same URI ending in "/ccm".
	public static boolean isRepoUriSame(String repoUri1, String repoUri2, IScmClientConfiguration config) {
		if (repoUri1 == null && repoUri2 == null) {
			return true;
		}
		if (repoUri1 == null || repoUri2 == null) {
			return false;
		}
		
		String lookupUri1 = lookupRepoUri(repoUri1, config);
		repoUri1 = (lookupUri1 == null) ? repoUri1 : lookupUri1;
		// Only a single trailing slash is removed, and the comparison below is case-sensitive.
		repoUri1 = repoUri1.endsWith("/") ? repoUri1.substring(0, repoUri1.length() -1) : repoUri1;  //$NON-NLS-1$

		String lookupUri2 = lookupRepoUri(repoUri2, config);
		repoUri2 = (lookupUri2 == null) ? repoUri2 : lookupUri2;
		repoUri2 = repoUri2.endsWith("/") ? repoUri2.substring(0, repoUri2.length() -1) : repoUri2;  //$NON-NLS-1$

        // Both sides are resolved the same way, so a nickname and the URL it stands for compare
        // equal.
        return repoUri1.equals(repoUri2);
	}
    // True only when the connection info already carries the user's contributor UUID and it equals
    // the contributor id the daemon reports as logged in; a missing UUID gives false.
    private static boolean sameUserId(ConnectionInfo info, TeamRepositoryDTO repoDTO) {
        if (info.getUserUUID() != null && info.getUserUUID().getUuidValue().equals(repoDTO.getContributorItemIdLoggedInContributor())) {
            return true;
        }
        return false;
    }

    // Compares the typed user name with the daemon's logged-in user id, with case folding chosen
    // by the caller.
    private static boolean sameUserName(ConnectionInfo info, TeamRepositoryDTO repoDTO, boolean ignoreCase) {
        return info.isSameUser(repoDTO.getUserId(), ignoreCase);
    }

    // Logs in through the filesystem REST daemon. It first rejects conflicting credential options,
    // then reuses a daemon session when the cached auth type and user match. If the auth type
    // changed it logs out and falls through. Otherwise it posts a fresh login with timeout,
    // content-thread and proxy settings and records the resulting user and connection info.
    public static ITeamRepository login(IScmClientConfiguration config, IFilesystemRestClient client, ConnectionInfo info) throws FileSystemException {
        if (info == null) {
            throw new IllegalArgumentException();
        }
        // Conflicting choices are a certificate file with a user name or smart card, or a smart
        // card with a certificate or password. For example --certificate-file together with
        // --username is rejected before any network call.
        if ((info.getCertificateFile() != null && (info.getUsername() != null || info.isSmartCard())) ||
                (info.isSmartCard() && (info.getCertificateFile() != null || info.getPassword() != null))) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_INVALID_ARGS,
                new String[] { CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD.getName(), CommonOptions.OPT_CERTIFICATE_FILE.getName(),
                               CommonOptions.OPT_PASSWORD.getName(), CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName() }));
        }

        // Only the URL is needed to ask the daemon what it knows about this repository and who is
        // logged in there.
        ParmsTeamRepository repoParms = new ParmsTeamRepository();
        repoParms.repositoryUrl = info.getURI();
        TeamRepositoryDTO repoDTO = null;
        try {
        	// Any failure here, including an invalid URL, is reported as a login failure for this
        	// connection info.
        	repoDTO = client.getTeamRepository(repoParms, null);
        } catch (Exception e) {
            throw StatusHelper.login(info, e);
        }
        // A non-null logged-in contributor id means the daemon already holds a session for this
        // URL.
        if (repoDTO != null && repoDTO.getContributorItemIdLoggedInContributor() != null) { //Already logged in
			// The configuration must be the concrete ScmClientConfiguration or the cast throws
			// ClassCastException.
			ConnectionInfo cachedInfo = ((ScmClientConfiguration) config).getCachedConnectionInfo(repoDTO.getRepositoryURI());
			// Without cached info for the session, the code skips the reuse checks and goes on to
			// a fresh login below.
			if (cachedInfo != null) {
				// A change of authentication type, such as password to certificate, forces a
				// logout so the fresh login below can use the new mechanism.
				if (cachedInfo.getAuthenticationType() != info.getAuthenticationType()) {
					ParmsLogout parms = new ParmsLogout();
					parms.repositoryUrl = repoDTO.getRepositoryURI();
					
					// An IllegalArgumentException from logout is reported as an invalid repository
					// URI; a TeamRepositoryException is ignored unless the URI is null.
					try {
						client.postLogout(parms, null);
					}
					catch (IllegalArgumentException e) {
						throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, repoDTO.getRepositoryURI()));
					}
					catch (TeamRepositoryException e) {
						// Only a null URI turns a failed logout into an error; otherwise the code
						// carries on to the fresh login.
						if (repoDTO.getRepositoryURI() == null)
							throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_UnknownRepo, repoDTO.getRepositoryURI()));
					}

					// Remove any stored repository information about the server
					IRepositoryRecord rec = config.getRepositoryRegistry().getRecord(repoDTO.getRepositoryURI());
					// The "logged out" notice is printed only when a stored registry record
					// existed and was removed.
					if (rec != null) {
						config.getRepositoryRegistry().removeRecord(rec);
						config.getWrappedOutputStream().println(NLS.bind(Messages.RepoUtil_LoggedOut, repoDTO.getRepositoryURI()));
					}

					// The cached connection info is always dropped, so the fresh login below
					// starts with none.
					config.removeConnectionInfo(repoDTO.getRepositoryURI());
				}
				else {
					// Kerberos and integrated Windows logins reuse the session without a user check
					if (!info.isKerberos() && !info.isIntegratedWindows()
							&& !((sameUserId(info, repoDTO) && sameUserName(info, repoDTO, true))
									|| (info.getUserUUID() == null && sameUserName(info, repoDTO, false)))) {
						//Already logged in under different username.
                        if (info.getUsername() != null) {
                            // The session belongs to a different user, and silently reusing it
                            // would act as that user. When no user name was typed, the second
                            // message variant omits it.
                            throw StatusHelper.login(NLS.bind(Messages.RepoUtil_ALREADY_LOGGED_IN, new String[] { info.getURI(), info.getUsername(), repoDTO.getUserId(),
                                    config.getContext().getAppName() }),
                                null);
                        } else {
                            throw StatusHelper.login(NLS.bind(Messages.RepoUtil_ALREADY_LOGGED_IN_2, new String[] { info.getURI(), repoDTO.getUserId(),
                                    config.getContext().getAppName() }),
                                null);
                        }
					}

					// Reuse path: the repository instance must report itself logged in, otherwise
					// getSharedRepository throws IllegalArgumentException.
					ITeamRepository repo = getSharedRepository(repoDTO.getRepositoryURI(), true);
					// With trip debugging on, a listener is attached that prints service call
					// statistics when the application ends.
					if (ScmClientConfiguration.DEBUG_TRIPS) {
						config.addApplicationEndListener(new TripListener(repo));
					}
					// The reuse path returns here, so connection info is not updated and no login
					// is posted.
					return repo;
				}
			}
        }
        
        // Fresh login: every credential field is copied, and unused ones stay null or false as the
        // connection info provides them.
        ParmsLogin loginParms = new ParmsLogin();
        loginParms.repositoryUrl = info.getURI();
        loginParms.userId = info.getUsername();
        loginParms.password = info.getPassword();
        // The daemon receives the certificate as an OS-specific path string.
        loginParms.certificateFile = (info.getCertificateFile() != null) ? info.getCertificateFile().toOSString() : null;
        loginParms.smartCard = info.isSmartCard();
        loginParms.kerberos = info.isKerberos();
        loginParms.integratedWindows = info.isIntegratedWindows();
        
        // Same cast as above; the persistent preferences hold timeout and thread settings.
        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration) config).getPersistentPreferences();
        // -1 means no preference is set, and the login parameter keeps its own default.
        int timeout = prefs.getConnectionTimeout();
        if (timeout != -1) {
            loginParms.connectionTimeoutInSeconds = timeout;
        }
        
        // The preference is clamped to between 1 and 50 before being applied process-wide.
        int contentTransferThreads = prefs.getContentTransferThreads();
        // For example 0 becomes 1, 80 becomes 50 and 8 stays 8.
        contentTransferThreads = Math.max(1,  Math.min(50,  contentTransferThreads));
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
        
        // Any non-zero result from the URL validator means the URL is unusable; the specific codes
        // are not told apart here.
        int url_indicator = TeamServerFactory.INSTANCE.validateURL(loginParms.repositoryUrl);
        if (url_indicator != 0) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3
             , loginParms.repositoryUrl));
        }
        
        // Fills or clears the proxy fields of loginParms, so it has to run before postLogin sends
        // them.
        configureProxy(config, loginParms);  //Before login
        
        ITeamRepository repo = null;
        try {
            // On success the daemon holds the session; the local repository instance is fetched
            // afterwards.
            client.postLogin(loginParms, null);
        } catch (ServerStateCheckException e) {
				// Starts or reaches the daemon's lifecycle service for the current sandboxes to
				// issue the shutdown.
				ILifecycleRestClient ilrc = (ILifecycleRestClient)SubcommandUtil.startDaemon(ILifecycleRestClient.class, config.getSandboxes(), config);
				try {
					// If the shutdown itself fails, the original mismatch is reported instead of a
					// rerun request.
					ilrc.postShutdown();
				}
				catch (TeamRepositoryException e1) {
					throw StatusHelper.serverStateMismatch(e); // Rethrow since we could not handle the state mismatch.
				}
				// Reached only after a successful shutdown; the current command cannot continue on
				// the old daemon.
				throw StatusHelper.requestRerun();
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException oce) {
            // A cancelled login keeps its cause on the repository instance, so that last error is
            // reported as the failure reason.
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(loginParms.repositoryUrl);
            Throwable t = repo.getLastError();

            throw StatusHelper.login(info, t);
        }
        
        // From here the local repository instance must report a logged-in session, or
        // getSharedRepository throws IllegalArgumentException.
        repo = getSharedRepository(info.getURI(), true);
        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repo));
        }
        // Storing the contributor UUID lets a later call recognise the same user through
        // sameUserId even if the user name's case differs.
        if (repo.loggedInContributor().getItemId() != null) {
            info.setUserUUID(repo.loggedInContributor().getItemId());
        }
        
        // The configuration receives the used connection info together with the repository it now
        // refers to.
        config.updateConnectionInfo(info, repo);
        return repo;
    }

    /** Sets the proxy parameters of the login from the proxy environment variables.
     */
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms) throws FileSystemException {
    	// Resets all proxy fields first, so that when no proxy applies, including a no_proxy
    	// match, none is sent with the login.
    	loginParms.proxyHost = null;
        loginParms.proxyPort = -1;
        loginParms.proxyUserName = null;
        loginParms.proxyPassword = null;

		String protocol;
        String host;
        try {
			// The repository URL is parsed only to get its scheme and host; a syntax error becomes
			// an invalid-URI argument error.
			URI repoURI = new URI(loginParms.repositoryUrl);
			// The scheme is lowercased with a fixed locale so the variable name is built the same
			// way everywhere; "HTTPS" gives "https" and so "https_proxy".
			protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
			host = repoURI.getHost();
        }
        catch (URISyntaxException e) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, loginParms.repositoryUrl));
		}
        //  Get operating system environment variables.
        Map<String, String> env = config.getContext().environment();
        // A comma-separated list of host names or domain suffixes that bypass the proxy; only the
        // lowercase variable names are read.
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$

        // The variable named for the protocol has priority; all_proxy is the fallback only when it
        // is missing or empty.
        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy == null || proxy.length() == 0) {  //Service specific proxy to have top priority.
        proxy = env.get("all_proxy"); //$NON-NLS-1$
        }

 		// With no proxy variable set, the fields stay cleared and the login connects directly.
 		if (proxy != null && proxy.length() != 0) {
 			configureProxy(config, loginParms, proxy, protocol, host, noProxy);
 		}
	}

    
    // Validates the proxy setting and fills loginParms with host, port and credentials. It returns
    // without setting anything when the repository host matches a no_proxy entry.
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms, String proxy, String repoProtocol, String repoHost, String noProxy) throws FileSystemException {

        URI proxyURI;
        try {
            // A bare "host:3128" parses as a URI whose scheme is "host" and which has no host
            // part, so it is parsed again with the repository's scheme in front.
            proxyURI = new URI(proxy);
            if(proxyURI.getScheme() != null && proxyURI.getHost() == null) // hack to force
                // the parsing of
                // host:port
                proxyURI = new URI(repoProtocol + "://" + proxy);
        } catch(URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }

        if(proxyURI.getHost() == null || proxyURI.getHost().length() == 0 || proxyURI.getRawFragment() != null || (proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0) || proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }
        if(proxyURI.getScheme() != null && !proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        // Each trimmed entry bypasses the proxy when the repository host ends with it, ignoring
        // case, and the match is either the whole host or starts right after a dot. With host
        // "srv.team.local", the entry "team.local" matches but "m.local" does not.
        if(noProxy != null) {
            // The loop index moves past each comma inside the body; the last entry is the text
            // after the final comma.
            for (int idx = 0, top = noProxy.length(), repoHostLen = repoHost.length(); idx < top;) {
                String host;
                int next = noProxy.indexOf(',', idx);
                if(next == -1) {
                    host = noProxy.substring(idx);
                    idx = top;
                } else {
                    host = noProxy.substring(idx, next);
                    idx = next + 1;
                }
                host = host.trim();
                int hostLen = host.length();
                // regionMatches returns false for a negative offset, so an entry longer than the
                // host never matches, and empty entries such as those from ",," are skipped by the
                // length test.
                if(hostLen != 0 && repoHost.regionMatches(true, repoHostLen - hostLen, host, 0, hostLen) && (hostLen == repoHostLen || repoHost.charAt(repoHostLen - hostLen - 1) == '.'))
                    return;
            }
        }

        // With no port given, the scheme's default is taken from java.net.URL, 443 for https and
        // 80 for http, and the URI is rebuilt with the repository scheme.
        if(proxyURI.getPort() == -1) {

            try {
                // Building the URI and URL from known-good parts is not expected to fail, so both
                // exceptions become IllegalStateException.
                int port = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), -1, null, null, null).toURL().getDefaultPort();
                if(port != -1)
                    proxyURI = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), port, null, null, null);
            } catch(MalformedURLException e) {
                // should never happen
                throw new IllegalStateException(e);
            } catch(URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }

        // Without user info, the user name stays null and the password is empty, not null.
        String username = null;
        String password = "";
        // The raw form keeps percent escapes, so a ':' inside an escaped name does not split the
        // value.
        String uinfo = proxyURI.getRawUserInfo();
        
        if (uinfo != null) {
            // Splits at the first colon only, so "user:pa:ss" gives user "user" and password
            // "pa:ss", each decoded after the split.
            int idx = uinfo.indexOf(':');
            if (idx != -1)
            {
                /*
                 * A password is supplied.
                 */
                username = decode(uinfo.substring(0, idx));
                password = decode(uinfo.substring(idx + 1));
            } else {
                username = decode(uinfo);
            }
        }
        
        // The port is the explicit one or the default filled in above.
        loginParms.proxyHost= proxyURI.getHost();
        loginParms.proxyPort = proxyURI.getPort();
        loginParms.proxyUserName = username;
        loginParms.proxyPassword = password;
    }
    
    // Percent-decodes user info as UTF-8. Each '+' is escaped to %2B first because URLDecoder
    // would turn it into a space, so "a+b%40c" becomes "a+b@c".
    protected static String decode(String s) {

        try {
            // UTF-8 is always supported by the JVM, so the catch below is not expected to run.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // should be impossible to get this exception
            throw new IllegalStateException(e);
        }
    }

    // Returns the UUID behind a registered alias, or parses the text as a UUID, or returns null
    // when it is neither.
    public static UUID lookupUuid(String selector) {
        //  Attempt to resolve the alias for the uuid...
        try {
            // The alias registry is used only when a global configuration exists; without one,
            // only UUID parsing is tried.
            IScmClientConfiguration config = CommandLineCore.getConfig();
            if (config != null) {
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias.getUuid();
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        // UUID.valueOf throws IllegalArgumentException for text that is not a UUID, which becomes
        // the null result.
        try {
            return UUID.valueOf(selector);
        } catch (IllegalArgumentException e) { }
        // Null tells callers the selector is neither an alias nor a UUID, so most of them go on to
        // a name search.
        return null;
    }
    
    // Like lookupUuid, but returns the alias record so callers can also check its item type and
    // repository.
    public static IUuidAliasRegistry.IUuidAlias lookupUuidAndAlias(String selector) {
        //  Attempt to resolve the alias for the uuid...
        try {
            IScmClientConfiguration config = CommandLineCore.getConfig();
            if (config != null) {
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        try {
            // A plain UUID is wrapped in an alias with no extra fields, so its item type is left
            // to UuidAlias to report.
            return new UuidAlias(UUID.valueOf(selector), null, null);
        } catch (IllegalArgumentException e) { }
        return null;
    }
    
    // Adds a lookup by UUID within the given repository between the alias-name lookup and the
    // plain wrap, so a known item keeps its stored type and repository.
    public static IUuidAliasRegistry.IUuidAlias lookupUuidAndAlias(String selector, String repoUri) {
        //  Attempt to resolve the alias for the uuid...
        IScmClientConfiguration config = CommandLineCore.getConfig();
        try {
            if (config != null) {
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        // The outer catch takes IllegalArgumentException from UUID.valueOf and from anything
        // inside the inner lookup, leaving null as the result.
        try {
            try {
                if (config != null) {
                    // A registered entry for this UUID in this repository is returned in
                    // preference to an empty wrapper.
                    IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByUuid(selector, repoUri);
                    return alias;
                }
            } catch (IUuidAliasRegistry.NoSuchAliasException e) {
            }
            // Reached when there is no configuration or no registered entry; invalid UUID text
            // throws and yields null.
            IUuidAliasRegistry.IUuidAlias alias = new UuidAlias(UUID.valueOf(selector), null, null);
            return alias;

        } catch (IllegalArgumentException e) {
        }
        return null;
    }
    
    // Resolves in three steps: a string alias by name, then an alias registered for the id in the
    // repository, then a plain UUID. Null means none of these apply.
    public static IAlias lookupByIdOrAlias(String selector, String repoUri) {
        IAlias alias = null;
        IScmClientConfiguration config = CommandLineCore.getConfig();
        try {
            if (config != null)  {
                // With a configuration present, a registry name match returns at once, and the
                // steps below are skipped.
                alias = config.getAliasRegistry().findStringAliasByName(selector);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        
        // Tried only when the name lookup failed; with no configuration, both registry steps are
        // skipped.
        try {
            if (config != null)  {
                alias = config.getAliasRegistry().findAliasById(selector, repoUri);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e2) {
        }
        
        // Last resort with no registry involved; non-UUID text gives null.
        try {
            UUID uuid = UUID.valueOf(selector);
            return new UuidAlias(uuid, null, null);
        } catch (IllegalArgumentException e2) {
        }
        return null;
    }
    
    // Gets the repository instance without requiring a login, then applies the check below.
    public static boolean uuidAndRepoMatches(UUID itemId, String repoUri, IUuidAliasRegistry.IUuidAlias uuidAlias) {
        ITeamRepository repo = getSharedRepository(repoUri, false);
        return uuidAndRepoMatches(itemId, repo, uuidAlias);
    }
    
    // True only when the alias's UUID equals itemId and the alias either has no repository id or
    // names this repository's id. A null alias gives false.
    public static boolean uuidAndRepoMatches(UUID itemId, ITeamRepository repo, IUuidAliasRegistry.IUuidAlias uuidAlias) {
        boolean uuidMatches = false;
        if (uuidAlias != null) {
            if (itemId.equals(uuidAlias.getUuid())) {
                uuidMatches = true;
                // An alias without a repository id matches an item with that UUID in any
                // repository.
                if (uuidAlias.getRepositoryId() != null) {
                    if (! repo.getId().equals(uuidAlias.getRepositoryId())) {
                        uuidMatches = false;
                    }
                }
            }
        }
        return uuidMatches;
    }
    
    // Fetches one change set by alias or UUID, with no context item.
    public static ChangeSetSyncDTO findChangeSet(String csSelector, boolean includeChanges, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        return findChangeSet(csSelector, includeChanges, null, null, repoUri, client, config);
    }
    
    /**
     * @param csSelector - The change set by either UUID or Alias.
     * @param includeChanges - Whether to return the changes in the change set.
     * @param itemId - The context item identifier, or null.
     */
    @Deprecated
    public static ChangeSetSyncDTO findChangeSet(String csSelector, boolean includeChanges, String itemId, String itemContext, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Delegates to the list form; change set names are not accepted, only aliases and UUIDs.
        ChangeSetSyncDTO[] csList = findChangeSets(Collections.singletonList(csSelector), includeChanges, itemId, itemContext, repoUri, client, config);
        // A null or empty answer means the server returned nothing for the id, which is reported
        // as a fetch failure.
        if (csList == null || csList.length == 0) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_FETCH_FAILED, csSelector));
        }
        return csList[0];
    }
    
    public static ChangeSetSyncDTO[] findChangeSets(List<String> csSelectors, boolean includeChanges, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException  {
        return findChangeSets(csSelectors, includeChanges, null, null, repoUri, client, config);
    }
    
    /**
     * @param csSelectors - Change set(s) by either UUID or Alias.
     * @param includeChanges - Whether to return the changes in the change set.
     * @param itemId - The context item identifier, or null.
     */
    @Deprecated
    public static ChangeSetSyncDTO[] findChangeSets(List<String> csSelectors, boolean includeChanges, String itemId, String itemContext, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException  {
        // Every selector must resolve through the alias registry or as a UUID; the first one that
        // does not stops the call with a not-found error naming it.
        List<String> csIdList = new ArrayList<String>(csSelectors.size());
        for (String csSelector : csSelectors) {
            // Uses the plain form without repository scope, so an alias registered for another
            // repository still resolves.
            IUuidAliasRegistry.IUuidAlias csItem = RepoUtil.lookupUuidAndAlias(csSelector);
            if (csItem == null) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
            }
            csIdList.add(csItem.getUuid().getUuidValue());
        }
        
        ParmsGetChangeSets parmsCS = new ParmsGetChangeSets();
        parmsCS.changeSetItemIds = csIdList.toArray(new String[csIdList.size()]);
        parmsCS.repositoryUrl = repoUri;
        // Default settings leave changes out; asking for changes also includes folders in the
        // change lists.
        parmsCS.settings = new ParmsResolveChangeSet();
        if (includeChanges) {
            parmsCS.settings.includeChanges = true;
            parmsCS.settings.includeFoldersInChangeLists = true;
        }
       
        // set the context if specified
        if (itemId != null && itemId.length() > 0) {
            // A context item is sent only for a non-empty itemId; itemContext is passed through as
            // given.
            parmsCS.settings.context = new ParmsContext(itemContext, repoUri, itemId);
        }
       
        ChangeSetSyncDTO[] csDTOList = null;
        try {
            // Server errors are wrapped with the repository URI so the message names the server.
            csDTOList = client.postGetChangeSets(parmsCS, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CS_FETCH_FAILURE, e, config.getWrappedErrorStream(), repoUri);
        }
       
       return csDTOList;
   }
   
   // Fetches the change set as a full item through the repository's item manager instead of the
   // REST daemon.
   public static IChangeSet findChangeSet(String csSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
       IUuidAliasRegistry.IUuidAlias csItem = RepoUtil.lookupUuidAndAlias(csSelector);
       if (csItem == null) {
           throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
       }
       
       // getItem also checks that the fetched item really is a change set and reports a different
       // type as an error.
       IChangeSet changeSet = (IChangeSet) RepoUtil.getItem(IChangeSet.ITEM_TYPE, csItem.getUuid(), repo, config);
       // A null item is reported as a fetch failure naming the selector.
       if (changeSet == null) {
           throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_FETCH_FAILED, csSelector));
       }
       return changeSet;
   }
   
    /**
     * Transfers the data from the input stream to the output stream. The input stream is closed,
     * the output stream is not.
     * 
     * @param in source stream, will be closed
     * @param out destination stream
     * @throws IOException 
     */
    public static void transfer(InputStream in, OutputStream out) throws IOException {
        // Copies in 32 KB chunks until read returns -1. A read may return fewer bytes than the
        // buffer, so each write uses the returned length. The output is neither flushed nor closed
        // here; callers flush it.
        final int CHUNK_SIZE = 32 * 1024;
        byte[] bytes = new byte[CHUNK_SIZE];
        try {
            // A zero-length read writes nothing and the loop goes on; only -1 ends it.
            for (int len = in.read(bytes); len > -1; len = in.read(bytes)) {
                out.write(bytes, 0, len);
            }
        }
        finally {
            // Closing happens even after a failed write, and a close error is dropped so the
            // earlier exception is the one thrown.
            try {
                in.close();
            } catch (IOException e) {
                // Better to exit with the current I/O error than the close error
            }
        }
    }
    
    /**
     * Returns true if the specified path is a shared sandbox path, false if not.
     */
    public static boolean isSandboxPath(String path, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Null or empty input is answered without asking the daemon.
        if (path == null || path.length() == 0) {
            return false;
        }
        // A path counts as a sandbox path when the daemon reports a non-empty sandbox root for it.
        String sandboxPath = getSandboxPath(path, client, config);
        return sandboxPath != null;
    }
    
    /**
     * @return Will return the sandbox path or null if not a shared sandbox.
     */
    public static String getSandboxPath(String path, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Resolves one path; the first and only result entry belongs to it.
        SandboxPathsResultDTO sandboxResult = getSandboxPaths(Collections.singletonList(path), client, config);
        // The cast assumes every entry the daemon returns here is a ShareableDTO.
        ShareableDTO shareable = (ShareableDTO) sandboxResult.getPaths().get(0);
        // An empty root string is treated the same as no root.
        if (shareable.getSandboxPath() == null || shareable.getSandboxPath().length() == 0) {
            return null;
        }
        return shareable.getSandboxPath();
    }
    
    // Resolves each selector to an absolute OS path relative to the configured working directory
    // and asks the daemon for its sandbox and shareable. getSandboxPathsAndRegister pairs results
    // with inputs by position.
    public static SandboxPathsResultDTO getSandboxPaths(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        List<String> paths = new ArrayList<String>(pathSelectors.size());
        for (String path : pathSelectors) {
            // Relative selectors are resolved against the command's working directory, not the
            // JVM's.
            ILocation pathLoc = SubcommandUtil.makeAbsolutePath(config, path);
            paths.add(pathLoc.toOSString());
        }
        ParmsSandboxPaths parmsPaths = new ParmsSandboxPaths();
        // Sandboxes that are not registered yet are also found, which is what lets
        // getSandboxPathsAndRegister register them afterwards.
        parmsPaths.includeNonRegisteredSandboxes = true;
        parmsPaths.pathsToResolve = paths.toArray(new String[paths.size()]);
    
        SandboxPathsResultDTO pathsResult = null;
        try {
            // A daemon error is wrapped without a repository URI, since paths are local.
            pathsResult = client.postGetSandboxPaths(parmsPaths, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_SANDBOX_PATHS, e, config.getWrappedErrorStream(), null);
        }
        return pathsResult;
    }
    
    /**
     * Find the sandbox path, register the sandbox, and return info about the shareable for the
     * specified path.
     * 
     * @return The shareables, one for each input path.
     */
    public static SandboxPathsResultDTO getSandboxPathsAndRegister(String pathSelector, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Single-path form; the result still holds a list with one entry.
        return getSandboxPathsAndRegister(Collections.singletonList(pathSelector), client, config);
    }
    
    /**
     * @param pathSelectors - The list of paths to resolve.
     * @return The shareables, one for each input path.
     */
    public static SandboxPathsResultDTO getSandboxPathsAndRegister(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // After resolving, every path must lie in a sandbox, and each distinct sandbox root is
        // registered once. For example three paths in two sandboxes lead to one call registering
        // two roots.
        SandboxPathsResultDTO pathsResult = getSandboxPaths(pathSelectors, client, config);
        
        List<String> pathsToRegister = new ArrayList<String>();
        int count = 0;
        for (ShareableDTO shareable : pathsResult.getPaths()) {
            // If the shareable doesn't exist because the path is not shared, throw an InappropriateArgument
            if (shareable.getSandboxPath() == null || shareable.getSandboxPath().length() == 0) {
                // The error names the original selector at the same position, which works because
                // results come back in input order.
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, pathSelectors.get(count)));
            }
            // Duplicate roots are dropped so a sandbox is not registered twice in the same call.
            if (!pathsToRegister.contains(shareable.getSandboxPath())) {
                pathsToRegister.add(shareable.getSandboxPath());
            }
            ++count;
        }
        
        // All roots are registered in one call, after every path has been checked, so an unshared
        // path prevents any registration.
        SubcommandUtil.registerSandboxes(pathsToRegister.toArray(new String[pathsToRegister.size()]), client, config);
        
        return pathsResult;
    }
    
    /**
     * @param wsId
     *            - The id of the sandbox workspace, or null.
     * @return The list of shares in the current working dir.
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Uses the configured working directory as the path to look around.
        ILocation currDir = new PathLocation(getCurrentWorkingDirectory(config));
        return getSharesInSandbox(wsId, currDir, client, config);
    }
    
    /**
     * @param pathLoc
     *            - The subpath to limit to.
     * @return The list of shares in the specified working dir and context.
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, ILocation pathLoc, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Collects the shares of every registered sandbox containing the path whose share root is
        // an ancestor or descendant of it, optionally limited to one workspace. The innermost
        // share sorts first.
        List<ShareDTO> shareList = new ArrayList<ShareDTO>();
        
        // NOTE: this registers the sandbox
        getSandboxPathsAndRegister(Collections.singletonList(pathLoc.toOSString()), client, config);
        
        // Computing fully makes the sandbox entries carry their full share lists, which the loop
        // below reads.
        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        parmsRegSandboxes.computeFully = true;
        // Includes the sandbox just registered above.
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);
        
        // A path can sit under more than one registered root, so every matching sandbox adds its
        // shares.
        for (SandboxDTO sandboxDTO : sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            IPath path = new Path(pathLoc.toOSString());
            // Sandboxes that do not contain the path are skipped entirely.
            if (sandboxPath.isPrefixOf(path)) {
                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();
                // Copied before sorting so the DTO's own list is left unchanged.
                List<ShareDTO> sortedDTOs = new ArrayList<ShareDTO>(shareDTOs);
                // sort the list such that subshares always sort less than their parent
                Collections.sort(sortedDTOs, new Comparator<ShareDTO>() {
                    @Override
                    public int compare(ShareDTO shareDto1, ShareDTO shareDto2) {
                        PathDTO pathDTO1 = shareDto1.getPath();
                        String[] pathSegs = (String[]) pathDTO1.getSegments().toArray(new String[pathDTO1.getSegments().size()]);
                        String sharePath1 = StringUtil.createPathString(pathSegs);
                        PathDTO pathDTO2 = shareDto2.getPath();
                        pathSegs = (String[]) pathDTO2.getSegments().toArray(new String[pathDTO2.getSegments().size()]);
                        String sharePath2 = StringUtil.createPathString(pathSegs);
                        // Negated string order puts a longer path after its own prefix, so "/a/b"
                        // sorts before "/a", and getResourceProperties can take the first entry as
                        // the closest share.
                        return -sharePath1.compareTo(sharePath2);
                    }
                    
                });
                    
                // Output keeps the sorted order within each sandbox, and sandboxes follow the
                // daemon's order.
                for (ShareDTO shareDTO : sortedDTOs) {
                    // A null workspace id keeps shares of every workspace.
                    if (wsId != null && ! wsId.equals(shareDTO.getContextItemId())) {
                        continue;
                    }
                    
                    PathDTO pathDTO = shareDTO.getPath();
                    String[] pathSegs = (String[]) pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                    // Prefixes the share's segment path with its sandbox root to get the share's
                    // absolute location.
                    IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(pathSegs));
                    // Shares above the path and shares nested below it are both kept, so a folder
                    // containing several shares returns all of them.
                    if (sharePath.isPrefixOf(path) || path.isPrefixOf(sharePath)) {                            
                        shareList.add(shareDTO);
                    }
                }
            }
        }
        
        // Empty when the path is not under any registered sandbox or no share is near it.
        return shareList;
    }
    
    /**
     * Gets the components in the current working dir and context.
     * 
     * @return The map of component id to component names.
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Uses the configured working directory as the location.
        ILocation currDir = new PathLocation(getCurrentWorkingDirectory(config));
        return getComponentsInSandbox(wsId, currDir, client, config);
    }
    
    /**
     * Gets the components in the specified working dir and context.
     * 
     * @return The map of component id to component names.
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, ILocation currDir, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Maps component id to name for every share near the location; a component shared several
        // times appears once.
        Map<String, String> compList = new HashMap<String, String>();
        
        List<ShareDTO> shareDTOList = getSharesInSandbox(wsId, currDir, client, config);
        for (ShareDTO shareDTO : shareDTOList) {
            // The first share seen for a component supplies its name.
            if (! compList.containsKey(shareDTO.getComponentItemId())) {
                compList.put(shareDTO.getComponentItemId(), shareDTO.getComponentName());
            }
        }
        
        return compList;
    }
    
    // Same search as below, starting from the configured working directory.
    public static List<ISandboxWorkspace> findWorkspacesInSandbox(IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        IPath currDir = getCurrentWorkingDirectory(config);
        return findWorkspacesInSandbox(client, currDir, config);
    }

    /**
     *  Enumeration used in validateItemRepos().
     */
    public static enum ItemType {
        /**
         * Each constant carries the lowercase word used in messages and JSON output, as
         * validateItemRepos uses in its error text.
         */
        WORKSPACE("workspace"), //$NON-NLS-1$
        STREAM("stream"), //$NON-NLS-1$
        COMPONENT("component"), //$NON-NLS-1$
        CHANGESET("changeset"), //$NON-NLS-1$
        CHANGE("change"), //$NON-NLS-1$
        SNAPSHOT("snapshot"), //$NON-NLS-1$
        BASELINE("baseline"), //$NON-NLS-1$
        VERSIONABLE("versionable"), //$NON-NLS-1$
        CONTRIBUTOR("contributor"), //$NON-NLS-1$
        PROJECTAREA("projectarea"), //$NON-NLS-1$
        TEAMAREA("teamarea"), //$NON-NLS-1$
        WORKITEM("workitem"), //$NON-NLS-1$
        ACCESSGROUP("accessgroup"), //$NON-NLS-1$
        /**
         * Its text differs from the constant name and reads "historyRef".
         */
        WORKSPACE_COMPONENT_STATE("historyRef"), //$NON-NLS-1$
        QUERY_ITEM("queryitem"), //$NON-NLS-1$
        /**
         * Used on aliases whose item type is not known; several lookups accept it as a wildcard
         * alongside the expected type.
         */
        UNKNOWN("Unknown"); //$NON-NLS-1$

        /**
         * The word shown to users for this kind of item.
         */
        private final String type;

        private ItemType(String type) {
            this.type = type;
        }

        /**
         * Returned into messages such as the repository-mismatch error in validateItemRepos.
         */
        public String getType() {
            return type;
        }
    }

    /**
     * Retrieves the execution context from the configuration and computes
     * the absolute path of the current working directory.
     *
     * @param config scm client configuration
     *
     * @return Path of current working directory
     */
    private static Path getCurrentWorkingDirectory(IScmClientConfiguration config) {
        // The execution context's working directory is the one the command runs in, not
        // necessarily the JVM's.
        IExecutionContext context = config.getContext();
        // File.getAbsolutePath resolves a relative working directory against the JVM's own
        // directory.
        File dir = new File(context.getCurrentWorkingDirectory());
        return new Path(dir.getAbsolutePath());
    }

    /**
     * Utility method that finds all registered sandbox locations and, for each one containing
     * the given path, collects the workspaces shared into it. If a share contains the given path,
     * only that share's workspace is returned. For every registered sandbox containing the path,
     * the ws-to-sb associations cached locally are added as well.
     *
     * @param client     REST client
     * @param pathLoc    path to search for
     * @param config     client configuration
     * @return list of workspaces associated with the given path, or an empty list if none found.
     * @throws FileSystemException
     */
    public static List<ISandboxWorkspace> findWorkspacesInSandbox(IFilesystemRestClient client, IPath pathLoc,
            IScmClientConfiguration config) throws FileSystemException
    {
        // Filled in daemon order; a share that contains the path replaces everything collected so
        // far.
        List<ISandboxWorkspace> wsList = new ArrayList<ISandboxWorkspace>();

        //First, check the "sandbox" for actual associated registered sandbox DTO
        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        // Computing fully makes each sandbox entry carry its shares.
        parmsRegSandboxes.computeFully = true;
        // Asks the daemon for every registered sandbox, not only those near the path.
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);

        //If no sandbox locations cached
        if (sandboxDTOList.length == 0)
            return wsList;

        //Since there is no guarantee that there are no duplicates in the DTO's share list, check against added wsList
        List<String> checkedWsList = new ArrayList<String>();

        // checkedWsList is shared across sandboxes, so a workspace found in an earlier sandbox is
        // not added again for a later one.
        for (SandboxDTO sandboxDTO : sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            // Only sandboxes whose root contains the path take part.
            if (sandboxPath.isPrefixOf(pathLoc)) {
                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();
                for (ShareDTO shareDTO : shareDTOs) {
                    PathDTO pathDTO = shareDTO.getPath();
                    String[] path = (String[]) pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                    // Absolute location of the share, built by appending its segment path to the
                    // sandbox root.
                    IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(path));
                    //The given path lies within this share, and thus it is the one
                    if (sharePath.isPrefixOf(pathLoc)) {
                        // A share containing the path identifies the one workspace the path
                        // belongs to, so earlier candidates are dropped and later sandboxes are
                        // not examined.
                        wsList.clear();
                        wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                        return wsList;
                    }
                    //Ignore duplicate shares/wses within a single registered sandbox location
                    if (checkedWsList.contains(shareDTO.getContextItemId()))
                        continue;
                    // A share that does not contain the path still marks its workspace as a
                    // candidate for this sandbox.
                    wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                    checkedWsList.add(shareDTO.getContextItemId());
                }
                //Add the ws-to-sb associations cached locally for this sandbox
                List<ISandboxWorkspace> workspaces = config.getSandboxHistoryRegistry().getWorkspaces(new PathLocation(sandboxPath));
                // History entries already seen by workspace id are skipped.
                for (ISandboxWorkspace wsInSb : workspaces) {
                    if (checkedWsList.contains(wsInSb.getWorkspaceItemId()))
                        continue;
                    wsList.add(wsInSb);
                    checkedWsList.add(wsInSb.getWorkspaceItemId());
                }
            }
        }

        // May hold workspaces from several repositories, which getRepoIds groups.
        return wsList;
    }

    /**
     * Utility method that finds the ParmsWorkspace for the selected workspace.  If no selector
     * given, select the one workspace sharing a sandbox at the location configured in the
     * given client configuration.
     * <p>
     * If a repository id is given, only workspaces of that repository are considered.
     */
    public static ParmsWorkspace findWorkspaceInSandbox(String wsSelector, UUID repoId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        //get workspaces in sandbox
        List<ISandboxWorkspace> wsList = findWorkspacesInSandbox(client, config);

        //ERROR: there are no workspaces associated with the currently configured sandbox location
        if (wsList.isEmpty()) {
            // Picks one workspace out of those sharing the working-directory sandbox, optionally
            // limited to one repository, and returns it with its resolved URI. No workspaces at
            // all is reported before any matching is tried.
            throw StatusHelper.argSyntax(Messages.RepoUtil_123);
        }

        // wsMatch keeps the last match and wsFound counts matches, so ambiguity is detected after
        // the full scan.
        ISandboxWorkspace wsMatch = null;
        int wsFound = 0;

        for (ISandboxWorkspace wsInSandbox : wsList) {
            boolean repoMatched = true;
            if (repoId != null) {
                // The stored repository id is parsed as a UUID; malformed text throws
                // IllegalArgumentException.
                if (!repoId.equals(UUID.valueOf(wsInSandbox.getRepositoryId()))) {
                    repoMatched = false;
                }
            }

            if (repoMatched) {
                if (wsSelector != null) {
                    // A selector matches by alias or UUID through the registry, or by exact,
                    // case-sensitive workspace name.
                    IUuidAliasRegistry.IUuidAlias uuid = lookupUuidAndAlias(wsSelector);
                    //simplistic comparison of given UUID vs. UUID of ws sharing the current sb
                    if ((uuid != null && wsInSandbox.getWorkspaceItemId().equals(uuid.getUuid().getUuidValue())) ||
                        //selection via simple name is done
                        wsSelector.equals(wsInSandbox.getWorkspaceName()))
                    {
                        wsMatch = wsInSandbox;
                        wsFound++;
                    }
                } else {
                    // With no selector, every workspace in the allowed repository counts, so a
                    // single match is needed for success.
                    wsMatch = wsInSandbox;
                    wsFound++;
                }
            }
        }

        // Two workspaces that both match, such as two with the same name, are an error instead of
        // a guess.
        if (wsFound > 1) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_124);
        }
        // Also covers the case where every workspace was filtered out by repository id.
        if (wsFound == 0 || wsMatch == null) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_125);
        }

        // Passing the one matched workspace lets a lookup failure name it in its message.
        String repoUri = getRepoUri(config, client, wsMatch.getRepositoryId(), Collections.singletonList(wsMatch));

        // Only the repository URI and workspace item id are carried forward.
        ParmsWorkspace ws = new ParmsWorkspace(repoUri, wsMatch.getWorkspaceItemId());
        return ws;
    }

    /**
     * Fetch IWorkItem with the given work item number found in given repository.
     *
     * @param wiNumber work item number
     * @param repo repository
     * @param config client configuration
     * @return work item
     * @throws FileSystemException
     */
    public static IWorkItem findWorkItem(int wiNumber, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        // The repository must offer the work item client library; the lookup uses the small
        // profile, so only basic attributes are loaded.
        IWorkItemClient wiClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);

        IWorkItem wi = null;
        try {
            wi = wiClient.findWorkItemById(wiNumber, IWorkItem.SMALL_PROFILE, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)),
                    e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
        // A null result means no work item has that number. It is reported as not found, with
        // the same message as a fetch failure.
        if (wi == null) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)));
        }

        return wi;
    }

    /**
     * Create versionable handle with the given parms.
     *
     * @param repo repository containing versionable
     * @param itemId item id of the versionable
     * @param stateId state id of the versionable
     * @param versionableType type of the versionable
     * @param config client configuration
     * @return versionable handle
     * @throws FileSystemException
     */
    public static IVersionableHandle getVersionableHandle(ITeamRepository repo,
            String itemId,
            String stateId,
            String versionableType,
            IScmClientConfiguration config) throws FileSystemException
    {
        // Returns null for any type text other than "file", "folder" and "symbolic_link"; the
        // check is case-sensitive.
        IVersionableHandle versionableHandle = null;
        IItemType type = null;
        // The type words are the lowercase ones used elsewhere in this file, such as in
        // httpDownloadFile.
        if(versionableType.equals("file")) { //$NON-NLS-1$
            type = IFileItem.ITEM_TYPE;
        }else if (versionableType.equals("folder")) { //$NON-NLS-1$
            type = IFolder.ITEM_TYPE;
        }else if (versionableType.equals("symbolic_link")) { //$NON-NLS-1$
            type = ISymbolicLink.ITEM_TYPE;
        }

        // No handle is built for an unknown type, and the null result lets callers reject it.
        if (type != null) {
            // A null state id gives a handle without a state; malformed ids make UUID.valueOf
            // throw IllegalArgumentException.
            UUID stateUuid = stateId != null ? UUID.valueOf(stateId) : null;
            versionableHandle = (IVersionableHandle) type.createItemHandle(
                    repo, UUID.valueOf(itemId), stateUuid);
        }

        return versionableHandle;
    }

    // Fetches the complete state of every handle in one call and wraps server errors with the
    // repository URI.
    public static List<IVersionable> getVersionables(List<IVersionableHandle> versionableHandles,
            ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException
    {
        // The versionable manager comes from this repository's workspace manager.
        IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        try {
            // The result corresponds to the handles passed in, in one request.
            return versionableManager.fetchCompleteStates(versionableHandles, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_9, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
    }


    /**
     * Get the workspace details for the given ws ParmsWorkspace.
     *
     * @param parmsWorkspace workspace to get the details of
     * @param client REST client,
     * @param config
     * @return details of the workspace, or null if none returned
     * @throws FileSystemException
     */
    public static WorkspaceDetailsDTO getWorkspaceDetail(ParmsWorkspace parmsWorkspace, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Details for a single workspace, without the component hierarchy; null when the daemon
        // returns nothing.
        List<WorkspaceDetailsDTO> workspaceDetails = getWorkspaceDetails(Collections.singletonList(parmsWorkspace), client, config, false);
        if (workspaceDetails.isEmpty()) {
            return null;
        }
        return workspaceDetails.get(0);
    }

    /**
     * Get the workspace details for the list of wsList ParmsWorkspace.
     *
     * @param wsList list of workspaces containing information regarding
     *        what components to include, flow targets, etc.
     * @param client REST client,
     * @param config
     * @return
     * @throws FileSystemException
     */
    public static List<WorkspaceDetailsDTO> getWorkspaceDetails(List<ParmsWorkspace> wsList, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // Default form: no component hierarchy.
        return getWorkspaceDetails(wsList, client, config, false);
    }

    /**
     * Get the workspace details for the list of wsList ParmsWorkspace.
     *
     * @param wsList list of workspaces containing information regarding
     *        what components to include, flow targets, etc.
     * @param client REST client,
     * @param config
     * @return
     * @throws FileSystemException
     */
    public static List<WorkspaceDetailsDTO> getWorkspaceDetails(List<ParmsWorkspace> wsList, IFilesystemRestClient client, IScmClientConfiguration config, boolean includeComponentHierarchy) throws FileSystemException {
        // One request entry per workspace, in input order, all sent in one daemon call.
        ParmsGetWorkspace workspaces[] = new ParmsGetWorkspace[wsList.size()];
        int wsCount = 0;
        for (ParmsWorkspace ws : wsList) {
            ParmsGetWorkspace parms = new ParmsGetWorkspace();

            //Sane defaults
            parms.includeComponents = true;
            parms.includeComponentOwner = true;
            parms.includeFlowTargets = true;
            // Refresh asks the daemon for current data instead of what it has cached.
            parms.refresh = true;
            parms.workspace = ws;
            parms.includeComponentHierarchy = includeComponentHierarchy;

            // wsCount walks the array in step with the input list.
            workspaces[wsCount++] = parms;
        }

        // The details come back from the array form below.
        return getWorkspaceDetails(workspaces, client, config);
   }

    /**
     * Get the workspace details for the list of wsList ParmsWorkspace.
     *
     * @param workspaces parms to be sent to the REST API containing information regarding
     *        what components to include, flow targets, etc.
     * @param client REST client,
     * @param config configuration client configuration
     * @return list of DTOs representing the GetWorkspaceDetailsResultDTO from the REST API
     * @throws FileSystemException
     */
    public static List<WorkspaceDetailsDTO> getWorkspaceDetails(ParmsGetWorkspace workspaces[],
                                                                     IFilesystemRestClient client,
                                                                     IScmClientConfiguration config) throws FileSystemException
    {
        // Sends every workspace request in one call.
        ParmsGetWorkspaceDetails parmsWsDetails = new ParmsGetWorkspaceDetails();
        parmsWsDetails.workspaces = workspaces;

        GetWorkspaceDetailsResultDTO wsDetailsResult;
        try {
            // A transport or server failure is wrapped with the pending-changes "unable to get
            // details" message.
            wsDetailsResult = client.postGetWorkspaceDetails(parmsWsDetails, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS, e, config.getWrappedErrorStream());
        }

        //If there's an error in returning the workspace details ...
        if (wsDetailsResult.getErrors().size() > 0) {
            // Only the first error is reported, and it fails the whole call even if other
            // workspaces were fetched.
            GetWorkspaceDetailsErrorDTO error = (GetWorkspaceDetailsErrorDTO) wsDetailsResult.getErrors().get(0);
            throw StatusHelper.failure(error.getMessage(), null);
        }

        // Returned as the daemon sends it.
        return wsDetailsResult.getWorkspaceDetails();
    }


    /**
     * Forge connections, prompting the user/or not, to all collaboration repositories associated
     * with the provided workspace UUIDs.
     *
     * @param parms ParmsWorkspace array to be handed off to the REST API to get details.
     * @param client REST client
     * @param config client configuration
     * @param promptForLogin {true, user asked for credentials without an attempt at using credentials in cache first}, {false, attempt the connection with cached credentials first}
     * @throws FileSystemException
     */
    public static void loginToWsCollabRepos(List<ParmsWorkspace> parms,
            IFilesystemRestClient client,
            IScmClientConfiguration config,
            boolean promptForLogin) throws FileSystemException
    {
        // Logs in to repositories that hold the current flow targets of the given workspaces and
        // are not yet known to the daemon. With promptForLogin false, only repositories with
        // cached credentials are tried.
        List<WorkspaceDetailsDTO> wsDetailsList = getWorkspaceDetails(parms, client, config);

        // The daemon's known repositories are listed once up front, so they are not logged in
        // again.
        TeamRepositoriesDTO teamRepositories = client.getTeamRepositories(null);
        List<String> teamRepoUris = new ArrayList<String>(teamRepositories.getRepositories().size());
        for (TeamRepositoryDTO teamRepository : teamRepositories.getRepositories()) {
            teamRepoUris.add(teamRepository.getRepositoryURI());
        }

        //Log into each collaboration repository of each given workspace
        for (WorkspaceDetailsDTO wsDetails : wsDetailsList) {
            // Only current incoming and outgoing flows count; other configured flows are skipped.
            List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
            for (WorkspaceFlowEntryDTO wsFlow : wsFlowList) {
                //only the current incoming or outgoing flow targets are considered
                if (!wsFlow.isCurrentIncomingFlow() && !wsFlow.isCurrentOutgoingFlow()) {
                    continue;
                }

                //If this flow repository in one of user's team repositories ...
                if (teamRepoUris.contains(wsFlow.getRepositoryURL())) {
                    continue;
                }

                //If we are not to prompt for credentials, only log in when there are cached credentials
                if (promptForLogin || config.isConnectionInfoCached(wsFlow.getRepositoryURL())) {
                    // Logs in with that repository's stored or prompted connection info; a failure
                    // stops the loop and propagates.
                    login(config, client, config.getConnectionInfo(wsFlow.getRepositoryURL(), null, false, true));
                }
            }
        }
    }

    /**
     * Get the item selectors for a list of IScmCommandLineArguments.
     *
     * @param repoItems CLI arguments of repo items to be queried.
     *
     * @return list of selector strings
     */
    public static List<String> getSelectors(List<IScmCommandLineArgument> repoItems)
    {
        // One selector string per argument, in input order; repository parts are dropped.
        List<String> selectors = new ArrayList<String>();
        for (IScmCommandLineArgument arg : repoItems) {
            selectors.add(arg.getItemSelector());
        }
        return selectors;
    }

    /**
     * Do the explicit remote selector repositories match the current repository?
     *
     * @param type the type of the selector arguments in argSelectors
     * @param argSelectors list of the explicit selector arguments.
     * @param repo the repository to compare against
     * @param config client configuration
     * @throws CLIFileSystemClientException
     */
    public static void validateItemRepos(ItemType type,
                                         List<IScmCommandLineArgument> argSelectors,
                                         ITeamRepository repo,
                                         IScmClientConfiguration config)
            throws CLIFileSystemClientException
    {
        // Each argument that names its repository explicitly must point at the same repository as
        // repo. Arguments without an explicit repository are not checked.
        UUID srcRepoId = repo.getId();

        for (IScmCommandLineArgument argSelector : argSelectors) {
            if (argSelector.isRepoExplicit()) {
                //Resolve the explicitly given repository selector to its URL
                String repoUri = argSelector.getRepositorySelector();
                // A registry nickname is first turned into its stored URL; otherwise the text is
                // used as a URL.
                IRepositoryRecord rec = config.getRepositoryRegistry().getRecord(repoUri);
                if (rec != null) {
                    repoUri = rec.getUrl();
                }

                //An unknown or invalid repository is treated as not matching
                ITeamRepository selectorRepo = null;
                try {
                    // No login is required; an empty or unknown URL gives
                    // IllegalArgumentException, which leaves selectorRepo null.
                    selectorRepo = getSharedRepository(repoUri, false);
                } catch (IllegalArgumentException e) {}

                // Comparison is by repository id, so two spellings of the same server URL pass.
                if (selectorRepo == null || !selectorRepo.getId().equals(srcRepoId)) {
                    throw StatusHelper.repoIncorrectlySpecified(NLS.bind(Messages.RepoUtil_INVALID_REPO_SELECTOR, new String[] {repoUri, type.getType(), argSelector.getItemSelector()}));
                }
            }
        }
    }

    /**
     * Get the team repository for the provided URL.
     *
     * @param repositoryUrl The repository URL.
     * @param loggedIn true if an error should be thrown if the repo is not logged-in.
     *
     * @return repository The team repository
     */
    public static ITeamRepository getSharedRepository(String repositoryUrl, boolean loggedIn) {
        ITeamRepository repository;

        // Null and empty URLs are rejected before TeamPlatform is touched.
        if (repositoryUrl == null || repositoryUrl.length() == 0) {
            throw new IllegalArgumentException();
        }

        // Starts the platform on first use, so this can be the first repository call a command
        // makes.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }

        // The second argument is passed through to the repository service unchanged.
        repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl, 4);

        // When loggedIn is true, a repository that exists but has no session also fails; callers
        // such as getFlowTargetDetails catch this IllegalArgumentException to detect the state.
        if (repository == null || (loggedIn && !repository.loggedIn())) {
            throw new IllegalArgumentException(NLS.bind(Messages.RepoUtil_NOT_LOGGED_INTO_REPO, repositoryUrl));
        }

        return repository;
    }

    /**
     * Utility method for extracting the name of the read access context.
     */
    public static String getReadAccessContextName(IAuditableHandle readContext,
            ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException
    {
        // Returns a readable name for a read-access context. For a contributor that is the user
        // id, and for a team area, project area or access group its name. Any other item type
        // gives null.
        if (readContext == null) {
            throw new IllegalArgumentException();
        }

        // Each branch fetches the full item of the matching type, so a fetch failure propagates as
        // a wrapped error.
        UUID itemId = readContext.getItemId();
        if (readContext.getItemType().equals(IContributor.ITEM_TYPE)) {
            IContributor contrib = (IContributor)getItem(IContributor.ITEM_TYPE, itemId, repo, config);
            return contrib.getUserId();
        }

        if (readContext.getItemType().equals(ITeamArea.ITEM_TYPE)) {
            ITeamArea teamArea = (ITeamArea)getItem(ITeamArea.ITEM_TYPE, itemId, repo, config);
            return teamArea.getName();
        }

        if (readContext.getItemType().equals(IProjectArea.ITEM_TYPE)) {
            IProjectArea projArea = (IProjectArea)getItem(IProjectArea.ITEM_TYPE, itemId, repo, config);
            return projArea.getName();
        }

        if (readContext.getItemType().equals(IAccessGroup.ITEM_TYPE)) {
            IAccessGroup accessGroup = getAccessGroup(itemId, repo, config);
            return accessGroup.getName();
        }

        // Other context types are not named; callers must handle null.
        return null;
    }

    /**
     * Utility method to get a {@link ScmVersionable} by its item-id
     */
    public static ScmVersionable getVersionableById(IScmRichClientRestService scmService,
                                    String wsId,
                                    String compId,
                                    String itemId,
                                    String stateId,
                                    String itemType,
                                    IScmClientConfiguration config) throws FileSystemException
    {
        // The type must be fully qualified. "a.b.Type" splits at the last dot into namespace "a.b"
        // and name "Type", and text without a dot is rejected.
        int dot = itemType.lastIndexOf('.');
        // here we need a fully qualified type so we can specify the namespace
        if (dot == -1) {
            throw new IllegalArgumentException("Expected fully qualified itemType."); //$NON-NLS-1$
        }

        // Everything before the last dot is the namespace; a nested name containing dots stays in
        // the namespace part.
        String typeNS = itemType.substring(0, dot);
        String typeName = itemType.substring(dot + 1);

        // The state id may be null, which getVersionable shows as the item id alone in messages.
        IScmRichClientRestService.ParmsGetVersionable parms = new IScmRichClientRestService.ParmsGetVersionable();
        parms.itemId = itemId;
        parms.itemType = typeName;
        parms.itemNamespace = typeNS;
        parms.stateId = stateId;
        return getVersionable(scmService, wsId, compId, parms, config);
    }

    /**
     * Utility method to get a {@link ScmVersionable} by its remote path
     */
    public static ScmVersionable getVersionableByPath(IScmRichClientRestService scmService,
                                    String wsId,
                                    String compId,
                                    String remotePath,
                                    IScmClientConfiguration config) throws FileSystemException
    {
        // Path-only request; no item id is set, so getVersionable names the path in any error.
        IScmRichClientRestService.ParmsGetVersionable parms = new IScmRichClientRestService.ParmsGetVersionable();
        parms.path = remotePath;
        return getVersionable(scmService, wsId, compId, parms, config);
    }


    // Sends the request in the context of a workspace and component, and turns failures into
    // not-found or wrapped errors that name the item.
    private static ScmVersionable getVersionable(IScmRichClientRestService scmService, String wsId, String compId,
            IScmRichClientRestService.ParmsGetVersionable parms, IScmClientConfiguration config)
            throws FileSystemException {

        // The context item is always treated as a workspace, whatever the caller's id refers to.
        parms.contextItemId = wsId;
        parms.contextItemType = IWorkspace.ITEM_TYPE.getName();
        parms.contextItemNamespace = IWorkspace.ITEM_TYPE.getNamespaceURI();
        parms.componentItemId = compId;
        // Used only for error messages: "itemId/stateId", the item id alone, or the path.
        String itemLocation = null;
        if (parms.itemId != null) {
            itemLocation = parms.itemId;
            if (parms.stateId != null)
                itemLocation += LOCATION_SLASH + parms.stateId;
        } else
            itemLocation = parms.path;

        ScmVersionable verDTO = null;
        try {
            // A missing item is reported as not found; other server errors are wrapped with the
            // location.
            verDTO = scmService.getVersionable(parms);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, itemLocation));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_RemoteItemFailure, itemLocation), e,
                    config.getWrappedErrorStream());
        }
        return verDTO;
    }

    // Asks for the paths of up to 2048 versionables in one request within a workspace and
    // component. Larger lists are rejected, so callers must split them.
    public static ScmVersionablePathList getVersionablePaths(IScmRichClientRestService scmService, String workspaceId,
            String componentId, List<IVersionableHandle> handles, IScmClientConfiguration config)
            throws FileSystemException {
        IScmRichClientRestService.ParmsGetPaths parms = new IScmRichClientRestService.ParmsGetPaths();
        parms.componentItemId = componentId;
        parms.contextItemId = workspaceId;
        parms.contextItemType = IWorkspace.ITEM_TYPE.getName();
        parms.contextItemNamespace = IWorkspace.ITEM_TYPE.getNamespaceURI();
        // The size is taken before the limit check, and the arrays below use it.
        int batchSize = handles.size();
        if (handles.size() > 2048)
            throw new IllegalArgumentException();

        // Three parallel arrays: position i holds the id, namespace and type name of handle i.
        parms.versionableItemIds = new String[batchSize];
        parms.versionableItemNamespaces = new String[batchSize];
        parms.versionableItemTypes = new String[batchSize];
        for (int i = 0; i < batchSize; ++i) {
            IVersionableHandle handle = handles.get(i);
            parms.versionableItemIds[i] = handle.getItemId().getUuidValue();
            parms.versionableItemNamespaces[i] = handle.getItemType().getNamespaceURI();
            parms.versionableItemTypes[i] = handle.getItemType().getName();
        }
        try {
            return scmService.postGetVersionablePaths(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_DATABASE_QUERY_FAILED, e, config.getWrappedErrorStream());
        }
    }

    // Convenience form taking the context from an item handle, which may be a workspace or another
    // item type.
    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, IItemHandle contextItem,
            String compId, String remotePath, IScmClientConfiguration config) throws FileSystemException {
        return getVersionable2(scmService, contextItem.getItemId().getUuidValue(), contextItem.getItemType(), compId,
                remotePath, config);
    }
    // Looks one remote path up in the given context and component and returns its first path
    // entry. A result without paths is treated as not found.
    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, String itemId,
            IItemType itemType, String compId, String remotePath, IScmClientConfiguration config)
                    throws FileSystemException {

        IScmRichClientRestService.ParmsGetVersionables parmsGetVers = new IScmRichClientRestService.ParmsGetVersionables();
        parmsGetVers.contextItemId = itemId;
        parmsGetVers.contextItemType = itemType.getName();
        parmsGetVers.contextItemNamespace = itemType.getNamespaceURI();
        parmsGetVers.componentItemId = compId;
        // A single path is sent, so the first returned entry belongs to it.
        parmsGetVers.paths = new String[] { remotePath };

        ScmVersionablePathList pathList = null;
        try {
            pathList = scmService.postGetVersionables(parmsGetVers);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, remotePath));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_RemoteItemFailure, remotePath), e,
                    config.getWrappedErrorStream());
        }
        // Both a null list and a list whose paths are unset mean the path does not exist in that
        // context.
        if (pathList == null || !pathList.isSetPaths())
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, remotePath));

        // The cast assumes the entries are ScmVersionablePath objects.
        return (ScmVersionablePath) pathList.getPaths().get(0);

    }


    // Default form that also checks the versionable's type against verType.
    public static IVersionable getVersionable3(String itemId, String stateId, String verType, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException
    {
        return getVersionable3(itemId, stateId, verType, repo, config, true);
    }

    // Fetches the full state of a file, folder or symbolic link. The returned item must have the
    // requested id, and its type must match when validation is on. Errors from a malformed id or a
    // type mismatch become inappropriate-argument statuses.
    public static IVersionable getVersionable3(String itemId, String stateId, String verType, ITeamRepository repo,
            IScmClientConfiguration config, boolean validateVersionableType) throws FileSystemException {
        IVersionable versionable = null;
        // The expected item type is mapped from the same type word used to build the handle.
        IItemType itemType = SubcommandUtil.getVersionableItemType(verType);

        try {
            // getVersionableHandle returns null for unknown type words.
            IVersionableHandle verHandle = getVersionableHandle(repo, itemId, stateId, verType, config);

            // retrieve complete content from server
            versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(verHandle,
                    null);
            // The server returned a different item than requested, so the data cannot be trusted
            // for this id.
            if (!versionable.sameItemId(verHandle))
                throw StatusHelper.inappropriateArgument(Messages.RepoUtil_FILE_IDS_INCONSISTENT);
            // Skipped when validation is off, which lets callers accept any versionable kind.
            if (validateVersionableType && !versionable.getItemType().equals(itemType)) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " //$NON-NLS-1$
                                + NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName()));
            }
        } catch (TeamRepositoryException e) {
            // An IllegalArgumentException cause points to bad input, such as an id that is not
            // valid for this type, so the user gets an argument error instead of a server error.
            if (e.getCause() instanceof IllegalArgumentException) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " //$NON-NLS-1$
                                + (validateVersionableType ? NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName()) :
                                    Messages.RepoUtil_INVALID_ITEM_HELP2));
            }
            throw StatusHelper.wrap(
                    validateVersionableType
                    ? NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM, itemType.getName(), itemId)
                    : NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM2, itemId),
                    e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        } catch (ServiceMethodInvocationError e) {
            // A ClassCastException cause means the item exists but is not of the requested kind;
            // other invocation errors are rethrown unchanged.
            if (e.getCause() instanceof ClassCastException) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " //$NON-NLS-1$
                                + (validateVersionableType ? NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName()) :
                                    Messages.RepoUtil_INVALID_ITEM_HELP2));
            }
            throw e;
        }
        return versionable;
    }

    // Single path with refresh off and a missing path treated as an error.
    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), client, config);
        return resourceProperties.get(0);
    }

    // Single path with the caller's refresh and missing-path behaviour.
    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist)
                    throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), refresh, client, config, failIfNotExist);
        return resourceProperties.get(0);
    }

    // Single path with a known share, which skips the share lookup.
    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist,
            ShareDTO existingShare) throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), refresh, client, config, failIfNotExist,
                existingShare);
        return resourceProperties.get(0);
    }

    // Defaults: no refresh, fail on missing paths, share looked up per path.
    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        return getResourceProperties(pathsSelector, false, client, config, true);
    }

    // No known share, so every path's share is found in its sandbox.
    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist)
                    throws FileSystemException {
        return getResourceProperties(pathsSelector, refresh, client, config, failIfNotExist, null);
    }

    // Gets the local properties of each path. Every path must lie in a share, the matching
    // repositories are logged in, and sandboxes are optionally refreshed first. Paths with no
    // versionable either fail the call or are skipped in the check, depending on failIfNotExist.
    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist,
            ShareDTO existingShare) throws FileSystemException {

        // Selectors become absolute locations relative to the configured working directory.
        List<ILocation> paths = new ArrayList<ILocation>(pathsSelector.size());
        for (String pathSelector : pathsSelector) {
            ILocation path = SubcommandUtil.makeAbsolutePath(config, pathSelector);
            paths.add(path);
        }

        // Groups paths by sandbox root so that refreshing later takes one call per sandbox.
        Map<String, List<ILocation>> sandboxToPathMap = new HashMap<String, List<ILocation>>(paths.size());
        List<ShareDTO> shares = new ArrayList<ShareDTO>(paths.size());
        for (ILocation path : paths) {
            ShareDTO share;
            // Without a known share, the closest share of each path is looked up; this also
            // registers the sandbox.
            if (existingShare == null) {
                List<ShareDTO> shareList = getSharesInSandbox(null, path, client, config);
                if (shareList.size() == 0) {
                    throw StatusHelper.inappropriateArgument(
                            NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, path.toOSString()));
                }
                // The first share is the innermost one because getSharesInSandbox sorts deeper
                // paths first.
                share = shareList.get(0);
            } else {
                share = existingShare;
            }
            shares.add(share);
            // Paths in the same sandbox are appended to one list under that root.
            if (!sandboxToPathMap.containsKey(share.getSandboxPath())) {
                List<ILocation> pathList = new ArrayList<ILocation>();
                pathList.add(path);
                sandboxToPathMap.put(share.getSandboxPath(), pathList);
            } else {
                sandboxToPathMap.get(share.getSandboxPath())
                .add(path);
            }
        }

        // One login per path, so paths in the same repository repeat the login.
        for(ShareDTO share : shares) {
            String repositoryUrl = getRepoUri(config, client, share);
            login(config, client, config.getConnectionInfo(repositoryUrl));
        }


        // Refresh brings the daemon's view of the local files up to date before properties are
        // read.
        if (refresh == true) {
            for (String sandbox : sandboxToPathMap.keySet()) {
                ILocation sandboxLoc = new PathLocation(sandbox);
                SubcommandUtil.refreshPaths(sandboxLoc, sandboxToPathMap.get(sandbox), client, config);
            }
        }

        // The same absolute paths, in input order, become the request.
        List<String> resources = new ArrayList<String>(pathsSelector.size());
        for (ILocation path : paths) {
            resources.add(path.toOSString());
        }

        // The first argument is fixed to false for every request built here.
        ParmsResourceProperties parms = new ParmsResourceProperties(false,
                resources.toArray(new String[resources.size()]));

        ResourcesDTO resourcesDTO = null;
        try {
            // A daemon failure is wrapped without a repository URI.
            resourcesDTO = client.postFetchResourceProperties(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_PROPERTIES,
                    e, config.getWrappedErrorStream(), null);
        }
        // The check loop does not remove entries: with failIfNotExist false, paths without a
        // versionable are passed over here but remain in the returned list.
        for (ResourcePropertiesDTO dto : resourcesDTO.getResourceProperties()) {
            // A null versionable type means nothing exists at that path in the sandbox.
            if (dto.getVersionableItemType() == null) {
                if (failIfNotExist) {
                    throw StatusHelper.inappropriateArgument(NLS
                            .bind(Messages.RepoUtil_FILE_PATH_DOES_NOT_EXIST, dto.getFullPath()));
                } else
                    continue;
            }
            // An existing item outside any share is an error even when missing paths are allowed.
            if (dto.getShare() == null) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, dto.getFullPath()));
            }
        }

        // The full daemon list is returned, including any entries passed over above.
        return resourcesDTO.getResourceProperties();
    }

    // Finds the workspace a selector names and logs in to its repository; a null selector returns
    // null.
    public static ParmsWorkspace findWorkspaceAndLogin(IScmCommandLineArgument wsSelector, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException
    {
        ParmsWorkspace ws = null;
        // Null in, null out, with no login.
        if (wsSelector == null) return ws;

        ITeamRepository repo = null;
        // Without an explicit repository, a workspace in the working-directory sandbox is tried
        // first, by name, alias or UUID.
        if (wsSelector.getRepositorySelector() == null) {
            try {
                ws = findWorkspaceInSandbox(wsSelector.getItemSelector(), null, client, config);
            } catch (FileSystemException e) {
                // ignore: workspaceSelector is not a name in the sandbox
            }
            // A sandbox match gives the repository URL directly, so the login goes there.
            if (ws != null) {
                repo = login(config, client, config.getConnectionInfo(ws.repositoryUrl));
            }
        }
        // Reached when the selector had a repository or no sandbox workspace matched; the
        // repository comes from the argument, --uri or the working directory.
        if (ws == null) {
            repo = loginUrlArgAncestor(config, client, wsSelector);
            // Only workspaces are searched here, so a stream selector raises not found.
            IWorkspace wsFound = getWorkspace(wsSelector.getItemSelector(), true, false, repo, config);
            ws = new ParmsWorkspace(repo.getRepositoryURI(), wsFound.getItemId().getUuidValue());
        }
        return ws;
    }


    /**
     * Find a contributor from the user-provided contributor selector.
     */
    public static IContributor getContributor(String contribSelector, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {

        // the selector may be an itemId or alias, try to find out if we can do so :
        IUuidAliasRegistry.IUuidAlias contribAlias = lookupUuidAndAlias(contribSelector, repo.getRepositoryURI());
        // An alias or UUID is fetched as a contributor item, and a failure there falls back to
        // treating the text as a user id.
        if (contribAlias != null) {
            // It's an alias/uuid, see if it is there in the repo!
            try {
                // contribAlias getuuid() is an item uuid, not a user uuid!
                IContributor contributor = (IContributor) getItem(IContributor.ITEM_TYPE, contribAlias.getUuid(), repo,
                        config);
                return contributor;
            } catch (Exception e) {
                // ignore: treat selector as a regular user id
            }
        }

        // The logged-in user is matched without a server call, either by the repository's user id
        // or by the contributor's own id.
        if (repo.getUserId().equals(contribSelector) || repo.loggedInContributor().getUserId().equals(contribSelector)) {
            return repo.loggedInContributor();
        }

        // Last step: exact user-id lookup on the server.
        IContributorManager lookup = repo.contributorManager();
        try {
            // A missing user is reported as an argument syntax error, which fetchContributor
            // relies on to try its other path.
            return lookup.fetchContributorByUserId(contribSelector, null);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_INVALID_CONTRIBUTOR, contribSelector));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e, config.getWrappedErrorStream(),
                    repo.getRepositoryURI());
        }
    }


    // Resolves a selector that may be a contributor record's alias or UUID. The record's first
    // user id is used to fetch the contributor, with a fall back to treating the text as a user
    // id.
    public static IContributor getContributorForContributorRecord(String contribSelector, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {

        // The same manager serves both the record path and the fallback.
        IContributorManager lookup = repo.contributorManager();

        // the selector may be an itemId or alias, try to find out if we can do so :
        IUuidAliasRegistry.IUuidAlias contribAlias = lookupUuidAndAlias(contribSelector, repo.getRepositoryURI());
        if (contribAlias != null) {
            // It's an alias/uuid, see if it is there in the repo!
            try {
                // contribAlias getuuid() is an item uuid, not a user uuid!
                IContributorRecord contributorRecord = (IContributorRecord) getItem(IContributorRecord.ITEM_TYPE,
                        contribAlias.getUuid(), repo, config);

                // Only the first user id of the record is used.
                return lookup.fetchContributorByUserId(((IContributorUserId) contributorRecord.getUserIds()
                        .get(0))
                        .getUserId(), null);
            } catch (Exception e) {
                // ignore: treat selector as a regular user id
            }
        }

        // Also reached when the record path failed for any reason.
        try {
            return lookup.fetchContributorByUserId(contribSelector, null);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_INVALID_CONTRIBUTOR, contribSelector));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e, config.getWrappedErrorStream(),
                    repo.getRepositoryURI());
        }

    }

    // Tries the record-based lookup and then the contributor lookup. Argument syntax errors from
    // either are absorbed, so the result can be null when neither finds the user.
    public static IContributor fetchContributor(String contribSelector, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {
        IContributor contributor = null;
        try {
            // Other error codes, such as server failures, propagate at once.
            contributor = getContributorForContributorRecord(contribSelector, repo, config);
        } catch (CLIFileSystemClientException e) {
            if (e.getStatus()
                    .getCode() != Constants.STATUS_ARGUMENT_SYNTAX_ERROR) {
                throw e;
            }
        }
        // Only runs when the record lookup found nothing or failed with a syntax error.
        if (contributor == null) {
            try {
                contributor = getContributor(contribSelector, repo, config);
            } catch (CLIFileSystemClientException e) {
                if (e.getStatus()
                        .getCode() != Constants.STATUS_ARGUMENT_SYNTAX_ERROR) {
                    throw e;
                }
            }
        }

        // Callers must handle null, which means both lookups reported an unknown user.
        return contributor;
    }


    /**
     * Finds all existing project areas in the selected repository.
     *
     * @param repo
     *            (ITeamRepository) Repository to search for project areas.
     * @param config
     *            (IScmClientConfiguration) Client configuration.
     * @return (List<IProjectArea>) List of found project areas.
     * @throws FileSystemException
     *             An exception is thrown if the project areas cannot be fetched.
     */
    public static List<IProjectArea> findProjectAreas(ITeamRepository repo, IScmClientConfiguration config)
            throws FileSystemException {
        // Loads every project area with all properties in one call.
        IProcessItemService itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        try {
            // Archived or inaccessible areas are whatever the process service omits; no filtering
            // happens here.
            List<IProjectArea> projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES,
                    null);
            return projectAreas;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS, e.getMessage()), e,
                    config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
    }

    /**
     * Finds an existing project area in the selected repository
     * matching the given name or alias.
     *
     * @param repo
     *            (ITeamRepository) Repository to search for project areas.
     * @param projectAreaName
     *            (String) Name or alias of the searched project area.
     * @param config
     *            (IScmClientConfiguration) Client configuration.
     * @return (IProjectArea) Found project area, or null if none matches.
     * @throws FileSystemException
     *             An exception is thrown if the project areas cannot be fetched.
     */
    public static IProjectArea getProjectArea(ITeamRepository repo, String projectAreaName,
            IScmClientConfiguration config) throws FileSystemException {
        // Returns the first project area matching by alias or UUID, or by exact, case-sensitive
        // name. Null means no match, and there is no ambiguity check.
        List<IProjectArea> projectAreas = findProjectAreas(repo, config);
        // Alias lookup without repository scope.
        IUuidAliasRegistry.IUuidAlias projectAreaAlias = lookupUuidAndAlias(projectAreaName);

        IProjectArea projectArea = null;
        // The project area list's order decides which of several same-named areas is returned.
        for (IProjectArea pa : projectAreas) {
            if ((projectAreaAlias != null && projectAreaAlias.getUuid()
                    .equals(pa.getItemId()))
                    || pa.getName()
                    .equals(projectAreaName)) {
                projectArea = pa;
                break;
            }
        }

        return projectArea;
    }



	// Loads only the names of the project area's team areas; callers can rely on name and item id
	// only.
	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config,
			IProjectArea projectArea, ITeamRepository repo) throws FileSystemException {
		try {
			// Only the name property of each team area is fetched
			List<ITeamArea> teamAreas = (List<ITeamArea>) repo.itemManager()
					.fetchPartialItems(projectArea.getTeamAreas(), 0,
							Collections.singletonList("name"),
							null);
			return teamAreas;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(
					NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	// Team areas of every project area in the repository, concatenated in project-area order.
	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, ITeamRepository repo)
			throws FileSystemException {
		List<IProjectArea> projectAreas = findProjectAreas(repo, config);
		ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
		for (IProjectArea projectArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, repo);
			toReturn.addAll(teamAreas);
		}
		return toReturn;
	}

	// Team areas the given contributor belongs to, across all project areas; the contributor is
	// resolved with getContributor first.
	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, String contribName,
			ITeamRepository repo) throws FileSystemException {
		// An unknown contributor ends the call with an argument syntax error.
		IContributor currentContributor = getContributor(contribName, repo, config);
		List<IProjectArea> projectAreas = findProjectAreas(repo, config);
		ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
		for (IProjectArea projectArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, currentContributor,
					repo);
			toReturn.addAll(teamAreas);
		}
		return toReturn;
	}

	// Asks the process service for the contributor's team areas within one project area, with all
	// properties.
	public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config,
			IProjectArea projectArea, IContributor contributor, ITeamRepository repo)
			throws FileSystemException {
		IProcessItemService itemService = (IProcessItemService) repo
				.getClientLibrary(IProcessItemService.class);
		try {
			// The service applies the membership filter; no further filtering is done here.
			List<ITeamArea> teamAreas = itemService.findTeamAreas(contributor, projectArea,
					IProcessClientService.ALL_PROPERTIES, null);
			return teamAreas;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(
					NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	// Empty or null text gives null. Otherwise the search covers the given project area or, when
	// it is null, every project area.
	public static ITeamArea getTeamArea(String teamArea, IProjectArea projectArea,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		if (teamArea != null && teamArea.length() > 0) {
			List<IProjectArea> projectAreas = null;
			// Narrowing to one project area avoids ambiguity across project areas.
			if (projectArea != null) {
				projectAreas = Arrays.asList(projectArea);
			} else {
				projectAreas = findProjectAreas(repo, config);
			}
			return matchTeamAreaInProjectAreas(projectAreas, teamArea, config, repo);
		}
		return null;
	}

	// An alias or UUID match takes priority, and a name search runs only when the text is neither.
	private static ITeamArea matchTeamAreaInProjectAreas(List<IProjectArea> projectAreas,
			String teamArea,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		// Alias lookup without repository scope, as for project areas.
		IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias = lookupUuidAndAlias(teamArea);
		if (teamAreaUuidOrAlias != null) {
			return matchUuidAndAliasOfTeamAreaInProjectAreas(projectAreas, teamAreaUuidOrAlias,
					config, repo);
		}
		return matchNameOfTeamAreaInProjectAreas(projectAreas, teamArea, config, repo);
	}

	// Returns the first team area whose id equals the alias UUID, checking project areas in order.
	private static ITeamArea matchUuidAndAliasOfTeamAreaInProjectAreas(
			List<IProjectArea> projectAreas, IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		if (teamAreaUuidOrAlias == null)
			return null;
		// Fetches each project area's team areas until a match is found.
		for (IProjectArea projArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projArea, repo);
			ITeamArea teamAreaMatched = matchUuidAndAliasOfTeamAreaInProjectArea(teamAreas,
					teamAreaUuidOrAlias);
			if (teamAreaMatched != null)
				return teamAreaMatched;
		}
		return null;
	}

	// Finds team areas named exactly teamAreaName, at most one per project area. A match in more
	// than one project area is reported as ambiguous and listed.
	private static ITeamArea matchNameOfTeamAreaInProjectAreas(List<IProjectArea> projectAreas,
			String teamAreaName,
			IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
		if (teamAreaName == null)
			return null;
		// Keyed by project area, so only the first same-named team area within one project area is
		// kept.
		Map<IProjectArea, ITeamArea> projectAreaToMatchedTeamArea = new HashMap<IProjectArea, ITeamArea>();
		for (IProjectArea projArea : projectAreas) {
			List<ITeamArea> teamAreas = findTeamAreas(config, projArea, repo);
			// Returns the first team area in that project with the exact, case-sensitive name.
			ITeamArea teamAreaMatched = matchNameOfTeamAreaInProjectArea(teamAreas, teamAreaName);
			if (teamAreaMatched != null) {
				projectAreaToMatchedTeamArea.put(projArea, teamAreaMatched);
			}
		}
		// Prints every project area and team area pair before raising the ambiguous-selector
		// status.
		if (projectAreaToMatchedTeamArea.size() > 1) {
			displayAmbiguousTeamArea(teamAreaName, projectAreaToMatchedTeamArea, config,
					repo.getRepositoryURI());
			throw StatusHelper
					.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_TEAMAREA_1, teamAreaName));
		} else if (projectAreaToMatchedTeamArea.size() != 0) {
			// Exactly one match at this point.
			return projectAreaToMatchedTeamArea.values().iterator().next();
		}
		return null;
	}

	// Linear search by exact name; null text gives null.
	private static ITeamArea matchNameOfTeamAreaInProjectArea(List<ITeamArea> teamAreas,
			String teamAreaName) {
		if (teamAreaName == null)
			return null;
		for (ITeamArea teamArea : teamAreas) {
			if (teamArea.getName().equals(teamAreaName)) {
				return teamArea;
			}
		}
		return null;
	}

	// Linear search by item id equal to the alias's UUID.
	private static ITeamArea matchUuidAndAliasOfTeamAreaInProjectArea(List<ITeamArea> teamAreas,
			IUuidAliasRegistry.IUuidAlias teamAreaUuidOrAlias) {
		if (teamAreaUuidOrAlias == null)
			return null;
		for (ITeamArea teamArea : teamAreas) {
			if (teamAreaUuidOrAlias.getUuid().equals(teamArea.getItemId())) {
				return teamArea;
			}
		}
		return null;
	}

	// Writes the ambiguity listing to the error stream: a header naming the selector, then one
	// indented line per match.
	public static void displayAmbiguousTeamArea(String selector,
			Map<IProjectArea, ITeamArea> projectAreaToMatchedteamArea,
			IScmClientConfiguration config, String repoUri) {
		IndentingPrintStream err = config.getWrappedErrorStream();
		err.println(NLS.bind(Messages.SubcommandUtil_13, selector));
		// The second header and the list are printed only when there is at least one match.
		if (projectAreaToMatchedteamArea.size() > 0) {
			err.println(Messages.SubcommandUtil_16);
			for (Map.Entry<IProjectArea, ITeamArea> entry : projectAreaToMatchedteamArea.entrySet()) {
				IProjectArea projArea = entry.getKey();
				ITeamArea teamArea = entry.getValue();
				// Each line shows the team area and its project area as alias-style selectors for
				// the given repository URI.
				err.indent().println(NLS.bind(Messages.RepoUtil_AMBIGUOUS_TEAMAREA_2,
						AliasUtil.selector(teamArea.getName(), teamArea.getItemId(), repoUri,
								ItemType.TEAMAREA),
						AliasUtil.selector(projArea.getName(), projArea.getItemId(), repoUri,
								ItemType.PROJECTAREA)));
			}
		}
	}

	// Takes the first element, so an empty server answer throws IndexOutOfBoundsException.
	public static ScmComponent2 getComponentById(String compId, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		return getComponentsByIds(Arrays.asList(compId), repo, config).get(0);
	}

	// Fetches components by id through the rich client REST service of this repository.
	public static List<ScmComponent2> getComponentsByIds(List<String> compIds,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		// The repository must be an IClientLibraryContext for the cast to succeed.
		IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext) repo)
				.getServiceInterface(IScmRichClientRestService.class);
		IScmRichClientRestService.ParmsGetComponents parmsGetComps = new IScmRichClientRestService.ParmsGetComponents();
		// Copied into an array in list order for the request.
		String[] compIdsArray = new String[compIds.size()];
		for (int index = 0; index < compIds.size(); index++) {
			compIdsArray[index] = compIds.get(index);
		}
		parmsGetComps.componentItemIds = compIdsArray;
		ScmComponent2List componentList = null;
		try {
			componentList = scmService.postGetComponents2(parmsGetComps);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		return componentList.getComponents();
	}

	// Exact-name search with no result limit; several components can share a name.
	public static List<IComponentHandle> getComponentByName(String compName, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
		// Exact name; case handling is left to the search criteria.
		criteria.setExactName(compName);
		try {
			List<IComponentHandle> compHandles = SCMPlatform.getWorkspaceManager(repo)
					.findComponents(criteria, Integer.MAX_VALUE, null);
			return compHandles;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}

	// Resolves the selector to exactly one component handle, then fetches the full item with a
	// type check.
	public static IComponent getComponent(String compSelector, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		IComponentHandle componentHandle = getComponentHandle(compSelector, repo, config);
		return (IComponent) getItem(IComponent.ITEM_TYPE, componentHandle.getItemId(), repo, config);
	}

	// Collects every component the selector could mean: the alias or UUID item, if its type
	// allows, plus every component with that exact name. Keying by item id means one component
	// found both ways counts once.
	public static Map<UUID, IComponentHandle> getComponentByLookupUuidAliasAndName(
			String compSelector, ITeamRepository repo, IScmClientConfiguration config)
			throws FileSystemException {
		Map<UUID, IComponentHandle> matchedComponentHandles = new HashMap<UUID, IComponentHandle>();
		IUuidAliasRegistry.IUuidAlias compAlias = lookupUuidAndAlias(compSelector, repo.getRepositoryURI());
		if (compAlias != null) {
			// An alias recorded for another item type is ignored, while an untyped alias is
			// accepted.
			if (compAlias.getItemType().equals(ItemType.COMPONENT)
					|| compAlias.getItemType().equals(ItemType.UNKNOWN)) {
				IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
						compAlias.getUuid(), null);
				matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
			}
		}
		// The name search runs even when the alias matched, so a name shared by another component
		// creates ambiguity.
		List<IComponentHandle> componentByNameHandles = getComponentByName(compSelector, repo,
				config);
		for (IComponentHandle componentHandle : componentByNameHandles) {
			// Adding the same id again just replaces the handle.
			matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
		}
		return matchedComponentHandles;
	}

	// Needs exactly one candidate: none gives not found, and several are listed by name and id
	// before an ambiguous-selector status.
	public static IComponentHandle getComponentHandle(String compSelector, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		Map<UUID, IComponentHandle> matchedComponentHandles = getComponentByLookupUuidAliasAndName(
				compSelector, repo, config);
		// No alias, UUID or name match in this repository.
		if (matchedComponentHandles.size() == 0) {
			throw StatusHelper
					.itemNotFound(NLS
							.bind(Messages.RepoUtil_COMP_NOT_FOUND,
									compSelector));
		}
		// Full items are fetched only to show readable names in the listing.
		if (matchedComponentHandles.size() > 1) {
			List<IComponent> components = getItems(IComponent.ITEM_TYPE,
					new ArrayList<IComponentHandle>(matchedComponentHandles.values()), repo, config);
			List<SubcommandUtil.ItemInfo> matchedFullComponents = new ArrayList<SubcommandUtil.ItemInfo>(
					matchedComponentHandles.size());
			for (IComponent component : components) {
				// Null entries are left out of the listing.
				if (component != null)
					matchedFullComponents.add(new SubcommandUtil.ItemInfo(component.getName(), component.getItemId()
							.getUuidValue(), repo.getRepositoryURI(), ItemType.COMPONENT));
			}
			SubcommandUtil.displayAmbiguousSelectorException(compSelector, matchedFullComponents,
					config);
			throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT,
					compSelector));
		}
		// Exactly one entry remains.
		return matchedComponentHandles.values().iterator().next();
	}

	// Resolves each selector in order; the first failure ends the call.
	public static List<IComponent> getComponents(List<String> compSelectors, ITeamRepository repo,
			IScmClientConfiguration config) throws FileSystemException {
		List<IComponent> comps = new ArrayList<IComponent>();
		for (String compSelector : compSelectors) {
			IComponent comp = getComponent(compSelector, repo, config);
			comps.add(comp);
		}
		return comps;
	}

	// With a workspace id, returns baselines from that workspace's history for the component,
	// limited by max and skipping entries without a baseline. Without a workspace id, returns the
	// repository's baselines for the component, and max is not sent.
	public static List<BaselineDTO> findBaselines(String wsId, String compId, int max,
			String repoUri, IFilesystemRestClient client, IScmClientConfiguration config,
			String compName) throws FileSystemException {
		ParmsGetBaselines parms = new ParmsGetBaselines();
		parms.repositoryUrl = repoUri;
		parms.componentItemId = compId;
		// max is applied only together with a workspace.
		if (wsId != null) {
			parms.workspaceItemId = wsId;
			parms.max = max;
		}
		GetBaselinesDTO baselinesDTO;
		try {
			baselinesDTO = client.postGetBaselines(parms, null);
		} catch (TeamRepositoryException e) {
			// The error names the component by alias-style selector when a name is known,
			// otherwise by id.
			String compInfo = compName != null ? AliasUtil.selector(compName,
					UUID.valueOf(compId), repoUri, ItemType.COMPONENT) : compId;
			throw StatusHelper.wrap(
					NLS.bind(Messages.PendingChangesUtil_GET_BASELINES_FAILURE, compInfo),
					e,
					config.getWrappedErrorStream(), repoUri);
		}
		List<BaselineDTO> baselines = null;
		// History entries may carry no baseline, and those are left out.
		if (wsId != null) {
			baselines = new ArrayList<BaselineDTO>();
			List<BaselineHistoryEntryDTO> baselineHistoryEntries = baselinesDTO
					.getBaselineHistoryEntriesInWorkspace();
			for (BaselineHistoryEntryDTO blHistoryEntry : baselineHistoryEntries) {
				BaselineDTO baseline = blHistoryEntry.getBaseline();
				if (baseline != null) {
					baselines.add(baseline);
				}
			}
		} else {
			// The server's list is returned as is.
			baselines = baselinesDTO.getBaselinesInRepository();
		}
		return baselines;
	}

	// Returns the first baseline, or null when the server returned none.
	public static BaselineDTO getBaselineById(String baselineId, String repoUri,
			IFilesystemRestClient client,
			IScmClientConfiguration config) throws FileSystemException {
		List<BaselineDTO> blDTOList = getBaselinesById(Collections.singletonList(baselineId),
				repoUri, client, config);
		if (blDTOList.size() > 0) {
			return blDTOList.get(0);
		} else {
			return null;
		}
	}

	// Fetches baselines by id in one call; an empty id list returns an empty immutable list
	// without a call.
	public static List<BaselineDTO> getBaselinesById(List<String> baselineIds, String repoUri,
			final IFilesystemRestClient client, IScmClientConfiguration config)
			throws FileSystemException {
		// Collections.EMPTY_LIST cannot be modified by callers.
		if (baselineIds.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		ParmsGetBaselines parms = getBaselinesParms(baselineIds, repoUri, config);
		GetBaselinesDTO baselinesDTO;
		try {
			baselinesDTO = client.postGetBaselines(parms, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
					config.getWrappedErrorStream(), repoUri);
		}
		return baselinesDTO.getBaselinesInRepository();
	}

	// Only the repository URL and the ids are set.
	private static ParmsGetBaselines getBaselinesParms(List<String> baselineIds, String repoUri,
			IScmClientConfiguration config) throws CLIFileSystemClientException,
			FileSystemException {
		ParmsGetBaselines parms = new ParmsGetBaselines();
		parms.repositoryUrl = repoUri;
		parms.baselineItemIds = baselineIds.toArray(new String[baselineIds.size()]);
		return parms;
	}

	// Exact-name search for baselines in one component, with no limit; the component is fetched
	// first and must exist.
	public static List<IBaseline> getBaselineByName(String compId, String blName,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
		criteria.setExactName(blName);
		// Malformed component ids throw IllegalArgumentException from UUID.valueOf.
		IComponent comp = (IComponent) getItem(IComponent.ITEM_TYPE, UUID.valueOf(compId), repo, config);
		criteria.setComponentRequired(comp);
		List<IBaselineHandle> blHandles;
		try {
			// Returns handles, which are fetched as full baselines below.
			blHandles = SCMPlatform.getWorkspaceManager(repo).findBaselines(criteria,
					Integer.MAX_VALUE, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
					config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		return getItems(IBaseline.ITEM_TYPE, blHandles, repo, config);
	}


    // Resolves a baseline by alias or UUID and, when a component is given, by exact name within
    // it. No match or more than one distinct match is an error. An id match is preferred over a
    // name match.
    public static IBaseline getBaseline(String blSelector, String compId, String compName, ITeamRepository repo, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        IUuidAliasRegistry.IUuidAlias blAlias = lookupUuidAndAlias(blSelector, repo.getRepositoryURI());
        List<String> matchedBls = new ArrayList<String>();
        BaselineDTO baselineById = null;
        if (blAlias != null) {
            // Lookup errors are ignored, so a bad alias falls through to the name search.
            try {
                baselineById = getBaselineById(blAlias.getUuid().getUuidValue(), repo.getRepositoryURI(), client, config);
            } catch (Exception ignored) {
                // ignore
            }
            // With a component given, an id match from another component is discarded.
            if (baselineById != null && (compId == null || baselineById.getComponentItemId().equals(compId))) {
                matchedBls.add(baselineById.getItemId());
            }
        }

        // get baselines by name
        List<IBaseline> baselines = Collections.EMPTY_LIST;
        // Name search needs a component; without one only alias or UUID selection works.
        if (compId != null) {
            baselines = getBaselineByName(compId, blSelector, repo, config);
            for (IBaseline bl : baselines) {
                if (!matchedBls.contains(bl.getItemId().getUuidValue())) {
                    matchedBls.add(bl.getItemId().getUuidValue());
                }
            }
        }

        // The not-found message includes the component, by name or id, when known.
        if (matchedBls.size() == 0) {
            String compInfo = compId;
            if (compName != null) {
                compInfo = AliasUtil.selector(compName, UUID.valueOf(compId), repo.getRepositoryURI(), ItemType.COMPONENT);
            }
            if (compInfo != null) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_BASELINE_NOT_FOUND_IN_COMP, blSelector, compInfo));
            }
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_BASELINE_NOT_FOUND, blSelector));
        }
        // The listing shows the id match and every name match.
        if (matchedBls.size() > 1) {
            List<SubcommandUtil.ItemInfo> blsMatched = new ArrayList<SubcommandUtil.ItemInfo>(matchedBls.size());
            if (baselineById != null) {
                blsMatched.add(new SubcommandUtil.ItemInfo(baselineById.getName(), baselineById.getItemId(), repo.getRepositoryURI(), ItemType.BASELINE));
            }
            if (baselines != null) {
                for (IBaseline bl : baselines) {
                    blsMatched.add(new SubcommandUtil.ItemInfo(bl.getName(), bl.getItemId().getUuidValue(), repo.getRepositoryURI(), ItemType.BASELINE));
                }
            }
            SubcommandUtil.displayAmbiguousSelectorException(blSelector, blsMatched, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_BASELINE, blSelector));
        }

        UUID baselineId = null;
        // The id match is chosen when it is counted; otherwise the single name match is used.
        if (baselineById != null && matchedBls.contains(baselineById.getItemId())) {
            baselineId = UUID.valueOf(baselineById.getItemId());
        } else {
            baselineId = baselines.get(0).getItemId();
        }
        IBaseline baseline = (IBaseline) getItem(IBaseline.ITEM_TYPE, baselineId, repo, config);
        return baseline;
    }

    // Default form that throws when nothing matches.
    public static IWorkspace getWorkspace(String wsSelector, boolean fetchWorkspace, boolean fetchStream, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return getWorkspace(wsSelector, fetchWorkspace, fetchStream, true, repo, config);
    }

    // Resolves to one workspace or stream. With throwNotFound false, no match gives null; several
    // matches are listed with their owners and raise an ambiguous-selector status.
    public static IWorkspace getWorkspace(String wsSelector, boolean fetchWorkspace, boolean fetchStream, boolean throwNotFound, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        List<IWorkspace> wsList = getWorkspaces(wsSelector, fetchWorkspace, fetchStream, repo, config);
        // The word in messages is "workspace" whenever workspaces are searched, even if streams
        // are searched too.
        String itemType = fetchWorkspace ? "workspace" : "stream"; //$NON-NLS-1$ //$NON-NLS-2$
        if (wsList.size() == 0) {
            if (throwNotFound) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_120, itemType, wsSelector));
            } else {
                return null;
            }
        }
        // Owner names are fetched once, for distinct non-null owners only.
        if (wsList.size() > 1) {
            List<IAuditableHandle> workspaceOwnerHandles = new ArrayList<IAuditableHandle>(wsList.size());
            for (IWorkspace ws : wsList) {
                IAuditableHandle wsHandle = ws.getOwner();
                if (!workspaceOwnerHandles.contains(wsHandle) && wsHandle != null) {
                    workspaceOwnerHandles.add(wsHandle);
                }
            }

            Map<UUID, String> wsOwnerIdToOwnerName = new HashMap<UUID, String>();
            // The fetch is skipped when no workspace has an owner.
            if (!workspaceOwnerHandles.isEmpty())
            {
                wsOwnerIdToOwnerName = getOwnerName(workspaceOwnerHandles, repo, config);
            }

            List<SubcommandUtil.ItemInfo> wsFoundList = new ArrayList<SubcommandUtil.ItemInfo>(wsList.size());
            for (IWorkspace ws : wsList) {
                // A workspace without an owner is listed with a null owner name.
                String ownerName = (ws.getOwner() != null) ? wsOwnerIdToOwnerName.get(ws.getOwner().getItemId()) : null;
                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(ws.getName(), ws.getItemId().getUuidValue(), repo.getRepositoryURI(), ownerName, (ws.isStream() ? ItemType.STREAM : ItemType.WORKSPACE));
                wsFoundList.add(itemInfo);
            }
            SubcommandUtil.displayAmbiguousSelectorException(wsSelector, wsFoundList, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_121, itemType, wsSelector));
        }
        return wsList.get(0);
    }

    // Collects workspaces or streams matching a selector by alias or UUID and by exact,
    // case-insensitive name. At least one kind must be requested, and results are deduplicated by
    // item id.
    public static List<IWorkspace> getWorkspaces(String wsSelector, boolean fetchWorkspace, boolean fetchStream, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        if (!fetchWorkspace && !fetchStream) {
            throw new IllegalArgumentException("At least one of fetchWorkspace or fetchStream must be true");
        }
        Map<String, IWorkspace> wsList = new HashMap<String, IWorkspace>();

        // The alias is scoped to this repository.
        IUuidAliasRegistry.IUuidAlias wsAlias = RepoUtil.lookupUuidAndAlias(wsSelector, repo.getRepositoryURI());
        if (wsAlias != null) {
            IWorkspace ws = null;
            try {
                ws = getWorkspaceById(wsAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception ignored) {
                // ignore
            }
            if (ws != null) {
                // An id match counts only if its kind (workspace or stream) was requested.
                if (fetchWorkspace && !ws.isStream() || fetchStream && ws.isStream()) {
                    wsList.put(ws.getItemId().getUuidValue(), ws);
                }
            }
        }

        // get workspaces by name
        WorkspaceListDTO wsListDTO = getWorkspacesByName(wsSelector, fetchWorkspace, fetchStream, true, 512, repo, config);
        // The name search returns up to 512 items.
        for (WorkspaceListItemDTO wsItem : wsListDTO.getItems()) {
            IWorkspace ws = wsItem.getWorkspace();
            if (!wsList.containsKey(ws.getItemId().getUuidValue())) {
                wsList.put(ws.getItemId().getUuidValue(), ws);
            }
        }

        // Order comes from HashMap values, so it is not stable.
        return new ArrayList<IWorkspace>(wsList.values());
    }

    // Fetches the full workspace by id with no type check; malformed ids throw
    // IllegalArgumentException.
    public static IWorkspace getWorkspaceById(String wsId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        try {
            // The handle has no state, so the current state is fetched.
            IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wsId), null);
            return (IWorkspace) repo.itemManager().fetchCompleteItem(handle, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e, config.getWrappedErrorStream());
        }

    }

    // Name search without owner filters.
    public static WorkspaceListDTO getWorkspacesByName(String nameFilter, boolean fetchWorkspace, boolean fetchStream, boolean isMatchWsNameExact, int maxResults, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return getWorkspacesByName(nameFilter, null, null, null, maxResults, fetchWorkspace, fetchStream, isMatchWsNameExact, repo, config);
    }

    // Searches by name with optional owner filters and pages through results until maxResults
    // items are collected or a page comes back empty. It then fetches the full workspaces and
    // wraps each in a list item.
    public static WorkspaceListDTO getWorkspacesByName(	String nameFilter, 
    													IProjectArea projectArea, 
    													ITeamArea teamArea, 
    													IContributor contributor, 
    													int maxResults, 
    													boolean fetchWorkspace, 
    													boolean fetchStream, 
    													boolean isMatchWsNameExact, 
    													ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException 
    {

        IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext)repo).getServiceInterface(IScmRichClientRestService.class);
        IScmRichClientRestService.ParmsSearchWorkspaces parms = new IScmRichClientRestService.ParmsSearchWorkspaces();
        parms.workspaceName = nameFilter;
        // Exact search ignores case; partial search matches a substring, also ignoring case.
        parms.workspaceNameKind = (isMatchWsNameExact ? "ignorecase" : "partial ignorecase"); //$NON-NLS-1$ //$NON-NLS-2$
        // At least one kind must be requested; requesting both sends "both".
        if (!fetchWorkspace && !fetchStream) {
        	throw new IllegalArgumentException("Item should be either workspace or stream");
        } else if (fetchWorkspace && fetchStream) {
        	parms.workspaceKind = "both";
        } else {
        	parms.workspaceKind = fetchWorkspace ? "workspaces" : "streams";
        }
        parms.maxResultSize = maxResults;
        List<IAuditableHandle> owners = new ArrayList<IAuditableHandle>();
        // Project and team area owners apply only when streams are requested, since workspaces are
        // not owned by process areas.
        if(fetchStream && (projectArea != null)) {
        	owners.add((IAuditableHandle)projectArea);
        	// Without a team area, the project area's team areas are added too, so streams owned
        	// by any of them match.
        	if(teamArea == null) {
        		owners.addAll(projectArea.getTeamAreas());
        	}
        }
        if(fetchStream && (teamArea != null)) {
        	owners.add((IAuditableHandle)teamArea);
        }
        // A contributor filter applies to both kinds.
        if(contributor != null) {
        	owners.add((IAuditableHandle)contributor);
        }        
        
        // The two arrays are parallel: position i holds an owner id and its type word.
        if(!owners.isEmpty()) {
        	parms.ownerItemId = new String[owners.size()];
        	parms.ownerType = new String[owners.size()];
        	for(int i=0; i < owners.size(); i++) {
        		IAuditableHandle handle = owners.get(i);
        		parms.ownerItemId[i] = handle.getItemId().getUuidValue();
        		// Anything other than a project or team area is sent as a contributor.
        		if(IProjectArea.ITEM_TYPE.equals(handle.getItemType())) {
        			parms.ownerType[i] = "projectarea";
        		} else if(ITeamArea.ITEM_TYPE.equals(handle.getItemType())) {
        			parms.ownerType[i] = "teamarea";
        		} else {
        			parms.ownerType[i] = "contributor";
        		}        		
        	}
        }
        
        // The loop below requests pages; scmWsList holds the latest one.
        ScmWorkspaceList scmWsList = null;
        List<ScmWorkspace> workspaces = new ArrayList<ScmWorkspace>();
        int wsSize = 0;
        // Each page asks for the remaining count with results modified before the last one seen.
        // With a limit of 512 and a first page of 200, the second request asks for 312.
        do {
            try {
                scmWsList = scmService.postSearchWorkspaces(parms);
                // An empty page ends the loop even before the limit is reached.
                if (scmWsList.getWorkspaces().isEmpty()) {
                    break; // nothing more to fetch
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e, config.getWrappedErrorStream());

            }
            workspaces.addAll(scmWsList.getWorkspaces());
            wsSize = workspaces.size();
            // The last collected workspace's modification time marks where the next page starts.
            ScmWorkspace scmWorkspace = workspaces.get(wsSize - 1);
            parms.modifiedBefore = scmWorkspace.getDateModified().getTime();
            // The remaining count shrinks as results arrive, and the loop stops once it would
            // reach zero.
            parms.maxResultSize = maxResults - wsSize;
        } while (wsSize < maxResults);

        WorkspaceListDTO result = ScmRestDtoFactory.eINSTANCE.createWorkspaceListDTO();
        // No matches gives an empty DTO without a fetch.
        if (workspaces.isEmpty()) {
            return result;
        }

        List<String> workspacesUUIDList = new ArrayList<String>();
        for (ScmWorkspace ws : workspaces) {
            workspacesUUIDList.add(ws.getItemId());
        }

        // One bulk fetch of full items, each checked to be a workspace.
        List<IWorkspace> iwsList = getItems(IWorkspace.ITEM_TYPE, repo, workspacesUUIDList, config);
        for (IWorkspace ws : iwsList) {
            WorkspaceListItemDTO wsListItem = ScmRestDtoFactory.eINSTANCE.createWorkspaceListItemDTO();
            // The flag is set from isStream, so every stream is marked as being in a team area.
            wsListItem.setInTeamArea(ws.isStream());
            wsListItem.setWorkspace(ws);
            result.getItems().add(wsListItem);
        }
        return result;
    }

    
    // Appends the matches to the caller's list and returns true when the list has reached
    // maxResults, meaning more may exist on the server. Entries already in the list count towards
    // that size.
    public static boolean getWorkspacesByName(	String nameFilter, 
    											IProjectArea projectArea, 
    											ITeamArea teamArea, 
    											IContributor contributor, 
    											int maxResults, 
    											boolean fetchWorkspace, 
    											boolean fetchStream, 
    											boolean isMatchWsNameExact, 
    											ITeamRepository repo, 
    											List<IWorkspace> workspaces, 
    											IScmClientConfiguration config) throws FileSystemException
   {
       // Runs the paging search above with the same filters.
       WorkspaceListDTO result = getWorkspacesByName(nameFilter, projectArea, teamArea, contributor, maxResults, fetchWorkspace, fetchStream, isMatchWsNameExact, repo, config);
       
       for (WorkspaceListItemDTO wsItem : result.getItems()) {
           IWorkspace ws = wsItem.getWorkspace();
           workspaces.add(ws);
       }
       
       // A list shorter than maxResults means the search was exhausted.
       boolean hasMoreItems = true;
       if (workspaces == null || workspaces.size() == 0 || workspaces.size() < maxResults) 
       {
           hasMoreItems = false;
       }
       
      return hasMoreItems;
   }

    
    // Fetches a snapshot by id with a type check; malformed ids throw IllegalArgumentException.
    public static IBaselineSet getSnapshotById(String ssId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return (IBaselineSet) getItem(IBaselineSet.ITEM_TYPE, UUID.valueOf(ssId), repo, config);
    }

    // Name search without a process area filter.
    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	return getSnapshotByName(wsId, ssName, null, matchExact, maxFetch, repo, config);
    }
    
    // Searches snapshots by exact or partial, case-insensitive name, optionally by owner workspace
    // and process area, limited to maxFetch. An empty name applies no name filter.
    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, IProcessAreaHandle pArea, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	
        IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
        // Without a name, the search returns snapshots of the other criteria only.
        if (ssName != null && (ssName.length() > 0)) {
            if (matchExact) {
                criteria.setExactName(ssName);
            } else {
                criteria.setPartialNameIgnoreCase(ssName);
            }
        }
        // The owner workspace is fetched in full first, so an unknown id fails here.
        if (wsId != null) {
            IWorkspace ws = (IWorkspace) getItem(IWorkspace.ITEM_TYPE, UUID.valueOf(wsId), repo, config);
            criteria.setOwnerWorkspaceOptional(ws);
        }
        
        // Narrows the search to snapshots of the given process area.
        if(pArea != null){
        	criteria.setProcessArea(pArea);
        }
        
        List<IItemHandle> baselineSetHandles;
        try {
            // Returns handles, which are fetched as full snapshots below.
            baselineSetHandles = SCMPlatform.getWorkspaceManager(repo).findBaselineSets(criteria, maxFetch, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
        // Each item is checked to be a snapshot.
        return getItems(IBaselineSet.ITEM_TYPE, baselineSetHandles, repo, config);
    }

    // Resolves a snapshot by alias or UUID plus exact name, optionally scoped to a workspace. It
    // requires exactly one result and lists owners when several match.
    public static IBaselineSet getSnapshot(String wsId, String ssSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
        IUuidAliasRegistry.IUuidAlias ssAlias = lookupUuidAndAlias(ssSelector, repo.getRepositoryURI());
        // Fetch errors are ignored, so a bad alias falls through to the name search.
        if (ssAlias != null) {
            IBaselineSet baselineSet = null;
            try {
                baselineSet = getSnapshotById(ssAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception ignored) {
            }
            if (baselineSet != null) {
                baselineSetList.add(baselineSet);
            }
        }
        // The name search is capped at Constants.DEFAULT_MAX_RESULTS.
        List<IBaselineSet> baselineSets = getSnapshotByName(wsId, ssSelector, true, Constants.DEFAULT_MAX_RESULTS, repo, config);
        if ((baselineSets != null) && (baselineSets.size() > 0)) {
            baselineSetList.addAll(baselineSets);
        }
        
        if (baselineSetList.size() == 0) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_UNMATCHED_SNAPSHOT, ssSelector));
        }
        // Owner details are fetched in one call for the listing.
        if (baselineSetList.size() > 1) {
            // There is more than 1 snapshot to choose from
            // Display all the matching snapshots and then return an error
            // ambiguous selector
            Map<String, JSONObject> snapshotOwnerIdToOwner  = getJsonizedSnapshotOwner(repo, config, baselineSetList) ;
            // One listing line per match, each with its owner when known.
            List<SubcommandUtil.ItemInfo> items = new ArrayList<SubcommandUtil.ItemInfo>();
            for (IBaselineSet baselineSet : baselineSetList) {
                String ssOwnerInfo = null;
                // Snapshots without an owner, or whose owner could not be looked up, are listed
                // without owner text.
                if((baselineSet.getOwner() != null) && (snapshotOwnerIdToOwner != null)){
                	JSONObject owner = snapshotOwnerIdToOwner.get(baselineSet.getOwner().getItemId().getUuidValue());
                	if(owner != null){
                    	String ownerName = (String)owner.get("name"); //$NON-NLS-1$
                    	String ownerId = (String)owner.get("uuid"); //$NON-NLS-1$
                    	String ownerUrl = (String)owner.get("url"); //$NON-NLS-1$
                        // The owner's item type is read back from the JSON "type" field through
                        // ItemType.valueOf.
                        ItemType ownerItemType =  ItemType.valueOf((String)owner.get("type")); //$NON-NLS-1$
                    	String wsSelector = AliasUtil.selector(ownerName, UUID.valueOf(ownerId), ownerUrl, ownerItemType);
                    	ssOwnerInfo = NLS.bind(Messages.RepoUtil_OWNEDBY, wsSelector);
                	}
                }

                // Owner text is bound into the owned-by message in front of the snapshot's
                // selector.
                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(baselineSet.getName(), baselineSet.getItemId().getUuidValue(), repo.getRepositoryURI(), ssOwnerInfo, ItemType.SNAPSHOT);
                items.add(itemInfo);
            }
            SubcommandUtil.displayAmbiguousSelectorException(ssSelector, items, config);
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMIGUOUS_SNAPSHOT, ssSelector));
        }
        // Exactly one match remains.
        return baselineSetList.get(0);
    }

	

    
	// Distinct, non-null owner handles of the given snapshots, in first-seen order.
	public static List<IWorkspaceHandle> getSnapshotOwnerHandles (List<IBaselineSet> baselineSetList) {
			
		List<IWorkspaceHandle> snapshotOwnerHandles = new ArrayList<IWorkspaceHandle> ();
		for (IBaselineSet baselineSet : baselineSetList) {
			IWorkspaceHandle ownerHandle = baselineSet.getOwner ();
			if (ownerHandle != null) {
				// contains uses handle equality, so two handles to the same workspace are kept
				// once only if they compare equal.
				if (!snapshotOwnerHandles.contains(ownerHandle)) {
					snapshotOwnerHandles.add(ownerHandle);
				}
			}
		}
		
		return snapshotOwnerHandles;
		
	}
	
	// Owner workspaces of the snapshots as JSON objects keyed by workspace id.
	public static Map<String, JSONObject> getJsonizedSnapshotOwner (ITeamRepository repo, 
			IScmClientConfiguration config, List<IBaselineSet> baselineSetList) throws FileSystemException {

		List<IWorkspaceHandle> wsHandleList = getSnapshotOwnerHandles(baselineSetList);
		return getJsonizedWorkspace (wsHandleList, repo, config);
				
	}

	// Fetches the workspaces in one call and keys each JSON form by item id; a null list gives
	// null.
	public static Map<String, JSONObject> getJsonizedWorkspace (List<IWorkspaceHandle> wsHandleList,
			ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		
		// Null is returned instead of an empty map, and callers check for it.
		if (wsHandleList == null) {
			return null;
		}
		
		List<IItem> items = new ArrayList<IItem> ();
		Map<String, JSONObject> wsIdToObject = new HashMap<String, JSONObject> ();
		
		try {
			// A fetch failure is wrapped as an owner fetch error.
			items = repo.itemManager().fetchCompleteItems(wsHandleList, 0, null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		
		for (Iterator<IItem> itemIt = items.iterator(); itemIt.hasNext();) {
			IItem item = itemIt.next();
			// Non-workspace items in the result are skipped.
			if (item instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace) item;
				wsIdToObject.put(workspace.getItemId().getUuidValue(), JSONPrintUtil.jsonize(workspace.getName(), 
						workspace.getItemId().getUuidValue(), repo.getRepositoryURI(), workspace.isStream()));
			}
		}
		return wsIdToObject;
	}

	// One snapshot per selector, in order; the first failure ends the call.
	public static List<IBaselineSet> getSnapShots(String wsId, List<String> ssSelectors, ITeamRepository repo, IScmClientConfiguration config) 
	throws FileSystemException {
		List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
		for (String ssSelector : ssSelectors) {
			IBaselineSet baselineSet = getSnapshot(wsId, ssSelector, repo, config);
			baselineSetList.add(baselineSet);
		}
		
		return baselineSetList;
	}

    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param ws Object Containing the workspace info
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(ParmsWorkspace ws, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config) 
    throws FileSystemException {
    	// Any component of the workspace, loaded or not.
    	return getComponent(ws, compSelector, client, config, false);
    }
    
    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param ws Object Containing the workspace info
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(ParmsWorkspace ws, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config, 
    		boolean checkInSandboxOnly) 
    throws FileSystemException {
    	// Single-workspace form of the list search.
    	return getComponent(compSelector, client, config, Arrays.asList(ws), checkInSandboxOnly);
    }
	
	/**
     * Get the component info DTO from a workspace selector and component selector
     * @param wsDetails workspace details DTO
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(WorkspaceDetailsDTO wsDetails, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config) 
    throws FileSystemException {
    	// Any component of the given workspace details.
    	return getComponent(wsDetails, compSelector, client, config, false);
    }
    
    /**
     * Get the component info DTO from a workspace selector and component selector
     * @param wsDetails workspace details DTO
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(WorkspaceDetailsDTO wsDetails, String compSelector, IFilesystemRestClient client, IScmClientConfiguration config,
    		boolean checkInSandboxOnly) 
    throws FileSystemException {
    	// Single-details form of the list search.
    	return getComponent(Arrays.asList(wsDetails), compSelector, client, config, checkInSandboxOnly);
    }

    /**
     * Get the component info DTO from a workspace selectors and component selector
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param wsList List of ParmsWorkspaces
     * @param checkInSandboxOnly boolean if true, the component must be loaded in the sandbox
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(String compSelector, IFilesystemRestClient client, IScmClientConfiguration config, 
    		List<ParmsWorkspace> wsList, boolean checkInSandboxOnly) 
    throws FileSystemException {
		// Details are fetched one workspace per daemon call, in input order.
		List<WorkspaceDetailsDTO> wsDetailsList = new ArrayList<WorkspaceDetailsDTO>();
		for(ParmsWorkspace ws : wsList) {
			// Takes the first entry of each answer; an empty answer throws
			// IndexOutOfBoundsException.
			wsDetailsList.add(getWorkspaceDetails(Collections.singletonList(ws), client, config).get(0));
		}
		return getComponent(wsDetailsList, compSelector, client, config, checkInSandboxOnly);
    }
    
    /**
     * Get the component info DTO from a workspace DTO and component selector.
     * If matchLoaded is true, get the component only from loaded list.
     * The list may be spread over different repositories, which could lead to an ambiguous selector issue.
     * @param compSelector String Component for which we want the workspace info
     *                     Can be a component item id or component name
     * @param client FileSystem REST client
     * @param config Scm client configuration
     * @param wsDetails List of workspace details DTO
     * @param matchLoaded boolean If true, only loaded component will be returned.
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(List<WorkspaceDetailsDTO> wsDetails, String compSelector, IFilesystemRestClient client, 
    		IScmClientConfiguration config, boolean matchLoaded) 
    throws FileSystemException {

		// First, look if it is an alias
		IUuidAliasRegistry.IUuidAlias compAlias = lookupUuidAndAlias(compSelector);
		
		// Create a map of matched comps per repo
		Map<ITeamRepository, List<WorkspaceComponentDTO>> repoToMatchedComps = new HashMap<ITeamRepository, List<WorkspaceComponentDTO>>();
		
		// Component matches are grouped by repository so that ambiguity across repositories can be
		// shown.
		for(WorkspaceDetailsDTO wsDetail : wsDetails) {
			// The repository instance comes from TeamPlatform by id and is null when none is known
			// locally.
			ITeamRepository repo = getTeamRepository(UUID.valueOf(wsDetail.getRepositoryId()));

			List<String> compIdInSandbox = new ArrayList<String>();
			// When loaded components are required, only those loaded in the working-directory
			// sandbox for this workspace can match.
			if(matchLoaded) {
				Map<String, String> compList = getComponentsInSandbox(wsDetail.getItemId(), client, config);
		    	for(Map.Entry<String, String> entry : compList.entrySet()) {
		    		compIdInSandbox.add(entry.getKey());
		    	}
			}
			
			// A component matches by alias or UUID or by exact name, and must be loaded when that
			// is required.
			for(WorkspaceComponentDTO compDTO : wsDetail.getComponents()) {
				if( ((compAlias != null && compAlias.getUuid().getUuidValue().equals(compDTO.getItemId())) || 
						compSelector.equals(compDTO.getName())) && 
					(!matchLoaded || compIdInSandbox.contains(compDTO.getItemId()))) {
					// The first match for a repository creates its list; later ones are appended.
					if(!repoToMatchedComps.containsKey(repo)) {
						List<WorkspaceComponentDTO> compDTOList = new ArrayList<WorkspaceComponentDTO>();
						compDTOList.add(compDTO);
						repoToMatchedComps.put(repo, compDTOList);
					} else {
						repoToMatchedComps.get(repo).add(compDTO);
					}
				}
			}
		}
		
		// No workspace held a matching component.
		if(repoToMatchedComps.size() == 0) 
			throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_COMP_NOT_FOUND, compSelector));
		else if(repoToMatchedComps.size() > 1 || repoToMatchedComps.values().iterator().next().size() > 1) {
			// More than one repository, or more than one match in one repository, is ambiguous;
			// displayAmbiguousComponents always throws, so the return below is reached only with
			// exactly one match.
			displayAmbiguousComponents(compSelector, repoToMatchedComps, config);
		}
		
		// The single match.
		return repoToMatchedComps.values().iterator().next().iterator().next();
    }
    
    // Lists every candidate component with its owner name and raises an ambiguous-selector status;
    // it never returns normally.
    public static void displayAmbiguousComponents(String selector, Map<ITeamRepository, List<WorkspaceComponentDTO>> repoToComponents, 
    		IScmClientConfiguration config) 
	throws FileSystemException {
		List<SubcommandUtil.ItemInfo> compsFoundList = new ArrayList<SubcommandUtil.ItemInfo>();
		
		for(ITeamRepository repo : repoToComponents.keySet()) {
			
			// Distinct, non-null owners per repository, so each repository needs one owner fetch.
			List<IAuditableHandle> compOwnerhandles = new ArrayList<IAuditableHandle>();
			for(WorkspaceComponentDTO comp : repoToComponents.get(repo)) {
				IAuditableHandle compOwnerHandle = comp.getOwner();
				if(!compOwnerhandles.contains(compOwnerHandle) && compOwnerHandle != null) {
					compOwnerhandles.add(compOwnerHandle);
				}
			}
			
			Map<UUID, String> compOwnerIdToOwnerName = new HashMap<UUID, String>();
			if(!compOwnerhandles.isEmpty()) {
				// Owner names are fetched only when at least one component has an owner.
				compOwnerIdToOwnerName = getOwnerName(compOwnerhandles, repo, config);
			}
			for (WorkspaceComponentDTO comp : repoToComponents.get(repo)) {
				// A component without an owner is listed with a null owner name.
				String ownerName = comp.getOwner() != null ? compOwnerIdToOwnerName.get(comp.getOwner().getItemId()) : null;
				compsFoundList.add(new SubcommandUtil.ItemInfo(comp.getName(), comp.getItemId(), repo.getRepositoryURI(), ownerName, ItemType.COMPONENT));
			}
		}
		
		// The full list is printed before the status is raised.
		SubcommandUtil.displayAmbiguousSelectorException(selector, compsFoundList, config);
		throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT, selector));
	}
    
    
    ////////////////////////////////// Download Manager ///////////////////////////////////////////////////////////////////////
    
    // Saves the file in memory
    @Deprecated
    public static byte[] httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, String fileItemId,
			String fileStateId, IScmClientConfiguration config)
			throws FileSystemException {
		
    	// Holds the whole file in memory, so its size is limited by heap.
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
    	httpDownloadFile (repo, workspaceItemId, componentItemId, fileItemId, fileStateId, outStream, config);
    	// The byte array is a copy of the buffered content.
    	return outStream.toByteArray();
    	
    }
    
    // Writes the file content to the given stream
    public static IFileItem httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, String fileItemId,
			String fileStateId, OutputStream outStream, IScmClientConfiguration config)
			throws FileSystemException {
		
    	/*
    	 * Step 1A: get item and validate
    	 */
    	IVersionable versionable = RepoUtil.getVersionable3 (fileItemId, fileStateId, "file", repo, config); //$NON-NLS-1$
    	
    	/*
    	 * Step 1B: Download the content 
    	 */
    	return httpDownloadFile (repo, workspaceItemId, componentItemId, versionable, outStream, config);

    }

    // Downloads the content of a file state over raw REST into outStream. It returns the file
    // item, including when the content has been deleted on the server, in which case a notice is
    // written instead.
    public static IFileItem httpDownloadFile(ITeamRepository repo,
			String workspaceItemId, String componentItemId, IVersionable versionable,
			OutputStream outStream, IScmClientConfiguration config)
			throws FileSystemException {
		
    	/*
    	 * Step 1: get item and validate
    	 */
    	if (!versionable.getItemType().equals(IFileItem.ITEM_TYPE)) {
    		// Only files have content; folders and links are rejected with the expected type in
    		// the message.
    		throw StatusHelper.inappropriateArgument (NLS.bind(Messages.RepoUtil_INVALID_ITEM, versionable.getItemId().getUuidValue()) + " " + //$NON-NLS-1$
    				NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, IFileItem.ITEM_TYPE.getName()));
    	}
    	
    	// The stored line delimiter decides below whether the server is asked to convert line
    	// endings.
    	FileLineDelimiter fileDelim = null;
    	IFileItem fileItem = (IFileItem) versionable;
    	// Files without content data send no delimiter parameter.
    	if(fileItem.getContent() != null){ 
    		fileDelim = fileItem.getContent().getLineDelimiter();
    	}
    	
    	/*
		 * Step 2: make the http connection
		 */
		StringBuffer repoUrlBuffer = new StringBuffer(repo.getRepositoryURI());

		// A workspace id is sent only together with a component id, and "-" stands for a missing
		// one. For example, workspace "W" with no component gives "/-/-".
		workspaceItemId = ((workspaceItemId != null) && (componentItemId != null)) ? workspaceItemId : "-";//$NON-NLS-1$
		// A component id without a workspace gives "/-/C".
		componentItemId = (componentItemId != null) ? componentItemId : "-";//$NON-NLS-1$

		if (!repoUrlBuffer.toString().endsWith(RepoUtil.LOCATION_SLASH)) {
			repoUrlBuffer.append(RepoUtil.LOCATION_SLASH);
		}
		
		// Literal strings with the same values as SERVICE_PART_URL and
		// FILESYSTEM_CONTENT_REST_SERVICE.
		repoUrlBuffer.append("service/").append("com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService");//$NON-NLS-1$ //$NON-NLS-2$

		// Path segments carry the workspace and component ids or their "-" placeholders.
		repoUrlBuffer.append(RepoUtil.LOCATION_SLASH).append(workspaceItemId);
		repoUrlBuffer.append(RepoUtil.LOCATION_SLASH).append(componentItemId);

		// Item and state ids go in the query string.
		repoUrlBuffer.append("?"); //$NON-NLS-1$
		repoUrlBuffer.append("itemId=").append(versionable.getItemId().getUuidValue());//$NON-NLS-1$
		repoUrlBuffer.append("&"); //$NON-NLS-1$
		repoUrlBuffer.append("stateId=").append(versionable.getStateId().getUuidValue());//$NON-NLS-1$
		
		// Only files stored with the platform delimiter ask the server to convert line endings to
		// this machine's delimiter.
		if ((fileDelim != null) && (fileDelim == FileLineDelimiter.LINE_DELIMITER_PLATFORM)) {

			try {

				// The local platform's delimiter is named as CR, LF or CRLF.
				FileLineDelimiter delim = FileLineDelimiter.getPlatformDelimiter();
				repoUrlBuffer.append("&"); //$NON-NLS-1$
				repoUrlBuffer.append("platformLineDelimiter="); //$NON-NLS-1$

				// Each known delimiter maps to its name; any exception while naming it is ignored
				// and the download goes ahead.
				if (delim == FileLineDelimiter.LINE_DELIMITER_CR) {

					repoUrlBuffer.append("CR"); //$NON-NLS-1$

				} else if (delim == FileLineDelimiter.LINE_DELIMITER_LF) {

					repoUrlBuffer.append("LF"); //$NON-NLS-1$

				} else if (delim == FileLineDelimiter.LINE_DELIMITER_CRLF) {

					repoUrlBuffer.append("CRLF"); //$NON-NLS-1$

				} 

			} catch (Exception e) {
				// the platform delimiter could not be determined; ignore
			}

		}	
		InputStream responseStream = null;
		ITeamRawRestServiceClient.IRawRestClientConnection conn = null;

		try {
			// URI syntax errors are caught by the generic handler below.
			URI uri = new URI(repoUrlBuffer.toString());

			// The connection goes through the repository's raw REST client, so it uses that
			// repository's session.
			conn = repo.getRawRestServiceClient().getConnection(uri);
			ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.doGet();

			// Streamed straight into outStream without buffering the whole content.
			responseStream = r.getResponseStream();
			// transfer closes the response stream; the finally block below closes it again and
			// ignores any error.
			transfer(responseStream, outStream);
			outStream.flush();
			
		} catch (TeamRepositoryException tre) {
			// The HTTP status of the failed request decides how it is reported.
			ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.getResponse();
			// 410: the content of this version has been deleted
			if(r.getStatusCode() == 410) {
				try {
					// 410 is treated as deleted content: a notice is written into the output in
					// the platform charset and the call returns normally.
					outStream.write(Messages.RepoUtil_VERSION_CONTENT_DELETED.getBytes(Charset.defaultCharset().name()));
					outStream.flush();
					return fileItem;
				} catch (UnsupportedEncodingException e1) {
					throw new IllegalStateException(e1.getMessage(), e1);
				} catch (IOException e1) {
					throw new IllegalStateException(e1.getMessage(), e1);
				}
			}
			// 403 means no read permission for the item; other failures are wrapped with the
			// content fetch message.
			if (r.getStatusCode() == 403) {
				throw StatusHelper.permissionFailure(Messages.RepoUtil_NO_PERMISSION_FOR_ITEM);
			} else {
				throw StatusHelper.wrap(Messages.RepoUtil_FAILED_TO_GET_CONTENT, tre, config.getWrappedErrorStream());
			}
		} catch (Exception e) {
			// Exceptions thrown by the handler above are not caught here, since catch clauses of
			// one try do not catch each other's throws.
			throw StatusHelper.failure(Messages.RepoUtil_FAILED_TO_GET_CONTENT, e);
		} finally {
			// Closes the stream on every path; a second close after transfer is harmless here.
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
				}
			}
		}
		return fileItem;
	}

    
    /**
     * Retrieve an access group using either an alias or a name selector
     * Could return null if an alias is associated to a non access group item.
     */
    public static IAccessGroup getAccessGroup(IScmCommandLineArgument accessGroupSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	// An alias or UUID from the argument is resolved by id; otherwise the access group is
    	// searched by name and must be unique.
    	IUuidAliasRegistry.IUuidAlias alias = accessGroupSelector.getUuidAlias();
    	if(alias != null) {
    		// An untyped alias or one typed as access group is looked up by id.
    		if(alias.getItemType().equals(ItemType.UNKNOWN) || ItemType.ACCESSGROUP.equals(alias.getItemType())) {
    			return getAccessGroup(alias.getUuid(), repo, config);
    		}
    		// An alias for another item type returns null instead of failing.
    		return null;
    	}
    	
    	// The repository must offer the access group client library.
    	IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
    	IAccessGroup[] accessGroups;
		try {
			// The name search can return several groups.
			accessGroups = accessGroupService.getAccessGroups(accessGroupSelector.getItemSelector(), null);
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()), 
    				e, 
    				config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
    	// Zero matches and several matches both raise the same ambiguous-selector status with the
    	// not-found message.
    	if(accessGroups != null && accessGroups.length == 1) {
    		return accessGroups[0];
    	} else {
    		throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()));
    	}
    }
    
    // Looks up an access group by its group context id.
    public static IAccessGroup getAccessGroup(UUID accessGroupId, ITeamRepository repo, 
    		IScmClientConfiguration config) throws FileSystemException{
    	IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
    	try {
    		// A service error is wrapped with the id in the message.
    		return accessGroupService.getAccessGroupForGroupContextId(accessGroupId, null);
    	} catch(TeamRepositoryException e) {
    		throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupId.getUuidValue()), 
    				e, 
    				config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }

    // Fetches a full item by type and id with the given flags, and rejects an item of another
    // type. Errors are wrapped with the type name, id and repository URI.
    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, int flags,
    		IScmClientConfiguration config) throws FileSystemException {
    	// The handle has no state, so the current state is fetched.
    	IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
    	IItem item;
		try {
			// flags is passed through to the item manager.
			item = repo.itemManager().fetchCompleteItem(itemHandle, flags, null);
			// The type check throws an argument status, which the TeamRepositoryException handler
			// below does not catch.
			if (!item.getItemType().equals(itemType)) {
				throw StatusHelper.inappropriateArgument(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE,
						new Object[] {itemId.getUuidValue(), itemType.getName(), item.getItemType().getName()}));
			}
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM, itemType.getName(), itemId.getUuidValue()),
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
		return item;
    }
    // Default flags of 0.
    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, IScmClientConfiguration config)
    		throws FileSystemException {
		return getItem(itemType, itemId, repo, 0, config);
    }

    // Fetches full items in one call. Null entries are kept in the list and skipped by the type
    // check; any other item of the wrong type fails the call.
    public static <T extends IItem> List<T> getItems(IItemType itemType, List<? extends IItemHandle> itemHandles, 
    		ITeamRepository repo, IScmClientConfiguration config)
			throws FileSystemException {
		try {
			// The generic cast is unchecked; the loop below checks each item's type.
			List<T> items = repo.itemManager().fetchCompleteItems(itemHandles, 0, null);
			for (IItem item : items) {
				// Null entries pass through, so callers must handle them.
				if (item != null && !item.getItemType().equals(itemType)) {
					throw StatusHelper.inappropriateArgument(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE,
							new Object[] {item.getItemId().getUuidValue(), itemType.getName(), item.getItemType().getName()}));
				}
			}
			return items;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEMS, itemType.getName()), 
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
    }
    
    


    // Direction for getFlowTarget and getFlowTargetDetails.
    public enum FlowType {
        INCOMING,
        OUTGOING
    }

    /**
     * A convenience method that creates item handles of the given type from the UUID strings and then calls the getItems mechanism.
     * @param itemType the type of the items
     * @param uuidList the UUIDs of the items to retrieve
     * @return the list of named items, in the same order as the input list
     */
    public static <T extends IItem> List<T> getItems(IItemType itemType, ITeamRepository repo, List<String> uuidList, IScmClientConfiguration config) throws FileSystemException {
        // Builds state-less handles of the given type from UUID strings; malformed strings throw
        // IllegalArgumentException.
        List<IItemHandle> itemHandleList = new ArrayList<IItemHandle>(uuidList.size());

        for(String uuid : uuidList) {
            // Handles are created in input order.
            itemHandleList.add((IItemHandle)itemType.createItemHandle(UUID.valueOf(uuid), null));
        }

        return getItems(itemType, itemHandleList, repo, config);

    }

    /**
     * Fetches a list of items of a specific item type that the currently logged-in user has permission to access.
     * Does not throw exceptions if some items are not found or cannot be accessed.
     *
     * @param <T> The expected type of the items in the return list
     * @param expectedItemType the expected type of all the items to fetch
     * @param itemHandleList the list of handles for the items to fetch
     * @return The list of all items with the expected type that were retrieved, which may be smaller than the input list
     * @see #getItems(IItemType, List, ITeamRepository, IScmClientConfiguration)
     */
    public static <T extends IItem> List<T> getExistingAccessibleItems(IItemType expectedItemType, List<? extends IItemHandle> itemHandleList, ITeamRepository repo, IScmClientConfiguration config)  throws FileSystemException {

        // Missing or inaccessible items are left out of the result instead of failing the call.
        try {
            // The permission-aware fetch returns only the items it could read.
            IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(itemHandleList, 0, null);
            List<T> itemList = (List<T>)result.getRetrievedItems();
            for (IItem i : itemList) {
                // A retrieved item of the wrong type still fails the call.
                if (!i.getItemType().equals(expectedItemType)) {
                    throw StatusHelper.inappropriateArgument(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE, new Object[] {i.getItemId().getUuidValue(), expectedItemType.getName(), i.getItemType().getName()}));
                }
            }
            return itemList;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEMS, expectedItemType.getName()), e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
    }

    /**
     * Get the outgoing/incoming flow of a workspace. If the workspace has outgoing/incoming flows configured, the "current" incoming/outgoing flow
     * is returned. Otherwise, if requested, the default outgoing/incoming flow is returned.
     *
     * @param wsDetails the workspace details
     * @param direction whether to look up the incoming or the outgoing flow
     * @param considerDefaultFlow whether to fall back to the default flow
     * @return the flow target, or <code>null</code> if none was found
     */
    public static ParmsWorkspace getFlowTarget(WorkspaceDetailsDTO wsDetails, FlowType direction, boolean considerDefaultFlow) throws FileSystemException{

        // Scans every flow entry; the last current flow wins, and the last default flow is kept as
        // the fallback.
        WorkspaceFlowEntryDTO targetFlowItem = null;
        WorkspaceFlowEntryDTO targetDefaultFlowItem = null;

        List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
        Iterator<WorkspaceFlowEntryDTO> it = wsFlowList.iterator();
        // For example, with entry A marked default incoming and entry B marked current incoming,
        // INCOMING returns B.
        while(it.hasNext()) {
            WorkspaceFlowEntryDTO wsFlow = it.next();
            switch (direction) {
                case INCOMING:
                    // An entry that is current is not also taken as the default.
                    if (wsFlow.isCurrentIncomingFlow()) {
                        targetFlowItem = wsFlow;
                    } else if (wsFlow.isDefaultIncomingFlow()) {
                        targetDefaultFlowItem = wsFlow;
                    }
                    break;
                case OUTGOING:
                    if (wsFlow.isCurrentOutgoingFlow()) {
                        targetFlowItem = wsFlow;
                    } else if (wsFlow.isDefaultOutgoingFlow()) {
                        targetDefaultFlowItem = wsFlow;
                    }
                    break;
            }
        }
        // The default is used only when no current flow exists and the caller allows it.
        if (targetFlowItem == null && considerDefaultFlow) {
            targetFlowItem = targetDefaultFlowItem;
        }
        ParmsWorkspace ws = null;
        // Null when no flow of that direction was found.
        if (targetFlowItem != null) {
            ws = new ParmsWorkspace(targetFlowItem.getRepositoryURL(), targetFlowItem.getWorkspaceItemId());
        }
        return ws;

    }
    
    /**
     * Given a TeamRepository ID, get the corresponding team repository instance 
     */
    public static ITeamRepository getTeamRepository(UUID repoId){
    	// Linear scan over the repository instances TeamPlatform knows; null when no instance has
    	// that id.
    	ITeamRepository repo = null;
    	// Only repositories already created in this process are considered.
    	ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repo2 : repositories) {
        	if(repo2.getId()!=null && repo2.getId().equals(repoId)){
        		repo = repo2;
        		break;
        	}
        }
    	return repo;
    }
    
    /**
     * Helper to find the local versionable in the given workspace that maps to the input comp/versionable
     * @param ws
     * @param compId
     * @param verId
     * @param verType
     * @param client
     * @param cfaRoot optional sandbox root the versionable must be in
     * @return the matching shareable, or <code>null</code> if none was found
     * @throws TeamRepositoryException
     */
    public static ShareableDTO findLocalVersionable(ParmsWorkspace ws, String compId, String verId, String verType, IFilesystemRestClient client, IPath cfaRoot)
                    throws TeamRepositoryException {
        // Asks the daemon where one versionable of a workspace's component is loaded locally.
        ParmsFindShareablesList parmsShareableList = new ParmsFindShareablesList();

        ParmsFindShareablesList.ParmsFindShareable shareable = new ParmsFindShareablesList.ParmsFindShareable();
        shareable.workspace = ws;
        shareable.componentItemId = compId;
        shareable.versionableItemId = verId;
        shareable.versionableItemType = verType;

        parmsShareableList.entries = new ParmsFindShareablesList.ParmsFindShareable[1];
        parmsShareableList.entries[0] = shareable;
        // A single request entry, so all results relate to this versionable.
        FindShareablesDTO result = client.postGetFindShareables(parmsShareableList, null);
        ShareableDTO shareableDTO = null;
        if(result.getResults().size() > 0) {
            for (FindShareableDTO findShareableDTO : result.getResults()) {
                for(ShareableDTO sDTO : findShareableDTO.getShareables()) {
                    // Returns the first shareable, or the first in the given sandbox root when one
                    // is given; path equality uses IPath.equals.
                    if(cfaRoot == null || cfaRoot.equals(new Path(sDTO.getSandboxPath()))){
                        shareableDTO = sDTO;
                        return shareableDTO;
                    }
                }

            }
        }
        return shareableDTO;
    }

    /**
     * Retrieve the name of an owner item.
     * @param item the owner item
     * @return name of the owner, or an empty string if the item is not a known owner type
     */
    public static String getOwnerName(IItem item) {
        // Owner names come from contributors, team areas, project areas or access groups.
        if (item instanceof IContributor) {
            return ((IContributor) item).getName();
        } else if (item instanceof ITeamArea) {
            return ((ITeamArea) item).getName();
        } else if (item instanceof IProjectArea) {
            return ((IProjectArea) item).getName();
        } else if (item instanceof IAccessGroup) {
            return ((IAccessGroup) item).getName();
        }
        // An empty string is returned for other owner types, not null.
        return ""; //$NON-NLS-1$
    }

    /**
     * Retrieve the names of the owners of a list of auditable handles.
     * @param auditableHandleList the owner handles
     * @param repo current repo
     * @param config IScmClientConfiguration
     * @return map from owner item id to owner name
     * @throws FileSystemException
     */
    public static Map<UUID, String> getOwnerName( List<IAuditableHandle> auditableHandleList, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        // Fetches every owner in one call and maps each item id to its name.
        List<IItem> items = new ArrayList<IItem>();
        Map<UUID, String> uuidToOwnerName = new HashMap<UUID, String>();
        try {
            // A fetch failure is wrapped as an owner fetch error.
            items = repo.itemManager().fetchCompleteItems(auditableHandleList, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }

        Iterator<IItem> itemIt = items.iterator();
        while(itemIt.hasNext()) {
            IItem item = itemIt.next();
            // A null entry in the fetched list would end the loop with a NullPointerException.
            uuidToOwnerName.put(item.getItemId(), getOwnerName(item));


        }

        return uuidToOwnerName;
    }

    /**
     * Retrieve the name of the item's owner from an auditable handle
     * @param auditableHandle AuditableHandle of the item
     * @param repo current repo
     * @param config IScmClientConfiguration
     * @return name of the owner
     * @throws FileSystemException
     */
    public static String getOwnerName(IAuditableHandle auditableHandle, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        // Fetches one owner in full and returns its name.
        IItem item = null;
        try {
            item = repo.itemManager().fetchCompleteItem(auditableHandle, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
        return getOwnerName(item);
    }

    /**
     * Retrieve the name of the item's owner from an itemId and ownerType.
     * @param ownerItemId itemId of an auditable handle
     * @param ownerType type of original handle
     * @param repo the current team repository
     * @param config
     * @return name of the owner
     * @throws FileSystemException
     */
    public static String getOwnerName(String ownerItemId, String ownerType, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        // Maps the owner type text to an item type; unknown text is an internal error.
        IItemType itemType = SubcommandUtil.getOwnerType(ownerType);
        if (itemType == null) {
            throw StatusHelper.internalError(Messages.RepoUtil_INVALID_OWNERTYPE);
        }
        // A malformed id throws IllegalArgumentException from UUID.valueOf.
        IItem item = getItem(itemType, UUID.valueOf(ownerItemId), repo, config);
        return getOwnerName(item);
    }

    /**
     * Convenience method that retrieves the process area, project or team, for an argument that uniquely identifies it.
     * @param processAreaArg
     * @param itemType optional argument to narrow the lookup to either a project area or team area
     * @param repo the team repository
     * @param config the scm client configuration
     * @return the process area with the specified name
     */
    public static IProcessArea getProcessArea(IScmCommandLineArgument processAreaArg, ItemType itemType, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        // Resolves a project or team area. An alias or UUID is fetched as each allowed kind in
        // turn; otherwise the text is searched as a project area name and then a team area name.
        // Not found is reported with a message for the kind requested.
        IProcessArea teamPA = null;
        IUuidAliasRegistry.IUuidAlias alias = processAreaArg.getUuidAlias();
        // The alias comes with the argument itself, not from a registry lookup here.
        if (alias != null) {
            // if an itemtype was specified but it doesn't match what's in the alias then there is no match
            if (!alias.getItemType().equals(ItemType.UNKNOWN) && itemType != null && !itemType.equals(alias.getItemType())) {
                // A typed alias that disagrees with the requested type returns null without any
                // error.
                return null;
            } else {
                // With no type given, the project area is tried first.
                if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                    // see if this uuid is associated with projectarea
                    try {
                        teamPA = (IProjectArea) getItem(IProjectArea.ITEM_TYPE, alias.getUuid(), repo, config);
                    } catch (CLIFileSystemClientException e) {
                    }
                }
                // A failed project area fetch falls through to a team area fetch of the same id.
                if (teamPA == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                    // see if this uuid is associated with teamarea
                    try {
                        teamPA = (ITeamArea) getItem(ITeamArea.ITEM_TYPE, alias.getUuid(), repo, config);
                    } catch (CLIFileSystemClientException e) {
                    }
                }
            }
        } else {
            // Name search: project areas first, matched by alias or exact name.
            if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                teamPA = getProjectArea(repo, processAreaArg.getItemSelector(), config);
            }
            // Team area name search across every project area; that search itself can raise an
            // ambiguous-selector status.
            if (teamPA == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                teamPA = getTeamArea(processAreaArg.getItemSelector(), null, config, repo);
            }
        }
        // A null result picks a not-found message for the requested kind.
        if (teamPA != null) {
            return teamPA;
        } else if (itemType != null && itemType.equals(ItemType.PROJECTAREA)) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREA, processAreaArg.getItemSelector()));
        } else if (itemType != null && itemType.equals(ItemType.TEAMAREA)) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREA, processAreaArg.getItemSelector()));
        } else {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREA_OR_TEAMAREA, processAreaArg.getItemSelector()));
        }
    }

    /**
     * Create an logged-in Team Repository from a connection information
     * @param config the scm client configuration
     * @param info a connection information
     * @return a logged in team repository instance
     */
    @Deprecated
    public static ITeamRepository login(IScmClientConfiguration config, ConnectionInfo info) throws FileSystemException {
        /* programmer error */
        if (info == null)
            throw new IllegalArgumentException();

        /* user error (command line user) */
        if (info.getUsername() != null && (info.getCertificateFile() != null || info.isSmartCard()) ||
            info.getCertificateFile() != null && (info.getUsername() != null || info.isSmartCard()) ||
            info.isSmartCard() && (info.getCertificateFile() != null || info.getPassword() != null)) {
            // Credential options in conflict, such as a user name with a certificate file or a
            // smart card with a password, are rejected. This login runs directly against
            // ITeamRepository, not through the daemon.
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_INVALID_ARGS, new String[] {
                CommonOptions.OPT_USERNAME.getName(),
                CommonOptions.OPT_PASSWORD.getName(),
                CommonOptions.OPT_CERTIFICATE_FILE.getName(),
                CommonOptions.OPT_PASSWORD.getName(),
                CommonOptions.OPT_SMART_CARD.getName(),
                CommonOptions.OPT_USERNAME.getName()
            }));
        }

        /* set up repository connection */
        if (! TeamPlatform.isStarted()) {
            // Starts the platform on first use.
            TeamPlatform.startup();
        }

        ITeamRepository repository;
        try {
            // An invalid URI makes the repository service throw IllegalArgumentException.
            repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(info.getURI());
        } catch (IllegalArgumentException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, info.getURI()));
        }

        // Proxy settings are applied to the repository before any connection is made.
        configureProxy(config, repository);

        // With trip debugging on, service call statistics print when the application ends.
        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repository));
        }

        // Only one login handler is registered, chosen in order: smart card, Kerberos, integrated
        // Windows, certificate, then user and password.
        if (info.isSmartCard()) {
            repository.registerLoginHandler(new LoginUtil.SmartCardLoginHandler(info.getUsername()));
        } else if (info.isKerberos()) {
            repository.registerLoginHandler(new LoginUtil.KerberosLoginHandler());
        } else if (info.isIntegratedWindows()) {
            repository.registerLoginHandler(new LoginUtil.IntegratedWindowsLoginHandler());
        } else if (info.getCertificateFile() != null) {
            repository.registerLoginHandler(new LoginUtil.CertificateLoginHandler(info.getCertificateFile().toOSString(), info.getPassword()));
        } else {
            /* check if connection is already established */
            IContributor contrib = repository.loggedInContributor();
            // For password logins, an existing session is checked first.
            if (contrib != null) {
                // Same user, case-sensitive: the existing session is returned without
                // configureRepo or a new login, and connection info is not updated.
                if (info.isSameUser(contrib.getUserId(), false)) {
                    return repository;
                }

                /* already logged in as a different user */
                throw StatusHelper.login(NLS.bind(Messages.RepoUtil_ALREADY_LOGGED_IN, new String[] {
                    info.getURI(),
                    info.getUsername(),
                    contrib.getUserId(),
                    config.getContext().getAppName()
                }), null);
            } else {
                /* otherwise register a login handler */
                repository.registerLoginHandler(new LoginUtil.LoginHandler(info.getUsername(), info.getPassword()));
            }
        }

        // Applies the timeout and thread preferences before connecting.
        configureRepo(config, repository);

        /* ping repository to establish connection */
        try {
            // Uses the registered handler to authenticate.
            repository.login(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException oce) {
            // report the repository's last error as the cause of the cancellation
            Throwable t = repository.getLastError();
            throw StatusHelper.login(info, t);
        }

        // A login call that returns without a session is still reported as a failure.
        if (! repository.loggedIn()) {
            throw StatusHelper.failure(Messages.RepoUtil_4, null);
        }

        // The configuration receives the used connection info and repository.
        config.updateConnectionInfo(info, repository);

        return repository;
    }

    // Reads the proxy for the repository's scheme, then all_proxy, and applies it; with neither
    // set, the repository's current proxy settings are left untouched.
    protected static void configureProxy(IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
        String protocol, host;
        try {
            URI repoURI = new URI(repo.getRepositoryURI());
            protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
            host = repoURI.getHost();
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, repo.getRepositoryURI()));
        }

        // Environment comes from the execution context, as in the login-parameters variant.
        Map<String, String> env = config.getContext().environment();
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$
        // The protocol-specific variable has priority and is used when non-empty.
        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }

        // Fallback for all protocols.
        proxy = env.get("all_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }

        /* don't configure any proxy */
        return;
    }

    // Same parsing and validation as the login-parameters variant, but the result is applied to
    // the repository. A no_proxy match explicitly clears the repository's proxy.
    protected static void configureProxy(IScmClientConfiguration config, String proxy, ITeamRepository repo, String repoProtocol, String repoHost, String noProxy) throws FileSystemException {
        URI proxyURI;
        try {
            proxyURI = new URI(proxy);
            // A bare "host:port" is parsed again with the repository's scheme in front.
            if (proxyURI.getScheme() != null && proxyURI.getHost() == null) {
                proxyURI = new URI(repoProtocol + "://" + proxy); //$NON-NLS-1$
            }
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }
        // Only scheme, credentials, host and port may appear; a path such as "/" is rejected.
        if (proxyURI.getHost() == null || proxyURI.getHost().length() == 0 ||
            proxyURI.getRawFragment() != null ||
            proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0 ||
            proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }

        // An explicit scheme must match the repository's, ignoring case.
        if (proxyURI.getScheme() != null && ! proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        /* check no_proxy */
       if (noProxy != null) {
            // Comma-separated entries, trimmed, matched as a whole host or as a suffix after a
            // dot, ignoring case.
            for (int idx = 0, top = noProxy.length(), repoHostLen = repoHost.length(); idx < top; /* idx updated in body */) {
                String host;
                int next = noProxy.indexOf(',', idx);
                if (next == -1) {
                    host = noProxy.substring(idx);
                    idx = top;
                } else {
                    host = noProxy.substring(idx, next);
                    idx = next+1;
                }
                host = host.trim();
                int hostLen = host.length();
                if (hostLen != 0
                    && repoHost.regionMatches(true, repoHostLen-hostLen, host, 0, hostLen)
                    && (hostLen == repoHostLen || repoHost.charAt(repoHostLen-hostLen-1) == '.')) {
                    // Clears any proxy so this host is reached directly.
                    repo.setProxy(null, null, -1, null, null);
                    return;
                }
            }
        }

        // The scheme's default port is filled in, such as 443 for https.
        if (proxyURI.getPort() == -1) {
            try {
                int port = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), -1, null, null, null).toURL().getDefaultPort();
                if (port != -1) {
                    proxyURI = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), port, null, null, null);
                }
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }

        // Without user info the user name is null and the password empty.
        String username = null, password = ""; //$NON-NLS-1$
        String uinfo = proxyURI.getRawUserInfo();
        if (uinfo != null) {
            int idx = uinfo.indexOf(':');
            if (idx != -1) {
                username = decode(uinfo.substring(0, idx));
                password = decode(uinfo.substring(idx+1));
            } else {
                username = decode(uinfo);
            }
        }

        // The scheme passed here is the proxy URI's, which after rebuilding is the repository
        // scheme.
        repo.setProxy(proxyURI.getHost(), proxyURI.getScheme(), proxyURI.getPort(), username, password);
    }
    // Applies connection timeout and content thread preferences; the cast requires the concrete
    // configuration class.
    private static void configureRepo(IScmClientConfiguration config, ITeamRepository repository) {
        ScmClientConfiguration clientConfiguration = (ScmClientConfiguration)config;

        /*
         * Defaults
         */
        ITypedPreferenceRegistry persistentPreferences = clientConfiguration.getPersistentPreferences();
        
        //connection timeout
        int timeout = persistentPreferences.getConnectionTimeout();
        // -1 means no preference, so the repository keeps its default timeout.
        if (timeout != -1) {
            repository.setConnectionTimeout(timeout);
        }

        //content transfer threads
        int contentTransferThreads = persistentPreferences.getContentTransferThreads();
        // Clamped to between 1 and 50, for example 0 becomes 1 and 80 becomes 50, and applied
        // process-wide.
        contentTransferThreads = Math.max(1, Math.min(50, contentTransferThreads));
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
    }

	// True when UUID.valueOf accepts the text; only IllegalArgumentException is turned into false.
	public static boolean isUuid(String uuidValue) {
        boolean isUuid = true;
        try {
            com.ibm.team.repository.common.UUID.valueOf(uuidValue);
        } catch (IllegalArgumentException e) {
            isUuid = false;
        }
        return isUuid;
    }
    
    // Workspace names joined with ", ", so three names give "A, B, C"; a null list gives an empty
    // string.
    public static String getWorkspacesString(List<ISandboxWorkspace> wsInSandboxList) {
        StringBuilder wsStrBuilder = new StringBuilder();
        if (wsInSandboxList != null) {
            int size = wsInSandboxList.size();
            int i = 1;
            for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
                wsStrBuilder.append(wsInSandbox.getWorkspaceName());
                // The separator is left out after the last name.
                if (i < size) {
                    wsStrBuilder.append(", ");
                }
                i++;
            }
        }
        return wsStrBuilder.toString();
    }

    // Wraps the share as a sandbox workspace so a lookup failure can name its workspace.
    public static String getRepoUri(final IScmClientConfiguration config, final IFilesystemRestClient client, final ShareDTO share)
			throws FileSystemException {
		String repoUri = null;
	    // Context id, context name and repository id of the share fill the wrapper.
	    ISandboxWorkspace wsInSandbox = new SandboxWorkspace(share.getContextItemId(), share.getContextName(), share.getRepositoryId());
	    repoUri = getRepoUri(config, client, wsInSandbox.getRepositoryId(), Collections.singletonList(wsInSandbox));

		return repoUri;
	}

	// No workspace list, so a failure message names only the id.
	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId)
			throws FileSystemException {
	    return getRepoUri(config, client, repositoryId, null);
	}

	// Resolves without logging in.
	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId, List<ISandboxWorkspace> wsInSandboxList)
			throws FileSystemException {
	    return getRepoUri(config, client, repositoryId, wsInSandboxList, false);
	}

	// Resolves a repository id to a URI in order: the current configuration, then the --uri option
	// or the daemon's guess for the id, each checked through getConnectionInfo, and finally the
	// configuration again. That last step lets its lookup error propagate; login optionally
	// follows a successful resolve.
	public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId, List<ISandboxWorkspace> wsInSandboxList, boolean login)
			throws FileSystemException {
		String repoUri = null;   

		/*
		 * Try to get the repository URI from the current connection.
		 */
		try {
			// Any exception here just means the configuration does not know the id yet.
			repoUri = config.getRepositoryURI(repositoryId, null);
		} catch (Exception e) {
			/*
			 * Not in the current connection, try next option.
			 */
		}

		/*
		 * Try to get the repository URI from the command line.
		 */
		if (repoUri == null) {
			// check the URI option
			String cliRepoUri = config.getSubcommandCommandLine().getOption(CommonOptions.OPT_URI, null);
            // The --uri option is preferred over asking the daemon to guess.
            if (cliRepoUri == null) {
    			// ask the client to guess the URI for this repository id
    			ParmsGuessRepositoryURI parms = new ParmsGuessRepositoryURI();
    			parms.repositoryId = repositoryId;
    			try {
    			    // The daemon proposes a URI for the repository id.
    			    cliRepoUri = client.getGuessRepositoryURI(parms, null);
    			} catch (TeamRepositoryException e) {
                    // showRepoUriError always throws, so a failed guess ends the method here.
                    RepoUtil.showRepoUriError(repositoryId, wsInSandboxList);
                }
            }
			// The candidate counts only if connection info can be built for it; getConnectionInfo
			// failures are ignored.
			if (cliRepoUri != null) {
				ConnectionInfo connInfo = null;
				try {
					// The URI used is the one the connection info reports, which may normalise the
					// candidate.
					connInfo = config.getConnectionInfo(cliRepoUri);
					repoUri = connInfo.getURI();
				} catch (FileSystemException e) {
					/*
					 * This URI does not point at the right repo, try next option.
					 */
				}
			}
		}

		/*
		 * Give up.
		 */
		if (repoUri == null) {
	        // Last chance: the configuration lookup again, this time letting its error through.
	        try {
	            repoUri = config.getRepositoryURI(repositoryId, null);
	        } catch (CLIFileSystemClientException e) {
	            // show repo URI error if not found 
	            if (e.getStatus().getCode() == Constants.STATUS_REPOSITORY_LOOKUP_FAILED) {
	                // A lookup-failed status is replaced by a message naming the workspaces;
	                // showRepoUriError throws, so the rethrow below only runs for other codes.
	                RepoUtil.showRepoUriError(repositoryId, wsInSandboxList);
	            }
	            throw e;
	        }
	    } else if (login) {
			// Logs in only when asked and only after a successful resolve.
			ConnectionInfo connectionInfo = config.getConnectionInfo(repoUri);
			login(config, client, connectionInfo);
		}

		return repoUri;
	}

    // Always throws a repository-lookup-failed status; the message lists workspace names when a
    // list is given.
    private static void showRepoUriError(String repositoryId, List<ISandboxWorkspace> wsInSandboxList) throws FileSystemException {
        if (wsInSandboxList != null) {
            throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, repositoryId, RepoUtil
                    .getWorkspacesString(wsInSandboxList))); 
        }
        // Used when no workspace list is known.
        throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI2, repositoryId));
    }
	
    // Asks the server for version identifiers of the given state ids in one call.
    public static ScmVersionableIdentifierList getVersionIdentifiers(IScmRichClientRestService scmService,
            Collection<String> stateIds, IScmClientConfiguration config) throws FileSystemException {
        IScmRichClientRestService.ParmsGetVersionableIdentifiers parms = new IScmRichClientRestService.ParmsGetVersionableIdentifiers();
        parms.versionableStateIds = stateIds.toArray(new String[stateIds.size()]);
        ScmVersionableIdentifierList versionIdentifiers = null;
        try {
            versionIdentifiers = scmService.postGetVersionableIdentifiers(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_IDS, e, config.getWrappedErrorStream());
        }
        return versionIdentifiers;
    }

    // Asks the server which state of an item has the given version number; null when the server
    // reports none.
    public static UUID getStateId(IScmRichClientRestService scmService, UUID itemId, String versionNumber,
            String repositoryId, IScmClientConfiguration config) throws FileSystemException {
        IScmRichClientRestService.ParmsVersionableIdentifierState parms = new IScmRichClientRestService.ParmsVersionableIdentifierState();
        parms.versionableItemId = itemId.getUuidValue();
        parms.versionNumber = versionNumber;
        parms.repositoryId = repositoryId;
        ScmVersionableIdentifier versionableIdentifierState = null;
        try {
            versionableIdentifierState = scmService.getVersionableIdentifierState(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_STATE, e, config.getWrappedErrorStream());
        }
        String stateId = versionableIdentifierState.getStateId();
        // A missing state id gives null instead of an error.
        if (stateId == null) {
            return null;
        }
        return UUID.valueOf(stateId);
    }
    
    // Runs a versionable query with no result limit; failures are wrapped directly in
    // FileSystemException, not through StatusHelper.
    public static IVersionable[] findVersionablesQuery(IGenericQueryNode query, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findVersionablesQuery(query, Integer.MAX_VALUE, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    // The query helpers below pass maxResult through and wrap failures the same way.
    public static IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findWorkspacesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findStreamsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaseline[] findBaselinesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findBaselinesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findChangeSetsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaselineSet[] findSnapshotsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findSnapshotsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IComponent[] findComponentsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findComponentsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }
    
    /**
	 * Fetch the iterations associated with the baseline set
	 *
	 * @param ss               - the baseline set to look up
	 * @param repo 
	 * @param config 
	 *
	 * @return List<IIteration> - iterations associated with the snapshot
	 * 
	 * @throws FileSystemException
	 */
	public static List<IIteration> getBaselineSetIterations(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        // Handles of iterations associated with the snapshot.
        List<? extends IItemHandle> itemHandles = ss.getAssociatedItems(IIteration.ITEM_TYPE);
        // With no associations, a new empty list is returned without a server call.
        if (itemHandles.isEmpty()) {
            return new ArrayList<IIteration>(0);
        }

        try {
            // Only iterations that exist and can be read are returned.
            List<IIteration> iterations = RepoUtil.<IIteration> getExistingAccessibleItems(IIteration.ITEM_TYPE, itemHandles, repo, config);
            return iterations;
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
	}

	/**
	 * Fetch the releases/deliverables associated with the baseline set
	 *
	 * @param ss               - the snapshot to look up
	 * @param repo             - the repository connection
	 * @param config           - the configuration
	 *
	 * @return List<IDeliverable> - releases associated with the snapshot
	 * 
	 * @throws FileSystemException
	 */
	public static List<IDeliverable> getBaselineSetReleases(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
		// Handles of releases associated with the snapshot.
		List<? extends IItemHandle> itemHandles = ss.getAssociatedItems(IDeliverable.ITEM_TYPE);
		if (itemHandles.isEmpty()) {
			return new ArrayList<IDeliverable>(0);
		}

		try {
			List<IDeliverable> releases = RepoUtil.<IDeliverable> getExistingAccessibleItems(IDeliverable.ITEM_TYPE, itemHandles, repo, config);
			return releases;
		} catch (TeamRepositoryException e) {
			throw new FileSystemException(e);
		}

	}
	
	/**
	 * Fetch a release by name
	 *
	 * @param release       - the name of the release
	 * @param projectArea   - the handle to the project area
	 * @param repo          - the repository connection
	 * @param config        - the configuration
	 *
	 * @return IDeliverable - release matching the name and project area
	 * 
	 * @throws FileSystemException
	 */
	public static IDeliverable getReleaseByName(String release, IProjectAreaHandle projectArea, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
	    try {
            // The work item client looks the release up by name within the project area, with the
            // full profile.
            IWorkItemClient workItemClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
            IDeliverable deliverable = workItemClient.findDeliverableByName(projectArea, release, IDeliverable.FULL_PROFILE, null);
			// Not found is raised as ItemNotFoundException so the handler below wraps it with the
			// releases message.
			if (deliverable == null) {
				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_NoProcessAreaForStream, release));
			}
			return deliverable;
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_RELEASES,
					e, config.getWrappedErrorStream(), repo.getRepositoryURI());
		}
	}
	
    /**
     * 
     * @param ss	 Snapshot to query
     * @param repo   Connection to the repository
     * @param config Scm client configuration
     * @return Its project area
     * @throws FileSystemException
     */
    public static IProcessArea getSnapshotProjectArea(IBaselineSet ss, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	// The snapshot's owner workspace leads to a stream, either the owner itself or the owner's
    	// flow target. The stream's owning process area leads to its project area. Each missing or
    	// inaccessible step has its own message.
    	try {
    		// 1) Get snapshot owner/flow target
    		IWorkspaceHandle snapshotOwnerHandle = ss.getOwner();
    		IWorkspace snapshotStreamOwnerOrOwnerFlowTarget = null;
    		try {
    			// Missing and inaccessible owners are raised again with messages naming the
    			// snapshot.
    			snapshotStreamOwnerOrOwnerFlowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(snapshotOwnerHandle, 0, null);
    		} catch (ItemNotFoundException e) {
    			throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_NoOwner, ss.getName()));
    		} catch (PermissionDeniedException e) {
    			throw new PermissionDeniedException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_InaccessibleOwner, ss.getName()));    			
    		}
    		// 1) If the owner of the snapshot is not a stream, check to see if it is a workspace with a flow target
    		if (snapshotStreamOwnerOrOwnerFlowTarget != null && !snapshotStreamOwnerOrOwnerFlowTarget.isStream()) {
    			// For a workspace owner, its process flow target is used to find the stream.
    			IWorkspaceConnection wsc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(snapshotStreamOwnerOrOwnerFlowTarget, null);
    			// A workspace with no flow target cannot lead to a project area.
    			IWorkspaceHandle workspaceFlowTarget = wsc.getProcessFlowTarget();
    			if (workspaceFlowTarget == null) {
    				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_NoFlowTargets, ss.getName()));
    			}
    			try {
    				snapshotStreamOwnerOrOwnerFlowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceFlowTarget, 0, null);
    			} catch (ItemNotFoundException e) {
    				throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_MissingFlow, ss.getName()));
    			} catch (PermissionDeniedException e) {
    				throw new PermissionDeniedException(NLS.bind(Messages.RepoUtil_SnapshotProjectArea_InaccessibleFlow, ss.getName()));    			
    			}
    		}
    		// 1) If that stream is not a stream, then error out
    		if (snapshotStreamOwnerOrOwnerFlowTarget == null || !snapshotStreamOwnerOrOwnerFlowTarget.isStream()) {
    			// The resolved item must be a stream at this point.
    			throw new ItemNotFoundException(Messages.RepoUtil_NoProcessAreaForSnapshot); 
    		}
    		// 2) From the stream, get the process area from the Owner
    		IAuditableHandle processAreaHandle = snapshotStreamOwnerOrOwnerFlowTarget.getOwner();
    		// A stream owned by something other than a process area has no project area to report.
    		if (!(processAreaHandle instanceof IProcessAreaHandle)) {
    			throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_NoProcessAreaForStream, snapshotStreamOwnerOrOwnerFlowTarget.getName()));
    		}
    		// 3) Go from the process area to its project area
    		IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(processAreaHandle, 1, null);
			IProjectArea projectArea;
    		// Team areas lead to their project area through one more fetch.
    		if (processArea instanceof ITeamArea) {
    			ITeamArea teamArea = (ITeamArea) processArea;
    	    	// Fetched in full with flag 1.
    	    	projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 1, null);
    		} else {
    			projectArea = (IProjectArea)processArea;
    		}
    		return projectArea;
    	} catch (TeamRepositoryException e) {
    		throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS,
    				e, config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }
    
    /**
	 * Find the Iteration matching the give iterationTimeline iteration string for a process area
     * 
     * @param iterationTimeline -  Iteration(iterationTimeline) to query
     * @param processAreaHandle -  Process area whose timeline will be searched for an iteration matching iterationTimeline
     * @param repo              -  Connection to the repository
     * @param config            -  Scm client configuration
     * @return                     Returns the handle to the iteration matching the iterationTimeline
     * @throws FileSystemException
     */
    public static IIterationHandle getProcessAreaIterationByName(String iterationTimeline, IProcessAreaHandle processAreaHandle, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
    	// Null text is rejected before any server call.
    	if (iterationTimeline == null) {
    		throw new IllegalArgumentException("'iterationTimeline' cannot be null"); //$NON-NLS-1$
    	}
    	try {
    		// Guards against a null handle or another handle type.
    		if (!(processAreaHandle instanceof IProcessAreaHandle)) {
    			throw new ItemNotFoundException(NLS.bind(Messages.RepoUtil_NoProcessAreaForStream, iterationTimeline));
    		}
    		IIteration iteration = null;
    		// The process area is fetched in full to reach its development lines.
    		IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(processAreaHandle, 1, null);
    		// The first segment names a development line and the rest name nested iterations;
    		// "Main/Sprint 2" looks for iteration "Sprint 2" under development line "Main".
    		List<String> segments = StringUtils.split(iterationTimeline, "/"); //$NON-NLS-1$
    		List<IDevelopmentLineHandle> devLineHandles = new ArrayList<IDevelopmentLineHandle>();
    		// Team areas use their project area's development lines.
    		if (processArea instanceof ITeamArea) {
    			ITeamArea teamArea = (ITeamArea) processArea;
        		IProjectArea projectArea = (IProjectArea)repo.itemManager().fetchCompleteItem(teamArea.getProjectArea(), 1, null);
        		devLineHandles.addAll(Arrays.asList(projectArea.getDevelopmentLines()));
    		} else if (processArea instanceof IProjectArea) {
    			IProjectArea projectArea = (IProjectArea) processArea;
    			devLineHandles.addAll(Arrays.asList(projectArea.getDevelopmentLines()));
    		}
    		List<IDevelopmentLine> fetchedDevLines = new ArrayList<IDevelopmentLine>(devLineHandles.size());
    		// Permission-aware fetch; unreadable development lines are skipped.
    		if (!devLineHandles.isEmpty()) {
				// Only retrieved items that are development lines are kept.
				IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(devLineHandles, 1, null);
				for (Object o : result.getRetrievedItems()) {
					if (o instanceof IDevelopmentLine) {
						fetchedDevLines.add((IDevelopmentLine)o);
					}
				}
    		}
    		// The first segment is removed once, so the search below starts at the top-level
    		// iteration labels.
    		if (!fetchedDevLines.isEmpty()) {
    	    	// With a single-segment timeline the remaining list is empty, search returns null
    	    	// for every iteration, and the call reports no match.
    	    	String timelineSegment = segments.remove(0);
    			for (IDevelopmentLine devLine : fetchedDevLines) {
    				/*
    				 * If the label of the development line matches that first segment of the timeline
    				 * spec then enter the search
    				 */
    				if (timelineSegment.equals(devLine.getLabel())) {
        				// Top-level iterations of the matching development line.
        				List<IIterationHandle> children = Arrays.asList(devLine.getIterations());
        				IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(children, 1, null);
        				// One visited set for the whole walk of this development line, so no
        				// iteration is examined twice.
        				Set<UUID> visited = new HashSet<UUID>();
        				for (Object o : result.getRetrievedItems()) {
        					if (o instanceof IIteration) {
        						// Each top-level iteration is searched on its own.
        						IIteration iteration1 = search(repo, segments, (IIteration)o, visited, null);
        						if (iteration1 != null) {
        							// A second match, from any development line with the same
        							// label, is an error.
        							if (iteration != null) {
        								throw new TeamRepositoryException(Messages.RepoUtil_MULTIPLE_ITERATIONS_FOUND); 
        							}
        							iteration = iteration1;
        						}
        					}
        				}
    				}
    			}
    		}
    		// No match anywhere is reported as not found, then wrapped below with the timeline
    		// text.
    		if (iteration == null) {
    			throw new ItemNotFoundException(Messages.RepoUtil_NoIterationMatchInProcessArea); 
    		}
    		return iteration;
    	} catch (TeamRepositoryException e) {
    		throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITERATIONS, new Object [] {iterationTimeline}),
    				e, config.getWrappedErrorStream(), repo.getRepositoryURI());
    	}
    }

    /**
     * Walks the iteration tree, matching one path segment per level. Throws if more than
     * one iteration matches the full path.
     */
    private static IIteration search(ITeamRepository repo, List<String> segments, IIteration iteration,
            Set<UUID> visited, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Stops when there are no segments left to match, the iteration is null, or it was already
        // visited.
        if (segments != null && !segments.isEmpty() && iteration != null && !visited.contains(iteration.getItemId()))
        {
            // Marked before recursing so cycles or shared children are not walked again.
            visited.add(iteration.getItemId());
            // A copy, so sibling searches keep their own remaining segments.
            List<String> newSegments = new ArrayList<String>(segments);
            String currentSegment = newSegments.remove(0);
            if (currentSegment.equals(iteration.getLabel()))
            {
                // The last segment matched, so this iteration is the answer.
                if (newSegments.isEmpty())
                {
                    return iteration;
                }
                List<IIterationHandle> children = Arrays.asList(iteration.getChildren());
                // Only readable children are searched.
                IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(children, 1, monitor);
                IIteration foundIteration = null;
                for (Object o : fetchResult.getRetrievedItems())
                {
                    if (o instanceof IIteration)
                    {
                        IIteration foundNode = search(repo, newSegments, (IIteration) o, visited, monitor);
                        if (foundNode != null)
                        {
                            // Two matching children at the same depth make the timeline ambiguous.
                            if (foundIteration != null)
                            {
                                throw new TeamRepositoryException(Messages.RepoUtil_MULTIPLE_ITERATIONS_FOUND);
                            }
                            foundIteration = foundNode;
                        }
                    }
                }
                // Null when no child path matched.
                return foundIteration;
            }
            // The label did not match this segment.
            return null;
        }
        return null;
    }

    public static WorkspaceDetailsDTO getFlowTargetDetails(WorkspaceDetailsDTO workspace, FlowType direction,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException
    {
        // Uses the current flow target, or the default one when there is no current one.
        ParmsWorkspace targetFlowItem = getFlowTarget(workspace, direction, true);
        if (targetFlowItem != null)
        {
            try
            {
                // Requires an active session on the target's repository; otherwise
                // IllegalArgumentException leads to null.
                getSharedRepository(targetFlowItem.repositoryUrl, true);
                ParmsGetWorkspace parms = new ParmsGetWorkspace(targetFlowItem, false, false);
                // Cached details are accepted, with no refresh.
                parms.refresh = false;
                return getWorkspaceDetails(new ParmsGetWorkspace[] {parms}, client, config).get(0);
            }
            catch (IllegalArgumentException e)
            {
                // A target repository without a session gives null instead of an error.
                return null;
            }
        }
        return null;
    }

    public static ScmComponentFolderEntryReportList searchFilesByNamePattern(IScmRichClientRestService scmService,
            IScmRichClientRestService.ParmsGetWorkspaceFindVersionablesByNamePattern parms)
            throws TeamRepositoryException
    {
        // Wraps service failures in FileSystemException.
        try
        {
            return scmService.postGetWorkspaceFindVersionablesByNamePattern(parms);
        }
        catch (TeamRepositoryException e)
        {
            throw new FileSystemException(e);
        }
    }

    public static boolean isAllowedMaxValue(ICommandLine cli, int defalutValue, int allowedMaxValue)
            throws FileSystemException
    {
        // Reads the max-results option with the caller's fallback and checks it against the
        // allowed maximum.
        int maxResult = getMaxResultsOption(cli, defalutValue);
        // An unlimited request is treated as asking for the allowed maximum
        if (maxResult == Integer.MAX_VALUE)
        {
            maxResult = allowedMaxValue;
        }
        // "all" counts as exactly the allowed maximum, so it passes. With allowed 1000, "5000"
        // gives false and "500" gives true.
        if (maxResult <= allowedMaxValue)
        {
            return true;
        }
        return false;
    }

    public static String getQueryItemUUIDForSelector(IScmClientConfiguration config, ITeamRepository repository,
            String queryItemSelector) throws FileSystemException
    {
        // A query item alias or an untyped alias returns its UUID without a server call.
        IUuidAliasRegistry.IUuidAlias alias = lookupUuidAndAlias(queryItemSelector, repository.getRepositoryURI());
        if (alias != null
                && (alias.getItemType().equals(ItemType.QUERY_ITEM) || alias.getItemType().equals(ItemType.UNKNOWN)))
        {
            return alias.getUuid().getUuidValue();
        }

        IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext) repository)
                .getServiceInterface(IScmRichClientRestService.class);
        try
        {
            // Look the query item up by its exact name
            IScmRichClientRestService.ParmsRunQuery queryParms = new IScmRichClientRestService.ParmsRunQuery();
            // The result type is the query item type's namespace and name joined by a dot.
            queryParms.resultType = IQueryItem.ITEM_TYPE.getNamespaceURI() + "." + IQueryItem.ITEM_TYPE.getName(); //$NON-NLS-1$
            // Exact-name criterion: the line "Name:exact" followed by the selector.
            queryParms.criteria = new String[] {"Name:exact\n" + queryItemSelector}; //$NON-NLS-1$
            ScmItemQueryResult result = scmService.postRunQuery(queryParms);
            // No match is reported through the ambiguous-selector status with its own message.
            if (result.getItems().isEmpty())
            {
                throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_13, "queryitem", queryItemSelector)); //$NON-NLS-1$
            }
            // Several query items with the same name are listed and reported as ambiguous.
            if (result.getItems().size() != 1)
            {
                List<SubcommandUtil.ItemInfo> foundList = new ArrayList<SubcommandUtil.ItemInfo>(result.getItems().size());
                for (Object object : result.getItems())
                {
                    ScmQueryItem queryItem = (ScmQueryItem) object;
                    String ownerName = null;
                    SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(queryItem.getName(),
                            queryItem.getItemId(), repository.getRepositoryURI(), ownerName, ItemType.QUERY_ITEM);
                    foundList.add(itemInfo);
                }
                SubcommandUtil.displayAmbiguousSelectorException(queryItemSelector, foundList, config);
                throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_2, "queryitem", queryItemSelector)); //$NON-NLS-1$
            }
            // Exactly one match.
            return ((ScmQueryItem) result.getItems().get(0)).getItemId();
        }
        catch (TeamRepositoryException e)
        {
            throw StatusHelper.wrap(Messages.RepoUtil_6, e, config.getWrappedErrorStream(),
                    repository.getRepositoryURI());
        }
    }

    private static void printErrorUntrackedWorkspaces(List<ParmsWorkspace> wsParms, String disallowedMessage,
            IndentingPrintStream out) throws TeamRepositoryException
    {
        // The header wording depends on whether one or several workspaces are untracked.
        if (wsParms.size() == 1)
        {
            out.println(Messages.RepoUtil_UNTRACKED_HEADER_ONE);
        }
        else
        {
            out.println(Messages.RepoUtil_UNTRACKED_HEADER);
        }
        for (ParmsWorkspace wsParm : wsParms)
        {
            // Each name comes from the workspace connection, which may contact the server.
            out.indent().println(wsParm.getWorkspaceConnection(null).getResolvedWorkspace().getName());
        }
        // Always throws after printing the list.
        throw StatusHelper.disallowed(disallowedMessage);
    }

    public static void validateWorkspacesAreTracked(List<ParmsWorkspace> wsList, String disallowedMessage,
            IScmClientConfiguration config) throws FileSystemException
    {
        try
        {
            // Outside Eclipse there is no active workspace manager, so no check is made.
            if (Discovery2.RESOLVER.isRunningInEclipse())
            {
                IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                // Collects every untracked workspace so they are all reported at once.
                List<ParmsWorkspace> untrackedWorkspaceList = new ArrayList<ParmsWorkspace>();
                for (ParmsWorkspace wsParm : wsList)
                {
                    IWorkspaceHandle wsHandle = wsParm.getWorkspaceHandle();
                    // The manager decides whether the workspace is tracked.
                    if (!manager.isWorkspaceTracked(wsHandle))
                    {
                        untrackedWorkspaceList.add(wsParm);
                    }
                }
                if (!untrackedWorkspaceList.isEmpty())
                {
                    printErrorUntrackedWorkspaces(untrackedWorkspaceList, disallowedMessage,
                            config.getWrappedErrorStream());
                }
            }
        }
        catch (TeamRepositoryException e)
        {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_WS_CONNECTION, e, config.getWrappedErrorStream());
        }
    }

    public static void validateWorkspaceIsTracked(ParmsWorkspace wsParm, String disallowedMessage,
            IScmClientConfiguration config) throws FileSystemException
    {
        try
        {
            // Only checked when running inside Eclipse.
            if (Discovery2.RESOLVER.isRunningInEclipse())
            {
                IWorkspaceHandle wsHandle = wsParm.getWorkspaceHandle();
                IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                // The workspace name is bound into the caller's message.
                if (!manager.isWorkspaceTracked(wsHandle))
                {
                    throw StatusHelper.disallowed(NLS.bind(disallowedMessage,
                            wsParm.getWorkspaceConnection(null).getResolvedWorkspace().getName()));
                }
            }
        }
        catch (TeamRepositoryException e)
        {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_WS_CONNECTION, e, config.getWrappedErrorStream());
        }
    }

    // Selector error for several matches; it also keeps the subset that actually matched.
    public static class AmbiguousSelectorException extends SelectorException
    {
        private static final long serialVersionUID = -7398601762452421156L;

        /**
         * The matched items, as distinct from all possibilities.
         */
        private final List<? extends IItem> matched;

        /**
         * Every possibility belongs to the single repository.
         */
        public AmbiguousSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched,
                ITeamRepository repo)
        {
            super(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
            this.matched = matched;
        }

        /**
         * Possibilities are paired with repositories as the base class requires.
         */
        public AmbiguousSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched,
                List<ITeamRepository> repos)
        {
            super(type, Collections.singleton(selector), poss, repos);
            this.matched = matched;
        }

        public List<? extends IItem> getMatched()
        {
            return matched;
        }

        /**
         * Overrides the base class's false.
         */
        @Override
        public boolean isSelectorAmbiguous()
        {
            return true;
        }
    }



    // Base selector error carrying the item type, selectors, candidate items and, for each
    // candidate, its repository.
    public static class SelectorException extends Exception
    {
        private static final long serialVersionUID = -3065782077308337603L;

        /**
         * Item kind of the selectors.
         */
        private final ItemType type;
        private final Collection<String> selectors;
        private final List<? extends IItem> possibilities;
        /**
         * Maps each candidate item to the repository it came from.
         */
        private final Map<IItem, ITeamRepository> mapPossibilities2Repo;

        /**
         * Rejects null or empty selectors. Candidates and repositories must agree: no candidates
         * requires no repositories, and more than one repository requires exactly one per
         * candidate.
         */
        protected  SelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> possibilities, List<ITeamRepository> possibilitiesRepo)
        {
            // A null selector collection is a programming error.
            if (selectors == null)
            {
                throw new IllegalArgumentException();
            }
            if (selectors.size() == 0)
            {
                throw new IllegalArgumentException();
            }
            // For example two candidates with three repositories are rejected, while one
            // repository for any number of candidates is accepted.
            if ( ((possibilities.size() == 0) && (possibilitiesRepo.size() != 0)) ||
                 ((possibilitiesRepo.size() > 1)  && (possibilitiesRepo.size() != possibilities.size())) )
            {
                throw new IllegalArgumentException();
            }
            
            this.type = type;            
            this.selectors = selectors;
            this.possibilities = possibilities;
            // Sized to the number of candidates.
            this.mapPossibilities2Repo = new HashMap<IItem, ITeamRepository> (possibilities.size());
            int index=0;
            for (IItem item : possibilities)
            {
                // One repository is shared by all candidates; otherwise candidate i belongs to
                // repository i.
                if (possibilitiesRepo.size() == 1)
                {
                    mapPossibilities2Repo.put(item, possibilitiesRepo.get(0));
                }
                else
                {
                    mapPossibilities2Repo.put(item, possibilitiesRepo.get(index++));
                }
            }
        }

        /**
         * Only valid for a single selector; with several, IllegalStateException tells the caller
         * to use getSelectors.
         */
        public String getSelector()
        {
            if (selectors.size() == 1)
            {
                return selectors.iterator().next();
            }
            else
            {
                throw new IllegalStateException(Messages.RepoUtil_12);
            }
        }

        public Collection<String> getSelectors()
        {
            return selectors;
        }

        /**
         * True when more than one selector is held.
         */
        public boolean hasMultipleSelectors()
        {
            if (selectors.size() > 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public List<? extends IItem> getPossibilities()
        {
            return possibilities;
        }

        /**
         * Null for an item that is not among the possibilities.
         */
        public ITeamRepository getItemRepo(IItem item)
        {
            return mapPossibilities2Repo.get(item);
        }

        /**
         * The item must be among the possibilities, since the map result is used directly.
         */
        public String getItemRepoUri(IItem item)
        {
            return mapPossibilities2Repo.get(item).getRepositoryURI();
        }

        public ItemType getType()
        {
            return type;
        }

        /**
         * The base class is neither ambiguous nor unmatched; subclasses override one of these.
         */
        public boolean isSelectorAmbiguous()
        {
            return false;
        }

        public boolean isSelectorUnmatched()
        {
            return false;
        }
    }

    // Selector error for selectors that matched nothing.
    public static class UnmatchedSelectorException extends SelectorException
    {
        private static final long serialVersionUID = -6918032994009549604L;

        /**
         * Single selector in a single repository.
         */
        public UnmatchedSelectorException(ItemType type, String selector, List<? extends IItem> poss, ITeamRepository repo)
        {
            this(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(ItemType type, String selector, List<? extends IItem> poss, List<ITeamRepository> repos)
        {
            this(type, Collections.singleton(selector), poss, repos);
        }

        /**
         * Several selectors in one repository.
         */
        public UnmatchedSelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> poss,
                ITeamRepository repo)
        {
            super(type, selectors, poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(ItemType type, Collection<String> selectors, List<? extends IItem> poss,
                List<ITeamRepository> repos)
        {
            super(type, selectors, poss, repos);
        }

        /**
         * Overrides the base class's false.
         */
        @Override
        public boolean isSelectorUnmatched()
        {
            return true;
        }
    }



    /*
     * Collects service method statistics for a repository while the program runs and prints
     * them to the error stream when the application ends.
     */
    private static class TripListener implements IApplicationEndListener, IListener
    {
        /**
         * Compares the name of two classes ignoring case.  <code>null</code> is not allowed
         */
        private static class ClassNameComparator implements Comparator<Class<?>>
        {
            /**
             * Sorts interfaces by full class name, ignoring case.
             */
            @Override
            public int compare(Class<?> arg0, Class<?> arg1)
            {
                return String.CASE_INSENSITIVE_ORDER.compare(arg0.getName(), arg1.getName());
            }
        }

        /**
         * Compares the name of two methods ignoring case.  <code>null</code> is not allowed
         */
        public static class MethodNameComparator implements Comparator<Method>
        {
            /**
             * Sorts methods by name, ignoring case.
             */
            @Override
            public int compare(Method arg0, Method arg1)
            {
                return String.CASE_INSENSITIVE_ORDER.compare(arg0.getName(), arg1.getName());
            }
        }



        /**
         * Each service interface maps to the set of its methods seen in events.
         */
        private final Map<Class<?>, Set<Method>> serviceMap;
        /**
         * The repository whose statistics are collected and printed.
         */
        private final ITeamRepository repo;


        /**
         * Subscribes to service method events and resets the counters, so the figures cover only
         * calls from now on.
         */
        public TripListener(ITeamRepository repository)
        {
            this.repo = repository;

            // Filled by handleEvents and read by run.
            this.serviceMap = new HashMap<Class<?>, Set<Method>>();

            // Add the listener to catch all service method events
            this.repo.statistics().addGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$

            // Counts and times come from the MetronomeModel singleton, which is told about this
            // repository.
            MetronomeModel model = MetronomeModel.getInstance();
            model.addedRepository(repository);
            // Counters restart here, so calls before this listener existed are not counted.
            model.resetServiceMethodStats(this.repo.statistics());
        }

        /**
         * Called at application end: prints each interface's total calls and time, then each of
         * its methods, then the overall time.
         */
        public void run(IClientConfiguration config)
        {
            // Statistics go to the error stream.
            PrintStream out = config.getContext().stderr();

            // When the program ends output all the statistics
            out.println("Service Trip Statistics:"); //$NON-NLS-1$

            IStatistics stats = this.repo.statistics();

            // Stops delivering further events before the figures are read.
            stats.purgeGenericListener(this);

            MetronomeModel model = MetronomeModel.getInstance();

            // Sort the interfaces by name
            TreeSet<Class<?>> orderedClasses = new TreeSet<Class<?>>(new ClassNameComparator());
            // Interfaces are printed in case-insensitive name order.
            orderedClasses.addAll(serviceMap.keySet());

            // A flat list of cells, three per row: name, calls, time.
            List<String> vals = new ArrayList<String>(serviceMap.size() * 8);
            // The first three cells are the header row.
            Collections.addAll(vals, "Interface/method", "Calls", "Time"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Sum of the per-interface times, printed at the end.
            long totalElapsedTime = 0;

            // One summary row per interface, then one row per method.
            for (Class<?> service : orderedClasses)
            {
                // The simple name after the last dot is shown; a name without a dot is kept whole.
                String serviceFullName = service.getName();
                
                // Chop off the package name. Keep the chars after the last period
                String serviceName = serviceFullName.substring(serviceFullName.lastIndexOf('.') + 1);
                // Totals for this interface are summed over its methods.
                int serviceCallCount = 0;
                long serviceElapsedTime = 0;

                // Get the total time for all methods on the interface
                for (Method serviceMethod : serviceMap.get(service))
                {
                    // Calls and elapsed time come from the model, per interface and method.
                    serviceCallCount += model.getMethodCallCount(stats, service, serviceMethod);
                    serviceElapsedTime += model.getMethodElapsedTime(stats, service, serviceMethod);
                }

                // The overall time adds up the interface totals.
                totalElapsedTime += serviceElapsedTime;

                String indent = "  "; //$NON-NLS-1$
                // Interface rows are indented by two spaces.
                Collections.addAll(vals,
                                   indent + serviceName,
                                   Integer.toString(serviceCallCount),
                                   serviceElapsedTime + "ms"); //$NON-NLS-1$

                // Sort the methods by name, but only for this interface
                TreeSet<Method> orderedMethods = new TreeSet<Method>(new MethodNameComparator());
                // Methods are sorted by name only within their interface.
                orderedMethods.addAll(serviceMap.get(service));

                indent = "    "; //$NON-NLS-1$
                // Method rows are indented by four spaces.
                for (Method serviceMethod : orderedMethods)
                {
                    Collections.addAll(
                        vals,
                        indent + serviceMethod.getName(),
                        Long.toString(model.getMethodCallCount(stats, service, serviceMethod)),
                        " " + model.getMethodElapsedTime(stats, service, serviceMethod) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            // One padding instruction per column: names padded with dots, numbers right-aligned.
            StringUtil.printTable(new IndentingPrintStream(out),
                                  new StringUtil.PaddingInstruction[] {
                                      StringUtil.PaddingInstruction.LEFT_WITH_ALTERNATING_DOTS,
                                      StringUtil.PaddingInstruction.RIGHT_WITH_SPACE,
                                      StringUtil.PaddingInstruction.RIGHT_WITH_SPACE
                                  },
                                  vals.toArray(new String[vals.size()]));

            // Print total time at the bottom

            out.println("-- Total time in service calls: " + totalElapsedTime + "ms"); //$NON-NLS-1$ //$NON-NLS-2$

            // Unregisters from the same event name used in the constructor.
            this.repo.statistics().removeGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$
        }

        /**
         * Records which service methods were called; events whose object is not a Method are
         * ignored.
         */
        @SuppressWarnings("unchecked")
        public void handleEvents(@SuppressWarnings("rawtypes") List events)
        {
            // For each event on a service
            for (Object eventObj : events)
            {
                // Every event is expected to be a property change event.
                IPropertyChangeEvent event = (IPropertyChangeEvent) eventObj;
                Object eventObject = event.getObject();
                // Only method events name a service call.
                if (eventObject instanceof Method)
                {
                    Method eventMethod = (Method) eventObject;
                    // The method's declaring interface groups it.
                    Class<?> service = eventMethod.getDeclaringClass();

                    // Map the service over all the methods on that service
                    if (!serviceMap.containsKey(service))
                    {
                        // First event for an interface creates its method set.
                        serviceMap.put(service, new HashSet<Method>());
                    }

                    // A set, so repeated calls to one method are recorded once; counts come from
                    // the model.
                    serviceMap.get(service).add(eventMethod);
                }
            }
        }
    }

    /**
     * The components of the source that are not in the given list, matched by item id.
     */
    public static List<IComponentHandle> componentComplement(IConnection source, List<IComponentHandle> components, IClientConfiguration config)
            throws TeamRepositoryException {
        // Keeps the source's components that are not in the given list, in source order, comparing
        // by item id.
        List<IComponentHandle> complement = new ArrayList<IComponentHandle>();
        // Each source component is compared with every listed one.
        for (Object sourceComponent : source.getComponents()) {
            IComponentHandle handle = (IComponentHandle) sourceComponent;
            boolean listed = false;
            for (IComponentHandle component : components) {
                // The loop runs to the end even after a match; listed becomes true on the first
                // equal id.
                listed |= component.sameItemId(handle);
            }
            // Components absent from the list form the complement.
            if (!listed) {
                complement.add(handle);
            }
        }
        return complement;
    }
}
