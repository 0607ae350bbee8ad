package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.LightweightEventSource;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.daemon.trace.DaemonTraceConfigurator;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.internal.utils.IFSDaemon;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangedComponentCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsHistoryReference;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPreOperationRefresh;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncViewFilters;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.IDaemonHandle;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationWithUncheckedInChangesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.StatisticsUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.filesystem.cli.core.subcommands.IApplicationEndListener;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.MutuallyExclusiveGroup;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.SimpleGroup;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Provides common simple utilities for use by the subcommands. These utilities
 * should be very simple and light weight.
 */
public abstract class SubcommandUtil {
    /**
     * The length of a queriable UUID
     */
    private static final int UUID_LENGTH = UUID.generate()
            .getUuidValue().length();

    private static Log logger = LogFactory.getLog(SubcommandUtil.class
            .getName());

    /**
     * One static source shared by every caller in the process.
     */
    private static final LightweightEventSource<IPropertyChangeEvent> eventSource = new LightweightEventSource<IPropertyChangeEvent>();

    public static final String PROPERTY_WORKSPACE_ROOT = "com.ibm.team.filesystem.cli.core.WorkspaceRoot"; //$NON-NLS-1$

    /**
     * Sent through eventSource. The only property fired in this class is PROPERTY_WORKSPACE_ROOT,
     * whose value is a File.
     */
    public static interface IPropertyChangeEvent extends ILightweightEvent {
        /**
         * Returns the name of the property that was changed.
         */
        public String getPropertyName();

        /**
         * Returns the property value.
         */
        public <T> T getPropertyValue();
    }

    /**
     * Its length sets how much text sanitizeText keeps when it truncates.
     */
    private static String ELLIPSIS = Messages.SubcommandUtil_25;
    /**
     * Used both to read escapes in selectors and to write SQL escapes in the result.
     */
    private static final char ESCAPE_CHAR = '\\';

    /**
     * Canonicalize f
     *
     * @param f
     * @return
     * @throws FileSystemException
     */
    public static File canonicalize(File f) throws FileSystemException {
        try {
            return f.getCanonicalFile();
        } catch (IOException ex) {
            throw StatusHelper
                    .failure(NLS.bind(Messages.SubcommandUtil_0, f), ex);
        }
    }

