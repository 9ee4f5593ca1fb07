// Stands in for the platform's BrowseServicesProvider.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.stub.Services;

public class BrowseServicesProvider {
	public static Services getAttributesAccessServices() {
		return Services.INSTANCE;
	}
}
