// Stands in for the platform's IdentificationServicesProvider.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.stub.Services;

public class IdentificationServicesProvider {
	public static IOxidService getOxidService() {
		return Services.INSTANCE;
	}
}
