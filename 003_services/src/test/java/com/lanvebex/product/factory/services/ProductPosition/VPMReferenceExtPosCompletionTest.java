/*
 * Runs the positioning-link completion on references of the sample model, reloaded before each
 * test, and checks the ids it returns and how it fails on an id the store lacks.
 */
package com.lanvebex.product.factory.services.ProductPosition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.product.TestPlatform;

import matrix.db.Context;
import matrix.util.MatrixException;

class VPMReferenceExtPosCompletionTest {
	@BeforeEach
	void loadModel() throws Exception {
		TestPlatform.loadModel();
	}

	@Test
	void completionGivesThePositioningLinksOfEachReference() throws Exception {
		List<String> ids = new VPMReferenceExtPosCompletion().main(new Context(), List.of("bike", "tire", "frame"), List.of());

		// The links come grouped by input reference in input order; "tire" has none, so it adds
		// nothing.
		assertEquals(List.of("pos-bike-1", "pos-bike-2", "pos-frame-1"), ids);
	}

	@Test
	void completionFailsOnAnUnknownId() {
		// One unknown id fails the whole call instead of being skipped.
		assertThrows(MatrixException.class, () -> new VPMReferenceExtPosCompletion().main(new Context(), List.of("bike", "unknown"), List.of()));
	}
}
