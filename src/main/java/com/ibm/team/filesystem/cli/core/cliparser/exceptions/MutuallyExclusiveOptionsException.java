package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionDefinition;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Thrown while parsing when options of a mutually exclusive group that belong to different
 * alternatives are used together.
 */
public class MutuallyExclusiveOptionsException extends MalformedCommandLineException {

	private static final long serialVersionUID = 3410942722372385620L;

	private final IOptionDefinition first;
	private final IOptionDefinition second;

	/**
	 * The message binds the first option, then the second.
	 */
	public MutuallyExclusiveOptionsException(IOptionDefinition first, IOptionDefinition second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String getMessage() {
		return NLS.bind(Messages.MutuallyExclusiveOptionsException_0, first, second);
	}
}
