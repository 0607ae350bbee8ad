/*
 * Builds a RepositoryRegistry over the version-two repositories file in a temporary folder, using
 * HardcodedPermissionUtils for the CLI launcher with an empty map. Each test writes with one
 * registry and reads with a new one, so every result comes from the files on disk. The tests cover
 * round-tripping a record, skipping bad lines and importing a version-one file.
 */
package com.ibm.team.filesystem.cli.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils;
import com.ibm.team.filesystem.client.internal.PlatformDetector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * The logins remembered in repositories.txt.
 */
public class RepositoryRegistryTest {

    private static RepositoryRegistry registry(File dir) {
        return new RepositoryRegistry(new HardcodedPermissionUtils(PlatformDetector.LauncherType.CLI, new HashMap<String, String>()),
            new File(dir, RepositoryRegistry.REPOSITORIES_FILE_v2));
    }

    @Test
    public void aRecordReadsBackAsItWasWritten() throws Exception {
        File dir = Files.createTempDirectory("reporeg").toFile();
        // The password holds a comma, a backslash and a newline, characters that would break a
        // plain comma-separated line like the version-one line below.
        String password = "p,a\\s\ns@w";
        registry(dir).addRecord("https://host:9443/ccm/", "nick", "DOMAIN\\user", password);

        IRepositoryRecord record = registry(dir).getRecord("nick");
        assertEquals("https://host:9443/ccm/", record.getUrl());
        assertEquals("DOMAIN\\user", record.getUsername());
        assertEquals(password, record.getPassword());
        String text = new String(Files.readAllBytes(new File(dir, "repositories.txt").toPath()), StandardCharsets.UTF_8);
        // The file does not hold the password's opening characters as written, so the password is
        // stored in another form.
        assertFalse(text, text.contains("p,a"));
    }

    @Test
    public void aBadLineDropsOnlyItsOwnRecord() throws Exception {
        File dir = Files.createTempDirectory("reporeg").toFile();
        // A record may have neither a nickname nor a password.
        registry(dir).addRecord("https://good/ccm", null, "alice", null);
        File file = new File(dir, "repositories.txt");
        String good = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Two bad lines are appended: one with only two fields, and one with an empty URL and
        // nickname.
        Files.write(file.toPath(), (good + "\nshort,line\n,,bob,\n").getBytes(StandardCharsets.UTF_8));

        RepositoryRegistry reg = registry(dir);
        assertEquals("alice", reg.getRecordByURL("https://good/ccm").getUsername());
        // The good record still loads, the two-field line yields no record, and the file is kept.
        assertNull(reg.getRecord("short"));
        assertTrue(file.exists());
    }

    @Test
    public void aVersionOneFileIsImportedOnce() throws Exception {
        File dir = Files.createTempDirectory("reporeg").toFile();
        File v1 = new File(dir, RepositoryRegistry.REPOSITORIES_FILE_v1);
        // The version-one line holds the URL, nickname, user name and password, separated by
        // commas.
        Files.write(v1.toPath(), "https://old/ccm,old,carol,secret\n".getBytes(StandardCharsets.UTF_8));

        IRepositoryRecord record = registry(dir).getRecord("old");
        assertEquals("secret", record.getPassword());
        // The first read imports the record and deletes the version-one file, so the second
        // registry finds it in the version-two file only.
        assertFalse(v1.exists());
        assertEquals("carol", registry(dir).getRecordByURL("https://old/ccm").getUsername());
    }
}
