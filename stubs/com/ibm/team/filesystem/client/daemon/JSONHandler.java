/*
 * Stand-in for the outside filesystem client's JSONHandler: the daemon handler that dispatches
 * service calls. A service object answers at "service/<interface name>/<name>", where a method
 * getX is reached by GET at X and a method postX by POST at X. Arguments and results travel as
 * WireCodec text; a TeamRepositoryException travels by class name, message and data.
 */
package com.ibm.team.filesystem.client.daemon;

import com.ibm.team.filesystem.client.internal.http.HttpHandler;
import com.ibm.team.filesystem.client.internal.http.WireCodec;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class JSONHandler implements HttpHandler {

	private final Map<String, JSONMethod> methods = new ConcurrentHashMap<String, JSONMethod>();

	/** Serves every getX and postX method of the receiver under the interface's name. */
	public void addService(Class<?> iface, Object receiver) {
		for (Method m : receiver.getClass().getMethods()) {
			HttpMethod verb = m.getName().startsWith("post") ? HttpMethod.POST //$NON-NLS-1$
					: m.getName().startsWith("get") ? HttpMethod.GET : null; //$NON-NLS-1$
			if (verb != null && m.getDeclaringClass() != Object.class) {
				String name = m.getName().substring(verb == HttpMethod.POST ? 4 : 3);
				methods.put(keyOf(verb, new String[] { "service", iface.getName(), name }), new JSONMethod(receiver, m)); //$NON-NLS-1$
			}
		}
	}

	public void removeMethod(HttpMethod method, String[] path) {
		methods.remove(keyOf(method, path));
	}

	/** The service method bound to the request path, or null if there is none. */
	public JSONMethod getMethod(HttpMethod method, String[] path) {
		return methods.get(keyOf(method, path));
	}

	@Override
	public Answer handle(HttpMethod method, String[] path, String body) {
		JSONMethod target = getMethod(method, path);
		if (target == null) {
			return new Answer(404, "No such service: " + String.join("/", path)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Properties answer = new Properties();
		try {
			Properties request = WireCodec.fromText(body);
			Method m = target.getMethod();
			Object[] args = new Object[m.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				if (m.getParameterTypes()[i] != IProgressMonitor.class) {
					args[i] = WireCodec.get(request, "arg" + i, m.getGenericParameterTypes()[i]); //$NON-NLS-1$
				}
			}
			WireCodec.put(answer, "result", m.invoke(target.getReceiver(), args), m.getGenericReturnType()); //$NON-NLS-1$
			return new Answer(200, WireCodec.toText(answer));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			answer.setProperty("error.message", String.valueOf(cause.getMessage())); //$NON-NLS-1$
			if (cause instanceof TeamRepositoryException) {
				answer.setProperty("error.class", cause.getClass().getName()); //$NON-NLS-1$
				Object data = ((TeamRepositoryException) cause).getData();
				if (data != null) {
					answer.setProperty("error.data", data.toString()); //$NON-NLS-1$
				}
			}
			return new Answer(cause instanceof UnsupportedOperationException ? 501 : 500, WireCodec.toText(answer));
		} catch (ReflectiveOperationException | RuntimeException e) {
			answer.setProperty("error.message", String.valueOf(e)); //$NON-NLS-1$
			return new Answer(400, WireCodec.toText(answer));
		}
	}

	private static String keyOf(HttpMethod method, String[] path) {
		return method + " " + String.join("/", path); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
