/*
 * Checks the plugin from the host's side: dependency detection, which classes the registered
 * processors make refer to the plugin's types, how a missing accessor class leaves VaadinService
 * unpatched, and how the backend map is patched. A helper runs a class's bytecode through the
 * shared Integration and lists the classes the result refers to.
 */
package org.zeroturnaround.jrebel.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.vaadin.flow.internal.BrowserLiveReload.Backend;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;

class VaadinLiveReloadPluginTest {
	static final ClassLoader cl = VaadinLiveReloadPluginTest.class.getClassLoader();

	static {
		// Registers the processors with the shared Integration once, before any test runs; the
		// refs checks depend on this.
		new VaadinLiveReloadPlugin().preinit();
	}

	@Test
	void enabledOnlyWhereVaadinIs() {
		VaadinLiveReloadPlugin plugin = new VaadinLiveReloadPlugin();
		// The test loader sees the Vaadin classes, so the answer is true; the platform loader does
		// not see application classes, so the answer is false.
		assertTrue(plugin.checkDependencies(cl, classes(cl)));
		assertFalse(plugin.checkDependencies(cl, classes(ClassLoader.getPlatformClassLoader())));
	}

	@Test
	void hostRunsTheProcessorsThatPreinitRegisters() throws Exception {
		assertTrue(refs(cl, "com.vaadin.base.devserver.DebugWindowConnection").contains(JRebelInitializer.class.getName()));
		assertTrue(refs(cl, "com.vaadin.flow.server.VaadinService").contains(JrVaadinService.class.getName()));
		assertTrue(refs(cl, "com.vaadin.flow.hotswap.Hotswapper").contains(JrHotswapper.class.getName()));
	}

	@Test
	void vaadinServiceStaysUnpatchedWithoutTheAccessor() throws Exception {
		// Hides every resource whose name contains BrowserLiveReloadAccessor, while all other
		// resources still come from the test loader.
		ClassLoader withoutAccessor = new ClassLoader(cl) {
			@Override
			public URL getResource(String name) {
				return name.contains("BrowserLiveReloadAccessor") ? null : super.getResource(name);
			}
		};
		assertFalse(refs(withoutAccessor, "com.vaadin.flow.server.VaadinService").contains(JrVaadinService.class.getName()));
	}

	@Test
	void onlyAnExistingEntryOfTheBackendIsReplaced() {
		// An empty map stays empty. Given JREBEL→["old"] and HOTSWAP_AGENT→["other"], only JREBEL
		// becomes [JRebelInitializer's class name].
		EnumMap<Backend, List<String>> map = new EnumMap<>(Backend.class);
		JRebelInitializer.patchJRebelPluginClassName(map);
		assertTrue(map.isEmpty());
		map.put(Backend.JREBEL, List.of("old"));
		map.put(Backend.HOTSWAP_AGENT, List.of("other"));
		JRebelInitializer.patchJRebelPluginClassName(map);
		assertEquals(List.of(JRebelInitializer.class.getName()), map.get(Backend.JREBEL));
		assertEquals(List.of("other"), map.get(Backend.HOTSWAP_AGENT));
	}

	private static ClassResourceSource classes(ClassLoader cl) {
		// Maps a dotted class name to its class file, for example a.B to a/B.class.
		return name -> cl.getResource(name.replace('.', '/') + ".class");
	}

	/** The classes that a class refers to once the host has processed it as loader loads it. */
	private static Collection<String> refs(ClassLoader loader, String className) throws Exception {
		// The bytes always come from cl, but processing happens as loader would load the class, so
		// a loader that hides classes changes only what the processors can see.
		byte[] bytecode = cl.getResourceAsStream(className.replace('.', '/') + ".class").readAllBytes();
		bytecode = IntegrationFactory.getInstance().process(loader, className, bytecode);
		// Parses the processed bytes again and lists every class they refer to.
		return new ClassPool().makeClass(new ByteArrayInputStream(bytecode)).getRefClasses();
	}
}
