/*
 * Runs util-probe through ScmRun to check date parsing and how each thrown status kind ends a run.
 * The date test keeps one home across runs, so the preferences file written by the first runs can
 * be edited before the later ones. The status test loops over a table of kind, expected exit code
 * and expected error text.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * The helpers that plug-in subcommands rest on, run through ./scm with the test subcommand
 * util-probe: dates and thrown statuses.
 */
public class UtilIT {

    @Test
    public void datesParseInThePreferredAndIsoLikeFormsAndBadOnesAreArgumentErrors() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--time", "2024/12/17");
        assertEquals(r.toString(), 0, r.exit);
        // A date given without a time of day reads as the last second of that day.
        assertEquals("time=2024-12-17T23:59:59\n", r.out);
        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--time", "17-Dec-2024 12:00:00 PM");
        // A 12-hour time with PM at noon prints as 12:00:00 in the 24-hour output.
        assertEquals(r.toString(), "time=2024-12-17T12:00:00\n", r.out);

        // Appending with no CREATE option requires the file to exist already, which holds because
        // the earlier runs in this home wrote it; the leading newline keeps the new entry off the
        // last line.
        Files.write(new File(home, ".scm/preferences.properties").toPath(),
                "\ndate.format=dd.MM.yyyy HH:mm\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        // After the edit, --date follows the date.format preference.
        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--date", "17.12.2024 15:04");
        assertEquals(r.toString(), "date=2024-12-17T15:04:00\n", r.out);

        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--date", "2024-12-17");
        assertEquals(r.toString(), 1, r.exit);
        // Under the custom pattern the dashed form is rejected with status 1, and the error quotes
        // the bad value, the expected pattern and the help command.
        assertTrue(r.err, r.err.contains("\"2024-12-17\"") && r.err.contains("dd.MM.yyyy HH:mm") && r.err.contains("scm help util-probe"));
    }

    @Test
    public void eachErrorKindEndsWithItsCodeAndText() throws Exception {
        File home = ScmRun.newHome();
        // Each row is the --status kind, the expected exit code and text that standard error must
        // contain; the empty text of the last row holds for any output, so only its exit code is
        // checked.
        Object[][] kinds = {
                { "permission", 18, "not yours" },
                { "license", 29, "The license does not allow this operation: no licence" },
                { "timeout", 32, "repository.timeout" },
                { "service", 41, "The server at https://repo.example reported an error: server said no" },
                { "io", 39, "Failed: broken" },
                { "other", 3, "Failed: " },
                { "unchanged", 52, "" } };
        for (Object[] kind : kinds) {
            ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--status", (String) kind[0]);
            assertEquals(r.toString(), kind[1], r.exit);
            assertTrue(r.toString(), r.err.contains((String) kind[2]));
            // For every kind, standard output must not contain a <title> tag.
            assertFalse(r.toString(), r.out.contains("<title>"));
        }
    }
}
