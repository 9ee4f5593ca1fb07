// Stands in for the platform's ENOX services: a plain stand-in whose context changes nothing.
package com.lanvebex.enox.common.services.itf.utility;

import java.util.Map;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import matrix.db.Context;

public class ENOXServicesProvider {
	public static IENOXContext getENOXContext(String modelName) {
		return new IENOXContext() {
			public void init(Context context, Map<String, Object> options) {
			}

			public void open(boolean write) {
			}

			public void close() {
			}
		};
	}

	public static String createInstanceId(String modelName, String physicalId) {
		return physicalId;
	}
}
