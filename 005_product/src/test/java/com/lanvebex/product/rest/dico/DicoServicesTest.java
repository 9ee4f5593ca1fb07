/*
 * Tests the dico REST endpoints by sending POST requests to a server that TestPlatform.serve
 * starts before each test, then reading the JSON bodies. The disableecauthoring switch is state
 * shared across requests, so the after-each step sets it back to false. That keeps a test that
 * turns it on from affecting the next one.
 */
package com.lanvebex.product.rest.dico;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.json;
import static com.lanvebex.product.TestPlatform.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.rest.authoring.CcpOperations;

import jakarta.json.JsonArray;

import matrix.db.Context;

class DicoServicesTest {
	private String base;

	@BeforeEach
	void serve() throws Exception {
		base = TestPlatform.serve();
	}

	@AfterEach
	void enableEC() throws Exception {
		// Runs even when a test fails partway, so the flag never stays true for a later test.
		send("POST", base + "/dico/disableecauthoring", "{\"value\":\"false\"}");
	}

	@Test
	void typeHierarchyListsParentsNearestFirst() throws Exception {
		HttpResponse<String> response = send("POST", base + "/dico/gettypeshierarchy", "{\"types\":[\"Drawing\",\"VPMReference\",\"Unknown\"]}");

		assertEquals(200, response.statusCode());
		JsonArray types = json(response.body()).getJsonArray("types_hierarchies");
		// Results follow input order. Drawing lists VPMRepReference before PLMEntity, VPMReference
		// gives only PLMEntity, and the unknown type still gets an entry, with an empty hierarchy.
		assertEquals("Drawing", types.getJsonObject(0).getString("type"));
		assertEquals("[\"VPMRepReference\",\"PLMEntity\"]", types.getJsonObject(0).getJsonArray("hierarchy").toString());
		assertEquals("[\"PLMEntity\"]", types.getJsonObject(1).getJsonArray("hierarchy").toString());
		assertTrue(types.getJsonObject(2).getJsonArray("hierarchy").isEmpty());
	}

	@Test
	void typeHierarchyRefusesMissingOrEmptyTypes() throws Exception {
		HttpResponse<String> empty = send("POST", base + "/dico/gettypeshierarchy", "{\"types\":[]}");
		HttpResponse<String> missing = send("POST", base + "/dico/gettypeshierarchy", "{}");

		// An empty array and a missing key both give 400 but are told apart by their first
		// message.
		assertEquals(400, empty.statusCode());
		assertEquals("Invalid input, parameter types is empty", json(empty.body()).getJsonArray("messages").getString(0));
		assertEquals(400, missing.statusCode());
		assertEquals("Missing input parameter types", json(missing.body()).getJsonArray("messages").getString(0));
	}

	@Test
	void disableECMakesTheECRulesCheckTheTargetsToo() throws Exception {
		// paste a plain reference under an embedded component
		Context context = TestPlatform.openContext();
		CcpOperations underEC = new CcpOperations(context, array("[{\"target\":{\"isInstanceOf\":\"chip\",\"pathArray\":[\"chip\"]},"
				+ "\"source\":{\"isInstanceOf\":\"tire\"}}]"));
		// With the flag false, the check reports the chip target as an embedded component.
		assertTrue(underEC.checkForEmbeddedComponent(context));

		HttpResponse<String> response = send("POST", base + "/dico/disableecauthoring", "{\"value\":\"true\"}");
		assertEquals("success", json(response.body()).getString("status"));
		// The operations object was built before the switch, yet now answers false, so the check
		// reads the flag each time it runs rather than at construction.
		assertFalse(underEC.checkForEmbeddedComponent(context));

		// Switching back inside the test shows the effect reverses; the after-each reset repeats
		// this call.
		send("POST", base + "/dico/disableecauthoring", "{\"value\":\"false\"}");
		assertTrue(underEC.checkForEmbeddedComponent(context));
	}
}
