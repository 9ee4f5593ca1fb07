/*
 * Registers the product REST application under the resources/product path. It extends ModelerBase
 * and supplies the service classes that make up this application.
 */
package com.lanvebex.product.rest.common;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.product.rest.authoring.AuthoringServices;
import com.lanvebex.product.rest.dico.DicoServices;
import com.lanvebex.product.rest.instances.InstancesServices;
import com.lanvebex.product.rest.revisions.RevisionsServices;

import jakarta.ws.rs.ApplicationPath;

/**
 * Defines the REST services for Product service.
 */
@ApplicationPath("/resources/product")
public class ProductModeler extends ModelerBase {

	/*
	 * All services currently implemented.
	 * 
	 * @see com.lanvebex.platform.restServices.ModelerBase#getServices()
	 */
	@Override
	public Class<?>[] getServices() {
		// ModelerBase receives exactly this array, so a new service class has to be added here to
		// be part of this application's service list.
		return new Class[] { InstancesServices.class, RevisionsServices.class, AuthoringServices.class, DicoServices.class };
	}
}
