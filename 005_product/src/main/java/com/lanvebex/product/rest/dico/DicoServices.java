/*
 * Exposes two POST endpoints under /dico. Each one builds an authenticated context from the
 * request, hands the body to a static service class, and turns any exception into a response with
 * Utils.handleException. A finally block shuts the context down whichever way the call ends.
 */
package com.lanvebex.product.rest.dico;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

/**
 * Root class for routing data model related services.
 */
@Path("/dico")
public class DicoServices extends RestService
{
	@POST
	@Path("/gettypeshierarchy")
	public Response getTypesHierarchy(@Context HttpServletRequest request, @Context HttpServletResponse response, String body)
	{
		// Declared outside the try so that catch and finally can reach it. If
		// getAuthenticatedContext throws, it stays null, handleException receives null, and the
		// shutdown is skipped.
		matrix.db.Context context = null;

		try
		{
			context = getAuthenticatedContext(request, false);

			return serviceGetTypeHierarchy.run(context, response, body);
		}
		catch (Exception e)
		{
			return Utils.handleException(context, e);
		}
		finally
		{
			if (context != null)
				Utils.shutdownContext(context);
		}
	}

	@POST
	@Path("/disableecauthoring")
	public Response disableECAuthoring(@Context HttpServletRequest request, @Context HttpServletResponse response, String body)
	{
		matrix.db.Context context = null;

		try
		{
			context = getAuthenticatedContext(request, false);

			// Unlike the hierarchy call, the service here receives only the response and body, so
			// the context is used just for authentication and cleanup.
			return serviceDisableECAuthoring.run(response, body);
		}
		catch (Exception e)
		{
			return Utils.handleException(context, e);
		}
		finally
		{
			if (context != null)
				Utils.shutdownContext(context);
		}
	}
}
