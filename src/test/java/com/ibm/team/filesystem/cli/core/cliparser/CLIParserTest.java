/*
 * Parses "-C a b -j dir" against a component selector that takes any number of values, the JSON
 * flag and a path that takes exactly one positional value.
 */
package com.ibm.team.filesystem.cli.core.cliparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;

/**
 * Rules of the parser that places each item of a command line.
 */
public class CLIParserTest {

    @Test
    public void aBooleanOptionAfterAnUnboundedOneLeavesTheNextItemPositional() throws Exception {
        PositionalOptionDefinition path = new PositionalOptionDefinition("path", 1, 1);
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_COMPS_SELECTOR, "Components.");
        options.addOption(CommonOptions.OPT_JSON, "JSON.");
        options.addOption(path, "Path.");

        // -C collects a and b up to the next option; since -j takes no value, dir is read as the
        // positional path instead of a third component.
        ICommandLine cli = new CLIParser(options, new String[] { "-C", "a", "b", "-j", "dir" }).parse();
        assertEquals(Arrays.asList("a", "b"), cli.getOptions(CommonOptions.OPT_COMPS_SELECTOR));
        assertTrue(cli.hasOption(CommonOptions.OPT_JSON));
        assertEquals("dir", cli.getOption(path));
    }
}
