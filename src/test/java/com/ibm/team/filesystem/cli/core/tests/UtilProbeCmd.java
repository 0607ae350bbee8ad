/*
 * A subcommand with three optional single-argument options, each handled in turn, that drives core
 * helpers the way a plug-in would. The date and time options are parsed by SubcommandUtil and
 * printed on the context's stdout as "date=" and "time=" lines in one shared pattern. The status
 * option turns a kind word into a failure: "unchanged" goes through
 * StatusHelper.workspaceUnchanged, and every other word builds a TeamRepositoryException of a
 * matching shape and throws what StatusHelper.wrap returns. getOptions registers the same static
 * definitions that run later queries through config.
 */
package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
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
 * A plug-in's subcommand that uses the core's helpers the way plug-ins do: dates and thrown
 * statuses.
 */
public class UtilProbeCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Shared static definitions, so the instances registered in getOptions are the very ones run
     * passes to hasOption and getOption.
     */
    static final NamedOptionDefinition OPT_DATE = new NamedOptionDefinition(null, "date", 1);
    static final NamedOptionDefinition OPT_TIME = new NamedOptionDefinition(null, "time", 1);
    static final NamedOptionDefinition OPT_STATUS = new NamedOptionDefinition(null, "status", 1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(OPT_DATE, "Parse a date in the preferred format.");
        options.addOption(OPT_TIME, "Parse a time argument.");
        options.addOption(OPT_STATUS, "Fail with the status of this kind of error.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        PrintStream out = config.getContext().stdout();
        // SimpleDateFormat formats in the default time zone, and one instance serves both outputs
        // so they share a pattern.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The options are checked independently, so one run can print both lines and then still
        // fail on the status option.
        if (subargs.hasOption(OPT_DATE)) {
            out.println("date=" + iso.format(SubcommandUtil.parseDate(subargs.getOption(OPT_DATE), config)));
        }
        if (subargs.hasOption(OPT_TIME)) {
            // getTimeArgument yields milliseconds, which are wrapped in a Date before formatting.
            out.println("time=" + iso.format(new Date(SubcommandUtil.getTimeArgument(subargs, OPT_TIME, true, config))));
        }
        if (subargs.hasOption(OPT_STATUS)) {
            String kind = subargs.getOption(OPT_STATUS);
            if ("unchanged".equals(kind)) {
                // The "unchanged" line and the early return are reached only when
                // workspaceUnchanged returns instead of throwing. StatusCodesTest shows that it
                // returns once the legacy return-code property is "true".
                StatusHelper.workspaceUnchanged();
                out.println("unchanged");
                return;
            }
            // Each kind yields a distinct exception shape for wrap to sort. Permission and license
            // use their own subclasses, and service uses TeamServiceException. Timeout nests a
            // SocketTimeoutException, io buries an IOException two levels deep under a
            // RuntimeException, and any unknown word gets a bare TeamRepositoryException.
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
            // wrap builds and returns the exception rather than throwing it, so the command throws
            // it itself. The io shape is the cause chain that StatusCodesTest sees mapped to code
            // 39.
            throw StatusHelper.wrap("Failed: ", e, config.getWrappedOutputStream(), "https://repo.example");
        }
    }
}
