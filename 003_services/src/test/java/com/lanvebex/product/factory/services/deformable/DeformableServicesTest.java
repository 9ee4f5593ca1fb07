/*
 * Drives the deformable routes over HTTP against the served applications. Create posts ids of
 * deformable references and gets deformed copies, while expand lists a deformable with its
 * deformable children and their cestamps. Each test starts on a freshly loaded store, so counts
 * and ids read from Store.objects reflect only that test's requests. Create answers 200 even when
 * it fails, so the outcome is read from the status field of the body.
 */
package com.lanvebex.product.factory.services.deformable;

import static com.lanvebex.product.TestPlatform.json;
import static com.lanvebex.product.TestPlatform.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

class DeformableServicesTest {
	private String base;

	@BeforeEach
	void serve() throws Exception {
		// The server is started once and reused, but the store is reloaded on every call.
		base = TestPlatform.serve();
	}

	private JsonObject create(String body) throws Exception {
		HttpResponse<String> response = send("POST", base + "/deformable/createDeformedFromDeformable", body);
		assertEquals(200, response.statusCode());
		return json(response.body());
	}

	private JsonArray expand(String id) throws Exception {
		HttpResponse<String> response = send("GET", base + "/deformable/" + id + "/expand", null);
		assertEquals(200, response.statusCode());
		return json(response.body()).getJsonArray("results");
	}

	@Test
	void createMakesADeformedCopyOfTheDeformable() throws Exception {
		// The prefix option is put in front of the source name: "DEF_" and "Hose" give "DEF_Hose".
		JsonObject out = create("{\"data\":[{\"deformableID\":\"hose\"}],\"options\":[{\"key\":\"prefix\",\"type\":\"text\",\"value\":\"DEF_\"}]}");

		assertEquals("success", out.getString("status"));
		Store.Obj deformed = Store.objects.get(out.getJsonArray("results").getJsonObject(0).getString("deformedID"));
		assertEquals("DEF_Hose", deformed.values.get("PLMEntity.V_Name"));
		// The copy no longer has the deformable extension, records "hose" in deformedFrom, and has
		// two children.
		assertFalse(deformed.interfaces.contains("PrdDeformableExtension"));
		assertEquals("hose", deformed.values.get("deformedFrom"));
		assertEquals(2, deformed.listChildren().size());
	}

	@Test
	void createChecksTheCestampsAllOrNothing() throws Exception {
		JsonArray found = expand("hose");
		String hose = found.getJsonObject(0).getString("cestamp");
		String clip = found.getJsonObject(1).getString("cestamp");
		int before = Store.objects.size();

		// A stale cestamp on clip fails the whole request: clip's result says "duplicate error"
		// and no object is created, not even for the hose, whose stamp is current.
		JsonObject stale = create("{\"data\":[{\"deformableID\":\"hose\",\"cestamp\":\"" + hose + "\"},{\"deformableID\":\"clip\",\"cestamp\":\"old\"}]}");
		assertEquals("failure", stale.getString("status"));
		assertEquals("duplicate error", stale.getJsonArray("results").getJsonObject(1).getString("message"));
		assertEquals(before, Store.objects.size());

		JsonObject current = create("{\"data\":[{\"deformableID\":\"hose\",\"cestamp\":\"" + hose + "\"},{\"deformableID\":\"clip\",\"cestamp\":\"" + clip + "\"}]}");
		assertEquals("success", current.getString("status"));
		// With both stamps current, one deformed copy is made for each of the two ids.
		assertEquals(before + 2, Store.objects.size());
	}

	@Test
	void createRefusesAPlainReferenceAndAbortsTheOthers() throws Exception {
		// "fitting" is a plain reference, so it is refused and the hose is aborted with it, and
		// neither gets a deformedID; the loop checks each result by its id, so their order does
		// not matter.
		JsonArray results = create("{\"data\":[{\"deformableID\":\"hose\"},{\"deformableID\":\"fitting\"}]}").getJsonArray("results");

		for (int i = 0; i < 2; i++) {
			JsonObject result = results.getJsonObject(i);
			assertEquals(result.getString("deformableID").equals("hose") ? "Operation aborted" : "Not Deformable", result.getString("message"));
			assertNull(result.get("deformedID"));
		}
	}

	@Test
	void createWithoutDataIsABadRequest() throws Exception {
		// A body without data is refused with 400 before any copy is made; the message keeps its
		// trailing space.
		HttpResponse<String> response = send("POST", base + "/deformable/createDeformedFromDeformable", "{}");

		assertEquals(400, response.statusCode());
		assertEquals("Missing input parameter data ", json(response.body()).getString("message"));
	}

	@Test
	void expandListsTheDeformableAndItsDeformableChildren() throws Exception {
		JsonArray found = expand("hose");

		assertEquals(2, found.size());
		JsonObject hose = found.getJsonObject(0);
		assertEquals("hose", hose.getString("resourceid"));
		assertEquals("Hose", hose.getString("title"));
		assertEquals("A", hose.getString("revision"));
		assertEquals("VPMReference", hose.getString("type"));
		// The cestamp that expand returns is the stored one, which is what create compares.
		assertEquals(Store.objects.get("hose").values.get("cestamp"), hose.getString("cestamp"));
		assertEquals("clip", found.getJsonObject(1).getString("resourceid"));
	}

	@Test
	void expandRefusesAPlainReferenceOrAnUnknownId() throws Exception {
		HttpResponse<String> plain = send("GET", base + "/deformable/fitting/expand", null);
		HttpResponse<String> unknown = send("GET", base + "/deformable/unknown/expand", null);

		// A plain reference and an unknown id both give 400, but with different messages.
		assertEquals(400, plain.statusCode());
		assertEquals("Not Deformable", json(plain.body()).getString("message"));
		assertEquals(400, unknown.statusCode());
		assertEquals("Input parameter is not an id of a product reference", json(unknown.body()).getString("message"));
	}
}
