/*
 * Sends one request to each licensed route on the served applications and expects every one, with
 * no licence granted, to answer 500 with the same refusal body.
 */
package com.lanvebex.product.rest;

import static com.lanvebex.product.TestPlatform.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lanvebex.product.TestPlatform;

class LicensedRoutesTest {
	@ParameterizedTest
	@CsvSource({ "POST, /instances", "PUT, /revisions/bike", "POST, /authoring/replace", "POST, /authoring/updateposition",
			"POST, /authoring/unparent", "POST, /authoring/reparent", "POST, /navigation/deformable/isDeformed",
			"POST, /navigation/deformable/getDeformedFromReferences", "POST, /navigation/updateRevOnEntireStructure/getoperationslist" })
	void licensedRouteAnswersTheRefusal(String method, String route) throws Exception {
		// One body carries the fields that the different routes read, so a single payload serves
		// every row; serve() also reloads the store for each row.
		HttpResponse<String> response = send(method, TestPlatform.serve() + route,
				"{\"bAllOrNothing\":true,\"operations\":[],\"references\":[\"hose\"],\"pathsArray\":[[\"bike\"]],\"order\":{\"count\":0,\"children\":[]}}");

		assertEquals(500, response.statusCode());
		assertEquals("{\"status\":\"failure\",\"messages\":[\"You don't have the required license for this command.\"]}", response.body());
	}
}
