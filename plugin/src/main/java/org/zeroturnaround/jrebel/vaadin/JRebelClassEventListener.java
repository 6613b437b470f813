package org.zeroturnaround.jrebel.vaadin;

import com.vaadin.flow.internal.BrowserLiveReload;
import com.vaadin.flow.internal.BrowserLiveReloadAccess;
import com.vaadin.flow.server.VaadinService;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;

/**
 * Reloads the browser after every class reload, for Vaadin versions without a Hotswapper.
 */
public class JRebelClassEventListener implements ClassEventListener {
	private static final Logger log = LoggerFactory.getLogger(VaadinLiveReloadPlugin.PRODUCT_PREFIX);
	private final VaadinService service;

	private JRebelClassEventListener(VaadinService service) {
		this.service = service;
	}

	/**
	 * The Vaadin context keeps the listener alive; the reloader only holds it weakly, so it goes
	 * with the context. It is removed when the service is destroyed.
	 */
	public static void registerInVaadinContext(VaadinService service) {
		JRebelClassEventListener listener = new JRebelClassEventListener(service);
		ClassEventListener weakCel = WeakUtil.weakCEL(listener);
		service.getContext().setAttribute(JRebelClassEventListener.class, listener);
		ReloaderFactory.getInstance().addClassReloadListener(weakCel);
		service.addServiceDestroyListener(event -> {
			log.info("removing {} for {}", JRebelClassEventListener.class.getName(), event.getSource());
			ReloaderFactory.getInstance().removeClassReloadListener(weakCel);
		});
		log.info("added {} for {}", listener, service);
	}

	@Override
	public void onClassEvent(int eventType, Class<?> klass) {
		// A service that VaadinServiceCBP did not patch has the older accessor only.
		BrowserLiveReload liveReload = service instanceof JrVaadinService
				? ((JrVaadinService) service).getBrowserLiveReload()
				: new BrowserLiveReloadAccess().getLiveReload(service);
		if (liveReload != null) {
			log.info("Triggering Vaadin browser reload for {}", klass.getName());
			liveReload.reload();
		} else {
			log.info("Browser reload suppressed.");
		}
	}
}
