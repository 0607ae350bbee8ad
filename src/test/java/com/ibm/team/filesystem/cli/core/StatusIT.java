/*
 * Runs the test plug-in's status subcommands through ScmRun and checks their text and JSON output.
 * Every call goes through status, which puts the repository, user and password options right after
 * the command name, so each run logs in the same way; the short overload uses a fresh home and the
 * status-probe command. Text output is matched by whole-output regular expressions in which
 * \(\d+\) stands for the numeric id printed before each item. JSON output is parsed with JsonCheck
 * and walked with byName and comments.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A plug-in's status subcommand (tests.StatusCmd) fills a repository model with a workspace and its
 * stream, logs in and prints what flows between them and what is changed in a sandbox, run through
 * ./scm.
 */
public class StatusIT {

    /**
     * A fresh home per call means no sandbox or login state carries over from another run.
     */
    private static ScmRun status(String... args) throws Exception {
        return status(ScmRun.newHome(), "status-probe", args);
    }

    /**
     * Caller arguments such as --json and the probe's own subcommand land after the login options,
     * so they reach the command in that order.
     */
    private static ScmRun status(File home, String command, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(command, "-r", "https://example.test/ccm", "-u", "alice", "-P", "secret"));
        all.addAll(Arrays.asList(args));
        // The environment entry gives the same user.home that ScmRun already sets for this home.
        ScmRun r = ScmRun.run(home, Collections.singletonMap("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath()),
                all.toArray(new String[all.size()]));
        return r;
    }

