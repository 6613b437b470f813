/*
 * Interface that patched classes implement to hand out their BrowserLiveReload.
 */
package org.zeroturnaround.jrebel.vaadin;

import com.vaadin.flow.internal.BrowserLiveReload;

public interface JrVaadinService {

  BrowserLiveReload getBrowserLiveReload();

}
