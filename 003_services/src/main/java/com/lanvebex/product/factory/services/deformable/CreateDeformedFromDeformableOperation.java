/*
 * Holds the state of one request item that creates a deformed object from a deformable one. The
 * constructor reads deformableID and cestamp from the JSON item, validates them and checks that
 * the object is deformable, recording success or failure instead of throwing. A caller then sets
 * the deformed id and may call settingDeformed and deleteDeformableInterface, each of which can
 * only downgrade the status to failure. getReport turns the final status, message and ids into
 * JSON.
 */
package com.lanvebex.product.factory.services.deformable;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.product.factory.services.utility.BadRequestException;
import com.lanvebex.product.factory.services.utility.Utils;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * 
 * helper class to manage one operation (version add to target concerned with one versionable, duplicate style)
 *
 */
public final class CreateDeformedFromDeformableOperation {
  String _deformableID  = "";
  String _cestamp       = "";
  INavBusObject _deformableNBO = null;
  INavBusObject _deformedNBO   = null;
  /**
   * True only while _status is success; isValid reports it, and every failure path clears it
   * together with setting _status and _message.
   */
  boolean _bStatut      = false;
  String _deformedID    = "";
  String _status        = "";
  String _message       = "";
  
  // -------------------------------------------------------------
  /**
   * CreateDeformedFromDeformableOperation constructor
   */
  public CreateDeformedFromDeformableOperation(Context ctx, JsonObject jsonData, IDeformableServices _Deformable_Services, boolean with_cestamp, boolean aborted)
  {
	// read input values
    _deformableID  = null;
    // A missing key leaves _deformableID null, which the checks below turn into a failure.
    if (jsonData.containsKey("deformableID")) {
      _deformableID = jsonData.getString("deformableID");
    }
    // cestamp is optional here and defaults to empty, so getIscestampValued is false unless the
    // item supplies a non-empty value.
    _cestamp       = "";
    if (jsonData.containsKey("cestamp")) {
      _cestamp = jsonData.getString("cestamp");
    }
    try {
      // --------------------------------------------------------------------------------------
      // only if version is OK, because we can cancel overall operation alltogether
      // with deformableID or with cestamp (all or nothing)
      // --------------------------------------------------------------------------------------
      if (aborted)
      {
        // An aborted item fails before any validation, but the ids already read are kept, so its
        // report still shows them.
        throw new BadRequestException("Operation aborted");
      }
      if (!jsonData.containsKey("deformableID"))
        throw new BadRequestException("Missing input parameter deformableID ");
      
      if (_deformableID == null || _deformableID.isEmpty()) {
        throw new BadRequestException("Invalid input, parameter deformableID  is empty");
      }
      
      // When with_cestamp is true, every item must carry a non-empty cestamp; otherwise the
      // cestamp is not checked.
      if (with_cestamp) {
        if (!jsonData.containsKey("cestamp"))
          throw new BadRequestException("Invalid input, cestamp should be set for all or nothing");
        if (_cestamp == null || _cestamp.isEmpty()) {
          throw new BadRequestException("Invalid input, parameter cestamp is empty");
        }
      }
      
      // A null result means the id does not resolve to a product reference, and the item fails
      // without querying deformable properties.
      _deformableNBO = Utils.getNBOFromPID(ctx, _deformableID);
      if (_deformableNBO == null)
        throw new BadRequestException("Input parameter deformableID is not an id of a product reference");
      
      // Service exceptions are rewrapped as BadRequestException so the outer catch records their
      // message as a failure rather than letting them escape the constructor.
      try {
        DeformablePropertiesValues prop = _Deformable_Services.getDeformablePropertiesValues(ctx, _deformableNBO);
        if (prop == null || !prop.isDeformable())
        {
          throw new BadRequestException("Not Deformable");
        }
        // Reached only after every check passes; this is the only place the status becomes
        // success.
        _status = "success";
        _bStatut = true;
      } catch (CommonWebException e) {
        throw new BadRequestException(e.getMessage());
      } catch (MatrixException e) {
        throw new BadRequestException(e.getMessage());
      }
    } catch (BadRequestException e)
    {
      // Validation failures end here and are recorded on the object, so callers must test isValid
      // rather than expect an exception.
      _status = "failure";
      _message = e.getMessage();
      _bStatut = false;
    }
  }

