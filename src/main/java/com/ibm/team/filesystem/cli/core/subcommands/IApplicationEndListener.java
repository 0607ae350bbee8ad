package com.ibm.team.filesystem.cli.core.subcommands;

/**
 * Callback registered through IClientConfiguration.addApplicationEndListener and run when the
 * client application ends, receiving that run's configuration.
 */
public interface IApplicationEndListener {
    /**
     * Run the code specified by this listener.
     * 
     * @param config The current client configuration
     */
    void run(IClientConfiguration config);
}
