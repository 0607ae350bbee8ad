/*
 * Reports a single command-line item that could not be parsed, keeping that item for getArgument.
 */
package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

public class MalformedArgumentException extends MalformedCommandLineException {

	private static final long serialVersionUID = 1L;

	private final String arg;

	public MalformedArgumentException(String item) {
		this.arg = item;
	}

	public String getArgument() {
		return this.arg;
	}
}
