/*
 * Drives sandbox operations against in-memory repository models. run fills a model for the -r URI
 * and one for OTHER_URI, logs in, sets up the daemon client, then passes each positional
 * "kind:path" argument to the private run(kind, path). Every case resolves its path against the
 * working directory, so the ops all see the same sandbox on disk, and a load has to come before
 * the ops that read shares. Cases find workspaces, components and the file through the items map,
 * which fill writes once. view rebuilds a CopyFileAreaView from a sandbox's shares so that the two
 * printing runnables can be run on each repository through RepoView.
 */
package com.ibm.team.filesystem.cli.core.tests;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.CLIBackupHandler;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.ChattyRepoRunnable;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.CopyFileAreaView;
import com.ibm.team.filesystem.cli.core.util.ICopyFileAreaView;
import com.ibm.team.filesystem.cli.core.util.ISandboxWorkspace;
import com.ibm.team.filesystem.cli.core.util.RepoRunnable;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Contributor;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Sandboxes as a plug-in's subcommand meets them. Fills the model of -r, then runs each operation
 * "op:path" in order, printing what it found or the failure's status code:
 * load (alice-ws/Core into path/core and the stream's UI into path/ui, the way a load does),
 * load-other (a workspace of a repository alice cannot log in to, into path/docs), shares,
 * props, paths, affected, find (the local copy of /src/calc.txt), run and run-chatty
 * (CopyFileAreaView with RepoRunnable/ChattyRepoRunnable).
 */
public class SandboxCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Zero or more "kind:path" operations, run in the order given.
     */
    static final PositionalOptionDefinition OPT_OPS = new PositionalOptionDefinition("ops", 0, -1);
    /**
     * fill builds a second model for this URI, but run only logs in to the -r URI, and the
     * load-other case depends on that.
     */
    static final String OTHER_URI = "https://other.example.org/ccm";

    private PrintStream out;
    private String uri;
    private IFilesystemRestClient client;
    /**
     * Model items by short key, such as "ws", "core", "ui", "stream", "calc" and "docs". fill
     * writes them, and the load, load-other and find cases read them by casting back to the model
     * type, so fill must run before any op.
     */
    private final Map<String, RepositoryModel.Item> items = new HashMap<String, RepositoryModel.Item>();

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, "User.");
        options.addOption(CommonOptions.OPT_PASSWORD, "Password.");
        options.addOption(CommonOptions.OPT_DIRECTORY, CommonOptions.OPT_DIRECTORY_HELP);
        options.addOption(OPT_OPS, "Operations.");
        return options;
    }

    private void fill() {
        // The load and find cases look this model up again by the same URI and use the items
        // stored below.
        RepositoryModel m = RepositoryModel.forUri(uri);
        Contributor alice = m.addContributor("alice", "Alice Anders", "secret");
        Component core = m.addComponent("Core", alice);
        Component ui = m.addComponent("UI", alice);
        // The workspace and the stream both carry Core and UI. Only the workspace gets /src and
        // calc.txt, and only the stream gets /page.html, so the two loads bring different content.
        Workspace ws = m.addWorkspace("alice-ws", alice, core, ui);
        Workspace stream = m.addStream("Main Stream", alice, core, ui);
        m.addFolderState(ws, core, "/src");
        // Only this file state is kept, under "calc", because the find case needs its item id.
        items.put("calc", m.addFileState(ws, core, "/src/calc.txt", "a\nb\n", FileLineDelimiter.LINE_DELIMITER_LF));
        m.addFileState(stream, ui, "/page.html", "<p/>\n", FileLineDelimiter.LINE_DELIMITER_LF);
        items.put("ws", ws);
        items.put("core", core);
        items.put("ui", ui);
        items.put("stream", stream);
        // A separate model with its own contributor, component and workspace. It is stored under
        // its own keys so load-other can reach it.
        RepositoryModel other = RepositoryModel.forUri(OTHER_URI);
        Contributor bob = other.addContributor("bob", "Bob Brown", "pw2");
        Component docs = other.addComponent("Docs", bob);
        Workspace bobWs = other.addWorkspace("bob-ws", bob, docs);
        other.addFileState(bobWs, docs, "/readme.txt", "hi\n", FileLineDelimiter.LINE_DELIMITER_LF);
        items.put("bob-ws", bobWs);
        items.put("docs", docs);
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        out = config.getContext().stdout();
        uri = subargs.getOption(CommonOptions.OPT_URI);
        // fill runs before login, so the model already holds the contributor that -u and -P name.
        fill();
        RepoUtil.login(config, new ConnectionInfo(uri, subargs.getOption(CommonOptions.OPT_USERNAME, null),
                subargs.getOption(CommonOptions.OPT_PASSWORD, null), null, false));
        // The client is kept in a field for the shares, props and find cases.
        client = SubcommandUtil.setupDaemon(config);
        for (String op : subargs.getOptions(OPT_OPS)) {
            // Splits at the first colon: "load:sb" gives kind "load" and path "sb", and
            // "paths:C:/x" gives path "C:/x". With no colon, indexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException, which ends the whole run.
            String kind = op.substring(0, op.indexOf(':'));
            String path = op.substring(kind.length() + 1);
            // Only CLIFileSystemClientException is caught for each op, printing its status code so
            // the later ops still run. Any other FileSystemException leaves the loop.
            try {
                run(kind, path);
            } catch (CLIFileSystemClientException e) {
                out.println(kind + ": error " + e.getStatus().getCode() + " " + e.getMessage());
            }
        }
    }

    private void run(String kind, String path) throws FileSystemException {
        // Resolved for every kind, even the cases that also use the raw path.
        ILocation loc = SubcommandUtil.makeAbsolutePath(config, path);
        switch (kind) {
        case "load": {
            Sandbox sb = new Sandbox(loc);
            // This sandbox is registered before its loads. The load-other and run cases build
            // Sandbox objects without registering them.
            SharingManager.getInstance().register(sb, true, null);
            CLIBackupHandler backups = new CLIBackupHandler();
            RepositoryModel m = RepositoryModel.forUri(uri);
            // Both loads share one CLIBackupHandler, so the report below covers whatever either
            // load saved. The second load reads from the stream, not the workspace.
            sb.load(m, (Workspace) items.get("ws"), (Component) items.get("core"), "core", backups);
            sb.load(m, (Workspace) items.get("stream"), (Component) items.get("ui"), "ui", backups);
            // For each saved location, prints the local path of the first shareable in its sorted
            // set and the name of the folder that holds the location.
            for (Map.Entry<ILocation, SortedSet<IShareable>> e : backups.getSaved().entrySet()) {
                out.println("load: backed up " + e.getValue().first().getLocalPath() + " in "
                        + new File(e.getKey().toOSString()).getParentFile().getName());
            }
            // Counts the sandbox's shares after both loads.
            out.println("load: " + sb.allShares(null).length + " shares");
            break;
        }
        case "load-other":
            // Passes no backup handler and uses the other repository's model, whose contributor
            // was never logged in. run reports any CLIFileSystemClientException this throws.
            new Sandbox(loc).load(RepositoryModel.forUri(OTHER_URI), (Workspace) items.get("bob-ws"),
                    (Component) items.get("docs"), "docs", null);
            break;
        case "shares": {
            // Shares are read through the daemon client, not from a Sandbox object, so what an
            // earlier load left on disk shows up here.
            for (ShareDTO share : RepoUtil.getSharesInSandbox(null, loc, client, config)) {
                out.println("shares: " + String.join("/", share.getPath().getSegments()) + " ws " + share.getContextName()
                        + " comp " + share.getComponentName());
            }
            // The same location is rebuilt as an Eclipse Path from its OS string, because this
            // lookup takes that type.
            for (ISandboxWorkspace ws : RepoUtil.findWorkspacesInSandbox(client, new org.eclipse.core.runtime.Path(loc.toOSString()), config)) {
                out.println("shares: workspace " + ws.getWorkspaceName());
            }
            // Copied into a TreeMap only so its size can be printed.
            out.println("shares: components " + new TreeMap<String, String>(RepoUtil.getComponentsInSandbox(null, loc, client, config)).size());
            break;
        }
        case "props": {
            // Takes the raw path rather than loc. The printed share path and the item's path
            // relative to that share both come from the returned DTO.
            ResourcePropertiesDTO p = RepoUtil.getResourceProperties(path, true, client, config, true);
            out.println("props: " + p.getVersionableItemType() + " in " + String.join("/", p.getShare().getPath().getSegments())
                    + " of " + p.getShare().getComponentName() + " at " + String.join("/", p.getPath().getRelativePath().getSegments()));
            break;
        }
        case "paths": {
            // Prints three forms of one argument: what makePath gives, the absolute location, and
            // the sandbox path that RepoUtil.getSandboxPath gives.
            out.println("paths: relative " + SubcommandUtil.makePath(config, path) + " absolute " + loc.toOSString()
                    + " sandbox " + RepoUtil.getSandboxPath(path, client, config));
            // Two paths, the argument and ".", so the printed size shows makeAbsolutePaths
            // resolving a list.
            List<String> both = new ArrayList<String>();
            both.add(path);
            both.add(".");
            out.println("paths: type " + SubcommandUtil.getResourceType(loc, null) + " exists " + SubcommandUtil.exists(loc, null)
                    + " all " + SubcommandUtil.makeAbsolutePaths(config, both).size()
                    + " canonical " + SubcommandUtil.canonicalize(loc.toOSString()));
            break;
        }
        case "affected": {
            // sb is null when no sandbox contains loc; then only "sandbox null" is printed.
            ISandbox sb = SubcommandUtil.findSandboxContaining(loc);
            out.println("affected: sandbox " + (sb == null ? null : sb.getRoot().toOSString()));
            if (sb != null) {
                // For each affected share, prints its root, the first shareable in its list, and
                // loc relative to the sandbox root.
                for (Map.Entry<IShare, List<IShareable>> e : SubcommandUtil.getAffectedShareRoots(sb, loc).entrySet()) {
                    out.println("affected: " + SubcommandUtil.makeShareable(e.getKey()).getLocalPath() + " from "
                            + e.getValue().get(0).getLocalPath() + " relative " + SubcommandUtil.makeRelativeToCFARoot(sb.getRoot(), loc));
                }
            }
            break;
        }
        case "find": {
            ShareableDTO found;
            try {
                // Looks up calc.txt by the workspace, component and file item ids that fill
                // recorded, under loc. A TeamRepositoryException is wrapped in a plain
                // FileSystemException, which leaves run's loop instead of being printed.
                found = RepoUtil.findLocalVersionable(new ParmsWorkspace(uri, items.get("ws").getItemId().getUuidValue()),
                        items.get("core").getItemId().getUuidValue(), items.get("calc").getItemId().getUuidValue(), "file", client,
                        new org.eclipse.core.runtime.Path(loc.toOSString()));
            } catch (TeamRepositoryException e) {
                throw new FileSystemException(e);
            }
            // Prints null when no local copy is found; otherwise prints the copy's path relative
            // to its share.
            out.println("find: " + (found == null ? null : String.join("/", found.getRelativePath().getSegments())));
            break;
        }
        case "run":
        case "run-chatty": {
            // The two kinds differ only in the runnable: Printing reports the connection and its
            // component count, and ChattyPrinting reports only the connection name.
            RepoRunnable runnable = kind.equals("run") ? new Printing(config) : new ChattyPrinting(config);
            // Builds a fresh, unregistered Sandbox at loc; view derives the per-workspace maps
            // from the shares it reports.
            view(new Sandbox(loc)).runOnEachRepo(runnable, config, null, null);
            // Read after runOnEachRepo returns, so the flag reflects the whole pass.
            out.println(kind + ": login failure " + runnable.hadLoginFailure());
            break;
        }
        default:
            // An unknown kind is printed rather than thrown, so the remaining ops still run.
            out.println(kind + ": unknown");
        }
    }

    /** The view of what the sandbox has loaded, as a caller builds it from the shares. */
    private CopyFileAreaView view(ISandbox sb) throws FileSystemException {
        // ws2comp maps each workspace view to the components loaded from it, and comp2share maps
        // each component to its shares.
        Map<ICopyFileAreaView.IRepoView, Set<ItemId<IComponent>>> ws2comp = new HashMap<ICopyFileAreaView.IRepoView, Set<ItemId<IComponent>>>();
        Map<ItemId<IComponent>, List<IShare>> comp2share = new HashMap<ItemId<IComponent>, List<IShare>>();
        // Keeps one RepoView per connection. RepoView does not override equals or hashCode, so
        // ws2comp would otherwise hold a separate key for every share.
        Map<String, ICopyFileAreaView.IRepoView> views = new HashMap<String, ICopyFileAreaView.IRepoView>();
        for (IShare share : sb.allShares(null)) {
            ISharingDescriptor d = share.getSharingDescriptor();
            // Keyed by the connection handle's UUID string. Two shares from one workspace, such as
            // core and ui loaded from it, reuse one RepoView, while a share from another workspace
            // gets its own.
            ICopyFileAreaView.IRepoView view = views.computeIfAbsent(d.getConnectionHandle().getItemId().getUuidValue(),
                    id -> new RepoView(d.getRepositoryUri(), (IWorkspaceHandle) d.getConnectionHandle()));
            ItemId<IComponent> comp = ItemId.create(d.getComponent());
            ws2comp.computeIfAbsent(view, v -> new HashSet<ItemId<IComponent>>()).add(comp);
            comp2share.computeIfAbsent(comp, c -> new ArrayList<IShare>()).add(share);
        }
        // The anonymous subclass adds no members; the nulls and false fill the constructor's
        // remaining arguments.
        return new CopyFileAreaView(config, sb, null, false, ws2comp, comp2share, null) {
        };
    }

    /**
     * Holds a fixed repository URI and workspace handle. The item id is derived from the handle on
     * each call.
     */
    private static class RepoView implements ICopyFileAreaView.IRepoView {
        private final String uri;
        private final IWorkspaceHandle handle;

        RepoView(String uri, IWorkspaceHandle handle) {
            this.uri = uri;
            this.handle = handle;
        }

        public IWorkspaceHandle getHandle() {
            return handle;
        }

        public String getURI() {
            return uri;
        }

        public ItemId<IWorkspace> getItemId() {
            return ItemId.create(handle);
        }

        public UUID getRepositoryId() {
            // Looks the repository id up in the model registered for the URI on each call.
            return RepositoryModel.forUri(uri).getId();
        }
    }

    /**
     * An inner class so it can write to the command's out field. runOnEachRepo calls it with an
     * open workspace connection.
     */
    private class Printing extends RepoRunnable {
        Printing(com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration config) {
            super(config);
        }

        @Override
        public void run(ICopyFileAreaView cfa, ICopyFileAreaView.IRepoView view, IWorkspaceConnection wsConn) {
            // The count comes from the CopyFileAreaView, which view built from the ws2comp map.
            Collection<ItemId<IComponent>> comps = cfa.getLoadedComponents(view);
            out.println("run: connected " + wsConn.getName() + " with " + comps.size() + " component(s)");
        }
    }

    /**
     * Like Printing, but based on ChattyRepoRunnable and printing only the connection name.
     */
    private class ChattyPrinting extends ChattyRepoRunnable {
        ChattyPrinting(com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration config) {
            super(config);
        }

        @Override
        public void run(ICopyFileAreaView cfa, ICopyFileAreaView.IRepoView view, IWorkspaceConnection wsConn) {
            out.println("run-chatty: connected " + wsConn.getName());
        }
    }
}
