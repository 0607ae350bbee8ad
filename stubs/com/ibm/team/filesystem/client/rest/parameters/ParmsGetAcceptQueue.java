/* Stand-in for the outside filesystem client's ParmsGetAcceptQueue: request for the accept queue (ports) of a component in a workspace. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetAcceptQueue {
	public ParmsWorkspace workspace;
	public String componentItemId;
	public ParmsIndexedPageDescriptor acceptQueuePageDescriptor;
}
