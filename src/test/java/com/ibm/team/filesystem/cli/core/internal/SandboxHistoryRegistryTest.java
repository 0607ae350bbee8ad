/*
 * Checks that SandboxHistoryRegistry objects over one history file see each other's writes. A
 * registry that read the file earlier must keep workspaces that another registry added later.
 */
package com.ibm.team.filesystem.cli.core.internal;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.team.filesystem.client.internal.PathLocation;

/**
 * The rules of sandboxHistory.txt when several registries in one process share it.
 */
public class SandboxHistoryRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRegistryRereadsWhatAnotherRegistryWrote() throws Exception {
        File file = new File(tmp.getRoot(), SandboxHistoryRegistry.FILENAME);
        PathLocation sandbox = new PathLocation(tmp.newFolder("sb").getAbsolutePath());
        new SandboxHistoryRegistry(file).addWorkspace(sandbox, "repo", "ws1");
        SandboxHistoryRegistry first = new SandboxHistoryRegistry(file);
        // The first registry has read the file while it holds one workspace for the sandbox.
        assertEquals(1, first.getWorkspaces(sandbox).size());

        new SandboxHistoryRegistry(file).addWorkspace(sandbox, "repo", "ws2");
        // Another registry has added ws2 since then. The count of 3 below holds only if this write
        // keeps ws2 and does not save the first registry's older view of the file.
        first.addWorkspace(sandbox, "repo", "ws3");
        assertEquals(3, new SandboxHistoryRegistry(file).getWorkspaces(sandbox).size());
    }
}
