/*
 * Keeps an in-memory list of repository login records mirrored in a comma-delimited UTF-8 text
 * file whose first line is a version header. Every lookup and change first calls load, which reads
 * the file if it has not been read yet, or rereads it when its modification time differs from the
 * one remembered after the last read or write. When the current file is absent, load first imports
 * a legacy file. Changes take a lock file in the same directory, reload, edit the list and rewrite
 * the whole file. All access to the list is guarded by synchronizing on the list itself.
 */
package com.ibm.team.filesystem.cli.core.internal;

import static com.ibm.team.filesystem.client.internal.FileSystemStatus.getStatusFor;

import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRecord;
import com.ibm.team.filesystem.cli.core.subcommands.IRepositoryRegistry;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils.MisbehavingScriptException;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.utils.FilesystemLock;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil.CannotCreateException;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil.CannotModifyException;
import com.ibm.team.filesystem.client.internal.utils.IPermissionUtil.PermissionUtilsException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Loads from disk and provides access to registered repositories
 * 
 */
public class RepositoryRegistry implements IRepositoryRegistry {
	/**
	 * Both v2 and v1 format files are comma delimited.  For new format files (v2 and up) the first
	 * line of the file is treated as a header and the content of the file is stored based on the versioning rules.
	 */
	private static final String FILE_FORMAT_MAGIC = "###";
	private static final String FILE_FORMAT_TYPE = "reporeg";
	private static final int FILE_FORMAT_VERSION = 0;
	/**
	 * Written as the first line of every saved file and checked on load; with the values here it
	 * reads "### reporeg 0", so a file whose header carries another version number is rejected.
	 */
	private static final String FILE_PREAMBLE = FILE_FORMAT_MAGIC + " " + FILE_FORMAT_TYPE + " " + FILE_FORMAT_VERSION;
	/**
	 * <b>DON'T CHANGE!</b>
	 */
	public static final String REPOSITORIES_FILE_v2 = "repositories.txt";
	/**
	 * Legacy file name, looked for in the record file's directory only when the record file does
	 * not exist; it is imported and then deleted.
	 */
	public static final String REPOSITORIES_FILE_v1 = "repositories";

	/**
	 * This list is also the monitor for the synchronized blocks below. load clears and refills
	 * it in place.
	 */
	private List records = new LinkedList();
	/**
	 * Set before reading begins, so a failed read is not retried until the file's modification
	 * time changes or a save fails.
	 */
	private boolean loaded = false;
	private static final String REPOSITORIES_FILE_LOCK = "repo.lck";
	/**
	 * Wait passed to FilesystemLock.acquire, 20 * 1000 = 20000; if the lock is not granted,
	 * addRecord and removeRecord throw IllegalStateException.
	 */
	private static final long LOCK_WAIT = 20 * 1000;
	private FilesystemLock lock = null;
	/**
	 * Modification time seen after the last read or save; 0 means none, which also equals
	 * File.lastModified of a missing file, so a missing file is not reread on every call.
	 */
	private long repoFileLastModTime = 0;
	
	private final File recordFile;
	private final IPermissionUtil permUtils;
	private boolean allowMigrationForRepositoryId = false;

	/**
	 * Construct with file from which to read/write.
	 * @param recordFile
	 */
	public RepositoryRegistry(IPermissionUtil permUtils, File recordFile) {
		this.permUtils = permUtils;
		this.recordFile = recordFile;
		
		// The record file might be null
		if (this.recordFile != null) {
			// The lock file sits beside the record file, so registries over the same directory
			// serialize their changes through it; with a null file there is no lock and writes
			// skip locking.
			lock = new FilesystemLock(new File(this.recordFile.getParentFile(), REPOSITORIES_FILE_LOCK));
		}
	}
	
	public RepositoryRegistry(File recordFile) {
		this(null, recordFile);
	}
	
	static private String getVersionString() {
		return RepositoryRegistry.FILE_PREAMBLE;
	}
	
	static private FileSystemClientException misconfiguredLocalFS(String msg) {
		return new MisconfiguredFilesystemRegistryException(msg);
	}
	
	/**
	 * Generic exception class for RepositoryRegistry errors.
	 */
	public static class RepositoryRegistryException extends FileSystemClientException {
		public RepositoryRegistryException(String msg, Throwable t) {
			super(new Status(Status.ERROR, "com.ibm.team.filesystem.cli.core", msg, t));
		}
		
