package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * Definition of a named options that can match multiple arguments
 * following the expected Unix style
 */
public interface INamedOptionDefinition extends IOptionDefinition {
	
	/**
	 * The short form is one character; the long form omits the leading "--".
	 */
	public String getShortOpt();
	public String getLongOpt();
	public int getArgCount();
	/**
	 * The fewest arguments the option accepts. It equals getArgCount for a fixed count and may be
	 * lower when getArgCount is the upper bound or -1 (unbounded).
	 */
	public int getMinArgCount();
	

}
