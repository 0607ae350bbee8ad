/*
 * Holds option definitions, option keys and help texts that several subcommands share, so each
 * command registers these same objects instead of defining its own. Most entries are a definition
 * built from a short name, a long name and an argument count, paired with a localized help string.
 * Some keys are taken directly from SubcommandLauncher. Two helpers read values from a parsed
 * command line: getMaxChangesToInterpret weighs the --max-changes option against the
 * SCM_MAX_CHANGES environment variable, and getUncheckedInChanges turns the checkin option into an
 * integer code.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.internal.SubcommandLauncher;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.OptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;

import org.eclipse.osgi.util.NLS;

/**
 * Contains common option definitions used by more than one sub command
 */
public class CommonOptions {

    /**
     * Used only by the source and target keys below; the other definitions pass the literal "@"
     * themselves, so changing this constant does not change them.
     */
    public static final String delimiter = "@"; //$NON-NLS-1$

    /**
     * Both stream keys take the shared delimiter as their second constructor argument.
     */
    public final static OptionKey OPT_STREAM_SOURCE_SELECTOR = new OptionKey("source", delimiter); //$NON-NLS-1$
    public final static OptionKey OPT_STREAM_TARGET_SELECTOR = new OptionKey("target", delimiter); //$NON-NLS-1$

