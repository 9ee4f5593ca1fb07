/*
 * Creating an engineering item with a bare Context must fail on the licence check with the refusal
 * message and leave the stub store unchanged.
 */
package com.lanvebex.product.ericsson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.stub.Store;
import com.lanvebex.product.TestPlatform;

import matrix.db.Context;
import matrix.util.MatrixException;

class VPMReferenceCREATE_EngItem_ProductTest {
	@Test
	void creationAnswersTheLicenceRefusal() throws Exception {
		TestPlatform.loadModel();
		// The object count taken before the call lets the last assertion prove that the refused
		// creation added nothing to the store.
		int before = Store.objects.size();

		MatrixException refused = assertThrows(MatrixException.class, () -> VPMReferenceCREATE_EngItem_Product
				.create_ERI_AssembledHW_OR_ERI_NonAssembledHW(new Context(), Map.of("PLMEntity.V_Name", "Board"), true));

		assertEquals("You do not have required license to perform this action, please contact administrator.", refused.getMessage());
		assertEquals(before, Store.objects.size());
	}
}