		public RepositoryRegistryException(String msg) {
			super(new Status(Status.ERROR, "com.ibm.team.filesystem.cli.core", msg));
		}
	}
	
	public static class FailureRegistryException extends RepositoryRegistryException {
		public FailureRegistryException(String msg, Throwable t) {
			super(msg, t);
		}
	}
	
	/**
	 * Thrown when the local file system won't allow the registry file to be created or modified.
	 */
	public static class MisconfiguredFilesystemRegistryException extends RepositoryRegistryException {
		public MisconfiguredFilesystemRegistryException(String msg) {
			super(msg);
		}
	}
	
	protected void load() {
		if (recordFile == null) {
			records.clear();
			return;
		}
		
		// Example: another process saves, the file's time moves from T1 to T2, and the next call
		// rereads instead of using the cached list.
		if (loaded && recordFile.lastModified() != repoFileLastModTime) {
			loaded = false;
		}
		if (!loaded) {
			loaded = true;
			// Import runs only when the file is missing; it writes repositories.txt in the same
			// directory, which is what gets opened next when the record file has that name.
			if (!recordFile.exists()) {
				// Check to see if there is a v1 repositories file to import
				RepositoryRegistryImporter_v1.runImport(permUtils, recordFile.getParentFile());
			}
			
			BufferedReader r = null;
			InputStream i = null;
			try {
				i = new FileInputStream(recordFile);
				r = new BufferedReader(new InputStreamReader(i, "UTF-8"));
				// Cleared only after opening succeeds; the list is refilled in place because it is
				// also the lock monitor, and the failure branches below clear it themselves.
				records.clear();
			} catch (UnsupportedEncodingException e) {
				LoggingHelper.log(getStatusFor(e));
				records.clear();
				repoFileLastModTime = 0;
				return;
			} catch (FileNotFoundException e) {
				records.clear();
				repoFileLastModTime = 0;
				return;
			}

			boolean error = false;
			try {
				String line;

				// Check to see if it is an old version of repositories file, by verifying the header
				line = r.readLine();
				// An empty file has no header and yields no records. A header that fails
				// consumePreamble returns with the list empty; the finally block still closes the
				// stream and records the time, so the file is kept and not reread until it
				// changes.
				if (line != null) {
					try {
						consumePreamble(line);
					} catch (FileSystemClientException e) {
						// Not a file of the current format; leave the records empty
						return;
					}
				}
				
				while ((line = r.readLine()) != null) {
					String temp = line.trim();
					if (temp.startsWith("#")) {
						// Disregard any line starting with pound
						continue;
					}
					try {
						// A malformed line is logged and skipped; the rest of the file still
						// loads.
						RepositoryRecord record = RepositoryRecord.read(temp);
						records.add(record);
					} catch (FileSystemClientException e) {
						LoggingHelper.log(getStatusFor(IStatus.WARNING, NLS.bind(Messages.RepositoryRegistry_3, REPOSITORIES_FILE_v2), e));
					}
				}
			} catch (IOException e) {
				LoggingHelper.log(getStatusFor(IStatus.WARNING, NLS.bind(Messages.RepositoryRegistry_3, REPOSITORIES_FILE_v2), e));
				// Only a read failure counts as an error, and it leads to deleting the file below.
				error = true;
			} finally {
				// clean up
				try {
					i.close();
				} catch (IOException e) {
					// Ignore
				}
				
				// Taken after the read so the next load compares against this time.
				repoFileLastModTime = recordFile.lastModified();
				if (error) {
					// Something's wrong with the file, wipe it out
					recordFile.delete();
					records.clear();
					repoFileLastModTime = 0;
				}
			}
		}
	}
	
	/**
	 * Accepts any line that begins with the full header, so trailing text after it is allowed; the
	 * first check only decides which warning message is used.
	 */
	private void consumePreamble(String line) throws FileSystemClientException {
		if (!line.startsWith(FILE_FORMAT_MAGIC))
			// This is not a valid new format version file
			throw new FileSystemClientException(new Status(IStatus.WARNING, "com.ibm.team.filesystem.cli.core", NLS.bind(Messages.RepositoryRegistry_4, FILE_FORMAT_MAGIC, FILE_FORMAT_TYPE)));
		if (!line.startsWith(getVersionString()))
			// Version doesn't match, invalid version
			throw new FileSystemClientException(new Status(IStatus.WARNING, "com.ibm.team.filesystem.cli.core", NLS.bind(Messages.RepositoryRegistry_5, FILE_FORMAT_VERSION)));
	}
	
