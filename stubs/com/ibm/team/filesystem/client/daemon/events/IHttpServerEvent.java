/* Stand-in for the outside filesystem client's IHttpServerEvent: an event of the daemon HTTP server. */
package com.ibm.team.filesystem.client.daemon.events;

public interface IHttpServerEvent extends ILightweightEvent {
}
