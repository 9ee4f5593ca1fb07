/*
 * Answers, for each reference in a body such as {"references": ["a", "b"]}, whether the part it
 * names is deformed. run parses and validates the body, loads the deformable services into a
 * static field, and converts the array to strings. _get_IsDeformed then looks up each reference
 * and builds one result entry per input, in input order. Errors tied to one reference are reported
 * inside its entry, so the rest still run. Body-level errors return 400, and any other exception
 * goes through Utils.handleException.
 */
package com.lanvebex.product.navigation.services.deformable;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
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
* Is Deformable 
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
* Is Deformable: Successful
* Sample response body
* {"results": [{
* "reference": "string",
* "status": "failure",
* "message": "string",
* "isDeformed": false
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

public class serviceIsDeformed {
	/**
	 * This field is shared across calls and requests; run assigns it before _get_IsDeformed reads
	 * it, so _get_IsDeformed must not be called on its own first.
	 */
	private static IDeformableServices _deformableServices = null;
	private static ArrayList<String> _build_References (JsonArray p_references) {
		int len = p_references.size();
		ArrayList<String> refs = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			 // getJsonString casts the element, so every array entry must be a JSON string.
			 refs.add(p_references.getJsonString(i).getString());
	    }
	    return(refs);
	}
	private static JsonObjectBuilder _get_IsDeformed (Context cxt, ArrayList<String> p_references) {
		int len = p_references.size();
		JsonObjectBuilder ipres;
		INavBusObject nbo;
		String values = null;
		String status = null;
		Boolean isPartDeformable = false;
		
		// Create output object
		JsonObjectBuilder result = Json.createObjectBuilder();
		JsonArrayBuilder forArray = Json.createArrayBuilder(); 		

		for(int i = 0;i < len; i++) {
			ipres = Json.createObjectBuilder();
			String reference = p_references.get(i);
			// These are reset for each reference, so a failed entry carries no isDeformed key and
			// no value leaks from the previous iteration.
			isPartDeformable = null;
			status = null;
			values = null;

			ipres.add("reference", reference);
			
			if (reference != null && !reference.isEmpty()) {
				nbo = Utils.getNBOFromPID(cxt, reference);
				if (nbo == null) {
					values = "Input parameter is not a valid reference";
					status = "failure";
				} else {
					try {
						DeformablePropertiesValues deformablePropertiesValues = _deformableServices.getDeformablePropertiesValues(cxt, nbo);
						// A part counts as deformed only when its properties exist, isDeformable()
						// is not true and the status is Deformed; for example, a part whose
						// isDeformable() is true yields false whatever its status.
						if (deformablePropertiesValues != null && deformablePropertiesValues.isDeformable() != true
								&& deformablePropertiesValues.getDeformedStatus() == DeformablePropertiesValues.DeformedStatus.Deformed) {
							isPartDeformable = true;
						} else {
							isPartDeformable = false;							
						}
						status = "success";			
					} catch (CommonWebException wex) {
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

			// Keys are added only when set, so an empty reference gives {reference, status:
			// failure, message} and a success gives {reference, status, isDeformed}.
			if (status != null) {
				ipres.add("status", status);
			}
			if (values != null) {
				ipres.add("message", values);
			}
			if (isPartDeformable != null) {
				ipres.add("isDeformed", isPartDeformable.booleanValue());
			}
			forArray.add(ipres);
		}
		result.add("results", forArray);
		return result;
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
				// An empty array is rejected with 400 rather than answered with an empty results
				// list.
				if (len == 0) {
					throw new BadRequestException("Invalid input, parameter references is empty");
				}
				
				refs = serviceIsDeformed._build_References(references);
			} else {
				throw new BadRequestException("Input parameters are not valid");
			}
			
			JsonObjectBuilder jor = serviceIsDeformed._get_IsDeformed(cxt, refs);
			result = Response.ok(jor.build().toString(), MediaType.APPLICATION_JSON).build();
		} catch (BadRequestException ex) {
			String message = Utils.getMessageFromException(cxt, ex).build().toString();
			result = Response.status(Response.Status.BAD_REQUEST).entity(message).build();
		} 
		catch (Exception ex_1) {
			result = Utils.handleException(cxt, ex_1);
		} 
		return result;
	}
}
