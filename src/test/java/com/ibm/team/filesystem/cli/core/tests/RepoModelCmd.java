/*
 * A test subcommand that fills the in-memory repository model for the -r URI and logs in with -u
 * and -P. It then resolves each query through a RepoUtil lookup and prints either the found item's
 * details or the error. fill registers chosen items under short keys in a map, expand turns "#key"
 * and "%key" in a selector into UUIDs or alias numbers, and resolve uses the query's kind to pick
 * the RepoUtil call. Calls that need the filesystem client use a dynamic proxy whose methods are
 * forwarded to a RepositoryRestCalls instance. The fields out and uri are set at the start of run
 * and used by the other methods afterwards.
 */
package com.ibm.team.filesystem.cli.core.tests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.ItemType;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.rest.RepositoryRestCalls;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Contributor;
import com.ibm.team.repository.client.internal.RepositoryModel.DevelopmentLine;
import com.ibm.team.repository.client.internal.RepositoryModel.FileState;
import com.ibm.team.repository.client.internal.RepositoryModel.Item;
import com.ibm.team.repository.client.internal.RepositoryModel.ProjectArea;
import com.ibm.team.repository.client.internal.RepositoryModel.TeamArea;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePath;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

/**
 * Fills the model of the repository named by -r, logs in with -u/-P, and resolves each query
 * "kind:selector" with RepoUtil, printing what it found or the failure's status code and message.
 * In a selector, "#key" stands for the UUID of the filled item named key, "%key" for its alias.
 * "flow" and "inflow" give the outgoing and the incoming flow target of a workspace.
 * The repository-side REST calls go to RepositoryRestCalls.
 */
