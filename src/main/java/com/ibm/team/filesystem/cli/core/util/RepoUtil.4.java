package com.ibm.team.filesystem.cli.core.util;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionable;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePath;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePathList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.osgi.util.NLS;

/**
 * Only static helpers; declared abstract so it cannot be instantiated directly.
 */
public abstract class RepoUtil {

    /**
     * Separator between an item id and a state id in location strings.
     */
    public static String LOCATION_SLASH = "/";

    private static ScmVersionable getVersionable(IScmRichClientRestService scmService, String wsId, String compId,
            IScmRichClientRestService.ParmsGetVersionable parms, IScmClientConfiguration config)
            throws FileSystemException {

        // Writes the workspace context and component into the caller's parms object, overwriting
        // any values already there.
        parms.contextItemId = wsId;
        parms.contextItemType = IWorkspace.ITEM_TYPE.getName();
        parms.contextItemNamespace = IWorkspace.ITEM_TYPE.getNamespaceURI();
        parms.componentItemId = compId;
        String itemLocation = null;
        // itemLocation feeds only the error messages. It is the item id, with the state id
        // appended when present, else the path; itemId "A" with stateId "B" gives "A/B".
        if (parms.itemId != null) {
            itemLocation = parms.itemId;
            if (parms.stateId != null)
                itemLocation += LOCATION_SLASH + parms.stateId;
        } else
            itemLocation = parms.path;

        ScmVersionable verDTO = null;
        try {
            verDTO = scmService.getVersionable(parms);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, itemLocation));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_RemoteItemFailure, itemLocation), e,
                    config.getWrappedErrorStream());
        }
        return verDTO;
    }

    public static ScmVersionablePathList getVersionablePaths(IScmRichClientRestService scmService, String workspaceId,
            String componentId, List<IVersionableHandle> handles, IScmClientConfiguration config)
            throws FileSystemException {
        IScmRichClientRestService.ParmsGetPaths parms = new IScmRichClientRestService.ParmsGetPaths();
        parms.componentItemId = componentId;
        parms.contextItemId = workspaceId;
        parms.contextItemType = IWorkspace.ITEM_TYPE.getName();
        parms.contextItemNamespace = IWorkspace.ITEM_TYPE.getNamespaceURI();
        int batchSize = handles.size();
        // At most 2048 handles per call, so callers must split larger sets. The three arrays below
        // are index-aligned: entry i of each describes handle i. An empty list sends empty arrays.
        if (handles.size() > 2048)
            throw new IllegalArgumentException();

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

    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, IItemHandle contextItem,
            String compId, String remotePath, IScmClientConfiguration config) throws FileSystemException {
        return getVersionable2(scmService, contextItem.getItemId().getUuidValue(), contextItem.getItemType(), compId,
                remotePath, config);
    }
    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, String itemId,
            IItemType itemType, String compId, String remotePath, IScmClientConfiguration config)
                    throws FileSystemException {

        IScmRichClientRestService.ParmsGetVersionables parmsGetVers = new IScmRichClientRestService.ParmsGetVersionables();
        parmsGetVers.contextItemId = itemId;
        parmsGetVers.contextItemType = itemType.getName();
        parmsGetVers.contextItemNamespace = itemType.getNamespaceURI();
        parmsGetVers.componentItemId = compId;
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
        // A null list or one with no paths set is treated the same as a missing item.
        if (pathList == null || !pathList.isSetPaths())
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, remotePath));

        // Exactly one path was requested, so only the first entry is returned.
        return (ScmVersionablePath) pathList.getPaths().get(0);

    }


    public static IVersionable getVersionable3(String itemId, String stateId, String verType, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException
    {
        return getVersionable3(itemId, stateId, verType, repo, config, true);
    }

    public static IVersionable getVersionable3(String itemId, String stateId, String verType, ITeamRepository repo,
            IScmClientConfiguration config, boolean validateVersionableType) throws FileSystemException {
        IVersionable versionable = null;
        // Resolved before the try so the catch blocks can name the expected type in their
        // messages.
        IItemType itemType = SubcommandUtil.getVersionableItemType(verType);

        try {
            IVersionableHandle verHandle = getVersionableHandle(repo, itemId, stateId, verType, config);

            // retrieve complete content from server
            versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(verHandle,
                    null);
            // The fetched state must belong to the requested item. When validateVersionableType is
            // set, its type must also match verType.
            if (!versionable.sameItemId(verHandle))
                throw StatusHelper.inappropriateArgument(Messages.RepoUtil_FILE_IDS_INCONSISTENT);
            if (validateVersionableType && !versionable.getItemType().equals(itemType)) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " //$NON-NLS-1$
                                + NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName()));
            }
        } catch (TeamRepositoryException e) {
            // An IllegalArgumentException cause is reported as a bad item argument rather than a
            // server failure. Every other repository error is wrapped with the repository URI.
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
            // A ClassCastException cause is also reported as a bad item argument. Other invocation
            // errors are rethrown unchanged.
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

    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), client, config);
        // A single path is requested, so the first element is its properties.
        return resourceProperties.get(0);
    }

    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist)
                    throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), refresh, client, config, failIfNotExist);
        return resourceProperties.get(0);
    }

    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist,
            ShareDTO existingShare) throws FileSystemException {
        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(
                Collections.singletonList(pathSelector), refresh, client, config, failIfNotExist,
                existingShare);
        return resourceProperties.get(0);
    }

    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector,
            IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        return getResourceProperties(pathsSelector, false, client, config, true);
    }

    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist)
                    throws FileSystemException {
        return getResourceProperties(pathsSelector, refresh, client, config, failIfNotExist, null);
    }

    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, boolean refresh,
            IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist,
            ShareDTO existingShare) throws FileSystemException {

        List<ILocation> paths = new ArrayList<ILocation>(pathsSelector.size());
        for (String pathSelector : pathsSelector) {
            ILocation path = SubcommandUtil.makeAbsolutePath(config, pathSelector);
            paths.add(path);
        }

        Map<String, List<ILocation>> sandboxToPathMap = new HashMap<String, List<ILocation>>(paths.size());
        List<ShareDTO> shares = new ArrayList<ShareDTO>(paths.size());
        for (ILocation path : paths) {
            ShareDTO share;
            // Without existingShare, each path uses the first share found for it, and a path with
            // no share fails the whole call. With existingShare, that share is used for every path
            // without checking.
            if (existingShare == null) {
                List<ShareDTO> shareList = getSharesInSandbox(null, path, client, config);
                if (shareList.size() == 0) {
                    throw StatusHelper.inappropriateArgument(
                            NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, path.toOSString()));
                }
                share = shareList.get(0);
            } else {
                share = existingShare;
            }
            shares.add(share);
            // Paths are grouped by sandbox so each sandbox is refreshed once with all of its
            // paths.
            if (!sandboxToPathMap.containsKey(share.getSandboxPath())) {
                List<ILocation> pathList = new ArrayList<ILocation>();
                pathList.add(path);
                sandboxToPathMap.put(share.getSandboxPath(), pathList);
            } else {
                sandboxToPathMap.get(share.getSandboxPath())
                .add(path);
            }
        }

        // Logging in comes before the refresh and the property fetch. It runs once per path, so a
        // repository shared by several paths is logged into repeatedly.
        for(ShareDTO share : shares) {
            String repositoryUrl = getRepoUri(config, client, share);
            login(config, client, config.getConnectionInfo(repositoryUrl));
        }


        if (refresh == true) {
            for (String sandbox : sandboxToPathMap.keySet()) {
                ILocation sandboxLoc = new PathLocation(sandbox);
                SubcommandUtil.refreshPaths(sandboxLoc, sandboxToPathMap.get(sandbox), client, config);
            }
        }

        // Absolute OS paths are sent in the same order as pathsSelector.
        List<String> resources = new ArrayList<String>(pathsSelector.size());
        for (ILocation path : paths) {
            resources.add(path.toOSString());
        }

        ParmsResourceProperties parms = new ParmsResourceProperties(false,
                resources.toArray(new String[resources.size()]));

        ResourcesDTO resourcesDTO = null;
        try {
            resourcesDTO = client.postFetchResourceProperties(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_PROPERTIES,
                    e, config.getWrappedErrorStream(), null);
        }
        for (ResourcePropertiesDTO dto : resourcesDTO.getResourceProperties()) {
            // A null versionable item type is treated as a path that does not exist. With
            // failIfNotExist false, such entries skip the share check below but stay in the
            // returned list.
            if (dto.getVersionableItemType() == null) {
                if (failIfNotExist) {
                    throw StatusHelper.inappropriateArgument(NLS
                            .bind(Messages.RepoUtil_FILE_PATH_DOES_NOT_EXIST, dto.getFullPath()));
                } else
                    continue;
            }
            // Every existing resource must belong to a share.
            if (dto.getShare() == null) {
                throw StatusHelper.inappropriateArgument(
                        NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, dto.getFullPath()));
            }
        }

        return resourcesDTO.getResourceProperties();
    }

    public static ParmsWorkspace findWorkspaceAndLogin(IScmCommandLineArgument wsSelector, IFilesystemRestClient client,
            IScmClientConfiguration config) throws FileSystemException
    {
        ParmsWorkspace ws = null;
        // A null selector yields null without logging in.
        if (wsSelector == null) return ws;

        ITeamRepository repo = null;
        // Without a repository selector, the name is first tried as a workspace known to the
        // sandbox. A FileSystemException there only means no match, and the repository lookup
        // below is used instead.
        if (wsSelector.getRepositorySelector() == null) {
            try {
                ws = findWorkspaceInSandbox(wsSelector.getItemSelector(), null, client, config);
            } catch (FileSystemException e) {
                // ignore: workspaceSelector is not a name in the sandbox
            }
            // Log in to the repository recorded for the sandbox workspace, not one named on the
            // command line.
            if (ws != null) {
                repo = login(config, client, config.getConnectionInfo(ws.repositoryUrl));
            }
        }
        // Fallback path: log in through the selector's repository argument, then resolve the
        // workspace on that server. The result carries the repository URI and the workspace item
        // uuid.
        if (ws == null) {
            repo = loginUrlArgAncestor(config, client, wsSelector);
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

        // Matching the current login by user id avoids a server round trip for the common case of
        // naming oneself.
        if (repo.getUserId().equals(contribSelector) || repo.loggedInContributor().getUserId().equals(contribSelector)) {
            return repo.loggedInContributor();
        }

        IContributorManager lookup = repo.contributorManager();
        try {
            return lookup.fetchContributorByUserId(contribSelector, null);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_INVALID_CONTRIBUTOR, contribSelector));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e, config.getWrappedErrorStream(),
                    repo.getRepositoryURI());
        }
    }


    public static IContributor getContributorForContributorRecord(String contribSelector, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {

        IContributorManager lookup = repo.contributorManager();

        // the selector may be an itemId or alias, try to find out if we can do so :
        IUuidAliasRegistry.IUuidAlias contribAlias = lookupUuidAndAlias(contribSelector, repo.getRepositoryURI());
        if (contribAlias != null) {
            // It's an alias/uuid, see if it is there in the repo!
            try {
                // contribAlias getuuid() is an item uuid, not a user uuid!
                IContributorRecord contributorRecord = (IContributorRecord) getItem(IContributorRecord.ITEM_TYPE,
                        contribAlias.getUuid(), repo, config);

                // Only the first user id of the record is used. A record with no user ids throws
                // here, and the catch below then falls back to treating the selector as a user id.
                return lookup.fetchContributorByUserId(((IContributorUserId) contributorRecord.getUserIds()
                        .get(0))
                        .getUserId(), null);
            } catch (Exception e) {
                // ignore: treat selector as a regular user id
            }
        }

        try {
            return lookup.fetchContributorByUserId(contribSelector, null);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_INVALID_CONTRIBUTOR, contribSelector));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e, config.getWrappedErrorStream(),
                    repo.getRepositoryURI());
        }

    }

    public static IContributor fetchContributor(String contribSelector, ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {
        IContributor contributor = null;
        try {
            contributor = getContributorForContributorRecord(contribSelector, repo, config);
        } catch (CLIFileSystemClientException e) {
            // A status code of 1 from the record-based lookup is swallowed so the plain
            // contributor lookup is tried next; any other code propagates. If both lookups end
            // with code 1, this returns null.
            if (e.getStatus()
                    .getCode() != 1) {
                throw e;
            }
        }
        if (contributor == null) {
            try {
                contributor = getContributor(contribSelector, repo, config);
            } catch (CLIFileSystemClientException e) {
                if (e.getStatus()
                        .getCode() != 1) {
                    throw e;
                }
            }
        }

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
        IProcessItemService itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        try {
            List<IProjectArea> projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES,
                    null);
            return projectAreas;
        } catch (TeamRepositoryException e) {
            // The underlying message is bound into the text as well as passed as the cause.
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
        List<IProjectArea> projectAreas = findProjectAreas(repo, config);
        // The alias is looked up without a repository URI, unlike the contributor lookups.
        IUuidAliasRegistry.IUuidAlias projectAreaAlias = lookupUuidAndAlias(projectAreaName);

        IProjectArea projectArea = null;
        // The first project area whose uuid matches the alias, or whose name equals
        // projectAreaName exactly, wins. Returns null when none matches.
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

}
