// Stands in for the platform's JSonUtilities: keeps the product configuration id on the instance.
package com.lanvebex.plm.config.webservices;

import com.lanvebex.platform.stub.Store;

import matrix.db.Context;
import matrix.util.MatrixException;

public class JSonUtilities {
	public static void insertProductConfigurationAsJson(Context context, String instanceId, String productConfigurationId) throws MatrixException {
		Store.Conn instance = Store.connections.get(instanceId);
		if (instance == null)
			throw new MatrixException("Instance '" + instanceId + "' does not exist");
		Store.set(context, instance.values, "productConfigurationId", productConfigurationId);
	}
}
