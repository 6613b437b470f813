/*
 * Runs when a Vaadin service starts and hooks JRebel into it. It looks up a Hotswapper class under
 * two package names and calls its static register(VaadinService) by reflection, then passes the
 * returned Optional to HotswapperListener.register. If neither class loads, it registers
 * JRebelClassEventListener on the service instead. It then reports whether dev-mode live reload is
 * enabled.
 */
package org.zeroturnaround.jrebel.vaadin;

import com.vaadin.flow.internal.BrowserLiveReload;
import com.vaadin.flow.server.ServiceInitEvent;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinServiceInitListener;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JRebelInitializer implements VaadinServiceInitListener {
	
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(VaadinLiveReloadPlugin.PRODUCT_PREFIX);

	@Override
	public void serviceInit(ServiceInitEvent event) {
		try {
			// The devserver package name is tried first; the flow package name is only the
			// fallback.
			Class<?> hotswapper = getHotswapper("com.vaadin.base.devserver.hotswap.Hotswapper");
			if (hotswapper == null) {
				hotswapper = getHotswapper("com.vaadin.flow.hotswap.Hotswapper");
			}
			if (hotswapper != null) {
				@SuppressWarnings("unchecked")
				var result = (Optional<JrHotswapper>) hotswapper.getDeclaredMethod("register", VaadinService.class).invoke(null, event.getSource());
				HotswapperListener.register(result);
			} else {
				log.info("Before Vaadin 25");
				JRebelClassEventListener.registerInVaadinContext(event.getSource());
			}
		} catch (Exception e) {
			log.warn("Hotswapper init failed with {}", e.getMessage(), e);
		}
		boolean devModeLiveReloadEnabled = event.getSource().getDeploymentConfiguration().isDevModeLiveReloadEnabled();
		if (devModeLiveReloadEnabled) {
			log.infoEcho("Vaadin Live Reload enabled.");
		} else {
    		log.infoEcho("Vaadin Live Reload available but disabled.");
		}
	}

	/**
	 * Returns null instead of throwing when the class cannot be loaded by this class's own loader.
	 */
	private static Class<?> getHotswapper(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			log.info("Not found: {}", className);
			return null;
		}
	}

	/**
	 * Only an existing JREBEL entry is replaced, with a one-element list naming this class; a
	 * missing entry is not added, and other backends are left as they are.
	 */
	public static void patchJRebelPluginClassName(EnumMap<BrowserLiveReload.Backend, List<String>> map) {
		if (map.containsKey(BrowserLiveReload.Backend.JREBEL)) {
			map.remove(BrowserLiveReload.Backend.JREBEL);
			map.put(BrowserLiveReload.Backend.JREBEL, Collections.singletonList(JRebelInitializer.class.getName()));
		}
	}

}
