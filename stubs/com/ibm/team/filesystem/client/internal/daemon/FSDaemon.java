/*
 * Stand-in for the outside filesystem client's FSDaemon: a daemon served by this process. It
 * listens on the loopback address with a random key, serves the lifecycle and filesystem REST
 * services, keeps its entry (port, key, description, sandbox roots) in the daemon registry, and
 * holds its sandbox roots against registration with any other daemon of that registry. When asked,
 * it traces each request it serves into a file.
 */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.http.HttpContext;
import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.internal.utils.IFSDaemon;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.repository.common.LogFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

public class FSDaemon implements IFSDaemon {

	private static final Log log = LogFactory.getLog(FSDaemon.class.getName());

	/** The daemons this process serves, by port. */
	private static final Map<Integer, FSDaemon> RUNNING = new ConcurrentHashMap<Integer, FSDaemon>();

	private final HttpServer server;
	private final String key;
	private final DaemonRegistry registry;
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final Set<File> roots = new LinkedHashSet<File>();
	private String description;

	/**
	 * Starts a daemon at port (a free port when 0). Other processes may shut it down only when
	 * remoteShutdown is set; callers in this process always may. With a trace folder, each request
	 * served is traced into daemon-PORT.trace there.
	 */
	public FSDaemon(int port, DaemonRegistry registry, boolean remoteShutdown,
			List<ILightweightEventListener<IHttpServerEvent>> listeners, File traceDir) throws IOException {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		StringBuilder k = new StringBuilder();
		for (byte b : random) {
			k.append(String.format("%02x", Byte.valueOf(b))); //$NON-NLS-1$
		}
		this.key = k.toString();
		this.registry = registry;
		this.server = new HttpServer(port, key);
		if (traceDir != null) {
			server.setTraceFile(new File(traceDir, "daemon-" + getPort() + ".trace")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		services.put(ILifecycleRestClient.class, new LifecycleService(this));
		services.put(IFilesystemRestClient.class, new FilesystemRestService(this));
		JSONHandler handler = new JSONHandler();
		for (Map.Entry<Class<?>, Object> service : services.entrySet()) {
			handler.addService(service.getKey(), service.getValue());
		}
		if (!remoteShutdown) {
			handler.removeMethod(HttpMethod.POST, new String[] { "service", ILifecycleRestClient.class.getName(), "Shutdown" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		server.addContext("service", new HttpContext(handler)); //$NON-NLS-1$
		for (ILightweightEventListener<IHttpServerEvent> listener : listeners) {
			server.addListener(listener);
		}
		server.setTeardown(() -> {
			RUNNING.remove(Integer.valueOf(getPort()));
			if (registry != null) {
				registry.remove(getPort(), key);
			}
		});
		RUNNING.put(Integer.valueOf(getPort()), this);
		if (registry != null) {
			// a process that ends without stopping its daemon leaves no entry behind
			Runtime.getRuntime().addShutdownHook(new Thread(() -> registry.remove(getPort(), key)));
		}
		try {
			writeEntry();
		} catch (IDaemonRegistry.DaemonRegistryException e) {
			server.shutdown();
			throw new IOException(e);
		}
		server.start();
	}

	/** The daemon on port if this process serves it, otherwise null. */
	public static FSDaemon running(int port) {
		return RUNNING.get(Integer.valueOf(port));
	}

	public HttpServer getHttpServer() {
		return server;
	}

	@Override
	public int getPort() {
		return server.getPort();
	}

	public String getKey() {
		return key;
	}

	/** The object serving the given REST interface, or null. */
	public Object getService(Class<?> iface) {
		return services.get(iface);
	}

	public void setDescription(String description, IProgressMonitor monitor) throws IDaemonRegistry.DaemonRegistryException {
		synchronized (this) {
			this.description = description;
		}
		writeEntry();
	}

	public void logAutojoinedSandbox(String sandboxPath) {
		log.info("Sandbox registered at start: " + sandboxPath); //$NON-NLS-1$
	}

	public void join() throws InterruptedException {
		server.join();
	}

	/** Shuts down when no request has come for timeout milliseconds; a negative timeout never. */
	void setIdleTimeout(final long timeout) {
		if (timeout < 0) {
			return;
		}
		Thread timer = new Thread(() -> {
			while (server.isRunning()) {
				long idle = System.currentTimeMillis() - server.getLastActivity();
				if (idle >= timeout) {
					server.shutdown();
					return;
				}
				try {
					Thread.sleep(timeout - idle);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "daemon idle timer " + getPort()); //$NON-NLS-1$
		timer.setDaemon(true);
		timer.start();
	}

	/** The canonical sandbox roots this daemon holds. */
	synchronized List<File> getRoots() {
		return new ArrayList<File>(roots);
	}

	/**
	 * Holds the given roots. Fails, holding none of them, when another running daemon of the
	 * registry holds one of them.
	 */
	void register(String[] paths) throws FileSystemException {
		List<File> wanted = canonical(paths);
		try (Closeable lock = registry == null ? null : registry.lock()) {
			List<String> held = new ArrayList<String>();
			if (registry != null) {
				for (IDaemonRegistry.IRegistryEntry entry : registry.listDaemons(null)) {
					if (entry.getPort() == getPort() && entry.getKey().equals(key)) {
						continue;
					}
					for (IDaemonRegistry.IDaemonSandbox sandbox : entry.getRegisteredSandboxes()) {
						File root = sandbox.getSandboxRoot().getCanonicalFile();
						if (wanted.contains(root)) {
							held.add(root.getPath());
						}
					}
				}
			}
			if (!held.isEmpty()) {
				CopyFileAreaLockedByOtherProcess e = new CopyFileAreaLockedByOtherProcess(
						"Held by another daemon: " + String.join(", ", held)); //$NON-NLS-1$ //$NON-NLS-2$
				e.setData(String.join(", ", held)); //$NON-NLS-1$
				throw e;
			}
			synchronized (this) {
				roots.addAll(wanted);
			}
			writeEntry();
		} catch (IOException | IDaemonRegistry.DaemonRegistryException e) {
			throw new FileSystemException("Cannot register the sandboxes", e); //$NON-NLS-1$
		}
	}

	/** Releases the given roots; roots this daemon does not hold are left alone. */
	void deregister(String[] paths) throws FileSystemException {
		List<File> gone = canonical(paths);
		synchronized (this) {
			roots.removeAll(gone);
		}
		try {
			writeEntry();
		} catch (IDaemonRegistry.DaemonRegistryException e) {
			throw new FileSystemException("Cannot deregister the sandboxes", e); //$NON-NLS-1$
		}
	}

	private static List<File> canonical(String[] paths) throws FileSystemException {
		List<File> result = new ArrayList<File>();
		for (String path : paths) {
			try {
				result.add(new File(path).getCanonicalFile());
			} catch (IOException e) {
				throw new FileSystemException("Cannot resolve " + path, e); //$NON-NLS-1$
			}
		}
		return result;
	}

	private void writeEntry() throws IDaemonRegistry.DaemonRegistryException {
		if (registry != null && server.isRunning()) {
			String d;
			List<File> r;
			synchronized (this) {
				d = description;
				r = new ArrayList<File>(roots);
			}
			registry.write(getPort(), key, d, r);
		}
	}
}
