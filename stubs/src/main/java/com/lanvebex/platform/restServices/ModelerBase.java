// Stands in for the platform's ModelerBase: a JAX-RS application made of the services it names.
package com.lanvebex.platform.restServices;

import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(getServices());
	}
}
