/* Stand-in for the outside repository client's property change event. */
package com.ibm.team.repository.client.util;

public interface IPropertyChangeEvent {

	/** The object whose property changed (for service statistics, the service Method). */
	Object getObject();
}
