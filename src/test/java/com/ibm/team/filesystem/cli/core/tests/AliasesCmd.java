/*
 * A test subcommand that prints how the core shows items and resolves selectors. For each
 * positional UUID it prints one line with AliasUtil's alias text and its selector text, both as a
 * workspace, so a test can compare them under the configured show policies. The --lookup option
 * resolves one selector through RepoUtil and prints the UUID and repository, or "lookup=none".
 * Both parts use the -r URI as given, which may be absent.
 */
package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.UUID;

import java.io.PrintStream;

/**
 * A plug-in's subcommand that shows the UUIDs it is given the way the core prints items
 * (AliasUtil.alias and selector under the show policies), and resolves the selectors given with
 * --lookup as RepoUtil does.
 */
public class AliasesCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Positional UUID texts; run only reads them when at least one was given.
     */
    static final PositionalOptionDefinition OPT_UUIDS = new PositionalOptionDefinition("uuids", 0, -1);
    /**
     * Long-only option (no short name) that takes one value, the selector to resolve.
     */
    static final NamedOptionDefinition OPT_LOOKUP = new NamedOptionDefinition(null, "lookup", 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(OPT_LOOKUP, "Selector to resolve.");
        options.addOption(OPT_UUIDS, "UUIDs to show.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        String uri = subargs.getOption(CommonOptions.OPT_URI);
        PrintStream out = config.getContext().stdout();
        if (subargs.hasOption(OPT_UUIDS)) {
            for (String text : subargs.getOptions(OPT_UUIDS)) {
                // Each text is parsed as a UUID before anything is printed for it.
                UUID uuid = UUID.valueOf(text);
                out.println("alias=" + AliasUtil.alias(uuid, uri, RepoUtil.ItemType.WORKSPACE)
                        + " selector=" + AliasUtil.selector("ws", uuid, uri, RepoUtil.ItemType.WORKSPACE));
            }
        }
        if (subargs.hasOption(OPT_LOOKUP)) {
            // The selector resolves against the -r URI; a null result is printed as "lookup=none"
            // rather than read.
            IUuidAliasRegistry.IUuidAlias alias = RepoUtil.lookupUuidAndAlias(subargs.getOption(OPT_LOOKUP), uri);
            out.println(alias == null ? "lookup=none"
                    : "lookup=" + alias.getUuid().getUuidValue() + " repo=" + alias.getRepositoryUrl());
        }
    }
}
