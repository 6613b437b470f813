// Stand-in for the host's API.
package org.zeroturnaround.javarebel.watcher;

import java.io.File;
import java.io.FileFilter;

import org.zeroturnaround.javarebel.RebelSource;

public class RebelSourcePathFilter implements FileFilter {
	private final File dir;

	public RebelSourcePathFilter(RebelSource source) {
		dir = source.getDir();
	}

	@Override
	public boolean accept(File file) {
		return file.toPath().startsWith(dir.toPath());
	}
}
