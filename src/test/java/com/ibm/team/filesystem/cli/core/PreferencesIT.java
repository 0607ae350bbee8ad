/*
 * One test takes a single home directory through several runs of the prefs subcommand. The runs
 * show the defaults, the edited values, and dump.exception switched on and then off again. The
 * edits replace lines of the written template as plain text, so they depend on its "key: value"
 * form.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * Preferences through ./scm: the first run writes the template, a user edits it, and each value
 * reaches its reader in the next runs.
 */
public class PreferencesIT {

    @Test
    public void editedPreferencesReachTheirReaders() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "prefs");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("json=false") && r.out.contains("mask=true"));

        File file = new File(home, ".scm/preferences.properties");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each match starts with a newline so that only whole lines change; the new keys are added
        // at the end of the file.
        text = text.replace("\npassword.mask: true", "\npassword.mask: false")
                .replace("\ndump.exception: false", "\ndump.exception: true")
                + "json.output: true\nlog.level: FINE\ndate.format: yyyy-MM\nrepository.timeout: 42\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        // With scm_log set, the run reports logging on at the level read from log.level.
        r = ScmRun.run(home, Collections.singletonMap("scm_log", "1"), "prefs");
        assertEquals(r.toString(), 0, r.exit);
        // The command formats its date with the pattern yyyy-MM and prints 1970-06, and the
        // timeout of 42 comes from repository.timeout.
        assertTrue(r.out, r.out.contains("json=true\nmask=false\nlogging=true level=FINE\ndate=1970-06\ntimeout=42"));

        r = ScmRun.run(home, new HashMap<String, String>(), "prefs", "--fail");
        // --fail exits with 3; while dump.exception is true, the inner cause is printed with its
        // stack frames.
        assertEquals(r.toString(), 3, r.exit);
        assertTrue(r.err, r.err.contains("java.io.IOException: inner cause\n\tat "));

        // Once dump.exception is false again, only the messages are printed, one per line, with no
        // "\tat" frames.
        Files.write(file.toPath(), text.replace("\ndump.exception: true", "\ndump.exception: false").getBytes(StandardCharsets.UTF_8));
        r = ScmRun.run(home, new HashMap<String, String>(), "prefs", "--fail");
        assertEquals(r.toString(), 3, r.exit);
        assertTrue(r.err, r.err.contains("probe failed\ninner cause\n"));
        assertFalse(r.err, r.err.contains("\tat "));
    }
}
