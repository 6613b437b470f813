// Stand-in for the host's API.
package org.zeroturnaround.javarebel.watcher;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class DirWatcher {
	private final File root;
	private final FileFilter filter;
	private Map<String, Long> seen;

	private DirWatcher(File root, FileFilter filter) {
		this.root = root;
		this.filter = filter;
		this.seen = scan();
	}

	/** @param filter null for all files */
	public static DirWatcher make(File root, FileFilter filter) {
		return new DirWatcher(root, filter);
	}

	public File getRoot() {
		return root;
	}

	/** @return the paths, relative to the root with '/', of files added or modified since the last call */
	public synchronized Set<String> getAddedOrChangedPaths() {
		Map<String, Long> now = scan();
		Set<String> changed = new HashSet<>();
		now.forEach((path, modified) -> {
			if (!modified.equals(seen.get(path))) {
				changed.add(path);
			}
		});
		seen = now;
		return changed;
	}

	private Map<String, Long> scan() {
		Map<String, Long> files = new HashMap<>();
		Path base = root.toPath();
		try (Stream<Path> paths = Files.walk(base)) {
			paths.map(Path::toFile)
					.filter(f -> f.isFile() && (filter == null || filter.accept(f)))
					.forEach(f -> files.put(base.relativize(f.toPath()).toString().replace(File.separatorChar, '/'), f.lastModified()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return files;
	}
}
