/*
 * Tests the unparent service's build and process steps, which TestPlatform.call invokes by name
 * against the model loaded before each test. The all-or-nothing path builds operations from an
 * array of instance ids and then processes them with the same context. The one-by-one path also
 * passes two fresh Context objects to the processing step. After processing, each test shuts the
 * context down and reads Store.connections to see which instances are gone.
 */
package com.lanvebex.product.rest.authoring;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.common.services.utility.BadRequestException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

class serviceUnparentTest {
	private Context context;

	@BeforeEach
	void behindTheLicenceCheck() throws Exception {
		TestPlatform.loadModel();
		// Fills the service's static _cnxAuthoringServices field from AuthoringServicesProvider
		// before any operation is built, so each test starts with it set.
		TestPlatform.setStatic(serviceUnparent.class, "_cnxAuthoringServices", AuthoringServicesProvider.getConnectionAuthoringServices());
		context = TestPlatform.openContext();
	}

	/**
	 * Builds one-by-one operations from a JSON array of instance ids and processes them with the
	 * shared context plus two new Context objects. It builds the result and closes the context, so
	 * callers only inspect the output and the Store.
	 */
	private JsonObject oneByOne(String json) throws Exception {
		Object operations = call(serviceUnparent.class, "_buildOperations_OneByOne", context, array(json));
		JsonObject out = ((JsonObjectBuilder) call(serviceUnparent.class, "_process_OneByOne", context, new Context(), new Context(), operations))
				.build();
		// The shutdown comes after the result is built, so the caller's assertions on
		// Store.connections see the state left once the context is closed.
		context.shutdown();
		return out;
	}

	@Test
	void unparentRemovesTheInstances() throws Exception {
		Object operations = call(serviceUnparent.class, "_buildOperations_AllOrNothing", context, array("[\"bike-wheel1\",\"bike-wheel2\"]"));
		JsonObject out = ((JsonObjectBuilder) call(serviceUnparent.class, "_process_AllOrNothing", context, operations)).build();
		context.shutdown();

		// A success status with both bike-wheel1 and bike-wheel2 gone from Store.connections shows
		// the whole batch was applied.
		assertEquals("success", out.getString("status"));
		assertNull(Store.connections.get("bike-wheel1"));
		assertNull(Store.connections.get("bike-wheel2"));
	}

	@Test
	void allOrNothingRefusesAnUnknownInstanceOrAnEmbeddedComponent() {
		assertEquals("Input parameters are not valid", assertThrows(BadRequestException.class,
				() -> call(serviceUnparent.class, "_buildOperations_AllOrNothing", context, array("[\"bike-wheel1\",\"unknown\"]"))).getMessage());
		assertEquals("Embedded Component not supported", assertThrows(BadRequestException.class,
				() -> call(serviceUnparent.class, "_buildOperations_AllOrNothing", context, array("[\"frame-chip\"]"))).getMessage());
	}

	@Test
	void oneByOneRemovesTheOthersAndReportsAnUnknownInstance() throws Exception {
		JsonObject out = oneByOne("[\"bike-wheel1\",\"unknown\",\"bike-wheel2\"]");

		// The overall status stays success even though the middle id is unknown. The failure is
		// the first entry of results and carries the id and its message, while both known wheels
		// are still removed.
		assertEquals("success", out.getString("status"));
		JsonObject failure = out.getJsonArray("results").getJsonObject(0);
		assertEquals("unknown", failure.getString("instance"));
		assertEquals("Input parameters are not valid", failure.getJsonArray("messages").getString(0));
		assertNull(Store.connections.get("bike-wheel1"));
		assertNull(Store.connections.get("bike-wheel2"));
	}

	@Test
	void oneByOneReplaysWithoutTheInstanceThatCannotBeRemoved() throws Exception {
		JsonObject out = oneByOne("[\"bike-wheel1\",\"wheela-tire\"]");

		assertEquals("success", out.getString("status"));
		// wheela-tire is reported in results and stays in Store.connections, while bike-wheel1 is
		// removed, so one instance that fails does not hold back the others.
		assertEquals("wheela-tire", out.getJsonArray("results").getJsonObject(0).getString("instance"));
		assertNull(Store.connections.get("bike-wheel1"));
		assertNotNull(Store.connections.get("wheela-tire"));
	}
}
