/*
 * Holds the state of one subcommand run: the launcher and subcommand command lines, the working
 * directory and workspace root, registries kept under the config directory, and two caches. One
 * cache maps a repository URI to its connection credentials, the other maps a repository UUID to
 * its URI. getConnectionInfo resolves a URI through the repository registry and the shared
 * repository, fills credentials from this run's cache, a saved login record, command-line options
 * or prompts, and stores the result back in the cache. updateConnectionInfo and
 * removeConnectionInfo keep both caches in line when a server reports another URI or a URI is
 * dropped. The full constructor creates the registries; the no-argument constructor plus
 * initialize leaves them to subclasses. deallocate runs the end listeners registered during the
 * run and then clears the core's global configuration.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.IExecutionContext;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.internal.aliases.AliasRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IApplicationEndListener;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.cli.core.internal.RepositoryRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

public class ClientConfiguration implements IScmClientConfiguration, AliasUtil.IAliasOptions {

    enum ShowPolicy {
        ALWAYS, NEVER
    }

    public static final String PREFERENCES_FILENAME = "preferences.properties";

    /**
     * Supplies every subcommand definition for getSubcommandDefinitions.
     */
    private SubcommandLoader loader;

    protected IExecutionContext environment;

    @Deprecated
    private IApplicationContext context;

    /**
     * Launcher-level command line, read for the dry-run, config-location, interaction and masking
     * options; when null, the run counts as a dry run.
     */
    protected ICommandLine args;

    private List<ISubcommandDefinition> parents;

    /**
     * Subcommand command line, holding the URI and credential options read by getConnectionInfo.
     */
    protected ICommandLine subargs;

    private RepositoryRegistry repoReg;

    private AliasRegistry aliasReg;

    private SandboxHistoryRegistry sandboxHistoryReg;

    private boolean isDryRun;

    /**
     * Workspace root; when the path pair has none, the property listener set up in the constructor
     * may fill it in later.
     */
    private File cfaRoot;

    protected File cwd;

    /**
     * True when no path pair was given; getSandboxes then reports no sandbox.
     */
    private boolean runningInScratch;

    /**
     * Listeners run in insertion order by deallocate.
     */
    private List<IApplicationEndListener> endListeners;

    /**
     * Keyed by the repository URI as resolved in getConnectionInfo, or by the server's URI after
     * updateConnectionInfo.
     */
    private final HashMap<String, ConnectionInfo> cachedConnectInfo = new HashMap<String, ConnectionInfo>();

    /**
     * Filled by updateConnectionInfo and by successful lookups in getRepositoryURI.
     */
    private final HashMap<UUID, String> repoUuidToUriMap = new HashMap<UUID, String>();

    private ISubcommandDefinition defn;

    private ITypedPreferenceRegistry prefs;

    private boolean isLoggingEnabled;

    private boolean isJSONEnabled;

    /**
     * Left null unless set; showAlias treats null like NEVER, and showUuid does the same with
     * showUuids.
     */
    private ScmClientConfiguration.ShowPolicy showAlias;

    private ScmClientConfiguration.ShowPolicy showUuids;

    public static FileSystemCore.UserConfigDir getDefaultConfigDirectory() throws IOException {
        return FileSystemCore.getUserConfigDir();
    }

    /**
     * For subclasses that are filled in by {@link #initialize}.
     */
    protected ClientConfiguration() {
    }

    /**
     * Fills in a configuration made by a subclass: the command lines, the definition and the
     * context of this run. Subclasses prepare the config directory and the registries themselves.
     */
    public void initialize(SubcommandLoader loader, IExecutionContext environment, IApplicationContext context, ISubcommandDefinition defn,
        List<ISubcommandDefinition> parents, ICommandLine args, ICommandLine subargs) throws CLIFileSystemClientException {
        this.loader = loader;
        this.environment = environment;
        this.context = context;
        this.defn = defn;
        this.parents = parents;
        this.args = args;
        this.subargs = subargs;
        this.endListeners = new LinkedList<IApplicationEndListener>();
        // A missing command line and an explicit dry-run option both mean a dry run.
        isDryRun = args == null || args.hasOption(SubcommandLauncher.OPT_DRY_RUN);
    }

    /**
     * Ends the run of a configuration made through {@link #initialize}.
     */
    public void deInitialize() {
        deallocate();
    }

    public ClientConfiguration(SubcommandLoader loader, IExecutionContext environment, IApplicationContext context,
        HardcodedPermissionUtils permUtils, ISubcommandDefinition defn, SubcommandDefinition.PathPair pair, List<ISubcommandDefinition> parents,
        ICommandLine args, ICommandLine subargs) throws FileSystemException {
        this.loader = loader;
        this.environment = environment;
        this.context = context;
        this.defn = defn;
        // Without a path pair the run is treated as scratch, with no working directory and no
        // workspace root.
        if (pair == null) {
            this.cfaRoot = null;
            this.cwd = null;
            this.runningInScratch = true;
        } else {
            this.cfaRoot = pair.cfaRoot;
            // The root is not known yet, so a listener takes it from a later WorkspaceRoot
            // property change event.
            if (this.cfaRoot == null) {
                SubcommandUtil.addPropertyChangeListener(new ILightweightEventListener<SubcommandUtil.IPropertyChangeEvent>() {

                    public void handleEvent(SubcommandUtil.IPropertyChangeEvent event) {
                        if ("com.ibm.team.filesystem.cli.core.WorkspaceRoot".equals(event.getPropertyName())) {
                            ClientConfiguration.this.cfaRoot = (File) event.getPropertyValue();
                        }
                    }
                });
            }
            this.cwd = pair.cwd;
            this.runningInScratch = pair.isScratch;
        }
        this.args = args;
        this.subargs = subargs;
        this.parents = parents;

        this.endListeners = new LinkedList<IApplicationEndListener>();

        // The three registries share one config directory, resolved from the launcher command
        // line.
        File configArea = getConfigDirectory();
        this.repoReg = new RepositoryRegistry(permUtils, new File(configArea, "repositories.txt")); //$NON-NLS-1$
        this.repoReg.setAllowMigrationForRepositoryId(true);

        this.aliasReg = new AliasRegistry(new File(configArea, "aliases"), 1000); //$NON-NLS-1$
        this.sandboxHistoryReg = new SandboxHistoryRegistry(new File(configArea, "sandboxHistory.txt")); //$NON-NLS-1$
        isDryRun = args == null || args.hasOption(SubcommandLauncher.OPT_DRY_RUN);

        // getConfigDirectory is resolved again here, with the same launcher arguments as above.
        prefs = new PreferenceRegistry(new PreferenceRegistry.PreferenceStreamSource(new File(getConfigDirectory(), PREFERENCES_FILENAME)));
    }

    public File getEclipseWorkspaceRoot() {
        return cfaRoot;
    }

    public File getCurrentWorkingDirectory() {
        return cwd;
    }

    public Collection<ISubcommandDefinition> getSubcommandDefinitions() {
        return loader.getAllDefinitions();
    }

    public ISubcommandDefinition getSubcommandDefinition() {
        return defn;
    }

    public SubcommandLoader getSubcommandLoader() {
        return loader;
    }

    public IApplicationContext getApplicationContext() {
        return context;
    }

    public ICommandLine getSubcommandCommandLine() {
        return subargs;
    }

    public ConnectionInfo getConnectionInfo() throws FileSystemException {
        // Passes no default URI, so the URI must come from the OPT_URI option; command-line
        // credentials, the cache and prompting are all allowed.
        return getConnectionInfo(null, CommonOptions.OPT_URI, true, true);
    }

    public ConnectionInfo getConnectionInfo(String repoUri) throws FileSystemException {
        ICommandLine subargs = getSubcommandCommandLine();
        // Command-line credentials count only when they belong to repoUri: either no URI option
        // was given, or the given URI matches repoUri per RepoUtil.isRepoUriSame. Otherwise only
        // cached or saved credentials are used.
        if (subargs.hasOption(CommonOptions.OPT_USERNAME) || subargs.hasOption(CommonOptions.OPT_CERTIFICATE_FILE)
            || subargs.hasOption(CommonOptions.OPT_SMART_CARD)) {
            if (!subargs.hasOption(CommonOptions.OPT_URI)) {
                return getConnectionInfo(repoUri, null, true, true);
            }
            String uri = subargs.getOption(CommonOptions.OPT_URI);
            if (RepoUtil.isRepoUriSame(uri, repoUri, this)) {
                return getConnectionInfo(repoUri, null, true, true);
            }
        }
        return getConnectionInfo(repoUri, null, false, true);
    }

    public ConnectionInfo getConnectionInfo(String defaultURI, IOptionKey repoOpt, boolean fromCmdArgs, boolean fromCache) throws FileSystemException {
        return getConnectionInfo(defaultURI, repoOpt, fromCmdArgs, fromCache, true);
    }

    public ConnectionInfo getConnectionInfo(String defaultURI, IOptionKey repoOpt, boolean fromCmdArgs, boolean fromCache, boolean prompt)
        throws FileSystemException {

        boolean hasUsername = subargs.hasOption(CommonOptions.OPT_USERNAME);
        boolean hasPassword = subargs.hasOption(CommonOptions.OPT_PASSWORD);
        boolean hasCertFile = subargs.hasOption(CommonOptions.OPT_CERTIFICATE_FILE);
        boolean hasSmartCard = subargs.hasOption(CommonOptions.OPT_SMART_CARD);

        // When reading the command line, the credential kinds must not be mixed: a username with a
        // certificate or smart card, a certificate with a smart card, or a smart card with a
        // password is a syntax error. A certificate with a password is allowed.
        if (fromCmdArgs && ((hasUsername && (hasCertFile || hasSmartCard)) || (hasCertFile && (hasUsername || hasSmartCard)) || (hasSmartCard && (hasCertFile || hasPassword)))) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_INVALID_ARGS, new String[] { CommonOptions.OPT_USERNAME.getName(),
                CommonOptions.OPT_PASSWORD.getName(), CommonOptions.OPT_CERTIFICATE_FILE.getName(), CommonOptions.OPT_PASSWORD.getName(),
                CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName() }));
        }

        // Determine repository URI
        IRepositoryRecord loggedInto = null;
        String repoURI = SubcommandUtil.getRepoUri(subargs, defaultURI, repoOpt);

        IRepositoryRegistry reg = getRepositoryRegistry();
        // A saved login record, if present, supplies the URL form used from here on.
        loggedInto = reg.getRecord(repoURI);
        if (loggedInto != null) {
            repoURI = loggedInto.getUrl();
        }

        // When a shared repository object exists, its own URI replaces the resolved one; any
        // failure leaves the URI as resolved so far.
        try {
            ITeamRepository repo = RepoUtil.getSharedRepository(repoURI, false);
            repoURI = repo.getRepositoryURI();
        } catch (Exception e) {
            // nothing to do.
        }

        ConnectionInfo info = null;
        String usernameCache = null;
        String passwordCache = null;
        String certificateFileCache = null;
        boolean smartCardCache = false;

        // This run's cache wins over the saved login record; the record is consulted only when
        // nothing is cached for the URI.
        if (fromCache) {
            info = cachedConnectInfo.get(repoURI);
            if (info != null) {
                usernameCache = info.getUsername();
                passwordCache = info.getPassword();
                if (info.getCertificateFile() != null) {
                    certificateFileCache = info.getCertificateFile().toOSString();
                }
                smartCardCache = info.isSmartCard();
            } else {
                // check if we have logged into that repository earlier, if we have a saved record of logging in then we don't need
                // to login again as the logged in record has the username/password/certificate etc to make connections.
                if (loggedInto != null) {
                    usernameCache = loggedInto.getUsername();
                    passwordCache = loggedInto.getPassword();
                    certificateFileCache = loggedInto.getCertficiateLocation();
                    smartCardCache = loggedInto.isSmartCard();
                }
            }
        }

        // Without command-line input, the credential kind is chosen only by what the cache or the
        // saved record supplied.
        if (!fromCmdArgs) {
            hasUsername = usernameCache != null;
            hasPassword = passwordCache != null;
            hasCertFile = certificateFileCache != null;
            hasSmartCard = smartCardCache;
        }

        String username = null;
        String password = null;
        ILocation certificateLocation = null;
        boolean smartCard = false;

        // A certificate takes precedence over a smart card, which takes precedence over a username
        // and password. The certificate path sets no username, and the smart card path sets no
        // password.
        if (hasCertFile) {
            ILocation[] certificate = new ILocation[1];
            SubcommandUtil.getCertificateFile(subargs, certificateFileCache, this, fromCmdArgs, certificate);
            certificateLocation = certificate[0];
            // Prompting happens only when interaction is allowed and the caller passed
            // prompt=true.
            password = SubcommandUtil.getPassword(subargs, passwordCache, null, repoURI, this, fromCmdArgs, mayInteract() && prompt, true);
        } else if (hasSmartCard) {
            StringBuffer user = new StringBuffer();
            SubcommandUtil.getUsername(subargs, usernameCache, repoURI, this, fromCmdArgs, mayInteract() && prompt, user);
            username = user.toString();
            smartCard = true;
        } else {
            StringBuffer user = new StringBuffer();
            SubcommandUtil.getUsername(subargs, usernameCache, repoURI, this, fromCmdArgs, mayInteract() && prompt, user);
            username = user.toString();
            password = SubcommandUtil.getPassword(subargs, passwordCache, username, repoURI, this, fromCmdArgs, mayInteract() && prompt, true);
        }

        info = new ConnectionInfo(repoURI, username, password, certificateLocation, smartCard);

        // Overwrites any earlier entry for this URI, so later calls with fromCache=true reuse
        // these credentials.
        cachedConnectInfo.put(repoURI, info);

        return info;
    }

    /**
     * True if the credentials were cached in this run or a saved login record exists for the URL;
     * note that this lookup uses getRecordByURL, while getConnectionInfo uses getRecord.
     */
    public boolean isConnectionInfoCached(String repoURI) {
        ConnectionInfo cachedInfo = cachedConnectInfo.get(repoURI);
        if (cachedInfo != null) {
            return true;
        }
        // check if we have logged into that repository earlier, if we have a saved record of logging in then we don't need
        // to login again as the logged in record has the username/password/certificate etc to make connections.
        IRepositoryRegistry reg = getRepositoryRegistry();
        IRepositoryRecord loggedInto = reg.getRecordByURL(repoURI);
        if (loggedInto != null) {
            return true;
        }
        return false;
    }

    /**
     * If the server reports URI B for info keyed under URI A, the entry under A is removed and
     * info is renamed and stored under B. The UUID-to-URI mapping is refreshed in every case.
     */
    public void updateConnectionInfo(ConnectionInfo info, ITeamRepository repo) {
        String repoURI = repo.getRepositoryURI();
        if (!repoURI.equals(info.getURI())) {
            if (cachedConnectInfo.get(info.getURI()) != null) {
                cachedConnectInfo.remove(info.getURI());
            }
            info.setURI(repoURI);
            cachedConnectInfo.put(repoURI, info);
        }
        repoUuidToUriMap.put(repo.getId(), repo.getRepositoryURI());
    }

    /**
     * Drops the cached credentials and the first UUID entry that maps to this URI; if several
     * UUIDs share the URI, only that first one is removed.
     */
    public void removeConnectionInfo(String repoURI) {
        if (cachedConnectInfo.get(repoURI) != null) {
            cachedConnectInfo.remove(repoURI);
        }
        if (repoUuidToUriMap.values().contains(repoURI)) {
            UUID repositoryId = null;
            for (java.util.Map.Entry<UUID, String> entry : repoUuidToUriMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(repoURI)) {
                    repositoryId = entry.getKey();
                    break;
                }
            }
            repoUuidToUriMap.remove(repositoryId);
        }
    }

    public IRepositoryRegistry getRepositoryRegistry() {
        return repoReg;
    }

    public IAliasRegistry getAliasRegistry() {
        return aliasReg;
    }

    /**
     * Interaction is allowed unless the launcher command line disallows it.
     */
    public boolean mayInteract() {
        return !args.hasOption(SubcommandLauncher.OPT_DISALLOW_INTERACTION);
    }

    public boolean isDryRun() {
        return isDryRun;
    }

    public ICommandLine getCommandLine() {
        return args;
    }

    public List<ISubcommandDefinition> getParents() {
        return parents;
    }

    public void addApplicationEndListener(IApplicationEndListener listener) {
        endListeners.add(listener);
    }

    /**
     * Listeners get this configuration before the global configuration is cleared. The listener
     * list is not emptied, so a second call runs them again.
     */
    public void deallocate() {
        for (IApplicationEndListener listener : endListeners) {
            listener.run(this);
        }
        CommandLineCore.setConfig(null);
    }

    void setShowUuids(ScmClientConfiguration.ShowPolicy policy) {
        showUuids = policy;
    }

    void setShowAliases(ScmClientConfiguration.ShowPolicy policy) {
        showAlias = policy;
    }

    public AliasUtil.IAliasOptions getAliasConfig() {
        return this;
    }

    public IClientConfiguration getClientConfiguration() {
        return this;
    }

    public boolean showAlias() {
        if (showAlias == ScmClientConfiguration.ShowPolicy.ALWAYS) {
            return true;
        }
        return false;
    }

    public boolean showUuid() {
        if (showUuids == ScmClientConfiguration.ShowPolicy.ALWAYS) {
            return true;
        }
        return false;
    }

    /**
     * Uses the config-location option from the launcher command line if present; otherwise
     * getConfigRoot receives null.
     */
    public File getConfigDirectory() throws FileSystemException {
        String requestedPath = null;
        if (args != null && args.hasOption(SubcommandLauncher.OPT_CONFIG_LOCATION)) {
            requestedPath = args.getOption(SubcommandLauncher.OPT_CONFIG_LOCATION);
        }
        return SubcommandUtil.getConfigRoot(requestedPath).getConfigDirAsFile();
    }

    /**
     * Reports one sandbox, at the workspace root, only outside scratch mode and once a root is
     * known.
     */
    public ISandbox[] getSandboxes() {
        if (!runningInScratch && cfaRoot != null) {
            return new ISandbox[] { new Sandbox(new PathLocation(cfaRoot.getAbsolutePath())) };
        } else {
            return new ISandbox[0];
        }
    }

    /**
     * The no-mask option on the command line overrides the stored preference.
     */
    public boolean mayMaskPassword() {
        if (args != null && args.hasOption(SubcommandLauncher.OPT_NO_MASK)) {
            return false;
        }
        return prefs.getMaskPassword();
    }

    public ITypedPreferenceRegistry getPersistentPreferences() {
        return prefs;
    }

    public IExecutionContext getContext() {
        return environment;
    }

    public ISandboxHistoryRegistry getSandboxHistoryRegistry() {
        return sandboxHistoryReg;
    }

    /**
     * Each call wraps the context's stdout in a new IndentingPrintStream, and the error getters do
     * the same with stderr.
     */
    public IndentingPrintStream getWrappedOutputStream() {
        return new IndentingPrintStream(environment.stdout());
    }

    public IndentingPrintStream getWrappedErrorStream() {
        return new IndentingPrintStream(environment.stderr());
    }

    public IndentingPrintStream getOutputStream() {
        return new IndentingPrintStream(environment.stdout());
    }

    public IndentingPrintStream getErrorStream() {
        return new IndentingPrintStream(environment.stderr());
    }

    public void setEnableLogging(boolean enableLogging) {
        isLoggingEnabled = enableLogging;
    }

    public boolean isLoggingEnabled() {
        return isLoggingEnabled;

    }

    /**
     * One-way switch: passing false never turns JSON off again.
     */
    public void setEnableJSON(boolean enableJSON) {
        if (enableJSON) {
            isJSONEnabled = true;
        }
    }

    public boolean isJSONEnabled() {
        return isJSONEnabled;
    }

    /**
     * The id string is parsed with UUID.valueOf before the lookup.
     */
    public String getRepositoryURI(String repositoryId, String defaultURI) throws FileSystemException {
        return this.getRepositoryURI(UUID.valueOf(repositoryId), defaultURI);
    }

    /**
     * Lookup order is this run's UUID cache, then a known team repository, then a saved record by
     * repository id, then defaultURI. Hits from the repository or the record are cached; with no
     * hit and a null defaultURI, a repository-lookup failure is thrown.
     */
    public String getRepositoryURI(UUID repositoryId, String defaultURI) throws FileSystemException {
        if (repositoryId == null) {
            throw new IllegalArgumentException();
        }
        String repositoryURI = repoUuidToUriMap.get(repositoryId);
        if (repositoryURI != null) {
            return repositoryURI;
        }
        ITeamRepository repo = RepoUtil.getTeamRepository(repositoryId);
        if (repo != null) {
            repoUuidToUriMap.put(repositoryId, repo.getRepositoryURI());
            return repo.getRepositoryURI();
        }
        IRepositoryRecord repoRecord = repoReg.getRecordByRepositoryId(repositoryId);
        if (repoRecord != null) {
            repoUuidToUriMap.put(repositoryId, repoRecord.getUrl());
            return repoRecord.getUrl();
        }
        if (defaultURI == null)
            throw StatusHelper.repositoryLookupFailed(NLS.bind(Messages.ClientConfiguration_COULD_NOT_DETERMINE_REPOSITORY, repositoryId.getUuidValue()));
        else
            return defaultURI;
    }
}
