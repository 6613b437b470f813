// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

/** Prints to standard output, {} replaced by the arguments; a trailing Throwable with its stack. */
public class Logger {
	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void info(String message, Object... args) {
		log("INFO", message, args);
	}

	/**
	 * Same as info in this stub; the host also echoes the message to the console, not only to its
	 * log.
	 */
	public void infoEcho(String message, Object... args) {
		log("INFO", message, args);
	}

	public void warn(String message, Object... args) {
		log("WARN", message, args);
	}

	public void error(String message, Object... args) {
		log("ERROR", message, args);
	}

	public void trace(String message, Object... args) {
		log("TRACE", message, args);
	}

	public StopWatch createStopWatch(String name) {
		return new StopWatch(this, name);
	}

	private void log(String level, String message, Object[] args) {
		int count = args.length;
		Throwable thrown = count > 0 && args[count - 1] instanceof Throwable ? (Throwable) args[--count] : null;
		StringBuilder line = new StringBuilder("[" + name + "] " + level + " ");
		String rest = String.valueOf(message);
		for (int i = 0, at; i < count && (at = rest.indexOf("{}")) >= 0; i++) {
			line.append(rest, 0, at).append(args[i]);
			rest = rest.substring(at + 2);
		}
		System.out.println(line.append(rest).toString());
		if (thrown != null) {
			thrown.printStackTrace(System.out);
		}
	}
}
