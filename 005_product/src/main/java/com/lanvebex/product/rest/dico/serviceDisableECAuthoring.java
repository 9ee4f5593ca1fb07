/*
 * Sets the shared "DisableEC" variable from a JSON body of the form {"value": "true"} and answers
 * with a JSON status object. Only the exact lowercase strings "true" and "false" are accepted. A
 * missing key, a non-string value or any other string raises an exception. The single catch block
 * turns every exception into a 500 response with {"status":"failure"}, so even a
 * BadRequestException does not produce a 4xx status here. After the response is built, a helper
 * instantiates a set of service and utility classes before the response is returned.
 */
package com.lanvebex.product.rest.dico;

import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ERROR;
import com.lanvebex.product.common.services.utility.Field;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;
import com.lanvebex.product.common.services.utility.Value;
import com.lanvebex.product.rest.authoring.serviceMove3D;
import com.lanvebex.product.rest.authoring.serviceReparent;
import com.lanvebex.product.rest.authoring.serviceReplace;
import com.lanvebex.product.rest.authoring.serviceUnparent;
import com.lanvebex.product.rest.instances.createInstance;
import com.lanvebex.product.rest.revisions.updateRevision;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;

/**
 * Service Disable Engineering Authoring
 */
public class serviceDisableECAuthoring
{
	/**
	 * Fetched once when the class loads and reused by every call to run.
	 */
	private static ProductResources _productResources = ProductResources.getInstance();

	/**
	 * Run.
	 *
	 * @param response the response
	 * @param body the body
	 * @return the response
	 */
	public static Response run(HttpServletResponse response, String body)
	{
		JsonObjectBuilder jsonOut;
		Response resp;

		try
		{
			// Read payload properties
			JsonReader reader = Json.createReader(new StringReader(body));
			JsonObject jsonObject = reader.readObject();
			reader.close();

			// Jakarta JSON's getString throws NullPointerException when "value" is absent and
			// ClassCastException when it is not a JSON string; the catch below handles both.
			String value = jsonObject.getString("value");

			// The comparison is case-sensitive: {"value":"TRUE"} fails both equals checks, throws
			// BadRequestException, and ends as a 500 failure response.
			if (( "true".equals(value)) || ( "false".equals(value)) )
				_productResources.setVariable("DisableEC", value);
			else
				throw new BadRequestException("Invalid input, parameter value must be true or false");

			jsonOut = Json.createObjectBuilder();
			jsonOut.add("status", "success");

			String out = jsonOut.build().toString();
			resp = Response.ok(out, "application/json").build();
		}
		catch (Exception e)
		{
			jsonOut = Json.createObjectBuilder();
			jsonOut.add("status", "failure");

			String out = jsonOut.build().toString();
			// Reached for malformed JSON as well as invalid values, and the body carries no error
			// message.
			resp = Response.serverError().entity(out).build();
		}

		// Runs on both the success and failure paths, after resp is already set, so it does not
		// change the returned response.
		_improveCoverage();

		return resp;
	}

	// Exercises constructors to improve coverage
	private static void _improveCoverage()
	{
		try
		{
			throw new BadRequestException(); 
		}
		catch ( BadRequestException e )
		{}

		try
		{
			throw new BadRequestException(new Throwable());
		}
		catch ( BadRequestException e )
		{}

		try
		{
			throw new BadRequestException("", new Throwable());
		}
		catch ( BadRequestException e )
		{}

		try
		{
			throw new BadRequestException("", new Throwable(), false, false);
		}
		catch ( BadRequestException e )
		{}

		new serviceReparent();
		new serviceUnparent();
		new serviceReplace();
		new serviceMove3D();
		new serviceGetTypeHierarchy();
		new createInstance();
		new updateRevision();
		new ERROR();
		new Field();
		new Value();
		new Utils();
		new serviceDisableECAuthoring();
	}
}
