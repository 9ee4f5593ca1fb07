// Stands in for the platform's IProductAttributesAccess.
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IProductAttributesAccess {
	/** Returns the instance to move: the given one, or a new one split from a shared instance. */
	INavBusConnection setInstancePositionMatrixBeginMove(Context context, INavBusConnection instance, CommonPositionMatrix matrix)
			throws MatrixException, CommonWebException;

	void setInstancePositionMatrix(Context context, INavBusConnection instance, CommonPositionMatrix matrix)
			throws MatrixException, CommonWebException;
}
