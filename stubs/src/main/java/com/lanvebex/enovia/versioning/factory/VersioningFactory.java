// Stands in for the platform's versioning factory.
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.platform.stub.Versioning;

public class VersioningFactory {
	public static IVersioningServices getVersioningServices() {
		return new Versioning();
	}
}
