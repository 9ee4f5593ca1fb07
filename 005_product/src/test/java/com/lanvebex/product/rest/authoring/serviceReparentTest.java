/*
 * Tests copy and cut paste of instances through the private _process_AllOrNothing, past the
 * licence check, on a reloaded store. CcpOperations turns a JSON array of source and target pairs
 * into operations. A bad source path is kept in its _badRequest, while an embedded component is
 * refused by a BadRequestException thrown during processing. The result carries the status, the
 * messages, the new instance ids and the client task data brought by the commit.
 */
package com.lanvebex.product.rest.authoring;

import static com.lanvebex.product.TestPlatform.array;
import static com.lanvebex.product.TestPlatform.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.common.services.utility.BadRequestException;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

class serviceReparentTest {
	/**
	 * Copies the wheel-a held by instance bike-wheel1 under frame; the string is left open so that
	 * each test closes it, with or without a mode.
	 */
	private static final String COPY_WHEEL_UNDER_FRAME = "{\"source\":{\"isInstanceOf\":\"wheel-a\",\"pathArray\":[\"bike-wheel1\"]},"
			+ "\"target\":{\"isInstanceOf\":\"frame\",\"pathArray\":[\"frame\"]}";
	private Context context;

	@BeforeEach
	void behindTheLicenceCheck() throws Exception {
		TestPlatform.loadModel();
		// run is not called, so the two services it would set are set by hand.
		TestPlatform.setStatic(serviceReparent.class, "_cnxAuthoringServices", AuthoringServicesProvider.getConnectionAuthoringServices());
		TestPlatform.setStatic(serviceReparent.class, "_reorderServices", AuthoringServicesProvider.getReorderServices());
		context = TestPlatform.openContext();
	}

	private CcpOperations operations(String operation) {
		return new CcpOperations(context, array("[" + operation + "]"));
	}

	/**
	 * Shuts the context down before reading the store, then finds the new connection by the
	 * childInstance id of the first result.
	 */
	private Store.Conn paste(String operation) throws Exception {
		JsonObject out = ((JsonObjectBuilder) call(serviceReparent.class, "_process_AllOrNothing", context, operations(operation))).build();
		context.shutdown();
		assertEquals("success", out.getString("status"));
		return Store.connections.get(out.getJsonArray("results").getJsonObject(0).getString("childInstance"));
	}

	@Test
	void copyPasteKeepsTheSourceInstance() throws Exception {
		// Without a mode the paste is a copy: frame gets a new instance of wheel-a, and
		// bike-wheel1 stays.
		Store.Conn pasted = paste(COPY_WHEEL_UNDER_FRAME + "}");

		assertEquals("frame", pasted.from);
		assertEquals("wheel-a", pasted.to);
		assertNotNull(Store.connections.get("bike-wheel1"));
	}

	@Test
	void cutPasteRemovesTheSourceInstance() throws Exception {
		// CutPaste moves the instance: the new one keeps the external id "Wheel.1", and
		// bike-wheel1 is gone.
		Store.Conn pasted = paste(COPY_WHEEL_UNDER_FRAME + ",\"mode\":\"CutPaste\"}");

		assertEquals("frame", pasted.from);
		assertEquals("Wheel.1", pasted.values.get("PLMInstance.PLM_ExternalID"));
		assertNull(Store.connections.get("bike-wheel1"));
	}

	@Test
	void orderAfterPlacesTheNewInstanceAfterTheGivenOne() throws Exception {
		// A source given only by its reference gets a new instance, and order.after places it
		// right after bike-frame, at index 1 among bike's children.
		Store.Conn pasted = paste("{\"source\":{\"isInstanceOf\":\"tire\"},"
				+ "\"target\":{\"isInstanceOf\":\"bike\",\"pathArray\":[\"bike\"],\"order\":{\"after\":\"bike-frame\"}}}");

		assertEquals(1, Store.objects.get("bike").listChildren().indexOf(pasted));
	}

	@Test
	void theClientTasksOfTheCommitAreReported() throws Exception {
		// This context adds a client task when it commits, and the task's data comes back in
		// clientTaskData.
		JsonObject out = ((JsonObjectBuilder) call(serviceReparent.class, "_process_AllOrNothing",
				TestPlatform.openContextWithClientTask("pasted"), operations(COPY_WHEEL_UNDER_FRAME + "}"))).build();

		assertEquals("[\"pasted\"]", out.getJsonArray("clientTaskData").toString());
	}

	@Test
	void pasteUnderAReleasedReferenceReportsItsError() throws Exception {
		// wheel-a is released, so the paste fails as a whole with a message that mentions it.
		JsonObject out = ((JsonObjectBuilder) call(serviceReparent.class, "_process_AllOrNothing", context,
				operations("{\"source\":{\"isInstanceOf\":\"tire\"},\"target\":{\"isInstanceOf\":\"wheel-a\",\"pathArray\":[\"wheel-a\"]}}"))).build();

		assertEquals("failure", out.getString("status"));
		assertTrue(out.getJsonArray("messages").getString(0).contains("released"));
	}

	@Test
	void anEmbeddedComponentOrAReferenceInTheSourcePathIsRefused() {
		// An embedded component as the source throws only when processed, while a source path
		// naming a reference instead of an instance is caught as soon as the operations are built.
		assertEquals("Embedded Component not supported", assertThrows(BadRequestException.class, () -> call(serviceReparent.class,
				"_process_AllOrNothing", context, operations("{\"source\":{\"isInstanceOf\":\"chip\"},\"target\":{\"isInstanceOf\":\"bike\",\"pathArray\":[\"bike\"]}}")))
				.getMessage());
		assertEquals("Invalid input parameter source/pathArray",
				operations("{\"source\":{\"isInstanceOf\":\"wheel-a\",\"pathArray\":[\"bike\"]},\"target\":{\"isInstanceOf\":\"frame\",\"pathArray\":[\"frame\"]}}")
						._badRequest.getMessage());
	}
}
