/*
 * Calls the run methods of the deformed-navigation services straight from Java with a Context.
 * Before each test the store is reloaded and the hose is deformed through the factory service, so
 * each test sees one deformed copy whose id is kept in a field. Results come per reference, in
 * input order, inside a 200 response, while an empty list fails the request as a whole.
 */
package com.lanvebex.product.navigation.services.deformable;

import static com.lanvebex.product.TestPlatform.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.factory.services.deformable.serviceCreateDeformedFromDeformable;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

// behind the licence check of DeformableServices: the services that it runs
class DeformedNavigationTest {
	/**
	 * Id of the deformed copy of the hose, made anew for each test.
	 */
	private String deformed;

	@BeforeEach
	void deformTheHose() throws Exception {
		TestPlatform.loadModel();
		// The creation needs an open transaction, as a route opens it; shutting the context down
		// afterwards ends that transaction before the tests query the store.
		Context context = TestPlatform.openContext();
		Response created = serviceCreateDeformedFromDeformable.run(context, "{\"data\":[{\"deformableID\":\"hose\"}]}");
		context.shutdown();
		deformed = json((String) created.getEntity()).getJsonArray("results").getJsonObject(0).getString("deformedID");
	}

	/**
	 * Asserts the 200 status and returns the per-reference results parsed from the entity string.
	 */
	private static JsonArray results(Response response) {
		assertEquals(200, response.getStatus());
		return json((String) response.getEntity()).getJsonArray("results");
	}

	@Test
	void isDeformedTellsTheDeformedFromTheDeformable() {
		// Three references give three results in order: true for the copy, false for the hose
		// itself, and a per-item message for the unknown id.
		JsonArray results = results(serviceIsDeformed.run(new Context(), "{\"references\":[\"" + deformed + "\",\"hose\",\"unknown\"]}"));

		assertTrue(results.getJsonObject(0).getBoolean("isDeformed"));
		assertFalse(results.getJsonObject(1).getBoolean("isDeformed"));
		assertEquals("Input parameter is not a valid reference", results.getJsonObject(2).getString("message"));
	}

	@Test
	void isDeformedRefusesAnEmptyList() {
		Response response = serviceIsDeformed.run(new Context(), "{\"references\":[]}");

		assertEquals(400, response.getStatus());
		assertEquals("Invalid input, parameter references is empty", json((String) response.getEntity()).getJsonArray("messages").getString(0));
	}

	@Test
	void deformedFromGivesTheDeformableReference() {
		// The copy points back to "hose" with that reference's name and revision; the hose itself
		// is not deformed, so its entry is a failure with "NotDeformed".
		JsonArray results = results(serviceGetDeformedFromReferences.run(new Context(), "{\"references\":[\"" + deformed + "\",\"hose\"]}"));

		JsonObject from = results.getJsonObject(0).getJsonObject("deformedFrom");
		assertEquals("hose", from.getString("reference"));
		assertEquals("Hose", from.getString("PLMEntity.V_Name"));
		assertEquals("A", from.getString("revision"));
		assertEquals("failure", results.getJsonObject(1).getString("status"));
		assertEquals("NotDeformed", results.getJsonObject(1).getString("message"));
	}

	@Test
	void deformedFromReportsAReferenceWithoutDeformableProperties() throws Exception {
		// The replaced properties lookup always returns null, and the private step is reached by
		// name through call, so run is bypassed. A reference whose properties are null is reported
		// the same way as one that is not deformed.
		TestPlatform.setStatic(serviceGetDeformedFromReferences.class, "_deformableServices", new IDeformableServices() {
			public DeformablePropertiesValues getDeformablePropertiesValues(Context context, INavBusObject reference) {
				return null;
			}

			public void setAsDeformed(Context context, Map<INavBusObject, INavBusObject> deformedToDeformable) {
			}
		});
		JsonObject result = ((JsonObjectBuilder) TestPlatform.call(serviceGetDeformedFromReferences.class, "_getDeformedFromReferences",
				new Context(), new ArrayList<>(List.of("hose")))).build().getJsonArray("results").getJsonObject(0);

		assertEquals("failure", result.getString("status"));
		assertEquals("NotDeformed", result.getString("message"));
	}
}
