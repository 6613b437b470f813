package org.zeroturnaround.jrebel.vaadin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ClassLoaderDestructionListener;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelSource;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.StopWatch;
import org.zeroturnaround.javarebel.integration.generic.RequestListenerAdapter;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;
import org.zeroturnaround.javarebel.support.ResourceUtils;
import org.zeroturnaround.javarebel.watcher.DirWatcher;
import org.zeroturnaround.javarebel.watcher.RebelSourcePathFilter;

/**
 * A listener for Vaadin Hotswapper calls.
 */
public class HotswapperListener extends RequestListenerAdapter
	implements ClassEventListener, ClassLoaderDestructionListener {
	private static final Logger log = LoggerFactory.getLogger(VaadinLiveReloadPlugin.PRODUCT_PREFIX);
	private final JrHotswapper hotswapper;
	/**
	 * The registries get these wrappers rather than this, and onDestroy removes the same
	 * instances, so they must stay fields and not be recreated.
	 */
	private final ClassEventListener weakCel = WeakUtil.weakCEL(this);
	private final ClassLoaderDestructionListener weakCdl = WeakUtil.weakCDL(this);
	private final Set<DirWatcher> watchers = new HashSet<>();
	/**
	 * Names of classes already known. A changed .class file is treated as a new class only the
	 * first time its name is seen. Synchronized because reload events, request threads and the
	 * watcher thread all touch it.
	 */
	private final Set<String> notNewClasses = Collections.synchronizedSet(new HashSet<>());

	private Thread resourceWatcher;

	/**
	 * Register a hotswapper listener that will react to class reloads
	 * and also check HttpRequests for changed resources (files)
	 *
	 * @param hotswapper the hotswapper to register, if present
	 */
	public static void register(Optional<JrHotswapper> hotswapper) {
		if (hotswapper.isPresent()) {
			new HotswapperListener(hotswapper.get());
		} else {
			log.info("Browser reload suppressed.");
		}
	}

	/**
	 * register keeps no reference, so after construction the instance is reachable only through
	 * the listeners and the thread registered here.
	 */
	private HotswapperListener(JrHotswapper hotswapper) {
		this.hotswapper = hotswapper;
		ReloaderFactory.getInstance().addClassReloadListener(weakCel);
		IntegrationFactory.getInstance().bindToClassLoader(hotswapper.getJrClassLoader(), this);
		IntegrationFactory.getInstance().addClassLoaderDestructionListener(hotswapper.getJrClassLoader(), weakCdl);
		// Add all class sources to directory watchers so we know when resources change
		for (ClassLoader cl = hotswapper.getJrClassLoader(); cl != null; cl = cl.getParent()) {
			RebelSource[] clSources = IntegrationFactory.getInstance().getRebelSources(cl);
			if (clSources != null) {
				for (RebelSource source : clSources) {
					watchers.add(DirWatcher.make(source.getDir(), new RebelSourcePathFilter(source)));
				}
			} else {
				// fallback to classpath roots
				try {
					// Only directory roots get a watcher; roots that are not directories, such as
					// jars, are skipped.
					Enumeration<URL> roots = cl.getResources("");
					while (roots.hasMoreElements()) {
						URL url = roots.nextElement();
						File f = ResourceUtils.getFile(url);
						if (f.isDirectory()) {
							watchers.add(DirWatcher.make(f, null));
						}
					}
				} catch (IOException e) {
					log.warn("Failed to get classpath roots for {}", MiscUtil.identityToString(cl), e);
				}
			}
		}
		// Register for requests
		RequestIntegrationFactory.getInstance().addRequestListener(weak);
		// Background thread to watch for resources
		resourceWatcher = new Thread(this::checkResourcesBackground);
		resourceWatcher.setName("rebel-vaadin-watcher-" + MiscUtil.identityToString(hotswapper.getJrClassLoader()));
		resourceWatcher.setDaemon(true);
		// Make sure the background thread does not hold a reference to the classloader
		resourceWatcher.setContextClassLoader(null);
		resourceWatcher.start();

		log.info("added {} for {}", this, MiscUtil.identityToString(hotswapper.getJrClassLoader()));
	}

	// Class reload listener

	@Override
	public void onClassEvent(int eventType, Class<?> klass) {
		// After the Vaadin service is gone, this unregisters everything instead of forwarding the
		// event.
		if (hotswapper.isJrServiceDestroyed()) {
			onDestroy(null);
			return;
		}
		// A reloaded class counts as known, so checkWatchers will not later report its .class file
		// as new.
		notNewClasses.add(klass.getName());
		// The hotswapper runs with its own loader as context, and the previous loader is restored
		// even if it throws.
		ClassLoader cl = MiscUtil.setContextClassLoader(hotswapper.getJrClassLoader());
		StopWatch sw = log.createStopWatch("Vaadin#Hotswapper#reload");
		try {
			hotswapper.onJrHotswap(klass);
		} finally {
			sw.stop();
			MiscUtil.setContextClassLoader(cl);
		}
	}

	// Request handling

	/**
	 * Checks watchers for changes and triggers hotswap (resource update) for changed entries.
	 * Resources are updated just before user requests.
	 */
	@Override
	public void beforeRequest() {
		checkResources(false);
	}

	/**
	 * Alternative for checking resources in background mode.
	 */
	void checkResourcesBackground() {
		try {
			while (!hotswapper.isJrServiceDestroyed()) {
				try {
					// The first check comes 5 seconds after start. The loop ends once the service
					// reports itself destroyed.
					Thread.sleep(5_000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				try {
					checkResources(true);
				} catch (RuntimeException e) {
					log.error("Issue from Vaadin hotswapper: {}", e.getMessage(), e);
				}
			}
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Checks for changed and new resources and calls the hotswapper when changed.
	 *
	 * @param background true for background checks
	 */
	private void checkResources(boolean background) {
		if (hotswapper.isJrServiceDestroyed()) {
			onDestroy(null);
			return;
		}
		Set<String> filteredChanged = new HashSet<>();
		Set<URI> dirtyResource = new HashSet<>();
		checkWatchers(filteredChanged, dirtyResource);
		// Only the background path waits for pending reloads. The second check adds into the same
		// sets, so both passes are reported together.
		if (background && (!dirtyResource.isEmpty() || !filteredChanged.isEmpty())) {
			// Wait for pending reloads before reporting anything
			ReloaderFactory.getInstance().waitForReload();
			// Check again after waiting
			checkWatchers(filteredChanged, dirtyResource);
		}
		// Changed resources are sent before new classes.
		if (!dirtyResource.isEmpty()) {
			log.info("Triggering Vaadin resources for {}", dirtyResource);
			ClassLoader cl = MiscUtil.setContextClassLoader(hotswapper.getJrClassLoader());
			StopWatch sw = log.createStopWatch("Vaadin#Hotswapper#resources");
			try {
				hotswapper.onJrHotswap(dirtyResource.toArray(new URI[dirtyResource.size()]));
			} finally {
				sw.stop();
				MiscUtil.setContextClassLoader(cl);
			}
		}
		if (!filteredChanged.isEmpty()) {
			log.info("Triggering Vaadin add for {}", filteredChanged);
			ClassLoader cl = MiscUtil.setContextClassLoader(hotswapper.getJrClassLoader());
			StopWatch sw = log.createStopWatch("Vaadin#Hotswapper#new");
			try {
				hotswapper.onJrHotswap(filteredChanged.toArray(new String[filteredChanged.size()]));
			} finally {
				sw.stop();
				MiscUtil.setContextClassLoader(cl);
			}
		}
	}

	/**
	 * Pick up changes from the watchers.
	 * @param filteredChanged Filtered new classes
	 * @param dirtyResource Other changed resources
	 */
	private void checkWatchers(Set<String> filteredChanged, Set<URI> dirtyResource) {
		StopWatch sw = log.createStopWatch("Vaadin#Hotswapper#checkWatchers");
		try {
			for (DirWatcher dw : watchers) {
				Set<String> allChanged = dw.getAddedOrChangedPaths();
				for (String s : allChanged) {
					if (s.endsWith(".class")) {
						// Separate tracking of new classes
						s = s.substring(0, s.length() - 6).replace('/', '.');
						// True only on first sight; later edits to the same class are left to
						// onClassEvent.
						if (notNewClasses.add(s)) {
							filteredChanged.add(s);
						}
					} else {
						// Just pick up all file changes
						log.trace("Changed: {}", s);
						// Watcher paths are relative to its root.
						dirtyResource.add(new File(dw.getRoot(), s).toURI());
					}
				}
			}
		} finally {
			sw.stop();
		}
	}

	// Destruction handling

	@Override
	public void onDestroy(ClassLoader cl) {
		// Can run more than once: from the destruction listener and from any call that finds the
		// service destroyed.
		log.info("removing {}", this);
		resourceWatcher = null;
		ReloaderFactory.getInstance().removeClassReloadListener(weakCel);
		RequestIntegrationFactory.getInstance().removeRequestListener(weak);
		IntegrationFactory.getInstance().removeClassLoaderDestructionListener(weakCdl);
		notNewClasses.clear();
	}

	@Override
	public int priority() {
		return -1000010;
	}
}
