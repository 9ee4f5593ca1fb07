package com.lanvebex.product.factory.services.deformable;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.product.factory.services.utility.BadRequestException;
import com.lanvebex.product.factory.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;

// ------------------------------------------------------------------
public class serviceCreateDeformedFromDeformable
{
  /**
   * This is static and reassigned on every run call, so all requests share the last value
   * assigned.
   */
  private static IDeformableServices _deformableServices = null;

  // -------------------------------------------------------------
  /**
   * _report: add information to report for each deformable/operation in map
   * 
   */
  private static JsonObjectBuilder _report(HashMap< String, CreateDeformedFromDeformableOperation> map)
  {
    // Every operation is reported, valid or not. A single invalid one turns the status to failure,
    // and an empty map gives success with empty results.
    int errCount = 0;
    // add each object as json in location
    JsonArrayBuilder jsonArray = Json.createArrayBuilder();
    for (Map.Entry<String, CreateDeformedFromDeformableOperation> entry : map.entrySet())
    {
      CreateDeformedFromDeformableOperation operation = entry.getValue();
      if (!operation.isValid())
      {
        errCount ++;
        jsonArray.add(operation.getReport());
      } else {
        jsonArray.add(operation.getReport());
      }
    }
    // if no error then report success
    boolean success = !(errCount > 0);
    
    // create JsonObject with status and array elements
    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    jsonObjectBuilder.add("status", (success)?"success":"failure");
    jsonObjectBuilder.add("results", jsonArray);
    return jsonObjectBuilder;
  }
  
  // -------------------------------------------------------------
  /**
   * _checkCESstamps let's know if each deformable, cestamp must be set
   * 
   */
  private static boolean _checkCESstamps(JsonArray deformables)
  {
    // One element with a cestamp key is enough to return true, and the flag is then passed to
    // every operation in the batch. An empty array gives false.
    int sz = deformables.size();
    for(int i = 0 ; i< sz; i++) {
      JsonObject obj = deformables.getJsonObject(i);
      if (obj.containsKey("cestamp"))
        return true;
    }
    return false;
  }

