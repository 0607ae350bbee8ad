package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Rules of reading an answer: one line, without its terminator, masked or shown.
 */
public class PromptTest {

    @Test
    public void maskedAnswerEndsAtTheLineBreakAndIsNotWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String answer = PromptUtil.prompt("Password: ", true, new ByteArrayInputStream("qz\rxy\r\nnext\n".getBytes()), new PrintStream(out));
        assertEquals("qz\rxy", answer);
        assertTrue(out.toString(), out.toString().startsWith("Password: "));
        assertFalse(out.toString(), out.toString().contains("xy"));
        assertEquals("", PasswordReader.run("", new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream()));
    }

    @Test
    public void shownAnswerIsTheLineOrNothingAtTheEnd() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals("alice", PromptUtil.prompt("User: ", false, new ByteArrayInputStream("alice\r\nbob\n".getBytes()), new PrintStream(out)));
        assertEquals("User: ", out.toString());
        assertNull(PromptUtil.prompt("User: ", false, new ByteArrayInputStream(new byte[0]), new PrintStream(out)));
    }
}
