package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Thrown for a malformed named option; carries the option and a description of the problem.
 */
public class MalformedOptException extends MalformedCommandLineException {

	private static final long serialVersionUID = 6801804162315885763L;
	private final String option;
	private final String problem;

	/**
	 * The message binds the option first, then the problem.
	 */
	public MalformedOptException(String option, String problem) {
		this.option = option;
		this.problem = problem;
	}

	@Override
	public String getMessage() {
		return NLS.bind(Messages.MalformedOptException_0, option, problem);
	}

	public String getOption() {
		return option;
	}

	public String getProblem() {
		return problem;
	}

}
