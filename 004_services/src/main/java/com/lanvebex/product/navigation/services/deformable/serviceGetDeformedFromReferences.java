/*
 * Parses a JSON request body holding a "references" array, resolves each reference to a navigation
 * business object, and reports whether it was deformed from another object, giving that source's
 * id, name and revision. run reads and checks the body, _build_References turns the array into
 * strings, and _getDeformedFromReferences builds one result entry per input, in input order. The
 * static _deformableServices is assigned in run before the lookup loop runs, so the loop relies on
 * run having set it.
 */
package com.lanvebex.product.navigation.services.deformable;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;

import matrix.db.Context;
import matrix.util.MatrixException;

/*
* Description:
* Get Deformed from reference 
* Path parameters
* NA
* Query parameters
* NA
* Request body
* {
* "references": set of String references.
* }
* Origin:
* Flattened Model
* Responses
* Get Deformed from reference : Successful
* Sample response body
* {"results": [{
* "reference": "IGU_261D001774.1",
* "status": "success",
* "deformedFrom": { "reference": "DEF_25141100000001.DE.0", "PLMEntity.V_Name": "Screw_Moving" }
* }]
* }
* Status codes
* 200
* Successful
* 401
* UNAUTHORIZED
* 403
* FORBIDDEN
* 404
* Not Found
* 500
* Internal Server Error
* 400
* BAD_REQUEST
*/

public class serviceGetDeformedFromReferences {
	/**
	 * Reassigned from ProductBrowseProvider on every run call; being static, one value is shared
	 * by all calls.
	 */
	private static IDeformableServices _deformableServices = null;
	private static ArrayList<String> _build_References (JsonArray p_references) {
		int len = p_references.size();
		ArrayList<String> refs = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			 // getJsonString throws ClassCastException for a non-string element such as a number,
			 // which reaches run's generic Exception handler instead of the bad-request path.
			 refs.add(p_references.getJsonString(i).getString());
	    }
	    return(refs);
	}
	private static JsonObjectBuilder _getDeformedFromReferences (Context cxt, ArrayList<String> p_references) {
		int len = p_references.size();
		JsonObjectBuilder ipres;
		JsonObjectBuilder results;
		INavBusObject nbo;
		String values = null;
		String status = null;
		String reference_deformedFrom = null; 
		String deformedFromName = null;
		String deformedFromRevision = null;
		
		// Create output object
		results = Json.createObjectBuilder();
		JsonArrayBuilder forArray = Json.createArrayBuilder(); 
		

		for(int i = 0;i < len; i++) {
			ipres = Json.createObjectBuilder();
			String reference = p_references.get(i);
			// Per-item values are reset on each pass so a previous reference's message or
			// deformed-from data cannot carry into this entry.
			status = null;
			reference_deformedFrom = null; 
			values = null;
			deformedFromName = null;
			deformedFromRevision = null;

			ipres.add("reference", reference);
			
			// An empty string gets a failure entry instead of a lookup; the loop still continues
			// with the remaining references.
			if (reference != null && !reference.isEmpty()) {
				nbo = Utils.getNBOFromPID(cxt, reference);
				if (nbo == null) {
					values = "Input parameter is not a valid reference";
					status = "failure";
				} else {
					try {
						DeformablePropertiesValues deformablePropertiesValues = _deformableServices.getDeformablePropertiesValues(cxt, nbo);
						// Success needs properties to be present, the object itself not flagged
						// deformable, and a status of exactly Deformed; for example, a NotDeformed
						// status yields a failure entry with message "NotDeformed".
						if (deformablePropertiesValues != null && deformablePropertiesValues.isDeformable() != true
								&& deformablePropertiesValues.getDeformedStatus() == DeformablePropertiesValues.DeformedStatus.Deformed) {
							Oxid deformed = ((IOxIdentifiable)deformablePropertiesValues.getAssociatedDeformable()).getOxid();
							status = "success";
							final INavBusObject deformedFromNBO = NavigationServicesProvider.getNavBusProvider().createNavBusObject(cxt, deformed);
							deformedFromName = Utils.getReferenceName(cxt, deformedFromNBO);
							deformedFromRevision = Utils.getAttribute(cxt, deformedFromNBO, "revision");
							reference_deformedFrom = deformed.getId();		
						} else {
							status = "failure";						
							// When no properties come back, the message falls back to the
							// NotDeformed status name.
							values = (deformablePropertiesValues != null ? deformablePropertiesValues.getDeformedStatus()
									: DeformablePropertiesValues.DeformedStatus.NotDeformed).toString();
						}
					} catch (CommonWebException wex) {
						// Lookup errors become a failure for this item only, so one bad reference
						// does not fail the whole batch.
						status = "failure";						
						values = wex.getMessage();
					} catch (MatrixException me) {
						status = "failure";						
						values = me.getMessage();
					}
				}
			} else {
				values = "Invalid input, parameter reference is empty";
				status = "failure";
			}

			if (status != null) {
				ipres.add("status", status);
			}
			if (values != null) {
				ipres.add("message", values);
			}
			// Set only on the success branch, so deformedFrom appears only for successes; name and
			// revision are each added only when found.
			if (reference_deformedFrom != null) {
				JsonObjectBuilder deformedFrom = Json.createObjectBuilder();
				deformedFrom.add("reference", reference_deformedFrom);
				if (deformedFromName != null) {
					deformedFrom.add("PLMEntity.V_Name", deformedFromName);
				}
				if (deformedFromRevision != null) {
					deformedFrom.add("revision", deformedFromRevision);
				}
				ipres.add("deformedFrom", deformedFrom);
			}
			forArray.add(ipres);
		}
		// The response shape is {"results": [...]}, with one entry per input reference, duplicates
		// included.
		results.add("results", forArray);
		return results;
	}

	static public Response run(Context cxt, String objectDefinition) {
		Response result = null;
		ArrayList<String> refs = null;

		try {
			JsonReader reader = Json.createReader(new StringReader(objectDefinition));
			JsonObject jobjDefinition = reader.readObject();
			reader.close();	
			
			_deformableServices = ProductBrowseProvider.getDeformableServices();
							
			if (jobjDefinition.containsKey("references")) {
				JsonArray references = jobjDefinition.getJsonArray("references");
				int len = references.size();
				// An empty array is rejected with a 400 before any lookup is done.
				if (len == 0) {
					throw new BadRequestException("Invalid input, parameter references is empty");
				}
				
				refs = serviceGetDeformedFromReferences._build_References(references);
				
			} else {
				// A missing "references" key also gives a 400, while a value that is present but
				// not an array makes getJsonArray throw ClassCastException, handled as a generic
				// exception.
				throw new BadRequestException("Input parameters are not valid");
			}
			
			JsonObjectBuilder jor = serviceGetDeformedFromReferences._getDeformedFromReferences(cxt, refs);
			result = Response.ok(jor.build().toString(), MediaType.APPLICATION_JSON).build();
		} catch (BadRequestException ex) {
			// Only BadRequestException maps to 400 here; malformed JSON and every other exception
			// go to Utils.handleException.
			String message = Utils.getMessageFromException(cxt, ex).build().toString();
			result = Response.status(Response.Status.BAD_REQUEST).entity(message).build();
		} 
		catch (Exception ex_1) {
			result = Utils.handleException(cxt, ex_1);
		} 
		return result;
	}
}
