/*
 * Tests the create-instance service's processing steps, which TestPlatform.call invokes by name
 * with InsertOperations built from parent/child pairs. All-or-nothing takes one context and either
 * creates every instance or, on a failure, leaves Store.connections at its prior size. One-by-one
 * takes a second context as well and reports each operation separately in results. Outcomes are
 * checked through Store.objects and Store.connections. The InsertOperations fields _badRequest and
 * _cacheOfParents are read directly to test the input checks.
 */
package com.lanvebex.product.rest.instances;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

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

class createInstanceTest {
	private Context context;

	@BeforeEach
	void behindTheLicenceCheck() throws Exception {
		TestPlatform.loadModel();
		// Fills the service's static _cnxAuthoringServices field from AuthoringServicesProvider
		// before each test, so the processing steps start with it set.
		TestPlatform.setStatic(createInstance.class, "_cnxAuthoringServices", AuthoringServicesProvider.getConnectionAuthoringServices());
		context = TestPlatform.openContext();
	}

	/**
	 * Turns alternating parent and child names into a JSON array of
	 * {parent:{isInstanceOf},child:{isInstanceOf}} objects; for example
	 * ("bike","tire","frame","tire") gives two operations. The count must be even, since an odd
	 * one makes parentChildPairs[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	private InsertOperations operations(Context context, String... parentChildPairs) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < parentChildPairs.length; i += 2)
			json.append(i == 0 ? "" : ",").append("{\"parent\":{\"isInstanceOf\":\"").append(parentChildPairs[i])
					.append("\"},\"child\":{\"isInstanceOf\":\"").append(parentChildPairs[i + 1]).append("\"}}");
		return new InsertOperations(context, array("[" + json + "]"));
	}

	private boolean isChild(String parent, String instance) {
		// True when the instance id resolves in Store.connections to a connection found among the
		// parent's listed children.
		return Store.objects.get(parent).listChildren().contains(Store.connections.get(instance));
	}

	@Test
	void allOrNothingCreatesEveryInstance() throws Exception {
		JsonObject out = ((JsonObjectBuilder) call(createInstance.class, "_process_AllOrNothing", context,
				operations(context, "bike", "tire", "frame", "tire"))).build();
		context.shutdown();

		assertEquals("success", out.getString("status"));
		JsonArray results = out.getJsonArray("results");
		// Checks the exact name given to the first new instance, so a change in instance naming
		// fails here.
		assertEquals("Tire.3", results.getJsonObject(0).getString("instanceName"));
		assertTrue(isChild("bike", results.getJsonObject(0).getString("instance")));
		assertTrue(isChild("frame", results.getJsonObject(1).getString("instance")));
	}

	@Test
	void allOrNothingRefusesAnEmbeddedComponentChild() {
		BadRequestException refused = assertThrows(BadRequestException.class,
				() -> call(createInstance.class, "_process_AllOrNothing", context, operations(context, "bike", "chip")));
		assertEquals("Embedded Component not supported", refused.getMessage());
	}

	@Test
	void allOrNothingKeepsNothingWhenOneOperationFails() throws Exception {
		// Counting connections first lets the test prove that the tire inserted under bike by the
		// first operation was not kept once the second operation failed under wheel-a.
		int before = Store.connections.size();
		JsonObject out = ((JsonObjectBuilder) call(createInstance.class, "_process_AllOrNothing", context,
				operations(context, "bike", "tire", "wheel-a", "tire"))).build();
		context.shutdown();

		assertEquals("failure", out.getString("status"));
		// The failure output names the failing parent, and its first message mentions "released".
		assertEquals("wheel-a", out.getString("parent"));
		assertTrue(out.getJsonArray("messages").getString(0).contains("released"));
		assertEquals(before, Store.connections.size());
	}

	@Test
	void oneByOneReplaysTheOperationsThatSucceeded() throws Exception {
		Context replay = new Context();
		JsonObject out = ((JsonObjectBuilder) call(createInstance.class, "_process_OneByOne", context, replay,
				operations(context, "bike", "tire", "wheel-a", "tire", "frame", "tire"))).build();
		context.shutdown();
		replay.shutdown();

		assertEquals("success", out.getString("status"));
		JsonArray results = out.getJsonArray("results");
		assertTrue(isChild("bike", results.getJsonObject(0).getString("instance")));
		// Results keep input order, so the failed wheel-a operation sits in the middle between the
		// two that succeeded.
		assertEquals("failure", results.getJsonObject(1).getString("status"));
		assertTrue(isChild("frame", results.getJsonObject(2).getString("instance")));
		// After the run, wheel-a lists one child.
		assertEquals(1, Store.objects.get("wheel-a").listChildren().size());
	}

	@Test
	void oneByOneReportsAnEmbeddedComponentChildAndGoesOn() throws Exception {
		JsonObject out = ((JsonObjectBuilder) call(createInstance.class, "_process_OneByOne", context, new Context(),
				operations(context, "bike", "chip", "frame", "tire"))).build();

		JsonArray results = out.getJsonArray("results");
		// The embedded-component refusal becomes the first result's message, and the frame/tire
		// operation after it is still created.
		assertEquals("Embedded Component not supported", results.getJsonObject(0).getJsonArray("messages").getString(0));
		assertTrue(isChild("frame", results.getJsonObject(1).getString("instance")));
	}

	@Test
	void theClientTasksOfTheCommitAreReported() throws Exception {
		JsonObject allOrNothing = ((JsonObjectBuilder) call(createInstance.class, "_process_AllOrNothing",
				TestPlatform.openContextWithClientTask("all"), operations(context, "bike", "tire"))).build();
		JsonObject oneByOne = ((JsonObjectBuilder) call(createInstance.class, "_process_OneByOne",
				TestPlatform.openContextWithClientTask("check"), new Context(), operations(context, "bike", "tire"))).build();
		JsonObject replayed = ((JsonObjectBuilder) call(createInstance.class, "_process_OneByOne", context,
				TestPlatform.openContextWithClientTask("replay"), operations(context, "bike", "tire", "wheel-a", "tire"))).build();

		// Each run gives a client task to exactly one of its contexts, and clientTaskData echoes
		// only that task. Without a failure the tasks come from the first context; when the
		// wheel-a operation fails, only the second context's task is reported.
		assertEquals("[\"all\"]", allOrNothing.getJsonArray("clientTaskData").toString());
		assertEquals("[\"check\"]", oneByOne.getJsonArray("clientTaskData").toString());
		assertEquals("[\"replay\"]", replayed.getJsonArray("clientTaskData").toString());
	}

	@Test
	void aReplayOpensTheListedChildrenOnceEach() {
		InsertOperations checked = new InsertOperations(context, array("[{\"parent\":{\"isInstanceOf\":\"bike\",\"children\":[\"bike-frame\"]},"
				+ "\"child\":{\"isInstanceOf\":\"tire\"}}]"));
		// The operations are built again from the checked ones with a new Context, then the cached
		// parent's child list is checked.
		new InsertOperations(new Context(), checked);

		// The bike-frame child given in the input stays a single entry after the rebuild, with no
		// duplicate.
		assertEquals(List.of("bike-frame"), checked._cacheOfParents.get(0)._childInstanceIds);
	}

	@Test
	void invalidInputIsABadRequest() {
		assertEquals("Input parameter parent/isInstanceOf is not a product reference",
				operations(context, "bike-drawing", "tire")._badRequest.getMessage());
		assertEquals("Input parameter child/isInstanceOf is not a reference", operations(context, "bike", "nothing")._badRequest.getMessage());
		InsertOperations overwritten = new InsertOperations(context, array("[{\"parent\":{\"cacheId\":1,\"isInstanceOf\":\"bike\"},"
				+ "\"child\":{\"isInstanceOf\":\"tire\"}},{\"parent\":{\"cacheId\":1,\"isInstanceOf\":\"frame\"},\"child\":{\"isInstanceOf\":\"tire\"}}]"));
		// Two operations using cacheId 1 with different isInstanceOf values are refused.
		assertEquals("Input parameter parent/cacheId overwritten with new isInstanceOf", overwritten._badRequest.getMessage());
		InsertOperations cached = new InsertOperations(context, array("[{\"parent\":{\"cacheId\":1,\"isInstanceOf\":\"bike\"},"
				+ "\"child\":{\"isInstanceOf\":\"tire\"}},{\"parent\":{\"cacheId\":1},\"child\":{\"isInstanceOf\":\"frame\"}}]"));
		// The second operation gives only cacheId 1, so bike comes from the cache. There is no
		// error, only one cached parent, and hasError(1) is false.
		assertNull(cached._badRequest);
		assertEquals(1, cached._cacheOfParents.size());
		assertFalse(cached.hasError(1));
	}
}
