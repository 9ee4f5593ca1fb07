/*
 * Models one replace request: the constructor reads the operation's string fields, checks the
 * required keys, resolves the old instance and the new reference, and rejects embedded components.
 * A validation failure is not thrown; it is turned into a JSON error through setError, and isValid
 * reports whether an error was recorded. The copy constructor resolves the same ids again in
 * another context. process runs the connection authoring replace, records the new instance id and
 * can attach a product configuration. getSuccess, getError and getReportWithErrorMessage then
 * build this operation's entry in the report.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.plm.config.webservices.JSonUtilities;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Context for RunOperations JSON API on replace
 *
 */
public final class ReplaceOperation
{
   String _parentID = null;
   String _oldInstanceID = null;
   String _newReferenceID = null;
   String _operationId = null;
   String _oldName = null;
   String _newName = null;
   String _pcID = null;
   /**
    * Resolved handles for the old instance and the new reference; they stay null when validation
    * fails before they are looked up.
    */
   INavBusConnection _oldInstanceNBC = null;
   INavBusObject _newReferenceNBO = null;
   String _newInstanceID = null;
   /**
    * Doubles as the validity flag: null means the operation is valid, and non-null holds the
    * failure report that setError has already tagged with this operation's identifying fields.
    */
   JsonObjectBuilder _error = null;

   public ReplaceOperation(Context context,
                           JsonObject operation,
                           ProductResources productResources,
                           boolean aborted)
   {
      // All optional keys are read before any validation, so even a rejected operation can echo
      // its operationId, instance, names and configuration in its error report; a non-string value
      // here makes getString throw outside the try, so the constructor fails instead of recording
      // an error.
      _operationId=null;
      if (operation.containsKey("operationId"))
      {
         _operationId = operation.getString("operationId");
      }
      _oldInstanceID=null;
      if (operation.containsKey("instance"))
      {
         _oldInstanceID = operation.getString("instance");
      }
      _newReferenceID=null;
      if (operation.containsKey("isInstanceOf"))
      {
         _newReferenceID = operation.getString("isInstanceOf");
      }
      _parentID=null;
      if (operation.containsKey("hasParent"))
      {
         _parentID = operation.getString("hasParent");
      }
      _oldName=null;
      if (operation.containsKey("oldName"))
      {
         _oldName = operation.getString("oldName");
      }
      _newName=null;
      if (operation.containsKey("newName"))
      {
         _newName = operation.getString("newName");
      }
      _pcID=null;
      if (operation.containsKey("productConfigurationId"))
      {
         _pcID = operation.getString("productConfigurationId");
      }
      try
      {
         // When the caller passes aborted, validation stops at once and the same catch records an
         // "Operation aborted" error, so the operation ends up invalid.
         if (aborted)
         {
            throw new BadRequestException("Operation aborted");
         }
         
         if (!operation.containsKey("instance"))
         {
            throw new BadRequestException("Missing input parameter instance");
         }
         if (!operation.containsKey("isInstanceOf"))
         {
            throw new BadRequestException("Missing input parameter isInstanceOf");
         }

         // A null result means the instance id resolves to no connection, and the operation is
         // rejected before the reference lookup.
         _oldInstanceNBC = Utils.getNBCFromPID(context, _oldInstanceID);
         if (_oldInstanceNBC == null)
         {
            throw new BadRequestException("Input parameters are not valid");
         }
         _newReferenceNBO = Utils.getNBOFromPID(context, _newReferenceID);
         if (_newReferenceNBO == null)
         {
         }
         
         // The new reference is always checked, the parent only when the DisableEC resource
         // variable is true, and the old instance through the instance form of the check (third
         // argument true).
         List<String> refs = new ArrayList<String>();
         List<String> insts = new ArrayList<String>();
         if(productResources.getVariable("DisableEC")) refs.add(_parentID);
         refs.add(_newReferenceID);
         insts.add(_oldInstanceID);
         if (Utils.isThereAnEmbeddedComponent(context,refs) || Utils.isThereAnEmbeddedComponent(context,insts,true))
         {
            throw new BadRequestException("Embedded Component not supported");
         }


      }
      catch (BadRequestException bre)
      {
         // Every BadRequestException ends here, so this constructor never throws one; callers must
         // test isValid instead.
         setError(Utils.getMessageFromException(context, bre));
      }
   }

