/*
 * Common checked base for parse errors, and the type that Options.validate throws when a group
 * rule fails.
 */
package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

public class MalformedCommandLineException extends Exception {

	private static final long serialVersionUID = 6972721898382762915L;

}