  // -------------------------------------------------------------
  /**
   * _checkOperations
   * 
   */
  private static boolean _checkOperations(HashMap<String, CreateDeformedFromDeformableOperation> operations)
  {
    // Stops at the first invalid operation. An empty map counts as valid.
    boolean allOpAreValid = true;
    Iterator<Map.Entry<String, CreateDeformedFromDeformableOperation>> it = operations.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, CreateDeformedFromDeformableOperation> entry = it.next();
      CreateDeformedFromDeformableOperation operation = entry.getValue();
      if (!operation.isValid()) {
        allOpAreValid = false;
        break;
      }
    }
    return allOpAreValid;
  }
  

  // -------------------------------------------------------------
  /**
   * _build_operationList loop on each item and build list of contexte information (from JsonArrays)
   * 
   */
  private static HashMap<String, CreateDeformedFromDeformableOperation> _build_operationList(Context ctx, JsonArray deformableArray, IDeformableServices _Deformable_Services, boolean with_cestamp) {
    int sz                = deformableArray.size();
    // After the first invalid operation, the ones already built are aborted and every later one is
    // built with all_skipped set, so one bad element blocks the whole batch.
    boolean all_skipped   = false;
    boolean valid         = true;
    HashMap<String, CreateDeformedFromDeformableOperation> operationList = new HashMap<String, CreateDeformedFromDeformableOperation>();

    // create sub list
    for(int i = 0 ; i < sz; i++) {
      JsonObject jsonObject = deformableArray.getJsonObject(i);
      CreateDeformedFromDeformableOperation operation = new CreateDeformedFromDeformableOperation(ctx, jsonObject, _Deformable_Services, with_cestamp, all_skipped);
      // Validity is checked before the duplicate test, so a repeated deformable id that is invalid
      // still aborts the batch. Otherwise a repeated id keeps only its first operation.
      if (!operation.isValid())
      {
        if (valid) {
          valid = false;
          all_skipped = true;
          // loop all to set skip for all
          for (Map.Entry<String, CreateDeformedFromDeformableOperation> entry : operationList.entrySet())
          {
            CreateDeformedFromDeformableOperation inner_operation = entry.getValue();
            inner_operation.setAborted();
          }
        }
      }
      // add to map
      if (!operationList.containsKey(operation.getDefomableID()))
        operationList.put(operation.getDefomableID(), operation);
    }
    return operationList;
  }
 
  // -------------------------------------------------------------
  /**
   * _processOperations process all operations in operationList as one call.
   * 
   */
  private static JsonObjectBuilder _processOperations(Context ctx, HashMap<String, CreateDeformedFromDeformableOperation> operationList, IDeformableServices _Deformable_Services, String postfix) throws Exception
  {
    // All version requests are built first and sent in one addVersions call. The deformed setup
    // runs only afterwards, per operation, on the new ids.
    try {
      // add version
      Map<String, IRequestAddVersion> iRequestAddVersions = new HashMap<>();
      IVersioningServices iVersioningServices = VersioningFactory.getVersioningServices();
      for (Map.Entry<String, CreateDeformedFromDeformableOperation> entry : operationList.entrySet())
      {
        CreateDeformedFromDeformableOperation operation = entry.getValue();
        // versioning parameters by default for an original version.
        String sourceVersionableID = operation.getDefomableID();
        Map<String, ENOVersioningSemanticRelationType> parameters = new HashMap<>();
        // The request map is keyed by the same deformable id as operationList, and the lookup
        // after addVersions relies on that.
        parameters.put(sourceVersionableID, ENOVersioningSemanticRelationType.DUPLICATE);
        // add new versions
        IRequestAddVersion iRequestAddVersion = iVersioningServices.newRequestAddVersion(null, parameters);
        // check if cestamp exists for concerned deformable
        if (operation.getIscestampValued()) {
          // The cestamp precondition is added only for operations that carry a cestamp.
          iRequestAddVersion.addPreCondition(sourceVersionableID, operation.getcestamp(), 'B');
        }
        // add to map
        iRequestAddVersions.put(sourceVersionableID, iRequestAddVersion);
      }
      // create versionning option
      ENOVersioningOptions versionningOptions = new ENOVersioningOptions(193);
      versionningOptions.setAuthoringOptionValue(ENOVersioningOptions.ENOVersioningAuthoringOption.KEEP_LOGICALID, true);
      // The value from the prefix option is passed here. It stays null when no such option was
      // given.
      versionningOptions.setPrefix(postfix);

      // call iVersioningSvc.addVersions
      iVersioningServices.addVersions(ctx, versionningOptions, iRequestAddVersions);

      // store created id to sub list aferwards and process each element for setDeformed action
      for (Map.Entry<String, CreateDeformedFromDeformableOperation> entry : operationList.entrySet())
      {
        CreateDeformedFromDeformableOperation operation = entry.getValue();
        // for each item, verify that duplicate occured
        String deformedID = iRequestAddVersions.get(operation.getDefomableID()).getNewVersionId();
        if (!deformedID.isEmpty()) {

          // -----------------------------------------------------------------------------
          // setting ID to class to handle everything in class for each element from now on
          // -----------------------------------------------------------------------------
          operation.setdeformedID(deformedID);
          
          // -----------------------------------------------------------------------------
          // from following line, we can manage from operation object
          // -----------------------------------------------------------------------------
          // remove interface "PrdDeformableExtension" from deformed
          operation.deleteDeformableInterface(ctx);
          operation.settingDeformed(_Deformable_Services, ctx);
          
        } else {
          // set to operation as error
          operation.setError("duplicate error");
        }
      }
      // Commits only when every operation is still valid after setup. Otherwise nothing is
      // committed here and the report shows failure.
      if (_checkOperations(operationList))
        // commit Update
        Utils.commitContext(ctx);
    } catch (Exception e)
    {
      throw e;
    }
    // send json as response with elements information
    return _report(operationList);
  }

  // -------------------------------------------------------------
  /**
   * service serve the HTTP Request.
   * 
   */
  public static Response run(Context ctx, String json_in) {
    // Parses the payload, reads the optional prefix, builds one operation per data element, and
    // versions them only if all are valid; otherwise it answers 200 with a failure report. Bad
    // input gives 400, and other exceptions go to Utils.handleException.
    HashMap<String, CreateDeformedFromDeformableOperation> operationList = null;
    JsonObjectBuilder jsonObjectBuilder = null;
    JsonObject jobj;
    Response response = null;
    String postfix = null;
    try {
      try {
        JsonReader jsonReader = Json.createReader(new StringReader(json_in));
        jobj = jsonReader.readObject();
        jsonReader.close();
      } catch (Exception e)
      {
        // Any read failure, including a payload that is not a JSON object, becomes a 400.
        throw new BadRequestException("Payload is not valid.");
      }
      // initialize
      _deformableServices = ProductBrowseProvider.getDeformableServices();
      // check options
      // if options exists, check for prefix
      if (jobj.containsKey("options"))
      {
        JsonArray options = jobj.getJsonArray("options");
        int option_size = options.size();
        if (option_size > 0)
        {
          for(int i = 0 ; i< option_size; i++) {
            String key = null;
            String type = null;
            JsonObject jsonObject = options.getJsonObject(i);
            if (jsonObject.containsKey("key")) {
              // toString on a JsonString gives the JSON text with its quotes, and the test below
              // uses contains, so any key containing "prefix" matches. A non-string key or type
              // fails in getJsonString and reaches the general handler, not a 400.
              key = jsonObject.getJsonString("key").toString();
            }
            if (jsonObject.containsKey("type")) {
              type = jsonObject.getJsonString("type").toString();
            }
            // text option with key prefix gives the prefix
            if (key != null && type != null && key.contains("prefix") && type.contains("text") && jsonObject.containsKey("value")) {
              // When several options match, the last one wins.
              postfix = jsonObject.getString("value").toString();
            }
          }
        }
      }
      // A missing data key gives 400. Data that is not an array fails in getJsonArray and reaches
      // the general handler.
      if (!jobj.containsKey("data"))
        throw new BadRequestException("Missing input parameter data ");
      // retrieve passed values
      JsonArray deformableArray = jobj.getJsonArray("data");
      // check passed values
      if (deformableArray.size() == 0) {
        throw new BadRequestException("Invalid input, parameter data is empty");
      }
      // Build and control input values.
      operationList = _build_operationList(ctx, deformableArray, _deformableServices, _checkCESstamps(deformableArray));
      // process with all sub list if all is fine
      if (_checkOperations(operationList)) 
        jsonObjectBuilder = _processOperations(ctx, operationList, _deformableServices, postfix);
      else
        jsonObjectBuilder = _report(operationList);

      // set response output
      response = Response.ok(jsonObjectBuilder.build().toString(),"application/json").build();
      
    } catch (BadRequestException e) {
      // set 400 error  response output
      JsonObjectBuilder msg = Utils.getMessageFromException(ctx, e);
      response = Response.status(Response.Status.BAD_REQUEST).entity(msg.build().toString()).build();
    } catch (Exception e) {
      response = Utils.handleException(ctx, e);
    }
     return response;
  }
}
