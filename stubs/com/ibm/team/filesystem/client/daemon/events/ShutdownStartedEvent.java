/* Stand-in for the outside filesystem client's ShutdownStartedEvent: the daemon HTTP server began shutting down. */
package com.ibm.team.filesystem.client.daemon.events;

public class ShutdownStartedEvent implements IHttpServerEvent {
}
