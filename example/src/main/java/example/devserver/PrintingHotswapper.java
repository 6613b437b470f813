/*
 * Prints each set of classes that the dev-server hotswapper reports, marking them as redefined or
 * newly loaded.
 */
package example.devserver;

import com.vaadin.base.devserver.hotswap.VaadinHotswapper;
import com.vaadin.flow.server.VaadinService;

import java.util.Set;

/** Prints the classes that Vaadin's Hotswapper hands it. */
public class PrintingHotswapper implements VaadinHotswapper {

	@Override
	public boolean onClassLoadEvent(VaadinService service, Set<Class<?>> classes, boolean redefined) {
		System.out.println("VaadinHotswapper got " + classes + (redefined ? ", redefined" : ", new"));
		// Returning false asks Vaadin for no browser reload.
		return false;
	}
}
