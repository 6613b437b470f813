// Stand-in for the host's API.
package org.zeroturnaround.javarebel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class Integration {
	private final Map<String, List<CacheAwareJavassistClassBytecodeProcessor>> processors = new ConcurrentHashMap<>();
	private final Map<ClassLoader, List<Object>> bound = Collections.synchronizedMap(new WeakHashMap<>());
	public final Map<ClassLoaderDestructionListener, ClassLoader> destructionListeners = new ConcurrentHashMap<>();

	/**
	 * This stub ignores cl and runs the processor for className in every class loader; the host
	 * scopes the registration to cl.
	 */
	public void addIntegrationProcessor(ClassLoader cl, String className, CacheAwareJavassistClassBytecodeProcessor processor) {
		processors.computeIfAbsent(className, k -> new CopyOnWriteArrayList<>()).add(processor);
	}

	public void addIntegrationProcessor(ClassLoader cl, String[] classNames, CacheAwareJavassistClassBytecodeProcessor processor) {
		for (String className : classNames) {
			addIntegrationProcessor(cl, className, processor);
		}
	}

	/** Keeps object reachable as long as cl is. */
	public void bindToClassLoader(ClassLoader cl, Object object) {
		bound.computeIfAbsent(cl, k -> new CopyOnWriteArrayList<>()).add(object);
	}

	/**
	 * This stub only stores the listener and never calls onDestroy, unlike the host, which calls
	 * it once cl is destroyed.
	 */
	public void addClassLoaderDestructionListener(ClassLoader cl, ClassLoaderDestructionListener listener) {
		destructionListeners.put(listener, cl);
	}

	public void removeClassLoaderDestructionListener(ClassLoaderDestructionListener listener) {
		destructionListeners.remove(listener);
	}

	/** No class directories are configured here, so plugins use the class path. */
	public RebelSource[] getRebelSources(ClassLoader cl) {
		return null;
	}

	/** Host side: the bytecode after the processors for className, or null when it has none. */
	public byte[] process(ClassLoader cl, String className, byte[] bytecode) throws Exception {
		List<CacheAwareJavassistClassBytecodeProcessor> registered = processors.get(className);
		if (registered == null) {
			return null;
		}
		for (CacheAwareJavassistClassBytecodeProcessor processor : registered) {
			bytecode = processor.process(cl, className, bytecode);
		}
		return bytecode;
	}
}
