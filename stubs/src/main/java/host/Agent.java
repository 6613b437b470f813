// Stand-in for the host: a Java agent whose argument is a plugin jar.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.jar.JarFile;

import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

public class Agent {

	public static void premain(String pluginJar, Instrumentation inst) throws Exception {
		JarFile jar = new JarFile(pluginJar);
		inst.appendToSystemClassLoaderSearch(jar);
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		Plugin plugin = (Plugin) cl.loadClass(jar.getManifest().getMainAttributes().getValue("JavaRebel-Plugin"))
				.getDeclaredConstructor().newInstance();
		boolean enabled = plugin.checkDependencies(cl, name -> cl.getResource(name.replace('.', '/') + ".class"));
		System.out.println(plugin.getName() + (enabled ? " enabled" : " disabled"));
		if (!enabled) {
			return;
		}
		plugin.preinit();
		inst.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytecode) {
				try {
					return IntegrationFactory.getInstance().process(loader, className.replace('/', '.'), bytecode);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		});
	}
}
