/*
 * Declares one method that returns the Options a subcommand offers, possibly throwing
 * ConflictingOptionException.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;

public interface IOptionSource {

	/**
	 * The options this subcommand offers
	 */
	Options getOptions() throws ConflictingOptionException;

}
