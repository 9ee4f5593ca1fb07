/*
 * Feeds paths of the sample model to the get-operations-list service and checks what it plans:
 * instances to repoint to a newer revision, roots to add, and confirmations, along with the paths
 * expanded below their last node. Each path is a list of ids that starts at a root reference and
 * alternates between instance and reference.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.product.TestPlatform;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

// with "checkEditability":false, run does not check the licence itself (the route does)
class serviceGetOperationsListTest {
	@BeforeEach
	void loadModel() throws Exception {
		TestPlatform.loadModel();
	}

	/**
	 * Opens a transaction for each call and asserts the 200 status before parsing the entity.
	 */
	private static JsonObject operationsList(String pathsArray) throws Exception {
		Response response = serviceGetOperationsList.run(TestPlatform.openContext(), null,
				"{\"pathsArray\":" + pathsArray + ",\"checkEditability\":false}");
		assertEquals(200, response.getStatus());
		return json((String) response.getEntity());
	}

	@Test
	void anInstanceOfAnOldRevisionIsReplacedByTheLatest() throws Exception {
		// wheel-a has the newer revision wheel-b, so the instance bike-wheel1 under bike is listed
		// for replacement with both names, bike gets an "update" confirmation as the parent that
		// changes, and the returned path runs through wheel-b down to tire.
		JsonObject out = operationsList("[[\"bike\"],[\"bike\",\"bike-wheel1\",\"wheel-a\"]]");

		JsonObject replace = out.getJsonObject("operations").getJsonArray("replaceList").getJsonObject(0);
		assertEquals("bike", replace.getString("hasParent"));
		assertEquals("bike-wheel1", replace.getString("instance"));
		assertEquals("wheel-b", replace.getString("isInstanceOf"));
		assertEquals("Wheel A", replace.getString("oldName"));
		assertEquals("Wheel B", replace.getString("newName"));
		JsonObject confirmation = out.getJsonObject("operations").getJsonArray("confirmations").getJsonObject(0);
		assertEquals("bike", confirmation.getString("physicalid"));
		assertEquals("update", confirmation.getString("operation"));
		assertEquals(3, out.getJsonArray("loadedNodes").size());
		assertTrue(out.getJsonArray("pathsArray").contains(array("[\"bike\",\"bike-wheel1\",\"wheel-b\",\"wheelb-tire\",\"tire\"]")));
		assertEquals(1, out.getInt("structureLevel"));
	}

	@Test
	void aRootWithANewerRevisionIsAddedAsRoot() throws Exception {
		// A root with a newer revision is not replaced but added: wheel-b becomes a new root, and
		// the path is rewritten from it and expanded.
		JsonObject out = operationsList("[[\"wheel-a\"]]");

		assertEquals("[\"wheel-b\"]", out.getJsonObject("operations").getJsonArray("addRoot").toString());
		assertEquals("[[\"wheel-b\",\"wheelb-tire\",\"tire\"]]", out.getJsonArray("pathsArray").toString());
	}

	@Test
	void aLatestRevisionIsOnlyExpanded() throws Exception {
		// Nothing on this path has a newer revision, so no operation is planned and the path is
		// only extended down to chip.
		JsonObject out = operationsList("[[\"bike\",\"bike-frame\",\"frame\"]]");

		JsonObject operations = out.getJsonObject("operations");
		assertTrue(operations.getJsonArray("replaceList").isEmpty());
		assertTrue(operations.getJsonArray("addRoot").isEmpty());
		assertEquals("[[\"bike\",\"bike-frame\",\"frame\",\"frame-chip\",\"chip\"]]", out.getJsonArray("pathsArray").toString());
	}

	@Test
	void aPayloadWithoutPathsFails() throws Exception {
		// Without pathsArray the first message is "Missing input parameters"; the response status
		// is not asserted.
		Response response = serviceGetOperationsList.run(TestPlatform.openContext(), null, "{\"checkEditability\":false}");

		JsonArray messages = json((String) response.getEntity()).getJsonArray("messages");
		assertEquals("Missing input parameters", messages.getString(0));
	}
}
