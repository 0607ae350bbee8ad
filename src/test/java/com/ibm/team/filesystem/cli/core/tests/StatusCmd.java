/*
 * Builds one fixed repository model, logs in, opens a connection to the workspace, and enables a
 * long list of pending-changes printers; the job argument then picks which utility runs against
 * that state. fill has to run before login and before the connection opens, because both rely on
 * items it creates, and the fields it sets are what the jobs read. Some jobs change the model
 * further before printing: conflict adds a stream change set, and outofsync adds a workspace
 * change set after the sandbox load, so the sandbox lags behind the workspace.
 */
package com.ibm.team.filesystem.cli.core.tests;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.BatchingPrinter;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.PendingChangesOptions;
import com.ibm.team.filesystem.cli.core.util.PortsUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.cli.core.util.WorkspaceComponentGrouping;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIndexedPageDescriptor;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Baseline;
import com.ibm.team.repository.client.internal.RepositoryModel.ChangeSet;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Contributor;
import com.ibm.team.repository.client.internal.RepositoryModel.FileState;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

/**
 * Fills the model of the repository named by -r with a workspace "alice-ws" and its stream "Main
 * Stream": in Core two outgoing and one incoming change set and an incoming baseline, in UI a
 * component replaced in the stream, in Docs a current port with two change sets queued. Logs in
 * with -u/-P and runs the job named by the positional argument: "status" (pending changes in text,
 * or JSON with --json, after loading Core into core/ of a sandbox at the working directory,
 * changing src/calc.txt there and adding src/new.txt), "conflict" (the same after a stream change set
 * "Remove calc" deleted src/calc.txt), "outofsync" (the same with the out-of-sync check, after
 * alice-ws moved on past what was loaded), "loaded" (the status of the sandbox at the working
 * directory as its metadata says, loaded by an earlier run), "unreachable" (a workspace of a repository not logged in to), "batch"
 * (the workspace's Core change sets through BatchingPrinter), "changesets" (the same through
 * PendingChangesUtil.printChangeSets, which writes JSON only), "flows" (the components grouped by
 * accept flow, with what would flow), "compare" (the change sets the stream would bring) or "ports" (Docs'
 * ports a page of one at a time: the first printed, then each next page as its descriptor points).
 */
