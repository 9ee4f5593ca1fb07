/*
 * Holds one instance identifier, the navigation bus connection resolved from it, and an optional
 * JSON failure object; any constructor that ends with a null connection records a failure, which
 * isValid then reports.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

/**
 * Context for RunOperations JSON API on reparent
 *
 */
public final class UnparentOperation
{
   String _M1ID = null;
   INavBusConnection _NBC = null;
   /**
    * Null means the operation is valid; setError fills it in.
    */
   JsonObjectBuilder _error = null;

   public UnparentOperation(Context context,
                            String instance)
   {
      _M1ID = instance;
      _error = null;
      // Assigning _M1ID first lets the failure object carry the instance.
      _NBC = Utils.getNBCFromPID(context, _M1ID);
      if (_NBC == null)
      {
         setError("Input parameters are not valid");
      }
   }

   public UnparentOperation(String instance,
                            INavBusConnection NBC)
   {
      _M1ID = instance;
      _error = null;
      _NBC = NBC;
      if (_NBC == null)
      {
         setError("Input parameters are not valid");
      }
   }

   public UnparentOperation(Context context,
                            UnparentOperation operation)
   {
      _M1ID = operation._M1ID;
      _error = operation._error;
      // The connection is re-resolved against the new context only when the source had no error;
      // an invalid source stays invalid with a null connection.
      _NBC = null;
      if (isValid())
      {
         _NBC = Utils.getNBCFromPID(context, _M1ID);
      }
   }

   boolean isValid()
   {
      return _error==null;
   }

   void setError(String errorMessage)
   {
      // Each call replaces any earlier error.
      _error = Json.createObjectBuilder();
      _error.add("status", "failure");
      _error.add("instance", _M1ID);
      JsonArrayBuilder msgArrayBuilder = Json.createArrayBuilder();
      msgArrayBuilder.add(errorMessage);
      _error.add("messages", msgArrayBuilder.build());
   }

   JsonObjectBuilder getError()
   {
      return _error;
   }

   JsonObjectBuilder getErrorWithMessage(String errorMessage)
   {
      // Builds a separate failure object, leaving _error and isValid unchanged.
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "failure");
      Utils.addProperty(result, "instance", _M1ID);
      result.add("messages", Json.createArrayBuilder()
            .add(errorMessage));
      return result;
   }

}
