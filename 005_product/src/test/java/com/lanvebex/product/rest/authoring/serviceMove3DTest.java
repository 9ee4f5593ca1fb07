/*
 * Tests the 3D move steps past the licence check. _buildOperations parses and validates the input
 * into Move3DOperation objects and throws BadRequestException on bad input, then the private
 * _process_AllOrNothing applies them to connections of the stub store. A move that fails is
 * reported in the result, not thrown. Each test opens its own context on a reloaded store.
 */
package com.lanvebex.product.rest.authoring;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

class serviceMove3DTest {
	/**
	 * Twelve numbers, a length the service accepts; the same values are expected back on the
	 * connection.
	 */
	private static final String MATRIX = "[0,-1,0,1,0,0,0,0,1,10,20,30]";
	private Context context;

	@BeforeEach
	void behindTheLicenceCheck() throws Exception {
		TestPlatform.loadModel();
		// run is bypassed, so the attribute-access service that it would set after its licence
		// check is set here by hand.
		TestPlatform.setStatic(serviceMove3D.class, "_prdAttrAccess", ProductBrowseProvider.getProductAttributesAccessServices());
		context = TestPlatform.openContext();
	}

	private JsonObject move(String instance) throws Exception {
		List<Move3DOperation> operations = serviceMove3D._buildOperations(context,
				array("[{\"instance\":\"" + instance + "\",\"hasPositioningMatrix\":" + MATRIX + "}]"));
		return ((JsonObjectBuilder) call(serviceMove3D.class, "_process_AllOrNothing", context, operations)).build();
	}

	@Test
	void moveStoresTheGivenMatrix() throws Exception {
		JsonObject out = move("bike-wheel1");
		// The context is shut down before the store is read, so the stored matrix is checked after
		// the transaction ends.
		context.shutdown();

		assertEquals("3D move succeeded", out.getString("message"));
		assertEquals("bike-wheel1", out.getJsonArray("results").getJsonObject(0).getString("instanceOut"));
		assertArrayEquals(new double[] { 0, -1, 0, 1, 0, 0, 0, 0, 1, 10, 20, 30 }, Store.connections.get("bike-wheel1").matrix);
	}

	@Test
	void moveUnderAReleasedReferenceFails() throws Exception {
		// wheela-tire sits under wheel-a, a released reference, so the move fails and its message
		// names the failing call and the exception type.
		JsonObject out = move("wheela-tire");

		assertEquals("3D move failed", out.getString("message"));
		assertTrue(out.getJsonArray("results").getJsonObject(0).getString("message")
				.startsWith("Failed to setInstancePositionMatrix (CommonWebException):"));
	}

	@Test
	void invalidInputIsABadRequest() {
		// A missing matrix, a two-number matrix and a reference id given as the instance each
		// throw their own message.
		assertEquals("Missing input parameter hasPositioningMatrix", assertThrows(BadRequestException.class,
				() -> serviceMove3D._buildOperations(context, array("[{\"instance\":\"bike-wheel1\"}]"))).getMessage());
		assertEquals("Invalid input parameter hasPositioningMatrix", assertThrows(BadRequestException.class,
				() -> serviceMove3D._buildOperations(context, array("[{\"instance\":\"bike-wheel1\",\"hasPositioningMatrix\":[1,0]}]"))).getMessage());
		assertEquals("Invalid input parameter instance", assertThrows(BadRequestException.class,
				() -> serviceMove3D._buildOperations(context, array("[{\"instance\":\"bike\",\"hasPositioningMatrix\":" + MATRIX + "}]"))).getMessage());
	}

	@Test
	void disableECRefusesToMoveAnEmbeddedComponent() throws Exception {
		JsonArray chip = array("[{\"instance\":\"frame-chip\",\"hasPositioningMatrix\":" + MATRIX + "}]");
		// By default an instance of an embedded component is accepted.
		assertEquals(1, serviceMove3D._buildOperations(context, chip).size());

		// ProductResources is one shared instance, so the flag is reset in finally; otherwise
		// later tests would see embedded components refused.
		ProductResources.getInstance().setVariable("DisableEC", "true");
		try {
			assertEquals("Embedded Component not supported",
					assertThrows(BadRequestException.class, () -> serviceMove3D._buildOperations(context, chip)).getMessage());
		} finally {
			ProductResources.getInstance().setVariable("DisableEC", "false");
		}
	}
}
