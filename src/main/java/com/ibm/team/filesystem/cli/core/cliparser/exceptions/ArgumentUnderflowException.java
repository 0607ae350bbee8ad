/*
 * Reports that the positional options got too few values. The exception keeps the expected count,
 * the received count and the definitions left without values.
 */
package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionDefinition;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ArgumentUnderflowException extends MalformedCommandLineException {

	private static final long serialVersionUID = 5286443201016806658L;

	int expected;
	int received;
	/**
	 * Handed back as given by getMissingArguments, so a change to the caller's list shows here
	 * too.
	 */
	List<? extends IOptionDefinition> missing;

	public ArgumentUnderflowException(int expectedArgCount, int receivedArgCount, List< ? extends IOptionDefinition> missing) {
		this.expected = expectedArgCount;
		this.received = receivedArgCount;
		this.missing = missing;
	}

	public int getExpectedArgCount() {
		return expected;
	}

	public int getReceivedArgCount() {
		return received;
	}

	@Override
	public String getMessage() {
		// The received count fills placeholder {0} and the expected count fills {1}. Swapping
		// these arguments would reverse the two counts in the text.
		return NLS.bind(Messages.ArgumentUnderflowException_0,getReceivedArgCount(), getExpectedArgCount());
	}

	public List< ? extends IOptionDefinition> getMissingArguments() {
		return missing;
	}
}
