/*
 * Stand-in for the outside filesystem client's DaemonRegistry: the daemons registered in a config
 * directory. Each running daemon keeps one file in <config>/daemons naming its port, key, process,
 * description and sandbox roots; listing drops (and deletes) the entries of daemons that are gone.
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;

public class DaemonRegistry implements IDaemonRegistry {

	private static final String SUFFIX = ".daemon"; //$NON-NLS-1$

	/** File locks belong to the whole process, so threads of one process take turns here first. */
	private static final ReentrantLock PROCESS_LOCK = new ReentrantLock();

	private final File dir;

	public DaemonRegistry(File configDir) {
		this.dir = new File(configDir, "daemons"); //$NON-NLS-1$
	}

	/** The entries of the daemons that are still running, in order of their ports. */
	@Override
	public Collection<IRegistryEntry> listDaemons(IProgressMonitor monitor) {
		List<IRegistryEntry> result = new ArrayList<IRegistryEntry>();
		File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
		if (files == null) {
			return result;
		}
		Arrays.sort(files, (a, b) -> Integer.compare(portOf(a), portOf(b)));
		for (File f : files) {
			Entry entry = read(f);
			if (entry != null && entry.isAlive()) {
				result.add(entry);
			} else if (entry != null) {
				f.delete();
			}
		}
		return result;
	}

	/** Writes (or replaces) the entry of the daemon on port, owned by this process. */
	public void write(int port, String key, String description, Collection<File> roots) throws DaemonRegistryException {
		Properties p = new Properties();
		p.setProperty("port", Integer.toString(port)); //$NON-NLS-1$
		p.setProperty("key", key); //$NON-NLS-1$
		p.setProperty("pid", Long.toString(ProcessHandle.current().pid())); //$NON-NLS-1$
		if (description != null) {
			p.setProperty("description", description); //$NON-NLS-1$
		}
		int i = 0;
		for (File root : roots) {
			p.setProperty("sandbox." + i++, root.getPath()); //$NON-NLS-1$
		}
		try {
			dir.mkdirs();
			File tmp = File.createTempFile("daemon", ".tmp", dir); //$NON-NLS-1$ //$NON-NLS-2$
			try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
				p.store(w, null);
			}
			Files.move(tmp.toPath(), fileOf(port).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new DaemonRegistryException("Cannot write the daemon registry in " + dir, e); //$NON-NLS-1$
		}
	}

	/** Removes the entry of the daemon on port if it still has that key. */
	public void remove(int port, String key) {
		Entry entry = read(fileOf(port));
		if (entry != null && entry.getKey().equals(key)) {
			fileOf(port).delete();
		}
	}

	/** Holds the registry's lock, which other processes honour too, until closed. */
	public Closeable lock() throws IOException {
		dir.mkdirs();
		PROCESS_LOCK.lock();
		try {
			final FileChannel channel = FileChannel.open(new File(dir, ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE); //$NON-NLS-1$
			final FileLock lock = channel.lock();
			return () -> {
				try {
					lock.release();
					channel.close();
				} finally {
					PROCESS_LOCK.unlock();
				}
			};
		} catch (IOException | RuntimeException e) {
			PROCESS_LOCK.unlock();
			throw e;
		}
	}

	private File fileOf(int port) {
		return new File(dir, port + SUFFIX);
	}

	private static int portOf(File f) {
		try {
			return Integer.parseInt(f.getName().substring(0, f.getName().length() - SUFFIX.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Entry read(File f) {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
			List<IDaemonSandbox> sandboxes = new ArrayList<IDaemonSandbox>();
			for (int i = 0; p.getProperty("sandbox." + i) != null; i++) { //$NON-NLS-1$
				final File root = new File(p.getProperty("sandbox." + i)); //$NON-NLS-1$
				sandboxes.add(() -> root);
			}
			return new Entry(Integer.parseInt(p.getProperty("port")), p.getProperty("key"), //$NON-NLS-1$ //$NON-NLS-2$
					Long.parseLong(p.getProperty("pid")), sandboxes); //$NON-NLS-1$
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** One daemon's entry. */
	public static final class Entry implements IRegistryEntry {
		private final int port;
		private final String key;
		private final long pid;
		private final List<IDaemonSandbox> sandboxes;

		Entry(int port, String key, long pid, List<IDaemonSandbox> sandboxes) {
			this.port = port;
			this.key = key;
			this.pid = pid;
			this.sandboxes = sandboxes;
		}

		@Override
		public int getPort() {
			return port;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Collection<IDaemonSandbox> getRegisteredSandboxes() {
			return sandboxes;
		}

		/** In this process: its daemon still serves; in another: that process still runs. */
		boolean isAlive() {
			if (pid == ProcessHandle.current().pid()) {
				FSDaemon daemon = FSDaemon.running(port);
				return daemon != null && daemon.getKey().equals(key);
			}
			return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(Boolean.FALSE).booleanValue();
		}
	}
}
