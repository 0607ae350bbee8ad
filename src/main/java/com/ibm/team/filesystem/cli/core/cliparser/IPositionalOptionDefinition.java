package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * A positional option that can match multiple arguments
 * in a specified position in the argument order. This
 * option type cannot be Unix-style specified.
 */
public interface IPositionalOptionDefinition extends IOptionDefinition {
	
	/**
	 * Bounds on how many arguments this position accepts.
	 */
	public int getMinCount();
	public int getMaxCount();

}
