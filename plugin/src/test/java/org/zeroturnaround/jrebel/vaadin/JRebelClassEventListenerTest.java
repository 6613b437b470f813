/*
 * Registers a JRebelClassEventListener for a fake service, forces a garbage collection, fires one
 * class-reload event and expects exactly one browser reload. The fake context stores attributes in
 * a map held by the service, and that map is what keeps the weakly registered listener alive.
 */
package org.zeroturnaround.jrebel.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.flow.internal.BrowserLiveReload;
import com.vaadin.flow.server.VaadinContext;
import com.vaadin.flow.server.VaadinServletService;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zeroturnaround.javarebel.ReloaderFactory;

class JRebelClassEventListenerTest {

	@Test
	void reloadsTheBrowserOnAClassEvent() {
		Service service = new Service();
		JRebelClassEventListener.registerInVaadinContext(service);
		// Runs before the event to show that the listener survives collection because the context
		// attribute refers to it; System.gc is only a request to collect.
		System.gc();
		ReloaderFactory.getInstance().reloaded(String.class);
		assertEquals(1, service.reloads);
	}

	/**
	 * Implements JrVaadinService, so onClassEvent takes the getBrowserLiveReload branch rather
	 * than BrowserLiveReloadAccess.
	 */
	static class Service extends VaadinServletService implements JrVaadinService {
		final Map<Object, Object> attributes = new HashMap<>();
		int reloads;

		@Override
		public VaadinContext getContext() {
			// Any call on this context is treated as setAttribute(key, value) and stored in the
			// map.
			return (VaadinContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { VaadinContext.class },
					(proxy, method, args) -> attributes.put(args[0], args[1]));
		}

		@Override
		public BrowserLiveReload getBrowserLiveReload() {
			// A new proxy on each call, but the count lives on the service; only reload is
			// counted, and other methods return null.
			return (BrowserLiveReload) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BrowserLiveReload.class },
					(proxy, method, args) -> method.getName().equals("reload") ? reloads++ : null);
		}
	}
}