public class StatusCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Exactly one job name.
     */
    static final PositionalOptionDefinition OPT_JOB = new PositionalOptionDefinition("job", 1, 1);

    private Workspace ws;
    private Workspace stream;
    private Component core;
    private Component docs;
    private Contributor alice;
    private Contributor bob;
    /**
     * These fields are set by fill and read by run. calc holds the second state of calc.txt, which
     * the conflict and outofsync change sets start from.
     */
    private FileState calc;

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, "User.");
        options.addOption(CommonOptions.OPT_PASSWORD, "Password.");
        options.addOption(CommonOptions.OPT_JSON, "JSON.");
        options.addOption(OPT_JOB, "Job.");
        return options;
    }

    private void fill(RepositoryModel m) {
        alice = m.addContributor("alice", "Alice Anders", "secret");
        bob = m.addContributor("bob", "Bob Brown", "pw2");
        core = m.addComponent("Core", alice);
        Component ui = m.addComponent("UI", alice);
        docs = m.addComponent("Docs", alice);
        stream = m.addStream("Main Stream", alice, core, ui, docs);
        ws = m.addWorkspace("alice-ws", alice, core, ui, docs);
        // Makes the stream the workspace's flow target, so the change sets below count as incoming
        // or outgoing relative to it.
        m.addFlowTarget(ws, stream, true, true);
        // shared history
        m.deliver(ws, m.addChangeSet(stream, core, bob, "Initial import"), m.addBaseline(stream, core, "BL1", "first", bob));
        // outgoing
        FileState v1 = m.addFileState(ws, core, "/src/calc.txt", "a\n", FileLineDelimiter.LINE_DELIMITER_LF);
        FileState v2 = m.addFileState(ws, core, "/src/calc.txt", "a\nb\n", FileLineDelimiter.LINE_DELIMITER_LF);
        // Fix rounding takes calc.txt from v1 "a\n" to v2 "a\nb\n"; v2 is kept as calc.
        m.addChange(m.addChangeSet(ws, core, alice, "Fix rounding"), v1, v2);
        calc = v2;
        // Add tests carries no file change.
        m.addChangeSet(ws, core, alice, "Add tests");
        // incoming: a baseline that brings one change set, then one more change set
        m.addChangeSet(stream, core, bob, "Speed up build");
        m.addBaseline(stream, core, "BL2", "second", bob);
        m.addChangeSet(stream, core, bob, "Update docs");
        // UI replaced in the stream
        m.deliver(ws, m.addChangeSet(stream, ui, bob, "UI skeleton"));
        // The UI baseline belongs to no workspace (null) and replaces UI in the stream after the
        // skeleton change set was delivered to the workspace.
        m.replaceComponent(stream, m.addBaseline(null, ui, "UI Redesign", "", bob));
        // Docs: a port being merged and two queued
        FileState guide = m.addFileState(stream, docs, "/guide.txt", "x\n", FileLineDelimiter.LINE_DELIMITER_LF);
        ChangeSet typo = m.addChangeSet(null, docs, bob, "Fix typo");
        // Fix typo has no prior state, so it adds guide.txt.
        m.addChange(typo, null, guide);
        // The change set passed first is the port in progress, and the two after it are the queue
        // that the ports job pages through.
        m.addPort(ws, docs, alice, typo, m.addChangeSet(null, docs, bob, "New chapter"),
                m.addChangeSet(null, docs, bob, "Index"));
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        // Set on the config before anything prints, so the printers below can follow --json.
        config.setEnableJSON(subargs.hasOption(CommonOptions.OPT_JSON));
        String uri = subargs.getOption(CommonOptions.OPT_URI);
        // The model is filled before login, because login needs the contributor named by -u.
        fill(RepositoryModel.forUri(uri));
        ITeamRepository repo = RepoUtil.login(config, new ConnectionInfo(uri, subargs.getOption(CommonOptions.OPT_USERNAME, null),
                subargs.getOption(CommonOptions.OPT_PASSWORD, null), null, false));
        // This setupDaemon overload takes the logged-in repository.
        IFilesystemRestClient client = SubcommandUtil.setupDaemon(repo, config);
        PendingChangesOptions options = new PendingChangesOptions();
        // These printers are on for every job; only outofsync also enables OUT_OF_SYNC_COMPONENTS.
        for (int printer : new int[] { PendingChangesOptions.WORKSPACE, PendingChangesOptions.COMPONENT,
                PendingChangesOptions.INCOMING_COMPONENTS, PendingChangesOptions.OUTGOING_COMPONENTS,
                PendingChangesOptions.UNRESOLVED_CHANGE, PendingChangesOptions.CONFLICT, PendingChangesOptions.CHANGESET,
                PendingChangesOptions.BASELINE, PendingChangesOptions.BASELINE_EXPAND, PendingChangesOptions.CHANGE,
                PendingChangesOptions.OUTGOING_CHANGES, PendingChangesOptions.INCOMING_CHANGES,
                PendingChangesOptions.OUTGOING_BASELINES, PendingChangesOptions.INCOMING_BASELINES,
                PendingChangesOptions.COMPONENT_BASELINE, PendingChangesOptions.CURRENT_PORT }) {
            options.enablePrinter(printer);
        }
        IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());
        IWorkspaceConnection conn;
        try {
            // A TeamRepositoryException from the workspace manager is rethrown as
            // FileSystemException.
            conn = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((com.ibm.team.scm.common.IWorkspaceHandle) ws.handle(), null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
        // The model filled above, looked up again so the jobs can add to it.
        RepositoryModel m = RepositoryModel.forUri(uri);
        switch (subargs.getOption(OPT_JOB)) {
        case "conflict":
            // Deletes calc.txt in the stream (calc to null) and then falls through into the status
            // path, so the local edit to calc.txt meets an incoming deletion.
            m.addChange(m.addChangeSet(stream, core, bob, "Remove calc"), calc, null);
            // fall through
        case "outofsync":
        case "status":
            // The sandbox root is the working directory. It is registered before loading, and Core
            // goes into core/.
            Sandbox sb = new Sandbox(SubcommandUtil.makeAbsolutePath(config, "."));
            SharingManager.getInstance().register(sb, true, null);
            sb.load(RepositoryModel.forUri(uri), ws, core, "core", null);
            try {
                // Writes "a\nc\n", which differs from calc's "a\nb\n", and creates new.txt, which
                // the repository does not have.
                Files.write(new File(sb.getRoot().toOSString(), "core/src/calc.txt").toPath(), "a\nc\n".getBytes());
                Files.write(new File(sb.getRoot().toOSString(), "core/src/new.txt").toPath(), "n\n".getBytes());
            } catch (IOException e) {
                throw new FileSystemException(e);
            }
            // Added after the load, so the workspace moves past what the sandbox holds; it starts
            // from calc and adds a third line, "d".
            if (subargs.getOption(OPT_JOB).equals("outofsync")) {
                m.addChange(m.addChangeSet(ws, core, alice, "Later fix"), calc,
                        m.addFileState(ws, core, "/src/calc.txt", "a\nb\nd\n", FileLineDelimiter.LINE_DELIMITER_LF));
                options.enablePrinter(PendingChangesOptions.OUT_OF_SYNC_COMPONENTS);
            }
            // Scanning the file system lets the local edits made above count as changes.
            options.setFilesystemScan(true);
            PendingChangesUtil.printPendingChanges(client, Collections.singletonList(conn), options, out, config);
            break;
        case "loaded": {
            JSONObject root = new JSONObject();
            // This overload gets no connection list. Its results go into root, which is printed
            // only when --json was given.
            PendingChangesUtil.printPendingChanges(root, options, out, client, config);
            if (config.isJSONEnabled()) {
                config.getContext().stdout().println(root);
            }
            break;
        }
        case "unreachable":
            // The URI is not one that was logged in to, while the workspace id is a real one from
            // the model.
            PendingChangesUtil.printPendingChanges3(client, Arrays.asList(new ParmsWorkspace("https://elsewhere.test/ccm",
                    ws.getItemId().getUuidValue())), options, out, config);
            break;
        case "batch": {
            List<String> ids = new ArrayList<String>();
            // Collects the ids of every Core change set in the workspace and feeds them to
            // BatchingPrinter, whose callback hands each result to printChangeSet along with uri.
            for (ChangeSet cs : ws.changeSets(core)) {
                ids.add(cs.getItemId().getUuidValue());
            }
            BatchingPrinter printer = new BatchingPrinter(repo, client, options, config,
                    json -> PendingChangesUtil.printChangeSet(json, uri, options, out));
            printer.printChangeSets(BatchingPrinter.BatchProvider.fromList(ids), null);
            break;
        }
        case "changesets": {
            List<IChangeSetHandle> handles = new ArrayList<IChangeSetHandle>();
            for (ChangeSet cs : ws.changeSets(core)) {
                // The same change sets as batch, passed as handles instead of ids.
                handles.add((IChangeSetHandle) cs.handle());
            }
            PendingChangesUtil.printChangeSets(repo, handles, null, options, out, config);
            break;
        }
        case "flows":
            flows(conn, repo, config.getContext().stdout());
            break;
        case "compare":
            try {
                // Compares the workspace context with the stream context; each returned id is
                // looked up in the model and its comment printed.
                for (String id : SubcommandUtil.compareAndGetChangeSetIds(context(uri, ws), context(uri, stream), null, client, true)) {
                    out.println("incoming " + ((ChangeSet) RepositoryModel.forUri(uri).item(com.ibm.team.repository.common.UUID.valueOf(id))).getComment());
                }
            } catch (TeamRepositoryException e) {
                throw new FileSystemException(e);
            }
            break;
        case "ports": {
            // Prints the first page with a page size of one and returns the descriptor of the next
            // page. The loop then fetches pages until one comes back with an empty queue, building
            // each request from the previous page's descriptor.
            ParmsIndexedPageDescriptor next = PortsUtil.printPorts(new ParmsWorkspace(uri, ws.getItemId().getUuidValue()),
                    docs.getItemId().getUuidValue(), 1, client, new PendingChangesOptions(), out, config);
            for (AcceptQueueDTO page = PortsUtil.getPorts(uri, next, client, config); !page.getAcceptQueue().isEmpty();
                    page = PortsUtil.getPorts(uri, new ParmsIndexedPageDescriptor(page.getPageDescriptor()), client, config)) {
                for (ChangeSetSourceDTO source : page.getAcceptQueue()) {
                    out.println("next page: " + source.getDescription());
                }
            }
            break;
        }
        default:
            // An unknown job throws, but only after the login and the connection have already
            // happened.
            throw new IllegalArgumentException(subargs.getOption(OPT_JOB));
        }
    }

    /**
     * Picks the context type from the model item, so ws gives "workspace" and stream gives
     * "stream".
     */
    private static ParmsContext context(String uri, Workspace w) {
        return new ParmsContext(w.isStream() ? "stream" : "workspace", uri, w.getItemId().getUuidValue());
    }

    /**
     * Groups the connection's components by accept flow and prints one line per flow: the
     * component name, the name of the flow's source fetched from the repository, then each change
     * set comment and baseline name that would flow, looked up in the model by item id.
     */
    private void flows(IWorkspaceConnection conn, ITeamRepository repo, PrintStream out) throws FileSystemException {
        try {
            WorkspaceComponentGrouping grouping = new WorkspaceComponentGrouping(conn, conn.getComponents(), config);
            for (WorkspaceComponentGrouping.ComponentFlow flow : grouping.getAcceptFlows()) {
                StringBuilder sb = new StringBuilder(name(repo, flow.getComponent())).append(" from ")
                        .append(((IWorkspace) repo.itemManager().fetchCompleteItem(flow.getAcceptFlow(), 0, null)).getName()).append(':');
                for (IChangeSetHandle cs : flow.getChangesToFlow()) {
                    sb.append(" cs ").append(((ChangeSet) RepositoryModel.forUri(repo.getRepositoryURI()).item(cs.getItemId())).getComment());
                }
                for (IBaselineHandle bl : flow.getBaselinesToFlow()) {
                    sb.append(" bl ").append(((Baseline) RepositoryModel.forUri(repo.getRepositoryURI()).item(bl.getItemId())).getName());
                }
                out.println(sb);
            }
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Reads the component's name from the model rather than fetching it from the repository; the
     * IItemHandle local only widens the type to reach getItemId.
     */
    private static String name(ITeamRepository repo, IComponentHandle comp) {
        IItemHandle h = comp;
        return ((Component) RepositoryModel.forUri(repo.getRepositoryURI()).item(h.getItemId())).getName();
    }
}
