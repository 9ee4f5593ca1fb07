// Stands in for the platform's IReorderServices.
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import matrix.db.Context;

public interface IReorderServices {
	List<INavBusConnection> persistentReorder(Context context, List<? extends INavBus> orderedInstances, List<? extends INavBus> movedInstances,
			Map<String, ?> options) throws CommonWebException;
}
