/* Stand-in for the outside filesystem client's ILightweightEventListener: receives events of one kind. */
package com.ibm.team.filesystem.client.daemon.events;

public interface ILightweightEventListener<T extends ILightweightEvent> {

	void handleEvent(T event);
}
