// Stand-in for the host's API.
package org.zeroturnaround.javarebel.integration.util;

import javassist.ClassPool;

public class JavassistUtil {

	public static boolean hasClass(ClassPool cp, String className) {
		return cp.find(className) != null;
	}
}
