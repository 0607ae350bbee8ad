/*
 * Checks StringUtil and the indenting print streams on small traced inputs: tables, padding,
 * wrapping with indentation, chopping to a width, escaped paths, escaping, and finding the working
 * directory from arguments.
 */
package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.util.StringUtil.PaddingInstruction;

/**
 * Rules of the text layout helpers: tables, padding, wrapping, chopping, escaping and the
 * effective working directory.
 */
public class TextLayoutTest {

    private static final String NL = System.getProperty("line.separator");

    /**
     * Splitting on the platform separator keeps the expectations the same on every OS.
     */
    private static String[] lines(ByteArrayOutputStream out) {
        return out.toString().split(NL);
    }

    @Test
    public void tableColumnsAlignByTheirPaddingInstruction() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Six cells fill two rows of three. Columns take the widest cell's width (3 and 3 here),
        // and RIGHT pads on the left, giving "  1". Each cell is followed by one space, and the
        // last column is not padded.
        StringUtil.printTable(new IndentingPrintStream(out), new PaddingInstruction[] {
                PaddingInstruction.LEFT_WITH_SPACE, PaddingInstruction.RIGHT_WITH_SPACE, PaddingInstruction.LEFT_WITH_SPACE },
                "a", "1", "x", "bbb", "100", "yy");
        assertArrayEquals(new String[] { "a     1 x ", "bbb 100 yy " }, lines(out));

        out.reset();
        // The dotted column is two wide, so "b" is filled as "b.".
        StringUtil.printTable(new IndentingPrintStream(out), new PaddingInstruction[] {
                PaddingInstruction.LEFT_WITH_SPACE, PaddingInstruction.LEFT_WITH_ALTERNATING_DOTS, PaddingInstruction.LEFT_WITH_SPACE },
                "a", "b", "c", "long", "bb", "c");
        assertArrayEquals(new String[] { "a    b. c ", "long bb c " }, lines(out));

        assertEquals("ab  ", StringUtil.pad("ab", 4).toString());
        // pad only lengthens a string; a longer string is never cut.
        assertEquals("abcde", StringUtil.pad("abcde", 4).toString());
        assertEquals("--ab", StringUtil.padLeft("ab", 4, '-').toString());
    }

    @Test(timeout = 10000)
    public void wrapIndentsFollowingLinesAfterTheSeparator() {
        // Width 19: "name - one two" is 14 characters and "three" would pass the limit. Following
        // lines are indented by 7, the length of "name - ", so they align after the separator.
        assertEquals(Arrays.asList("name - one two", "       three four"),
                StringUtil.wrapAndIndent("name - one two three four", 19));
        // a separator that ends where the first line ends leaves no room to indent
        assertEquals(Arrays.asList("options -", "one two", "three", "four"), StringUtil.wrapAndIndent("options - one two three four", 11));
        // Text that cannot be wrapped comes back as one unchanged line, even though it is longer
        // than the width.
        assertEquals(Collections.singletonList("too narrow to wrap at all"), StringUtil.wrapAndIndent("too narrow to wrap at all", 10));
        // At width 16 the first line holds 15 characters.
        assertEquals(Arrays.asList("abcdefghijklmno", "pqr"), StringUtil.wrap("abcdefghijklmnopqr", 16));
        // Each piece keeps its delimiter at its end, and "one two " fills all 8 characters.
        assertArrayEquals(new String[] { "one two ", "three " }, StringUtil.splitString("one two three", " ", 8));
    }

    @Test
    public void wrappingAndChoppingStreamsKeepLinesWithinTheirWidth() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // indent adds two spaces that count toward the width of 20. "  alpha beta gamma" is 18, so
        // " delta" moves down, and the embedded newline starts another indented line.
        new WrappingIndentingPrintStream(out, 20).indent().println("alpha beta gamma delta\nepsilon");
        assertArrayEquals(new String[] { "  alpha beta gamma", "  delta", "  epsilon" }, lines(out));

        out.reset();
        ChoppingIndentingPrintStream chopping = new ChoppingIndentingPrintStream(out, 10);
        chopping.println("0123456789");
        chopping.indent().println("0123456789");
        // The unindented line fits exactly in 10. The indented one keeps 7 characters plus the ">"
        // marker to stay at 10.
        assertArrayEquals(new String[] { "0123456789", "  0123456>" }, lines(out));
    }

    @Test
    public void escapedPathsSplitOnlyOnPlainSeparators() {
        // The leading slash and the empty segment from "//" are dropped, and "\/" stays inside its
        // segment as "/".
        assertArrayEquals(new String[] { "a/b", "c" }, StringUtil.splitEscapedPath("/a\\/b//c"));
        Map<Character, Character> map = new HashMap<Character, Character>();
        map.put('\n', 'n');
        map.put('\\', '\\');
        String escaped = StringUtil.escape("a\nb\\c", map, '\\');
        assertEquals("a\\nb\\\\c", escaped);
        assertEquals("a\nb\\c", StringUtil.unescape(escaped, map, '\\'));
        try {
            // An escape character before a character the map lacks is rejected.
            StringUtil.unescape("a\\q", map, '\\');
            fail();
        } catch (IllegalArgumentException e) {
            // an escape before a character the map does not know
        }
    }

    @Test
    public void effectiveCwdComesFromTheDirectoryOption() throws Exception {
        // Expected paths are canonical, because "src/../src" must resolve to here/src.
        File here = new File(System.getProperty("user.dir")).getCanonicalFile();
        assertEquals(here.getPath(), StringUtil.findEffectiveCwd(new String[] { "status" }));
        assertEquals(new File(here, "src").getPath(), StringUtil.findEffectiveCwd(new String[] { "status", "-d", "src/../src" }));
        // The long form --directory works too, and an absolute path is only canonicalised.
        assertEquals(new File("/tmp").getCanonicalPath(), StringUtil.findEffectiveCwd(new String[] { "--directory", "/tmp", "x" }));
    }
}
