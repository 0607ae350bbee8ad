/*
 * Prints help for the command-line tool in one of three modes chosen by run: a listing of
 * top-level subcommands, the detail of one subcommand named by a path of names, or the detail of
 * every subcommand shown in help. run stores the terminal width in termWidth before choosing a
 * mode, and every wrapping step afterwards reads that field. showSubCommand resolves the typed
 * name path through the definition loader and hands the result to showSubcommand, which prints the
 * heading, purpose, aliases and then either a parent's child list or a leaf's usage via showUsage.
 * showAllSubcommands calls showSubcommand once per shown definition and raises a single error only
 * after all of them have printed.
 */
package com.ibm.team.filesystem.cli.core.internal.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.INamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.IPositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class HelpCmd implements ISubcommand, IOptionSource {
	/**
	 * Orders named options by short name, falling back to long names only when neither option has
	 * a short name; if only one side has a name, the side with none sorts first, and if neither
	 * has any name the argument counts decide.
	 */
	private static final class NamedOptionComparator implements Comparator<INamedOptionDefinition> {
		public int compare(INamedOptionDefinition o1, INamedOptionDefinition o2) {
			String s1 = o1.getShortOpt();
			String s2 = o2.getShortOpt();
			
			// neither has a short option, so compare the long option names instead
			if (s1 == null && s2 == null) {
				s1 = o1.getLongOpt();
				s2 = o2.getLongOpt();
			}
			
			// For example, an option with short name "a" against a long-only "all" gives s1 "a"
			// and s2 null, so compare returns 1 and the long-only option is listed first.
			if (s1 != null && s2 != null)
				return s1.compareToIgnoreCase(s2);
			else if (s1 != null)
				return 1;
			else if (s2 != null)
				return -1;
			else
				return o1.getArgCount() - o2.getArgCount();
		}
	}

	/**
	 * Orders subcommand definitions by full name using case-sensitive String.compareTo.
	 */
	public static class SubcommandNameCompator implements Comparator <ISubcommandDefinition> {
		public int compare(ISubcommandDefinition o1, ISubcommandDefinition o2) {
			return o1.getFullSubcommandName().compareTo(o2.getFullSubcommandName());
		}
	}
	
	public final static String NO_HELP_STRING = Messages.HelpCmd_0;
	/**
	 * Positional path of subcommand names, from zero up to Options.ARG_INFINITE values, such as a
	 * parent name followed by a child name.
	 */
	public static PositionalOptionDefinition OPT_SUBCOMMAND_NAME = new PositionalOptionDefinition("subcmd", 0, Options.ARG_INFINITE); //$NON-NLS-1$
	/**
	 * Long-only flag (null short name) that takes no arguments.
	 */
	public static NamedOptionDefinition OPT_ALL = new NamedOptionDefinition(null, "all", 0); //$NON-NLS-1$
	
	/**
	 * Width in columns that all wrapping uses; it is set only in run.
	 */
	private int termWidth;

	/**
	 * Declares the positional name path and the all flag with their help text for the parser.
	 */
	public Options getOptions() throws ConflictingOptionException {
		Options options = new Options(false);
		options.setLongHelp(Messages.HelpCmd_1);
		options.addOption(OPT_SUBCOMMAND_NAME, Messages.HelpCmd_2)
		       .addOption(OPT_ALL, Messages.HelpCmd_3);
		return options;
	}

	public void run(IClientConfiguration config) throws FileSystemException {
		// Set first, because each display method below wraps text to this width.
		termWidth = SubcommandUtil.getTerminalWidth(config);

		config.getContext().stdout().println();
		
		ICommandLine subargs = config.getSubcommandCommandLine();
		// The all flag wins over a name path when both are given, and a null subcommand command
		// line falls through to the plain listing.
		if (subargs != null && subargs.hasOption(OPT_ALL)) {
			showAllSubcommands(config);
		} else if (subargs != null && subargs.hasOption(OPT_SUBCOMMAND_NAME)) {
			showSubCommand(subargs.getOptions(OPT_SUBCOMMAND_NAME), config);
		} else {
			showSubcommandListing(config);
		}
	}

	/**
	 * Prints the tool's own usage as a non-leaf, so the extra note after the synopsis appears,
	 * then the sorted top-level commands with their short help.
	 */
	private void showSubcommandListing(IClientConfiguration config) {
		Options options = config.getCommandLine().getDefinition();
		
		config.getContext().stdout().print(NLS.bind(Messages.HelpCmd_4, config.getContext().getAppName()));
		showUsage(options, config, false);

		config.getContext().stdout().println();
		
		// Sorts a copy so the collection held by config is left in its own order.
		List<ISubcommandDefinition> subcommands = new ArrayList<ISubcommandDefinition>(config.getSubcommandDefinitions());
		Collections.sort(subcommands, new SubcommandNameCompator());

		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());	
		
		out.println(Messages.HelpCmd_5);
		out = out.indent();
		
		// The width is measured over only the entries printed below, so columns line up: names
		// "add" and "checkin" give 7, and "add" is padded to 7.
		int maxNameLength = 0;
		for (ISubcommandDefinition defn : subcommands) {
			// Skips definitions hidden from help and any child subcommand, which has a parent id.
			if (!defn.showInHelpListing() || defn.getParentId() != null) continue;
			maxNameLength = Math.max(maxNameLength, defn.getFullSubcommandName().length());
		}

		for (ISubcommandDefinition defn : subcommands) {
			if (!defn.showInHelpListing() || defn.getParentId() != null) continue;

			String longLine = NLS.bind(Messages.HelpCmd_6, StringUtil.pad(defn.getFullSubcommandName(), maxNameLength),
					                            defn.getShortHelp());
			// Wraps to the terminal width minus the current indent so indented lines still fit.
			Collection<String> lines = StringUtil.wrapAndIndent(longLine, termWidth-out.getIndent());
			for (String line : lines) {
				out.println(line);
			}
		}
	}

	/**
	 * Walks definitions in the order config returns them, with no sorting and no parent-id filter,
	 * so child subcommands are printed too.
	 */
	private void showAllSubcommands(IClientConfiguration config)
			throws FileSystemException {
		Collection<ISubcommandDefinition> subcommands = config.getSubcommandDefinitions();
		
		List<FileSystemException> exceptions = new LinkedList<FileSystemException>();
		StringBuffer erroringNames = new StringBuffer();

		boolean isFirst = true;
		for (ISubcommandDefinition defn : subcommands) {
			if (!defn.showInHelpListing()) continue;
			
			// Two blank lines go between commands and none before the first.
			if (!isFirst) {
				config.getContext().stdout().println();
				config.getContext().stdout().println();
			}
			isFirst = false;

			// A failing definition does not stop the loop: its name goes to stderr and the
			// exception is kept for the final error.
			try {
				showSubcommand(config, Collections.singletonList(defn.getFullSubcommandName()), defn);
			} catch (FileSystemException e) {
				config.getContext().stderr().println(NLS.bind(Messages.HelpCmd_9, defn.getFullSubcommandName()));
				exceptions.add(e);
				
				// The separator is added only between names, never before the first.
				if (erroringNames.length() > 0)
					erroringNames.append(Messages.HelpCmd_10);
				erroringNames.append(defn.getFullSubcommandName());
			}
		}
		
		// One internal error carries every collected exception, raised after all other commands
		// have printed.
		if (exceptions.size() > 0) {
			throw StatusHelper.internalError(NLS.bind(Messages.HelpCmd_11, erroringNames.toString()), exceptions);
		}
	}

	/**
	 * The first name must be a top-level command and each later name selects a child of the
	 * previous one; for example, names "a" then "b" load "a" and then show its child "b".
	 */
	private void showSubCommand(List<String> cmdNames, IClientConfiguration config) throws FileSystemException {
		String cmdName = cmdNames.get(0);
		ISubcommandDefinition myDef = config.getSubcommandDefinition();
		// Top-level lookup goes through the loader attached to this help command's own definition.
		ISubcommandDefinition parent = myDef.getLoader().loadToplevel(cmdName);
		if (parent == null) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_12, cmdName));
		}
		// A name that resolves to a child command is rejected with its full path, each ancestor
		// followed by the separator and then the name, so the message shows what to type.
		if (parent.getParentId() != null) {
			StringBuffer buf = new StringBuffer();
			for (ISubcommandDefinition anc : parent.getAncestors()) {
				buf.append(anc.getFullSubcommandName());
				buf.append(Messages.HelpCmd_13);
			}
			buf.append(cmdName);
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_14, buf.toString()));
		}
		ISubcommandDefinition child = parent;
		int i = 1;
		// Each step moves parent down to the found child; getChild signalling an unknown name with
		// IllegalArgumentException becomes an argument syntax error naming that segment.
		while (i < cmdNames.size()) {
			try {
				child = parent.getChild(cmdNames.get(i));
				parent = child;
				++i;
			} catch(IllegalArgumentException e) {
				throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_15, cmdNames.get(i)));
			}
		}
		// Passes the full name list so the last typed name labels any error message.
		showSubcommand(config, cmdNames, child);
	}

	/**
	 * Loads the command's options first, turning load or option-conflict failures into a failure
	 * status that names the command, and only then prints anything.
	 */
	private void showSubcommand(IClientConfiguration config, List<String> cmdNames, ISubcommandDefinition defn)
			throws FileSystemException {
		// The last typed name is used only in error messages.
		String cmdName = cmdNames.get(cmdNames.size()-1);
		Options options;
		try {
			options = defn.getOptions();
		} catch (ISubcommandDefinition.LoadOptionsException e) {
			throw StatusHelper.failure(NLS.bind(Messages.HelpCmd_16, cmdName, e.getCause().getMessage()), e);
		} catch (ConflictingOptionException e) {
			throw StatusHelper.failure(NLS.bind(Messages.HelpCmd_17, cmdName, e.getMessage()), e);
		}
		
		List<ISubcommandDefinition> ancestors = defn.getAncestors();

		// Heading line: the app name, each ancestor, then the command, separated by spaces.
		config.getContext().stdout().print(Messages.HelpCmd_19);
		config.getContext().stdout().print(config.getContext().getAppName() + " "); //$NON-NLS-1$
		for (ISubcommandDefinition ancestor : ancestors) {
			config.getContext().stdout().print(ancestor.getFullSubcommandName() + " "); //$NON-NLS-1$
		}
		config.getContext().stdout().print(defn.getFullSubcommandName());
		config.getContext().stdout().println();
		config.getContext().stdout().println();

		String longHelp = options.getLongHelp();
		if (longHelp == null) {
			config.getContext().stdout().println(NO_HELP_STRING);
		} else {
			String purposeLine1 = NLS.bind(Messages.HelpCmd_34, longHelp);
			// A purpose line that fits is printed whole; otherwise an empty purpose heading is
			// printed and the help is wrapped beneath it with a two-space indent, as when
			// termWidth is 80 and the bound line is 95 characters.
			if (purposeLine1.length() >= termWidth) {
				purposeLine1 = NLS.bind(Messages.HelpCmd_34, ""); //$NON-NLS-1$

				config.getContext().stdout().println(purposeLine1);
				
				Collection<String> lines = StringUtil.wrap(longHelp, termWidth);
				for (String line : lines) {
					config.getContext().stdout().print("  "); //$NON-NLS-1$
					config.getContext().stdout().println(line);
				}
			} else {
				config.getContext().stdout().println(purposeLine1);
			}
		}
		config.getContext().stdout().println();
		
		String[] aliases = defn.getAliases();
		// Aliases are printed only when some exist, with the separator placed only between them.
		if (aliases.length > 0) {
			config.getContext().stdout().print(Messages.HelpCmd_21);
			boolean trailing = false;
			for (String alias : aliases) {
				if (trailing) config.getContext().stdout().print(Messages.HelpCmd_22);
				trailing = true;
				config.getContext().stdout().print(alias);
			}
			config.getContext().stdout().println();
			config.getContext().stdout().println();
		}
		
		config.getContext().stdout().print(NLS.bind(Messages.HelpCmd_23, config.getContext().getAppName()));
		// The usage line is built from the ancestors plus the command itself, each followed by the
		// separator.
		List<ISubcommandDefinition> ancestors1 = defn.getAncestors();
		ancestors1.add(defn);
		for (ISubcommandDefinition ancestor : ancestors1) {
			config.getContext().stdout().print(ancestor.getFullSubcommandName() + Messages.HelpCmd_24);
		}
		
		// A parent prints its sorted children and returns without calling showUsage, so its own
		// options are not listed.
		if (defn.isParent()) {
			List<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(defn.getChildren());
			Collections.sort(children, new SubcommandNameCompator());
			
			// If it's a parent, then show the children list
			config.getContext().stdout().print(Messages.HelpCmd_35 + " "); //$NON-NLS-1$
			config.getContext().stdout().println(Messages.HelpCmd_25);
			String longLine = NLS.bind(Messages.HelpCmd_28, config.getContext().getAppName(), defn.getFullSubcommandName());
			
			Collection<String> lines = StringUtil.wrap(longLine, termWidth);
			for (String line : lines) {
				config.getContext().stdout().println(line);
			}
			
			config.getContext().stdout().println();

			config.getContext().stdout().println(Messages.HelpCmd_26);
			IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout()).indent();
			// Unlike the top-level listing, this width counts every child, including those hidden
			// from help, so the column can be wider than any visible name.
			int maxNameLength = 0;
			for (ISubcommandDefinition child : children) {
				maxNameLength = Math.max(maxNameLength, child.getFullSubcommandName().length());
			}
			for (ISubcommandDefinition child : children) {
				if (!child.showInHelpListing()) continue;
				
				longLine = NLS.bind(Messages.HelpCmd_27, StringUtil.pad(child.getFullSubcommandName(), maxNameLength),
		                                          child.getShortHelp());
				lines = StringUtil.wrapAndIndent(longLine, termWidth - out.getIndent());
				for (String line : lines) {
					out.println(line);
				}
			}
			return;
		}
 
		showUsage(options, config, true /* isLeaf */);
	}

	/**
	 * Prints a synopsis of the positional arguments, then aligned help for each visible positional
	 * and named option; isLeaf false adds a note after the synopsis.
	 */
	private void showUsage(Options options, IClientConfiguration config, boolean isLeaf) {
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());
		
		// The named-option placeholder appears only when the definition has at least one named
		// option, hidden ones included.
		if (options.getNamedOptions().size() > 0) {
			out.print(Messages.HelpCmd_29);
		}
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			if (options.isHidden(opt.getId())) continue;
			// Required arguments (minimum above zero) go in angle brackets and optional ones in
			// square brackets, with "..." for no upper limit; for example, minimum 1 and maximum
			// -1 named "path" prints "<path...>".
			boolean isRequired = opt.getMinCount() > 0;
			if (isRequired) out.print("<"); //$NON-NLS-1$
			else out.print("["); //$NON-NLS-1$
			out.print(opt.getName());
			if (opt.getMaxCount() == -1)	out.print("..."); //$NON-NLS-1$
			if (isRequired) out.print(">"); //$NON-NLS-1$
			else out.print("]"); //$NON-NLS-1$
			out.print(" ");  //$NON-NLS-1$
		}
		out.println();
		out.println();
		if (!isLeaf) {
			out.println(Messages.HelpCmd_36);
			out.println();
		}
		
		IndentingPrintStream pos = out.indent();
		// Longest visible positional name, used to pad every name to one column.
		int maxWidth = 0;
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			if (options.isHidden(opt.getId())) continue;
			maxWidth = Math.max(maxWidth, opt.getName().length());
		}
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			if (options.isHidden(opt.getId())) continue;
			String optionString = StringUtil.pad(opt.getName(), maxWidth) + NLS.bind(Messages.HelpCmd_30, options.getHelpFor(opt.getId()));
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - pos.getIndent());
			for (String line : lines) {
				pos.println(line);
			}
		}
		
		if (options.getNamedOptions().size() > 0) {
			out.println();
			out.print(Messages.HelpCmd_31);
			out.println();
		}
		out = out.indent();
		HashMap<INamedOptionDefinition,StringBuffer> names = new HashMap<INamedOptionDefinition,StringBuffer>();
		int maxWidth1 = 0;
		// Works on a copy so hidden options can be removed and the rest sorted without changing
		// the options object.
		List<INamedOptionDefinition> namedOptions = new ArrayList<INamedOptionDefinition>(options.getNamedOptions());
		// Options that only come from hidden groups are left out.
		for (INamedOptionDefinition opt : options.getNamedOptions()) {
			if (options.isHidden(opt.getId())) namedOptions.remove(opt);
		}
		Collections.sort(namedOptions, new NamedOptionComparator());
		for (INamedOptionDefinition opt : namedOptions) {
			StringBuffer buf = new StringBuffer();
			boolean hasShortOpt = false;
			// Labels read "-a [--all]" when both names exist, "-a" for short only and "--all" for
			// long only, followed by one placeholder per argument or " ..." when the count is -1.
			if (opt.getShortOpt() != null) {
				buf.append("-" + opt.getShortOpt()); //$NON-NLS-1$
				hasShortOpt = true;
			}
			if (opt.getLongOpt() != null) {
				if (hasShortOpt) buf.append(" "); //$NON-NLS-1$
				if (hasShortOpt) buf.append("["); //$NON-NLS-1$
				buf.append("--" + opt.getLongOpt()); //$NON-NLS-1$
				if (hasShortOpt) buf.append("]"); //$NON-NLS-1$
			}
			if (opt.getArgCount() != -1) {
				for (int i = opt.getArgCount(); i > 0; --i)
					buf.append(Messages.HelpCmd_32);
			} else {
				buf.append(" ..."); //$NON-NLS-1$
			}
			// Labels are stored so that the second pass can pad them once the widest is known.
			names.put(opt, buf);
			maxWidth1 = Math.max(maxWidth1, buf.length());
		}
		
		// Two extra columns separate even the longest label from its help: a 10-character widest
		// label pads every label to 12.
		maxWidth1 += 2;
		for (INamedOptionDefinition opt : namedOptions) {
			String optionString = NLS.bind(Messages.HelpCmd_33, StringUtil.pad(names.get(opt),maxWidth1),
					                                                      options.getHelpFor(opt.getId()));
			// Wraps each entry to the width left after the indent.
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - out.getIndent());
			for (String line: lines) {
				out.println(line);
			}
		}
	}
}
