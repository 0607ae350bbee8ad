/*
 * Builds the FailureRegistryException used for registry save failures that are not permission
 * refusals.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;

public class RepositoryRegistryFailures {
	public static FileSystemClientException failure(String msg, Exception e) {
		return new RepositoryRegistry.FailureRegistryException(msg, e);
	}
}
