/*
 * Stand-in for the outside filesystem client's daemon HTTP server: a small HTTP/1.0 server on the
 * loopback address. Each request must carry the daemon's key; each accepted connection fires a
 * connection event, and a shutdown fires a shutdown event before the server is torn down. With a
 * trace file, each request is traced there as a line.
 */
package com.ibm.team.filesystem.client.internal.http;

import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.LightweightEventSource;
import com.ibm.team.filesystem.client.daemon.events.ShutdownStartedEvent;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class HttpServer {

	/** The request header that carries the daemon's key. */
	public static final String KEY_HEADER = "X-Daemon-Key"; //$NON-NLS-1$

	private final ServerSocket socket;
	private final int port;
	private final String key;
	private final Map<String, HttpContext> contexts = new ConcurrentHashMap<String, HttpContext>();
	private final LightweightEventSource<IHttpServerEvent> events = new LightweightEventSource<IHttpServerEvent>();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private boolean shuttingDown;
	private volatile boolean shutdownRequested;
	private volatile long lastActivity = System.currentTimeMillis();
	private volatile Runnable teardown;
	private volatile File traceFile;

	/** Binds to the loopback address at port, or at a free port when port is 0. */
	public HttpServer(int port, String key) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = socket.getLocalPort();
		this.key = key;
	}

	/** Starts accepting connections. */
	public void start() {
		Thread acceptor = new Thread(this::acceptLoop, "daemon server " + port); //$NON-NLS-1$
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return port;
	}

	public void addContext(String firstSegment, HttpContext context) {
		contexts.put(firstSegment, context);
	}

	/** The context that serves the paths under path's first segment, for any method; null if none. */
	public HttpContext getContextFor(HttpMethod method, String[] path) {
		return path.length == 0 ? null : contexts.get(path[0]);
	}

	public void addListener(ILightweightEventListener<IHttpServerEvent> listener) {
		events.addListener(listener);
	}

	/** From now on each request served is traced as a line of the file. */
	public void setTraceFile(File traceFile) {
		this.traceFile = traceFile;
	}

	/** Appends a line with the time and the request to the trace file, if there is one. */
	public synchronized void trace(String request) {
		File file = traceFile;
		if (file != null) {
			try {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), (Instant.now() + " " + request + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), //$NON-NLS-1$
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				// a trace that cannot be written does not stop the daemon
			}
		}
	}

	/** Runs after the shutdown event, once the server no longer accepts connections. */
	public void setTeardown(Runnable teardown) {
		this.teardown = teardown;
	}

	/** When the last request was answered (or the server started), in milliseconds. */
	public long getLastActivity() {
		return lastActivity;
	}

	public void touch() {
		lastActivity = System.currentTimeMillis();
	}

	/** Shuts the server down once the request being served has been answered. */
	public void requestShutdown() {
		shutdownRequested = true;
	}

	public boolean isShutdownRequested() {
		return shutdownRequested;
	}

	public boolean isRunning() {
		return stopped.getCount() > 0;
	}

	/** Fires the shutdown event, stops accepting, tears down and releases those who join. */
	public void shutdown() {
		beginShutdown();
		stopped.countDown();
	}

	/** Blocks until the server has shut down. */
	public void join() throws InterruptedException {
		stopped.await();
	}

	private synchronized void beginShutdown() {
		if (shuttingDown) {
			return;
		}
		shuttingDown = true;
		events.fireEvent(new ShutdownStartedEvent());
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		Runnable t = teardown;
		if (t != null) {
			t.run();
		}
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			final Socket client;
			try {
				client = socket.accept();
			} catch (IOException e) {
				break;
			}
			events.fireEvent(new ConnectionEvent(IConnectionEvent.Type.OPENED));
			Thread t = new Thread(() -> serve(client), "daemon connection " + port); //$NON-NLS-1$
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Answers one request and closes the connection. A shutdown asked for by the request runs after
	 * the answer is written and before the connection closes, so the caller sees the daemon gone.
	 */
	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String requestLine = readLine(in);
			String givenKey = null;
			int length = 0;
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
				String value = line.substring(colon + 1).trim();
				if (name.equals("content-length")) { //$NON-NLS-1$
					length = Integer.parseInt(value);
				} else if (name.equals(KEY_HEADER.toLowerCase(Locale.ENGLISH))) {
					givenKey = value;
				}
			}
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			HttpHandler.Answer answer = dispatch(requestLine, givenKey, body);
			trace(requestLine + " " + answer.code); //$NON-NLS-1$
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.0 " + answer.code + " " + (answer.code == 200 ? "OK" : "Error") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "\r\nContent-Type: text/plain; charset=UTF-8\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
			out.write(answer.body.getBytes(StandardCharsets.UTF_8));
			out.flush();
			if (shutdownRequested) {
				beginShutdown();
			}
		} catch (IOException | NumberFormatException e) {
			// the client went away or sent garbage
		}
		if (shutdownRequested) {
			shutdown();
		}
	}

	private HttpHandler.Answer dispatch(String requestLine, String givenKey, String body) {
		touch();
		try {
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" "); //$NON-NLS-1$
			if (parts.length < 2) {
				return new HttpHandler.Answer(400, "Bad request"); //$NON-NLS-1$
			}
			if (!key.equals(givenKey)) {
				return new HttpHandler.Answer(403, "Wrong key"); //$NON-NLS-1$
			}
			HttpMethod method;
			try {
				method = HttpMethod.valueOf(parts[0]);
			} catch (IllegalArgumentException e) {
				return new HttpHandler.Answer(405, "Method not allowed: " + parts[0]); //$NON-NLS-1$
			}
			List<String> path = new ArrayList<String>();
			for (String segment : parts[1].split("/")) { //$NON-NLS-1$
				if (!segment.isEmpty()) {
					path.add(segment);
				}
			}
			String[] segments = path.toArray(new String[path.size()]);
			HttpContext ctx = getContextFor(method, segments);
			if (ctx == null) {
				return new HttpHandler.Answer(404, "Not found: " + parts[1]); //$NON-NLS-1$
			}
			return ctx.getHandler().handle(method, segments, body);
		} finally {
			touch();
		}
	}

	/** One line in ISO-8859-1 without its line end; null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
