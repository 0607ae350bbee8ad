package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of options that belong together, added to {@link Options} with
 * {@link Options#addOption(OptionGroup)}. Members are options, each with its help text, or nested
 * groups. Options adds every member option as a regular option and, on each parse, asks the group
 * to check its rule through {@link #validate(ICommandLine)}. Help lists the options as usual,
 * leaves out those only found in hidden groups, and may show the group itself through
 * {@link #toString()}.
 * <p>
 * An option may be a member of several groups; Options adds it only once.
 */
public abstract class OptionGroup {

	/**
	 * One member: an option definition or a nested group. Help and required only apply to options;
	 * a nested group keeps its own required flag.
	 */
	static final class Member {
		final Object element;
		final String help;
		final boolean required;

		Member(Object element, String help, boolean required) {
			this.element = element;
			this.help = help;
			this.required = required;
		}

		boolean isGroup() {
			return element instanceof OptionGroup;
		}

		/**
		 * Whether this member is, or for a group contains, the option with the given key.
		 */
		boolean contains(IOptionKey key) {
			if (isGroup()) {
				return ((OptionGroup) element).containsOption(key);
			}
			return ((IOptionDefinition) element).getId() == key;
		}
	}

	private final boolean required;
	private boolean hidden = false;
	final List<Member> members = new ArrayList<Member>();

	/**
	 * @param required whether the group as a whole is required. Like the required flag of a member
	 *        option, this is recorded for help and callers; the parser does not demand it.
	 */
	protected OptionGroup(boolean required) {
		this.required = required;
	}

	public OptionGroup addOption(INamedOptionDefinition opt, String help) {
		return addOption(opt, help, false);
	}

	/**
	 * @param required whether the option is required when this group is used
	 */
	public OptionGroup addOption(INamedOptionDefinition opt, String help, boolean required) {
		return addMember(opt, help, required);
	}

	public OptionGroup addOption(IPositionalOptionDefinition opt, String help) {
		return addMember(opt, help, false);
	}

	/**
	 * Nests a group, which keeps its own rule and required flag.
	 */
	public OptionGroup addOption(OptionGroup group) {
		return addMember(group, null, group != null && group.isRequired());
	}

	private OptionGroup addMember(Object element, String help, boolean isRequired) {
		if (element == null) {
			throw new IllegalArgumentException();
		}
		members.add(new Member(element, help, isRequired));
		return this;
	}

	/**
	 * Hides the group, and every option found only in hidden groups, from help. Parsing is not
	 * affected.
	 */
	public void hide(boolean hide) {
		this.hidden = hide;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * Every option of the group and its nested groups, in the order added, each once.
	 */
	public List<IOptionDefinition> getOptions() {
		List<IOptionDefinition> options = new ArrayList<IOptionDefinition>();
		for (Member member : getAllOptionMembers()) {
			options.add((IOptionDefinition) member.element);
		}
		return Collections.unmodifiableList(options);
	}

	/**
	 * The option members of the group and its nested groups, in the order added. When a definition
	 * occurs more than once, the first occurrence, with its help, is kept.
	 */
	List<Member> getAllOptionMembers() {
		List<Member> result = new ArrayList<Member>();
		collectOptionMembers(result);
		return result;
	}

	private void collectOptionMembers(List<Member> result) {
		for (Member member : members) {
			if (member.isGroup()) {
				((OptionGroup) member.element).collectOptionMembers(result);
			} else {
				boolean known = false;
				for (Member other : result) {
					if (other.element == member.element) {
						known = true;
						break;
					}
				}
				if (!known) {
					result.add(member);
				}
			}
		}
	}

	/**
	 * Whether the option with this key is in the group or one of its nested groups.
	 */
	boolean containsOption(IOptionKey key) {
		for (Member member : members) {
			if (member.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether help shows the option through this group: the group and a path of nested groups down
	 * to the option must all be visible.
	 */
	boolean showsOption(IOptionKey key) {
		if (hidden) {
			return false;
		}
		for (Member member : members) {
			if (member.isGroup()) {
				if (((OptionGroup) member.element).showsOption(key)) {
					return true;
				}
			} else if (member.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the group's rule, and those of its nested groups, against a parsed command line.
	 * @throws MalformedCommandLineException when the command line breaks a rule
	 */
	public abstract void validate(ICommandLine commandLine) throws MalformedCommandLineException;

	/**
	 * Text placed between two members when the group is shown.
	 */
	protected abstract String getSeparator();

	/**
	 * Shows the members joined by the separator, for example "-a/--all | -p/--port". A nested group
	 * of more than one member is put in parentheses.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Member member : members) {
			if (buf.length() > 0) {
				buf.append(getSeparator());
			}
			if (member.isGroup() && ((OptionGroup) member.element).members.size() > 1) {
				buf.append('(').append(member.element).append(')');
			} else {
				buf.append(member.element);
			}
		}
		return buf.toString();
	}
}
