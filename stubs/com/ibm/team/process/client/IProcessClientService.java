/* Stand-in for the outside process client's base service: only the "all properties" marker. */
package com.ibm.team.process.client;

import java.util.Collection;
import java.util.Collections;

public interface IProcessClientService {

	/** Marker property list asking for complete items. */
	Collection<String> ALL_PROPERTIES = Collections.unmodifiableList(java.util.Arrays.asList("*")); //$NON-NLS-1$
}
