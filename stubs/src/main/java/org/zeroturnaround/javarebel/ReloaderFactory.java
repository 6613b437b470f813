// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's reloader, here its own factory. */
public class ReloaderFactory {
	private static final ReloaderFactory INSTANCE = new ReloaderFactory();
	public final List<ClassEventListener> listeners = new CopyOnWriteArrayList<>();

	public static ReloaderFactory getInstance() {
		return INSTANCE;
	}

	public void addClassReloadListener(ClassEventListener listener) {
		listeners.add(listener);
	}

	public void removeClassReloadListener(ClassEventListener listener) {
		listeners.remove(listener);
	}

	/** Returns when no reload is being delivered: reloaded holds the same lock. */
	public synchronized void waitForReload() {
	}

	/** Host side: tells the listeners that klass was reloaded. */
	public synchronized void reloaded(Class<?> klass) {
		for (ClassEventListener listener : listeners) {
			listener.onClassEvent(ClassEventListener.EVENT_RELOADED, klass);
		}
	}
}
