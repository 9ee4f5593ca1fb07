// Stands in for the platform's AuthoringServicesProvider.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.stub.Services;

public class AuthoringServicesProvider {
	public static IConnectionAuthoringServices getConnectionAuthoringServices() {
		return Services.INSTANCE;
	}

	public static IReorderServices getReorderServices() {
		return Services.INSTANCE;
	}
}
