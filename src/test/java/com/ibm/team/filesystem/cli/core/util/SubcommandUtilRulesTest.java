/*
 * Checks SubcommandUtil's glob-to-SQL pattern conversion and its text sanitising, both traced by
 * example.
 */
package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.internal.Messages;

/**
 * Rules of the selector patterns and of sanitised text.
 */
public class SubcommandUtilRulesTest {

    @Test
    public void globCharactersBecomeSqlPatternsAndSqlCharactersAreEscaped() {
        // Glob * becomes SQL %, while a literal _ is escaped to \_ because SQL treats _ as a
        // single-character wildcard.
        assertEquals("a\\_b%", SubcommandUtil.processWildCardPattern("a_b*", false, false));
        // A backslash-escaped * stays a literal *, and ? becomes _.
        assertEquals("*x_", SubcommandUtil.processWildCardPattern("\\*x?", false, false));
        assertEquals("\\%x", SubcommandUtil.processWildCardPattern("%x", false, false));
        // With both flags true, "abc" gains % on both sides. "?bc*" gets no extra % because its
        // ends already convert to wildcards.
        assertEquals("%abc%", SubcommandUtil.processWildCardPattern("abc", true, true));
        assertEquals("_bc%", SubcommandUtil.processWildCardPattern("?bc*", true, true));
    }

    @Test
    public void sanitizedTextHasNoLineBreaksAndIsCutWithAnEllipsis() {
        // CR LF, LF and a lone CR each become exactly one dot.
        assertEquals("one.two.three.", SubcommandUtil.sanitizeText("one\r\ntwo\nthree\r"));
        String cut = SubcommandUtil.sanitizeText("line one\nline two", 12, true);
        assertEquals(12, cut.length());
        // Line breaks are replaced first. The cut text plus the ellipsis message must total
        // exactly 12 characters.
        assertEquals("line one.line two".substring(0, 12 - Messages.SubcommandUtil_25.length()) + Messages.SubcommandUtil_25, cut);
        // With false the text is cut to the limit without an ellipsis.
        assertEquals("line", SubcommandUtil.sanitizeText("line one", 4, false));
        assertEquals("short", SubcommandUtil.sanitizeText("short", 12, true));
    }
}
