/* Stand-in for the outside filesystem client's ILightweightEvent: marker for events sent through a LightweightEventSource. */
package com.ibm.team.filesystem.client.daemon.events;

public interface ILightweightEvent {
}
