/* Stand-in for the outside filesystem client's JSONMethod: a service method and the object it is invoked on. */
package com.ibm.team.filesystem.client.daemon;

import java.lang.reflect.Method;

public class JSONMethod {

	private final Object receiver;
	private final Method method;

	public JSONMethod(Object receiver, Method method) {
		this.receiver = receiver;
		this.method = method;
	}

	public Object getReceiver() {
		return receiver;
	}

	public Method getMethod() {
		return method;
	}
}
