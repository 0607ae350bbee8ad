package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MalformedCommandLineException;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.MutuallyExclusiveOptionsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Alternatives of which a command line may use only one. Each member is an alternative: a single
 * option, or a group whose options may be used together. The parser refuses a command line whose
 * options from this group do not all belong to one alternative. An option may belong to several
 * alternatives; for example with the alternatives (-u -P) and (-u --password-file), "-u -P" and
 * "-u --password-file" are accepted, while "-P --password-file" is refused.
 * <p>
 * Using none of the alternatives is accepted.
 */
public class MutuallyExclusiveGroup extends OptionGroup {

	public MutuallyExclusiveGroup() {
		super(false);
	}

	@Override
	public void validate(ICommandLine commandLine) throws MalformedCommandLineException {
		List<IOptionDefinition> present = new ArrayList<IOptionDefinition>();
		for (IOptionDefinition opt : getOptions()) {
			if (commandLine.hasOption(opt.getId())) {
				present.add(opt);
			}
		}
		if (present.isEmpty()) {
			return;
		}

		// Narrow the alternatives down to those holding every option given so far.
		List<Member> candidates = new ArrayList<Member>(members);
		for (int i = 0; i < present.size(); i++) {
			IOptionDefinition opt = present.get(i);
			List<Member> remaining = new ArrayList<Member>();
			for (Member candidate : candidates) {
				if (candidate.contains(opt.getId())) {
					remaining.add(candidate);
				}
			}
			if (remaining.isEmpty()) {
				// Name an earlier option that shares no alternative with this one, if there is one.
				IOptionDefinition other = present.get(0);
				for (int j = 0; j < i; j++) {
					if (!shareAlternative(present.get(j), opt)) {
						other = present.get(j);
						break;
					}
				}
				throw new MutuallyExclusiveOptionsException(other, opt);
			}
			candidates = remaining;
		}

		// The rules of groups nested in the alternative in use must hold too. When more than one
		// alternative fits, one of them holding is enough.
		MalformedCommandLineException failure = null;
		for (Member candidate : candidates) {
			if (!candidate.isGroup()) {
				return;
			}
			try {
				((OptionGroup) candidate.element).validate(commandLine);
				return;
			} catch (MalformedCommandLineException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		throw failure;
	}

	private boolean shareAlternative(IOptionDefinition first, IOptionDefinition second) {
		for (Member member : members) {
			if (member.contains(first.getId()) && member.contains(second.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getSeparator() {
		return " | "; //$NON-NLS-1$
	}
}
