// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

public class StopWatch {
	private final Logger log;
	private final String name;
	private final long start = System.nanoTime();

	StopWatch(Logger log, String name) {
		this.log = log;
		this.name = name;
	}

	public void stop() {
		log.trace("{} took {} ms", name, (System.nanoTime() - start) / 1_000_000);
	}
}
