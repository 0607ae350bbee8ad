/* Part of the stand-in for the repository client: the call statistics of a connection to a server
 * (ModelTeamRepository) or of a daemon's proxy (RestProxy), per service method: how often it was
 * called and the milliseconds the calls took. The listeners of the service method category hear of
 * each call, with the method as the event's object. */
package com.ibm.team.repository.client.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;

public final class ServiceStatistics implements IStatistics {

	public static final String SERVICE_METHOD = "com.ibm.team.repository.statistics.serviceMethod"; //$NON-NLS-1$
	public static final String CALL_COUNT = "serviceMethodCallCount"; //$NON-NLS-1$
	public static final String ELAPSED_TIME = "serviceMethodElapsedTime"; //$NON-NLS-1$

	private final Map<Method, Map<String, Long>> values = new LinkedHashMap<Method, Map<String, Long>>();
	private final Map<String, List<IListener>> listeners = new HashMap<String, List<IListener>>();

	/** The method of the interface; the stand-ins name only methods that exist. */
	public static Method method(Class<?> iface, String name, Class<?>... parameterTypes) {
		try {
			return iface.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Counts a call of the method that began at startNanos (System.nanoTime) and tells the listeners. */
	public void record(Method method, long startNanos) {
		long elapsed = (System.nanoTime() - startNanos) / 1000000L;
		List<IListener> told;
		synchronized (this) {
			Map<String, Long> v = values.computeIfAbsent(method, m -> new HashMap<String, Long>());
			v.merge(CALL_COUNT, Long.valueOf(1), Long::sum);
			v.merge(ELAPSED_TIME, Long.valueOf(elapsed), Long::sum);
			told = new ArrayList<IListener>(listeners.getOrDefault(SERVICE_METHOD, Collections.<IListener>emptyList()));
		}
		IPropertyChangeEvent event = () -> method;
		for (IListener listener : told) {
			listener.handleEvents(Collections.singletonList(event));
		}
	}

	/** The value of one statistic of the method (CALL_COUNT, ELAPSED_TIME), 0 when none is kept. */
	public synchronized long getValue(Method method, String statistic) {
		Map<String, Long> v = values.get(method);
		return v == null || v.get(statistic) == null ? 0 : v.get(statistic).longValue();
	}

	/** A proxy of the interface that hands each call on to the target and counts it here. */
	public <T> T counting(Class<T> iface, T target) {
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, m, args) -> {
			long start = System.nanoTime();
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			} finally {
				if (m.getDeclaringClass() != Object.class) {
					record(m, start);
				}
			}
		}));
	}

	@Override
	public synchronized Collection<Method> getServiceMethods() {
		return new ArrayList<Method>(values.keySet());
	}

	@Override
	public synchronized void clearStatisticValue(String category, Object key, String statistic) {
		if (SERVICE_METHOD.equals(category) && values.containsKey(key)) {
			values.get(key).remove(statistic);
		}
	}

	@Override
	public synchronized void addGenericListener(String category, IListener listener) {
		listeners.computeIfAbsent(category, c -> new ArrayList<IListener>()).add(listener);
	}

	@Override
	public synchronized void removeGenericListener(String category, IListener listener) {
		listeners.getOrDefault(category, new ArrayList<IListener>()).remove(listener);
	}

	@Override
	public synchronized void purgeGenericListener(IListener listener) {
		for (List<IListener> list : listeners.values()) {
			list.remove(listener);
		}
	}
}
