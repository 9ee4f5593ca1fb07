/*
 * Exposes the deformable REST endpoints: a POST that creates deformed objects from a JSON body,
 * and a GET that expands the object with the given path id. Each handler gets an authenticated
 * context, opens it and delegates to its service object's run. Any exception is turned into a
 * response by Utils.handleException, and the context is always shut down in finally.
 */
package com.lanvebex.product.factory.services.deformable;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.product.factory.services.utility.Utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

// ------------------------------------------------------------------
@Path("/")
public class DeformableServices extends RestService {

  /**
   *  createDeformedFromDeformable 
   */
  @POST
  @Path("createDeformedFromDeformable")
  public Response createDeformedFromDeformable(@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse, String json_in) throws Exception {
    // Starts null so the catch and finally blocks can still run when authentication itself fails,
    // in which case Utils receives a null context.
    matrix.db.Context ctx = null;
    try {
      ctx = this.getAuthenticatedContext(httpRequest, false);
      Utils.openContext(ctx);
      // call service
      return serviceCreateDeformedFromDeformable.run(ctx, json_in);
    } catch (Exception e) {
      return Utils.handleException(ctx, e);
    } finally {
      // Runs on success and failure alike, after the response has been produced.
      Utils.shutdownContext(ctx);
    }
  }

  /**
   *  expandDeformable 
   */
  @GET
  @Path("{pid}/expand")
  public Response expandDeformable(@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
      @PathParam("pid") String pid) throws Exception {
    matrix.db.Context ctx = null;

    try {
      ctx = this.getAuthenticatedContext(httpRequest, false);
      Utils.openContext(ctx);
      // call service
      return serviceExpandDeformable.run(ctx, pid);
    } catch (Exception e) {
      return Utils.handleException(ctx, e);
    } finally {
      Utils.shutdownContext(ctx);
    }
  }
}
