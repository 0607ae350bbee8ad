package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the named and positional option definitions of one command, plus per-option help. Ids and
 * names are unique across both lists, and short and long flags are unique among named options.
 */
public class Options {
	private final boolean stopOnUnknownValue;
	/**
	 * Kept in insertion order, which is the order positional values are matched. Only the last
	 * entry may be unbounded.
	 */
	LinkedList<IPositionalOptionDefinition> positionalOptions = new LinkedList<IPositionalOptionDefinition>();
	List<INamedOptionDefinition> namedOptions = new LinkedList<INamedOptionDefinition>();
	String longHelp = null;
	/**
	 * A maxCount of this value means the option takes any number of values.
	 */
	public static final int ARG_INFINITE = -1;

	public Options(boolean stopOnUnknownValue) {
		this.stopOnUnknownValue = stopOnUnknownValue;
	}

	/**
	 * @param supportsNewHelp true when the help for these options shows option groups; callers
	 *        then add related options as groups rather than one by one
	 */
	public Options(boolean stopOnUnknownValue, boolean supportsNewHelp) {
		this(stopOnUnknownValue);
		this.supportsNewHelp = supportsNewHelp;
	}

	private boolean supportsNewHelp = false;

	public boolean getSupportsNewHelp() {
		return supportsNewHelp;
	}

	/**
	 * Groups in the order added. Their options are also in the named and positional lists.
	 */
	private final List<OptionGroup> groups = new LinkedList<OptionGroup>();

	/**
	 * Keys whose options were added through a group. Any other key was added directly, and such an
	 * option is never hidden.
	 */
	private final Map<IOptionKey, Boolean> groupOptions = new IdentityHashMap<IOptionKey, Boolean>();

	/**
	 * Adds a named option that may be required. The parser does not reject a command line that
	 * lacks it, because a subcommand may still get the value another way, such as a prompt.
	 */
	public Options addOption(INamedOptionDefinition opt, String helpString, boolean required) throws ConflictingOptionException {
		return addOption(opt, helpString);
	}

	/**
	 * Adds a group: each of its options, including those of nested groups, is added like a single
	 * option with the help given in the group, and the group's rule is checked on every parse. An
	 * option that several groups share is added once, with the help from its first group; adding
	 * the very same definition again is not a conflict, but a different definition with the same
	 * id, name or flags is. Positional options of the group are appended in group order.
	 */
	public Options addOption(OptionGroup group) throws ConflictingOptionException {
		for (OptionGroup.Member member : group.getAllOptionMembers()) {
			IOptionDefinition opt = (IOptionDefinition) member.element;
			if (getOption(opt.getId()) == opt) {
				// already added by an earlier group or directly
				continue;
			}
			if (opt instanceof INamedOptionDefinition) {
				addOption((INamedOptionDefinition) opt, member.help);
			} else {
				addOption((IPositionalOptionDefinition) opt, member.help);
			}
			groupOptions.put(opt.getId(), Boolean.TRUE);
		}
		groups.add(group);
		return this;
	}

	/**
	 * The groups added, in order.
	 */
	public List<OptionGroup> getGroups() {
		return Collections.unmodifiableList(groups);
	}

	/**
	 * True when the option came only from hidden groups, so help leaves it out. An option added
	 * directly, or through at least one visible group, is shown. Hiding is read when asked, so a
	 * group may be hidden after it was added.
	 */
	public boolean isHidden(IOptionKey key) {
		if (!groupOptions.containsKey(key)) {
			return false;
		}
		boolean inGroup = false;
		for (OptionGroup group : groups) {
			if (group.containsOption(key)) {
				inGroup = true;
				if (group.showsOption(key)) {
					return false;
				}
			}
		}
		return inGroup;
	}

	/**
	 * Checks a parsed command line against the rules of every group, for example that no two
	 * alternatives of a mutually exclusive group are used together.
	 * @return the command line itself
	 */
	public ICommandLine validate(ICommandLine commandLine) throws MalformedCommandLineException {
		for (OptionGroup group : groups) {
			group.validate(commandLine);
		}
		return commandLine;
	}

	public Options addOption(IOptionKey key, String shortOpt, String longOpt, String help, int argCount)
			throws ConflictingOptionException {
		INamedOptionDefinition opt = new NamedOptionDefinition(key, shortOpt, longOpt, argCount);
		return addOption(opt, help);
	}

	public Options addOption(IOptionKey key, String shortOpt, String longOpt, String help, int argCount,
			boolean supportsRepoForArgument) throws ConflictingOptionException {
		INamedOptionDefinition opt = new NamedOptionDefinition(key, shortOpt, longOpt, argCount,
				supportsRepoForArgument);
		return addOption(opt, help);
	}

