package com.lanvebex.product;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.lanvebex.platform.stub.PlatformServer;
import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import matrix.db.ClientTask;
import matrix.db.Context;

/** Test helper: a fresh store from the sample model, the served applications, and the private steps of the services. */
public final class TestPlatform {
	private static final Path MODEL = Path.of("stubs/sample-model.json");
	/**
	 * One server is shared by every test in the JVM. It starts on the first call to serve and is
	 * never stopped; later calls reuse it.
	 */
	private static Server server;

	public static void loadModel() throws Exception {
		Store.load(MODEL);
	}

	/** A context with its transaction open, as the routes open it. */
	public static Context openContext() {
		Context context = new Context();
		Utils.openContext(context);
		return context;
	}

	/** A context with its transaction open whose commit brings a client task, as the platform's brings its messages. */
	public static Context openContextWithClientTask(String taskData) {
		// The subclass adds a task carrying taskData on every call to updateClientTasks, so tests
		// see the commit's client tasks without a real platform.
		Context context = new Context() {
			@Override
			public void updateClientTasks() {
				getClientTasks().add(new ClientTask(taskData));
			}
		};
		Utils.openContext(context);
		return context;
	}

	/** The base URL of the served applications, on a fresh store. */
	public static synchronized String serve() throws Exception {
		// Port 0 lets Jetty choose a free port, so the URL reads the real port back from the first
		// connector. The store is reloaded on every call, because a reused server would otherwise
		// keep the objects of earlier tests.
		if (server == null)
			server = PlatformServer.start(MODEL, 0);
		loadModel();
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/resources/product";
	}

	public static HttpResponse<String> send(String method, String url, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		// A new client is made for each request; nothing is kept between calls.
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	public static JsonObject json(String text) {
		return Json.createReader(new StringReader(text)).readObject();
	}

	public static JsonArray array(String text) {
		return Json.createReader(new StringReader(text)).readArray();
	}

	/** Calls a static method, private ones included, by name and number of arguments. */
	public static Object call(Class<?> type, String name, Object... args) throws Exception {
		// The first declared method with a matching name and argument count is used. Overloads
		// with the same count are not told apart by parameter type.
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				try {
					return method.invoke(null, args);
				} catch (InvocationTargetException e) {
					// The reflection wrapper is removed so tests can assert on the method's own
					// exception.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Sets a static field, as a service's run sets it after its licence check. */
	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver means only static fields work. The value stays set for later tests
		// until something sets it again.
		field.set(null, value);
	}
}
