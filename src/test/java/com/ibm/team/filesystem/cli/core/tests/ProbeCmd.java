/*
 * A test subcommand that prints what its configuration holds, for checking how the core sets up a
 * plug-in. If --fail is present, it throws an item-not-found status with the given message instead
 * of printing. Otherwise it prints these values in this order: dry run, interaction, workspace
 * root, working directory, config directory and the alias show policies. After them come the item
 * and repository selector of each positional item.
 */
package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.PrintStream;

/**
 * A plug-in's subcommand, as the tests contribute it: prints what its configuration holds, or
 * fails with a status when asked to.
 */
public class ProbeCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Items to show; each value is later split into item and repository selectors by
     * ScmCommandLineArgument.
     */
    static final PositionalOptionDefinition OPT_ITEMS = new PositionalOptionDefinition("items", 0, -1, "@");
    /**
     * Takes one value, the message for the item-not-found failure.
     */
    static final NamedOptionDefinition OPT_FAIL = new NamedOptionDefinition(null, "fail", 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(CommonOptions.OPT_DIRECTORY, CommonOptions.OPT_DIRECTORY_HELP);
        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(OPT_FAIL, "Fail with this message.");
        options.addOption(OPT_ITEMS, "Items to show.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        if (subargs.hasOption(OPT_FAIL)) {
            // Checked first, so a failing run prints nothing.
            throw StatusHelper.itemNotFound(subargs.getOption(OPT_FAIL));
        }
        PrintStream out = config.getContext().stdout();
        out.println("dryRun=" + config.isDryRun());
        out.println("interact=" + config.mayInteract());
        out.println("root=" + config.getEclipseWorkspaceRoot());
        out.println("cwd=" + config.getCurrentWorkingDirectory());
        out.println("config=" + config.getConfigDirectory());
        out.println("showUuid=" + config.getAliasConfig().showUuid() + " showAlias=" + config.getAliasConfig().showAlias());
        if (subargs.hasOption(OPT_ITEMS)) {
            // createList turns the raw values into arguments using the configuration, so each line
            // shows how the core splits an item from its repository selector.
            for (IScmCommandLineArgument item : ScmCommandLineArgument.createList(subargs.getOptionValues(OPT_ITEMS), config)) {
                out.println("item=" + item.getItemSelector() + " repo=" + item.getRepositorySelector());
            }
        }
    }
}
