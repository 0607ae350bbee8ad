package com.ibm.team.filesystem.cli.core.cliparser;

import java.util.Collection;
import java.util.List;

/**
 * Represents a command line after it has been parsed
 */
public interface ICommandLine {
	
	/**
	 * Determines if the provided option was in the command line.
	 * @param argName
	 * @return
	 */
	public boolean hasOption(IOptionKey argName);
	
	/**
	 * Returns the value of the provided argument's name.  If the argument
	 * wasn't provided in the command line then the provided default will
	 * be used
	 * @param argName
	 * @return String
	 */
	public String getOption(IOptionKey argName, String defaultValue);
	
	/**
	 * Returns the value of the provided argument's name.
	 * @param argName
	 * @return String
	 */
	public String getOption(IOptionKey argName);
	
	/**
	 * Returns a list of values for the provided argument name.
	 * @param argName
	 * @return
	 * @throws NoSuchElementException if the option wasn't found
	 */
	public List<String> getOptions(IOptionKey argName);
		
	/**
	 * Arguments the parser did not assign to any option.
	 */
	public List<String> getUnconsumedArgs();
	
	/**
	 * Keys of every option present, named and positional. A key may appear more than once.
	 */
	public Collection<IOptionKey> getDefinedOpts();
	
	/**
	 * The option set this command line was parsed against.
	 */
	public Options getDefinition();
	
	/**
	 * Returns the argument value of the provided option.
	 * @param argName
	 * @return
	 * @throws IllegalArgumentException
	 */
	public ICommandLineArgument getOptionValue(IOptionKey argName);
	
	/**
	 * Returns the value of the provided argument's name.  If the argument
	 * wasn't provided in the command line then the provided default will
	 * be used
	 * @param argName
	 * @return 
	 */
	public ICommandLineArgument getOptionValue(IOptionKey argName, ICommandLineArgument defaultValue);
	
	/**
	 * Returns a list of values for the provided argument name.  
	 * @param argName
	 * @return
	 * @throws NoSuchElementException if the option wasn't found
	 */
	public List<ICommandLineArgument> getOptionValues(IOptionKey argName);
	
	

}
