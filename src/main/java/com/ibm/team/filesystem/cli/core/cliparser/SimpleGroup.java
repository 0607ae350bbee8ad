package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;

/**
 * Options that are used together, such as a user name and its password. The group puts no
 * restriction of its own on the command line; it bundles options, for example as one alternative
 * of a {@link MutuallyExclusiveGroup}, and checks the rules of any groups nested in it.
 */
public class SimpleGroup extends OptionGroup {

	public SimpleGroup() {
		this(false);
	}

	/**
	 * @param required whether the group is required; see {@link OptionGroup#OptionGroup(boolean)}
	 */
	public SimpleGroup(boolean required) {
		super(required);
	}

	@Override
	public void validate(ICommandLine commandLine) throws MalformedCommandLineException {
		for (Member member : members) {
			if (member.isGroup()) {
				((OptionGroup) member.element).validate(commandLine);
			}
		}
	}

	@Override
	protected String getSeparator() {
		return " "; //$NON-NLS-1$
	}
}
