/*
 * A test subcommand that prints the preference values the core's readers produce. The values are
 * the JSON switch, password masking, the logging switch and root log level, a formatted fixed
 * date, the connection timeout and transfer thread count. With --fail it throws the exception
 * StatusHelper.logException builds, before printing anything. run casts the configuration to
 * ScmClientConfiguration, so it only works where the core supplies that type.
 */
package com.ibm.team.filesystem.cli.core.tests;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * A plug-in's subcommand that reads the preferences the way the core's readers do: the JSON switch,
 * password masking, the log level, the date format; under --fail it fails the way StatusHelper
 * reports an exception.
 */
public class PrefsCmd extends AbstractSubcommand implements IOptionSource {

    /**
     * Flag with no value.
     */
    static final NamedOptionDefinition OPT_FAIL = new NamedOptionDefinition(null, "fail", 0);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.addOption(OPT_FAIL, "Fail with an exception.");
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        if (config.getSubcommandCommandLine().hasOption(OPT_FAIL)) {
            // StatusHelper builds the exception from a message, the code 3 and an IOException as
            // cause; run throws it before any output.
            throw StatusHelper.logException("probe failed", 3, new IOException("inner cause"));
        }
        // The cast requires the configuration to be a ScmClientConfiguration; any other type makes
        // this line throw ClassCastException.
        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration) config).getPersistentPreferences();
        PrintStream out = config.getContext().stdout();
        out.println("json=" + config.isJSONEnabled());
        out.println("mask=" + ((ScmClientConfiguration) config).mayMaskPassword());
        // Reads the level of the root logger, so it shows what the logging setup applied globally.
        out.println("logging=" + config.isLoggingEnabled() + " level=" + Logger.getLogger("").getLevel());
        // The format may be null, and then the date line prints "null".
        SimpleDateFormat sdf = SubcommandUtil.getDateFormat(null, config);
        // A fixed instant of 165 days after the epoch keeps the output stable: 165 * 24 * 3600 *
        // 1000 = 14,256,000,000 ms. The L suffix keeps the product in long; as int it would
        // overflow past 2,147,483,647.
        out.println("date=" + (sdf == null ? null : sdf.format(new Date(165L * 24 * 3600 * 1000))));
        out.println("timeout=" + prefs.getConnectionTimeout() + " threads=" + prefs.getContentTransferThreads());
    }
}
