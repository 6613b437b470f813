// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public class LoggerFactory {

	public static Logger getLogger(String name) {
		return new Logger(name);
	}
}
