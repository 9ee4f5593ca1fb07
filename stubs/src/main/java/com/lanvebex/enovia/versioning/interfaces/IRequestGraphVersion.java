// Stands in for the platform's version graph request.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.List;

import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

public interface IRequestGraphVersion {
	List<ENOVersioningVersion> getGraph();
}
