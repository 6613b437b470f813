// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's request integration, here its own factory. */
public class RequestIntegrationFactory {
	private static final RequestIntegrationFactory INSTANCE = new RequestIntegrationFactory();
	public final List<RequestListener> listeners = new CopyOnWriteArrayList<>();

	public static RequestIntegrationFactory getInstance() {
		return INSTANCE;
	}

	public void addRequestListener(RequestListener listener) {
		listeners.add(listener);
	}

	public void removeRequestListener(RequestListener listener) {
		listeners.remove(listener);
	}

	/** Host side: runs the listeners before a request is handled. */
	public void beforeRequest() {
		for (RequestListener listener : listeners) {
			listener.beforeRequest();
		}
	}
}
