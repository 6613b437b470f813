/*
 * Registers a HotswapperListener for a proxy JrHotswapper whose class loader reads a temporary
 * directory, and records each reported argument together with the context class loader in effect
 * at that moment. The test checks that a reload event is passed on, that files added or changed in
 * the directory are reported on the next request and only once, and that a destroyed service
 * leaves every listener count as it was before registration.
 */
package org.zeroturnaround.jrebel.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;

class HotswapperListenerTest {
	@TempDir
	File dir;
	volatile boolean destroyed;
	final List<Object> reported = new ArrayList<>();
	final List<ClassLoader> contextLoaders = new ArrayList<>();

	@Test
	void reportsReloadedNewAndChangedFilesUntilTheServiceIsDestroyed() throws Exception {
		ReloaderFactory reloader = ReloaderFactory.getInstance();
		RequestIntegrationFactory requests = RequestIntegrationFactory.getInstance();
		// Listener counts taken before registering, to be compared at the end.
		List<Integer> registered = registered();
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() });
		// The proxy answers isJrServiceDestroyed from the flag and getJrClassLoader with the
		// directory loader; any other call counts as a report, and an array argument is flattened
		// into its elements.
		HotswapperListener.register(Optional.of((JrHotswapper) Proxy.newProxyInstance(loader, new Class<?>[] { JrHotswapper.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "isJrServiceDestroyed" -> destroyed;
					case "getJrClassLoader" -> loader;
					default -> {
						contextLoaders.add(Thread.currentThread().getContextClassLoader());
						yield reported.addAll(args[0] instanceof Object[] all ? List.of(all) : List.of(args[0]));
					}
				})));

		reloader.reloaded(String.class);
		assertEquals(List.of(String.class), reported);
		assertEquals(List.of(loader), contextLoaders);
		// After these three touches, the next request reports String.class as the already loaded
		// class, a.txt as its URI, and the unknown demo/Added.class by its name, demo.Added.
		touch("java/lang/String.class", 1000);
		touch("demo/Added.class", 1000);
		touch("a.txt", 1000);
		requests.beforeRequest();
		assertEquals(List.of(String.class, new File(dir, "a.txt").toURI(), "demo.Added"), reported);
		// Moving the time from 1000 to 2000 changes the file again, yet no new report is expected
		// for a class that was only reported as added.
		touch("demo/Added.class", 2000);
		requests.beforeRequest();
		assertEquals(3, reported.size());

		// With the flag set, the next reload event makes the listener unregister everything, and
		// the counts return to the values from the start.
		destroyed = true;
		reloader.reloaded(String.class);
		assertEquals(registered, registered());
	}

	private static List<Integer> registered() {
		return List.of(ReloaderFactory.getInstance().listeners.size(), RequestIntegrationFactory.getInstance().listeners.size(),
				IntegrationFactory.getInstance().destructionListeners.size());
	}

	/**
	 * A fixed time instead of the current one keeps the change detection deterministic: 1000 and
	 * 2000 always differ.
	 */
	private void touch(String path, long modified) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		file.setLastModified(modified);
	}
}
