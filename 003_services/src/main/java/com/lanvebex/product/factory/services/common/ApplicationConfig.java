/*
 * Registers the JAX-RS application under the deformable resources path and offers
 * DeformableServices as its only service class.
 */
package com.lanvebex.product.factory.services.common;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.product.factory.services.deformable.DeformableServices;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/product/deformable")
public class ApplicationConfig extends ModelerBase {
  @Override
  public Class<?>[] getServices() {
	return new Class<?>[] { DeformableServices.class };
  }
}
