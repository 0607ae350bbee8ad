/*
 * Declares a subcommand's single entry point, run with the current client configuration.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.client.FileSystemException;

public interface ISubcommand {

	void run(IClientConfiguration clientConfig) throws FileSystemException;

}
