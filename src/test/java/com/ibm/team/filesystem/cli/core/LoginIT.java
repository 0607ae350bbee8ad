/*
 * Runs the login-test subcommand through ./scm and checks where it gets its connection details and
 * how it logs in. The home directory is made in the constructor, and JUnit makes a new instance
 * for each test method, so each test gets its own home. Within one test, the registry and
 * preferences files written by one run are seen by the later runs. The two login helpers put the
 * top-level options before the subcommand name and can pipe input. The tests cover the daemon and
 * direct paths, errors, remembered repositories, debug tracing, password prompts and the checks on
 * option combinations.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.internal.RepositoryRegistry;

/**
 * A plug-in's subcommand (tests.LoginCmd) gets its connection information from the options, the
 * repository registry or a prompt, and logs in through the daemon or directly, run through ./scm.
 */
public class LoginIT {

    /**
     * Repository URI passed with -r; the expected messages are built from it.
     */
    private static final String URI = "https://login.test:9443/ccm";

    private final File home;

    public LoginIT() throws Exception {
        home = ScmRun.newHome();
    }

    /** Runs login-test with the top-level options before it and the piped input (none when null). */
    private ScmRun login(String input, List<String> top, String... args) throws Exception {
        // Copies the list first, so the caller's list, which may be a fixed-size Arrays.asList, is
        // never changed.
        List<String> all = new ArrayList<String>(top);
        all.add("login-test");
        all.addAll(Arrays.asList(args));
        // Passes an empty environment map, so only the home directory, the input and the arguments
        // vary between runs.
        return ScmRun.runWithInput(home, new HashMap<String, String>(), input, all.toArray(new String[all.size()]));
    }

    private ScmRun login(String... args) throws Exception {
        // No piped input and no top-level options.
        return login(null, new ArrayList<String>(), args);
    }

    @Test
    public void loginThroughTheDaemonAndDirectly() throws Exception {
        ScmRun daemon = login("-r", URI, "-u", "alice", "-P", "secret");
        assertEquals(daemon.toString(), 0, daemon.exit);
        // The daemon form prints its session line just before the logged-in line.
        assertTrue(daemon.out, daemon.out.contains("daemon session: alice at " + URI + "\nlogged in as Alice Anders to " + URI));
        File pw = new File(home, "pw.txt");
        // The password file holds the password in the encoded form that RepositoryRecord produces
        // for stored passwords, not as plain text.
        Files.write(pw.toPath(), RepositoryRegistry.RepositoryRecord.obfuscatePassword("pw2").getBytes(StandardCharsets.UTF_8));
        ScmRun direct = login("-r", URI, "-u", "bob", "--password-file", pw.getAbsolutePath(), "--direct");
        assertEquals(direct.toString(), 0, direct.exit);
        assertTrue(direct.out, direct.out.contains("logged in as Bob Brown to " + URI));
    }

    @Test
    public void loginErrorsThroughEitherForm() throws Exception {
        // The same wrong password, once through the daemon and once directly, must give exit 2 and
        // the same message.
        for (ScmRun bad : new ScmRun[] { login("-r", URI, "-u", "alice", "-P", "wrong", "--remember", "x"),
                login("-r", URI, "-u", "alice", "-P", "wrong", "--direct") }) {
            assertEquals(bad.toString(), 2, bad.exit);
            assertTrue(bad.err, bad.err.contains("Could not log in to " + URI + " as alice: Incorrect user id or password for " + URI + "."));
        }
        // A login that fails with --remember must not write the registry file.
        assertFalse(new File(home, ".scm/repositories.txt").exists());
        // --as asks for another user while alice already holds the session, and this is refused
        // with exit 2.
        ScmRun other = login("-r", URI, "-u", "alice", "-P", "secret", "--as", "bob:pw2");
        assertEquals(other.toString(), 2, other.exit);
        assertTrue(other.err, other.err.contains("You are already logged in to " + URI + " as alice, not as bob."));
    }

