/*
 * Checks that a persistent reorder of bike's children, done directly through the reorder service,
 * is the order read back later through a new Context.
 */
package com.lanvebex.product.rest.revisions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.product.TestPlatform;
import com.lanvebex.product.common.services.utility.Utils;

import matrix.db.Context;

class updateRevisionTest {
	private static List<String> children(Context context, String reference) {
		List<String> ids = new ArrayList<>();
		// Resolves the reference by physical id and maps each child connection back to its id, in
		// listChildren order, which is the order the assertion compares.
		for (INavBusConnection child : Utils.getNBOFromPID(context, reference).listChildren())
			ids.add(Utils.getPIDFromNBC(child));
		return ids;
	}

	// the steps of updateRevision.run behind its licence check, for {"order":{"count":2,"children":["bike-hose","bike-frame"]}}
	@Test
	void reorderGivesTheOrderThatTheChildrenKeep() throws Exception {
		TestPlatform.loadModel();
		Context context = TestPlatform.openContext();
		List<INavBusConnection> connections = List.of(Utils.getNBCFromPID(context, "bike-hose"), Utils.getNBCFromPID(context, "bike-frame"));

		// The same list is passed both as the full order and as the moved instances, with no
		// options.
		List<INavBusConnection> changed = AuthoringServicesProvider.getReorderServices().persistentReorder(context, connections, connections, null);
		// The context is committed and shut down before the order is read back with a new Context.
		context.commit();
		context.shutdown();

		assertTrue(changed.contains(connections.get(0)));
		// bike-hose and bike-frame come first, in the order given, ahead of bike-wheel1 and
		// bike-wheel2.
		assertEquals(List.of("bike-hose", "bike-frame", "bike-wheel1", "bike-wheel2"), children(new Context(), "bike"));
	}
}
