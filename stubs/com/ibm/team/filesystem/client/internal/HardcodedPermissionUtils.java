/* Stand-in for the outside filesystem client's HardcodedPermissionUtils: owner-only permissions through POSIX file attributes. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HardcodedPermissionUtils implements IPermissionUtil {

	private static final Set<PosixFilePermission> FOLDER_PERMISSIONS = PosixFilePermissions.fromString("rwx------"); //$NON-NLS-1$
	private static final Set<PosixFilePermission> FILE_PERMISSIONS = PosixFilePermissions.fromString("rw-------"); //$NON-NLS-1$

	/** A helper script ended with an unexpected return code. */
	public static class MisbehavingScriptException extends PermissionUtilsException {
		private static final long serialVersionUID = 1L;

		private final int returnValue;

		public MisbehavingScriptException(String message, int returnValue) {
			super(message);
			this.returnValue = returnValue;
		}

		public int getReturnValue() {
			return returnValue;
		}
	}

	private final PlatformDetector.LauncherType launcherType;
	private final Map<String, String> environment;

	public HardcodedPermissionUtils(PlatformDetector.LauncherType launcherType, Map<String, String> environment) {
		this.launcherType = launcherType;
		this.environment = environment == null ? Collections.<String, String>emptyMap() : new HashMap<String, String>(environment);
	}

	@Override
	public boolean shouldRunOnPlatform() {
		return FileSystems.getDefault().supportedFileAttributeViews().contains("posix"); //$NON-NLS-1$
	}

	@Override
	public boolean mkRoot(String path) throws PermissionUtilsException, InterruptedException, IOException {
		Path dir = Paths.get(path);
		if (!Files.isDirectory(dir)) {
			if (Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
				throw new CannotCreateException("Not a directory: " + path); //$NON-NLS-1$
			}
			try {
				Files.createDirectories(dir);
			} catch (IOException e) {
				throw new CannotCreateException("Cannot create directory " + path + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return secure(dir, FOLDER_PERMISSIONS);
	}

	@Override
	public boolean mkFile(String path) throws PermissionUtilsException, InterruptedException, IOException {
		Path file = Paths.get(path);
		if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
			try {
				if (shouldRunOnPlatform()) {
					Files.createFile(file, PosixFilePermissions.asFileAttribute(FILE_PERMISSIONS));
				} else {
					Files.createFile(file);
				}
			} catch (FileAlreadyExistsException e) {
				// created meanwhile by someone else; secured below
			} catch (IOException e) {
				throw new CannotCreateException("Cannot create file " + path + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (Files.isDirectory(file)) {
			throw new CannotCreateException("Not a file: " + path); //$NON-NLS-1$
		}
		return secure(file, FILE_PERMISSIONS);
	}

	/** Sets the permissions on POSIX systems; false where they cannot be applied. */
	private boolean secure(Path target, Set<PosixFilePermission> wanted) throws CannotModifyException {
		if (!shouldRunOnPlatform()) {
			return false;
		}
		try {
			if (!wanted.equals(Files.getPosixFilePermissions(target))) {
				Files.setPosixFilePermissions(target, wanted);
			}
			return wanted.equals(Files.getPosixFilePermissions(target));
		} catch (IOException | UnsupportedOperationException | SecurityException e) {
			throw new CannotModifyException("Cannot set permissions on " + target + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
