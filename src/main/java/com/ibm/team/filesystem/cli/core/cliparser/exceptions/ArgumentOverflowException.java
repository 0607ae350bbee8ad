/*
 * Reports a command-line value that is beyond what the options accept. The message binds only the
 * extra value; the expected count is kept with it.
 */
package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class ArgumentOverflowException extends MalformedCommandLineException {

	private static final long serialVersionUID = -5087291396409827607L;
	final int expected;
	String extraArgument;

	public ArgumentOverflowException(int expected, String extra) {
		this.expected = expected;
		this.extraArgument = extra;
	}

	@Override
	public String getMessage() {
		return NLS.bind(Messages.ArgumentOverflowException_0, extraArgument);
	}

	public String getExtraArgument() {
		return extraArgument;
	}

}
