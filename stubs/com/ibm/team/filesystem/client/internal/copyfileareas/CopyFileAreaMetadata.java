/*
 * Part of the stand-in for the outside filesystem client's copy file areas: the metadata a sandbox
 * keeps on disk, in its metadata root folder (".jazz5"; ".jazz4" and ".jazz3" are read too). The
 * file "shares.properties" there lists the shares (path below the root, repository URI and id,
 * the workspace or stream each came from, the component) and the versionables loaded below them
 * (path, item type, item id, the state loaded and a hash of the file content written), so that any
 * process finds the same shares and can tell the local changes made since (localChanges). The lock
 * that holds the sandbox is the file ".metadata/.lock" in the same folder.
 */
package com.ibm.team.filesystem.client.internal.copyfileareas;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

public final class CopyFileAreaMetadata {

	/** The metadata root names, the one written first. */
	public static final String[] METADATA_ROOT_NAMES = { ".jazz5", ".jazz4", ".jazz3" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String SHARES_FILE = "shares.properties"; //$NON-NLS-1$

	/** A share as stored: its path is '/' separated below the sandbox root. */
	public static final class ShareRecord {
		public String path;
		public String repositoryUri;
		public String repositoryId;
		public String contextId;
		public String contextName;
		public boolean stream;
		public String componentId;
		public String componentName;
	}

	/**
	 * A versionable below a share: its item type ("file", "folder", "symbolic_link"), item id, the
	 * state loaded (null for an item added here and not checked in) and, for a loaded file, the
	 * hash of the content written (see hash).
	 */
	public static final class ItemRecord {
		public final String type;
		public final String itemId;
		public final String stateId;
		public final String contentHash;

		public ItemRecord(String type, String itemId, String stateId, String contentHash) {
			this.type = type;
			this.itemId = itemId;
			this.stateId = stateId;
			this.contentHash = contentHash;
		}
	}

	/** A local change below a share; its path is '/' separated below the sandbox root. */
	public static final class LocalChange {
		public enum Kind { ADDED, DELETED, CONTENT }

		public final String path;
		public final ItemRecord item;
		public final Kind kind;

		LocalChange(String path, ItemRecord item, Kind kind) {
			this.path = path;
			this.item = item;
			this.kind = kind;
		}
	}

	private final File root;
	private final List<ShareRecord> shares = new ArrayList<ShareRecord>();
	/** By '/' separated path below the sandbox root. */
	private final Map<String, ItemRecord> items = new LinkedHashMap<String, ItemRecord>();

	private CopyFileAreaMetadata(File root) {
		this.root = root;
	}

	/** The metadata root folder of a sandbox root, or null when it has none. */
	public static File metadataRoot(File root) {
		for (String name : METADATA_ROOT_NAMES) {
			File dir = new File(root, name);
			if (dir.isDirectory()) {
				return dir;
			}
		}
		return null;
	}

	/** The nearest folder at or above file that has a metadata root, or null. */
	public static File findRoot(File file) {
		for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
			if (metadataRoot(f) != null) {
				return f;
			}
		}
		return null;
	}

