/* Stand-in for the outside filesystem client's IndexedPageDescriptorDTO: the descriptor of a page of the accept queue. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class IndexedPageDescriptorDTO {
}
