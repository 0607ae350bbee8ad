package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

/**
 * Thrown for an option that is not known.
 */
public class UnknownOptionException extends MalformedCommandLineException {

	/**
	 * Does not override getMessage, so its message is null.
	 */
	private static final long serialVersionUID = -4628666385843743833L;

	private final String option;

	public UnknownOptionException(String item) {
		this.option = item;
	}

	public String getOption() {
		return option;
	}

}
