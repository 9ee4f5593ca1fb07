// Stands in for the platform's XCADECNavProvider.
package com.lanvebex.vplm.xcad.ec.nav.utility;

public class XCADECNavProvider {
	public static XCADECNav getXCADECNav() {
		return new XCADECNav();
	}
}
