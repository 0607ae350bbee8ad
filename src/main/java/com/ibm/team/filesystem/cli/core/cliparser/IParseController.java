package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * Provides additional API for controlling the behaviour of the parser during the parsing of the command line.
 * 
 */
public interface IParseController {
    
    /**
     * Instructs the parser to stop parsing further options
     */
    public void haltAfterOption();

}
