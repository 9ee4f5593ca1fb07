/*
 * Handles a request that takes one product id, checks that it names a deformable reference, and
 * reports that reference together with every deformable reference found beneath it. run converts
 * the id to an Oxid, builds a navigation object and tests it for deformability. It then calls
 * _processExpand, which seeds a list with the root and hands it to _processRecurciveExpand. That
 * method expands one level at a time, keeps deformable children and recurses into each one.
 * _report then turns the collected list into a JSON status and results object.
 */
package com.lanvebex.product.factory.services.deformable;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.product.factory.services.utility.BadRequestException;
import com.lanvebex.product.factory.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

// ------------------------------------------------------------------
public class serviceExpandDeformable
{
  /**
   * Reassigned on every run call before _processExpand receives it as a parameter, so no method
   * reads a stale value.
   */
  private static IDeformableServices _deformableServices = null;

  // -------------------------------------------------------------
  /**
   * _report: add information to report for each deformable found
   * 
   */
  private static JsonObjectBuilder _report(Context ctx, List<INavBus> deformed, INavBusProvider navProvider) {
    boolean has_result = false;
    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

    // Fetched in one batch for the whole list before the loop, then looked up per entry by Oxid
    // id.
    Map<String, String> cestamps = Utils.getCestampsfromNavBusList(ctx, deformed);

    try { // add each object as json in location
      Iterator<INavBus> inavbusObjects = deformed.iterator();
      while (inavbusObjects.hasNext()) {
        INavBus inb = inavbusObjects.next();
        INavBusObject nbo = (INavBusObject) inb;
        JsonObjectBuilder jobjBuilder = Json.createObjectBuilder();
        // add information to json
        String id = ((IOxIdentifiable)inb).getOxid().getId();
        Utils.addProperty(jobjBuilder, "resourceid", id);
        Utils.addProperty(jobjBuilder, "title", Utils.getReferenceName(ctx, nbo));
        Utils.addProperty(jobjBuilder, "revision", Utils.getAttribute(ctx, nbo, "revision"));
        Utils.addProperty(jobjBuilder, "type", Utils.getType((IOxIdentifiable) inb));
        // cestamp
        Utils.addProperty(jobjBuilder, "cestamp", cestamps.get(id));
        JsonObject jobj = jobjBuilder.build();
        if (jobj.containsKey("resourceid"))
          jsonArrayBuilder.add(jobj);
      }
    } catch (Exception e)
    {
      // Any failure while building entries discards the partial array, and the response carries
      // only a failure status and the message.
      JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
      jsonObjectBuilder.add("status","failure");
      Utils.addProperty(jsonObjectBuilder, "message", e.getMessage());
      return jsonObjectBuilder;
    }
    JsonArray results = jsonArrayBuilder.build();
    // An empty results array gives a failure status, so success means at least one entry was
    // written.
    has_result = (results.size() > 0);
    // create JsonObject with status and array elements
    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    jsonObjectBuilder.add("status", (has_result)?"success":"failure");
    jsonObjectBuilder.add("results", results);
    return jsonObjectBuilder;
  }
  
  // ------------------------------------------------------------- 
  /**
   * _processRecurciveExpand collects the deformable children recursively
   * 
   */
  private static List<INavBus> _processRecurciveExpand( Context ctx
                                , IDeformableServices _Deformable_Services
                                , INavBusProvider navProvider
                                , IPrdXCADOpenServices prdXCADOpenServices
                                , List<INavBus> deformed_references)
  {
    // prepare envelops
    List<INavBus> to_process = new ArrayList<INavBus>();

    // prepare useful vars
    INavBusTree navBusTree = null;
    INavBusObject nbo = null;

    // Call
    try {
      // A depth of 1 returns only direct children, so deeper levels are reached only by the
      // recursion below.
      navBusTree = prdXCADOpenServices.expandXCADProductStructure(ctx, deformed_references, null, 1);
      if (navBusTree != null) {
        nbo = navBusTree.getTreeRoot();
        if (nbo != null) {
          List<INavBusConnection> nbcList = (List<INavBusConnection>) (List) nbo.listChildren();
          for (INavBusConnection nbc : nbcList) {
            // A child is kept only if it exists, is a valid product reference and reports itself
            // as deformable; other children stop the descent on that branch.
            if (nbc != null
                && Utils.isValidProductReference(ctx, nbc.getTo())
                && _Deformable_Services.getDeformablePropertiesValues(ctx, nbc.getTo()).isDeformable()) {
              to_process.add(navProvider.createNavBusObject(ctx, ((IOxIdentifiable) nbc.getTo()).getOxid()));
            }
          }
        }
      }
    } catch (Exception e) {
      // on error keep what was found so far
      return deformed_references;
    }
    // exit if no deformable found
    if (to_process.isEmpty()) return deformed_references;

    // process
    List<INavBus> tmp_process = new ArrayList<INavBus>();
    // main loop - recurse into children
    for (INavBus child: to_process) {
      // Each child is expanded alone, and the call returns a list that starts with the child
      // itself. For example, root A with deformable children B and C, where B has deformable child
      // D, gives [B, D] and [C]. The final list is [A, B, D, C], and the contains check drops
      // repeats.
      List<INavBus> only_me = new ArrayList<INavBus>();
      only_me.add(child);
      List<INavBus> loop_deformed = _processRecurciveExpand(ctx, _Deformable_Services, navProvider, prdXCADOpenServices, only_me);
      // add loop_deformed to deformed_references if not present
      for (INavBus bus : loop_deformed)
        if (!deformed_references.contains(bus)) deformed_references.add(bus);
    }
    // The list passed in is grown in place and returned, so the caller's list and the result are
    // the same object.
    return deformed_references;
  }

