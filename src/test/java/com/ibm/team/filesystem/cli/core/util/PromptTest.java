/*
 * Checks how an answer is read from in-memory streams: PromptUtil.prompt masked and shown,
 * PasswordReader on empty input, and SubcommandUtil.getUsername reading through a LocalContext.
 * Each answer is one line without its terminator.
 */
package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.internal.LocalContext;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;

/**
 * Rules of reading an answer: one line, without its terminator, masked or shown.
 */
public class PromptTest {

    @Test
    public void maskedAnswerEndsAtTheLineBreakAndIsNotWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Trace: with "qz\rxy\r\nnext\n", the lone CR stays inside the answer, the CR LF pair ends
        // it, and "next" is not part of it.
        String answer = PromptUtil.prompt("Password: ", true, new ByteArrayInputStream("qz\rxy\r\nnext\n".getBytes()), new PrintStream(out));
        assertEquals("qz\rxy", answer);
        assertTrue(out.toString(), out.toString().startsWith("Password: "));
        // The prompt text is written, but the typed characters are not echoed.
        assertFalse(out.toString(), out.toString().contains("xy"));
        // On empty input PasswordReader gives an empty string, whereas the shown prompt below
        // gives null.
        assertEquals("", PasswordReader.run("", new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream()));
    }

    @Test
    public void shownAnswerIsTheLineOrNothingAtTheEnd() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals("alice", PromptUtil.prompt("User: ", false, new ByteArrayInputStream("alice\r\nbob\n".getBytes()), new PrintStream(out)));
        // The output holds exactly the prompt, so shown mode adds no newline and no echo.
        assertEquals("User: ", out.toString());
        // End of input before any character gives null, not an empty string.
        assertNull(PromptUtil.prompt("User: ", false, new ByteArrayInputStream(new byte[0]), new PrintStream(out)));
    }

    @Test
    public void aPromptedUserNameIsShownNotMasked() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LocalContext context = new LocalContext("scm", new PrintStream(out), System.err, new ByteArrayInputStream("alice\n".getBytes()),
                new String[0], Collections.<String, String>emptyMap(), ".");
        // Every configuration method returns the LocalContext, so getUsername reads "alice\n" from
        // its stdin and writes to out.
        IScmClientConfiguration config = (IScmClientConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IScmClientConfiguration.class }, (proxy, method, args) -> context);
        StringBuffer user = new StringBuffer();
        String name = System.getProperty("user.name");
        // user.name is blanked only for the call and restored in finally, so later tests see the
        // real value.
        try {
            System.setProperty("user.name", "");
            // The name read is appended to the StringBuffer argument rather than returned.
            SubcommandUtil.getUsername(null, null, "https://repo.example", config, false, true, user);
        } finally {
            System.setProperty("user.name", name);
        }
        assertEquals("alice", user.toString());
        // A backspace in the output would point to masked reading, so the name must be read shown.
        assertFalse(out.toString(), out.toString().contains("\b"));
    }
}
