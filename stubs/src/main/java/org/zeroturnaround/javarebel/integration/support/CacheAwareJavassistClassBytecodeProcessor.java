// Stand-in for the host's API.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

/** Changes a class as it loads. This host caches no result, so it asks for no caching policy. */
public abstract class CacheAwareJavassistClassBytecodeProcessor {

	public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

	/** @return what a cached result is keyed on, or null for no caching */
	protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
		return null;
	}

	/** Host side: process with a class pool that sees what cl sees. */
	public byte[] process(ClassLoader cl, String className, byte[] bytecode) throws Exception {
		ClassPool cp = new ClassPool();
		cp.appendClassPath(new LoaderClassPath(cl));
		CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
		process(cp, cl, ctClass);
		return ctClass.toBytecode();
	}

	public record CachingPolicy(String key) {

		/** A result that depends on which of these classes the pool has. */
		public static CachingPolicy keyOnClasses(ClassPool cp, String[] classNames) {
			StringBuilder key = new StringBuilder();
			for (String className : classNames) {
				key.append(className).append(JavassistUtil.hasClass(cp, className));
			}
			return new CachingPolicy(key.toString());
		}
	}
}
