/*
 * Defines the JRebel plugin for Vaadin live reload. During preinit it attaches bytecode processors
 * to Vaadin's live-reload, service and hotswapper classes. checkDependencies decides whether
 * Vaadin is present, and the getters give the plugin's id, name and description.
 */
package org.zeroturnaround.jrebel.vaadin;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.vaadin.cbp.BrowserLiveReloadImplCBP;
import org.zeroturnaround.jrebel.vaadin.cbp.HotswapperCBP;
import org.zeroturnaround.jrebel.vaadin.cbp.VaadinServiceCBP;

public class VaadinLiveReloadPlugin implements Plugin {
	/**
	 * Logger name shared by HotswapperListener and JRebelInitializer, so all their output appears
	 * under one prefix.
	 */
	public static final String PRODUCT_PREFIX = "VaadinLiveReload";

	/**
	 * Setup integration points when this plugin is enabled.
	 */
	@Override
	public void preinit() {
		Integration integration = IntegrationFactory.getInstance();
		ClassLoader cl = VaadinLiveReloadPlugin.class.getClassLoader();

		// One processor instance is shared by both class names.
		integration.addIntegrationProcessor(
				cl,
				new String[] { 
						"com.vaadin.flow.internal.BrowserLiveReloadImpl",
						"com.vaadin.base.devserver.DebugWindowConnection"},
				new BrowserLiveReloadImplCBP());
		integration.addIntegrationProcessor(
				cl,
				"com.vaadin.flow.server.VaadinService",
				new VaadinServiceCBP());
		// Covers the same two Hotswapper class names that JRebelInitializer probes at runtime.
		integration.addIntegrationProcessor(
				cl,
				new String[] {
						"com.vaadin.flow.hotswap.Hotswapper",
						"com.vaadin.base.devserver.hotswap.Hotswapper"
				},
				new HotswapperCBP());
	}

	/**
	 * Returns true if any one of the three Vaadin class resources is found.
	 */
	@Override
	public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
		// Check for Vaadin livereload
		return crs.getClassResource("com.vaadin.flow.internal.BrowserLiveReloadAccess") != null
				|| crs.getClassResource("com.vaadin.flow.internal.BrowserLiveReloadAccessor") != null
				|| crs.getClassResource("com.vaadin.base.devserver.hotswap.Hotswapper") != null;
	}

	@Override
	public String getId() {
		return "vaadin_livereload_plugin";
	}

	@Override
	public String getName() {
		return "Vaadin Livereload plugin";
	}

	@Override
	public String getDescription() {
		return "<li>Reloads Vaadin's browser state.</li>";
	}

	/**
	 * Author and website are deliberately left empty (null).
	 */
	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public String getWebsite() {
		return null;
	}

}