	/**
	 * Rewrites the whole file from the given list. It ensures the parent directory through the
	 * permission utility and replaces a directory standing at the file's path. It then has the
	 * file created with its permissions and writes the header and one line per record. Each list
	 * element must be a RepositoryRecord, since it is cast for writing. Create and modify refusals
	 * become MisconfiguredFilesystemRegistryException; other failures become
	 * FailureRegistryException.
	 */
	protected static void save(IPermissionUtil permUtils, File recordFile, List records) throws FileSystemClientException {
		if (recordFile == null) {
			return;
		}
		
		// Ensure directory exists
		File parent = recordFile.getParentFile();
		try {
			permUtils.mkRoot(parent.getCanonicalPath());
		} catch (CannotCreateException e) {
			throw misconfiguredLocalFS(NLS.bind(Messages.RepositoryRegistry_PARENT_CREATE_FAIL, recordFile.getAbsolutePath()));
		} catch (CannotModifyException e) {
			throw misconfiguredLocalFS(NLS.bind(Messages.RepositoryRegistry_PARENT_MODIFY_FAIL, recordFile.getAbsolutePath()));
		} catch (PermissionUtilsException e) {
			throw failure(NLS.bind(Messages.RepositoryRegistry_PARENT_BLANKET_FAIL, parent.getAbsolutePath()),  e);
		} catch (InterruptedException e) {
			throw failure("Unexpected interruption", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw failure(NLS.bind(Messages.RepositoryRegistry_CANNOT_FIND_PATH, parent.getPath()), e);
		}
		
		if (recordFile.exists() && recordFile.isDirectory()) {
			// Remove a directory that stands where the file should be
			recordFile.delete();
		}
		
		// Ensure the file exists with the expected permissions
		FileOutputStream i = null;
		BufferedWriter w = null;
		try {
			// Done before opening the stream so creation and permission problems get their own
			// messages instead of a plain FileNotFoundException.
			permUtils.mkFile(recordFile.getCanonicalPath());
			i = null;
			w = null;
		} catch (CannotCreateException e) {
			throw misconfiguredLocalFS(NLS.bind(Messages.RepositoryRegistry_FILE_CREATE_FAIL, recordFile.getAbsolutePath()));
		} catch (CannotModifyException e) {
			throw misconfiguredLocalFS(NLS.bind(Messages.RepositoryRegistry_FILE_MODIFY_FAIL, recordFile.getAbsolutePath()));
		} catch (MisbehavingScriptException e) {
			// The script's return value goes into the message and no cause is attached.
			throw failure(NLS.bind(Messages.RepositoryRegistry_FILE_RETURNCODE_FAIL, recordFile.getAbsolutePath(), Integer.toString(e.getReturnValue())),  null);
		} catch (PermissionUtilsException e) {
			throw failure(NLS.bind(Messages.RepositoryRegistry_FILE_BLANKET_FAIL, recordFile.getAbsolutePath()), e);
		} catch (InterruptedException e) {
			throw failure("Unexpected interruption", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw failure(NLS.bind(Messages.RepositoryRegistry_CANNOT_FIND_PATH, recordFile.getPath()), e);
		}
		
		try {
			i = new FileOutputStream(recordFile);
			w = new BufferedWriter(new OutputStreamWriter(i, "UTF-8"));
			
			// Header first, so load accepts the file; records follow one per line.
			w.write(getVersionString());
			w.newLine();
			
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				IRepositoryRecord record = (IRepositoryRecord) iterator.next();
				((RepositoryRecord) record).write(w);
				w.newLine();
			}
		} catch (FileNotFoundException e) {
			// These two branches build their exceptions through StatusHelper, unlike the branches
			// above.
			throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.RepositoryRegistry_7, recordFile.getAbsolutePath()));
		} catch (IOException e) {
			throw StatusHelper.failure(NLS.bind(Messages.RepositoryRegistry_8, recordFile.getAbsolutePath()), e);
		} finally {
			// clean up
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (i != null) {
				try {
					i.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	private static FileSystemClientException failure(String msg, Exception e) {
		return RepositoryRegistryFailures.failure(msg, e);
	}
	
	public IRepositoryRecord getRecordByURL(String url) {
		if (url == null) {
			throw new IllegalArgumentException();
		}
		synchronized(records) {
			load();
			if (!url.endsWith("/")) { //$NON-NLS-1$
				url = url + "/";			 //$NON-NLS-1$
			}
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				IRepositoryRecord record = (IRepositoryRecord) iterator.next();
				String recordURL = record.getUrl();
				if (!recordURL.endsWith("/")) {
					recordURL += "/";
				}
				if (url.equals(recordURL)) {
					return record;
				}
			}
			return null;
		}
	}
	
	/**
	 * Exact, case-sensitive match on the nickname; records without a nickname never match. Returns
	 * the first match or null.
	 */
	public IRepositoryRecord getRecordByNickname(String nickname) {
		if (nickname == null) {
			throw new IllegalArgumentException();
		}
		synchronized(records) {
			load();
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				IRepositoryRecord record = (IRepositoryRecord) iterator.next();
				if (nickname.equals(record.getNickname())) {
					return record;
				}
			}
			return null;
		}
	}

	/**
	 * URL match wins, so a nickname that equals some record's URL resolves to that record; null
	 * input throws IllegalArgumentException from getRecordByURL.
	 */
	public IRepositoryRecord getRecord(String nicknameOrURL) {
		synchronized(records) {
			IRepositoryRecord record = getRecordByURL(nicknameOrURL);
			if (record != null) {
				return record;
			} else {
				return getRecordByNickname(nicknameOrURL);
			}
		}
	}

	/**
	 * Replaces rather than duplicates: any record with the same nickname and any with the same URL
	 * are removed before the new one is appended. Adding (url2, "x") over records (url1, "x") and
	 * (url2, "y") leaves only the new record. The lock is held across reload, edit and save so
	 * another registry using the same lock file cannot write in between; it is released even when
	 * save throws.
	 */
	public IRepositoryRecord addRecord(String url, String nickname, String username, String password) throws FileSystemClientException {
		RepositoryRecord addedRecord = null;
		synchronized(records) {
			if(lock != null && !lock.acquire(LOCK_WAIT, null).isOK())
				throw new IllegalStateException("Could not acquire lock");
			
			try {
				// Reload under the lock so records written by another process are kept when the
				// file is rewritten.
				load();
				if (nickname != null) {
					RepositoryRecord nicknameRecord = (RepositoryRecord) getRecordByNickname(nickname);
					if (nicknameRecord != null) {
						records.remove(nicknameRecord);
					}
				}
				RepositoryRecord urlRecord = (RepositoryRecord) getRecordByURL(url);
				if (urlRecord != null) {
					records.remove(urlRecord);
				}
				addedRecord = new RepositoryRecord(url, nickname, username, password);
				records.add(addedRecord);
				save();
			}
			finally {
				if (lock != null) {
					lock.release(null);
				}
			}
		}
		return addedRecord;
	}

	/**
	 * Matches by URL only, with the same trailing-slash rule, and saves only when something was
	 * removed.
	 */
	public void removeRecord(IRepositoryRecord record) throws FileSystemClientException {
		synchronized(records) {
			if(lock != null && !lock.acquire(LOCK_WAIT, null).isOK())
				throw new IllegalStateException("Could not acquire lock");
			try {
				load();
				RepositoryRecord existingRecord = (RepositoryRecord) getRecordByURL(record.getUrl());
				if (existingRecord != null) {
					records.remove(existingRecord);
					save();
				}
			}
			finally {
				if (lock != null) {
					lock.release(null);
				}
			}
		}
	}

	/**
	 * After a successful write the new modification time is stored so this process's own save does
	 * not force a reread. On failure loaded is cleared, so the next call rereads the file and
	 * drops in-memory changes that were not written.
	 */
	private void save() throws FileSystemClientException {
		try {
			RepositoryRegistry.save(permUtils, recordFile, records);
			if (recordFile != null) {
				repoFileLastModTime = recordFile.lastModified();
			}
		} catch (FileSystemClientException e) {
			loaded = false;
			throw e;
		}
	}

	/**
	 * When allowed, records may later be matched by the id of their repository.
	 */
	public void setAllowMigrationForRepositoryId(boolean allow) {
		allowMigrationForRepositoryId = allow;
	}

	/**
	 * The file keeps no repository ids, so no record is found by one.
	 */
	public IRepositoryRecord getRecordByRepositoryId(UUID repositoryId) {
		return null;
	}

	/**
	 * Returns an iterator over the shared list itself, not a copy; a later load clears and refills
	 * that same list.
	 */
	public Iterator iterator() {
		synchronized(records) {
			load();
			return records.iterator();
		}
	}

	/**
	 * Immutable login entry; one file line holds url, nickname, username and password as
	 * comma-separated fields.
	 */
	public static class RepositoryRecord implements Serializable, IRepositoryRecord {
		private static final long serialVersionUID = -5376770411269416777L;

		private static final char SEP = ',';
		private static final char ESCAPE_CHAR = '\\';
		/**
		 * Shared by write, read and the v1 importer, so both formats escape the same three
		 * characters: comma, newline and backslash.
		 */
		static final Map ESCAPE_MAPPING = new HashMap();
		static {
			ESCAPE_MAPPING.put(Character.valueOf(SEP), Character.valueOf(SEP));
			ESCAPE_MAPPING.put(Character.valueOf('\n'), Character.valueOf('n'));
			ESCAPE_MAPPING.put(Character.valueOf(ESCAPE_CHAR), Character.valueOf(ESCAPE_CHAR));
		}
		
		private final String url;
		private final String nickname;
		private final String username;
		private final String password;
		
		protected RepositoryRecord(String url, String nickname, String username, String password) {
			this.url = url;
			this.nickname = nickname;
			this.username = username;
			this.password = password;
		}

		public String getUrl() {
			return this.url;
		}
		
		public String getNickname() {
			return this.nickname;
		}
		
		public String getUsername() {
			return this.username;
		}
		
		public String getPassword() {
			return this.password;
		}

		/*
		 * The file keeps the URL, nickname, user name and password of a login; the other kinds
		 * of credentials and the user's id are not stored.
		 */
		public String getCertficiateLocation() {
			return null;
		}

		public String getPasswordFileLocation() {
			return null;
		}

		public UUID getUserId() {
			return null;
		}

		public boolean isSmartCard() {
			return false;
		}

		public boolean isKerberos() {
			return false;
		}

		public boolean isIntegratedWindows() {
			return false;
		}
		
		/**
		 * A null nickname is written as an empty field, which read turns back into null; a null
		 * password becomes an empty field.
		 */
		final void write(BufferedWriter writer) throws IOException {
			writer.write(StringUtil.escape(url, ESCAPE_MAPPING, ESCAPE_CHAR));
			writer.write(SEP);
			writer.write(StringUtil.escape((nickname == null) ? "" : nickname, ESCAPE_MAPPING, ESCAPE_CHAR));
			writer.write(SEP);
			writer.write(StringUtil.escape(username, ESCAPE_MAPPING, ESCAPE_CHAR));
			writer.write(SEP);
			writer.write(obfuscatePassword(password));
		}
		
		/**
		 * Zero fields give null. Fields beyond the fourth are ignored. Fewer than four fields, an
		 * empty URL or an empty user name throws a warning-level exception, which load logs and
		 * skips. An empty password field yields a null password.
		 */
		static RepositoryRecord read(String s) throws IOException, FileSystemClientException {
			List tokens = StringUtil.splitEscaped(s, ESCAPE_MAPPING, SEP, ESCAPE_CHAR);
			if(tokens.size() == 0)
				return null;
			if (tokens.size() < 4) {
				throw new FileSystemClientException(getStatusFor(IStatus.WARNING, NLS.bind(Messages.RepositoryRegistry_0, Integer.valueOf(tokens.size()),s), null));
			}
			String url = (String) tokens.get(0);
			String nickname = (String) tokens.get(1);
			String username = (String) tokens.get(2);
			String password = (String) tokens.get(3);

			if (url.length() == 0) {
				throw new FileSystemClientException(getStatusFor(IStatus.WARNING, NLS.bind(Messages.RepositoryRegistry_1, s), null));
			}
			if (nickname.length() == 0) {
				nickname = null;
			}
			if (username.length() == 0) {
				throw new FileSystemClientException(getStatusFor(IStatus.WARNING, NLS.bind(Messages.RepositoryRegistry_2, s), null));
			}
			// Password is optional
			String decryptedPassword = null;
			if (password != null && password.length() > 0) {
				decryptedPassword = deobfuscatePassword(password);
			}
			return new RepositoryRecord(url, nickname, username, decryptedPassword);
		}
		

		/**
		 * Adds a one-character prefix before encrypting so an empty password still gives a
		 * non-empty field, which the decode method strips again. For example, "" is stored as the
		 * encrypted form of "z" and read back as "". On encoding or security errors the failure is
		 * logged and "" is returned, so the next read sees no password.
		 */
		public static String obfuscatePassword(String password) {
			if (password == null) {
				return ""; //$NON-NLS-1$
			}
			StringBuffer buf = new StringBuffer();
			buf.append("z"); //$NON-NLS-1$
			buf.append(password);
			try {
				byte[] encrypted = ObfuscationHelper.encrypt(buf.toString().getBytes("UTF-8")); //$NON-NLS-1$
				return new String(encrypted, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				LoggingHelper.log(getStatusFor(e));
				// There should always be a UTF-8 encoding available
			} catch (GeneralSecurityException e) {
				LoggingHelper.log(getStatusFor(e));
			}
			return ""; //$NON-NLS-1$
		}
		
		public static String deobfuscatePassword(String password) {
			try {
				byte[] decrypted = ObfuscationHelper.decrypt(password.getBytes("UTF-8")); //$NON-NLS-1$
				String decryptedStr = new String(decrypted, "UTF-8"); //$NON-NLS-1$
				// An empty result has no prefix to strip, so it counts as no password.
				if (decryptedStr.length() <= 0) {
					return null;
				}
				return decryptedStr.substring(1);
			} catch (UnsupportedEncodingException e) {
				LoggingHelper.log(getStatusFor(e));
				// There should always be a UTF-8 encoding available
			} catch (GeneralSecurityException e) {
				LoggingHelper.log(getStatusFor(e));
			}
			// Errors are logged and give null, the same as no password.
			return null;
		}
	}
	
	/**
	 * Moves a v1 file into the current format: it reads the file, writes repositories.txt beside
	 * it through save, then deletes the v1 file. Any failure is logged as a warning and leaves the
	 * v1 file in place, and load continues with whatever file exists.
	 */
	static class RepositoryRegistryImporter_v1 {
		private RepositoryRegistryImporter_v1() {
		}
		
		static void runImport(IPermissionUtil permUtils, File parent) {
			try {
				runImportSafe(permUtils, parent);
			} catch (FileSystemClientException e) {
				LoggingHelper.log(getStatusFor(IStatus.WARNING, Messages.RepositoryRegistry_IMPORT_FAILURE, e));
			} catch (IOException e) {
				LoggingHelper.log(getStatusFor(IStatus.WARNING, Messages.RepositoryRegistry_IMPORT_FAILURE, e));
			}
		}
		
		private static void runImportSafe(IPermissionUtil permUtils, File parent) throws IOException, FileSystemClientException {
			File v1 = new File(parent, REPOSITORIES_FILE_v1);
			if (!v1.exists()) {
				return;
			}
			
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(v1), "UTF-8"));
			List list = new LinkedList();
			try {
				String line;
				
				while ((line = r.readLine()) != null) {
					String temp = line.trim();
					if (temp.startsWith("#")) {
						// Disregard any line starting with pound
						continue;
					}
					// Invalid v1 lines come back as null and are skipped without logging, unlike
					// in load.
					RepositoryRecord record = read(temp);
					if (record == null) {
						continue;
					}
					list.add(record);
				}
			} finally {
				// clean up
				r.close();
			}
			
			// The v1 file is deleted only after save returns; if save throws, this step is
			// skipped.
			RepositoryRegistry.save(permUtils, new File(parent, REPOSITORIES_FILE_v2), list);
			v1.delete();
		}
		
		// v1 records keep the password as plain text
		private static RepositoryRecord read(String s) {
			// Same field rules as RepositoryRecord.read, but every rejection returns null instead
			// of throwing, and the password field is taken as is.
			List tokens = StringUtil.splitEscaped(s, RepositoryRecord.ESCAPE_MAPPING, RepositoryRecord.SEP, RepositoryRecord.ESCAPE_CHAR);
			if(tokens.size() == 0)
				return null;
			if (tokens.size() < 4) {
				return null;
			}
			String url = (String) tokens.get(0);
			String nickname = (String) tokens.get(1);
			String username = (String) tokens.get(2);
			String password = (String) tokens.get(3);

			if (url.length() == 0) {
				return null;
			}
			if (nickname.length() == 0) {
				nickname = null;
			}
			if (username.length() == 0) {
				return null;
			}
			if (password.length() == 0) {
				password = null;
			}
			return new RepositoryRecord(url, nickname, username, password);
		}
	}
	
}