   /**
    * Copies the ids and names from an earlier operation; handles are looked up again with the
    * given context only if the source is valid, otherwise the source's error builder object is
    * reused as is. _newInstanceID is reset, so the copy always starts unprocessed.
    */
   public ReplaceOperation(Context context,
                           ReplaceOperation operation)
   {
            _operationId = operation._operationId;
            _oldInstanceID = operation._oldInstanceID;
            _newReferenceID = operation._newReferenceID;
            _parentID = operation._parentID;
            _oldName = operation._oldName;
            _newName = operation._newName;
            _pcID = operation._pcID;
            if (operation.isValid())
            {
               _oldInstanceNBC = Utils.getNBCFromPID(context, _oldInstanceID);
               _newReferenceNBO = Utils.getNBOFromPID(context, _newReferenceID);
               _error=null;
            }
            else
            {
               _oldInstanceNBC=null;
               _newReferenceNBO=null;
               _error=operation._error;
            }
            _newInstanceID=null;
   }

   boolean isValid()
   {
      return _error==null;
   }

   /**
    * Returns true only if replace and, when _pcID is non-empty, the product configuration
    * insertion both succeed; any exception is stored through setError, which also makes isValid
    * false. For example, _pcID "" skips the insertion.
    */
   boolean process(Context context,
                   IConnectionAuthoringServices authoringServices)
   {
      boolean status = false;
      INavBusConnection rs=null;
      try
      {
         rs=authoringServices.replace(context, _newReferenceNBO, null, _oldInstanceNBC, null, null, null);
         _newInstanceID = Utils.getPIDFromNBC(rs);
         if (_pcID!=null && !_pcID.isEmpty())
         {
        	 JSonUtilities.insertProductConfigurationAsJson(context, _newInstanceID, _pcID);
         }
         status = true;
      }
      catch (Exception ex)
      {
         setError(Utils.getMessageFromException(context, ex));
      }
      return status;
   }

   /**
    * Returns null while the operation is valid.
    */
   JsonObjectBuilder getError()
   {
      return _error;
   }
   
   /**
    * Only the success report carries newReference and newInstance; the failure reports omit both.
    */
   JsonObjectBuilder getSuccess()
   {
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "success");
      Utils.addProperty(result, "operationId", _operationId);
      Utils.addProperty(result, "parent", _parentID);
      Utils.addProperty(result, "oldInstance", _oldInstanceID);
      Utils.addProperty(result, "newReference", _newReferenceID);
      Utils.addProperty(result, "newInstance", _newInstanceID);
      Utils.addProperty(result, "oldName", _oldName);
      Utils.addProperty(result, "newName", _newName);
      Utils.addProperty(result, "productConfigurationId", _pcID);
      return result;
   }

   /**
    * Builds a separate failure entry with a single message and leaves _error unchanged.
    */
   JsonObjectBuilder getReportWithErrorMessage(String errorMessage)
   {
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "failure");
      Utils.addProperty(result, "operationId", _operationId);
      Utils.addProperty(result, "parent", _parentID);
      Utils.addProperty(result, "oldInstance", _oldInstanceID);
      Utils.addProperty(result, "oldName", _oldName);
      Utils.addProperty(result, "newName", _newName);
      Utils.addProperty(result, "productConfigurationId", _pcID);
      result.add("messages", Json.createArrayBuilder()
            .add(errorMessage));
      return result;
   }

   /**
    * Mutates the given builder by adding the identifying fields, so stored errors carry the same
    * keys as getReportWithErrorMessage.
    */
   void setError(JsonObjectBuilder error)
   {
      _error=error;
      Utils.addProperty(_error, "operationId", _operationId);
      Utils.addProperty(_error, "parent", _parentID);
      Utils.addProperty(_error, "oldInstance", _oldInstanceID);
      Utils.addProperty(_error, "oldName", _oldName);
      Utils.addProperty(_error, "newName", _newName);
      Utils.addProperty(_error, "productConfigurationId", _pcID);
   }

   /**
    * Replaces any earlier error with a failure whose messages array holds "Operation aborted";
    * setError then adds the ids.
    */
   void setAborted()
   {
      JsonObjectBuilder builder = Json.createObjectBuilder();
      builder.add("status", "failure");

      JsonArrayBuilder msgArrayBuilder = Json.createArrayBuilder();
      msgArrayBuilder.add("Operation aborted");
      builder.add("messages", msgArrayBuilder.build());
      setError(builder);
   }

}
