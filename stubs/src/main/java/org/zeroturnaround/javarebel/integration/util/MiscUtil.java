// Stand-in for the host's API.
package org.zeroturnaround.javarebel.integration.util;

public class MiscUtil {

	/** @return the context class loader before */
	public static ClassLoader setContextClassLoader(ClassLoader cl) {
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(cl);
		return previous;
	}

	public static String identityToString(Object o) {
		return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
	}
}
