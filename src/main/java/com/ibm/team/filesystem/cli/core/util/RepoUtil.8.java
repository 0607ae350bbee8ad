package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class for creating connections to repositories, looking up and getting item information.
 */
public abstract class RepoUtil {

    public enum ItemType {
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
         * The type string does not mirror the constant name. Compare against getType, not name().
         */
        WORKSPACE_COMPONENT_STATE("historyRef"), //$NON-NLS-1$
        QUERY_ITEM("queryitem"), //$NON-NLS-1$
        UNKNOWN("Unknown"); //$NON-NLS-1$

        private final String type;

        private ItemType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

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
        List<IItemHandle> itemHandleList = new ArrayList<IItemHandle>(uuidList.size());

        for(String uuid : uuidList) {
            // Handles are created without state, so the fetch returns the current state of each
            // item.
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

        try {
            // The fetch is permission-aware, so missing or inaccessible handles are dropped
            // instead of failing the call. One retrieved item of the wrong type, however, aborts
            // the whole call.
            IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(itemHandleList, 0, null);
            // The cast is unchecked. The loop below is what verifies the element type.
            List<T> itemList = (List<T>)result.getRetrievedItems();
            for (IItem i : itemList) {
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

        WorkspaceFlowEntryDTO targetFlowItem = null;
        WorkspaceFlowEntryDTO targetDefaultFlowItem = null;

        List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
        Iterator<WorkspaceFlowEntryDTO> it = wsFlowList.iterator();
        while(it.hasNext()) {
            WorkspaceFlowEntryDTO wsFlow = it.next();
            // Within one entry, a current flow takes precedence over a default flow because of the
            // else-if. Across entries, a current flow always beats a default flow, and if several
            // match, the last one in the list wins.
            switch (direction) {
                case INCOMING:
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
        // The default flow is used only when no current flow exists and the caller asked for the
        // fallback. Otherwise the result is null.
        if (targetFlowItem == null && considerDefaultFlow) {
            targetFlowItem = targetDefaultFlowItem;
        }
        ParmsWorkspace ws = null;
        if (targetFlowItem != null) {
            ws = new ParmsWorkspace(targetFlowItem.getRepositoryURL(), targetFlowItem.getWorkspaceItemId());
        }
        return ws;

    }
    
    /**
     * Given a TeamRepository ID, get the corresponding team repository instance 
     */
    public static ITeamRepository getTeamRepository(UUID repoId){
    	ITeamRepository repo = null;
    	ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repo2 : repositories) {
        	// Repositories without an ID are skipped. Null is returned when no known repository
        	// has the ID.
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
        ParmsFindShareablesList parmsShareableList = new ParmsFindShareablesList();

        ParmsFindShareablesList.ParmsFindShareable shareable = new ParmsFindShareablesList.ParmsFindShareable();
        shareable.workspace = ws;
        shareable.componentItemId = compId;
        shareable.versionableItemId = verId;
        shareable.versionableItemType = verType;

        // Exactly one lookup entry is sent per call.
        parmsShareableList.entries = new ParmsFindShareablesList.ParmsFindShareable[1];
        parmsShareableList.entries[0] = shareable;
        FindShareablesDTO result = client.postGetFindShareables(parmsShareableList, null);
        ShareableDTO shareableDTO = null;
        if(result.getResults().size() > 0) {
            for (FindShareableDTO findShareableDTO : result.getResults()) {
                for(ShareableDTO sDTO : findShareableDTO.getShareables()) {
                    // A null cfaRoot accepts the first shareable found. Otherwise the sandbox path
                    // must equal cfaRoot exactly, and the first match across all results is
                    // returned.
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
        if (item instanceof IContributor) {
            return ((IContributor) item).getName();
        } else if (item instanceof ITeamArea) {
            return ((ITeamArea) item).getName();
        } else if (item instanceof IProjectArea) {
            return ((IProjectArea) item).getName();
        } else if (item instanceof IAccessGroup) {
            return ((IAccessGroup) item).getName();
        }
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
        List<IItem> items = new ArrayList<IItem>();
        Map<UUID, String> uuidToOwnerName = new HashMap<UUID, String>();
        try {
            items = repo.itemManager().fetchCompleteItems(auditableHandleList, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e, config.getWrappedErrorStream(), repo.getRepositoryURI());
        }

        Iterator<IItem> itemIt = items.iterator();
        while(itemIt.hasNext()) {
            IItem item = itemIt.next();
            // Map keys are the ids of the fetched items. Owners of an unrecognised type map to an
            // empty string.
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
        // An owner type string that SubcommandUtil cannot map is treated as an internal error, not
        // a user error.
        IItemType itemType = SubcommandUtil.getOwnerType(ownerType);
        if (itemType == null) {
            throw StatusHelper.internalError(Messages.RepoUtil_INVALID_OWNERTYPE);
        }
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

        IProcessArea teamPA = null;
        IUuidAliasRegistry.IUuidAlias alias = processAreaArg.getUuidAlias();
        if (alias != null) {
            // if an itemtype was specified but it doesn't match what's in the alias then there is no match
            if (!alias.getItemType().equals(ItemType.UNKNOWN) && itemType != null && !itemType.equals(alias.getItemType())) {
                return null;
            } else {
                // The project area is tried before the team area. A fetch failure only means the
                // UUID is not of that kind, so the exception is dropped and the next kind is
                // tried.
                if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                    // see if this uuid is associated with projectarea
                    try {
                        teamPA = (IProjectArea) getItem(IProjectArea.ITEM_TYPE, alias.getUuid(), repo, config);
                    } catch (CLIFileSystemClientException e) {
                    }
                }
                if (teamPA == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                    // see if this uuid is associated with teamarea
                    try {
                        teamPA = (ITeamArea) getItem(ITeamArea.ITEM_TYPE, alias.getUuid(), repo, config);
                    } catch (CLIFileSystemClientException e) {
                    }
                }
            }
        } else {
            // Without an alias the selector is looked up by the same order: project area first,
            // then team area.
            if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                teamPA = getProjectArea(repo, processAreaArg.getItemSelector(), config);
            }
            if (teamPA == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                teamPA = getTeamArea(processAreaArg.getItemSelector(), null, config, repo);
            }
        }
        // The not-found message names whichever kind was requested, or both when no type was
        // given.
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
            // Username, certificate file and smart card are mutually exclusive, and a smart card
            // also excludes a password. Any conflicting pair is a command-line syntax error.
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
            TeamPlatform.startup();
        }

        ITeamRepository repository;
        try {
            // A malformed repository URI surfaces as IllegalArgumentException and is reported as a
            // syntax error.
            repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(info.getURI());
        } catch (IllegalArgumentException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, info.getURI()));
        }

        // The proxy must be set before any login handler runs or login is attempted, since login
        // is the first request to the server.
        configureProxy(config, repository);

        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repository));
        }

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
            // An existing session for the same user is reused as is. This returns before
            // configureRepo and updateConnectionInfo, so those run only for a new login.
            if (contrib != null) {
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

        configureRepo(config, repository);

        /* ping repository to establish connection */
        try {
            // Passing null runs login without a progress monitor. The registered login handler
            // supplies the credentials.
            repository.login(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException oce) {
            // report the repository's last error as the cause of the cancellation
            Throwable t = repository.getLastError();
            throw StatusHelper.login(info, t);
        }

        // A login call that returns normally is still checked, and a session that is not logged in
        // is reported as a failure.
        if (! repository.loggedIn()) {
            throw StatusHelper.failure(Messages.RepoUtil_4, null);
        }

        config.updateConnectionInfo(info, repository);

        return repository;
    }

    protected static void configureProxy(IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {
        String protocol, host;
        try {
            URI repoURI = new URI(repo.getRepositoryURI());
            // The scheme is lowercased with a fixed locale so the variable name built below (e.g.
            // "https_proxy") does not depend on the default locale.
            protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
            host = repoURI.getHost();
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3, repo.getRepositoryURI()));
        }

        // Lookup order is "<protocol>_proxy", then "all_proxy". An empty value counts as unset.
        // no_proxy is consulted only once one of these supplies a proxy. If neither does, the
        // repository's proxy setting is left untouched.
        Map<String, String> env = config.getContext().environment();
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$
        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }

        proxy = env.get("all_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }

        /* don't configure any proxy */
        return;
    }

    protected static void configureProxy(IScmClientConfiguration config, String proxy, ITeamRepository repo, String repoProtocol, String repoHost, String noProxy) throws FileSystemException {
        URI proxyURI;
        try {
            proxyURI = new URI(proxy);
            if (proxyURI.getScheme() != null && proxyURI.getHost() == null) {
                proxyURI = new URI(repoProtocol + "://" + proxy); //$NON-NLS-1$
            }
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }
        // Only a host with optional scheme, user info and port is accepted. Even a trailing "/"
        // counts as a non-empty path and is rejected.
        if (proxyURI.getHost() == null || proxyURI.getHost().length() == 0 ||
            proxyURI.getRawFragment() != null ||
            proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0 ||
            proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }

        // An explicit proxy scheme must equal the repository protocol, ignoring case. A value like
        // "//proxy:8080" has no scheme and passes this check.
        if (proxyURI.getScheme() != null && ! proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        /* check no_proxy */
       if (noProxy != null) {
            // no_proxy is a comma-separated list. Each entry is trimmed, and empty entries (for
            // example from ",," or a trailing comma) are skipped. Setting idx to top after the
            // last entry ends the loop.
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
                // An entry matches when it equals the repository host or is a dot-separated suffix
                // of it, ignoring case. For example, entry "b.c" matches "b.c" and "a.b.c" but not
                // "ab.c". If the entry is longer than the host, regionMatches gets a negative
                // offset and returns false, so charAt is never reached out of range.
                if (hostLen != 0
                    && repoHost.regionMatches(true, repoHostLen-hostLen, host, 0, hostLen)
                    && (hostLen == repoHostLen || repoHost.charAt(repoHostLen-hostLen-1) == '.')) {
                    // A no_proxy match clears any proxy on the repository so it connects directly,
                    // and returns before port defaulting and credential parsing.
                    repo.setProxy(null, null, -1, null, null);
                    return;
                }
            }
        }

        // With no port given, the default port of the repository protocol is filled in (e.g. 443
        // for https), and the URI is rebuilt with the repository protocol as its scheme. Both
        // exceptions are treated as impossible because the pieces came from URIs that already
        // parsed.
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

        // Without user info the username stays null. With a name but no ':', the password is empty
        // rather than null.
        String username = null, password = ""; //$NON-NLS-1$
        String uinfo = proxyURI.getRawUserInfo();
        if (uinfo != null) {
            // The raw, still-encoded user info is split at the first ':' before decoding, so an
            // encoded ':' inside the name stays part of the name.
            int idx = uinfo.indexOf(':');
            if (idx != -1) {
                username = decode(uinfo.substring(0, idx));
                password = decode(uinfo.substring(idx+1));
            } else {
                username = decode(uinfo);
            }
        }

        repo.setProxy(proxyURI.getHost(), proxyURI.getScheme(), proxyURI.getPort(), username, password);
    }
}
