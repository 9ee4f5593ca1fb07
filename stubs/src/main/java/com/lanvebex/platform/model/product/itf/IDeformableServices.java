// Stands in for the platform's IDeformableServices.
package com.lanvebex.platform.model.product.itf;

import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IDeformableServices {
	DeformablePropertiesValues getDeformablePropertiesValues(Context context, INavBusObject reference) throws CommonWebException, MatrixException;

	/** Marks each key as deformed from its value. */
	void setAsDeformed(Context context, Map<INavBusObject, INavBusObject> deformedToDeformable) throws CommonWebException;
}
