// Stands in for the platform's IPrdXCADOpenServices.
package com.lanvebex.platform.model.product.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusTree;

import matrix.db.Context;

public interface IPrdXCADOpenServices {
	/** Each path is [parent reference, instance, child reference]; one tree for each parent. */
	List<INavBusTree> createNavBusTreeListFromPidLists(Context context, List<List<String>> paths) throws CommonWebException;

	INavBusTree expandXCADProductStructure(Context context, List<? extends INavBus> roots, Map<String, ?> filter, int depth)
			throws CommonWebException;
}
