/* Stand-in for the outside filesystem client's FileSystemClientException: a FileSystemException described by an IStatus. */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IStatus;

public class FileSystemClientException extends FileSystemException {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public FileSystemClientException(IStatus status) {
		super(status == null ? null : status.getMessage(), status == null ? null : status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
