package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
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
import java.util.Iterator;
import java.util.List;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Service for the support of Reparent operation.
 * <p>
 * A Reparent operation may split an instance and for the new instance to modify its parent as well.
 * <p>
 *
 */
public class serviceReparent
{
   /**
    * Class-wide. Both are assigned again at the start of every run().
    */
   private static IReorderServices _reorderServices = null;
   private static IConnectionAuthoringServices _cnxAuthoringServices = null;

   /**
    * Process operations in AllOrNothing mode.
    *
    * @param context    the user's context
    * @param operations list of operations
    * @return JsonObjectBuilder report
    */
   private static JsonObjectBuilder _process_AllOrNothing(Context context,
                                                          CcpOperations operations) throws BadRequestException
   {
      // Embedded components are rejected before any operation changes data.
      if (!operations.checkForEmbeddedComponent(context))
      {
         throw new BadRequestException("Embedded Component not supported");
      }

      // Perform ConnectionAuthoringServices and ReorderServices operations
      JsonObjectBuilder errorReport = operations.process(context, _cnxAuthoringServices);
      // A non-null report means an operation failed. It is returned without reorder or commit.
      if(errorReport != null)
      {
         return errorReport;
      }
      // Reordering happens only after every operation succeeded, and before the commit.
      operations.reorderIfNeeded(context, _reorderServices);

      // Collect Client Tasks Data
      JsonArrayBuilder clientTaskDataArray = Json.createArrayBuilder();

      ClientTaskList clienttasklist = context.getClientTasks();
      // Cleared before the commit so only tasks produced by this commit are collected.
      clienttasklist.clear(); //avoid to re-get previous clienttask
      
      try
      {
         context.commit();
         // The list fetched above is iterated after this refresh. Null tasks and tasks without
         // data are skipped.
         context.updateClientTasks();
         for (Iterator iterator = clienttasklist.iterator(); iterator.hasNext(); )
         {
            ClientTask task = (ClientTask) iterator.next();
            if (null != task)
            {
               String taskData = task.getTaskData();
               if (taskData != null)
               {
                  clientTaskDataArray.add(taskData);
               }
            }
         }
         JsonArray clientTaskData = clientTaskDataArray.build();
         // Client task data is attached only when at least one task carried data.
         if (!clientTaskData.isEmpty())
         {
            operations.addClientTaskData(Json.createArrayBuilder(clientTaskData));
         }

      }
      catch (MatrixException e)
      {
         // A commit failure yields one general failure report with no per-operation entries.
         return reportWithGeneralError(Utils.getClientTasksMessageFromCommitException(context, e));
      }
      
      //Set the instance integrity on the newly created instances
      //get list of instance ids
      List<String> instanceList = new ArrayList<String>();
      // Instance integrity is applied after the commit, and only to operations that produced a
      // non-null instance id.
      for (int ind = 0;ind < operations.size(); ind++)
      {
         String instance = operations.getOperation(ind)._instanceM1ID;
         if(instance != null)
         {
            instanceList.add(instance);
         }
      }
      Utils.applySetXCADInstanceIntegrity(context, instanceList);
      
      // Build Response
      JsonObjectBuilder jsonReport = operations.report();
      return jsonReport;
   }

   /**
    * Get a report with a general error message.
    *
    * @param errorMessage the error message
    * @return a JsonObjectBuilder
    */
   private static JsonObjectBuilder reportWithGeneralError(String errorMessage)
   {
      JsonObjectBuilder jsonReport = Json.createObjectBuilder();
      jsonReport.add("status", "failure")
                .add("messages", Json.createArrayBuilder()
                                     .add(errorMessage));
      return jsonReport;
   }

   /**
    * @param context    the user's context
    * @param jsonStream the JSON input
    * @return the JSON response
    */
   public static Response run(Context context,
                              String jsonStream)
   {
      JsonObject jsonObject = null;
      JsonObjectBuilder jsonReport = null;
      Response response = null;
      try
      {
         Utils.checkLicense(context);
         JsonReader jsonReceivedReader = Json.createReader(new StringReader(jsonStream));
         jsonObject = jsonReceivedReader.readObject();
         jsonReceivedReader.close();
         
         _cnxAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
         _reorderServices = AuthoringServicesProvider.getReorderServices();

         // BadRequest checking : mandatory bAllOrNothing is missing
         if (!jsonObject.containsKey("bAllOrNothing"))
         {
            throw new BadRequestException("Missing input parameter bAllOrNothing");
         }
         // A false value is rejected only after the operations have been built and validated.
         boolean allOrNothing = jsonObject.getBoolean("bAllOrNothing");

         if (!jsonObject.containsKey("operations"))
         {
            throw new BadRequestException("Missing input parameter operations");
         }
         JsonArray jsonOperations = jsonObject.getJsonArray("operations");
         if (jsonOperations.size() == 0)
         {
            throw new BadRequestException("Invalid input, parameter operations is empty");
         }

         // Build the list of Operation
         CcpOperations operations = new CcpOperations(context, jsonOperations);
         // Construction errors are kept by CcpOperations and turned into a 400 here.
         if (operations._badRequest != null)
         {
            throw operations._badRequest;
         }
         jsonReport = null;
         if (allOrNothing)
         {
            jsonReport = _process_AllOrNothing(context, operations);
         }
         else
         {
            throw new BadRequestException("Invalid input, only bAllOrNothing true is supported");
         }

         // Create Response
         response = Response.ok(jsonReport.build().toString(), "application/json").build();
      }
      catch (BadRequestException ex)
      {
         // Create Response
         String output = Utils.getMessageFromException(context, ex).build().toString();
         response = Response.status(Response.Status.BAD_REQUEST).entity(output).build();
      }
      catch (Exception ex)
      {
         response = Utils.handleException(context, ex);
      }
      return response;
   }
}
