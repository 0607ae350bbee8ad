/*
 * Part of the stand-in for the outside filesystem client's daemon discovery: the handler behind
 * the proxies that Discovery2 hands out. A daemon of this process is called directly; a daemon of
 * another process over HTTP on the loopback address, with its key. Each call is counted and timed
 * per method (Discovery2.findStatistics).
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.http.WireCodec;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestHttpException;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;
import com.ibm.team.repository.client.internal.ServiceStatistics;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

class RestProxy implements InvocationHandler, IDaemonHandle {

	private final Class<?> iface;
	private final int port;
	private final String key;
	private final FSDaemon local;
	private final ServiceStatistics statistics = new ServiceStatistics();

	RestProxy(Class<?> iface, int port, String key) {
		this.iface = iface;
		this.port = port;
		this.key = key;
		FSDaemon daemon = FSDaemon.running(port);
		this.local = daemon != null && daemon.getKey().equals(key) ? daemon : null;
	}

	@Override
	public FSDaemon getInProcessServer() {
		return local;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getKey() {
		return key;
	}

	ServiceStatistics getStatistics() {
		return statistics;
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class) {
			switch (m.getName()) {
			case "equals": //$NON-NLS-1$
				return Boolean.valueOf(proxy == args[0]);
			case "hashCode": //$NON-NLS-1$
				return Integer.valueOf(System.identityHashCode(proxy));
			default:
				return iface.getSimpleName() + " of the daemon on port " + port; //$NON-NLS-1$
			}
		}
		long start = System.nanoTime();
		try {
			return local != null ? invokeInProcess(m, args) : invokeRemote(m, args);
		} finally {
			statistics.record(m, start);
		}
	}

	/** Calls the daemon's receiver; a shutdown it asked for runs once the call has returned. */
	private Object invokeInProcess(Method m, Object[] args) throws Throwable {
		HttpServer server = local.getHttpServer();
		Object receiver = local.getService(iface);
		if (receiver == null || !server.isRunning()) {
			throw new RestHttpException(404, "Not served: " + iface.getName()); //$NON-NLS-1$
		}
		server.touch();
		server.trace(iface.getName() + "." + m.getName() + " (in process)"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return m.invoke(receiver, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		} finally {
			server.touch();
			if (server.isShutdownRequested()) {
				server.shutdown();
			}
		}
	}

	private Object invokeRemote(Method m, Object[] args) throws Throwable {
		String name = m.getName();
		HttpMethod verb = name.startsWith("post") ? HttpMethod.POST : name.startsWith("get") ? HttpMethod.GET : null; //$NON-NLS-1$ //$NON-NLS-2$
		if (verb == null) {
			throw new RestHttpException(404, "Not a service method: " + name); //$NON-NLS-1$
		}
		Properties request = new Properties();
		for (int i = 0; args != null && i < args.length; i++) {
			if (m.getParameterTypes()[i] != IProgressMonitor.class) {
				WireCodec.put(request, "arg" + i, args[i], m.getGenericParameterTypes()[i]); //$NON-NLS-1$
			}
		}
		byte[] body = WireCodec.toText(request).getBytes(StandardCharsets.UTF_8);
		String path = "/service/" + iface.getName() + "/" + name.substring(verb == HttpMethod.POST ? 4 : 3); //$NON-NLS-1$ //$NON-NLS-2$
		int code;
		Properties answer;
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			OutputStream out = s.getOutputStream();
			out.write((verb + " " + path + " HTTP/1.0\r\n" + HttpServer.KEY_HEADER + ": " + key //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
			out.write(body);
			out.flush();
			String text = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			int headersEnd = text.indexOf("\r\n\r\n"); //$NON-NLS-1$
			code = Integer.parseInt(text.substring(0, text.indexOf("\r\n")).split(" ")[1]); //$NON-NLS-1$ //$NON-NLS-2$
			answer = WireCodec.fromText(text.substring(headersEnd + 4));
		} catch (IOException | RuntimeException e) {
			throw new RestTransportException("Could not reach the daemon on port " + port, e); //$NON-NLS-1$
		}
		if (code == 200) {
			try {
				return WireCodec.get(answer, "result", m.getGenericReturnType()); //$NON-NLS-1$
			} catch (ReflectiveOperationException e) {
				throw new RestTransportException("Unreadable answer from the daemon on port " + port, e); //$NON-NLS-1$
			}
		}
		String message = answer.getProperty("error.message", "HTTP " + code); //$NON-NLS-1$ //$NON-NLS-2$
		Throwable sent = rebuild(answer.getProperty("error.class"), message, answer.getProperty("error.data")); //$NON-NLS-1$ //$NON-NLS-2$
		for (Class<?> declared : m.getExceptionTypes()) {
			if (declared.isInstance(sent)) {
				throw sent;
			}
		}
		throw new RestHttpException(code, message);
	}

	/** The exception the daemon threw, if it is a TeamRepositoryException made from a message. */
	private static Throwable rebuild(String className, String message, String data) {
		if (className == null) {
			return null;
		}
		try {
			Class<?> c = Class.forName(className, false, RestProxy.class.getClassLoader());
			TeamRepositoryException e = (TeamRepositoryException) c.getConstructor(String.class).newInstance(message);
			e.setData(data);
			return e;
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
	}
}
