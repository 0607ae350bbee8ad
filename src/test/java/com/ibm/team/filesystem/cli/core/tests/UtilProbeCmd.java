package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.cli.core.internal.compare.IExternalCompareTool;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.ChoppingIndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.cli.core.util.StringUtil.PaddingInstruction;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A plug-in's subcommand that uses the core's helpers the way plug-ins do: compare-tool defaults,
 * prompts, dates, tables, globbed arguments and thrown statuses.
 */
public class UtilProbeCmd extends AbstractSubcommand implements IOptionSource {

    static final PositionalOptionDefinition OPT_ITEMS = new PositionalOptionDefinition("items", 0, -1);
    static final NamedOptionDefinition OPT_TOOL = new NamedOptionDefinition(null, "tool", 1);
    static final NamedOptionDefinition OPT_PROMPT = new NamedOptionDefinition(null, "prompt", 1);
    static final NamedOptionDefinition OPT_PASSWORD_FOR = new NamedOptionDefinition(null, "password-for", 1);
    static final NamedOptionDefinition OPT_USER_FOR = new NamedOptionDefinition(null, "user-for", 1);
    static final NamedOptionDefinition OPT_DATE = new NamedOptionDefinition(null, "date", 1);
    static final NamedOptionDefinition OPT_TIME = new NamedOptionDefinition(null, "time", 1);
    static final NamedOptionDefinition OPT_TABLE = new NamedOptionDefinition(null, "table", 0);
    static final NamedOptionDefinition OPT_STATUS = new NamedOptionDefinition(null, "status", 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(OPT_TOOL, "Print a compare tool's command lines.");
        options.addOption(OPT_PROMPT, "Ask this and print the answer.");
        options.addOption(OPT_PASSWORD_FOR, "Ask this user's password and print its length.");
        options.addOption(OPT_USER_FOR, "Find the user name for this repository, asking it if there is none.");
        options.addOption(OPT_DATE, "Parse a date in the preferred format.");
        options.addOption(OPT_TIME, "Parse a time argument.");
        options.addOption(OPT_TABLE, "Print a table of three columns.");
        options.addOption(OPT_STATUS, "Fail with the status of this kind of error.");
        options.addOption(OPT_ITEMS, "Items to print.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        PrintStream out = config.getContext().stdout();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (subargs.hasOption(OPT_TOOL)) {
            IExternalCompareTool tool = ExternalCompareToolsUtil.getToolByName(subargs.getOption(OPT_TOOL));
            if (tool == null) {
                out.println("none");
            } else {
                out.println("2way=" + tool.getDefault2WayCompareExecutablePath() + " " + tool.getDefault2WayLocalCompareArguments());
                out.println("3way=" + tool.getDefault3WayMergeExecutablePath() + " " + tool.getDefault3WayMergeArguments());
                out.println("auto=" + tool.getDefaultAutoResolveExecutablePath() + " " + tool.getDefaultAutoResolveArguments());
            }
        }
        try {
            if (subargs.hasOption(OPT_PROMPT)) {
                out.println();
                out.println("answer=" + config.getContext().readInput(subargs.getOption(OPT_PROMPT), false));
            }
        } catch (IOException e) {
            throw StatusHelper.failure(e.getMessage(), e);
        }
        if (subargs.hasOption(OPT_PASSWORD_FOR)) {
            String password = SubcommandUtil.getPassword(subargs, null, subargs.getOption(OPT_PASSWORD_FOR),
                    "https://repo.example", config, false, true, false);
            out.println();
            out.println("length=" + password.length());
        }
        if (subargs.hasOption(OPT_USER_FOR)) {
            StringBuffer user = new StringBuffer();
            SubcommandUtil.getUsername(subargs, null, subargs.getOption(OPT_USER_FOR), config, false, true, user);
            out.println();
            out.println("user=" + user);
        }
        if (subargs.hasOption(OPT_DATE)) {
            out.println("date=" + iso.format(SubcommandUtil.parseDate(subargs.getOption(OPT_DATE), config)));
        }
        if (subargs.hasOption(OPT_TIME)) {
            out.println("time=" + iso.format(new Date(SubcommandUtil.getTimeArgument(subargs, OPT_TIME, true, config))));
        }
        if (subargs.hasOption(OPT_TABLE)) {
            StringUtil.printTable(new ChoppingIndentingPrintStream(out, SubcommandUtil.getTerminalWidth(config)),
                    new PaddingInstruction[] { PaddingInstruction.LEFT_WITH_SPACE, PaddingInstruction.RIGHT_WITH_SPACE,
                            PaddingInstruction.LEFT_WITH_SPACE },
                    "Name", "Size", "Comment",
                    "a.txt", "7", "short",
                    "longer-name.txt", "12345", "a comment far too long to fit on one line of a narrow terminal");
        }
        if (subargs.hasOption(OPT_STATUS)) {
            String kind = subargs.getOption(OPT_STATUS);
            if ("unchanged".equals(kind)) {
                StatusHelper.workspaceUnchanged();
                out.println("unchanged");
                return;
            }
            TeamRepositoryException e;
            if ("permission".equals(kind)) {
                e = new PermissionDeniedException("not yours");
            } else if ("license".equals(kind)) {
                e = new LicenseNotGrantedException("no licence");
            } else if ("timeout".equals(kind)) {
                e = new TeamRepositoryException("slow", new SocketTimeoutException("read timed out"));
            } else if ("service".equals(kind)) {
                e = new TeamServiceException("server said no");
            } else if ("io".equals(kind)) {
                e = new TeamRepositoryException("broken", new RuntimeException(new IOException("disk gone")));
            } else {
                e = new TeamRepositoryException("odd");
            }
            throw StatusHelper.wrap("Failed: ", e, config.getWrappedOutputStream(), "https://repo.example");
        }
        if (subargs.hasOption(OPT_ITEMS)) {
            for (String item : subargs.getOptions(OPT_ITEMS)) {
                out.println("item=" + item);
            }
        }
    }
}
