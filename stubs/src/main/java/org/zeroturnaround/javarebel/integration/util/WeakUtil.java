// Stand-in for the host's API.
package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ClassLoaderDestructionListener;

public class WeakUtil {

	/** Forwards to target while it is reachable from elsewhere; so does weakCDL. */
	public static ClassEventListener weakCEL(ClassEventListener target) {
		WeakReference<ClassEventListener> ref = new WeakReference<>(target);
		return (eventType, klass) -> {
			ClassEventListener listener = ref.get();
			if (listener != null) {
				listener.onClassEvent(eventType, klass);
			}
		};
	}

	public static ClassLoaderDestructionListener weakCDL(ClassLoaderDestructionListener target) {
		WeakReference<ClassLoaderDestructionListener> ref = new WeakReference<>(target);
		return cl -> {
			ClassLoaderDestructionListener listener = ref.get();
			if (listener != null) {
				listener.onDestroy(cl);
			}
		};
	}
}
