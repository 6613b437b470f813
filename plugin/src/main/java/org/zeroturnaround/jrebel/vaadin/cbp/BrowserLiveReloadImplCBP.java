package org.zeroturnaround.jrebel.vaadin.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.vaadin.JRebelInitializer;

/**
 * The processed class must have the static field IDENTIFIER_CLASSES, the map of live reload
 * backends to the classes that identify them, or the inserted code does not compile.
 */
public class BrowserLiveReloadImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        // runs after the static initializer has filled the map
        ctClass.getClassInitializer().insertAfter(
                JRebelInitializer.class.getName() + ".patchJRebelPluginClassName(IDENTIFIER_CLASSES);");
    }

}
