package org.zeroturnaround.jrebel.vaadin;

import java.net.URI;

/**
 * HotswapperListener makes every onJrHotswap call with getJrClassLoader() as the thread context
 * class loader.
 */
public interface JrHotswapper {

    /** Check if the Vaadin service is destroyed. */
    boolean isJrServiceDestroyed();

    /** @return get the classloader that the hotswapper is associated with. */
    ClassLoader getJrClassLoader();

    /** Notifies the hotswapper of a reloaded class. */
    void onJrHotswap(Class<?> klass);

    /** Notifies the hotswapper of new classes. */
    void onJrHotswap(String[] classNames);

    /** Notifies the hotswapper of changed resources. */
    void onJrHotswap(URI[] resources);

}
