/* Stand-in for the outside repository client's listener for batches of events. */
package com.ibm.team.repository.client.util;

import java.util.List;

public interface IListener {

	void handleEvents(@SuppressWarnings("rawtypes") List events);
}
