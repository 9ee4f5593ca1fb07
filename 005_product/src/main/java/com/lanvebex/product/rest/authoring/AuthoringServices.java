/*
 * Exposes four POST endpoints under /authoring (replace, updateposition, unparent, reparent), and
 * each follows the same pattern. It obtains one or more authenticated database contexts from the
 * request and opens only the write context. It then hands the contexts and the raw JSON body to a
 * matching service object's run method. Any exception becomes the response via
 * Utils.handleException, and every context that was obtained is shut down in finally whatever the
 * outcome.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import matrix.util.MatrixException;

/**
 * REST Resource for product authoring.
 */
@Path("/authoring")
public class AuthoringServices extends RestService {

	private static final boolean _isSCMandatory = false;

	/** REST resource services replace
	 * 
	 * @POST
	 * @FORMAT JSON
	 */
	@POST
	@Path("/replace")
	public Response replace(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse,
			String body) throws MatrixException {
		
		Response response = null;
		matrix.db.Context ctxWrite = null;
		matrix.db.Context ctxRead = null;

		try {
			// Two separate contexts are taken from the same request, one for writing and one for
			// reading; only the write context goes through Utils.openContext before
			// serviceReplace.run receives both together with the body.
			ctxWrite = getAuthenticatedContext(httpRequest, false);
			ctxRead = getAuthenticatedContext(httpRequest, false);
			Utils.openContext(ctxWrite);
			response = serviceReplace.run(ctxWrite, ctxRead, body);

		} catch (Exception e) {
			// ctxWrite is still null here when the first getAuthenticatedContext call failed, and
			// it is passed to Utils.handleException as it is; whatever that returns becomes the
			// response.
			response = Utils.handleException(ctxWrite, e);

		} finally {
			
			// Each context is released on its own null check, so a read context is still shut down
			// even when an earlier one was never obtained.
			if (ctxWrite != null)
				ctxWrite.shutdown();

			if (ctxRead != null)
				ctxRead.shutdown();
		}

		return response;
	}

	/** REST resource services move
	 * 
	 * @POST
	 * @FORMAT JSON
	 */
	@POST
	@Path("/updateposition")
	public Response move3D(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse,
			String body) throws MatrixException {
		
		Response response = null;
		matrix.db.Context ctxWrite = null;
	
		try {
			// Move needs only the write context; the body is passed unparsed to serviceMove3D.run.
			ctxWrite = getAuthenticatedContext(httpRequest, false);
			Utils.openContext(ctxWrite);
			response = serviceMove3D.run(ctxWrite, body);

		} catch (Exception e) {
			response = Utils.handleException(ctxWrite, e);

		} finally {
			
			if (ctxWrite != null)
				ctxWrite.shutdown();
		}

		return response;
	}

	/** REST resource services unparent
	 * 
	 * @POST
	 * @FORMAT JSON
	 */
	@POST
	@Path("/unparent")
	public Response unparent(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse,
			String body) throws MatrixException {
		
		Response response = null;
		matrix.db.Context ctxWrite = null;
		matrix.db.Context ctxRead = null;
		matrix.db.Context ctxReadAlt = null;

		try {
			ctxWrite = getAuthenticatedContext(httpRequest, false);
			ctxRead = getAuthenticatedContext(httpRequest, false);
			// A third context is created so serviceUnparent.run gets one write and two read
			// contexts; none of the read contexts is opened here.
			ctxReadAlt = getAuthenticatedContext(httpRequest, false);
			Utils.openContext(ctxWrite);
			response = serviceUnparent.run(ctxWrite, ctxRead, ctxReadAlt, body);

		} catch (Exception e) {
			response = Utils.handleException(ctxWrite, e);

		} finally {
			
			if (ctxWrite != null)
				ctxWrite.shutdown();

			if (ctxRead != null)
				ctxRead.shutdown();
			
			if (ctxReadAlt != null)
				ctxReadAlt.shutdown();
		}

		return response;
	}

	/** REST resource services reparent
	 * 
	 * @POST
	 * @FORMAT JSON
	 */
	@POST
	@Path("/reparent")
	public Response reparent(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse,
			String body) throws MatrixException {
		
		Response response = null;
		matrix.db.Context ctxWrite = null;
	
		try {
			ctxWrite = getAuthenticatedContext(httpRequest, false);
			Utils.openContext(ctxWrite);
			response = serviceReparent.run(ctxWrite, body);

		} catch (Exception e) {
			response = Utils.handleException(ctxWrite, e);

		} finally {
			
			if (ctxWrite != null)
				ctxWrite.shutdown();
		}

		return response;
	}

}
