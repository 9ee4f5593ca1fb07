/*
 * Handles a PUT to /revisions/{revisionId}: authenticates the caller, opens a database context,
 * passes the id and raw body to updateRevision, and converts any exception into a response.
 */
package com.lanvebex.product.rest.revisions;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

@Path("/revisions")
public class RevisionsServices extends RestService {

    @PUT
    @Path("/{revisionId}")
    public Response updateRevisionService(@Context HttpServletRequest request, @Context HttpServletResponse response,
            @PathParam("revisionId") String revisionId, String body) {

        // Starts null so the catch and finally blocks can still run if authentication throws
        // before a context exists.
        matrix.db.Context context = null;
        Response original = null;

        try {
            context = getAuthenticatedContext(request, false);
            Utils.openContext(context);

            original = updateRevision.run(context, revisionId, body);
        }

        catch (Exception e) {
            original = Utils.handleException(context, e);
        }

        finally {
            // Runs on success and failure alike, so the context is closed either way.
            Utils.shutdownContext(context);
        }

        return original;
    }
}
