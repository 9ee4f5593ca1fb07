// Stands in for the platform's INavBusProvider.
package com.lanvebex.platform.model.itf.nav;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException, MatrixException;

	INavBusConnection createNavBusConnection(Context context, Oxid oxid) throws CommonWebException, MatrixException;

	Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) throws CommonWebException, MatrixException;
}