  // -------------------------------------------------------------
  /**
   * _processExpand expands the deformable recursively and reports the deformables found.
   * 
   */
  private static JsonObjectBuilder _processExpand(Context ctx, IDeformableServices _Deformable_Services, INavBus navbus)
  {
    // prepare envelops
    List<INavBus> deformed_references = new ArrayList<INavBus>();
    // The root is in the list from the start, so even a failed expansion reports the root.
    deformed_references.add(navbus);
    // prepare provider
    INavBusProvider navProvider = null;
    // start process
    try {
      navProvider = NavigationServicesProvider.getNavBusProvider();
      // navigate and find expandables
      IPrdXCADOpenServices prdXCADOpenServices = ProductBrowseProvider.getPrdXCADOpenServices();
      // find deformable - recursive
      deformed_references = _processRecurciveExpand(ctx, _Deformable_Services, navProvider, prdXCADOpenServices, deformed_references);
    } catch (Exception e)
    {
      // If the providers cannot be obtained, the report is still built from the list holding only
      // the root.
      return _report(ctx, deformed_references, navProvider);
    }
    // send json as response with elements information
    return _report(ctx, deformed_references, navProvider);
  }

  // -------------------------------------------------------------
  /**
   * service serve the HTTP Request.
   * 
   */
  public static Response run(Context ctx, String id) {
    Response response = null;
    JsonObjectBuilder jsonObjectBuilder = null;
    try {
      // A null or empty id is rejected with a 400 before any lookup.
      if (id == null || id.isEmpty()) {
        throw new BadRequestException("Invalid input, parameter id is empty");
      }
      // pid to id
      Oxid deformable_id = null;
      IOxidService _oxid_sercice = IdentificationServicesProvider.getOxidService();
      try {
        // Any conversion failure is reported as a 400 rather than a server error.
        deformable_id = _oxid_sercice.getOxidFromPid(ctx, id);
      } catch (Exception e)
      {
        throw new BadRequestException("Input parameter is not an id of a product reference");        
      }

      // create nbo in here 
      INavBusObject nbo = NavigationServicesProvider.getNavBusProvider().createNavBusObject(ctx, deformable_id);
      // initialize
      _deformableServices = ProductBrowseProvider.getDeformableServices();
      // is deformable
      try {
        // The BadRequestException thrown here is caught by the handler below and replaced with one
        // carrying the same message. A non-deformable object and a failed property lookup
        // therefore both give the same 400.
        if (!_deformableServices.getDeformablePropertiesValues(ctx, nbo).isDeformable()) {
          throw new BadRequestException("Not Deformable");
        }
      } catch (Exception e) {
        throw new BadRequestException("Not Deformable");
      }
      // process with one deformable
      jsonObjectBuilder = _processExpand(ctx, _deformableServices, nbo);
      // set response output
      response = Response.ok(jsonObjectBuilder.build().toString(),"application/json").build();
      
    } catch (BadRequestException e) {
      // set 400 error  response output
      JsonObjectBuilder msg = Utils.getMessageFromException(ctx, e);
      // The message body for a 400 is built from the exception by Utils.getMessageFromException.
      response = Response.status(Response.Status.BAD_REQUEST).entity(msg.build().toString()).build();
    } catch (Exception e) {
      // Every other exception, including unexpected ones from the nav object creation, is turned
      // into a response by Utils.handleException.
      response = Utils.handleException(ctx, e);
    }
     return response;
  }
}
