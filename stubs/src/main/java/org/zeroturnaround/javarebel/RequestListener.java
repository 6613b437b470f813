// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public interface RequestListener {

	void beforeRequest();

	default int priority() {
		return 0;
	}
}