    /**
     * Canonicalize a path
     *
     * @param path
     * @return
     * @throws FileSystemException
     */
    public static String canonicalize(String path) throws FileSystemException {
        String resolved;
        try {
            resolved = ManagedFileStore.getResolvedPath(path);
        } catch (CoreException e) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_0,
                    path), e);
        }
        // A null from the resolver is a failure too, reported without a cause.
        if (resolved == null) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_0,
                    path), null);
        }
        return resolved;
    }

    /**
     * Add the standard credential options to the options
     *
     * @param options
     * @throws ConflictingOptionException
     */
    public static void addCredentialsToOptions(Options options)
            throws ConflictingOptionException {
        addCredentialsToOptions(options, false /* credentials are not required */);
    }

    public static MutuallyExclusiveGroup getCredentialsGroup(boolean areCredentialsRequired) {
        /*
         * Username and password
         */
        SimpleGroup userNameGrp = new SimpleGroup(areCredentialsRequired);
        userNameGrp.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP, true);
        userNameGrp.addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP, true);

        /*
         * Username and password file
         */
        SimpleGroup passwdFileGrp = new SimpleGroup(areCredentialsRequired);
        passwdFileGrp.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP, true);
        passwdFileGrp.addOption(CommonOptions.OPT_PASSWORD_FILE, CommonOptions.OPT_PASSWORD_FILE_HELP, true);

        /*
         * Certificate file and password
         */
        SimpleGroup certGrp = new SimpleGroup(areCredentialsRequired);
        certGrp.addOption(CommonOptions.OPT_CERTIFICATE_FILE, CommonOptions.OPT_CERTIFICATE_FILE_HELP, true);
        certGrp.addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP, true);

        SimpleGroup smartCardGroup = new SimpleGroup(areCredentialsRequired);
        smartCardGroup.addOption(CommonOptions.OPT_SMART_CARD, CommonOptions.OPT_SMART_CARD_HELP, true);
        smartCardGroup.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP, true);

        SimpleGroup kerberosGroup = new SimpleGroup(areCredentialsRequired);
        kerberosGroup.addOption(CommonOptions.OPT_KERBEROS, CommonOptions.OPT_KERBEROS_HELP, true);

        SimpleGroup integratedWindowsGroup = new SimpleGroup(areCredentialsRequired);
        integratedWindowsGroup.addOption(CommonOptions.OPT_INTEGRATED_WINDOWS, CommonOptions.OPT_INTEGRATED_WINDOWS_HELP, true);

        // The logon alternatives are mutually exclusive.
        // We're using an extra level of grouping since some of the alternatives are bundles of options.
        MutuallyExclusiveGroup grp = new MutuallyExclusiveGroup();

        // Exactly one alternative may be used. Options such as username belong to several groups,
        // so the group that applies depends on the other option given.
        grp.addOption(userNameGrp);
        grp.addOption(passwdFileGrp);
        grp.addOption(certGrp);
        grp.addOption(smartCardGroup);
        grp.addOption(kerberosGroup);
        grp.addOption(integratedWindowsGroup);

        // The group is hidden from help unless credentials are required.
        grp.hide(areCredentialsRequired ? false : true);
        return grp;
    }

    /**
     * Add the standard credential options to the options
     *
     * @param options The options object to have the credentials added to it
     * @param areCredentialsRequired A flag that indicates if we should enforce the constraint that
     *        at least one of these options need to be supplied.
     * @throws ConflictingOptionException
     */
    public static void addCredentialsToOptions(Options options, boolean areCredentialsRequired) throws ConflictingOptionException {
        // Without new-style help, every option is added flat with no grouping.
        // areCredentialsRequired has no effect in that branch.
        if (options.getSupportsNewHelp()) {
            options.addOption(getCredentialsGroup(areCredentialsRequired));
        } else {
            options.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP)
            .addOption(CommonOptions.OPT_PASSWORD, CommonOptions.OPT_PASSWORD_HELP)
            .addOption(CommonOptions.OPT_PASSWORD_FILE, CommonOptions.OPT_PASSWORD_FILE_HELP)
            .addOption(CommonOptions.OPT_CERTIFICATE_FILE, CommonOptions.OPT_CERTIFICATE_FILE_HELP)
            .addOption(CommonOptions.OPT_SMART_CARD, CommonOptions.OPT_SMART_CARD_HELP)
            .addOption(CommonOptions.OPT_KERBEROS, CommonOptions.OPT_KERBEROS_HELP)
            .addOption(CommonOptions.OPT_INTEGRATED_WINDOWS, CommonOptions.OPT_INTEGRATED_WINDOWS_HELP);
        }
    }

    /**
     * Add the standard repo locator + credential options to the options
     *
     * @param options
     * @throws ConflictingOptionException
     */
    public static void addRepoLocationToOptions(Options options)
            throws ConflictingOptionException {
        addRepoLocationToOptions(options, false /* repo URI is not required */, false /* repo credentials are not required*/);
    }

    /**
     * Add the standard repo locator + credential options to the options.
     *
     * @param options
     * @param isRepoUriRequired
     * @param areCredentialsRequired
     * @throws ConflictingOptionException
     */
    public static void addRepoLocationToOptions(Options options, boolean isRepoUriRequired, boolean areCredentialsRequired)
            throws ConflictingOptionException {
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP, isRepoUriRequired);
        addCredentialsToOptions(options, areCredentialsRequired);
    }

    /**
     * Find the ancestor of 'path' that has a metadata root
     *
     * @param path
     * @return the ancestor that has a metadata root or null if
     *         not such ancestor exists
     * @throws FileSystemException
     */
    public static File findAncestorCFARoot(String path)
            throws FileSystemException {
        return findAncestorCFARoot(new File(path));
    }

    /**
     * Find the ancestor of 'file' that has a metadata root. If the file is a symbolic link,
     * the search starts at its parent.
     *
     * @param file Start looking here
     * @return the ancestor that has a metadata root or null if
     *         not such ancestor exists
     * @throws FileSystemException
     */
    public static File findAncestorCFARoot(File file)
            throws FileSystemException {
        File ancestor = null;
        File parentFile = null;

        // If this is a symbolic link we must not follow it.
        try {
            parentFile = file.getParentFile();
            // A bare relative name such as "foo" has no parent File. Removing its only segment
            // gives the empty path, whose File canonicalizes to the process working directory.
            if (parentFile == null) {
                IPath segmented = new Path(file.getPath());
                parentFile = segmented.removeLastSegments(1).toFile();
            }
            // Only the parent is canonicalized and the last name is re-attached. A symbolic link
            // in the last segment therefore stays unresolved and can be detected below.
            ancestor = new File(parentFile.getCanonicalFile(), file.getName());
            ResourceType resourceType = getResourceType(new Path(ancestor.getPath()), null);
            // For a symbolic link, the search starts at its parent, so metadata behind the link
            // target is never found through it.
            if (resourceType == ResourceType.SYMBOLIC_LINK) {
                ancestor = parentFile;
            }
        } catch (IOException ex) {
            throw StatusHelper.failure(NLS.bind(
                    Messages.SubcommandUtil_2, parentFile), ex);
        }

        // Now keep going up the tree
        while (ancestor != null) {
            boolean foundMetadataRoot = false;
            for (String name : Constants.METADATA_ROOT_NAMES) {
                File metadir = new File(ancestor, name);
                // A metadata folder only counts if it is a readable and writable directory. One
                // that fails these checks is ignored, and the search continues upward.
                if (metadir.exists() && metadir.isDirectory()
                        && metadir.canRead() && metadir.canWrite()) {
                    foundMetadataRoot = true;
                    break;
                }
            }

            if (foundMetadataRoot)
                break;

            ancestor = ancestor.getParentFile();
        }

        if (ancestor == null) {
            ///Nothing was found.
            return null;
        }
        try {
            // The result is canonical, so callers can compare it to other canonical files with
            // equals.
            return ancestor.getCanonicalFile();
        } catch (IOException ex) {
            throw StatusHelper.failure(NLS.bind(
                    Messages.SubcommandUtil_2, ancestor), ex);
        }
    }

    /**
     * Find the CFA root for a path. The resolved path must exist and must itself be the root
     * of a CFA.
     *
     * @param path
     * @return the CFA root
     * @throws FileSystemException
     */
    public static File findNamedAncestorCFARoot(String path) throws FileSystemException {
        String cfaRootPath;
        File cfaRoot;
        try {
            cfaRootPath = ManagedFileStore.getResolvedPath(path);
            if (cfaRootPath == null)
                throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_3, path), null);
            cfaRoot = new File(cfaRootPath);
        } catch (CoreException e) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_3, path), e);
        }

        // Make sure the specified location exists
        if (!exists(new Path(cfaRootPath), null)) {
            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandUtil_4, path));
        }

        File ancestor = findAncestorCFARoot(cfaRoot.getAbsolutePath());
        if (ancestor == null) {
            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.SubcommandUtil_5,
                    cfaRoot.getAbsolutePath()));
        }

        // The resolved path must itself be the root. A path inside a copy file area finds the
        // outer root instead and is rejected here.
        if (!cfaRoot.equals(ancestor)) {
            throw StatusHelper.misconfiguredLocalFS(NLS.bind(
                    Messages.SubcommandUtil_6,
                    cfaRoot.getAbsolutePath(), ancestor.getAbsolutePath()));
        }

        return cfaRoot;
    }

    /**
     * Initialize the Eclipse workspace root to the specified location
     *
     * @param requested
     * @throws FileSystemException
     */
    public static void initializeEclipseWorkspaceRoot(File requested) throws FileSystemException {
        Location cfa = Platform.getInstanceLocation();
        // The instance location can be set only once per process. A second call is reported as an
        // internal error, not ignored.
        if (cfa.isSet())
            throw StatusHelper.internalError(Messages.SubcommandUtil_7);

        String pathString = requested.getAbsolutePath();
        URL newCFA;
        try {
            newCFA = new URL("file", null, pathString); //$NON-NLS-1$
        } catch (MalformedURLException ex) {
            throw StatusHelper.internalError(Messages.SubcommandUtil_8);
        }
        // The second argument asks for a lock. False means another process holds this location,
        // which is reported as the area being in use.
        boolean locked = cfa.setURL(newCFA, true);
        if (!locked) {
            throw StatusHelper.cfaInUse(newCFA);
        }

        // Fired only after the location is set and locked. Listeners receive the File exactly as
        // passed, not the absolute form used for the URL.
        eventSource.fireEvent(new SubcommandUtil.IPropertyChangeEvent() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getPropertyValue() {
                return (T)requested;
            }

            @Override
            public String getPropertyName() {
                return PROPERTY_WORKSPACE_ROOT;
            }

        });
    }

    /**
     * Return the Eclipse workspace root
     *
     * @return
     * @throws FileSystemException
     */
    public static File getEclipseWorkspaceRoot() throws FileSystemException {
        Location root = Platform.getInstanceLocation();
        // Fails if the location was never set, rather than returning a default.
        if (!root.isSet()) {
            throw StatusHelper.internalError(Messages.SubcommandUtil_ROOT_UNSET_ERROR);
        }
        return new File(root.getURL().getFile());
    }

    /**
     * Test to make sure the eclipse workspace has been set
     *
     * @return true/false
     */
    public static boolean isEclipseWorkspaceRootSet() {
        Location cfa = Platform.getInstanceLocation();
        return cfa.isSet();
    }

    /**
     * Given a sandbox and a current working directory, return the roots of the shares that are affected
     * based on the caller's current working directory.
     * <p>
     * If the cwd is the sandbox root, every share of the sandbox is returned with its root folder.
     * Otherwise only the share containing the cwd is returned, with the cwd as its root.
     *
     * @param sandbox involved
     * @param cwd caller's working directory.
     * @throws FileSystemException
     */
    public static Map<IShare, List<IShareable>> getAffectedShareRoots(ISandbox sandbox, ILocation cwd) throws FileSystemException {
        Map<IShare, List<IShareable>> roots = new HashMap<IShare, List<IShareable>>();

        // When the caller stands at the sandbox root, every share is returned with its root
        // folder. Otherwise only the share holding cwd is returned, and cwd is its root.
        if (sandbox.getRoot().equals(cwd)) {
            // optimize for most common case
            IShare[] shares = sandbox.allShares(null);
            for (int i = 0; i < shares.length; i++) {
                List<IShareable> rootsPerURI = roots.get(shares[i]);
                if (rootsPerURI == null) {
                    rootsPerURI = new LinkedList<IShareable>();
                }
                rootsPerURI.add(shares[i].getSandbox().findShareable(
                        shares[i].getPath(), ResourceType.FOLDER));
                roots.put(shares[i], rootsPerURI);
            }
        } else  {
            // Select just the provided scope
            IRelativeLocation relativeCwd = makeRelativeToCFARoot(sandbox.getRoot(), cwd);
            IShareable changeRoot = sandbox.findShareable(relativeCwd, ResourceType.FOLDER);
            IShare share = changeRoot.getShare(null);
            if (share == null) {
                throw StatusHelper
                        .misconfiguredLocalFS(NLS
                                .bind(Messages.SubcommandUtil_10,
                                        cwd));
            }
            // This list is immutable, unlike the LinkedLists built in the root case, so callers
            // must not add to the returned lists.
            roots.put(share, Collections.singletonList(changeRoot));
        }
        return roots;
    }

    /**
     * Discover an instance of the exception that was the source of a TeamRepositoryException
     *
     * @param type The exception class that should be discovered, this should <b>NOT</b> be a runtime exception
     * @param e
     * @return The found exception or null if one could not be found.
     */
    public static <T> T findExceptionByType(Class<T> type, TeamRepositoryException e) {
        Throwable cause = e;

        // Bounds the walk in case the cause chain loops. The post-increment test lets the body run
        // 102 times, so at most the exception itself and 101 causes are checked. A null cause ends
        // the search with null.
        int tries = 0; //Avoid infinite loops
        do {
            if (cause == null)
                return null;

            if (type.isInstance(cause))
                return type.cast(cause);

            cause = cause.getCause();
        } while (tries++ <= 100);

        return null;
    }

    /**
     * Add the item toAdd to the map. The value is assumed to be a list of some
     * kind and this creates one if there is not list present.
     */
    public static <K, V> void addToMapOfLists(Map<K, List<V>> container,
            K key, V toAdd) {
        List<V> list = container.get(key);
        if (list == null) {
            list = new LinkedList<V>();
            container.put(key, list);
        }
        list.add(toAdd);
    }

    /**
     * Add the item toAdd to the map. The value is assumed to be a Set of some
     * kind and this creates a collection if there is not one present.
     */
    public static <K, V> void addToMapOfSets(Map<K, Set<V>> container,
            K key, V toAdd) {
        Set<V> list = container.get(key);
        if (list == null) {
            list = new HashSet<V>();
            container.put(key, list);
        }
        list.add(toAdd);
    }

    /**
     * Make a relative path to the cwd that is relative to the CFA rooted at
     * cfaRoot
     */
    public static IRelativeLocation makeRelativeToCFARoot(ILocation cfaRoot, ILocation cwd) {
        // cwd must be cfaRoot or below it.
        if (!cfaRoot.isPrefixOf(cwd)) {
            throw new IllegalArgumentException(Messages.SubcommandUtil_12);
        }
        return cwd.getLocationRelativeTo(cfaRoot);
    }

    public static void displaySelectorException(RepoUtil.SelectorException e, IScmClientConfiguration config) {
        IndentingPrintStream err = config.getWrappedErrorStream();
        // An ambiguous selector is always a single one.
        if (e.isSelectorAmbiguous()) {
            assert !e.hasMultipleSelectors();
            err.println(NLS.bind(Messages.SubcommandUtil_13, e.getSelector()));
        }
        else if (e.isSelectorUnmatched()) {
            boolean hasMultipleSelectors = e.hasMultipleSelectors();
            if (hasMultipleSelectors) {
                err.println(getUnmatchedSelectorMsg(hasMultipleSelectors, e.getType(), getPluralizedList(e.getSelectors()).toString()));
            }
            else {
                err.println(getUnmatchedSelectorMsg(hasMultipleSelectors, e.getType(), e.getSelector()));
            }
        }
        // Possibilities are listed whether the selector was ambiguous, unmatched or neither.
        if (e.getPossibilities() != null && e.getPossibilities().size() > 0) {
            err.println(Messages.SubcommandUtil_16);
            IndentingPrintStream errPoss = err.indent();
            for(IItem item : e.getPossibilities()) {
                errPoss.println(
                        AliasUtil.selector(
                                getNameOf(item),
                                item.getItemId(),
                                e.getItemRepoUri(item),
                                e.getType()));
            }
        }
    }

    public static void displayAmbiguousSelectorException(String selector, List<ItemInfo> items, IScmClientConfiguration config) {
        IndentingPrintStream err = config.getWrappedErrorStream();
        err.println(NLS.bind(Messages.SubcommandUtil_13, selector));
        if (items.size() > 0) {
            err.println(Messages.SubcommandUtil_16);
            IndentingPrintStream errPoss = err.indent();
            for(ItemInfo item : items) {
                // item.getId() must be valid UUID text for UUID.valueOf.
                String itemSelector = AliasUtil.selector(
                        item.getName(),
                        UUID.valueOf(item.getId()),
                        item.getRepoUri(),
                        item.getItemType());
                String errorMsgForItemAmbiguity;
                // Extra info is shown only when present and non-empty.
                if (item.getAdditionalInfo() != null && !item.getAdditionalInfo().isEmpty())
                    errorMsgForItemAmbiguity = NLS.bind(Messages.AliasUtil_5, itemSelector, item.getAdditionalInfo());
                else
                    errorMsgForItemAmbiguity = NLS.bind(Messages.AliasUtil_3, itemSelector);
                errPoss.println(errorMsgForItemAmbiguity);
            }
        }
    }

    private static String getUnmatchedSelectorMsg(boolean hasMultipleSelectors, RepoUtil.ItemType type, String selector)
    {
        String msg = null;
        switch (type) {
        case WORKSPACE:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedWorkspaceSelectors : Messages.SubcommandUtil_UnmatchedWorkspaceSelector;
            break;
        case STREAM:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedStreamSelectors : Messages.SubcommandUtil_UnmatchedStreamSelector;
            break;
        case COMPONENT:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedComponentSelectors : Messages.SubcommandUtil_UnmatchedComponentSelector;
            break;
        case CHANGESET:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedChangeSetSelectors : Messages.SubcommandUtil_UnmatchedChangeSetSelector;
            break;
        case SNAPSHOT:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedSnapshotSelectors : Messages.SubcommandUtil_UnmatchedSnapshotSelector;
            break;
        case BASELINE:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedBaselineSelectors : Messages.SubcommandUtil_UnmatchedBaselineSelector;
            break;
        case VERSIONABLE:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UNMATCHED_VERSIONABLE_SELECTORS : Messages.SubcommandUtil_UNMATCHED_VERSIONABLE_SELECTOR;
            break;
        case CONTRIBUTOR:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedContributorSelectors : Messages.SubcommandUtil_UnmatchedContributorSelector;
            break;
        case WORKITEM:
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedWorkItemSelectors : Messages.SubcommandUtil_UnmatchedWorkItemSelector;
            break;
        default:
            // Unlisted types use a generic message that also names the type, so the binding has a
            // second argument.
            msg = hasMultipleSelectors ? Messages.SubcommandUtil_UnmatchedSelectors : Messages.SubcommandUtil_UnmatchedSelector;
            return NLS.bind(msg, selector, type.getType());
        }
        return NLS.bind(msg, selector);
    }

    private static StringBuffer getPluralizedList(Collection<String> selectors) {
        StringBuffer toReturn = new StringBuffer();
        boolean needsComma = false;
        // The separator goes between entries only. For example, "a", "b", "c" gives "a",
        // separator, "b", separator, "c".
        for (String selector : selectors) {
            if (needsComma) {
                toReturn.append(Messages.SubcommandUtil_19);
            }
            needsComma = true;
            toReturn.append(selector);
        }
        return toReturn;
    }

    private static String getNameOf(IItem item) {
        IItemType type = item.getItemType();
        if (IComponent.ITEM_TYPE.equals(type)) {
            return ((IComponent) item).getName();
        } else if (IWorkspace.ITEM_TYPE.equals(type)) {
            return ((IWorkspace) item).getName();
        } else if (IChangeSet.ITEM_TYPE.equals(type)) {
            // A change set has no name, so its comment stands in for it.
            return ((IChangeSet) item).getComment();
        } else if (IBaselineSet.ITEM_TYPE.equals(type)) {
            return ((IBaselineSet) item).getName();
        } else if (IBaseline.ITEM_TYPE.equals(type)) {
            return ((IBaseline) item).getName();
        }
        // Types without a case here cannot be shown and raise a RuntimeException.
        throw new RuntimeException(NLS.bind(Messages.SubcommandUtil_20, type));
    }

    public static String sanitizeText(String str, int length, boolean includeEllipsis) {
        String result = sanitizeText(str);
        if (result.length() > length) {
            if (includeEllipsis) {
                // Keeps the result exactly length characters long by leaving room for the
                // ellipsis. For example, with length 10 and an ellipsis of n characters, 10 - n
                // characters of text are kept. When truncating, length must be at least the
                // ellipsis length, or subSequence is given a negative end.
                return result.subSequence(0, length-ELLIPSIS.length()) + ELLIPSIS;
            }
            return result.subSequence(0, length).toString();
        }
        return result;
    }

    /**
     * Replace line separators with periods and convert newline and line feed
     * characters to periods.
     *
     * @param text
     * @return the sanitized text
     */
    public static String sanitizeText(String text) {
        // The two-character pair is replaced before the single characters, so a Windows line break
        // becomes one period instead of two.
        String result = text.replace("\r\n", "."); //$NON-NLS-1$ //$NON-NLS-2$
        result = result.replace('\r', '.');
        result = result.replace('\n', '.');
        return result;
    }

    public static String sanitizeHTMLText(String str) {
        String[] CHARS    = { "<",   ">",  "&",   "^",    "~",     "\"",  "\t"};
        String[] ENTITIES = { "&lt;", "&gt;", "&amp;", "&circ;", "&tilde;", "&quot;", "&#09;"};


        String result = str;
        if (result != null && result.length() > 0) {
            // Replaces each entity with its character in one pass per entity, in array order.
            // "&amp;" is handled after "&lt;" and "&gt;", so "&amp;lt;" ends as "&lt;" and is not
            // decoded further into "<". A null or empty input is returned as is.
            for (int i = 0; i < ENTITIES.length; i++) {
                result = result.replace(ENTITIES[i], CHARS[i]);
            }
        }
        return result;
    }


    /**
     * Return the IShareable for the share.
     *
     * @param share
     * @return the IShareable for the sharing info
     */
    public static IShareable makeShareable(IShare share) {
        return share.getShareable();
    }

    /**
     * Create a ILocation from a path (which we assume is a proper path) and find the corresponding
     * cfa root that is the parent of path.
     *
     * @param config
     * @param path This must be a proper path. For example, a//b would result in an incorrect value since no path manipulations
     *        are performed.
     * @return An ILocation that is relative to the CFA or <code>null</code> if one could not be found
     * @throws FileSystemException
     */
    public static IRelativeLocation makePath(IScmClientConfiguration config, String path) throws FileSystemException {
        ILocation absolute = makeAbsolutePath(config, path);
        File cfaRoot = findAncestorCFARoot((File)absolute.getAdapter(File.class));
        // Returns null outside any copy file area, instead of throwing.
        if(cfaRoot == null) {
            return null;
        }
        return absolute.getLocationRelativeTo(new PathLocation(cfaRoot.getAbsolutePath()));
    }

    /**
     * Take the cwd and path to create an absolute path.
     *
     * @param config
     * @param pathStr
     * @return
     * @throws FileSystemException
     */
    public static ILocation makeAbsolutePath(IScmClientConfiguration config, String pathStr) throws FileSystemException {
        String cwd = config.getContext().getCurrentWorkingDirectory();
        return makeAbsolutePath(cwd, pathStr);
    }

    /**
     * @param cwd
     * @param pathStr
     * @return a local location for the given parameters.
     * @throws FileSystemException
     */
    public static ILocation makeAbsolutePath(String cwd, String pathStr) throws FileSystemException {
        return makeAbsolutePath(new File(cwd), pathStr);

    }
    /**
     * Given a path, find the sandbox that it is contained with
     * @param path The path of interest
     * @return the sandbox, if one could not be found null is returned
     * @throws FileSystemException
     */
    public static ISandbox findSandboxContaining(ILocation path)
            throws FileSystemException {
        File cfaRoot = findAncestorCFARoot((File) path.getAdapter(File.class));
        // null means no enclosing copy file area was found.
        if(cfaRoot == null) {
            return null;
        }

        ISandbox sandbox = new Sandbox(new PathLocation(
                cfaRoot.getAbsolutePath()));

        // Give opening the sandbox and registering the sandbox separate error messages
        try {
            // Checked before registering, so a folder with readable metadata that is not a copy
            // file area gets a reading error instead of a registration error.
            if (!SharingManager.getInstance().isExistingCopyFileArea(sandbox.getRoot(), false)) {
                throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_ERROR_READING_SANDBOX,
                        cfaRoot.getAbsolutePath()), null);
            }
            SharingManager.getInstance().register(sandbox, true, null);
        } catch (CopyFileAreaLockedByOtherProcess ex) {
            throw StatusHelper.cfaInUse(NLS.bind(Messages.SubcommandUtil_RegistrationFailedSandboxIsLocked,
                    cfaRoot.getAbsolutePath()));
        } catch (FileSystemException e) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_ERROR_OPENING_SANDBOX,
                    cfaRoot.getAbsolutePath()),e);
        }
        return sandbox;
    }

    /**
     * Take the cwd + all the paths to make all the paths absolute
     *
     * @param config
     * @param strPaths
     * @return the absolute paths
     * @throws FileSystemException
     */
    public static List<ILocation> makeAbsolutePaths(IScmClientConfiguration config,
            List<String> strPaths)
                    throws FileSystemException {
        List<ILocation> paths = new ArrayList<ILocation>(
                strPaths.size());

        File fileRoot = new File(config.getContext().getCurrentWorkingDirectory());
        for (String str : strPaths) {
            ILocation absolute = makeAbsolutePath(fileRoot, str);
            paths.add(absolute);
        }
        return paths;
    }

    /**
     * Take the cwd path to a 'proper' path and make it absolute
     *
     * @param fileRoot
     * @param strPath
     * @return an absolute path
     * @throws FileSystemException
     */
    private static ILocation makeAbsolutePath(File fileRoot, String strPath) throws FileSystemException {

        // Only the folder part is canonicalized, and the last segment is re-attached as written. A
        // symbolic link or a missing file at the end is therefore kept rather than resolved. For
        // example, cwd /w with "src/x.txt" gives /w/src/x.txt.
        Path path = new Path(strPath);
        IPath parentPath = path.removeLastSegments(1);
        // parentPath is really the directory component of strPath, the last
        // segment
        // may actually be a filename.
        // Unfortunately, there is no general cross-OS way to determine if this
        // is the
        // case so we will always convert the segment to a File

        File file = parentPath.toFile();
        File absolute = null;
        // An absolute input ignores fileRoot.
        if (file.isAbsolute()) {
            absolute = file;
        } else {
            absolute = new File(fileRoot, file.getPath());
        }
        try {
            File canonical = absolute.getCanonicalFile();
            // An empty path has no last segment and yields just the canonical folder.
            if (path.lastSegment() != null) {
                // there is a last segment -- its a filename
                canonical = new File(canonical, path.lastSegment());
            }
            return new PathLocation(canonical.getAbsolutePath());
        } catch (IOException ex) {
            throw StatusHelper.failure(NLS.bind(
                    Messages.SubcommandUtil_0,
                    parentPath.toOSString()), null);
        }
    }

    /**
     * If null is passed in the user's default config directory is used. Otherwise the
     * passed path is canonicalized and a config directory is created for it.
     *
     * @param requestedPath The config root
     * @return config root
     * @throws FileSystemException
     */
    public static FileSystemCore.UserConfigDir getConfigRoot(String requestedPath)
            throws FileSystemException {
        // null selects the default config directory, and an IOException there is rethrown as a
        // FileSystemException.
        if(requestedPath == null) {
            try {
                return ScmClientConfiguration.getDefaultConfigDirectory();
            } catch(IOException ex) {
                throw new FileSystemException(ex);
            }
        }

        // A given path is canonicalized first, so different spellings of one folder share a config
        // root.
        File canonicalized = canonicalize(new File(requestedPath));
        return new FileSystemCore.UserConfigDir(canonicalized, false);
    }

    /**
     * Output a line with elapsedTime since ctx was created
     *
     * @param ctx
     * @param label
     * @param ps
     */
    public static void printDebugTiming(IExecutionContext ctx, String label,
            PrintStream ps) {
        // Prints the label and the milliseconds since the execution context started.
        ps.println(label + ": " + (System.currentTimeMillis() - ctx.getStartTime())); //$NON-NLS-1$
    }

    /**
     * Extract the hierarchy of the given sub command into a string with each
     * segment separated by a space. Ex. Suppose we define the subcommands
     * junit, junit run, and cvs. Then, if we passed the definition for junit
     * run the string "junit run" would be returned.
     */
    public static CharSequence getExecutionString(ISubcommandDefinition defn) {
        List<ISubcommandDefinition> ancestors = defn.getAncestors();
        StringBuffer buf = new StringBuffer();
        // Ancestors come before the command itself, each followed by one space, and nothing trails
        // the last name.
        for (ISubcommandDefinition ancestor : ancestors) {
            buf.append(ancestor.getFullSubcommandName());
            buf.append(" "); //$NON-NLS-1$
        }
        buf.append(defn.getFullSubcommandName());
        return buf;
    }

    /**
     * Gets the subcommand definition for the specified command.
     *
     * @param config
     * @param subCommandClass
     * @return ISubcommandDefinition
     */
    public static ISubcommandDefinition getClassSubCommandDefn(
            IClientConfiguration config, Class<?> subCommandClass) {
        Collection<ISubcommandDefinition> defns = config
                .getSubcommandLoader().getAllDefinitions();
        for (ISubcommandDefinition defn : defns) {
            // Deprecated definitions are skipped, so a class used only by a deprecated entry is
            // not found.
            if (defn.isDeprecated()) {
                continue; // Skip deprecated subcommands
            }
            String className = defn.getAttr("class"); //$NON-NLS-1$
            if (className != null
                && className.equals(subCommandClass.getName())) {
                return defn;
            }
        }
        // Reached when no definition's "class" attribute names this class.
        throw new IllegalArgumentException(
                "Unable to find subcommand definition for class: " //$NON-NLS-1$
                        + subCommandClass.getName());
    }

    /**
     * Add a property change listener
     *
     * @param l
     */
    public static void addPropertyChangeListener(
            ILightweightEventListener<IPropertyChangeEvent> l) {
        eventSource.addListener(l);
    }


    /**
     * Start or connect to a daemon for the command
     *
     * @param sandboxes The sandboxes to operate on
     * @param config The command configuration
     * @return A connected rest client
     * @throws FileSystemException
     */
    public static IFilesystemRestClient startDaemon(ISandbox[] sandboxes, IScmClientConfiguration config) throws FileSystemException {
        return startDaemon(IFilesystemRestClient.class, sandboxes, config);
    }

    /**
     *
     * @param type The interface to resolve
     * @param sandboxes The sandboxes to register
     * @param config The command configuration
     * @return A connected proxy to a daemon
     * @throws FileSystemException
     */
    @SuppressWarnings("unchecked")
    public static <T> T startDaemon(Class<?>type, ISandbox[] sandboxes, IScmClientConfiguration config) throws FileSystemException {
        IFSDaemon daemon = null;
        // A remote context means a daemon is already running for this command, so it is reached on
        // its port and is never started.
        if (!config.getContext().isLocal()) {
            daemon = (IFSDaemon)config.getContext().getRemoteObject();
        }

        // config must be a ScmClientConfiguration. Several methods here cast to it and fail with
        // ClassCastException otherwise.
        DaemonRegistry registry = new DaemonRegistry(((ScmClientConfiguration)config).getConfigDirectory());

        Object service;
        if (daemon == null) {
            // Local mode may run the daemon in this process and may start a new one.
            Discovery2.DiscoveryParams discoverParams =
                    new Discovery2.DiscoveryParams().setDaemonRegistry(registry)
                                                    .setInterface(type)
                                                    .setRunInProcess(true)
                                                    .setAllowStart(true);
            // Only the first sandbox steers discovery. Any other sandboxes are registered later
            // through registerSandboxes.
            if (sandboxes.length > 0)
                discoverParams.setPathToRoot((File)sandboxes[0].getRoot().getAdapter(File.class));

            DaemonTraceConfigurator.configure(discoverParams, config.getConfigDirectory(), System.getenv(),
                    ((ScmClientConfiguration)config).getPersistentPreferences().getRegistryContents());

            service = Discovery2.RESOLVER.resolve(discoverParams, null);

            IDaemonHandle handle = Discovery2.RESOLVER.find(service);
            FSDaemon fsd = handle.getInProcessServer();
            // getInProcessServer gives null when the daemon runs in another process, and then no
            // description is set. A failure to set it is only logged.
            if (fsd != null && config.getContext().getAppName() != null) {
                try {
                    fsd.setDescription(config.getContext().getAppName(), null);
                } catch (IDaemonRegistry.DaemonRegistryException e) {
                    LoggingHelper.error("com.ibm.team.filesystem.cli.core", Messages.SubcommandUtil_DAEMON_DESCRIPTION_FAIL, e); //$NON-NLS-1$
                }
            }
        } else {
            // The remote case connects to the known port and does not allow a start.
            Discovery2.DiscoveryParams discoverParams =
                    new Discovery2.DiscoveryParams().setDaemonRegistry(registry)
                                                    .setInterface(type)
                                                    .setPort(daemon.getPort())
                                                    .setAllowStart(false);
            service = Discovery2.RESOLVER.resolve(discoverParams, null);
        }

        // Statistics are printed at exit only when both debug flags are on.
        if (Discovery2.DEBUG_TIMING && ScmClientConfiguration.DEBUG_TRIPS)
            config.addApplicationEndListener(new RestClientStatisticsListener(service));

        return (T)service;
    }

    /**
     * Register the paths in sandboxes with the CCF daemon
     *
     * @param client The rest client to use to register
     * @param sandboxes sandboxes to register
     * @param config The command configuration
     * @throws FileSystemException
     */
    public static void registerSandboxes(IFilesystemRestClient client, ISandbox[] sandboxes, IScmClientConfiguration config) throws FileSystemException {
        String[] sbStrings = new String[sandboxes.length];
        int i = 0;
        for (ISandbox sb : sandboxes) {
            sbStrings[i++] = sb.getRoot().toOSString();
        }
        // No request is sent for an empty sandbox list.
        if (sbStrings.length > 0) {
            registerSandboxes(sbStrings, client, config);
        }
    }

    /**
     * Register the paths with the CCF daemon
     *
     * @param paths paths to register
     * @param client The rest client to use to register
     * @param config The command configuration
     * @throws FileSystemException
     */
    public static void registerSandboxes(String[] paths, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        try {
            client.postRegisterSandboxes(new ParmsSandboxes(paths), null);
            return;
        } catch (CopyFileAreaLockedByOtherProcess e) {
            // On a lock, all the paths are listed before the failure is thrown, because the error
            // does not say which path is locked.
            IndentingPrintStream err = config.getWrappedErrorStream();
            err.println(Messages.SubcommandUtil_RegistrationFailedSandboxesLocked);
            for(String path : paths) {
                err.indent().println(path);
            }
            err.println(Messages.SubcommandUtil_RegistrationFailedSandboxesLockedSuggestion);
            throw StatusHelper.cfaInUse(Messages.SubcommandUtil_CouldNotRegister);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.SubcommandUtil_CouldNotRegister, e, config.getWrappedErrorStream());
        }
    }

    /////////////////////////////
    // Client Login
    /////////////////////////////

    @Deprecated
    public static void loginToClient(IScmClientConfiguration config, ITeamRepository repo, IFilesystemRestClient client) throws FileSystemException {
        ConnectionInfo connectInfo = ((ScmClientConfiguration)config).getConnectionInfo(repo.getRepositoryURI());
        loginToClient(config, connectInfo, client);
    }

    /**
     * Login to the rest client
     * @param config configuration
     * @param repositoryUri repo to login to
     * @param client client logging into
     * @throws FileSystemException
     */
    @Deprecated
    public static void loginToClient(IScmClientConfiguration config, String repositoryUri, IFilesystemRestClient client) throws FileSystemException {
        ConnectionInfo connectInfo = ((ScmClientConfiguration)config).getConnectionInfo(repositoryUri, null, false, true);
        loginToClient(config, connectInfo, client);
    }

    /**
     * Login to the rest client
     * @param config configuration
     * @param info connection info of the repo to login to
     * @param client client logging into
     * @throws FileSystemException
     */
    private static void loginToClient(IScmClientConfiguration config, ConnectionInfo info, IFilesystemRestClient client) throws FileSystemException {
        ParmsLogin login = new ParmsLogin();
        login.repositoryUrl = info.getURI();
        login.userId = info.getUsername();
        login.password = info.getPassword();
        login.certificateFile = info.getCertificateFile() != null ? info.getCertificateFile().toOSString() : null;
        login.smartCard = info.isSmartCard();
        login.kerberos = info.isKerberos();
        login.integratedWindows = info.isIntegratedWindows();

        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration)config).getPersistentPreferences();
        int timeout = prefs.getConnectionTimeout();
        // -1 means no timeout is configured, and the login keeps its own default.
        if (timeout != -1) {
            login.connectionTimeoutInSeconds = timeout;
        }

        try {
            // A failed login is turned into a login status naming the connection.
            client.postLogin(login, null);
            return;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        }
    }

    /**
     * Login to the rest clients
     * @param config configuration
     * @param repos repos to login to
     * @param client client logging into
     * @throws FileSystemException
     */
    public static void loginToClients(IScmClientConfiguration config, Set<ITeamRepository> repos, IFilesystemRestClient client) throws FileSystemException {
        // One login per repository in iteration order. The first failure ends the loop.
        for (ITeamRepository repo : repos) {
            loginToClient(config, repo, client);
        }
    }

    /**
     * Determines the width of the terminal
     *
     * @param config client configuration
     * @return width of terminal, or 80 if a width is unable to be determined
     */
    public static int getTerminalWidth(IClientConfiguration config)
    {
        int columns = 80;

        String columnsString = config.getContext().environment().get("COLUMNS"); //$NON-NLS-1$
        if (columnsString != null)
        {
            try
            {
                // Any integer is accepted as given, including zero or negative values. Text that
                // is not a number keeps the default of 80.
                columns = Integer.parseInt(columnsString);
            }
            catch (NumberFormatException e) {
            	// Not truly an error, just use the default
            }
        }

        return columns;
    }

    /**
     * Display detailed information about items that have been shed/backed up but
     * only if there was actually shed content. Output the parent path of the
     * provided shed content ShareableDTOs as the root backup path and only the
     * trailing segments as the relative paths to what has been backed up.
     * <p>
     * This gives a more concise and accurate representation of what has been
     * backed up than printing full paths.
     */
    public static JSONObject showShedUpdate(String message, IndentingPrintStream out, List<BackupInShedDTO> list, boolean isJSONEnabled) {
        if (null != list && !list.isEmpty()) {
            // Nothing is printed and null is returned for a null or empty list.
            BackupInShedDTO first = list.get(0);

            List<String> segments = first.getShareable().getRelativePath().getSegments();
            // Derives the shed root from the first item only, so every item in the list is assumed
            // to share that root. Each segment counts its length plus one separator. For example,
            // segments "src" and "Main.java" give 4 + 10 = 14, and stripping 14 characters from
            // "/tmp/shed/src/Main.java" leaves "/tmp/shed". The shed location must end with the
            // item's relative path, or the substring cuts in the wrong place.
            int pathSize = 0;

            for (String s : segments) {
                pathSize += s.length() + 1; // +1 for each path separator
                // character.
            }

            // Strip the relative path from the shed location to get the shed root
            String shedRoot = first.getShedLocation().substring(0, first.getShedLocation().length() - pathSize);
            if (isJSONEnabled) {
                StringBuffer outputMessage = new StringBuffer();
                outputMessage.append(message);
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BackupInShedDTO dto = list.get(i);
                    // Append items to message
                    appendItemsToMessage(outputMessage, dto.getShareable(), i == 0);
                }
                outputMessage.append(NLS.bind(Messages.SubcommandUtil_AppendMessage, NLS.bind(Messages.SubcommandUtil_SHED_PATH, shedRoot)));
                // In JSON mode, nothing is printed. The message and shed root are returned as a
                // status object with code 73 and info severity.
                JSONObject toReturn = JSONPrintUtil.getJsonStatusObject(73, outputMessage.toString(), Constants.Severity.info.toString());
                return toReturn;
            } else {
                out.println(message);
                out = out.indent();
                out.println(NLS.bind(Messages.SubcommandUtil_SHED_PATH,
                        shedRoot));
                IndentingPrintStream dtoOut = out.indent();

                for (BackupInShedDTO dto : list) {
                    dtoOut.println(StringUtil.createPathString(dto
                            .getShareable().getRelativePath().getSegments()));
                }
            }
        }
        return null;
    }

    public static void showShedUpdate(String message, IndentingPrintStream out, List<BackupInShedDTO> list) {
        showShedUpdate(message, out, list, false);
    }

    public static void showShedUpdate(String message, IndentingPrintStream out, CLIBackupHandler handler) {
    	// Prints nothing when the handler saved nothing.
    	if (handler.getSaved().isEmpty())
    		return;

    	out.println(message);
    	for (Map.Entry<ILocation, SortedSet<IShareable>> shed : handler.getSaved().entrySet()) {
             out.println(NLS.bind(Messages.SubcommandUtil_SHED_PATH, shed.getKey().toOSString()));
             IndentingPrintStream entryWriter = out.indent();
             for (IShareable shareable : shed.getValue()) {
                 entryWriter.println(shareable.getLocalPath().toString());
             }
    	}
	}

    /**
     * Append to the given StringBuffer given an item (has been shared/unshared)
     * based on whether the item is the first in a list or not.
     *
     * @param shareable ShareableDTO to obtain the path from
     */
    public static void appendItemsToMessage(StringBuffer outputMessage, ShareableDTO shareable, boolean firstItem) {
        appendItemsToMessage(outputMessage, StringUtil.createPathString(shareable.getRelativePath().getSegments()), firstItem);
    }

    /**
     * Append to the given StringBuffer given an item (has been shared/unshared)
     * based on whether the item is the first in a list or not.
     *
     */
    public static void appendItemsToMessage(StringBuffer outputMessage, String item, boolean firstItem) {
        // The first item follows the title after a single space. Later items are formatted by the
        // intermediate-item message.
        if (firstItem) {
            outputMessage.append(" ").append(item); //$NON-NLS-1$
        } else {
            outputMessage.append(NLS.bind(Messages.SubcommandUtil_IntermediateItem, item));
        }
    }

    /**
     * Display detailed information on why a particular request failed.
     *
     * @param items List of items that failed.
     * @param errorMessageTitle A descriptive message about why the request failed.
     * @param returnCode return code corresponding to failure.
     * @param sev severity of error
     * @param out the stream
     * @param config configuration of client
     * @return json object
     */
    public static JSONObject showError(List<String> items, String errorMessageTitle, int returnCode, Constants.Severity sev,
            IndentingPrintStream out, IScmClientConfiguration config) {
        // Returns null for a null or empty list, and also whenever JSON is off.
        if (null != items && !items.isEmpty()) {
            if (config.isJSONEnabled()) {
                StringBuffer outputMessage = new StringBuffer();
                outputMessage.append(errorMessageTitle);
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    String item = items.get(i);
                    // Append items to message
                    appendItemsToMessage(outputMessage, item, i == 0);
                }
                outputMessage.append(Messages.SubcommandUtil_26);
                JSONObject toReturn = JSONPrintUtil.getJsonStatusObject(returnCode, outputMessage.toString(), sev.toString());
                return toReturn;
            } else {
                out.println(errorMessageTitle);
                for (String item : items) {
                    out.indent().println(item);
                }
            }
        }
        return null;
    }

    /**
     * Generate a preop refresh policy based on the configured defaults
     *
     * @param config The command configuration
     * @return The generated preop refresh policy
     */
    public static ParmsPreOperationRefresh getPreopRefreshPolicy(IScmClientConfiguration config) {
        ParmsPreOperationRefresh parms = new ParmsPreOperationRefresh();
        // The policy is all or nothing: "complete" or "none".
        parms.refreshMode = shouldRefreshFileSystem(config) ? "complete" : "none"; //$NON-NLS-1$ //$NON-NLS-2$

        return parms;
    }

    /**
     * Look at the configured defaults and specified command's to return if the file system should be refreshed first
     *
     * @param config The command configuration
     * @return true if the file system should be refreshed, false otherwise
     */
    public static boolean shouldRefreshFileSystem(IScmClientConfiguration config) {
        boolean refreshFileSystem = false;

        boolean hasNoRefreshOption = config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_NO_LOCAL_REFRESH);
        // A refresh happens only when the auto-refresh preference is on and the no-refresh option
        // is absent.
        if (((ScmClientConfiguration) config).getPersistentPreferences().getAutoRefresh() && !hasNoRefreshOption) {
            refreshFileSystem = true;
        }
        return refreshFileSystem;
    }

    /**
     * A convenience method to get the ResourceType from ILocation.
     *
     * @param path the path
     * @param monitor the progress monitor (may be null)
     * @return the resource type.
     * @throws FileSystemException
     *
     * @see SubcommandUtil#getResourceType(IPath, IProgressMonitor)
     */
    public static ResourceType getResourceType(ILocation path, IProgressMonitor monitor)
            throws FileSystemException {

        return getResourceType((IPath)path.getAdapter(IPath.class), monitor);
    }

    /**
     * Determines whether an object is a symbolic link, a folder or a file.
     *
     * @param path the {@link IPath} path of the object.
     * @param monitor the progress monitor (may be null)
     * @return the resource type, or null if the object does not exist
     * @throws FileSystemException
     */
    public static ResourceType getResourceType(IPath path, IProgressMonitor monitor)
            throws FileSystemException {

        SubMonitor progress = SubMonitor.convert(monitor, 100);

        IFileStore file = EFS.getLocalFileSystem().getStore(path);

        try {
            IFileInfo fileInfo = file.fetchInfo(EFS.NONE, progress.newChild(100));
            // The link test comes first, so a link to a folder reports SYMBOLIC_LINK, and so does
            // a link whose target is missing.
            if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
                return ResourceType.SYMBOLIC_LINK;
            } else if (fileInfo.isDirectory()) {
                return ResourceType.FOLDER;
            } else if (!fileInfo.exists()) {
                // null means nothing exists at the path.
                return null;
            } else {
                return ResourceType.FILE;
            }
        } catch (CoreException e) {
            throw new FileSystemException(NLS.bind(Messages.SubcommandUtil_14, path.toString()), e);
        }
    }

    /**
     * Determines whether an object exists. A symbolic link counts as existing.
     *
     * @param location the location of the object.
     * @param monitor the progress monitor (may be null)
     * @throws FileSystemException
     */
    public static boolean exists(ILocation location, IProgressMonitor monitor) throws FileSystemException {
        IPath path = (IPath)location.getAdapter(IPath.class);
        // A location that cannot adapt to IPath counts as not existing.
        if (path != null) {
            return exists(path, monitor);
        }
        return false;
    }

    /**
     * Determines whether an object exists. A symbolic link counts as existing.
     *
     * @param path the {@link IPath} path of the object.
     * @param monitor the progress monitor (may be null)
     * @throws FileSystemException
     */
    public static boolean exists(IPath path, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        IFileStore file = EFS.getLocalFileSystem().getStore(path);

        try {
            IFileInfo fileInfo = file.fetchInfo(EFS.NONE, progress.newChild(100));
            // A symbolic link counts as existing even when its target is missing.
            if (fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
                return true;
            } else if (!fileInfo.exists()) {
                return false;
            } else {
                return true;
            }
        } catch (CoreException e) {
            throw new FileSystemException(NLS.bind(Messages.SubcommandUtil_15, path.toString()), e);
        }
    }

    /**
     * Setup a CCF daemon based on the effective configuration
     *
     * @param repo The repository to log in to
     * @param config The client's configuration data
     * @return the CCF daemon's proxy
     * @throws FileSystemException
     */
    public static IFilesystemRestClient setupDaemon(ITeamRepository repo,
            IScmClientConfiguration config) throws FileSystemException {

        ScmClientConfiguration scmConfig = (ScmClientConfiguration)config;
        ISandbox[] sandboxes = scmConfig.getSandboxes();
        IFilesystemRestClient client = startDaemon(sandboxes, config);
        registerSandboxes(client, sandboxes, config);
        RepoUtil.login(config, client, scmConfig.getConnectionInfo(repo.getRepositoryURI()));
        return client;
    }

    /**
     * Setup a CCF daemon based on the effective configuration
     *
     * @param config The client's configuration data
     * @return the CCF daemon's proxy
     * @throws FileSystemException
     */
    public static IFilesystemRestClient setupDaemon(IScmClientConfiguration config) throws FileSystemException {
        ISandbox[] sandboxes = ((ScmClientConfiguration)config).getSandboxes();
        IFilesystemRestClient client = startDaemon(sandboxes, config);
        registerSandboxes(client, sandboxes, config);
        return client;
    }

    /**
     * Refresh the specified paths
     *
     * @param sandboxPath The path to the sandbox
     * @param paths The paths to be refreshed
     * @param client the client doing the refresh
     * @param config
     *            scm client config object
     * @throws FileSystemException
     */
    public static void refreshPaths(ILocation sandboxPath, List<ILocation> paths, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

       ArrayList<String> relPaths = new ArrayList<String>();
       if (paths != null) {
           for (ILocation path : paths) {
               // Each path must lie inside sandboxPath, or makeRelativeToCFARoot throws.
               relPaths.add(SubcommandUtil.makeRelativeToCFARoot(sandboxPath, path).toString());
           }
       }
       ParmsRecomputeLocalChanges parm = new ParmsRecomputeLocalChanges();
       parm.sandboxPath = sandboxPath.toOSString();
       // When no paths are given, parm.paths is left unset.
       if (relPaths.size() > 0) {
           parm.paths = new String[relPaths.size()];
           relPaths.toArray(parm.paths);
       }

        try {
            client.postGetRecomputeLocalChanges(parm, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_REFRESH_LOCAL_FAILURE, e, config.getWrappedErrorStream());
        }
    }

    /**
     * Gets the username for a given repository. The username is taken from, in order:
     *
     * <ol>
     * <li>The command line username option, if fromCmdArgs is set</li>
     * <li>The default username</li>
     * <li>The system property for user.name</li>
     * <li>A prompt, if promptForUsername is set</li>
     * </ol>
     *
     * @param subargs Argument for the current subcommand
     * @param defaultUsername the default username
     * @param repoUri for the repository in question
     * @param config configuration of server
     * @param fromCmdArgs a flag for indicating if the username command line argument should be considered
     * @param promptForUsername a flag for indication if the client should prompt for a username when one is not available
     * @param username the place holder for the found username
     * @return a boolean indicating if the username returned is equal to the default value
     * @throws CLIFileSystemClientException
    */
    public static boolean getUsername(ICommandLine subargs, String defaultUsername, String repoUri,
            IScmClientConfiguration config, boolean fromCmdArgs, boolean promptForUsername, StringBuffer username) throws CLIFileSystemClientException {
        // Username
        if (fromCmdArgs && subargs.hasOption(CommonOptions.OPT_USERNAME)) {
            // username is expected to be empty on entry. Inserted text goes in front of anything
            // already there, and existing text blocks the user.name and prompt fallbacks below.
            username.insert(0, subargs.getOption(CommonOptions.OPT_USERNAME));
        }
        else {
            if (defaultUsername != null) {
                username.insert(0, defaultUsername);
            }

            // user.name is used only when neither the option nor a default supplied a name.
            if (username.length() == 0) {
                username.insert(0, System.getProperty("user.name")); //$NON-NLS-1$
            }
        }

        // A prompt happens only when every earlier source gave nothing.
        if (username.length() == 0 && promptForUsername) {
            try {
                username.insert(0, config.getContext().readInput(NLS.bind(Messages.ClientConfiguration_1, repoUri), false));
            } catch (IOException e) {
                throw StatusHelper.failure(Messages.ClientConfiguration_2, e);
            }
        }

        if (username.length() == 0)
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_3, repoUri));

        // False whenever defaultUsername is null.
        return username.toString().equals(defaultUsername);
    }

    /**
     * Gets the user's password for a given username and repository. The password is taken from, in order:
     *
     * <ol>
     * <li>The command line password option, if fromCmdArgs is set</li>
     * <li>The default password, if considerDefaultPassword is set</li>
     * <li>A prompt, if promptForPassword is set</li>
     * </ol>
     *
     * @param subargs Argument for the current subcommand
     * @param defaultPassword the default password
     * @param username user for which the password is being sought
     * @param repoUri for the repository in question
     * @param config configuration of server
     * @param fromCmdArgs a flag for indicating if the password command line argument should be considered
     * @param promptForPassword boolean to indicate if the user is to be prompted for password, in case it is not already available
     * @param considerDefaultPassword boolean to indicate if the default password should be considered
     * @return the successfully discovered password
     * @throws CLIFileSystemClientException
    */
    public static String getPassword(ICommandLine subargs, String defaultPassword, String username, String repoUri,
            IScmClientConfiguration config, boolean fromCmdArgs, boolean promptForPassword, boolean considerDefaultPassword) throws CLIFileSystemClientException {
        String password = null;

        if (fromCmdArgs && subargs.hasOption(CommonOptions.OPT_PASSWORD)) {
            password = subargs.getOption(CommonOptions.OPT_PASSWORD);
        } else if (considerDefaultPassword) {
            password = defaultPassword;
        }

        // Only null leads to a prompt. An empty password from the option or the default is
        // accepted as given.
        if (password == null && promptForPassword) {
            try {
                String message;
                // Without a username, the prompt falls back to a generic message.
                if(username != null) {
                    message = NLS.bind(Messages.ClientConfiguration_4, username, repoUri);
                } else {
                    message = Messages.ClientConfiguration_Password;
                }
                password = config.getContext().readInput(message, ((ScmClientConfiguration)config).mayMaskPassword());
            } catch (IOException e) {
                throw StatusHelper.failure(Messages.ClientConfiguration_2, e);
            }
        }

        if (password == null)
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_6, repoUri));

        return password;
    }

    /**
     * Gets the user's password file. The password file is taken from, in order:
     *
     * <ol>
     * <li>The command line password file option, if fromCmdArgs is set</li>
     * <li>The default password file, if considerDefaultPasswordFile is set</li>
     * </ol>
     *
     * @param subargs Argument for the current subcommand
     * @param username user for which the password file is being sought
     * @param defaultPasswdFile the default password file
     * @param config configuration of server
     * @param fromCmdArgs a flag for indicating if the password file command line argument should be considered
     * @param considerDefaultPasswordFile boolean to indicate if the default password file should be considered
     * @return the successfully discovered password file
     * @throws FileSystemException
    */
    public static ILocation getPasswordFile(ICommandLine subargs, String username, String defaultPasswdFile,
            IScmClientConfiguration config, boolean fromCmdArgs, boolean considerDefaultPasswordFile) throws FileSystemException {
        String passwdFile = null;

        // The default file is ignored unless considerDefaultPasswordFile is set. The chosen path
        // is resolved against the working directory and must exist, and a symbolic link counts as
        // existing.
        if (fromCmdArgs && subargs.hasOption(CommonOptions.OPT_PASSWORD_FILE)) {
            passwdFile = subargs.getOption(CommonOptions.OPT_PASSWORD_FILE);
        } else if (considerDefaultPasswordFile) {
            passwdFile = defaultPasswdFile;
        }

        if (passwdFile == null)
            throw StatusHelper.argSyntax(NLS.bind(Messages.SubcommandUtil_NO_PASSWORD_FILE, username));

        ILocation passwdLocation = makeAbsolutePath(config, passwdFile);
        if (!exists(passwdLocation, null)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.SubcommandUtil_NOT_A_VALID_PATH, passwdLocation.toOSString()));
        }
        return passwdLocation;
    }

    /**
    * Gets the user's certificate file. The certificate file is taken from the command line
    * certificate option if fromCmdArgs is set, otherwise the default certificate file is used.
    *
    * @param subargs Argument for the current subcommand
    * @param defaultCertFile default certificate file
    * @param config configuration of server
    * @param fromCmdArgs a flag for indicating if the certificate command line argument should be considered
    * @param certLocation receives the location of the certificate file
    * @return true, if certificate is same as default or not provided
    * @throws FileSystemException
   */
    public static boolean getCertificateFile(ICommandLine subargs, String defaultCertFile, IScmClientConfiguration config, boolean fromCmdArgs, ILocation[] certLocation)
            throws FileSystemException {
        String certFile = null;

        boolean isCertificateSameAsDefault = true;

        if (fromCmdArgs && subargs.hasOption(CommonOptions.OPT_CERTIFICATE_FILE)) {
            certFile = subargs.getOption(CommonOptions.OPT_CERTIFICATE_FILE);
            // Compared as plain strings, so the same file written differently counts as not the
            // default.
            if (!certFile.equals(defaultCertFile)) {
                isCertificateSameAsDefault = false;
            }
        } else {
            certFile = defaultCertFile;
        }
        // certLocation is an out parameter. Only element 0 is written.
        certLocation[0] = SubcommandUtil.makeAbsolutePath(config, certFile.toString());
        if (!exists(certLocation[0], null)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.SubcommandUtil_NOT_A_VALID_PATH, certLocation[0].toOSString()));
        }

        return isCertificateSameAsDefault;
    }

    public static String getRepoUri(ICommandLine subargs, String defaultUri, IOptionKey repoOpt) throws CLIFileSystemClientException {
        String repoUri = defaultUri;
        // The option overrides the default. With a null repoOpt, only the default is used.
        if (repoOpt != null && subargs.hasOption(repoOpt)) {
            repoUri = subargs.getOption(repoOpt);
        }

        if (repoUri == null)
            throw StatusHelper.argSyntax(Messages.ClientConfiguration_0);
        return repoUri;
    }

    /**
     * Create a sync view for command line that activates the specified workspaces and then retrieves the view
     *
     * @param wsList list of workspaces to activate
     * @param refresh true if the sync view is for a refresh, false otherwise
     * @param client the client to use to perform the request
     * @param config effective configuration for the request
     * @return the sync view
     * @throws FileSystemException
     */
    public static SyncViewDTO getSyncView(List<ParmsWorkspace> wsList, boolean refresh, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        int maxChanges = CommonOptions.getMaxChangesToInterpret(config);
        return getSyncView(wsList, refresh, client, config, maxChanges, true, false);
    }

    /**
     * Create a sync view for command line that activates the specified workspaces and then retrieves the view
     *
     * @param wsList list of workspaces to activate
     * @param refresh true if the sync view is for a refresh, false otherwise
     * @param client the client to use to perform the request
     * @param config effective configuration for the request
     * @param maxChanges maximum number of changes to display per change set
     * @param includeChanges if false, changes are not included in the sync view
     * @param showAllBaselines if true, all baselines are included in the sync view
     * @return the sync view
     * @throws FileSystemException
     */
    public static SyncViewDTO getSyncView(List<ParmsWorkspace> wsList, boolean refresh, IFilesystemRestClient client,
            IScmClientConfiguration config, int maxChanges, boolean includeChanges, boolean showAllBaselines) throws FileSystemException {

        SyncViewFilters filters = new SyncViewFilters(maxChanges, includeChanges, showAllBaselines);
        return getSyncView(wsList, refresh, client, config, filters);
    }

    /**
     * Create a sync view for command line that activates the specified workspaces and then retrieves the view
     *
     * @param wsList list of workspaces to activate
     * @param refresh true if the sync view is for a refresh, false otherwise
     * @param client the client to use to perform the request
     * @param config effective configuration for the request
     * @param filters filters to retrieve which baselines or change sets to display or not display
     * @return the sync view
     * @throws FileSystemException
     */
    public static SyncViewDTO getSyncView(List<ParmsWorkspace> wsList, boolean refresh, IFilesystemRestClient client,
            IScmClientConfiguration config, SyncViewFilters filters) throws FileSystemException {

        ParmsWorkspace[] wsToActivate = new ParmsWorkspace[wsList.size()];
        wsToActivate = wsList.toArray(new ParmsWorkspace[wsList.size()]);
        // Runs before postActivate. The active-workspace check inside it therefore sees only the
        // workspaces that were active before this call.
        setSyncViewFilters(wsToActivate, filters, client, config);

        ParmsActivate activator = new ParmsActivate(wsToActivate);

        SyncViewDTO syncView = null;
        try {
            client.postActivate(activator, null);
            // A refresh view and a join view use different requests and different failure
            // messages.
            syncView = refresh ? client.getRefreshSyncView(null) : client.getJoinSyncView(null);
        } catch (TeamRepositoryException e) {
            String message = refresh ? Messages.PendingChangesUtil_SYNC_VIEW_REFRESH_FAILURE : Messages.PendingChangesUtil_SYNC_VIEW_FAILURE;
            throw StatusHelper.wrap(message, e, config.getWrappedErrorStream());
        }
        return syncView;
    }

    public static void validateArgument(List<IScmCommandLineArgument> args, RepoUtil.ItemType type)
            throws FileSystemException
    {
        // A null or empty list is a no-op.
        if (args == null || args.size() == 0)
            return;
        for (IScmCommandLineArgument arg : args) {
            validateArgument(arg, type);
        }
    }

    public static void validateArgument(IScmCommandLineArgument arg, RepoUtil.ItemType type)
            throws FileSystemException
    {
        validateArgument(arg, new RepoUtil.ItemType[] { type });
    }

    public static void validateArgument(List<IScmCommandLineArgument> args, RepoUtil.ItemType[] types)
            throws FileSystemException
    {
        if (args == null || args.size() == 0)
            return;
        for (IScmCommandLineArgument arg : args) {
            validateArgument(arg, types);
        }
    }

    public static void validateArgument(IScmCommandLineArgument arg, RepoUtil.ItemType[] allowedTypes)
            throws FileSystemException
    {
        // A null argument is accepted.
        if (arg == null)
            return;
        IAlias alias = arg.getAlias();
        // An argument without an alias passes unchecked, unless change sets are the only allowed
        // type.
        if (alias == null) {
            // An argument that only allows change sets must be a valid alias or UUID
            if (allowedTypes.length == 1 && allowedTypes[0] == RepoUtil.ItemType.CHANGESET)
                throw StatusHelper.itemNotFound(NLS.bind(Messages.SubcommandUtil_INVALID_ALIAS_UUID, arg.getValue()));
            return;
        }
        // An alias of unknown type is let through.
        if (alias.getItemType() == RepoUtil.ItemType.UNKNOWN)
            return;

        StringBuffer errorString = new StringBuffer();
        // Returns as soon as one allowed type matches. Otherwise the allowed type names are joined
        // with the SubcommandUtil_OR word between spaces for the error message.
        for (RepoUtil.ItemType type : allowedTypes) {
            if (alias.getItemType() == type)
                return;
            if (errorString.length() > 0) {
                errorString.append(" "); //$NON-NLS-1$
                errorString.append(Messages.SubcommandUtil_OR);
                errorString.append(" "); //$NON-NLS-1$
            }
            errorString.append(type.getType());
        }

        throw StatusHelper.argSyntax(NLS.bind(Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE,
                new String[] { arg.getItemSelector(), errorString.toString(), alias.getItemType().getType() }));
    }

    /**
     * Transform the selector string into a sql predicate wildcard string. This
     * means escaping the '_' and '%' chars encountered. Escaped chars keep their
     * escape character, except for escaped '*' and '?' which become literals.
     * The '*' and '?' glob chars are converted into their SQL pattern match equivalents.
     */
    public static String processWildCardPattern (String selector, boolean prefixWildCardChar, boolean suffixWildCardChar){
        // Each character is handled once. After the escape character, the next character is copied
        // with its escape kept, except '*' and '?', which become plain literals. An unescaped '*'
        // becomes '%' and '?' becomes '_'. A bare '_' or '%' is escaped so SQL matches it
        // literally. For example, "a_b*" becomes "a\_b%", and "\*x" becomes "*x". A trailing lone
        // escape character is dropped.
        StringBuffer buffer = new StringBuffer(selector.length());
        boolean isEscaped = false;
        for (Character item : selector.toCharArray()) {
            if (isEscaped) {
                if (item != '*' && item != '?')
                    buffer.append(ESCAPE_CHAR);
                buffer.append(item);
                isEscaped = false;
            } else if (item == ESCAPE_CHAR) {
                isEscaped = true;
            } else if (item == '*') {
                buffer.append('%');
            } else if (item == '?') {
                buffer.append('_');
            } else if (item == '_' || item == '%') {
                buffer.append(ESCAPE_CHAR);
                buffer.append(item);
            } else {
                buffer.append(item);
            }
        }

        // Reads the first character, so an empty selector with prefixWildCardChar set fails here.
        // No '%' is added when the pattern already starts with a wildcard. An escaped literal such
        // as "\_" starts with the escape character, so it still gets the prefix.
        if (prefixWildCardChar && (buffer.charAt(0) != '%' && buffer.charAt(0) != '_')) {
            buffer.insert(0, '%');
        }

        // Same rule for the end: an empty result with suffixWildCardChar set fails on charAt, and
        // no '%' is added after a trailing '%' or '_'.
        if (suffixWildCardChar && (buffer.charAt(buffer.length()-1) != '%' && buffer.charAt(buffer.length() -1) != '_')) {
            buffer.append('%');
        }

        return buffer.toString();
    }

    /**
     * Display the paths of items whose content has been deleted, but only if
     * there was actually deleted content.
     *
     * @param msg message to display, or null for the default header
     * @param deletedContentShareables the items whose content was deleted
     * @param out the stream
     * @param isJSONEnabled whether to return a JSON status object instead of printing
     */
    public static JSONObject showDeletedContent(String msg, List<ShareableDTO> deletedContentShareables, IndentingPrintStream out, boolean isJSONEnabled) {
        if (null != deletedContentShareables && !deletedContentShareables.isEmpty()) {
                // A null msg selects the default header.
                String message = msg != null ? msg : Messages.SubcommandUtil_DELETED_CONTENT_HEADER;
                if(isJSONEnabled){
                    StringBuffer outputMessage = new StringBuffer();
                    outputMessage.append(message);
                    int size = deletedContentShareables.size();
                    for (int i = 0; i < size; i++) {
                        ShareableDTO shareable = deletedContentShareables.get(i);
                        //Append items to message
                        appendItemsToMessage(outputMessage, shareable, i == 0);
                    }
                    outputMessage.append(Messages.SubcommandUtil_26);
                    // JSON mode returns a status object with code 46 and info severity instead of
                    // printing.
                    JSONObject toReturn = JSONPrintUtil.getJsonStatusObject(46, outputMessage.toString(), Constants.Severity.info.toString());
                    return toReturn;
                }else{
                    out.println(message);
                    for (ShareableDTO shareable : deletedContentShareables) {
                        out.indent().println(StringUtil.createPathString(shareable.getRelativePath().getSegments()));
                    }
                }
        }
        return null;
    }

    public static void showDeletedContent(String msg, List<ShareableDTO> deletedContentShareables, IndentingPrintStream out) {
        showDeletedContent(msg, deletedContentShareables, out, false);
    }

    public static JSONObject showDeletedContent(List<ShareableDTO> deletedContentShareables, IndentingPrintStream out, boolean isJSONEnabled) {
        return showDeletedContent(null, deletedContentShareables, out, isJSONEnabled);
    }

    public static void showDeletedContent(List<ShareableDTO> deletedContentShareables, IndentingPrintStream out) {
        showDeletedContent(null, deletedContentShareables, out);
    }

    public static String getVersionableItemType(IItemType itemType) {
        // The strings match those accepted by the String overloads below. Any other type gives an
        // empty string.
        if(IFileItem.ITEM_TYPE.equals(itemType))
            return "file"; //$NON-NLS-1$
        else if(IFolder.ITEM_TYPE.equals(itemType))
            return "folder"; //$NON-NLS-1$
        else if (ISymbolicLink.ITEM_TYPE.equals(itemType))
            return "symbolic_link"; //$NON-NLS-1$
        else
            return ""; //$NON-NLS-1$
    }

    public static IItemType getVersionableItemType(String itemType) {
        // Matching is case-sensitive. An unknown value gives null, and a null value throws.
        if(itemType.equals("file")) //$NON-NLS-1$
            return IFileItem.ITEM_TYPE;
        else if (itemType.equals("folder")) //$NON-NLS-1$
            return IFolder.ITEM_TYPE;
        else if (itemType.equals("symbolic_link")) //$NON-NLS-1$
            return ISymbolicLink.ITEM_TYPE;
        else
            return null;
    }

    public static ResourceType getResourceType(String itemType) {
        if(itemType.equals("file")) //$NON-NLS-1$
            return ResourceType.FILE;
        else if (itemType.equals("folder")) //$NON-NLS-1$
            return ResourceType.FOLDER;
        else if (itemType.equals("symbolic_link")) //$NON-NLS-1$
            return ResourceType.SYMBOLIC_LINK;
        else
            return null;
    }

    /**
     * Returns number of uncheckedin changes using a configuration's uncheckedin changes.
     * @param configsWithUncheckedInChanges
     * @return
     */
    public static int getNoOfUncheckedInChanges(List<ConfigurationWithUncheckedInChangesDTO> configsWithUncheckedInChanges) {
        int count = 0;
        // The total is the sum of every configuration's change count, and 0 for an empty list.
        for(ConfigurationWithUncheckedInChangesDTO configWithUncheckedInChanges : configsWithUncheckedInChanges) {
                count += configWithUncheckedInChanges.getChangeCount();
        }
        return count;
    }


    /**
     * Fetches WorkspaceSync using the workspace item id of the WorkspaceSync.
     *
     * @param syncView
     * @param workspaceItemId
     * @return
     */
    public static WorkspaceSyncDTO getWorkspaceSync(SyncViewDTO syncView, String workspaceItemId) {
        WorkspaceSyncDTO workspaceSync = null;
        // A null view or id gives null. Otherwise the first workspace with this id wins.
        if(syncView != null && workspaceItemId !=null) {
            for (WorkspaceSyncDTO tempWorkspaceSync : syncView.getWorkspaces()) {
                if (workspaceItemId.equals(tempWorkspaceSync.getWorkspaceItemId())) {
                    workspaceSync = tempWorkspaceSync;
                    break;
                }
            }
            return workspaceSync;
        }
        else
            return null;
    }

    /**
     * Fetches ComponentSync using the component item id of the ComponentSync.
     *
     * @param workspaceSync
     * @param componentItemId
     * @return
     */
    public static ComponentSyncDTO getComponentSync(WorkspaceSyncDTO workspaceSync, String componentItemId) {
        ComponentSyncDTO componentSync = null;
        // A null workspace or id gives null. Otherwise the first component with this id wins.
        if(workspaceSync !=null && componentItemId != null) {
            for (ComponentSyncDTO tempComponentSync : workspaceSync.getComponents()) {
                if (componentItemId.equals(tempComponentSync.getComponentItemId())) {
                    componentSync = tempComponentSync;
                    break;
                }
            }
            return componentSync;
        }
        else
            return null;
    }

    /**
     * Fetches LocalChangeSync using the relative path of the LocalChangeSyncDTO.
     *
     * @param componentSync
     * @param path
     * @return
     */
    public static LocalChangeSyncDTO getLocalChangeSync(ComponentSyncDTO componentSync, IRelativeLocation path) {
        LocalChangeSyncDTO localChangeSync = null;
        if(componentSync !=null && path != null){
            String pathStr = path.toString();
            // Deleted items are matched on their original path, others on their current path. The
            // first match across all unresolved folders wins.
            outer: for (UnresolvedFolderSyncDTO unresolvedFolderSync : componentSync.getUnresolved()) {
                for (LocalChangeSyncDTO tempLocalChangeSync : unresolvedFolderSync.getLocalChanges()) {
                    String tempPathStr = tempLocalChangeSync.isDeletionType() ? tempLocalChangeSync.getOriginalPath() :
                                    tempLocalChangeSync.getPath();
                    if (pathStr.equals(tempPathStr)) {
                            localChangeSync = tempLocalChangeSync;
                            break outer;
                    }
                }
            }
            return localChangeSync;
        }
        else
            return null;
    }

    /**
     * Fetches LocalChangeSync using the versionable item id of the LocalChangeSyncDTO.
     *
     * @param componentSync
     * @param versionableItemId
     * @return
     */
    public static LocalChangeSyncDTO getLocalChangeSync(ComponentSyncDTO componentSync, String versionableItemId) {
        LocalChangeSyncDTO localChangeSync = null;
        if(componentSync !=null && versionableItemId != null) {
            outer: for (UnresolvedFolderSyncDTO unresolvedFolderSync : componentSync.getUnresolved()) {
                for (LocalChangeSyncDTO tempLocalChangeSync : unresolvedFolderSync.getLocalChanges()) {
                    if (versionableItemId != null && versionableItemId.equals(tempLocalChangeSync.getTargetVersionableItemId())) {
                        localChangeSync = tempLocalChangeSync;
                        break outer;
                    }
                }
            }
            return localChangeSync;
        }
        else
            return null;
    }

    /**
     * Fetches ChangeSync using the relative path of the ChangeSyncDTO.
     *
     * @param componentSync
     * @param path
     * @return
     */
    public static ChangeSyncDTO getChangeSync(ComponentSyncDTO componentSync, IRelativeLocation path, boolean onlyActive) {
        ChangeSyncDTO changeSync = null;
        if(componentSync !=null && path != null){
            String pathStr = path.toString();
            String componentRelativePathStr = null;
            // The component name is compared ignoring case. When it matches the first segment, the
            // path is also tried without that segment, so both sandbox-relative and
            // component-relative hints match.
            if (componentSync.getComponentName() != null && componentSync.getComponentName().equalsIgnoreCase(path.segment(0))) {
                componentRelativePathStr = path.removeFirstSegments(1).toString();
            }
            outer: for (ChangeSetSyncDTO changeSetSync : componentSync.getOutgoingChangeSetsAfterBasis()) {
                // With onlyActive set, inactive change sets are never searched.
                if (onlyActive && !changeSetSync.isIsActive()) continue;
                for (ChangeFolderSyncDTO changeFolderSync : changeSetSync.getChanges()) {
                    for (ChangeSyncDTO tempChangeSync : changeFolderSync.getChanges()) {
                        // Moved items are matched on their new path hint, and the first match
                        // wins.
                        String tempPathStr = tempChangeSync.isMoveType() ? tempChangeSync.getNewPathHint() :
                            tempChangeSync.getPathHint();
                        if (pathStr.equals(tempPathStr) || (componentRelativePathStr != null && componentRelativePathStr.equals(tempPathStr))) {
                            changeSync = tempChangeSync;
                            break outer;
                        }
                    }
                }
            }
            return changeSync;
        }
        else
            return null;
    }

    /**
     * Fetches ChangeSync using the versionable item id of the ChangeSyncDTO.
     *
     * @param componentSync
     * @param versionableItemId
     * @return
     */
    public static ChangeSyncDTO getChangeSync(ComponentSyncDTO componentSync, String versionableItemId, boolean onlyActive) {
        ChangeSyncDTO changeSync = null;
        if(componentSync !=null && versionableItemId != null) {
            outer: for (ChangeSetSyncDTO changeSetSync : componentSync.getOutgoingChangeSetsAfterBasis()) {
                // With onlyActive set, inactive change sets are skipped. The first change with
                // this versionable id wins.
                if (onlyActive && !changeSetSync.isIsActive()) continue;
                for (ChangeFolderSyncDTO changeFolderSync : changeSetSync.getChanges()) {
                    for (ChangeSyncDTO tempChangeSync : changeFolderSync.getChanges()) {
                        if (versionableItemId.equals(tempChangeSync.getVersionableItemId())) {
                            changeSync = tempChangeSync;
                            break outer;
                        }
                    }
                }
            }
            return changeSync;
        }
        else
            return null;
    }

    public static List<ItemId<IChangeSet>> compareAndGetChangeSetItemIds(ParmsContext context1, ParmsContext context2,
            String componentId, IFilesystemRestClient client, boolean incoming) throws TeamRepositoryException {
        // Converts each id from compareAndGetChangeSetIds into a change set ItemId, and every id
        // must be valid UUID text.
        List<ItemId<IChangeSet>> changeSets = new ArrayList<ItemId<IChangeSet>>();
        List<String> changes = compareAndGetChangeSetIds(context1, context2, componentId, client, incoming);
        for (String change : changes) {
            changeSets.add(new ItemId<IChangeSet>(IChangeSet.ITEM_TYPE, UUID.valueOf(change)));
        }
        return changeSets;
    }

    public static List<String> compareAndGetChangeSetIds(ParmsContext context1, ParmsContext context2,
            String componentId, IFilesystemRestClient client, boolean incoming) throws TeamRepositoryException {

        List<String> changes = new ArrayList<String>();
        String compareInputId = null;
        try {
            ParmsCompareCE psCompare = new ParmsCompareCE(context1, context2);
            if (componentId != null) {
                psCompare.component = componentId;
            }
            compareInputId = client.postCompareCE(psCompare, null);

            ParmsGetComponentsCE psGetComponents = new ParmsGetComponentsCE();
            psGetComponents.incoming = incoming;
            psGetComponents.inputId = compareInputId;

            CESyncDTO ceSync = client.getComponentsCE(psGetComponents, null);
            for (String componentItemId : ceSync.getChangedComponents()) {
                ParmsGetChangedComponentCE psGetChangedComponents = new ParmsGetChangedComponentCE();
                psGetChangedComponents.componentItemId = componentItemId;
                psGetChangedComponents.incoming = incoming;
                psGetChangedComponents.inputId = compareInputId;

                CEComponentSyncDTO ceComponentSync = client.getChangedComponentCE(psGetChangedComponents, null);
                // Change sets listed directly and those found through baselines are appended
                // without removing duplicates.
                changes.addAll(ceComponentSync.getChangeSets());

                for(String baselineItemId: ceComponentSync.getBaselines()) {
                    ParmsGetBaselineChangesCE psGetBaselineChanges = new ParmsGetBaselineChangesCE();
                    psGetBaselineChanges.baselineItemId = baselineItemId;
                    psGetBaselineChanges.incoming = incoming;
                    psGetBaselineChanges.inputId = compareInputId;

                    CEBaselineSyncDTO ceBaselineSync = client.getBaselineChangesCE(psGetBaselineChanges, null);
                    changes.addAll(ceBaselineSync.getChangeSets());
                }
            }
            return changes;
        } finally {
            if(compareInputId != null) {
                /* discard the compare input */
                ParmsDeallocateCE psDeallocateCE = new ParmsDeallocateCE(compareInputId);
                client.postDeallocateCE(psDeallocateCE, null);
            }
        }
    }

    public static IItemType getOwnerType(String itemType) {
        // Unlike the versionable type names, owner types match ignoring case. An unknown value
        // gives null.
        if (itemType.equalsIgnoreCase("Contributor")) //$NON-NLS-1$
            return IContributor.ITEM_TYPE;
        else if (itemType.equalsIgnoreCase("TeamArea")) //$NON-NLS-1$
            return ITeamArea.ITEM_TYPE;
        else if (itemType.equalsIgnoreCase("ProjectArea")) //$NON-NLS-1$
            return IProjectArea.ITEM_TYPE;
        else
            return null;
    }

    public static RepoUtil.ItemType getItemType(IItemType itemType) {
        if (itemType.equals(IWorkspace.ITEM_TYPE)) {
            return RepoUtil.ItemType.WORKSPACE;
        }
        else if (itemType.equals(IComponent.ITEM_TYPE)) {
            return RepoUtil.ItemType.COMPONENT;
        }
        else if (itemType.equals(IChangeSet.ITEM_TYPE)) {
            return RepoUtil.ItemType.CHANGESET;
        }
        else if (itemType.equals(IBaselineSet.ITEM_TYPE)) {
            return RepoUtil.ItemType.SNAPSHOT;
        }
        else if (itemType.equals(IBaseline.ITEM_TYPE)) {
            return RepoUtil.ItemType.BASELINE;
        }
        else if (itemType.equals(IContributor.ITEM_TYPE)) {
            return RepoUtil.ItemType.CONTRIBUTOR;
        }
        else if (itemType.equals(IProjectArea.ITEM_TYPE)) {
            return RepoUtil.ItemType.PROJECTAREA;
        }
        else if (itemType.equals(ITeamArea.ITEM_TYPE)) {
            return RepoUtil.ItemType.TEAMAREA;
        }
        else if (itemType.equals(IWorkItem.ITEM_TYPE)) {
            return RepoUtil.ItemType.WORKITEM;
        }
        return null;
    }

    /**
     * Name, id, repository and type of one candidate for an ambiguous selector. additionalInfo
     * stays null with the four-argument constructor.
     */
    public static class ItemInfo {
        String name, id, repoUri;
        RepoUtil.ItemType itemType;
        String additionalInfo;

        public ItemInfo(String name, String id, String repoUri, RepoUtil.ItemType itemType) {
            this.name = name;
            this.id = id;
            this.repoUri = repoUri;
            this.itemType = itemType;
        }

        public ItemInfo(String name, String id, String repoUri, String additionalInfo, RepoUtil.ItemType itemType) {
            this(name, id, repoUri, itemType);
            this.additionalInfo = additionalInfo;
        }

        public String getName() { return name; }
        public String getId() { return id; }
        public  String getRepoUri() { return repoUri; }
        public RepoUtil.ItemType getItemType() { return itemType; }
        public String getAdditionalInfo() { return additionalInfo; }
    }

    /**
     * Get non-overlapping paths for all the resources given to this method
     *
     * @param resources for which non-overlapping paths is to be found
     * @throws FileSystemException
     */
    public static Map<ILocation, Set<ILocation>> getNonOverlappingResources(List<ResourcePropertiesDTO> resources) throws FileSystemException {
        Map<ILocation,Set<ILocation>> parmPaths = new HashMap<ILocation,Set<ILocation>>();
        for(ResourcePropertiesDTO resource : resources) {
            String fullPath = resource.getFullPath();
            ILocation path = new PathLocation(fullPath);
            // Walks up from the resource to its nearest existing ancestor, so deleted or missing
            // items are represented by a folder that still exists.
            while(true)
            {
                if(SubcommandUtil.exists(path, null))
                        break;
                path = path.getParent();
            }
            ILocation sandBoxLoc = new PathLocation(resource.getPath().getSandboxPath());
            // The sandbox key is read before the skip test, and entries whose walk reached an
            // empty path are dropped.
            if (path == null || path.isEmpty())
                continue;

            if(parmPaths.get(sandBoxLoc) != null) {
                Iterator<ILocation> itr = parmPaths.get(sandBoxLoc).iterator();
                boolean add = true;
                boolean skip = false;
                while(itr.hasNext())
                {
                    ILocation mystr = itr.next();
                    String newstr = path.toString();
                    // Overlap is tested on the path text. Existing entries that contain the new
                    // path are deeper, so they are removed. If the new path contains an existing
                    // entry, it is deeper and is skipped. For example, with {/s/a/b}, adding /s/a
                    // gives {/s/a}, and with {/s/a}, adding /s/a/c changes nothing. Only the
                    // outermost paths per sandbox remain.
                    if(mystr.toString().contains(newstr) && !mystr.toString().equals(newstr))
                        itr.remove();
                    if(newstr.contains(mystr.toString()))
                    {
                        skip = true;
                        break;
                    }
                }
                if(!skip)
                    parmPaths.get(sandBoxLoc).add(path);
            } else {
                Set<ILocation> alist = new HashSet<ILocation>();
                alist.add(path);
                parmPaths.put(sandBoxLoc, alist);
            }
        }
        return parmPaths;
    }

    /**
     * Returns the date format to be used based on the Date format set in the user preference. If not set in the user preference
     * then provided date format is used.
     *
     * @param dateFormat value of the date format if any provided via command line or application preferences, null otherwise
     * @param config client's configuration object
     */
    public static SimpleDateFormat getDateFormat(String dateFormat, IScmClientConfiguration config) {
        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration)config).getPersistentPreferences();
        String currDateFormat = prefs.getDateFormat();
        SimpleDateFormat sdf = null;
        // A date format stored in the preferences wins over the dateFormat argument. The value
        // "locale", in any case, selects the locale's default date-time format.
        if (currDateFormat != null && currDateFormat.length() > 0) {
            try {
                if (currDateFormat.equalsIgnoreCase("locale")) { //$NON-NLS-1$
                    sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance();
                }
                else
                    sdf = new SimpleDateFormat(currDateFormat);
            } catch (Exception e) {
                // A preference pattern that SimpleDateFormat rejects falls back to the argument,
                // then to the locale default.
                if (dateFormat != null) {
                    sdf = new SimpleDateFormat(dateFormat);
                }
                else {
                    sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance();
                }
            }
        }
        else if (dateFormat != null) {
            sdf = new SimpleDateFormat(dateFormat);
        }
        else {
            sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance();
        }

        return sdf;
    }

    /**
     * Parse the dateString using a SimpleDateFormat instance
     *
     * @param dateFormat The format to match to
     * @param date The string containing the date to parse
     * @return the @Date object corresponding to date
     * @throws CLIFileSystemClientException
     */
    public static Date parseDate(SimpleDateFormat dateFormat, String date, IScmClientConfiguration config) throws CLIFileSystemClientException {

        try {
            if (dateFormat == null)
                dateFormat = getDateFormat(null, config);

            // This changes the caller's format object, which stays non-lenient after the call.
            dateFormat.setLenient(false);
            return dateFormat.parse(date);
        } catch (ParseException e) {
        }

        // Reached only when parsing failed. The message shows both the input and the pattern that
        // was tried.
        throw StatusHelper.argSyntax(NLS.bind(Messages.SubcommandUtil_INVALID_DATE_FORMAT, new String[] {
                date, dateFormat.toLocalizedPattern() }));
    }

    /**
     * Parse the date string using the configured date format.
     *
     * @param date
     * @param config
     * @return
     * @throws CLIFileSystemClientException
     */
    public static Date parseDate(String date, IScmClientConfiguration config) throws CLIFileSystemClientException {
        SimpleDateFormat sdf = getDateFormat(null, config);
        return parseDate(sdf, date, config);
    }

    /**
     * Utility for getting and parsing a time argument for many of CCF's subcommands
     *
     * @param args The command line
     * @param option The command line's option
     * @param roundup Used for dates, attempt to 'round up' to the next interval
     * @param config This will be used to get the data format to be used
     * @return the interpretedTime, or -1 if the option was not given
     * @throws CLIFileSystemClientException
     */
    public static long getTimeArgument(ICommandLine args, IOptionKey option, boolean roundup, IScmClientConfiguration config) throws CLIFileSystemClientException {
        if (!args.hasOption(option)) {
            return -1L;
        }

        SimpleDateFormat[] dateFormats = new SimpleDateFormat[] {
                new SimpleDateFormat("yyyy/MM/dd"), //$NON-NLS-1$
                new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a") //$NON-NLS-1$
        };

        // Get the option's string and find the interpreted time
        String timeString = args.getOption(option);
        CLIFileSystemClientException formatException = null;

        // Try and parse the date time using the above formats
        Date date = null;
        // Formats are tried in order, and the first one that parses wins. Each attempt goes
        // through parseDate, which makes the format non-lenient, so a month of 13 is rejected
        // instead of rolled over.
        for(SimpleDateFormat format : dateFormats) {
            try {
                date = parseDate(format, timeString, config);
                break;
            } catch (CLIFileSystemClientException e) {
                // Anticipated failure, it's just trial and error
                if(formatException == null) {
                    // Only the error from the first format, "yyyy/MM/dd", is kept, so users see
                    // the date-only pattern in the message.
                    formatException = e; // First one is the one we report
                }
            }
        }

        // OK, this looks like it may be a number, try and parse the string as a number assuming its a long or int
        if(date == null) {
            // When no date format matches, the text is taken as a raw long and returned unchanged,
            // with no rounding. If it is not a number either, the first format's error is thrown.
            try {
                return Long.valueOf(timeString);
            } catch(NumberFormatException e) {
                // Throw the exception from the first format
                throw formatException;
            }
        }

        // Widens a date to the end of the unit it was written in, so an inclusive upper bound
        // covers that whole unit. A value parsed with only a day, which is midnight, becomes
        // 23:59:59.999 of the same day. A value with a nonzero second, minute or hour gets its
        // milliseconds set to 999. Numbers parsed as raw longs return earlier and are never
        // rounded.
        if (roundup) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar rounded = Calendar.getInstance();
            rounded.setTime(date);
            switch (getResolution(calendar)) {
            case Calendar.DAY_OF_MONTH:
                // Roll up to day
                rounded.add(Calendar.DAY_OF_MONTH, 1);
                rounded.add(Calendar.MILLISECOND, -1);
                break;

            case Calendar.SECOND:
                // Expand to end of second
                rounded.set(Calendar.MILLISECOND, 999);
                break;
            default:
                break;
            }

            return rounded.getTimeInMillis();
        }

        return date.getTime();
    }

    /**
     * Picks the finest unit set in the time, which decides how far rounding extends.
     */
    private static int getResolution(Calendar calendar)
    {
        if (calendar.get(Calendar.MILLISECOND) > 0) {
            return Calendar.MILLISECOND;
        }

        if (calendar.get(Calendar.SECOND) > 0 ||
            calendar.get(Calendar.MINUTE) > 0 ||
            calendar.get(Calendar.HOUR_OF_DAY) > 0) {
            return Calendar.SECOND;
        }

        if (calendar.get(Calendar.DAY_OF_MONTH) > 0) {
            return Calendar.DAY_OF_MONTH;
        }

        return -1;
    }

    /**
     * Will return true if all of the provided workspaces are already active.
     *
     * @param workspaces
     * @param client
     * @return
     */
    private static boolean isAllWorkspacesActive(ParmsWorkspace[] workspaces, IFilesystemRestClient client) {
        // Compares the workspaces in the current sync view with the requested ones by UUID.
        boolean isAllWorkspacesActive = true;
        try {
            SyncViewDTO syncView = client.getSyncView(null);
            List<WorkspaceSyncDTO> wsSync = syncView.getWorkspaces();
            List<UUID> wsItemIds = new ArrayList<UUID>(wsSync.size());
            for (WorkspaceSyncDTO ws : wsSync) {
                wsItemIds.add(UUID.valueOf(ws.getWorkspaceItemId()));
            }
            for (ParmsWorkspace ws : workspaces) {
                if (!wsItemIds.contains(UUID.valueOf(ws.workspaceItemId))) {
                    isAllWorkspacesActive = false;
                    break;

                }
            }
        } catch (Exception e) {
            // only fail here if there is some unexpected issue
            logger.trace("Failed when determining active workspace", e); //$NON-NLS-1$
            // Any failure counts as "not all active", so the filters end up being posted again
            // rather than skipped.
            isAllWorkspacesActive = false;
        }

        return isAllWorkspacesActive;
    }

    /**
     * This method will return true if it's necessary to change the filters. For the case of the sync view filters
     * that *don't* require retrieving changes this is only necessary when there are workspaces not already activated.
     * @param config
     * @param currentSyncFilter
     * @param filters
     * @param workspaces
     * @param client
     * @return
     */
    private static boolean shouldUpdateSyncViewFilter(IScmClientConfiguration config, SyncViewFiltersDTO currentSyncFilter,
            SyncViewFilters filters, ParmsWorkspace[] workspaces, IFilesystemRestClient client) {
        boolean shouldUpdateSyncViewFilters = true;
        // The short-circuit matters. isAllWorkspacesActive costs a full sync view request, and it
        // runs only when the change limit differs and changes are not wanted.
        if ((currentSyncFilter.getMaxNumberChangesShownInChangeSet() == filters.maxChanges
                || (!filters.includeChanges && isAllWorkspacesActive(workspaces, client)))
                && currentSyncFilter.isShowAllBaselines() == filters.showAllBaselines
                && currentSyncFilter.isResolveIncomingBaselines() == filters.resolveIncomingBaselines
                && currentSyncFilter.isResolveOutgoingBaselines() == filters.resolveOutgoingBaselines) {
            /**
             *  don't need to change the filter if we've already got the correct number of changes to display
             *  or -- if we're not getting changes -- all of the workspaces are active
             */
            shouldUpdateSyncViewFilters = false;
        }
        return shouldUpdateSyncViewFilters;
    }

    public static void setSyncViewFilters(ParmsWorkspace[] workspaces, SyncViewFilters filters,
            IFilesystemRestClient client, IScmClientConfiguration config) {

        // Filters are left untouched when running inside Eclipse.
        if(Discovery2.RESOLVER.isRunningInEclipse())
            return;

        SyncViewFiltersDTO syncFilter = client.getSyncViewFilters();
        /**
         * we need to change the filters if any filter properties don't match the current filters
         * -- except in one case. If we're not getting changes and all of the workspaces are active
         * then the number of changes to display doesn't need to match
         */
        if (shouldUpdateSyncViewFilter(config, syncFilter, filters, workspaces, client)) {
            ParmsSyncViewFilters parmsSyncViewFilters = new ParmsSyncViewFilters();
            // Flow targets are always turned off when the filters are posted from here.
            parmsSyncViewFilters.allFlowTargets = false;
            parmsSyncViewFilters.maxNumberChangesShownInChangeSet = filters.maxChanges;
            parmsSyncViewFilters.showAllBaselines = filters.showAllBaselines;
            parmsSyncViewFilters.resolveIncomingBaselines = filters.resolveIncomingBaselines;
            parmsSyncViewFilters.resolveOutgoingBaselines = filters.resolveOutgoingBaselines;
            client.postSyncViewFilters(parmsSyncViewFilters);
        }
    }

    public static boolean isCorrupt(JSONObject root, final boolean verbose, final IScmClientConfiguration config) {
        // A one-element array lets the anonymous listener store its result in a variable the
        // method can read back.
        final boolean[] verdict = new boolean[1];
        ICorruptCopyFileAreaListener listener = new ICorruptCopyFileAreaListener() {

            @Override
            public void corrupt(ICorruptCopyFileAreaEvent event) {
                verdict[0] = event.isCorrupt();
            }
        };

        // Adding the listener reports the known corruption state into verdict;
        // removing it right away keeps the verdict from changing later.
        ((SharingManager) FileSystemCore.getSharingManager()).addListener(listener);
        ((SharingManager) FileSystemCore.getSharingManager()).removeListener(listener);

        // In JSON mode the warning goes into root under "warning" and nothing is printed. The
        // "consistent" message is printed only when verbose is set and JSON is off.
        if(verdict[0]) {
            if(config.isJSONEnabled()){
                root.put("warning", Messages.SubcommandUtil_INCONSISTENT_FILE_SYSTEM); //$NON-NLS-1$
            }else
                config.getWrappedOutputStream().println(Messages.SubcommandUtil_INCONSISTENT_FILE_SYSTEM);
        } else if(verbose && !config.isJSONEnabled()) {
            config.getWrappedOutputStream().println(Messages.SubcommandUtil_CONSISTENT_FILE_SYSTEM);
        }

        return verdict[0];
    }

    /**
     * Verify that the repository given by the URI option is consistent with the arguments. If all arguments
     * name their repository explicitly, at least one of them must match the URI option.
     *
     * @param config
     * @param arguments
     * @throws FileSystemException
     */
    public static void validateRepos(IScmClientConfiguration config, IScmCommandLineArgument ... arguments) throws FileSystemException {
        if (config == null)
            return;

        // Nothing is checked unless the URI option was given.
        ICommandLine commandLine = config.getSubcommandCommandLine();
        if (commandLine != null && commandLine.hasOption(CommonOptions.OPT_URI)) {
            String repoOrNick = commandLine.getOption(CommonOptions.OPT_URI);
            String repoName = config.getConnectionInfo().getURI();

            boolean allRepositoriesExplicit = true;
            boolean repoMatchesExplicit = false;
            for(IScmCommandLineArgument subCommand : arguments) {
                // Support a null argument for an explicit repo selector
                if(subCommand != null) {
                    // A null argument neither clears allRepositoriesExplicit nor can match. So
                    // when every argument is null, or none is passed, giving the URI option raises
                    // the ambiguity error.
                    allRepositoriesExplicit &= subCommand.isRepoExplicit();
                    if(subCommand.isRepoExplicit()) {
                        String selector = subCommand.getRepositorySelector();
                        // An explicit selector matches either the option text, which may be a
                        // nickname, or the URI it resolved to.
                        repoMatchesExplicit |= selector.equals(repoOrNick) || selector.equals(repoName);
                    }
                }
            }
            if (allRepositoriesExplicit && !repoMatchesExplicit)
                throw StatusHelper.argSyntax(Messages.SubcommandUtil_REPO_AMBIGUOUS_ERROR);
        }
    }

    /**
     * Parameters passed into this method must conform to the following:
     * 1) The String must be at least <code>UUID_LENGTH * 2 + 1</code>
     * 2) Substring(0, UUID_LENGTH) and Substring(UUID_LENGTH, 2 * UUID_LENGTH) must be valid UUIDs
     * 3) Substring(2 * UUID_LENGTH) must be Base64 encoded and must represent a long
     * @param itemSelector should be either an alias or state id.
     * @param repoUri
     * @return a tuple comprising (workspace, component, state index)
     */
    public static ParmsHistoryReference createParmsHistoryReference(String itemSelector, String repoUri) {
        ParmsHistoryReference result = null;

        IAlias alias = RepoUtil.lookupByIdOrAlias(itemSelector, repoUri);
        String encoded = itemSelector;
        // A state alias stores the encoded triple as its id. For any other selector, the selector
        // text itself is treated as the encoded form.
        if (alias != null && alias.getItemType() == RepoUtil.ItemType.WORKSPACE_COMPONENT_STATE) {
            encoded = alias.getId();
        }

        // For a UUID_LENGTH of n, the text must be at least 2n + 1 characters long: two UUIDs back
        // to back, then at least one character of Base64. Shorter or null input yields null
        // without any parsing.
        if (encoded == null || encoded.length() < (UUID_LENGTH * 2) + 1) {
            return result;
        }

        String workspace = encoded.substring(0, UUID_LENGTH);
        String component = encoded.substring(UUID_LENGTH, UUID_LENGTH * 2);
        // Everything after the two UUIDs is Base64 text whose decoded bytes must spell a decimal
        // long.
        byte[] decoded = encoded.substring(UUID_LENGTH * 2).getBytes();

        long stateIndex = -1;
        // The UUIDs are only validated here; they are stored as the original substrings.
        try {
            // Try and parse out some UUIDs
            UUID.valueOf(workspace);
            UUID.valueOf(component);

            // Try and parse out the state number
            stateIndex = Long.parseLong(new String(Base64.decode(decoded)));
        } catch (NumberFormatException e) {
            // Hmm, can't parse the number...
            return null;
        } catch (IllegalArgumentException e) {
            // Hmm, can't parse a UUID...
            return null;
        }

        // A decoded negative number is treated like a parse failure, so null is returned.
        if (stateIndex > -1) {
            result = new ParmsHistoryReference();
            result.workspaceId = workspace;
            result.componentId = component;
            result.state = stateIndex;
            result.repositoryUrl = repoUri;
        }

        return result;
    }

    /**
     * Desired sync view filter settings. The no-argument constructor leaves maxChanges at 0 and
     * every flag false. Baseline resolution is set only through setResolveBaselines.
     */
    public static class SyncViewFilters {
        public int maxChanges;
        public boolean includeChanges;
        public boolean showAllBaselines;
        public boolean resolveIncomingBaselines;
        public boolean resolveOutgoingBaselines;

        public SyncViewFilters() {}
        public SyncViewFilters(int maxChanges, boolean includeChanges, boolean showAllBaselines) {
            this.maxChanges = maxChanges;
            this.includeChanges = includeChanges;
            this.showAllBaselines = showAllBaselines;
        }
        public void setResolveBaselines(boolean resolveIncoming, boolean resolveOutgoing) {
            this.resolveIncomingBaselines = resolveIncoming;
            this.resolveOutgoingBaselines = resolveOutgoing;
        }
    }

    /**
     * Prints the proxy's call statistics to stderr when the application ends, then clears the
     * per-method counters it reports.
     */
    public static class RestClientStatisticsListener implements IApplicationEndListener {

        private final Object serviceProxy;

        public RestClientStatisticsListener(Object serviceProxy) {
            this.serviceProxy = serviceProxy;
        }

        @Override
        public void run(IClientConfiguration config) {
            IStatistics statistics = Discovery2.RESOLVER.findStatistics(serviceProxy);
            StatisticsUtil.printStatistics(statistics, config.getContext().stderr(), new StatisticsUtil.StatisticsColumn[0]);
            // Clear the statistics per service method invocation
            for (Method method : statistics.getServiceMethods())
            {
                statistics.clearStatisticValue("com.ibm.team.repository.statistics.serviceMethod", method, "serviceMethodElapsedTime"); //$NON-NLS-1$ //$NON-NLS-2$
                statistics.clearStatisticValue("com.ibm.team.repository.statistics.serviceMethod", method, "serviceMethodCallCount"); //$NON-NLS-1$ //$NON-NLS-2$
                statistics.clearStatisticValue("com.ibm.team.repository.statistics.serviceMethod", method, "serviceMethodPreTransportTime"); //$NON-NLS-1$ //$NON-NLS-2$
                statistics.clearStatisticValue("com.ibm.team.repository.statistics.serviceMethod", method, "serviceMethodPostTransportTime"); //$NON-NLS-1$ //$NON-NLS-2$
                statistics.clearStatisticValue("com.ibm.team.repository.statistics.serviceMethod", method, "serviceMethodTransportTime"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

    }
}