  // -------------------------------------------------------------
  /**
   * remove the deformable interface from the deformed object
   */
  public void deleteDeformableInterface(Context ctx)
  {
    String interfaceName = "PrdDeformableExtension";
    try {
      // Binds the deformed id and the interface name to the $1 and $2 placeholders. It relies on
      // setdeformedID having been called first, and any error only marks the operation failed.
      MqlUtil.mqlCommand(ctx, "modify bus $1 remove interface $2" ,
          new String[] { _deformedID, interfaceName });
    } catch (Exception e)
    {
      _status = "failure";
      _message = "Error performing MQL Remove Interface \""+interfaceName+"\"";
      _bStatut = false;
    }
  }

  // -------------------------------------------------------------
  /**
   * mark the deformed object as deformed from the deformable
   */
  public void settingDeformed(IDeformableServices _deformable_services, Context ctx)
  {
    try {
      // resolve the deformed object from _deformedID
      _deformedNBO = Utils.getNBOFromPID(ctx, _deformedID);
      // An unresolved deformed id throws here; the catch below reports it with the fixed
      // setAsDeformed message.
      if (_deformedNBO == null)
        throw new Exception("Error performing iVersioningServices addVersions");
      // add the newly created version to a map
      Map<INavBusObject, INavBusObject> map = new HashMap<>();
      // Maps the deformed object to its source deformable, one entry for this operation.
      map.put(_deformedNBO, _deformableNBO);
      // set Deformed
      _deformable_services.setAsDeformed(ctx, map);
    } catch (Exception e)
    {
      _status = "failure";
      _message = "Error performing setAsDeformed";
      _bStatut = false;
    }
  }
  
  // ------------------------------------------------------------- 
  /**
   * getDefomableID
   * 
   */
  public String getDefomableID()
  {
    return _deformableID;
  }

  // ------------------------------------------------------------- 
  /**
   * getcestamp
   * 
   */
  public String getcestamp()
  {
    return _cestamp;
  }

  // -------------------------------------------------------------
  /**
   * tells whether a cestamp is set
   * 
   */
  public boolean getIscestampValued()
  {
    return (_cestamp != null && !_cestamp.isEmpty());
  }

  // -------------------------------------------------------------
  /**
   * isValid
   * 
   */
  public boolean isValid()
  {
    return _bStatut;
  }

  // -------------------------------------------------------------
  /**
   * set the deformedID to object
   * 
   */
  public void setdeformedID(String deformedID)
  {
    _deformedID = deformedID;
  }

  // -------------------------------------------------------------
  /**
   * to set operation as aborted
   * 
   */
  void setAborted()
  {
    // Leaves the ids untouched so the report still identifies the aborted item.
    _status   = "failure";
    _message  = "Operation aborted";
    _bStatut  = false;
  }
  
  // -------------------------------------------------------------
  /**
   * to set operation in error
   * 
   */
  void setError(String error_message)
  {
    _status   = "failure";
    _message  = error_message;
    _bStatut  = false;
  }

  // -------------------------------------------------------------
  /**
   * get operation report as JsonObjectBuilder
   * 
   */
  JsonObjectBuilder getReport()
  {
    // status and deformableID are always written; message and deformedID only when non-empty. For
    // example, an item that failed validation has no deformedID, so its report holds status
    // failure, deformableID and message.
    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    // deformable
    Utils.addProperty(jsonObjectBuilder, "status", _status);
    Utils.addProperty(jsonObjectBuilder, "deformableID", _deformableID);
    if (_message != null && !_message.isEmpty())
      Utils.addProperty(jsonObjectBuilder, "message", _message);
    // deformed
    if (_deformedID != null && !_deformedID.isEmpty())
      Utils.addProperty(jsonObjectBuilder, "deformedID", _deformedID);
    return jsonObjectBuilder;
  }
  // ------------------------------------------------------------- 
}
