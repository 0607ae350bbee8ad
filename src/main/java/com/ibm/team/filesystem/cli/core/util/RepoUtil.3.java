package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.util.IRepositoryRecord;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionable;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Every member shown is static, and the class is abstract, so it is used without an instance.
 */
public abstract class RepoUtil {

    /**
     *  Enumeration used in validateItemRepos().
     */
    public static enum ItemType {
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
         * This constant's text, "historyRef", differs from its name. getType() is what appears in
         * messages.
         */
        WORKSPACE_COMPONENT_STATE("historyRef"), //$NON-NLS-1$
        QUERY_ITEM("queryitem"), //$NON-NLS-1$
        UNKNOWN("Unknown"); //$NON-NLS-1$

        private final String type;

        private ItemType(String type) {
            this.type = type;
        }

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
        IExecutionContext context = config.getContext();
        File dir = new File(context.getCurrentWorkingDirectory());
        // A relative working directory is resolved against the process's current directory.
        return new Path(dir.getAbsolutePath());
    }

    /**
     * Utility method that finds all registered sandbox locations and, for each one containing
     * the given path, collects the workspaces shared into it. If a share contains the given path,
     * only that share's workspace is returned. For every registered sandbox, the ws-to-sb
     * associations cached locally are added as well.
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
        List<ISandboxWorkspace> wsList = new ArrayList<ISandboxWorkspace>();

        //First, check the "sandbox" for actual associated registered sandbox DTO
        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        parmsRegSandboxes.computeFully = true;
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);

        //If no sandbox locations cached
        if (sandboxDTOList.length == 0)
            return wsList;

        //Since there is no guarantee that there are no duplicates in the DTO's share list, check against added wsList
        List<String> checkedWsList = new ArrayList<String>();

        for (SandboxDTO sandboxDTO : sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            // Only sandboxes whose root contains pathLoc contribute their shares.
            if (sandboxPath.isPrefixOf(pathLoc)) {
                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();
                for (ShareDTO shareDTO : shareDTOs) {
                    PathDTO pathDTO = shareDTO.getPath();
                    String[] path = (String[]) pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                    // Share segments are relative to the sandbox root and are joined to it by
                    // string concatenation before the prefix test.
                    IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(path));
                    //The given path lies within this share, and thus it is the one
                    if (sharePath.isPrefixOf(pathLoc)) {
                        // Clearing drops every workspace collected so far, including those from
                        // earlier sandboxes. The share that actually contains the path is the only
                        // answer, and returning here skips the local history of this and all later
                        // sandboxes.
                        wsList.clear();
                        wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                        return wsList;
                    }
                    //Ignore duplicate shares/wses within a single registered sandbox location
                    if (checkedWsList.contains(shareDTO.getContextItemId()))
                        continue;
                    wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                    checkedWsList.add(shareDTO.getContextItemId());
                }
            }
            //Add the ws-to-sb associations cached locally for this sandbox
            List<ISandboxWorkspace> workspaces = config.getSandboxHistoryRegistry().getWorkspaces(new PathLocation(sandboxPath));
            for (ISandboxWorkspace wsInSb : workspaces) {
                // Workspaces already taken from a registered share keep the name and repository id
                // from that share. Cached entries only fill in ids not yet seen.
                if (checkedWsList.contains(wsInSb.getWorkspaceItemId()))
                    continue;
                wsList.add(wsInSb);
                checkedWsList.add(wsInSb.getWorkspaceItemId());
            }
        }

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
            throw StatusHelper.argSyntax(Messages.RepoUtil_123);
        }

        ISandboxWorkspace wsMatch = null;
        int wsFound = 0;

        for (ISandboxWorkspace wsInSandbox : wsList) {
            boolean repoMatched = true;
            // A null repoId disables the repository filter. Otherwise the stored repository id
            // string is parsed and compared as a UUID.
            if (repoId != null) {
                if (!repoId.equals(UUID.valueOf(wsInSandbox.getRepositoryId()))) {
                    repoMatched = false;
                }
            }

            if (repoMatched) {
                if (wsSelector != null) {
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
                    // With no selector, every workspace that passes the repository filter counts.
                    // Exactly one must remain, or one of the errors below is raised.
                    wsMatch = wsInSandbox;
                    wsFound++;
                }
            }
        }

        // Several matches, for example two workspaces with the same name in different repositories
        // when no repository id is given, are rejected rather than picking one.
        if (wsFound > 1) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_124);
        }
        // Zero matches covers both cases: the repository filter removed everything, or the
        // selector matched nothing.
        if (wsFound == 0 || wsMatch == null) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_125);
        }

        // The repository URI is resolved from the matched workspace's own repository id.
        String repoUri = getRepoUri(config, client, wsMatch.getRepositoryId(), Collections.singletonList(wsMatch));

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
        IWorkItemClient wiClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);

        IWorkItem wi = null;
        try {
            // Only the small attribute profile is loaded.
            wi = wiClient.findWorkItemById(wiNumber, IWorkItem.SMALL_PROFILE, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)),
                    e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }
        // A null result means no work item has that number. It is reported as an ambiguous
        // selector with the same message as a fetch failure.
        if (wi == null) {
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)));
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
        IVersionableHandle versionableHandle = null;
        IItemType type = null;
        // versionableType must be non-null. The match is exact and case-sensitive, so "File" or
        // any other value leaves type null.
        if(versionableType.equals("file")) { //$NON-NLS-1$
            type = IFileItem.ITEM_TYPE;
        }else if (versionableType.equals("folder")) { //$NON-NLS-1$
            type = IFolder.ITEM_TYPE;
        }else if (versionableType.equals("symbolic_link")) { //$NON-NLS-1$
            type = ISymbolicLink.ITEM_TYPE;
        }

        if (type != null) {
            // A null stateId gives a handle without a state id. itemId is always parsed and must
            // be a UUID string.
            UUID stateUuid = stateId != null ? UUID.valueOf(stateId) : null;
            versionableHandle = (IVersionableHandle) type.createItemHandle(
                    repo, UUID.valueOf(itemId), stateUuid);
        }

        // This is null for an unrecognised versionable type, and callers must check for that.
        return versionableHandle;
    }

    public static List<IVersionable> getVersionables(List<IVersionableHandle> versionableHandles,
            ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException
    {
        // All handles are fetched in one call. A repository failure is wrapped together with the
        // repository URI.
        IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        try {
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
        List<WorkspaceDetailsDTO> workspaceDetails = getWorkspaceDetails(Collections.singletonList(parmsWorkspace), client, config, false);
        // An empty result gives null. Only the first entry is used.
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
        // The array is sized to the list, and wsCount fills it in list order.
        ParmsGetWorkspace workspaces[] = new ParmsGetWorkspace[wsList.size()];
        int wsCount = 0;
        for (ParmsWorkspace ws : wsList) {
            ParmsGetWorkspace parms = new ParmsGetWorkspace();

            //Sane defaults
            parms.includeComponents = true;
            parms.includeComponentOwner = true;
            parms.includeFlowTargets = true;
            parms.refresh = true;
            parms.workspace = ws;
            parms.includeComponentHierarchy = includeComponentHierarchy;

            workspaces[wsCount++] = parms;
        }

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
        ParmsGetWorkspaceDetails parmsWsDetails = new ParmsGetWorkspaceDetails();
        parmsWsDetails.workspaces = workspaces;

        GetWorkspaceDetailsResultDTO wsDetailsResult;
        try {
            wsDetailsResult = client.postGetWorkspaceDetails(parmsWsDetails, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS, e, config.getWrappedErrorStream());
        }

        //If there's an error in returning the workspace details ...
        if (wsDetailsResult.getErrors().size() > 0) {
            GetWorkspaceDetailsErrorDTO error = (GetWorkspaceDetailsErrorDTO) wsDetailsResult.getErrors().get(0);
            throw StatusHelper.failure(error.getMessage(), null);
        }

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
        List<WorkspaceDetailsDTO> wsDetailsList = getWorkspaceDetails(parms, client, config);

        // These are the repositories the client already knows. Flows into them need no login.
        TeamRepositoriesDTO teamRepositories = client.getTeamRepositories(null);
        List<String> teamRepoUris = new ArrayList<String>(teamRepositories.getRepositories().size());
        for (TeamRepositoryDTO teamRepository : teamRepositories.getRepositories()) {
            teamRepoUris.add(teamRepository.getRepositoryURI());
        }

        //Log into each collaboration repository of each given workspace
        for (WorkspaceDetailsDTO wsDetails : wsDetailsList) {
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
                    // teamRepoUris is a snapshot taken before this loop. A repository reached from
                    // several flow entries is logged into once per entry.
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
        // One selector per argument, in argument order.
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
        // The comparison below uses repository ids, not URLs, so a different URL that reaches the
        // same repository passes.
        UUID srcRepoId = repo.getId();

        for (IScmCommandLineArgument argSelector : argSelectors) {
            // Arguments without an explicit repository are not checked at all.
            if (argSelector.isRepoExplicit()) {
                //Resolve the explicitly given repository selector to its URL
                String repoUri = argSelector.getRepositorySelector();
                // The selector may be a registry entry. Its URL replaces the selector, and an
                // unregistered selector is used as written.
                IRepositoryRecord rec = config.getRepositoryRegistry().getRecord(repoUri);
                if (rec != null) {
                    repoUri = rec.getUrl();
                }

                //An unknown or invalid repository is treated as not matching
                ITeamRepository selectorRepo = null;
                try {
                    // loggedIn is false here, so the repository need not be logged in. An empty or
                    // unknown URL throws IllegalArgumentException, which is turned into the
                    // mismatch error below.
                    selectorRepo = getSharedRepository(repoUri, false);
                } catch (IllegalArgumentException e) {}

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

        // A null or empty URL is rejected before the platform is touched.
        if (repositoryUrl == null || repositoryUrl.length() == 0) {
            throw new IllegalArgumentException();
        }

        // The platform is started on first use, so callers need not start it themselves.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }

        repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl, 4);

        // A null repository throws even when loggedIn is false, so this method never returns null.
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
        // A null read context is rejected rather than yielding a null name.
        if (readContext == null) {
            throw new IllegalArgumentException();
        }

        UUID itemId = readContext.getItemId();
        // A contributor is named by its user id, not its display name.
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
            // Access groups are fetched with their own lookup rather than getItem.
            IAccessGroup accessGroup = getAccessGroup(itemId, repo, config);
            return accessGroup.getName();
        }

        // Any other read context type has no name here and yields null.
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
        // The type is split at its last dot: "a.b.Item" gives namespace "a.b" and name "Item". A
        // trailing dot passes this check and yields an empty type name.
        int dot = itemType.lastIndexOf('.');
        // here we need a fully qualified type so we can specify the namespace
        if (dot == -1) {
            throw new IllegalArgumentException("Expected fully qualified itemType."); //$NON-NLS-1$
        }

        String typeNS = itemType.substring(0, dot);
        String typeName = itemType.substring(dot + 1);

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
        IScmRichClientRestService.ParmsGetVersionable parms = new IScmRichClientRestService.ParmsGetVersionable();
        // Only the path is set. The item id, type and state are left unset for a lookup by path.
        parms.path = remotePath;
        return getVersionable(scmService, wsId, compId, parms, config);
    }
}
