/*
 * REST entry point for a batch of 3D moves: run checks the license, parses the body, requires
 * bAllOrNothing to be true and a non-empty instances array, builds one Move3DOperation per entry,
 * then processes them all. The database commit happens only when every operation succeeded. The
 * static _prdAttrAccess is assigned in run and read during processing, so run must set it first.
 * Bad requests return 400 with a JSON message; other exceptions go to Utils.handleException.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Service for the support of 3D Move operation.
 * <p>
 * A Move 3D operation may split an instance and for the new instance to modify its coming position.
 * <p>
 *
 */
public class serviceMove3D
{
   private static ProductResources _productResources = ProductResources.getInstance();
   /**
    * Shared by every call; it stays null until run assigns it.
    */
   private static IProductAttributesAccess _prdAttrAccess = null;

   /**
    * Any invalid entry throws the BadRequestException that its constructor stored, so the whole
    * request is rejected before any move is attempted.
    */
   public static List<Move3DOperation> _buildOperations(Context context,
                                                        JsonArray jsonArray) throws BadRequestException
   {
      List<Move3DOperation> operations = new ArrayList<Move3DOperation>();

         for (int i = 0, n = jsonArray.size(); i < n; i++)
         {
            JsonObject jsonObject = jsonArray.getJsonObject(i);
            Move3DOperation op = new Move3DOperation(context, jsonObject);

            if (op._badRequest != null)
            {
               throw op._badRequest;
            }
            operations.add(op);
         }
         // Each entry has already passed the constructor's "instance" check, so getString here
         // finds the key.
         List<String> insts = new ArrayList<String>();
         for (int i = 0, n = jsonArray.size(); i < n; i++)
         {
            JsonObject jsonObject = jsonArray.getJsonObject(i);
            insts.add(jsonObject.getString("instance"));
         }
         // The embedded component check on the instances runs only when the DisableEC resource
         // variable is true.
         if(_productResources.getVariable("DisableEC"))
         {
            if (
               Utils.isThereAnEmbeddedComponent(context,insts,true)
               )
            {
               throw new BadRequestException("Embedded Component not supported");
            }
         }

      return operations;
   }

   /**
    * Process operations in AllOrNothing mode.
    *
    * @param context    the user's context
    * @param operations list of operations
    * @return the JSON report
    */
   private static JsonObjectBuilder _process_AllOrNothing(Context context,
                                                          List<Move3DOperation> operations)
   {
      // Processing continues after a failure, so later operations still run; status becomes false
      // if any one fails.
      boolean status = true;

      JsonArrayBuilder resultArray = Json.createArrayBuilder();
      JsonArrayBuilder aborted = Json.createArrayBuilder();

      for (int iop = 0, n = operations.size(); iop < n; iop++)
      {
         Move3DOperation op = operations.get(iop);
         if (op.process(context, _prdAttrAccess))
         {
            resultArray.add(op.getSuccess());
         }
         else
         {
            status = false;
         }

         // Every operation adds an aborted entry, successful or not, so a failed batch lists all
         // of them as "failure": a failed one with its stored error, a successful one with
         // "Operation aborted". For example, with 3 moves where the second fails, results holds 3
         // failure entries.
         aborted.add(op.getAborted());
      }
      JsonObjectBuilder jsonReport = Json.createObjectBuilder();
      if (!status)
      {
         jsonReport.add("status", "failure")
                   .add("message", "3D move failed")
                   .add("results", aborted);

      }
      else
      {
         try
         {
            // context.commit is only reached when all moves succeeded; if it throws, each
            // operation is reported with the commit's message, and "results" then holds a nested
            // object with its own status and results array.
            context.commit();
            jsonReport.add("status", "success")
                      .add("message", "3D move succeeded")
                      .add("results", resultArray);
         }
         catch (MatrixException e)
         {
            jsonReport.add("status", "failure")
                      .add("message", "3D move failed")
                      .add("results", reportWithGeneralError(operations, e.getMessage()));
         }
      }
      return jsonReport;
   }

   /**
    * Get a report with a general error message.
    *
    * @param ops          list of move 3D
    * @param errorMessage the error message
    * @return a JsonObjectBuilder
    */
   private static JsonObjectBuilder reportWithGeneralError(List<Move3DOperation> ops,
                                                           String errorMessage)
   {
      // Every operation gets an entry carrying the same message.
      JsonArrayBuilder result = Json.createArrayBuilder();
      for (int i = 0, n = ops.size(); i < n; i++)
      {
         result.add(ops.get(i).getWithGeneralError(errorMessage));
      }
      JsonObjectBuilder report = Json.createObjectBuilder();
      report.add("status", "failure");
      report.add("results", result);
      return report;
   }

   /**
    * @param context    the user's context
    * @param jsonStream the JSON view
    * @return the JSON response
    */
   public static Response run(Context context,
                              String jsonStream)
   {
      JsonObject jsonObject = null;
      JsonObjectBuilder jsonOutput = null;
      Response response = null;
      try
      {
         Utils.checkLicense(context);
         JsonReader jsonReceivedReader = Json.createReader(new StringReader(jsonStream));
         jsonObject = jsonReceivedReader.readObject();
         jsonReceivedReader.close();

         // Must be assigned before _process_AllOrNothing, which passes it to every operation.
         _prdAttrAccess = ProductBrowseProvider.getProductAttributesAccessServices();

         // BadResquest checking : mandatory bAllOrNothing is missing
         if (!jsonObject.containsKey("bAllOrNothing"))
         {
            throw new BadRequestException("Missing input parameter bAllOrNothing");
         }
         // A non-boolean value makes getBoolean throw, which falls to the generic handler; only
         // true passes the next check.
         boolean allOrNothing = jsonObject.getBoolean("bAllOrNothing");
         // BadResquest checking : bAllOrNothing must be true
         if (allOrNothing == false)
         {
            throw new BadRequestException("Invalid input parameter bAllOrNothing");
         }
         if (!jsonObject.containsKey("instances"))
         {
            throw new BadRequestException("Missing input parameter instances");
         }
         JsonArray jsonOperations = jsonObject.getJsonArray("instances");
         // An empty array is rejected instead of committing a no-op.
         if (jsonOperations.size() == 0)
         {
            throw new BadRequestException("Invalid input, parameter instances is empty");
         }
         List<Move3DOperation> operations = _buildOperations(context, jsonOperations);
         jsonOutput = _process_AllOrNothing(context, operations);

         // Create Response
         response = Response.ok(
               jsonOutput.build().toString(), "application/json").build();
      }
      catch (BadRequestException ex)
      {
         // Create Response
         String output = Utils.getMessageFromException(context, ex).build().toString();
         // The 400 body is the JSON that Utils.getMessageFromException built from the exception.
         response = Response.status(Response.Status.BAD_REQUEST).entity(output).build();
      }
      catch (Exception ex)
      {
         // Anything else, including parse and license failures, is turned into a response by
         // Utils.handleException.
         response = Utils.handleException(context, ex);
      }
      return response;
   }
}
