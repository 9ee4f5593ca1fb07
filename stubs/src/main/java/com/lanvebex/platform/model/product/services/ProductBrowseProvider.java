// Stands in for the platform's ProductBrowseProvider.
package com.lanvebex.platform.model.product.services;

import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.platform.stub.Services;

public class ProductBrowseProvider {
	public static IPrdXCADOpenServices getPrdXCADOpenServices() {
		return Services.INSTANCE;
	}

	public static IDeformableServices getDeformableServices() {
		return Services.INSTANCE;
	}

	public static IPrdReferenceFactory getReferenceFactory() {
		return Services.INSTANCE;
	}

	public static IProductAttributesAccess getProductAttributesAccessServices() {
		return Services.INSTANCE;
	}
}
