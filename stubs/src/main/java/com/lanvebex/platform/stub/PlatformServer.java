// Stands in for the platform's web server: loads the model file into the store and serves the three applications.
package com.lanvebex.platform.stub;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.lanvebex.product.rest.common.ProductModeler;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

public class PlatformServer {
	public static void main(String[] args) throws Exception {
		Server server = start(Path.of(args.length > 0 ? args[0] : "stubs/sample-model.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving on " + server.getURI());
		server.join();
	}

	/** Starts serving on 127.0.0.1 (port 0: any free port). */
	public static Server start(Path model, int port) throws Exception {
		Store.load(model);
		ServletContextHandler handler = new ServletContextHandler();
		for (Class<? extends Application> app : List.of(ProductModeler.class,
				com.lanvebex.product.navigation.services.common.ApplicationConfig.class,
				com.lanvebex.product.factory.services.common.ApplicationConfig.class)) {
			String path = app.getAnnotation(ApplicationPath.class).value();
			handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplicationClass(app))), path + "/*");
		}
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(handler);
		server.start();
		return server;
	}
}
