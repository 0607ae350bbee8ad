/* Stand-in for the outside filesystem client's CopyFileAreaLockedByOtherProcess: a sandbox is locked by another process. */
package com.ibm.team.filesystem.client;

public class CopyFileAreaLockedByOtherProcess extends FileSystemException {

	private static final long serialVersionUID = 1L;

	public CopyFileAreaLockedByOtherProcess(String message) {
		super(message);
	}
}
