// Stand-in for the host's API.
package org.zeroturnaround.javarebel.integration.generic;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.RequestListener;

public abstract class RequestListenerAdapter implements RequestListener {

	/** Forwards to this while it is reachable from elsewhere. */
	protected final RequestListener weak = weak(new WeakReference<>(this));

	@Override
	public void beforeRequest() {
	}

	private static RequestListener weak(WeakReference<RequestListener> ref) {
		return () -> {
			RequestListener listener = ref.get();
			if (listener != null) {
				listener.beforeRequest();
			}
		};
	}
}
