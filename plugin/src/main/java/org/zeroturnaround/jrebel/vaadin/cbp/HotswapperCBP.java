/*
 * Rewrites a class's bytecode so that it implements JrHotswapper, with each added method
 * delegating to the class's own members. Javassist compiles every method body from source against
 * the processed class, so that class must already declare serviceDestroyed, vaadinService,
 * onHotswapInternal and onHotswap.
 */
package org.zeroturnaround.jrebel.vaadin.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.vaadin.JrHotswapper;

public class HotswapperCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        // lets the generated method bodies refer to HashSet and URI without qualification
        cp.importPackage("java.util");
        cp.importPackage("java.net");

        // cp.get throws if JrHotswapper cannot be found through the pool.
        ctClass.addInterface(cp.get(JrHotswapper.class.getName()));

        // Compiled against ctClass, so a missing field or method makes CtMethod.make throw and
        // processing fail.
        ctClass.addMethod(CtMethod.make(""
                + "public boolean isJrServiceDestroyed() {"
                + "  return serviceDestroyed;"
                + "}", ctClass));

        ctClass.addMethod(CtMethod.make(""
                + "public ClassLoader getJrClassLoader() {"
                + "  return vaadinService.getClassLoader();"
                + "}", ctClass));

        // Javassist's compiler does not autobox, so the flag is passed as a Boolean object rather
        // than a literal.
        ctClass.addMethod(CtMethod.make(""
                + "public void onJrHotswap(Class changed) {"
                + "  HashSet hs = new HashSet();"
                + "  hs.add(changed);"
                + "  onHotswapInternal(hs, Boolean.TRUE);"
                + "}", ctClass));

        ctClass.addMethod(CtMethod.make(""
                + "public void onJrHotswap(String[] newClasses) {"
                + "  onHotswap(newClasses, Boolean.FALSE);"
                + "}", ctClass));

        // Empty arrays fill the other two URI arguments.
        ctClass.addMethod(CtMethod.make(""
                + "public void onJrHotswap(URI[] dirtyResource) {"
                + "  onHotswap(dirtyResource, new URI[0], new URI[0]);"
                + "}", ctClass));
    }

}
