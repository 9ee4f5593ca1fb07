/*
 * Tests replacing an instance by an instance of another reference through private steps of
 * serviceReplace, past the licence check. Operations are built first and then processed. In
 * all-or-nothing mode one invalid entry aborts every other; in one-by-one mode each replacement
 * stands alone and a second context replays the ones that succeeded. The tests read the stub store
 * after shutting the contexts down.
 */
package com.lanvebex.product.rest.authoring;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

class serviceReplaceTest {
	private Context context;

	@BeforeEach
	void behindTheLicenceCheck() throws Exception {
		TestPlatform.loadModel();
		TestPlatform.setStatic(serviceReplace.class, "_cnxAuthoringServices", AuthoringServicesProvider.getConnectionAuthoringServices());
		context = TestPlatform.openContext();
	}

	/**
	 * Turns id pairs into replacement objects, so ("bike-wheel1", "wheel-b") gives
	 * [{"instance":"bike-wheel1","isInstanceOf":"wheel-b"}]; the count must be even, or the last
	 * pair reads past the array.
	 */
	private static JsonArray replacements(String... instanceReferencePairs) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < instanceReferencePairs.length; i += 2)
			json.append(i == 0 ? "" : ",").append("{\"instance\":\"").append(instanceReferencePairs[i]).append("\",\"isInstanceOf\":\"")
					.append(instanceReferencePairs[i + 1]).append("\"}");
		return array("[" + json + "]");
	}

	@Test
	void replaceMakesTheInstanceOfTheNewReferenceInPlace() throws Exception {
		// Both steps are private and reached by name through call, and the built operations are
		// passed on as an opaque object.
		Object operations = call(serviceReplace.class, "_buildOperations_AllOrNothing", context, replacements("bike-wheel1", "wheel-b"));
		JsonObject out = ((JsonObjectBuilder) call(serviceReplace.class, "_process_AllOrNothing", context, operations)).build();
		context.shutdown();

		assertEquals("success", out.getString("status"));
		// The new instance links bike to wheel-b and keeps the old external id and the second
		// place among bike's children, while the old instance is removed.
		Store.Conn instance = Store.connections.get(out.getJsonArray("results").getJsonObject(0).getString("newInstance"));
		assertEquals("bike", instance.from);
		assertEquals("wheel-b", instance.to);
		assertEquals("Wheel.1", instance.values.get("PLMInstance.PLM_ExternalID"));
		assertEquals(1, Store.objects.get("bike").listChildren().indexOf(instance));
		assertNull(Store.connections.get("bike-wheel1"));
	}

	@Test
	void allOrNothingAbortsTheOthersWhenOneIsInvalid() throws Exception {
		// The middle pair names an unknown instance, so it alone is invalid, the other two are
		// aborted, and bike-wheel1 still points to wheel-a.
		Object operations = call(serviceReplace.class, "_buildOperations_AllOrNothing", context,
				replacements("bike-wheel1", "wheel-b", "unknown", "wheel-b", "bike-wheel2", "wheel-b"));
		JsonObject out = ((JsonObjectBuilder) call(serviceReplace.class, "_process_AllOrNothing", context, operations)).build();

		assertEquals("failure", out.getString("status"));
		JsonArray results = out.getJsonArray("results");
		assertEquals("Operation aborted", results.getJsonObject(0).getJsonArray("messages").getString(0));
		assertEquals("Input parameters are not valid", results.getJsonObject(1).getJsonArray("messages").getString(0));
		assertEquals("Operation aborted", results.getJsonObject(2).getJsonArray("messages").getString(0));
		assertEquals("wheel-a", Store.connections.get("bike-wheel1").to);
	}

	@Test
	void oneByOneReplaysTheReplacementsThatSucceeded() throws Exception {
		// The second context is handed to the process step for the replay, and both contexts are
		// shut down before the store is read.
		Context replay = new Context();
		Object operations = call(serviceReplace.class, "_buildOperations_OneByOne", context, replacements("bike-wheel1", "wheel-b", "wheela-tire", "fitting"));
		JsonObject out = ((JsonObjectBuilder) call(serviceReplace.class, "_process_OneByOne", context, replay, operations)).build();
		context.shutdown();
		replay.shutdown();

		// One by one, the overall status stays success though one entry failed, and the failed
		// entry leaves wheela-tire pointing to tire.
		assertEquals("success", out.getString("status"));
		JsonArray results = out.getJsonArray("results");
		assertEquals("wheel-b", Store.connections.get(results.getJsonObject(0).getString("newInstance")).to);
		assertEquals("failure", results.getJsonObject(1).getString("status"));
		assertEquals("tire", Store.connections.get("wheela-tire").to);
	}

	@Test
	void anEmbeddedComponentIsNotReplaced() {
		// Built directly, the operation is invalid at once because chip is an embedded component,
		// and its error holds the refusal message.
		ReplaceOperation operation = new ReplaceOperation(context, replacements("bike-frame", "chip").getJsonObject(0),
				com.lanvebex.product.common.services.utility.ProductResources.getInstance(), false);

		assertFalse(operation.isValid());
		assertEquals("Embedded Component not supported", operation.getError().build().getJsonArray("messages").getString(0));
	}
}
