/*
 * Exposes one POST endpoint that turns a JSON definition into an operations list for updating
 * revisions across a structure. It authenticates, checks the license and opens the context. It
 * then hands the context, the servlet response and the body to serviceGetOperationsList.run.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/updateRevOnEntireStructure")
public class GetOperationsServices extends RestService {
	@POST
	@Path("/getoperationslist")
	public Response serviceGetOperationList(	@Context HttpServletRequest http_request,
												@Context HttpServletResponse http_response,
												String jsonGetOperationsDefinition)  throws Exception {
		
		matrix.db.Context cxt = null;
		try {
			cxt = getAuthenticatedContext(http_request, false);
			
			Utils.checkLicense(cxt);
			
			// Unlike the deformable endpoints, this one opens the context before the operation
			// runs; the finally block still shuts it down.
			Utils.openContext(cxt);
			return serviceGetOperationsList.run(cxt, http_response, jsonGetOperationsDefinition);
		} catch (Exception e) {
			return Utils.handleException(cxt, e);
		} finally {
			if (cxt != null)
				cxt.shutdown();
		}
	}
	
	
}
