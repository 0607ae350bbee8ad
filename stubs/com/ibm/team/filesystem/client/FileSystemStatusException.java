/* Stand-in for the outside filesystem client's FileSystemStatusException: a client exception whose IStatus carries the exit code. */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IStatus;

public class FileSystemStatusException extends FileSystemClientException {

	private static final long serialVersionUID = 1L;

	public FileSystemStatusException(IStatus status) {
		super(status);
	}
}