public class RepoModelCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Each query is "kind:selector", optionally with a repository selector that
     * ScmCommandLineArgument separates.
     */
    static final PositionalOptionDefinition OPT_QUERIES = new PositionalOptionDefinition("queries", 0, -1, "@");

    /**
     * Keys available after # and %; filled by fill through key(). resolve also reads "week2" and
     * "query" to recognise results.
     */
    private final Map<String, Item> keys = new HashMap<String, Item>();
    private PrintStream out;
    private String uri;

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, "User.");
        options.addOption(CommonOptions.OPT_PASSWORD, "Password.");
        options.addOption(CommonOptions.OPT_MAXRESULTS, "Maximum.");
        options.addOption(OPT_QUERIES, "Queries.");
        return options;
    }

    /**
     * Builds the fixture. Several names repeat on purpose of the lookups: two "dup" workspaces
     * with different owners, two "Docs" components, two identical "Twin" baselines and "Weekly"
     * snapshots on both the stream and alice-ws. A lookup by such a name meets more than one
     * match.
     */
    private void fill(RepositoryModel m) {
        Contributor alice = key("alice", m.addContributor("alice", "Alice Anders", "secret"));
        Contributor bob = key("bob", m.addContributor("bob", "Bob Brown", "pw2"));
        ProjectArea banking = key("banking", m.addProjectArea("Banking"));
        ProjectArea retail = m.addProjectArea("Retail");
        TeamArea core = key("coreteam", m.addTeamArea(banking, "Core Team", alice));
        m.addTeamArea(banking, "Web", bob);
        m.addTeamArea(retail, "Web");
        DevelopmentLine main = m.addDevelopmentLine(banking, "Main");
        // Week 2 sits under Sprint 1 on the Main line, so its iteration path has two levels.
        key("week2", m.addIteration(m.addIteration(main, "Sprint 1"), "Week 2"));
        m.addIteration(main, "Sprint 2");
        m.addRelease(banking, "1.0");
        m.addAccessGroup("Auditors");
        Component coreComp = key("core", m.addComponent("Core", banking));
        Component ui = m.addComponent("UI", alice);
        m.addComponent("Docs", alice);
        m.addComponent("Docs", bob);
        Workspace stream = key("stream", m.addStream("Main Stream", core, coreComp, ui));
        Workspace ws = key("ws", m.addWorkspace("alice-ws", alice, coreComp, ui));
        // alice-ws has one flow target, the stream; bob-ws has two, the stream and alice-ws, each
        // with its own flags.
        m.addFlowTarget(ws, stream, true, true);
        Workspace bobWs = m.addWorkspace("bob-ws", bob, coreComp);
        m.addFlowTarget(bobWs, stream, true, false, true, true);
        m.addFlowTarget(bobWs, ws, false, true, true, true);
        key("dup1", m.addWorkspace("dup", alice));
        m.addWorkspace("dup", bob);
        m.addWorkspace("DUP-other", bob);
        m.addBaseline(ws, coreComp, "BL1", "first", alice);
        key("bl2", m.addBaseline(ws, coreComp, "BL2", "second", alice));
        m.addBaseline(null, coreComp, "Twin", "", bob);
        m.addBaseline(null, coreComp, "Twin", "", bob);
        m.addSnapshot(stream, "Release 1", alice);
        m.addSnapshot(stream, "Weekly", alice);
        m.addSnapshot(ws, "Weekly", alice);
        // Two states of the same path; the change at the end of fill goes from v1 to v2.
        FileState v1 = m.addFileState(ws, coreComp, "/src/calc.txt", "a\nb\n", FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        FileState v2 = m.addFileState(ws, coreComp, "/src/calc.txt", "a\nb\nc\n", FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        // One state has its content deleted and another is restricted, so file queries on those
        // paths run into those cases.
        m.deleteContent(m.addFileState(ws, coreComp, "/old.txt", "gone\n", FileLineDelimiter.LINE_DELIMITER_LF));
        m.restrict(m.addFileState(ws, coreComp, "/secret.txt", "hidden\n", FileLineDelimiter.LINE_DELIMITER_LF));
        key("cs", m.addChangeSet(ws, coreComp, alice, "Fix rounding"));
        // The change set is taken back from the map, which holds plain Items, hence the cast.
        m.addChange((RepositoryModel.ChangeSet) keys.get("cs"), v1, v2);
        m.addWorkItem(42, "Rounding error");
        key("query", m.addQueryItem("My Query", alice));
    }

    /**
     * Stores the item and returns it with its own type, so a registration can sit inside an
     * assignment; a repeated key replaces the earlier item.
     */
    private <T extends Item> T key(String key, T item) {
        keys.put(key, item);
        return item;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        out = config.getContext().stdout();
        uri = subargs.getOption(CommonOptions.OPT_URI);
        // The model must be filled before login, since the login checks the user against the
        // model's contributors.
        fill(RepositoryModel.forUri(uri));
        // User and password default to null when their options are absent.
        ConnectionInfo info = new ConnectionInfo(uri, subargs.getOption(CommonOptions.OPT_USERNAME, null),
                subargs.getOption(CommonOptions.OPT_PASSWORD, null), null, false);
        ITeamRepository repo = RepoUtil.login(config, info);
        out.println("logged in as " + repo.loggedInContributor().getName());
        IFilesystemRestClient client = restClient();
        // Without queries the run ends after the login line.
        if (!subargs.hasOption(OPT_QUERIES)) {
            return;
        }
        for (IScmCommandLineArgument arg : ScmCommandLineArgument.createList(subargs.getOptionValues(OPT_QUERIES), config)) {
            String query = arg.getItemSelector();
            // The query must contain a colon; e.g. "ss:#ws/Weekly" gives kind "ss" and, after
            // expansion, selector "<uuid of alice-ws>/Weekly".
            int colon = query.indexOf(':');
            String kind = query.substring(0, colon);
            String sel = expand(query.substring(colon + 1));
            try {
                out.println(kind + ": " + resolve(kind, sel, arg, repo, client));
            } catch (CLIFileSystemClientException e) {
                out.println(kind + ": error " + e.getStatus().getCode() + " " + e.getMessage());
            } catch (TeamRepositoryException e) {
                out.println(kind + ": error " + e.getMessage());
            }
        }
    }

    /** Replaces "#key" by the item's UUID and "%key" by its numeric alias. */
    private String expand(String sel) {
        // A key is a run of lower-case letters and digits after # or %. Every key used must have
        // been registered by fill, as an unknown key leaves item null.
        Matcher m = Pattern.compile("([#%])([a-z0-9]+)").matcher(sel);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Item item = keys.get(m.group(2));
            String text = item.getItemId().getUuidValue();
            if (m.group(1).equals("%")) {
                // Takes the first parenthesised run of digits in the alias text AliasUtil produces
                // for the item.
                Matcher alias = Pattern.compile("\\((\\d+)\\)").matcher(AliasUtil.alias(item.getItemId(), uri, ItemType.UNKNOWN));
                alias.find();
                text = alias.group(1);
            }
            // appendReplacement and appendTail rebuild the selector with only the #key and %key
            // parts replaced.
            m.appendReplacement(sb, text);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String resolve(String kind, String sel, IScmCommandLineArgument arg, ITeamRepository repo,
            IFilesystemRestClient client) throws TeamRepositoryException {
        // At most three parts, so the third keeps any further slashes: "ws/core/src/calc.txt"
        // gives "ws", "core" and "src/calc.txt".
        String[] parts = sel.split("/", 3);
        switch (kind) {
        case "ws": {
            // Repository validation only runs when the argument names its repository explicitly.
            if (arg.isRepoExplicit()) {
                RepoUtil.validateItemRepos(ItemType.WORKSPACE, Collections.singletonList(arg), repo, config);
            }
            IWorkspace ws = RepoUtil.getWorkspace(sel, true, true, repo, config);
            return ws.getName() + (ws.isStream() ? " (stream)" : "") + " owner " + RepoUtil.getOwnerName(ws.getOwner(), repo, config);
        }
        case "list":
            // The result limit comes from the command line's max-results option.
            return RepoUtil.getWorkspacesByName(sel, true, false, false,
                    RepoUtil.getMaxResultsOption(config.getSubcommandCommandLine()), repo, config).getItems().size() + " workspaces";
        case "flow":
        case "inflow": {
            // The workspace is found by selector, its details are fetched through the client, and
            // the flow target of the chosen direction is resolved back to a workspace name.
            WorkspaceDetailsDTO ws = RepoUtil.getWorkspaceDetail(new ParmsWorkspace(uri, RepoUtil.getWorkspace(sel, true, false, repo, config).getItemId().getUuidValue()), client, config);
            ParmsWorkspace target = RepoUtil.getFlowTarget(ws, kind.equals("flow") ? RepoUtil.FlowType.OUTGOING : RepoUtil.FlowType.INCOMING, true);
            return RepoUtil.getWorkspaceById(target.workspaceItemId, repo, config).getName();
        }
        case "comp": {
            // The selector is "workspace/component"; the component's baseline prints as "none"
            // when it has none.
            ParmsWorkspace ws = new ParmsWorkspace(uri, RepoUtil.getWorkspace(parts[0], true, true, repo, config).getItemId().getUuidValue());
            WorkspaceComponentDTO comp = RepoUtil.getComponent(ws, parts[1], client, config);
            return comp.getName() + " baseline " + (comp.getBaseline() == null ? "none" : comp.getBaseline().getName());
        }
        case "comps": {
            StringBuilder sb = new StringBuilder();
            // The selector is a comma-separated list of component selectors.
            for (IComponent c : RepoUtil.getComponents(Arrays.asList(sel.split(",")), repo, config)) {
                sb.append(c.getName()).append(' ');
            }
            return sb.toString().trim();
        }
        case "cs": {
            // The change set is resolved twice: through the client for its sync view, where the
            // first change group's changes are counted, and through the repository for the item's
            // comment.
            ChangeSetSyncDTO cs = RepoUtil.findChangeSet(sel, true, uri, client, config);
            return cs.getChangeSetComment() + " in " + cs.getComponentName() + ", " + cs.getChanges().get(0).getChanges().size()
                    + " change(s); item " + RepoUtil.findChangeSet(sel, repo, config).getComment();
        }
        case "bl": {
            IComponent comp = RepoUtil.getComponent(parts[0], repo, config);
            // The baseline selector is resolved within the component given by the first part,
            // using its UUID and name.
            IBaseline bl = RepoUtil.getBaseline(parts[1], comp.getItemId().getUuidValue(), comp.getName(), repo, client, config);
            return bl.getName() + " #" + bl.getId();
        }
        case "bls": {
            IWorkspace ws = RepoUtil.getWorkspace(parts[0], true, false, repo, config);
            IComponent comp = RepoUtil.getComponent(parts[1], repo, config);
            StringBuilder sb = new StringBuilder();
            for (BaselineDTO bl : RepoUtil.findBaselines(ws.getItemId().getUuidValue(), comp.getItemId().getUuidValue(),
                    RepoUtil.getMaxResultsOption(config.getSubcommandCommandLine()), uri, client, config, comp.getName())) {
                sb.append(bl.getName()).append(' ');
            }
            return sb.toString().trim();
        }
        case "ss": {
            // With "workspace/name" the search is limited to that workspace; with a bare name the
            // workspace id is null. The last part is always the snapshot name.
            String wsId = parts.length > 1 ? RepoUtil.getWorkspace(parts[0], true, true, repo, config).getItemId().getUuidValue() : null;
            IBaselineSet ss = RepoUtil.getSnapshot(wsId, parts[parts.length - 1], repo, config);
            return ss.getName() + " of " + ((IWorkspace) repo.itemManager().fetchCompleteItem(ss.getOwner(), 0, null)).getName();
        }
        case "pa":
            return RepoUtil.getProjectArea(repo, sel, config).getName();
        case "ta":
            // No project area is passed, so the team area selector must identify the team area on
            // its own.
            return RepoUtil.getTeamArea(sel, null, config, repo).getName();
        case "iter": {
            IProjectArea pa = RepoUtil.getProjectArea(repo, parts[0], config);
            // The iteration path is everything after the project area part, e.g. "Banking/Sprint
            // 1/Week 2" gives "Sprint 1/Week 2". The resolved item is compared with the registered
            // week2 iteration.
            return ((IItem) repo.itemManager().fetchCompleteItem(
                    RepoUtil.getProcessAreaIterationByName(sel.substring(parts[0].length() + 1), pa, repo, config), 0, null)).getItemId().equals(keys.get("week2").getItemId()) ? "Week 2" : "other";
        }
        case "rel":
            // The selector is "projectArea/release".
            return RepoUtil.getReleaseByName(parts[1], RepoUtil.getProjectArea(repo, parts[0], config), repo, config).getName();
        case "user": {
            IContributor c = RepoUtil.fetchContributor(sel, repo, config);
            // An unknown contributor comes back as null and prints "none".
            return c == null ? "none" : c.getName();
        }
        case "wi":
            // The selector must be a work item number; parseInt throws NumberFormatException
            // otherwise, which the query loop does not catch.
            return RepoUtil.findWorkItem(Integer.parseInt(sel), repo, config).getSummary();
        case "file":
            return file(parts, repo);
        case "query":
            // Prints "My Query" only when the resolved UUID is the registered query's.
            return RepoUtil.getQueryItemUUIDForSelector(config, repo, sel).equals(keys.get("query").getItemId().getUuidValue()) ? "My Query" : "other";
        default:
            return "unknown query";
        }
    }

    /** ws/comp/path: the state at the path, its version, and its content downloaded to a file. */
    private String file(String[] parts, ITeamRepository repo) throws FileSystemException {
        // The selector is "workspace/component/path"; the path is given without its leading slash.
        IWorkspace ws = RepoUtil.getWorkspace(parts[0], true, false, repo, config);
        IComponent comp = RepoUtil.getComponent(parts[1], repo, config);
        // The SCM service is taken from the repository's client library context.
        IScmRichClientRestService scm = (IScmRichClientRestService) ((IClientLibraryContext) repo).getServiceInterface(IScmRichClientRestService.class);
        ScmVersionablePath path = RepoUtil.getVersionable2(scm, ws, comp.getItemId().getUuidValue(), "/" + parts[2], config);
        // Looks up the version identifiers of the state found at the path; the first one supplies
        // the short version id.
        List<ScmVersionableIdentifier> ids = RepoUtil.getVersionIdentifiers(scm, Collections.singletonList(path.getVersionable().getStateId()), config).getVersionableIdentifiers();
        try {
            File target = File.createTempFile("download", ".txt");
            // The download is written to a temporary file and read back as UTF-8, and the file is
            // deleted after reading.
            try (OutputStream os = new FileOutputStream(target)) {
                RepoUtil.httpDownloadFile(repo, ws.getItemId().getUuidValue(), comp.getItemId().getUuidValue(),
                        path.getVersionable().getItemId(), path.getVersionable().getStateId(), os, config);
            }
            String text = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
            target.delete();
            // CR and LF are printed as the two-character escapes, so line delimiters stay visible
            // on one line; "a\r\nb\r\n" prints as a\r\nb\r\n.
            return path.getVersionable().getName() + " version " + ids.get(0).getShortVersionId() + " content "
                    + text.replace("\r", "\\r").replace("\n", "\\n");
        } catch (java.io.IOException e) {
            // I/O failures of the temporary file are wrapped in the FileSystemException this
            // method declares.
            throw new FileSystemException(e);
        }
    }

    /** The filesystem client's repository calls, answered by RepositoryRestCalls. */
    private static IFilesystemRestClient restClient() {
        // Each call on the proxy runs the RepositoryRestCalls method with the same name and
        // parameter types. A method that class lacks throws NoSuchMethodException inside the
        // handler, which the proxy rethrows as an UndeclaredThrowableException.
        RepositoryRestCalls calls = new RepositoryRestCalls();
        return (IFilesystemRestClient) Proxy.newProxyInstance(RepoModelCmd.class.getClassLoader(),
                new Class<?>[] { IFilesystemRestClient.class }, (proxy, method, args) -> {
                    try {
                        return RepositoryRestCalls.class.getMethod(method.getName(), method.getParameterTypes()).invoke(calls, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the exception the target method threw, so callers see it rather
                        // than the reflection wrapper.
                        throw e.getCause();
                    }
                });
    }
}
