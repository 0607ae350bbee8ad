/*
 * Each test runs repo-model once with a list of "kind:selector" queries. Each query is answered on
 * stdout by a line "kind: ..." or "kind: error N message", and the candidates of an ambiguous
 * match go to stderr. Each overload fills in one default and calls the next: the first adds an
 * empty environment, the second adds a fresh home, and the third builds the arguments and
 * SCM_JAVA_OPTS. Because each query gets its own line, several cases can be checked in one
 * process.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A plug-in's subcommand (tests.RepoModelCmd) fills the in-memory model of a repository, logs in
 * and resolves selectors with RepoUtil, run through ./scm.
 */
public class RepositoryModelIT {

    private static final String URI = "https://example.test:9443/ccm";

    private static ScmRun repoModel(String password, String... queries) throws Exception {
        return repoModel(Collections.<String, String>emptyMap(), password, queries);
    }

    private static ScmRun repoModel(Map<String, String> env, String password, String... queries) throws Exception {
        return repoModel(ScmRun.newHome(), env, password, queries);
    }

    private static ScmRun repoModel(File home, Map<String, String> env, String password, String... queries) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("repo-model", "-r", URI, "-u", "alice", "-P", password));
        args.addAll(Arrays.asList(queries));
        Map<String, String> all = new HashMap<String, String>(env);
        // Puts the caller's JVM options after -Duser.home, so with "-Dline.separator=\r" the value
        // becomes "-Duser.home=<home> -Dline.separator=\r".
        all.put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath() + (env.containsKey("SCM_JAVA_OPTS") ? " " + env.get("SCM_JAVA_OPTS") : ""));
        return ScmRun.run(home, all, args.toArray(new String[args.size()]));
    }

    @Test
    public void workspacesByNameUuidAliasAndRepository() throws Exception {
        // The selectors cover a plain name, the # and % forms, a repository suffix after @, a
        // workspace name used as a flow target, and a stream name.
        ScmRun r = repoModel("secret", "ws:alice-ws", "ws:#dup1", "ws:%ws", "ws:dup", "ws:nope",
                "ws:alice-ws@" + URI + "/", "ws:alice-ws@https://other.test/ccm", "flow:alice-ws", "ws:Main Stream");
        assertEquals(r.toString(), 0, r.exit);
        // "dup" matches two workspaces and gives error 9, with both owners listed on stderr.
        // "nope" gives error 25. The URI with a trailing slash resolves, while another repository
        // after @ gives error 36.
        assertTrue(r.out, r.out.contains("ws: alice-ws owner Alice Anders\nws: dup owner Alice Anders\nws: alice-ws owner"));
        assertTrue(r.err, r.err.contains("dup Bob Brown") && r.err.contains("dup Alice Anders"));
        assertTrue(r.out, r.out.contains("ws: error 9 More than one workspace matches \"dup\"."));
        assertTrue(r.out, r.out.contains("ws: error 25 No workspace matches \"nope\"."));
        assertTrue(r.out, r.out.contains("ws: alice-ws owner Alice Anders\nws: error 36 "));
        assertTrue(r.out, r.out.contains("flow: Main Stream\nws: Main Stream (stream) owner Core Team"));
    }

    @Test
    public void aliasShownInOneRunResolvesInTheNext() throws Exception {
        File home = ScmRun.newHome();
        // The first run only has to succeed; it lists the workspace with %ws and so gives it an
        // alias.
        assertEquals(0, repoModel(home, Collections.<String, String>emptyMap(), "secret", "ws:%ws").exit);
        // the first alias of a new config directory is 1000
        ScmRun r = repoModel(home, Collections.<String, String>emptyMap(), "secret", "ws:1000");
        assertTrue(r.out, r.out.contains("ws: alice-ws owner Alice Anders\n"));
    }

    @Test
    public void incomingOnlyAndOutgoingOnlyFlowTargetsServeTheirDirection() throws Exception {
        ScmRun r = repoModel("secret", "flow:bob-ws", "inflow:bob-ws");
        // bob-ws has a different flow target for each direction: the plain flow gives alice-ws and
        // the incoming one gives Main Stream.
        assertTrue(r.out, r.out.contains("flow: alice-ws\ninflow: Main Stream\n"));
    }

    @Test
    public void componentsChangeSetsBaselinesAndSnapshots() throws Exception {
        ScmRun r = repoModel("secret", "comp:alice-ws/Core", "comps:Core,UI", "comps:Docs", "cs:#cs", "cs:%cs",
                "bl:Core/BL1", "bl:Core/Twin", "ss:Release 1", "ss:Weekly", "ss:alice-ws/Weekly");
        assertEquals(r.toString(), 0, r.exit);
        // "Docs", "Twin" and "Weekly" each match more than one item and give error 9. The owners
        // of Weekly go to stderr, and the query qualified with alice-ws then resolves.
        assertTrue(r.out, r.out.contains("comp: Core baseline BL2\ncomps: Core UI\ncomps: error 9 "));
        assertTrue(r.out, r.out.contains("cs: Fix rounding in Core, 1 change(s); item Fix rounding\ncs: Fix rounding"));
        assertTrue(r.out, r.out.contains("bl: BL1 #1\nbl: error 9 "));
        assertTrue(r.out, r.out.contains("ss: Release 1 of Main Stream\nss: error 9 "));
        assertTrue(r.err, r.err.contains("Weekly owned by") && r.err.contains("Main Stream") && r.err.contains("alice-ws"));
        assertTrue(r.out, r.out.contains("ss: Weekly of alice-ws"));
    }

    @Test
    public void maximumLimitsAListingAndRejectsABadNumber() throws Exception {
        // -m 2 caps both the workspace list and the baseline list at two items, and -m 1 keeps
        // only the first baseline listed, BL2.
        ScmRun r = repoModel("secret", "-m", "2", "list:dup", "bls:alice-ws/Core");
        assertTrue(r.out, r.out.contains("list: 2 workspaces\nbls: BL2 BL1"));
        ScmRun one = repoModel("secret", "-m", "1", "bls:alice-ws/Core");
        assertTrue(one.out, one.out.contains("bls: BL2\n"));
        ScmRun bad = repoModel("secret", "-m", "x", "list:dup");
        // A maximum that is not a number is reported as error 1 on that query's line rather than
        // ending the run.
        assertTrue(bad.out, bad.out.contains("list: error 1 \"x\" is not a valid maximum"));
    }

    @Test
    public void processAreasContributorsAndWorkItems() throws Exception {
        ScmRun r = repoModel("secret", "pa:Banking", "ta:Core Team", "ta:Web", "iter:Banking/Main/Sprint 1/Week 2",
                "rel:Banking/1.0", "user:bob", "user:carol", "wi:42", "wi:7", "rel:Banking/2.0");
        assertEquals(r.toString(), 0, r.exit);
        // "Web" is a team area in both the Banking and Retail project areas, so it gives error 9.
        assertTrue(r.out, r.out.contains("pa: Banking\nta: Core Team\nta: error 9 More than one team area matches \"Web\".\n"));
        assertTrue(r.err, r.err.contains("Web in project area") && r.err.contains("Retail"));
        assertTrue(r.out, r.out.contains("iter: Week 2\nrel: 1.0\nuser: Bob Brown\nuser: none\nwi: Rounding error\n"));
        // An unknown user prints "none" rather than an error, while a missing work item and a
        // missing release both give error 25.
        assertTrue(r.out, r.out.contains("wi: error 25 Could not find work item 7.\nrel: error 25 Could not fetch the releases. No project area, team area or release was found for \"2.0\"."));
    }

    @Test
    public void savedQueryByName() throws Exception {
        ScmRun r = repoModel("secret", "query:My Query", "query:Nope");
        assertEquals(r.toString(), 0, r.exit);
        // A saved query is looked up by name, and an unknown name gives error 9.
        assertTrue(r.out, r.out.contains("query: My Query\nquery: error 9 No queryitem matches \"Nope\"."));
    }

    @Test
    public void fileStateVersionAndContentWithTheRequestedDelimiter() throws Exception {
        // line.separator is a carriage return, and the content is printed with each delimiter
        // escaped, so lines a, b and c show as a\rb\rc\r.
        ScmRun r = repoModel(Collections.singletonMap("SCM_JAVA_OPTS", "-Dline.separator=\r"), "secret",
                "file:alice-ws/Core/src/calc.txt", "file:alice-ws/Core/old.txt", "file:alice-ws/Core/secret.txt");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("file: calc.txt version 2 content a\\rb\\rc\\r"));
        // A version whose content was deleted prints a notice instead, and a file the user may not
        // read gives error 18.
        assertTrue(r.out, r.out.contains("file: old.txt version 1 content The content of this version was deleted"));
        assertTrue(r.out, r.out.contains("file: error 18 You do not have permission to read this item."));
    }
}
