/* Stand-in for the outside filesystem client's IPermissionUtil: creates folders and files readable by their owner only. */
package com.ibm.team.filesystem.client.internal.utils;

import java.io.IOException;

public interface IPermissionUtil {

	/** A permission step failed. */
	class PermissionUtilsException extends Exception {
		private static final long serialVersionUID = 1L;

		public PermissionUtilsException(String message) {
			super(message);
		}

		public PermissionUtilsException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The folder or file could not be created. */
	class CannotCreateException extends PermissionUtilsException {
		private static final long serialVersionUID = 1L;

		public CannotCreateException(String message) {
			super(message);
		}
	}

	/** The permissions of the folder or file could not be changed. */
	class CannotModifyException extends PermissionUtilsException {
		private static final long serialVersionUID = 1L;

		public CannotModifyException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Creates the folder (and missing parents) if needed and restricts it to its owner.
	 * @return true when the folder is secured
	 */
	boolean mkRoot(String path) throws PermissionUtilsException, InterruptedException, IOException;

	/**
	 * Creates the file if needed and restricts it to its owner.
	 * @return true when the file is secured
	 */
	boolean mkFile(String path) throws PermissionUtilsException, InterruptedException, IOException;

	/** Whether permissions are enforced on this platform. */
	boolean shouldRunOnPlatform();
}
