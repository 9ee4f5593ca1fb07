package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Define the input and output for a move 3D operation.
 */
public final class Move3DOperation
{
   /**
    * Request id as given; stays null when "instance" is missing, and the reports then echo null.
    */
   String _M1IDin = null;
   /**
    * Connection resolved from _M1IDin. The split step starts from it, but the move itself uses
    * _NBCtoMove.
    */
   INavBusConnection _NBCtoSplit = null;
   INavBusConnection _NBCtoMove = null;
   /**
    * Matrix decoded from "hasPositioningMatrix". The same value is passed to both the begin-move
    * and the set-position calls.
    */
   CommonPositionMatrix _transformation = null;
   /**
    * Id of the connection returned by the begin-move call. It can differ from _M1IDin when that
    * call hands back another connection.
    */
   String _M1IDout = null;
   String _error = null;
   /**
    * Set instead of thrown, so the caller decides how to report it. The fields after the failing
    * check stay null.
    */
   BadRequestException _badRequest = null;

   /**
    * Creation constructor.
    *
    * @param context    the user context
    * @param jsonObject the JSON object containing the operation description
    */
   public Move3DOperation(Context context,
                          JsonObject jsonObject)
   {
      // Checks run in order and stop at the first failure: presence of "instance", its resolution,
      // then presence and decoding of the matrix.
      try
      {
         if (!jsonObject.containsKey("instance"))
         {
            throw new BadRequestException("Missing input parameter instance");
         }
         _M1IDin = jsonObject.getString("instance");
         _NBCtoSplit = Utils.getNBCFromPID(context, _M1IDin);
         if (_NBCtoSplit == null)
         {
            throw new BadRequestException("Invalid input parameter instance");
         }

         if (!jsonObject.containsKey("hasPositioningMatrix"))
         {
            throw new BadRequestException("Missing input parameter hasPositioningMatrix");
         }
         JsonArray jsonTransformation = jsonObject.getJsonArray("hasPositioningMatrix");
         // Any exception from decoding, runtime ones included, becomes the same bad request.
         try
         {
            _transformation = Utils.decodePositionMatrix(jsonTransformation);
         }
         catch (Exception e)
         {
            throw new BadRequestException("Invalid input parameter hasPositioningMatrix");
         }
      }
      catch (BadRequestException bre)
      {
         _badRequest = bre;
      }

   }

   /**
    * Set the error message for this operation.
    *
    * @param error error message to set
    */
   void setError(String error)
   {
      _error = error;
   }

   /**
    * Get a JSON description of a successful operation.
    *
    * @return a JSON object
    */
   JsonObjectBuilder getSuccess()
   {
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "success");
      Utils.addProperty(result, "instance", _M1IDin);
      Utils.addProperty(result, "instanceOut", _M1IDout);
      return result;
   }

   /**
    * Get a JSON description of an aborted operation.
    *
    * @return a JSON object
    */
   JsonObjectBuilder getAborted()
   {
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "failure");
      Utils.addProperty(result, "instance", _M1IDin);
      // Falls back to a generic text when process() never set an error, e.g. for an operation that
      // succeeded but is reported within a failed batch.
      Utils.addProperty(result, "message", _error != null ? _error : "Operation aborted");
      return result;
   }

   /**
    * Get a JSON description of an operation aborted because of a general error.
    *
    * @param errorMessage the error message
    * @return a JSON object
    */
   JsonObjectBuilder getWithGeneralError(String errorMessage)
   {
      JsonObjectBuilder result = Json.createObjectBuilder();
      Utils.addProperty(result, "status", "failure");
      Utils.addProperty(result, "instance", _M1IDin);
      Utils.addProperty(result, "message", errorMessage);
      return result;
   }

   /**
    * Process the move 3D operation.
    * <p>
    * Split the instance to be moved if it's shared, then update its position.
    *
    * @param context             the user context
    * @param prdAttrAccess       the product attributes access services
    * @return true if the split and the move were done successfully
    */
   boolean process(Context context, IProductAttributesAccess prdAttrAccess)
   {
      // The move runs only when the split succeeded, because it needs the _NBCtoMove the split
      // sets.
      boolean result = splitInstanceIfNeeded(context, prdAttrAccess);
      if (result)
      {
         result = updateInstancePosition(context, prdAttrAccess);
      }
      return result;
   }

/**
    * Retrieve the error message from the exception, prepend it with a summary message and store it as the error.
    *
    * @param e             the exception
    * @param defaultMessage a summary message to put before the error message
    * @return always false
    */
   boolean getErrorMessage(Exception e,
                           String defaultMessage)
   {
      // A null exception message becomes "", so the stored error is the summary alone rather than
      // ending in "null".
      String innerMessage = e.getMessage();
      if (innerMessage == null)
      {
         innerMessage = "";
      }
      // No separator is added: "Failed ...(MatrixException):" + "x" gives "Failed
      // ...(MatrixException):x".
      setError(defaultMessage + innerMessage);
      return false;
   }

   /***
    * Split the instance to be moved.
    *
    * If the instance to be moved only has one occurrence it won't be split.
    *
    * @param context             the user context
    * @param prdAttrAccess       the product attributes access services
    * @return true if the split was made successfully
    */
   boolean splitInstanceIfNeeded(Context context, IProductAttributesAccess prdAttrAccess)
   {
      // Perform the split
      try
      {
         // The returned connection, not _NBCtoSplit, is the one that later gets moved and reported
         // as instanceOut.
         _NBCtoMove = prdAttrAccess.setInstancePositionMatrixBeginMove(context, _NBCtoSplit, _transformation);
         _M1IDout = Utils.getPIDFromNBC(_NBCtoMove);
      }
      catch (MatrixException matrixException)
      {
         return getErrorMessage(matrixException, "Failed to setInstancePositionMatrix (MatrixException):");
      }
      catch (CommonWebException ex)
      {
         return getErrorMessage(ex, "Failed to setInstancePositionMatrix (CommonWebException):");
      }
      return true;
   }

   /***
    * Move the instance.
    *
    * @param context             the user context
    * @param prdAttrAccess       the product attributes access services
    * @return true if the instance was moved successfully
    */
   boolean updateInstancePosition(Context context, IProductAttributesAccess prdAttrAccess)
   {
      try
      {
         prdAttrAccess.setInstancePositionMatrix(context, _NBCtoMove, _transformation);
      }
      catch (MatrixException matrixException)
      {
         // Same texts as the split step, so the message alone does not tell which step failed.
         return getErrorMessage(matrixException, "Failed to setInstancePositionMatrix (MatrixException):");
      }
      catch (CommonWebException ex)
      {
         return getErrorMessage(ex, "Failed to setInstancePositionMatrix (CommonWebException):");
      }
      return true;
   }

}