	public boolean hasOption(IOptionKey key) {
		if (getOption(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Ids are unique across both lists, so the search order does not change the result. Returns
	 * null when the key is unknown.
	 */
	public IOptionDefinition getOption(IOptionKey key) {
		for (INamedOptionDefinition opt : namedOptions) {
			if (key.equals(opt.getId()))
				return opt;
		}
		for (IPositionalOptionDefinition positionalOpt : positionalOptions) {
			if (key.equals(positionalOpt.getId()))
				return positionalOpt;
		}
		return null;
	}

	public LinkedList<IPositionalOptionDefinition> getPositionalOptions() {
		return positionalOptions;
	}

	public Options addOption(IPositionalOptionDefinition opt, String helpText) throws ConflictingOptionException {
		// An unbounded positional must remain the last one, so nothing may be appended after it.
		if (positionalOptionsAreInfinite()) {
			IPositionalOptionDefinition last = positionalOptions.getLast();
			throw new IllegalArgumentException(
					NLS.bind(Messages.Options_0, last.getId().toString()));
		}
		// Checks run before anything is stored, so a rejected option leaves both the option lists
		// and the help untouched.
		ensureNonConflicting(opt);
		positionalOptions.add(opt);
		optionHelp.add(new HelpPair(opt.getId(), helpText));
		return this;
	}

	public boolean positionalOptionsAreInfinite() {
		if (positionalOptions.size() > 0) {
			IPositionalOptionDefinition last = positionalOptions.getLast();
			if (last.getMaxCount() == ARG_INFINITE) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	public Options addOption(INamedOptionDefinition opt, String helpString) throws ConflictingOptionException {
		if (opt.getId() == null) {
			throw new IllegalArgumentException(Messages.Options_1);
		}
		ensureNonConflicting(opt);
		namedOptions.add(opt);
		optionHelp.add(new HelpPair(opt.getId(), helpString));
		return this;
	}

	/**
	 * The id conflict is reported with no existing option. A name clash is checked against both
	 * lists. Short and long flags are compared only among named options, and a null flag never
	 * conflicts.
	 */
	private void ensureNonConflicting(IOptionDefinition opt) throws ConflictingOptionException {
		if (hasOption(opt.getId())) {
			throw new ConflictingOptionException(opt, null, "id", opt.getId().toString()); //$NON-NLS-1$
		}
		for (IOptionDefinition other : namedOptions) {
			if (other.getName().equals(opt.getName())) {
				throw new ConflictingOptionException(opt, other, "name", other.getName()); //$NON-NLS-1$
			}
		}
		for (IOptionDefinition other : positionalOptions) {
			if (other.getName().equals(opt.getName())) {
				throw new ConflictingOptionException(opt, other, "name", other.getName()); //$NON-NLS-1$
			}
		}
		if (opt instanceof INamedOptionDefinition) {
			INamedOptionDefinition candidate = (INamedOptionDefinition) opt;
			for (INamedOptionDefinition other : namedOptions) {
				String shortOpt = other.getShortOpt();
				if (shortOpt != null) {
					if (shortOpt.equals(candidate.getShortOpt())) {
						throw new ConflictingOptionException(opt, other, "shortOpt", other.getShortOpt()); //$NON-NLS-1$
					}
				}
				String longOpt = other.getLongOpt();
				if (longOpt != null) {
					if (longOpt.equals(candidate.getLongOpt())) {
						throw new ConflictingOptionException(opt, other, "longOpt", other.getLongOpt()); //$NON-NLS-1$
					}
				}

			}
		}
	}

	public List<INamedOptionDefinition> getNamedOptions() {
		return namedOptions;
	}

	public boolean shouldStopOnUnknownValue() {
		return stopOnUnknownValue;
	}

	public void setLongHelp(String longHelp) {
		this.longHelp = longHelp;

	}

	public String getLongHelp() {

		return this.longHelp;
	}

	private static class HelpPair {
		final IOptionKey key;
		final String help;

		public HelpPair(IOptionKey optionKey, String helpText) {
			key = optionKey;
			help = helpText;
		}
	}

	private List<HelpPair> optionHelp = new LinkedList<HelpPair>();

	/**
	 * Keys are compared by identity, so the caller must pass the same key instance that was
	 * registered. Throws when no help was recorded for that key.
	 */
	public String getHelpFor(IOptionKey optionKey) {

		for (HelpPair helpPair : optionHelp) {
			if (helpPair.key == optionKey) {
				return helpPair.help;
			}
		}
		throw new IllegalArgumentException(Messages.Options_2);
	}
}
