// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {

	/** @return the class file, or null */
	URL getClassResource(String className);
}
