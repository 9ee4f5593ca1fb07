/*
 * Registers the REST resource classes under the /resources/product/navigation path by handing the
 * base class the two service classes, one for each endpoint group.
 */
package com.lanvebex.product.navigation.services.common;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.product.navigation.services.deformable.DeformableServices;
import com.lanvebex.product.navigation.services.updateRevOnEntireStructure.GetOperationsServices;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/product/navigation")
public class ApplicationConfig extends ModelerBase {
    public Class<?>[] getServices() {
        return new Class[] { 
        		GetOperationsServices.class,
				DeformableServices.class
        };
    }
}
