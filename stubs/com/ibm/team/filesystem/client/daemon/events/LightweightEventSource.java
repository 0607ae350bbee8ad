/* Stand-in for the outside filesystem client's LightweightEventSource: sends events to its listeners. */
package com.ibm.team.filesystem.client.daemon.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LightweightEventSource<T extends ILightweightEvent> {

	private final List<ILightweightEventListener<T>> listeners = new CopyOnWriteArrayList<ILightweightEventListener<T>>();

	public void addListener(ILightweightEventListener<T> listener) {
		listeners.add(listener);
	}

	/** Calls every listener, in the order they were added, on the calling thread. */
	public void fireEvent(T event) {
		for (ILightweightEventListener<T> listener : listeners) {
			listener.handleEvent(event);
		}
	}
}
