// Stands in for the platform's ENOX authoring services.
package com.lanvebex.enox.authoring.services.itf.def.v1;

import java.util.List;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

public interface IENOXAuthoringServices {
	void setXCADInstanceIntegrity(IENOXContext context, List<?> instanceIds);
}