	/** The lock file that holds the sandbox at root. */
	public static File lockFile(File root) {
		File meta = metadataRoot(root);
		return new File(new File(meta == null ? new File(root, METADATA_ROOT_NAMES[0]) : meta, ".metadata"), ".lock"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Makes the metadata root of a new sandbox; an existing one is kept. */
	public static void create(File root) throws FileSystemException {
		if (metadataRoot(root) == null && !new File(root, METADATA_ROOT_NAMES[0]).mkdirs()) {
			throw new FileSystemException("Cannot create the sandbox metadata in " + root); //$NON-NLS-1$
		}
	}

	/** Reads the metadata of the sandbox at root; none yet reads as no shares. */
	public static CopyFileAreaMetadata read(File root) throws FileSystemException {
		CopyFileAreaMetadata md = new CopyFileAreaMetadata(root);
		File meta = metadataRoot(root);
		File file = meta == null ? null : new File(meta, SHARES_FILE);
		if (file == null || !file.isFile()) {
			return md;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
			int n = Integer.parseInt(p.getProperty("shares", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < n; i++) {
				String k = "share." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
				ShareRecord s = new ShareRecord();
				s.path = p.getProperty(k + "path"); //$NON-NLS-1$
				s.repositoryUri = p.getProperty(k + "repositoryUri"); //$NON-NLS-1$
				s.repositoryId = p.getProperty(k + "repositoryId"); //$NON-NLS-1$
				s.contextId = p.getProperty(k + "contextId"); //$NON-NLS-1$
				s.contextName = p.getProperty(k + "contextName"); //$NON-NLS-1$
				s.stream = Boolean.parseBoolean(p.getProperty(k + "stream")); //$NON-NLS-1$
				s.componentId = p.getProperty(k + "componentId"); //$NON-NLS-1$
				s.componentName = p.getProperty(k + "componentName"); //$NON-NLS-1$
				if (s.path == null || s.contextId == null || s.componentId == null) {
					throw new IOException("share " + i + " is incomplete"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				md.shares.add(s);
			}
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith("item.")) { //$NON-NLS-1$
					String[] v = Arrays.copyOf(p.getProperty(name).split(":", 4), 4); //$NON-NLS-1$
					md.items.put(name.substring(5), new ItemRecord(v[0], v[1], empty(v[2]), empty(v[3])));
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new FileSystemException("Cannot read the sandbox metadata " + file, e); //$NON-NLS-1$
		}
		return md;
	}

	/** Writes the metadata through a temporary file, so a reader never sees half of it. */
	public void write() throws FileSystemException {
		create(root);
		File meta = metadataRoot(root);
		Properties p = new Properties();
		p.setProperty("shares", Integer.toString(shares.size())); //$NON-NLS-1$
		for (int i = 0; i < shares.size(); i++) {
			ShareRecord s = shares.get(i);
			String k = "share." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
			p.setProperty(k + "path", s.path); //$NON-NLS-1$
			p.setProperty(k + "repositoryUri", s.repositoryUri); //$NON-NLS-1$
			p.setProperty(k + "repositoryId", s.repositoryId); //$NON-NLS-1$
			p.setProperty(k + "contextId", s.contextId); //$NON-NLS-1$
			p.setProperty(k + "contextName", s.contextName); //$NON-NLS-1$
			p.setProperty(k + "stream", Boolean.toString(s.stream)); //$NON-NLS-1$
			p.setProperty(k + "componentId", s.componentId); //$NON-NLS-1$
			p.setProperty(k + "componentName", s.componentName); //$NON-NLS-1$
		}
		for (Map.Entry<String, ItemRecord> e : items.entrySet()) {
			ItemRecord r = e.getValue();
			p.setProperty("item." + e.getKey(), r.type + ":" + r.itemId + ":" + (r.stateId == null ? "" : r.stateId) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ ":" + (r.contentHash == null ? "" : r.contentHash)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			File tmp = File.createTempFile("shares", ".tmp", meta); //$NON-NLS-1$ //$NON-NLS-2$
			try (OutputStream out = new FileOutputStream(tmp)) {
				p.store(out, null);
			}
			Files.move(tmp.toPath(), new File(meta, SHARES_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new FileSystemException("Cannot write the sandbox metadata in " + meta, e); //$NON-NLS-1$
		}
	}

	private static String empty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	/** The hash kept for file content (SHA-256, in hex). */
	public static String hash(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) { //$NON-NLS-1$
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The local changes below the share, found on disk: a loaded file whose content differs from
	 * what was loaded, a versionable that is gone, and a file or folder nothing loaded (added: it
	 * gets an item id the first time it is seen, kept in the metadata; one gone again is
	 * forgotten; a folder the load made for what it loaded is not added). What a nested share or
	 * the metadata root holds is not the share's.
	 */
	public List<LocalChange> localChanges(ShareRecord share) throws FileSystemException {
		List<LocalChange> result = new ArrayList<LocalChange>();
		boolean changed = false;
		try {
			for (Iterator<Map.Entry<String, ItemRecord>> it = items.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, ItemRecord> e = it.next();
				ItemRecord item = e.getValue();
				File f = new File(root, e.getKey());
				if (shareOf(e.getKey()) != share) {
					continue;
				} else if (!Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS)) {
					if (item.stateId == null) {
						it.remove();
						changed = true;
					} else {
						result.add(new LocalChange(e.getKey(), item, LocalChange.Kind.DELETED));
					}
				} else if (item.stateId == null) {
					result.add(new LocalChange(e.getKey(), item, LocalChange.Kind.ADDED));
				} else if (item.contentHash != null && (!f.isFile() || !item.contentHash.equals(hash(Files.readAllBytes(f.toPath()))))) {
					result.add(new LocalChange(e.getKey(), item, LocalChange.Kind.CONTENT));
				}
			}
			File shareRoot = new File(root, share.path);
			if (shareRoot.isDirectory()) {
				try (Stream<Path> walk = Files.walk(shareRoot.toPath())) {
					for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
						Path f = it.next();
						String rel = root.toPath().relativize(f).toString().replace(File.separatorChar, '/');
						if (rel.equals(share.path) || items.containsKey(rel) || shareOf(rel) != share
								|| Arrays.asList(METADATA_ROOT_NAMES).contains(rel.split("/")[0]) //$NON-NLS-1$
								|| Files.isDirectory(f, LinkOption.NOFOLLOW_LINKS) && holdsLoaded(rel)) {
							continue;
						}
						String type = Files.isSymbolicLink(f) ? "symbolic_link" : Files.isDirectory(f) ? "folder" : "file"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						ItemRecord item = new ItemRecord(type, UUID.generate().getUuidValue(), null, null);
						items.put(rel, item);
						changed = true;
						result.add(new LocalChange(rel, item, LocalChange.Kind.ADDED));
					}
				}
			}
		} catch (IOException | UncheckedIOException e) {
			throw new FileSystemException("Cannot scan the share " + share.path + " of " + root, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (changed) {
			write();
		}
		return result;
	}

	/** Whether a loaded versionable lies below the folder (which the load then made). */
	private boolean holdsLoaded(String folder) {
		for (Map.Entry<String, ItemRecord> e : items.entrySet()) {
			if (e.getValue().stateId != null && e.getKey().startsWith(folder + "/")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	public List<ShareRecord> getShares() {
		return shares;
	}

	public Map<String, ItemRecord> getItems() {
		return items;
	}

	/** The share whose path is path or above it (the innermost one), or null. */
	public ShareRecord shareOf(String path) {
		ShareRecord best = null;
		for (ShareRecord s : shares) {
			if ((path.equals(s.path) || s.path.isEmpty() || path.startsWith(s.path + "/")) //$NON-NLS-1$
					&& (best == null || s.path.length() > best.path.length())) {
				best = s;
			}
		}
		return best;
	}
}
