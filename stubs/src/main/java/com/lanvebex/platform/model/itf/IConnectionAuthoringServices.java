// Stands in for the platform's IConnectionAuthoringServices.
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IConnectionAuthoringServices {
	INavBusConnection insert(Context context, INavBusObject parent, INavBusObject child, String name, CommonPositionMatrix matrix,
			INavBusConnection after, INavBusConnection before, Map<String, ?> attributes) throws CommonWebException;

	INavBusConnection replace(Context context, INavBusObject newReference, Set<INavBusConnection> newReferencePath, INavBusConnection oldInstance,
			Set<INavBusConnection> oldInstancePath, Map<String, ?> options, Map<?, ?> attributes) throws CommonWebException;

	INavBusConnection reparent(Context context, INavBusObject newParent, INavBusConnection instance, Set<INavBusConnection> instancePath,
			Set<INavBusConnection> newParentPath, INavBusConnection after, INavBusConnection before, Map<String, Boolean> parameters)
			throws CommonWebException;

	int delete(Context context, List<INavBusConnection> instances, Map<String, ?> options) throws CommonWebException;
}
