/*
 * Exposes two POST endpoints under /deformable, and each takes the raw request body as a JSON
 * string. Both follow the same sequence: build an authenticated database context, check the
 * license, delegate to a static run method, and turn any exception into a response through Utils.
 */
package com.lanvebex.product.navigation.services.deformable;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/deformable")
public class DeformableServices extends RestService {
	@POST
	@Path("/isDeformed")
    public Response isDeformed(@Context HttpServletRequest http_request, @Context HttpServletResponse http_response, String objectDefinition) throws Exception {
		matrix.db.Context cxt = null;
		try {
			cxt = getAuthenticatedContext(http_request, false);

			Utils.checkLicense(cxt);

			return serviceIsDeformed.run(cxt, objectDefinition);
		} catch (Exception e) {
			// cxt is still null here if authentication itself threw, so handleException receives
			// whatever context was obtained, possibly none.
			return Utils.handleException(cxt, e);
		} finally {
			// This runs on success and on failure alike, so the context of every request that got
			// one is shut down.
			if (cxt != null)
				cxt.shutdown();
		}
	}
	
	@POST
	@Path("/getDeformedFromReferences")
    public Response getDeformedFromReferences(@Context HttpServletRequest http_request, @Context HttpServletResponse http_response, String objectDefinition) throws Exception {
		matrix.db.Context cxt = null;
		try {
			cxt = getAuthenticatedContext(http_request, false);

			Utils.checkLicense(cxt);

			return serviceGetDeformedFromReferences.run(cxt, objectDefinition);
		} catch (Exception e) {
			return Utils.handleException(cxt, e);
		} finally {
			if (cxt != null)
				cxt.shutdown();
		}
	}
}
