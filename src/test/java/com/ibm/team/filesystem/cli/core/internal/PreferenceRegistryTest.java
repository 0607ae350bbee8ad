/*
 * Builds a PreferenceRegistry over a file in a JUnit temporary folder through
 * PreferenceStreamSource and reads values back through its getters. Each test first writes the
 * file, either through one registry or by hand, then opens a new registry on the same file, so the
 * results come from what is stored on disk. The TemporaryFolder rule gives each test its own empty
 * folder.
 */
package com.ibm.team.filesystem.cli.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of preferences.properties: the template of a first run, the values a user or
 * setPreference stores, and the fallbacks of bad values.
 */
public class PreferenceRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PreferenceRegistry registry(File file) {
        return new PreferenceRegistry(new PreferenceRegistry.PreferenceStreamSource(file));
    }

    @Test
    public void firstRunWritesTemplateAndNextRunReadsAnEdit() throws Exception {
        File file = new File(tmp.getRoot(), "preferences.properties");
        // Reading a value from a registry whose file does not exist yet leaves a template file
        // behind and gives the default of 10.
        assertEquals(10, registry(file).getContentTransferThreads());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("# "));
        // In the template repository.timeout appears only as a commented-out line, while
        // content.threads is a live entry.
        assertTrue(text, text.contains("# repository.timeout: 600"));
        assertTrue(text, text.contains("\ncontent.threads: 10"));
        assertFalse(text, text.contains("=This compare tool"));

        // Only the live content.threads line is changed, from 10 to 25.
        Files.write(file.toPath(), text.replace("\ncontent.threads: 10", "\ncontent.threads: 25").getBytes(StandardCharsets.UTF_8));
        PreferenceRegistry next = registry(file);
        assertEquals(25, next.getContentTransferThreads());
        assertTrue(next.getMaskPassword());
        // The values not edited keep their defaults: passwords masked, timeout -1, JSON output off
        // and no date format.
        assertEquals(-1, next.getConnectionTimeout());
        assertFalse(next.getJSONOutput());
        assertNull(next.getDateFormat());
    }

    @Test
    public void setPreferenceOfEachKindSurvivesIntoAFreshRegistry() throws Exception {
        File file = new File(tmp.getRoot(), "preferences.properties");
        PreferenceRegistry first = registry(file);
        // Values of each kind are set: booleans, integers, log levels, plain strings, file
        // patterns and policies.
        first.setPreference(PreferenceRegistry.PREF_MASK_CREDENTIALS, "false");
        first.setPreference(PreferenceRegistry.PREF_REPO_CONNECTION_TIMEOUT, "42");
        first.setPreference(PreferenceRegistry.PREF_LOG_LEVEL, "fine");
        first.setPreference(PreferenceRegistry.DATE_FORMAT_CHANGE, "yyyy-MM-dd");
        first.setPreference(PreferenceRegistry.PREF_EXTERNAL_2WAY_COMPARE_TOOL, "diff -u");
        first.setPreference(PreferenceRegistry.PREF_EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS, "*.txt,*.xml");
        first.setPreference(PreferenceRegistry.PREF_EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, "inclusive");
        first.setPreference(PreferenceRegistry.PREF_AUTOREFRESH_POLICY, "refresh");

        // A new registry over the same file sees every value the first one set.
        PreferenceRegistry next = registry(file);
        assertEquals("yyyy-MM-dd", next.getDateFormat());
        assertEquals("diff -u", next.getExternal2wayCompareTool());
        assertFalse(next.getMaskPassword());
        assertEquals(42, next.getConnectionTimeout());
        assertEquals(Level.FINE, next.getLogLevel());
        assertEquals("*.txt,*.xml", next.getExternalAutoResolveToolFilePatterns());
        assertEquals("inclusive", next.getExternalAutoResolveToolPolicy());
        // The autorefresh policy is read straight from the map returned by getRegistryContents
        // rather than through a getter.
        assertEquals("refresh", next.getRegistryContents().get(PreferenceRegistry.PREF_AUTOREFRESH_POLICY));
    }

    @Test
    public void badValuesFallBack() throws Exception {
        File file = new File(tmp.getRoot(), "preferences.properties");
        // Every value is bad in its own way: a word for a number, a timeout above the int maximum
        // of 2147483647, an unknown level, "yes" for a boolean, and "TRUE" with a trailing space.
        Files.write(file.toPath(), ("content.threads: ten\nrepository.timeout: 3000000000\n" //$NON-NLS-1$
                + "log.level: LOUD\npassword.mask: yes\njson.output: TRUE \n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        PreferenceRegistry r = registry(file);
        // The bad numbers fall back to 10 threads and a timeout of -1, and the unknown level to
        // SEVERE.
        assertEquals(10, r.getContentTransferThreads());
        assertEquals(-1, r.getConnectionTimeout());
        assertEquals(Level.SEVERE, r.getLogLevel());
        // "yes" reads as false, not as the default true seen above, while "TRUE " with its case
        // and trailing space still reads as true.
        assertFalse(r.getMaskPassword());
        assertTrue(r.getJSONOutput());
    }
}
