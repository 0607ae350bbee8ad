package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.aliases.UuidAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.common.IChangeSet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public abstract class RepoUtil {
    
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms, String proxy, String repoProtocol, String repoHost, String noProxy) throws FileSystemException {

        URI proxyURI;
        try {
            proxyURI = new URI(proxy);
            // A bare "host:port" such as "proxyhost:8080" parses with "proxyhost" as the scheme
            // and no host, so it is parsed again with the repository protocol in front to get a
            // real host and port.
            if(proxyURI.getScheme() != null && proxyURI.getHost() == null) // hack to force
                // the parsing of
                // host:port
                proxyURI = new URI(repoProtocol + "://" + proxy);
        } catch(URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }

        // The proxy must name a host and nothing else: a path, query or fragment makes it a syntax
        // error, and so does an empty host.
        if(proxyURI.getHost() == null || proxyURI.getHost().length() == 0 || proxyURI.getRawFragment() != null || (proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0) || proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_5, proxy));
        }
        // A proxy that names its own scheme must use the repository's protocol, compared ignoring
        // case; a proxy with no scheme is accepted.
        if(proxyURI.getScheme() != null && !proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        // noProxy is a comma-separated list of host suffixes. A match returns before any proxy
        // field is set on loginParms, so the connection goes direct.
        if(noProxy != null) {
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
                // Blank entries, such as those left by ",," or a trailing comma, are skipped. An
                // entry matches when it equals the repository host or is a whole dot-separated
                // suffix of it, ignoring case. For example, "b.c" matches "b.c" and "a.b.c" but
                // not "ab.c". If the entry is longer than the host, regionMatches gets a negative
                // offset and returns false, so charAt is never reached with a bad index.
                host = host.trim();
                int hostLen = host.length();
                if(hostLen != 0 && repoHost.regionMatches(true, repoHostLen - hostLen, host, 0, hostLen) && (hostLen == repoHostLen || repoHost.charAt(repoHostLen - hostLen - 1) == '.'))
                    return;
            }
        }

        // With no explicit port, the protocol's default port is used, for example 80 for http and
        // 443 for https. If the protocol has no default, the port stays -1.
        if(proxyURI.getPort() == -1) {

            try {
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

        // Without user info, the user name is null and the password is empty. With a user name but
        // no colon, the password is still empty, never null.
        String username = null;
        String password = "";
        String uinfo = proxyURI.getRawUserInfo();
        
        if (uinfo != null) {
            // Only the first colon splits the user name from the password, so the password may
            // itself contain colons.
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
        
        loginParms.proxyHost= proxyURI.getHost();
        loginParms.proxyPort = proxyURI.getPort();
        loginParms.proxyUserName = username;
        loginParms.proxyPassword = password;
    }
    
    /**
     * Percent-decodes a user-info part as UTF-8. A literal '+' is escaped first so URLDecoder
     * keeps it as '+' rather than turning it into a space. For example, "a+b%40c" becomes "a+b@c".
     */
    protected static String decode(String s) {

        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // should be impossible to get this exception
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves a selector by alias name first, then as a literal UUID. Returns null when it is
     * neither. With no configuration, only the UUID form is tried.
     */
    public static UUID lookupUuid(String selector) {
        //  Attempt to resolve the alias for the uuid...
        try {
            IScmClientConfiguration config = CommandLineCore.getConfig();
            if (config != null) {
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias.getUuid();
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        try {
            return UUID.valueOf(selector);
        } catch (IllegalArgumentException e) { }
        return null;
    }
    
    /**
     * Same order as lookupUuid. A literal UUID is wrapped in an alias with no repository, so it
     * will match any repository in uuidAndRepoMatches.
     */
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
            return new UuidAlias(UUID.valueOf(selector), null, null);
        } catch (IllegalArgumentException e) { }
        return null;
    }
    
    /**
     * Tries three things in order: an alias name, an alias recorded for this UUID in the given
     * repository, then a bare UUID alias with no repository. Returns null when the selector is
     * none of these.
     */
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
        try {
            try {
                if (config != null) {
                    IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByUuid(selector, repoUri);
                    return alias;
                }
            } catch (IUuidAliasRegistry.NoSuchAliasException e) {
            }
            IUuidAliasRegistry.IUuidAlias alias = new UuidAlias(UUID.valueOf(selector), null, null);
            return alias;

        } catch (IllegalArgumentException e) {
        }
        return null;
    }
    
    /**
     * Tries a string alias by name, then an alias by id within the repository, then a literal
     * UUID. Returns null when nothing matches.
     */
    public static IAlias lookupByIdOrAlias(String selector, String repoUri) {
        IAlias alias = null;
        IScmClientConfiguration config = CommandLineCore.getConfig();
        try {
            if (config != null)  {
                alias = config.getAliasRegistry().findStringAliasByName(selector);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }
        
        try {
            if (config != null)  {
                alias = config.getAliasRegistry().findAliasById(selector, repoUri);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e2) {
        }
        
        try {
            UUID uuid = UUID.valueOf(selector);
            return new UuidAlias(uuid, null, null);
        } catch (IllegalArgumentException e2) {
        }
        return null;
    }
    
    public static boolean uuidAndRepoMatches(UUID itemId, String repoUri, IUuidAliasRegistry.IUuidAlias uuidAlias) {
        ITeamRepository repo = getSharedRepository(repoUri, false);
        return uuidAndRepoMatches(itemId, repo, uuidAlias);
    }
    
    /**
     * A null alias never matches. An alias with the same UUID but no repository id matches any
     * repository; with a repository id, it matches only that repository.
     */
    public static boolean uuidAndRepoMatches(UUID itemId, ITeamRepository repo, IUuidAliasRegistry.IUuidAlias uuidAlias) {
        boolean uuidMatches = false;
        if (uuidAlias != null) {
            if (itemId.equals(uuidAlias.getUuid())) {
                uuidMatches = true;
                if (uuidAlias.getRepositoryId() != null) {
                    if (! repo.getId().equals(uuidAlias.getRepositoryId())) {
                        uuidMatches = false;
                    }
                }
            }
        }
        return uuidMatches;
    }
    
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
        // Delegates to the list form with one selector and returns the first result. An empty or
        // null result is reported as item not found.
        ChangeSetSyncDTO[] csList = findChangeSets(Collections.singletonList(csSelector), includeChanges, itemId, itemContext, repoUri, client, config);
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
        // Every selector must resolve by alias name or UUID. The first one that fails throws
        // before any server call is made. Ids keep the order of the selectors.
        List<String> csIdList = new ArrayList<String>(csSelectors.size());
        for (String csSelector : csSelectors) {
            IUuidAliasRegistry.IUuidAlias csItem = RepoUtil.lookupUuidAndAlias(csSelector);
            if (csItem == null) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
            }
            csIdList.add(csItem.getUuid().getUuidValue());
        }
        
        ParmsGetChangeSets parmsCS = new ParmsGetChangeSets();
        parmsCS.changeSetItemIds = csIdList.toArray(new String[csIdList.size()]);
        parmsCS.repositoryUrl = repoUri;
        parmsCS.settings = new ParmsResolveChangeSet();
        // Asking for changes also asks for folders in the change lists.
        if (includeChanges) {
            parmsCS.settings.includeChanges = true;
            parmsCS.settings.includeFoldersInChangeLists = true;
        }
       
        // set the context if specified
        if (itemId != null && itemId.length() > 0) {
            parmsCS.settings.context = new ParmsContext(itemContext, repoUri, itemId);
        }
       
        ChangeSetSyncDTO[] csDTOList = null;
        try {
            csDTOList = client.postGetChangeSets(parmsCS, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CS_FETCH_FAILURE, e, config.getWrappedErrorStream(), repoUri);
        }
       
       return csDTOList;
   }
   
   /**
    * Resolves the selector locally, then fetches the item. Both a bad selector and a missing item
    * throw item not found.
    */
   public static IChangeSet findChangeSet(String csSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
       IUuidAliasRegistry.IUuidAlias csItem = RepoUtil.lookupUuidAndAlias(csSelector);
       if (csItem == null) {
           throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
       }
       
       IChangeSet changeSet = (IChangeSet) RepoUtil.getItem(IChangeSet.ITEM_TYPE, csItem.getUuid(), repo, config);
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
        // Copies in 32 KiB chunks until read returns -1. The output stream is neither flushed nor
        // closed here.
        final int CHUNK_SIZE = 32 * 1024;
        byte[] bytes = new byte[CHUNK_SIZE];
        try {
            for (int len = in.read(bytes); len > -1; len = in.read(bytes)) {
                out.write(bytes, 0, len);
            }
        }
        finally {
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
        // A null or empty path returns false without asking the server.
        if (path == null || path.length() == 0) {
            return false;
        }
        String sandboxPath = getSandboxPath(path, client, config);
        return sandboxPath != null;
    }
    
    /**
     * @return Will return the sandbox path or null if not a shared sandbox.
     */
    public static String getSandboxPath(String path, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // One path is sent, so the only result is at index 0. An empty sandbox path means the path
        // is not shared.
        SandboxPathsResultDTO sandboxResult = getSandboxPaths(Collections.singletonList(path), client, config);
        ShareableDTO shareable = (ShareableDTO) sandboxResult.getPaths().get(0);
        if (shareable.getSandboxPath() == null || shareable.getSandboxPath().length() == 0) {
            return null;
        }
        return shareable.getSandboxPath();
    }
    
    public static SandboxPathsResultDTO getSandboxPaths(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        List<String> paths = new ArrayList<String>(pathSelectors.size());
        for (String path : pathSelectors) {
            // Relative paths are made absolute against the configuration before they are sent.
            ILocation pathLoc = SubcommandUtil.makeAbsolutePath(config, path);
            paths.add(pathLoc.toOSString());
        }
        ParmsSandboxPaths parmsPaths = new ParmsSandboxPaths();
        // Sandboxes that are not yet registered are also resolved, so an unregistered shared path
        // is still found.
        parmsPaths.includeNonRegisteredSandboxes = true;
        parmsPaths.pathsToResolve = paths.toArray(new String[paths.size()]);
    
        SandboxPathsResultDTO pathsResult = null;
        try {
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
        return getSandboxPathsAndRegister(Collections.singletonList(pathSelector), client, config);
    }
    
    /**
     * @param pathSelectors - The list of paths to resolve.
     * @return The shareables, one for each input path.
     */
    public static SandboxPathsResultDTO getSandboxPathsAndRegister(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        SandboxPathsResultDTO pathsResult = getSandboxPaths(pathSelectors, client, config);
        
        List<String> pathsToRegister = new ArrayList<String>();
        int count = 0;
        // This assumes the server returns one shareable per input path, in input order, since
        // count indexes pathSelectors for the error message. The first unshared path throws before
        // anything is registered.
        for (ShareableDTO shareable : pathsResult.getPaths()) {
            // If the shareable doesn't exist because the path is not shared, throw an InappropriateArgument
            if (shareable.getSandboxPath() == null || shareable.getSandboxPath().length() == 0) {
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, pathSelectors.get(count)));
            }
            // Several paths in one sandbox register that sandbox only once.
            if (!pathsToRegister.contains(shareable.getSandboxPath())) {
                pathsToRegister.add(shareable.getSandboxPath());
            }
            ++count;
        }
        
        SubcommandUtil.registerSandboxes(pathsToRegister.toArray(new String[pathsToRegister.size()]), client, config);
        
        return pathsResult;
    }
    
    /**
     * @param wsId
     *            - The id of the sandbox workspace, or null.
     * @return The list of shares in the current working dir.
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        ILocation currDir = new PathLocation(getCurrentWorkingDirectory(config));
        return getSharesInSandbox(wsId, currDir, client, config);
    }
    
    /**
     * @param pathLoc
     *            - The subpath to limit to.
     * @return The list of shares in the specified working dir and context.
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, ILocation pathLoc, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        List<ShareDTO> shareList = new ArrayList<ShareDTO>();
        
        // NOTE: this registers the sandbox
        getSandboxPathsAndRegister(Collections.singletonList(pathLoc.toOSString()), client, config);
        
        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        parmsRegSandboxes.computeFully = true;
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);
        
        for (SandboxDTO sandboxDTO : sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            IPath path = new Path(pathLoc.toOSString());
            if (sandboxPath.isPrefixOf(path)) {
                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();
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
                        return -sharePath1.compareTo(sharePath2);
                    }
                    
                });
                    
                // A non-null wsId keeps only shares from that workspace; null keeps shares from
                // every workspace.
                for (ShareDTO shareDTO : sortedDTOs) {
                    if (wsId != null && ! wsId.equals(shareDTO.getContextItemId())) {
                        continue;
                    }
                    
                    PathDTO pathDTO = shareDTO.getPath();
                    String[] pathSegs = (String[]) pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                    IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(pathSegs));
                    // A share is kept if it contains the path or lies beneath it. This covers both
                    // a directory inside a share and a directory that holds several shares.
                    if (sharePath.isPrefixOf(path) || path.isPrefixOf(sharePath)) {                            
                        shareList.add(shareDTO);
                    }
                }
            }
        }
        
        return shareList;
    }
    
    /**
     * Gets the components in the current working dir and context.
     * 
     * @return The map of component id to component names.
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        ILocation currDir = new PathLocation(getCurrentWorkingDirectory(config));
        return getComponentsInSandbox(wsId, currDir, client, config);
    }
    
    /**
     * Gets the components in the specified working dir and context.
     * 
     * @return The map of component id to component names.
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, ILocation currDir, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        Map<String, String> compList = new HashMap<String, String>();
        
        List<ShareDTO> shareDTOList = getSharesInSandbox(wsId, currDir, client, config);
        for (ShareDTO shareDTO : shareDTOList) {
            // Each component is listed once, with the name from the first share seen for it.
            if (! compList.containsKey(shareDTO.getComponentItemId())) {
                compList.put(shareDTO.getComponentItemId(), shareDTO.getComponentName());
            }
        }
        
        return compList;
    }
    
    public static List<ISandboxWorkspace> findWorkspacesInSandbox(IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        IPath currDir = getCurrentWorkingDirectory(config);
        return findWorkspacesInSandbox(client, currDir, config);
    }
}
