/* Stand-in for the outside filesystem client's ConnectionEvent: a client connection of the daemon HTTP server changed. */
package com.ibm.team.filesystem.client.daemon.events;

public class ConnectionEvent implements IConnectionEvent {

	private final Type type;

	public ConnectionEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
