/* Stand-in for the outside filesystem client's IConnectionEvent: a client connection of the daemon HTTP server changed. */
package com.ibm.team.filesystem.client.daemon.events;

public interface IConnectionEvent extends IHttpServerEvent {

	enum Type {
		OPENED
	}
}