    /**
     * Positional list of change set selectors, needing at least one and allowing any number, built
     * with "@" as its fourth argument.
     */
    public static final PositionalOptionDefinition OPT_CHANGESET_SELECTORS = new PositionalOptionDefinition("changes", 1, Options.ARG_INFINITE, "@"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final String OPT_CHANGESET_SELECTORS_HELP = Messages.CommonOptions_0;

    /**
     * The repository URI, username and password options each take exactly one value.
     */
    public final static NamedOptionDefinition OPT_URI = new NamedOptionDefinition("r", "repository-uri", 1);
    public final static String OPT_URI_HELP = Messages.CommonOptions_1;
    public final static NamedOptionDefinition OPT_USERNAME = new NamedOptionDefinition("u", "username", 1);
    public final static String OPT_USERNAME_HELP = Messages.CommonOptions_2;
    public final static NamedOptionDefinition OPT_PASSWORD = new NamedOptionDefinition("P", "password", 1);
    public final static String OPT_PASSWORD_HELP = Messages.CommonOptions_3;
    /**
     * The password-file and certificate options have no short name and can only be written in long
     * form.
     */
    public final static NamedOptionDefinition OPT_PASSWORD_FILE = new NamedOptionDefinition(null, "password-file", 1);
    public final static String OPT_PASSWORD_FILE_HELP = Messages.CommonOptions_PASSWORD_FILE_HELP;
    public final static NamedOptionDefinition OPT_CERTIFICATE_FILE = new NamedOptionDefinition(null, "certificate", 1);
    public final static String OPT_CERTIFICATE_FILE_HELP = Messages.CommonOptions_CertificateFileHelp;
    /**
     * The smartCard, kerberos and integratedWindows options take no value and act as plain
     * switches.
     */
    public final static NamedOptionDefinition OPT_SMART_CARD = new NamedOptionDefinition(null, "smartCard", 0); //$NON-NLS-1$
    public final static String OPT_SMART_CARD_HELP = Messages.CommonOptions_SmartCardHelp;
    public final static NamedOptionDefinition OPT_KERBEROS = new NamedOptionDefinition(null, "kerberos", 0); //$NON-NLS-1$
    public final static String OPT_KERBEROS_HELP = Messages.CommonOptions_13;
    public final static NamedOptionDefinition OPT_INTEGRATED_WINDOWS = new NamedOptionDefinition(null, "integratedWindows", 0); //$NON-NLS-1$
    public final static String OPT_INTEGRATED_WINDOWS_HELP = Messages.CommonOptions_14;

    /**
     * Shares the short name "v" with OPT_VERSION.
     */
    public final static NamedOptionDefinition OPT_VERBOSE = new NamedOptionDefinition("v", "verbose", 0);
    public final static String OPT_VERBOSE_HELP = Messages.CommonOptions_4;
    public final static NamedOptionDefinition OPT_QUIET = new NamedOptionDefinition("q", "quiet", 0);
    public final static String OPT_QUIET_HELP = Messages.CommonOptions_5;

    public final static String OPT_CHANGESET_SELECT_HELP = Messages.CommonOptions_6;

    /**
     * The no-local-refresh switch takes no value, while the two lock options each take exactly
     * one.
     */
    public final static NamedOptionDefinition OPT_NO_LOCAL_REFRESH = new NamedOptionDefinition("N", "no-local-refresh", 0);
    public final static NamedOptionDefinition OPT_RELEASE_LOCK = new NamedOptionDefinition(null, "release-locks", 1);
    public final static NamedOptionDefinition OPT_ACQUIRE_LOCK = new NamedOptionDefinition(null, "acquire-locks", 1);

    /**
     * Takes exactly one value, built with "@" as its fourth argument like the other selectors
     * here.
     */
    public final static NamedOptionDefinition OPT_STREAM_SELECTOR = new NamedOptionDefinition("s", "stream", 1, "@");
    public final static String OPT_STREAM_SELECTOR_HELP = Messages.CommonOptions_7;

    /**
     * Defined with no short name, an empty long name and no value.
     */
    public final static NamedOptionDefinition OPT_POSITIONAL_ARG_SEPARATOR = new NamedOptionDefinition(null, "", 0); //$NON-NLS-1$

    /**
     * Has the same long name "directory" as OPT_DIRECTORY_LONG_OPTION; only this one also has the
     * short form "d".
     */
    public final static NamedOptionDefinition OPT_DIRECTORY = new NamedOptionDefinition("d", "directory", 1);

    public final static NamedOptionDefinition OPT_DIRECTORY_LONG_OPTION = new NamedOptionDefinition(null, "directory", 1);
    public final static String OPT_DIRECTORY_HELP = Messages.CommonOptions_8;
    public final static String OPT_DIRECTORY_ROOT_HELP = Messages.CommonOptions_12;

    /**
     * Any number of components, none included, in contrast to OPT_COMPONENT_SELECTOR, which needs
     * exactly one.
     */
    public final static PositionalOptionDefinition OPT_COMPONENTS_SELECTOR = new PositionalOptionDefinition("components", 0, Options.ARG_INFINITE, "@"); //$NON-NLS-1$//$NON-NLS-2$
    public final static String OPT_COMPONENTS_SELECTOR_HELP = Messages.CommonOptions_9;

    public final static PositionalOptionDefinition OPT_COMPONENT_SELECTOR = new PositionalOptionDefinition("component", 1,1, "@"); //$NON-NLS-1$//$NON-NLS-2$
    public final static String OPT_COMPONENT_SELECTOR_HELP = Messages.CommonOptions_ComponentSelectorHelp;

    public final static NamedOptionDefinition OPT_COMPONENT_HIERARCHY = new NamedOptionDefinition(null, "component-hierarchy", 0);
	/**
	 * Shares the short name "m" with OPT_MAXRESULTS.
	 */
	public final static NamedOptionDefinition OPT_MULTIPLE_PARTICIPANTS = new NamedOptionDefinition("m", "multiple-hierarchies", 0); // $NON-NLS-1$//$NON-NLS-2$

    /**
     * A switch that takes no value and has only the long name "all".
     */
    public final static NamedOptionDefinition OPT_ALL = new NamedOptionDefinition(null, "all", 0);
    public final static String OPT_ALL_HELP = Messages.CommonOptions_10;

    public final static NamedOptionDefinition OPT_VERSION = new NamedOptionDefinition("v", "version", 0); //$NON-NLS-1$//$NON-NLS-2$
    public final static String OPT_VERSION_HELP = Messages.CommonOptions_11;

    /**
     * The workspace key is built with "@" as its second argument, while the snapshot key has none.
     */
    public final static IOptionKey OPT_WORKSPACE = new OptionKey("workspace", "@"); //$NON-NLS-1$ //$NON-NLS-2$
    public final static IOptionKey OPT_ISSNAPSHOT = new OptionKey("snapshot"); //$NON-NLS-1$

    /**
     * Takes exactly one value; its short name "m" is also used by OPT_MULTIPLE_PARTICIPANTS.
     */
    public final static NamedOptionDefinition OPT_MAXRESULTS = new NamedOptionDefinition("m", "maximum", 1); //$NON-NLS-1$ //$NON-NLS-2$
    public final static String OPT_MAXRESULTS_HELP = Messages.CommonOptions_MaxResultsHelp;
    public final static NamedOptionDefinition OPT_WIDE = new NamedOptionDefinition("w", "wide", 0); //$NON-NLS-1$ //$NON-NLS-2$
    public final static String OPT_WIDE_HELP = Messages.CommonOptions_OPT_WIDE_HELP;

    /**
     * Read through getMaxChangesToInterpret, which validates the single value it takes.
     */
    public final static NamedOptionDefinition OPT_MAX_CHANGES_INTERPRET = new NamedOptionDefinition(null, "max-changes", 1); //$NON-NLS-1$
    public final static String OPT_MAX_CHANGES_INTERPRET_HELP = Messages.CommonOptions_MAX_CHANGES_INTERPRET;

    public static final IOptionKey OPT_SNAPSHOTS = new OptionKey("snapshots"); //$NON-NLS-1$


    public static NamedOptionDefinition OPT_HELP = new NamedOptionDefinition("h", "help", 0); //$NON-NLS-1$//$NON-NLS-2$

    /** Disallow user interaction. */
    public final static IOptionKey OPT_DISALLOW_INTERACTION = SubcommandLauncher.OPT_DISALLOW_INTERACTION;

    /** Directory where configuration information is stored. */
    public final static IOptionKey OPT_CONFIG_LOCATION = SubcommandLauncher.OPT_CONFIG_LOCATION;

    /** Do not mask passwords. */
    public final static IOptionKey OPT_NO_MASK = SubcommandLauncher.OPT_NO_MASK;

    /** Always show UUIDs for items in output. */
    public final static IOptionKey OPT_SHOW_UUID = SubcommandLauncher.OPT_SHOW_UUID;

    /**
     * Always show aliases for items when an alias exists.
     */
    public final static IOptionKey OPT_SHOW_ALIAS = SubcommandLauncher.OPT_SHOW_ALIAS;

    /**
     * @param config IClientConfiguration
     * @return maxChanges integer, -1 if not specified
     * @throws FileSystemException for number format issues.
     */
    public static int getMaxChangesToInterpret( IClientConfiguration config ) throws FileSystemException {
        // -1 is the result when neither the option nor a usable environment value supplies a
        // number.
        int maxChanges = -1;
        // The environment variable is read every time but used only when the --max-changes option
        // is absent.
        String maxChangesEnv = config.getContext().environment().get("SCM_MAX_CHANGES"); //$NON-NLS-1$
        final ICommandLine cli = config.getSubcommandCommandLine();
        // The command-line option wins, so "--max-changes 5" with SCM_MAX_CHANGES=10 gives 5.
        if( cli.hasOption(OPT_MAX_CHANGES_INTERPRET)) {
            String maxChangesString = cli.getOption(OPT_MAX_CHANGES_INTERPRET);
            // A value that is not an integer, such as "ten", is reported as a syntax error with
            // the raw string in the message.
            try {
                maxChanges = Integer.parseInt(maxChangesString);
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.CommonOptions_MAX_CHANGES_TO_INTERPRET_NUMBER_FORMAT_EXCEPTION, maxChangesString));
            }
            // 0 is accepted here, while a negative value such as "-2" is reported with the same
            // message as a format error.
            if (maxChanges < 0) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.CommonOptions_MAX_CHANGES_TO_INTERPRET_NUMBER_FORMAT_EXCEPTION, maxChangesString));
            }
        } else if (maxChangesEnv != null) {
            // A bad environment value is ignored silently and leaves -1. The environment path has
            // no range check, so SCM_MAX_CHANGES=-3 is returned as -3.
            try {
                maxChanges = Integer.parseInt(maxChangesEnv);
            } catch (NumberFormatException e) {
                // ignore.
            }
        }
        return maxChanges;
    }


    /**
     * A switch that takes no value, with the short form "o".
     */
    public final static NamedOptionDefinition OPT_OVERWRITE_UNCOMMITTED = new NamedOptionDefinition("o", "overwrite-uncommitted", 0); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Takes one value, which getUncheckedInChanges maps to an integer code.
	 */
	public final static NamedOptionDefinition OPT_UNCHECKED_IN = new NamedOptionDefinition("c", "checkin", 1);
	public final static String OPT_UNCHECKED_IN_HELP = Messages.CommonOptions_UNCHECKEDIN_OPTION_HELP;
	/**
	 * Returns 1 when the option is absent, 0 for "c" or "checkin", and 3 for "i" or "ignore"; any
	 * other value is a syntax error, and this method never returns 2.
	 */
	public final static int getUncheckedInChanges(ICommandLine cli) throws FileSystemException{
	    int uncheckedin = 1;
	    if (cli.hasOption(OPT_UNCHECKED_IN)) {
	        String uncheckedinString = cli.getOption(OPT_UNCHECKED_IN);
	        // Matching ignores case, so "CHECKIN" and "I" are accepted just as "checkin" and "i"
	        // are.
	        if (uncheckedinString.equalsIgnoreCase("c") || uncheckedinString.equalsIgnoreCase("checkin")) { //$NON-NLS-1$ //$NON-NLS-2$
                uncheckedin = 0;
            } else if (uncheckedinString.equalsIgnoreCase("i") || uncheckedinString.equalsIgnoreCase("ignore")) { //$NON-NLS-1$ //$NON-NLS-2$
                uncheckedin = 3;
            } else {
                throw StatusHelper.argSyntax(NLS.bind(Messages.CommonOptions_UNCHECKEDIN_OPTION_FORMAT, uncheckedinString));
            }
        }
        return uncheckedin;
	}

	/**
	 * Named components option whose argument count is ARG_INFINITE, unlike the positional
	 * component selectors above.
	 */
	public final static NamedOptionDefinition OPT_COMPS_SELECTOR = new NamedOptionDefinition("C", "components", Options.ARG_INFINITE);
	/**
	 * A switch that takes no value, with the short form "j".
	 */
	public final static NamedOptionDefinition OPT_JSON = new NamedOptionDefinition("j", "json", 0);

	/**	Output filters */
    public final static NamedOptionDefinition OPT_NAME_FILTER = new NamedOptionDefinition("n", "name", 1);
    /**
     * These filters have no short names and each takes exactly one value.
     */
    public final static NamedOptionDefinition OPT_CREATED_AFTER = new NamedOptionDefinition(null, "created-after", 1);
    public final static NamedOptionDefinition OPT_CREATED_BEFORE = new NamedOptionDefinition(null, "created-before", 1);
    public final static NamedOptionDefinition OPT_CREATOR = new NamedOptionDefinition(null, "creator", 1);

}
