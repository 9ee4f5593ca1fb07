// Stands in for the platform's NavigationServicesProvider.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.stub.Services;

public class NavigationServicesProvider {
	public static INavBusProvider getNavBusProvider() {
		return Services.INSTANCE;
	}
}
