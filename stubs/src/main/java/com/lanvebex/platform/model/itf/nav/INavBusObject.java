// Stands in for the platform's INavBusObject.
package com.lanvebex.platform.model.itf.nav;

import java.util.List;

public interface INavBusObject extends INavBus {
	List<INavBusConnection> listChildren();
}
