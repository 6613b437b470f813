/*
 * Starts an embedded Jetty server with a VaadinServlet on a free loopback port, then drives the
 * host's integration through scripted steps, each announced by a "==" line. The steps are a
 * class-reload event, a changed resource and a touched class file followed by one HTTP request, a
 * changed resource with no request, and a last reload event after the server has stopped. Every
 * request passes through BeforeRequest, which runs the host's request listeners before the servlet
 * context handles it. MainTest matches the printed lines in this order.
 */
package example;

import com.vaadin.base.devserver.BrowserLiveReloadAccessorImpl;
import com.vaadin.flow.di.LookupInitializer;
import com.vaadin.flow.internal.BrowserLiveReload;
import com.vaadin.flow.internal.BrowserLiveReloadAccessor;
import com.vaadin.flow.server.VaadinServlet;
import com.vaadin.flow.server.startup.LookupServletContainerInitializer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Callback;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;

/** A Vaadin application in development mode that does the host's part, one step at a time. */
public class Main {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port; server.getURI() later gives the address that
		// was actually bound.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setClassLoader(Main.class.getClassLoader());
		ServletHolder servlet = context.addServlet(VaadinServlet.class, "/*");
		// A positive init order creates the servlet when the server starts rather than on the
		// first request, so its service already exists when the live reload backend is printed
		// below.
		servlet.setInitOrder(1);
		context.addServletContainerInitializer(new LookupServletContainerInitializer(),
				LookupInitializer.class, BrowserLiveReloadAccessorImpl.class);
		// The context is wrapped so that the host's request listeners run first for every request.
		server.setHandler(new BeforeRequest(context));
		server.start();
		// Prints null when the service offers no live reload.
		System.out.println("Live reload backend: " + BrowserLiveReloadAccessor.getLiveReloadFromService(
				((VaadinServlet) servlet.getServlet()).getService()).map(BrowserLiveReload::getBackend).orElse(null));

		System.out.println("== Delivering a class-reload event for example.Main");
		// Plays the host's part after a class redefinition: every registered class listener is
		// told that Main was reloaded.
		ReloaderFactory.getInstance().reloaded(Main.class);

		// The location Main was loaded from; the writes below treat it as a directory.
		File classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		System.out.println("== Changing one.txt and touching Main$BeforeRequest.class, then requesting /favicon.ico");
		Files.writeString(new File(classes, "one.txt").toPath(), Instant.now().toString());
		// Only the modification time changes, so the class file looks changed without new
		// bytecode.
		new File(classes, "example/Main$BeforeRequest.class").setLastModified(System.currentTimeMillis());
		// getResponseCode sends the request, which passes through BeforeRequest; MainTest expects
		// 404 here.
		System.out.println("HTTP " + ((HttpURLConnection) server.getURI().resolve("favicon.ico").toURL().openConnection()).getResponseCode());

		System.out.println("== Changing two.txt and waiting for the background watcher, which looks every 5 seconds");
		Files.writeString(new File(classes, "two.txt").toPath(), Instant.now().toString());
		// No request is made during this wait, so only something running on its own schedule can
		// notice two.txt.
		Thread.sleep(7_000);

		System.out.println("== Stopping the server, then delivering one more class-reload event");
		// Stopping the server destroys the Vaadin service; MainTest expects a listener to log its
		// removal at this point.
		server.stop();
		ReloaderFactory.getInstance().reloaded(Main.class);
	}

	/** Runs the host's request listeners before the application handles a request. */
	static class BeforeRequest extends Handler.Wrapper {

		BeforeRequest(Handler handler) {
			super(handler);
		}

		@Override
		public boolean handle(Request request, Response response, Callback callback) throws Exception {
			// The listeners run before super.handle, so they see the changed files before the
			// application serves the request.
			RequestIntegrationFactory.getInstance().beforeRequest();
			return super.handle(request, response, callback);
		}
	}
}
