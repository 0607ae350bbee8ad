/*
 * Each test works in a fresh home directory, made canonical so that expected paths match the ones
 * printed. The scm helper puts the subcommand name first, requires exit 0, and returns stdout
 * followed by stderr, so listings and warnings are compared as one string. sandbox makes a folder
 * containing .jazz5 and returns its path. Every call starts a new process, so any state between
 * calls passes only through the history file.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The sandbox history, kept by a plug-in's subcommand (test.sandboxhistory) through ./scm: each
 * run is a fresh process that reads config/sandboxHistory.txt again.
 */
public class SandboxHistoryIT {

    private File home;
    private File historyFile;

    @Before
    public void setUp() throws Exception {
        home = ScmRun.newHome().getCanonicalFile();
        historyFile = new File(home, ".scm/sandboxHistory.txt");
    }

    private String scm(Map<String, String> env, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "sandbox-history";
        System.arraycopy(args, 0, all, 1, args.length);
        ScmRun r = ScmRun.run(home, env, all);
        assertEquals(r.toString(), 0, r.exit);
        return r.out + r.err;
    }

    private String scm(String... args) throws Exception {
        return scm(new HashMap<String, String>(), args);
    }

    private String sandbox(String name) {
        File sb = new File(home, name);
        new File(sb, ".jazz5").mkdirs();
        return sb.getPath();
    }

    @Test
    public void workspacesOfTwoRepositoriesAreAddedReadAndRemoved() throws Exception {
        String sb = sandbox("sb");
        scm("add", sb, "repoA", "wsA");
        scm("add", sb, "repoB", "wsB");
        // A listing filtered by repository shows only that repository's workspace, and an
        // unfiltered listing shows each entry on its own line in the order added.
        assertEquals("repoA wsA\n", scm("list", sb, "repoA"));
        assertEquals("repoA wsA\nrepoB wsB\n", scm("list", sb));
        // remove is given only the workspace name.
        scm("remove", sb, "wsA");
        assertEquals("repoB wsB\n", scm("list", sb));
    }

    @Test
    public void deletedSandboxLeavesTheHistoryAfterTheCleanupPeriod() throws Exception {
        String kept = sandbox("kept");
        String gone = sandbox("gone");
        // gone is deleted before any add, so its entry points at a missing folder, yet it is still
        // listed while the cleanup period lasts.
        deleteTree(new File(gone));
        scm("add", gone, "repo", "ws1");
        scm("add", kept, "repo", "ws2");
        assertEquals("within the period", "repo ws1\n", scm("list", gone));

        // the registry reads its last cleanup time from the file: set it 11 days back
        String xml = new String(Files.readAllBytes(historyFile.toPath()), StandardCharsets.UTF_8);
        // 11 days in milliseconds is 11 × 24 × 60 × 60 × 1000 = 950,400,000, taken away from now.
        long old = System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000;
        Files.write(historyFile.toPath(), xml.replaceFirst("lastCleanupTime=\"\\d+\"", "lastCleanupTime=\"" + old + "\"").getBytes(StandardCharsets.UTF_8));
        // This add runs the cleanup, which drops the entry of the missing folder and keeps those
        // of kept.
        scm("add", kept, "repo", "ws3");
        assertEquals("", scm("list", gone));
        assertEquals("repo ws2\nrepo ws3\n", scm("list", kept));

        // the cleanup starts a new period
        scm("add", gone, "repo", "ws4");
        // The new entry for gone survives because the cleanup has just reset the period.
        assertEquals("repo ws4\n", scm("list", gone));
    }

    @Test
    public void corruptHistoryIsReportedAndReadAsEmpty() throws Exception {
        String sb = sandbox("sb");
        File jul = new File(home, "logging.properties");
        // Sends WARNING and above to the console, so the read failure shows in the captured
        // output.
        Files.write(jul.toPath(), "handlers=java.util.logging.ConsoleHandler\n.level=WARNING\n".getBytes(StandardCharsets.UTF_8));
        Map<String, String> env = Collections.singletonMap("java_util_logging", jul.getPath());

        // .scm may not exist yet in a fresh home directory.
        historyFile.getParentFile().mkdirs();
        Files.write(historyFile.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
        String out = scm(env, "list", sb);
        assertTrue(out, out.contains("Could not read the sandbox history file " + historyFile.getPath()));

        // a sandbox element without entries
        Files.write(historyFile.toPath(), ("<sandboxHistory><sandbox path=\"" + sb + "\"/></sandboxHistory>").getBytes(StandardCharsets.UTF_8));
        // The history still reads as empty, with no warning printed.
        assertEquals("", scm(env, "list", sb));
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a directory
     * that is not empty; the results are ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