    /**
     * Returns the first object in a JSON list whose name or comment equals the text, so change
     * sets can be found by their comment; when none matches, the test fails and the message shows
     * the whole list.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> byName(Object list, String name) {
        for (Object o : (List<Object>) list) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (name.equals(m.get("name")) || name.equals(m.get("comment"))) {
                return m;
            }
        }
        throw new AssertionError("no " + name + " in " + list);
    }

    /**
     * Each comment is followed by a semicolon, so order is checked too: comments A then B give
     * "A;B;", and an entry without a comment adds "null;".
     */
    private static String comments(Object list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : (List<?>) list) {
            sb.append(((Map<?, ?>) o).get("comment")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void textStatusShowsChangeSetsAndBaselinesBothWays() throws Exception {
        ScmRun r = status("status");
        assertEquals(r.toString(), 0, r.exit);
        // This pattern anchors the start of output: the workspace line with its flow target, then
        // the first component.
        assertTrue(r.out, r.out.matches("(?s)Workspace: \\(\\d+\\) alice-ws <-> \\(\\d+\\) Main Stream\n  Component: \\(\\d+\\) Core\n.*"));
        // Traces Core's block in order: the baseline line with its target, unresolved local
        // changes, two outgoing change sets, one incoming change set, then the incoming baseline
        // BL2 with its own change set nested under it. The "*" in the second outgoing set's flags
        // matches the current state checked in the JSON test.
        assertTrue(r.out, r.out.matches("(?s).*\\(\\d+\\) 1 \"BL1\" \\(with changes after it\\), target: \\(\\d+\\) 2 \"BL2\" \\(with changes after it\\)\n"
                + "    Unresolved:\n      -c- core/src/calc.txt\n      a-- core/src/new.txt\n    Outgoing changes \n      Change sets:\n"
                + "        \\(\\d+\\) ----@ Alice Anders [^\n]* \"Fix rounding\" \n          Changes:\n            ---c- /src/calc.txt\n"
                + "        \\(\\d+\\) -\\*--@ Alice Anders [^\n]* \"Add tests\" \n    Incoming changes \n      Change sets:\n"
                + "        \\(\\d+\\) ----@ Bob Brown [^\n]* \"Update docs\" \n    Baselines:\n      \\(\\d+\\) 2 \"BL2\"\n"
                + "        Change sets:\n          \\(\\d+\\) ----@ Bob Brown [^\n]* \"Speed up build\" \n.*"));
    }

    @Test
    public void jsonStatusParsesAndHoldsTheSame() throws Exception {
        ScmRun r = status("--json", "status");
        assertEquals(r.toString(), 0, r.exit);
        // The parsed root is treated as a list of workspaces.
        Map<String, Object> ws = byName(JsonCheck.parse(r.out), "alice-ws");
        assertEquals("Main Stream", ((Map<?, ?>) ws.get("flow-target")).get("name"));
        Map<String, Object> core = byName(ws.get("components"), "Core");
        List<?> unresolved = (List<?>) core.get("unresolved");
        assertEquals("core/src/calc.txt", ((Map<?, ?>) unresolved.get(0)).get("path"));
        // The first unresolved entry carries content_change, matching the "-c-" flags in the text
        // form.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) ((Map<?, ?>) unresolved.get(0)).get("state")).get("content_change"));
        assertEquals(2, unresolved.size());
        assertEquals(Boolean.TRUE, core.get("hierarchy-is-diverged"));
        // Outgoing change sets keep the same order as in the text output.
        assertEquals("Fix rounding;Add tests;", comments(core.get("outgoing-changes")));
        assertEquals("Update docs;", comments(core.get("incoming-changes")));
        Map<String, Object> bl2 = byName(core.get("incoming-baselines"), "BL2");
        assertEquals("Speed up build;", comments(bl2.get("changes")));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) byName(core.get("outgoing-changes"), "Add tests").get("state")).get("current"));
        Map<String, Object> docs = byName(ws.get("components"), "Docs");
        // Docs' merge queue holds two entries in the JSON form.
        assertEquals(2, ((List<?>) docs.get("merge-queue")).size());
        assertEquals(Boolean.TRUE, byName(ws.get("components"), "UI").get("incoming-replacement"));
    }

    @Test
    public void replacedComponentAndPortsAreShown() throws Exception {
        ScmRun r = status("status");
        assertTrue(r.out, r.out.matches("(?s).*Component: \\(\\d+\\) UI \\(incoming replacement\\).*Incoming changes \\(replaced\\)\n"
                + "      Baselines:\n        \\(\\d+\\) 3 \"UI Redesign\".*"));
        assertTrue(r.out, r.out.matches("(?s).*Component: \\(\\d+\\) Docs .*\n    Current port:\n      Source: \\(\\d+\\) [^\n]*\"Fix typo\" \n"
                + "      Target: \\(\\d+\\) >---@ Alice Anders [^\n]*\"Fix typo\" \n    Pending ports:\n"
                + "      \\(\\d+\\) [^\n]*\"New chapter\" \n      \\(\\d+\\) [^\n]*\"Index\" \n.*"));
    }

    @Test
    public void portsPageByPageFollowingTheDescriptor() throws Exception {
        ScmRun r = status("ports");
        assertEquals(r.toString(), 0, r.exit);
        // The lookahead makes sure the quoted "Index" never follows "New chapter" on this page;
        // Index appears only unquoted, in the pointer to the next page at the end.
        assertTrue(r.out, r.out.matches("(?s).*\"New chapter\" \n(?!.*\"Index\").*next page: Index\n"));
    }

    @Test
    public void fileChangedOnBothSidesAndLocallyShowsItsConflictFlags() throws Exception {
        ScmRun r = status("conflict");
        // One pattern covers the conflict line with its outgoing and proposed kinds, and the "!#"
        // flags on both sides' change sets and on their changes.
        assertTrue(r.out, r.out.matches("(?s).*    Conflicts:\n      C-- \\(\\d+\\) core/src/calc.txt \\(outgoing: mod, proposed: delete\\)\n.*"
                + "\\(\\d+\\) --!#@ Alice Anders [^\n]* \"Fix rounding\" \n          Changes:\n            !#-c- /src/calc.txt\n.*"
                + "\\(\\d+\\) --!#@ Bob Brown [^\n]* \"Remove calc\" \n          Changes:\n            !#d-- /src/calc.txt\n.*"));
        // A second run in a fresh home gives the JSON form of the same conflict.
        Map<String, Object> core = byName(byName(JsonCheck.parse(status("--json", "conflict").out), "alice-ws").get("components"), "Core");
        assertEquals(1, ((List<?>) core.get("conflicts")).size());
        Map<?, ?> state = (Map<?, ?>) byName(core.get("incoming-changes"), "Remove calc").get("state");
        // These two states are the ones the text form shows as "!#" on the incoming change set.
        assertEquals(Boolean.TRUE, state.get("potential_conflict"));
        assertEquals(Boolean.TRUE, state.get("conflict"));
    }

    @Test
    public void sandboxLoadedInAnEarlierRunShowsItsComponentsInTheNext() throws Exception {
        // Both runs share one home, so what the first status-probe run leaves there is what the
        // status-probe-sandbox command reads in the second.
        File home = ScmRun.newHome();
        assertEquals(0, status(home, "status-probe", "status").exit);
        ScmRun r = status(home, "status-probe-sandbox", "loaded");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.matches("(?s)Workspace: \\(\\d+\\) alice-ws <-> \\(\\d+\\) Main Stream\n  Component: \\(\\d+\\) Core\n.*"
                + "    Unresolved:\n      -c- core/src/calc.txt\n      a-- core/src/new.txt\n.*"));
    }

    @Test
    public void sandboxBehindItsWorkspaceIsShownOutOfSync() throws Exception {
        ScmRun r = status("outofsync");
        assertEquals(r.toString(), 0, r.exit);
        // The pattern ends right after the Core line, so Core must be the only out-of-sync
        // component and the last thing printed.
        assertTrue(r.out, r.out.matches("(?s).*Some components of workspace \\(\\d+\\) alice-ws are out of sync.\n    \\(\\d+\\) Core\n"));
    }

    @Test
    public void unreachableWorkspaceFails() throws Exception {
        ScmRun r = status("unreachable");
        // The helper logs in only to its own repository, so a workspace on another one fails with
        // status 3 and names that repository in the error.
        assertEquals(r.toString(), 3, r.exit);
        assertTrue(r.err, r.err.contains("Not logged in to https://elsewhere.test/ccm"));
    }

    @Test
    public void changeSetsStreamThroughBatchingPrinterInTextAndJson() throws Exception {
        ScmRun text = status("batch");
        // The batch form prints one "Change sets:" header, and only the second change set has its
        // changes listed.
        assertTrue(text.out, text.out.matches("(?s)Change sets:\n\\(\\d+\\) [^\n]*\"Initial import\" \n\\(\\d+\\) [^\n]*\"Fix rounding\" \n"
                + "  Changes:\n    ---c- /src/calc.txt\n\\(\\d+\\) [^\n]*\"Add tests\" \n"));
        ScmRun json = status("--json", "batch");
        // The batch output and the change set listing yield the same three comments in the same
        // order.
        assertEquals("Initial import;Fix rounding;Add tests;", comments(((Map<?, ?>) JsonCheck.parse(json.out)).get("changes")));
        ScmRun listed = status("--json", "changesets");
        assertEquals("Initial import;Fix rounding;Add tests;", comments(((Map<?, ?>) JsonCheck.parse(listed.out)).get("changes")));
    }

    @Test
    public void componentsGroupedByFlowWithWhatWouldFlow() throws Exception {
        ScmRun r = status("flows");
        // Each line names the component, its flow source, then what would flow, with "cs" marking
        // change sets and "bl" baselines; Docs has nothing after the colon.
        assertTrue(r.out, r.out.contains("Core from Main Stream: cs Speed up build cs Update docs bl BL2\n"));
        assertTrue(r.out, r.out.contains("UI from Main Stream: bl UI Redesign\n"));
        assertTrue(r.out, r.out.contains("Docs from Main Stream:\n"));
        ScmRun compare = status("compare");
        // Compare prints only the incoming change sets, exactly these two lines, in an order
        // different from the flows line above.
        assertEquals("incoming Update docs\nincoming Speed up build\n", compare.out);
    }
}
