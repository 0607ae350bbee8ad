/*
 * Checks StatusHelper's exit codes. workspaceUnchanged and nothingToDeliver throw INFO exceptions
 * with codes 52 and 53 unless the legacy property is exactly "true". wrap passes CLI exceptions
 * through unchanged and gives repository errors codes by kind.
 */
package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Rules of the status codes: the legacy property turns the two informational codes off, and
 * wrap sorts repository errors by kind.
 */
public class StatusCodesTest {

    private static final String LEGACY = "jazz.scm.cli.legacy.return.codes.enable";

    @Test
    public void legacyReturnCodesSilenceUnchangedAndNothingToDeliver() throws Exception {
        try {
            // "TRUE" still yields the codes, so only the lowercase value turns them off.
            System.setProperty(LEGACY, "TRUE");
            assertEquals(52, codeOf(true));
            assertEquals(53, codeOf(false));
            System.setProperty(LEGACY, "true");
            assertEquals(0, codeOf(true));
            assertEquals(0, codeOf(false));
        } finally {
            // Clearing the property in finally keeps it from leaking into other tests.
            System.clearProperty(LEGACY);
        }
    }

    /**
     * Returns 0 when the helper returns normally; otherwise returns the thrown status code after
     * checking that its severity is INFO.
     */
    private static int codeOf(boolean unchanged) {
        try {
            if (unchanged) {
                StatusHelper.workspaceUnchanged();
            } else {
                StatusHelper.nothingToDeliver();
            }
            return 0;
        } catch (CLIFileSystemClientException e) {
            assertEquals(IStatus.INFO, e.getStatus().getSeverity());
            return e.getStatus().getCode();
        }
    }

    @Test
    public void wrapKeepsCliStatusesAndSortsRepositoryErrorsByKind() throws Exception {
        IndentingPrintStream out = new IndentingPrintStream(new ByteArrayOutputStream());
        CLIFileSystemClientException cli = StatusHelper.collision("taken");
        // An exception that is already a CLIFileSystemClientException is handed back as it is.
        assertEquals(cli, StatusHelper.wrap("x", cli, out, null));

        // ItemNotFoundException maps to code 25, and the message joins the prefix with the cause's
        // message.
        CLIFileSystemClientException e = StatusHelper.wrap("x", new ItemNotFoundException("gone"), out, null);
        assertEquals(25, e.getStatus().getCode());
        assertEquals("x gone", e.getStatus().getMessage());

        // An IOException two causes deep is enough for code 39. The message takes the top
        // exception's "down", not "eof".
        e = StatusHelper.wrap("Failed: ", new TeamRepositoryException("down", new RuntimeException(new IOException("eof"))), out, null);
        assertEquals(39, e.getStatus().getCode());
        assertEquals("Failed: down", e.getStatus().getMessage());
        try {
            throw StatusHelper.createException("m", 6, null);
        } catch (CLIFileSystemClientException thrown) {
            assertEquals(IStatus.ERROR, thrown.getStatus().getSeverity());
        }
        // A collision status must not count as a login error.
        if (StatusHelper.isLoginError(StatusHelper.collision("c"))) {
            fail();
        }
    }
}
