/*
 * Thrown by Options when a new definition clashes with one already added. field names the kind of
 * clash: id, name, shortOpt or longOpt. value is the clashing text, so a caller can report or
 * handle each kind separately.
 */
package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionDefinition;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class ConflictingOptionException extends Exception {

	private static final long serialVersionUID = 1L;

	final IOptionDefinition candidate;
	/**
	 * Null for an id clash, because Options passes no existing definition then; it is set for
	 * name, shortOpt and longOpt clashes.
	 */
	final IOptionDefinition alreadyInstalled;
	final String field;
	final String value;

	public ConflictingOptionException(IOptionDefinition candidate, IOptionDefinition alreadyInstalled, String field,
			String value) {
		this.candidate = candidate;
		this.alreadyInstalled = alreadyInstalled;
		this.field = field;
		this.value = value;
	}

	@Override
	public String getMessage() {
		// The candidate is bound through its toString, which for a positional definition is its
		// name.
		return NLS.bind(Messages.ConflictingOptionException_0,new Object[]{field, candidate, value});
	}

	public String getField() {
		return this.field;
	}

	public String getValue() {
		return value;
	}

	public IOptionDefinition getCandidate() {
		return candidate;
	}

	public IOptionDefinition getAlreadyInstalled() {
		return alreadyInstalled;
	}  
}
