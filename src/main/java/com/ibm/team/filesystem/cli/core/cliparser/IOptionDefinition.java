package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * Definition of an option that is part of a command
 */
public interface IOptionDefinition {
	
	public IOptionKey getId();
	public String getName();
	/**
	 * Called on match; an implementation may halt parsing through the controller.
	 */
	void matchArgument(IParseController controller);
	
}
