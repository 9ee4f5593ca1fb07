/*
 * Answers a JSON request that lists type names by returning the chain of ancestor types for each
 * one. The body must be an object with a non-empty types array. Each type is walked upward by
 * repeatedly asking MQL for the type's derived value, until the answer is empty or the query
 * fails. Results are wrapped in a types_hierarchies object. Invalid input yields a 400 response
 * with a message built by Utils, and any other failure goes to Utils.handleException.
 */
package com.lanvebex.product.rest.dico;

import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Service getTypeHierachy routing.
 */
public class serviceGetTypeHierarchy
{
	/**
	 * Runs the service.
	 * 
	 * @param context Authenticated context accessing types.
	 * @param response Servlet response.
	 * @param body Body with the types parameter.
	 * @return Hierarchy of each requested type.
	 */
	public static Response run(Context context, HttpServletResponse response, String body)
	{
		Response resp;

		try
		{
			// Read payload properties
			JsonReader reader = Json.createReader(new StringReader(body));
			JsonObject jsonObject = reader.readObject();
			// readObject fails on malformed JSON or on a body that is not an object. Those
			// exceptions are not BadRequestException, so they reach the generic handler rather
			// than the 400 branch.
			reader.close();

			// Search for required property types
			if ( !jsonObject.containsKey("types") )
				throw new BadRequestException("Missing input parameter types");

			// A types value that is not an array makes getJsonArray throw. That also ends in the
			// generic handler, not a 400.
			JsonArray json_types = jsonObject.getJsonArray("types");
			int nbTypes = json_types.size();
			if ( nbTypes == 0 )
				throw new BadRequestException("Invalid input, parameter types is empty");

			JsonArrayBuilder types_array = Json.createArrayBuilder();
			for ( int typeIdx = 0; typeIdx < nbTypes; typeIdx++ )
			{
				String curType = json_types.getString(typeIdx);
				// The walk starts from the requested type, so the first answer is its direct
				// parent and the requested type itself never appears in its own hierarchy.
				String curParent = curType;

				StringList hierarchy = new StringList();
				do
				{
					try
					{
						// Each call replaces curParent with the parent of the previous value. For
						// C derived from B derived from A, the answers are B, then A, then empty,
						// giving the hierarchy [B, A].
						curParent = MqlUtil.mqlCommand(context, "print type $1 select $2 dump $3", new String[] { curParent, "derived", "|" });
					}
					catch ( Exception e )
					{
						// A failing query, for example on an unknown type name, stops the walk and
						// keeps whatever was collected. An unknown type therefore gets an empty
						// hierarchy instead of an error.
						break;
					}

					// An empty answer marks the top of the chain and is not stored.
					if ( !"".equals(curParent) && !curParent.isEmpty() )
						hierarchy.add(curParent);

				}
				while ( !"".equals(curParent) && !curParent.isEmpty() );

				JsonArrayBuilder hier_values = Json.createArrayBuilder();
				for ( int i = 0; i < hierarchy.size(); i++ )
					hier_values.add(hierarchy.get(i));

				JsonObjectBuilder hier_byTypes = Json.createObjectBuilder();
				hier_byTypes.add("type", curType);
				hier_byTypes.add("hierarchy", hier_values);

				// Each entry pairs the requested name with its chain, in the same order as the
				// request.
				types_array.add(hier_byTypes.build());
			}
			JsonObjectBuilder hierarchieAsObject = Json.createObjectBuilder();
			hierarchieAsObject.add("types_hierarchies", types_array.build());

			String out = hierarchieAsObject.build().toString();
			resp = Response.ok(out).build();
		}
		catch (BadRequestException e)
		{
			JsonObjectBuilder jsonOut = Utils.getMessageFromException(context, e);

			String out = jsonOut.build().toString();
			resp = Response.status(Response.Status.BAD_REQUEST).entity(out).build();
		}
		catch (Exception e)
		{
			resp = Utils.handleException(context, e);
		}

		return resp;
	}
}
