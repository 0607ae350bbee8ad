/*
 * Stand-in for the outside filesystem client's Discovery2: finds (through the daemon registry) or
 * starts (in this process, tracing its requests when asked) the daemon that serves a REST client
 * interface, and hands out a proxy of that interface connected to it, with the statistics of the
 * calls made through it.
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestBindingFailureException;
import com.ibm.team.repository.client.IStatistics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class Discovery2 {

	/**
	 * Whether REST round trips are timed: read once, as the core reads its options, from the debug
	 * options "com.ibm.team.filesystem.client/debug" and ".../debug/timing" (both "true").
	 */
	public static final boolean DEBUG_TIMING = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.client/debug")) //$NON-NLS-1$ //$NON-NLS-2$
			&& "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.client/debug/timing")); //$NON-NLS-1$ //$NON-NLS-2$

	/** The resolver used by the command line. */
	public static final Discovery2 RESOLVER = new Discovery2();

	/** What to look for, and whether a daemon may be started. Setters return this. */
	public static class DiscoveryParams {
		private IDaemonRegistry daemonRegistry;
		private Class<?> iface;
		private boolean runInProcess;
		private boolean allowStart;
		private boolean acceptAny = true;
		private File pathToRoot;
		private int port = -1;
		private int startPort = -1;
		private PlatformDetector.LauncherType launcherType;
		private AutoTracingParams tracing;
		private final List<ILightweightEventListener<IHttpServerEvent>> serverListeners = new ArrayList<ILightweightEventListener<IHttpServerEvent>>();

		public DiscoveryParams setDaemonRegistry(IDaemonRegistry daemonRegistry) {
			this.daemonRegistry = daemonRegistry;
			return this;
		}

		public DiscoveryParams setInterface(Class<?> iface) {
			this.iface = iface;
			return this;
		}

		public DiscoveryParams setRunInProcess(boolean runInProcess) {
			this.runInProcess = runInProcess;
			return this;
		}

		public DiscoveryParams setAllowStart(boolean allowStart) {
			this.allowStart = allowStart;
			return this;
		}

		public DiscoveryParams setAcceptAny(boolean acceptAny) {
			this.acceptAny = acceptAny;
			return this;
		}

		public DiscoveryParams setPathToRoot(File pathToRoot) {
			this.pathToRoot = pathToRoot;
			return this;
		}

		public File getPathToRoot() {
			return pathToRoot;
		}

		public DiscoveryParams setPort(int port) {
			this.port = port;
			return this;
		}

		public int getPort() {
			return port;
		}

		public DiscoveryParams setStartPort(int startPort) {
			this.startPort = startPort;
			return this;
		}

		public DiscoveryParams setLauncherType(PlatformDetector.LauncherType launcherType) {
			this.launcherType = launcherType;
			return this;
		}

		/** A started daemon writes a line per request it serves into a file of the tracing's folder. */
		public DiscoveryParams setAutoTracing(AutoTracingParams tracing) {
			this.tracing = tracing;
			return this;
		}

		public DiscoveryParams addServerListener(ILightweightEventListener<IHttpServerEvent> listener) {
			serverListeners.add(listener);
			return this;
		}
	}

	/** Where an automatically traced daemon writes its traces. */
	public static class AutoTracingParams {
		private final File logDirectory;

		public AutoTracingParams(File logDirectory) {
			this.logDirectory = logDirectory;
		}

		public File getLogDirectory() {
			return logDirectory;
		}
	}

	/**
	 * A proxy implementing the requested interface, connected to a matching daemon (started if
	 * allowed); null when none is found and none may be started. A daemon is found by port, else
	 * by sandbox root (compared canonically), else, when any will do, one that this process serves.
	 * A started daemon runs in this process and listens at the start port, or at a free port.
	 */
	public Object resolve(DiscoveryParams params, IProgressMonitor monitor) throws FileSystemException {
		DaemonRegistry registry = (DaemonRegistry) params.daemonRegistry;
		if (params.port > 0 || params.pathToRoot != null) {
			File root = null;
			if (params.pathToRoot != null) {
				try {
					root = params.pathToRoot.getCanonicalFile();
				} catch (IOException e) {
					throw new FileSystemException("Cannot resolve " + params.pathToRoot, e); //$NON-NLS-1$
				}
			}
			for (IDaemonRegistry.IRegistryEntry entry : registry == null ? Collections.<IDaemonRegistry.IRegistryEntry>emptyList() : registry.listDaemons(monitor)) {
				if (params.port > 0 ? entry.getPort() == params.port : holds(entry, root)) {
					return proxy(params.iface, entry.getPort(), entry.getKey());
				}
			}
		} else if (params.acceptAny && registry != null) {
			for (IDaemonRegistry.IRegistryEntry entry : registry.listDaemons(monitor)) {
				if (FSDaemon.running(entry.getPort()) != null) {
					return proxy(params.iface, entry.getPort(), entry.getKey());
				}
			}
		}
		if (!params.allowStart) {
			return null;
		}
		FSDaemon daemon;
		try {
			daemon = new FSDaemon(params.startPort > 0 ? params.startPort : 0, registry, params.launcherType != null, params.serverListeners,
					params.tracing == null ? null : params.tracing.getLogDirectory());
		} catch (IOException e) {
			throw new RestBindingFailureException("The daemon cannot listen on " //$NON-NLS-1$
					+ (params.startPort > 0 ? "port " + params.startPort : "a free port"), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return proxy(params.iface, daemon.getPort(), daemon.getKey());
	}

	private static boolean holds(IDaemonRegistry.IRegistryEntry entry, File root) {
		for (IDaemonRegistry.IDaemonSandbox sandbox : entry.getRegisteredSandboxes()) {
			try {
				if (sandbox.getSandboxRoot().getCanonicalFile().equals(root)) {
					return true;
				}
			} catch (IOException e) {
				// an unresolvable root matches nothing
			}
		}
		return false;
	}

	private static Object proxy(Class<?> iface, int port, String key) {
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new RestProxy(iface, port, key));
	}

	/** The daemon behind a proxy returned by resolve. */
	public IDaemonHandle find(Object proxy) {
		return (IDaemonHandle) Proxy.getInvocationHandler(proxy);
	}

	/** Blocks until the in-process daemon behind the proxy has stopped. */
	public void joinInProcess(Object proxy) throws InterruptedException {
		FSDaemon daemon = find(proxy).getInProcessServer();
		if (daemon != null) {
			daemon.join();
		}
	}

	/** Whether this process runs inside the Eclipse IDE; the command line never does. */
	public boolean isRunningInEclipse() {
		return false;
	}

	/** The calls made through a proxy returned by resolve, per method. */
	public IStatistics findStatistics(Object proxy) {
		return ((RestProxy) Proxy.getInvocationHandler(proxy)).getStatistics();
	}
}
