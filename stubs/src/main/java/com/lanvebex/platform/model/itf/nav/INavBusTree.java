// Stands in for the platform's INavBusTree.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusTree {
	INavBusObject getTreeRoot();
}
