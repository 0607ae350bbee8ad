package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import java.util.LinkedList;
import java.util.List;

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
