/*
 * Patches a class's bytecode to implement JrVaadinService, answering with the live-reload object
 * BrowserLiveReloadAccessor finds for that instance. The patch applies only when the accessor
 * class exists in the pool, and cached results are keyed on that class.
 */
package org.zeroturnaround.jrebel.vaadin.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.vaadin.JrVaadinService;

public class VaadinServiceCBP extends CacheAwareJavassistClassBytecodeProcessor {

  private static final String BROWSER_LIVE_RELOAD_ACCESSOR = "com.vaadin.flow.internal.BrowserLiveReloadAccessor";

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    if (JavassistUtil.hasClass(cp, BROWSER_LIVE_RELOAD_ACCESSOR)) {
      // Lets the generated source name BrowserLiveReload and the accessor unqualified.
      cp.importPackage("com.vaadin.flow.internal");
      ctClass.addInterface(cp.get(JrVaadinService.class.getName()));
      // An empty Optional becomes null, so callers must check for null.
      ctClass.addMethod(CtMethod.make("public BrowserLiveReload getBrowserLiveReload() {  return BrowserLiveReloadAccessor.getLiveReloadFromService(this).orElse(null);}", ctClass));
    }
  }

  @Override
  protected CachingPolicy getCachingPolicy(ClassPool cp, ClassLoader cl) {
    return CachingPolicy.keyOnClasses(cp, new String[]{BROWSER_LIVE_RELOAD_ACCESSOR});
  }
}
