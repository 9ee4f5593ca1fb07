// Stands in for the platform's ENOX authoring services: a plain stand-in whose integrity step changes nothing.
package com.lanvebex.enox.authoring.services.itf.utility;

import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXAuthoringServices;

public class ENOXAuthoringServicesProvider {
	public static IENOXAuthoringServices getENOXProductAuthoringServices(String version, String modelName) {
		return (context, instanceIds) -> {
		};
	}
}
