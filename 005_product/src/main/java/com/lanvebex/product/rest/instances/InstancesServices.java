/*
 * Handles POST requests to /instances by passing the request body and two contexts, both
 * authenticated from the same request, to createInstance.run. The first context goes through
 * Utils.openContext before the run. Any exception is turned into the response by
 * Utils.handleException. Every context that was obtained is shut down in the finally block.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/instances")
public class InstancesServices extends com.lanvebex.platform.restServices.RestService {

	@POST
	public Response createInstanceService(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, 
			String uploadData) throws MatrixException{
		
		matrix.db.Context _contextOfTheTransaction = null;
		
		matrix.db.Context _contextBackUp = null;
			
		try {
			_contextOfTheTransaction = getAuthenticatedContext(httpRequest, false);
			_contextBackUp = getAuthenticatedContext(httpRequest, false);
			
			Utils.openContext( _contextOfTheTransaction);
			
			return createInstance.run( _contextOfTheTransaction, _contextBackUp, uploadData);
			
		} catch ( Exception ex ) {
			// If the first getAuthenticatedContext call threw, the context passed here is still
			// null.
			return Utils.handleException( _contextOfTheTransaction, ex);
		} finally {
			
			// The null checks cover failures partway through setup: if only the second
			// authentication throws, just the first context is shut down.
			if ( _contextOfTheTransaction != null ) {
				_contextOfTheTransaction.shutdown();
			}
			if ( _contextBackUp != null ) {
				_contextBackUp.shutdown();
			}
		}
	}
}
