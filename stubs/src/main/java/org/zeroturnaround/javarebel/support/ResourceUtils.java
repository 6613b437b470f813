// Stand-in for the host's API.
package org.zeroturnaround.javarebel.support;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class ResourceUtils {

	/** @return the file that url points at; for a jar entry, the jar */
	public static File getFile(URL url) {
		String s = url.toString();
		return new File(URI.create(s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s));
	}
}
