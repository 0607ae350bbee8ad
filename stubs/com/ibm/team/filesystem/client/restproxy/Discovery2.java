/* Stand-in for the outside filesystem client's Discovery2: finds or starts the daemon that serves a REST client interface. */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.repository.client.IStatistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class Discovery2 {

	/** Whether REST round trips are timed. */
	public static final boolean DEBUG_TIMING = false;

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
	 * allowed); null when none is found and none may be started.
	 */
	public Object resolve(DiscoveryParams params, IProgressMonitor monitor) throws FileSystemException {
		throw new UnsupportedOperationException("stand-in: Discovery2.resolve"); //$NON-NLS-1$
	}

	/** The daemon behind a proxy returned by resolve. */
	public IDaemonHandle find(Object proxy) {
		throw new UnsupportedOperationException("stand-in: Discovery2.find"); //$NON-NLS-1$
	}

	/** Blocks until the in-process daemon behind the proxy has stopped. */
	public void joinInProcess(Object proxy) throws InterruptedException {
		throw new UnsupportedOperationException("stand-in: Discovery2.joinInProcess"); //$NON-NLS-1$
	}

	/** Whether this process runs inside the Eclipse IDE; the command line never does. */
	public boolean isRunningInEclipse() {
		return false;
	}

	public IStatistics findStatistics(Object proxy) {
		throw new UnsupportedOperationException("stand-in: Discovery2.findStatistics"); //$NON-NLS-1$
	}
}