    @Test
    public void rememberedLoginServesALaterRunByUriOrNickname() throws Exception {
        ScmRun first = login("-r", URI, "-u", "alice", "-P", "secret", "--remember", "prod");
        assertEquals(first.toString(), 0, first.exit);
        String saved = new String(Files.readAllBytes(new File(home, ".scm/repositories.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains(URI) && saved.contains("prod") && saved.contains("alice"));
        // The registry keeps the URI, the nickname and the user, but not the password as typed.
        assertFalse(saved, saved.contains("secret"));
        for (String repo : new String[] { URI, "prod" }) {
            // Only -r is given, so the user and password come from the remembered entry, found by
            // either the URI or the nickname.
            ScmRun again = login("-r", repo);
            assertEquals(again.toString(), 0, again.exit);
            assertTrue(again.out, again.out.contains("logged in as Alice Anders to " + URI));
        }
    }

    @Test
    public void debugOptionsPrintTheDaemonCallsAndTheServiceTripsAtTheEnd() throws Exception {
        File options = new File(home, "debug.options");
        Files.write(options.toPath(), ("com.ibm.team.filesystem.cli.core/debug=true\ncom.ibm.team.filesystem.cli.core/debug/trips=true\n"
                + "com.ibm.team.filesystem.client/debug=true\ncom.ibm.team.filesystem.client/debug/timing=true\n").getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> env = new HashMap<String, String>();
        // osgi.debug points the JVM at the options file that turns on tracing for both bundles.
        env.put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath() + " -Dosgi.debug=" + options.getAbsolutePath());
        ScmRun daemon = ScmRun.run(home, env, "login-test", "-r", URI, "-u", "alice", "-P", "secret");
        assertEquals(daemon.toString(), 0, daemon.exit);
        // Through the daemon, stderr has a timing line for each daemon call (here one postLogin),
        // followed later by the trip statistics.
        assertTrue(daemon.err, daemon.err.matches("(?s).*IFilesystemRestClient.postLogin: 1 calls, \\d+ms\n.*Service Trip Statistics:\n.*"));
        ScmRun direct = ScmRun.run(home, env, "login-test", "-r", URI, "-u", "alice", "-P", "secret", "--direct");
        assertEquals(direct.toString(), 0, direct.exit);
        // With --direct, stderr holds only the statistics table: one ITeamRepository login call
        // and the total time.
        assertTrue(direct.err, direct.err.matches("(?s)Service Trip Statistics:\n.*  ITeamRepository[ .]+1 +\\d+ms \n    login[ .]+1 +\\d+ms \n"
                + "-- Total time in service calls: \\d+ms\n"));
    }

    @Test
    public void promptReadsThePasswordMaskedUnlessNoMaskOrPreference() throws Exception {
        ScmRun masked = login("secret\n", new ArrayList<String>(), "-r", URI, "-u", "alice");
        assertEquals(masked.toString(), 0, masked.exit);
        // the masking writes over the echo right after the prompt
        assertTrue(masked.out, masked.out.startsWith("Password for alice on " + URI + ":  "));
        assertTrue(masked.out, masked.out.contains("logged in as Alice Anders"));
        // With --no-mask, the output after the prompt follows it directly, with nothing written
        // over it.
        ScmRun shown = login("secret\n", Arrays.asList("--no-mask"), "-r", URI, "-u", "alice");
        assertEquals(shown.toString(), 0, shown.exit);
        assertTrue(shown.out, shown.out.startsWith("Password for alice on " + URI + ": daemon session: alice"));
        new File(home, ".scm").mkdirs();
        // The preference password.mask=false has the same effect as --no-mask.
        Files.write(new File(home, ".scm/preferences.properties").toPath(), "password.mask=false\n".getBytes(StandardCharsets.UTF_8));
        ScmRun pref = login("secret\n", new ArrayList<String>(), "-r", URI, "-u", "alice");
        assertTrue(pref.out, pref.out.startsWith("Password for alice on " + URI + ": daemon session: alice"));
    }

    @Test
    public void promptsForTheUserAndThePasswordReadOnePipedInput() throws Exception {
        HashMap<String, String> env = new HashMap<String, String>();
        // An empty user.name makes the command prompt for the user name as well, and both answers
        // come from one piped input, one line each.
        env.put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath() + " -Duser.name=");
        ScmRun r = ScmRun.runWithInput(home, env, "alice\nsecret\n", "login-test", "-r", URI);
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.startsWith("User name for " + URI + ": Password for alice on " + URI + ":"));
        assertTrue(r.out, r.out.contains("logged in as Alice Anders"));
    }

    @Test
    public void nonInteractiveWithoutPasswordFailsWithoutPrompt() throws Exception {
        // With --non-interactive the command exits with 1 and never prompts, even though input is
        // piped.
        ScmRun r = login("secret\n", Arrays.asList("--non-interactive"), "-r", URI, "-u", "alice");
        assertEquals(r.toString(), 1, r.exit);
        assertFalse(r.out, r.out.contains("Password for"));
        assertTrue(r.err, r.err.contains("A password is needed to log in to " + URI + "."));
    }

    @Test
    public void credentialKindsThatMayNotBeCombinedAreRefused() throws Exception {
        // Combining -u with --kerberos is refused, and so is -P on its own; both exit with 1.
        ScmRun r = login("-r", URI, "-u", "alice", "--kerberos");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("These login options cannot be combined."));
        ScmRun alone = login("-r", URI, "-P", "secret");
        assertEquals(alone.toString(), 1, alone.exit);
        assertTrue(alone.err, alone.err.contains("The option --password needs --username or --certificate as well."));
    }
}
