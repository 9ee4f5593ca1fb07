// Stands in for the platform's INavBus: an object or a connection met in navigation.
package com.lanvebex.platform.model.itf.nav;

public interface INavBus {
}
