/*
 * Prints the daemon build id, then, for each module that supplies subcommands, that module's
 * bundle name, its version and the commands it provides. run groups the subcommand definitions by
 * module name and calls showVersion once per group, putting a blank line between groups.
 * showVersion finds the bundle through the Eclipse Platform by that module name and reads its
 * version from the bundle manifest headers.
 */
package com.ibm.team.filesystem.cli.core.internal.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class VersionCmd implements ISubcommand, IOptionSource {
	/**
	 * The command takes no options and only sets its help text.
	 */
	public Options getOptions() throws ConflictingOptionException {
		Options options = new Options(false);
		
		options.setLongHelp(Messages.VersionCmd_0);

		return options;
	}

    public void run(IClientConfiguration config) throws FileSystemException {
        // The build id comes from the scm.daemon.buildId system property, with a message printed
        // in its place when the property is unset.
        config.getContext().stdout().println(NLS.bind(Messages.VersionCmd_BUILD_ID_HEADER, System.getProperty("scm.daemon.buildId", Messages.VersionCmd_MISSING_BUILD_ID))); //$NON-NLS-1$
        config.getContext().stdout().println();

        // Groups definitions by module name; because a HashMap is used, the order in which modules
        // are printed is not defined.
        Map<String,List<ISubcommandDefinition>> grouped = new HashMap<String,List<ISubcommandDefinition>>();
		for (ISubcommandDefinition defn : config.getSubcommandDefinitions()) {
			List<ISubcommandDefinition> list = grouped.get(defn.getModuleName());
			if (list == null) {
				list = new ArrayList<ISubcommandDefinition>();
				grouped.put(defn.getModuleName(), list);
			}
			list.add(defn);
		}
		
		boolean writtenOut = false;
		for (Map.Entry<String,List<ISubcommandDefinition>> entry : grouped.entrySet()) {
			// A blank line is printed between groups only, never before the first.
			if (writtenOut) config.getContext().stdout().println();
			writtenOut = true;
			showVersion(entry.getKey(), entry.getValue(), config);
		}
	}

	private void showVersion(String bundleName, List<ISubcommandDefinition> defns, IClientConfiguration config) {
		// The module name is used as the bundle's symbolic name for the lookup.
		Bundle bundle = Platform.getBundle(bundleName);
		String version = Messages.VersionCmd_2;
		Dictionary<String,String> headers = bundle.getHeaders();
		Enumeration<String> i = headers.keys();
		// Searches the header keys ignoring case and stops at the first one equal to
		// "bundle-version"; if no key matches, the default message stays as the version.
		while(i.hasMoreElements()) {
			String candidate = i.nextElement();
			if ("bundle-version".equals(candidate.toLowerCase())) { //$NON-NLS-1$
				version = headers.get(candidate);
				break;
			}
		}
		
		config.getContext().stdout().println(NLS.bind(Messages.VersionCmd_3, bundle.getSymbolicName(), version));

		StringBuffer buf = new StringBuffer();
		// Commands are joined with ", ", each written as its ancestor path joined by "/", so child
		// "b" of "a" appears as "a/b".
		for (ISubcommandDefinition defn : defns) {
			if (buf.length() > 0) buf.append(", "); //$NON-NLS-1$
			for (ISubcommandDefinition ancestor : defn.getAncestors()) {
				buf.append(ancestor.getFullSubcommandName());
				buf.append('/');
			}
			buf.append(defn.getFullSubcommandName());
		}
		config.getContext().stdout().println(Messages.VersionCmd_5);
		
		// Indents by two and wraps the joined list to the terminal width minus that indent.
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout(), 2);
		Collection<String> lines = StringUtil.wrap(buf.toString(), SubcommandUtil.getTerminalWidth(config)-out.getIndent());
		for (String line : lines) {
			out.println(line);
		}
	}
}
