/*
 * Checks two Utils helpers: finding embedded components against the sample model in the stub
 * store, and turning an exception's cause chain into messages, which needs no model.
 */
package com.lanvebex.product.common.services.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.product.TestPlatform;

import matrix.db.Context;

class UtilsTest {
	@Test
	void anEmbeddedComponentIsFoundFromItsIdOrFromAnInstanceOfIt() throws Exception {
		TestPlatform.loadModel();
		Context context = new Context();

		assertTrue(Utils.isEmbeddedComponent(context, "chip"));
		// One id in the list that leads to an embedded component is enough; "bike-frame" alone is
		// not, and an id the store lacks gives false rather than an exception.
		assertTrue(Utils.isThereAnEmbeddedComponent(context, List.of("bike-frame", "frame-chip"), true));
		assertFalse(Utils.isThereAnEmbeddedComponent(context, List.of("bike-frame"), true));
		assertFalse(Utils.isThereAnEmbeddedComponent(context, List.of("unknown"), true));
	}

	@Test
	void messagesFollowTheCausesUntilTheGenericError() {
		Exception failure = new Exception("outer", new Exception("middle",
				new CommonWebException(CommonWebException.deleteRelationshipFailed_ErrorCode, "hidden")));

		// Each cause adds its own message in order, and the CommonWebException adds its error code
		// instead of its "hidden" text.
		assertEquals("[\"outer\",\"middle\",\"ERR_FUN092398\"]", Utils.getMessageFromException(new Context(), failure).build().getJsonArray("messages").toString());
		// The string form keeps only that error code, and an exception with no message gives an
		// empty string.
		assertEquals("ERR_FUN092398", Utils.getStringMessageFromException(new Context(), failure));
		assertEquals("", Utils.getStringMessageFromException(new Context(), new Exception()));
	}
}
