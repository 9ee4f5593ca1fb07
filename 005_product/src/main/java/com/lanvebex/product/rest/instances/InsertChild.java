/*
 * Holds the state of one child in an insertion. This covers its inputs (cache id, referenced
 * object id, optional configuration id), the resolved business object, a connection slot, and the
 * outcome. The JSON constructor validates the inputs but stores a failure in _badRequest instead
 * of throwing, so callers must check that field themselves. The copy constructor keeps the inputs,
 * resolves the object again and clears all results. isValid looks only at _error, which setError
 * fills.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

/**
 * Child attributes used in insertion operations.
 */
public final class InsertChild
{
	// isInstanceOf parameters
	public int _cacheId = -1;
	public String _isInstanceOf = null;
	public String _productConfigurationId = null;

	// DB data
	public INavBusObject _NBO = null;
	public INavBusConnection _NBC = null;

	// Operation status and potential error
	public JsonObjectBuilder _error = null;

	// Bad request resulting from missing or invalid input
	public BadRequestException _badRequest = null;

	// Copy constructor
	public InsertChild(Context context, InsertChild child)
	{
		// Only the inputs are copied. The object is fetched again from _isInstanceOf, and the
		// result fields are reset so the copy starts as unprocessed.
		_cacheId = child._cacheId;
		_isInstanceOf = child._isInstanceOf;
		_productConfigurationId = child._productConfigurationId;

		// Retrieve child data
		_NBO = Utils.getNBOFromPID(context, _isInstanceOf);

		// No result for now
		_NBC = null;
		_error = null;
		_badRequest = null;
	}

	// JsonObject constructor
	public InsertChild(Context context, JsonObject props, int new_cacheId)
	{
		_cacheId = new_cacheId;
		_isInstanceOf = null;
		_productConfigurationId = null;
		_NBO = null;
		_NBC = null;

		_error = null;
		_badRequest = null;

		try
		{
			// The key is checked first because getString throws when the key is missing, which
			// would bypass the BadRequestException capture below.
			if ( !props.containsKey("isInstanceOf") )
				throw new BadRequestException("Missing input parameter child/isInstanceOf");

			if ( props.containsKey("productConfigurationId") )
				_productConfigurationId = props.getString("productConfigurationId");

			_isInstanceOf = props.getString("isInstanceOf");

			// A null result means the id did not resolve to any object.
			_NBO = Utils.getNBOFromPID(context, _isInstanceOf);
			if ( _NBO == null )
				throw new BadRequestException("Input parameter child/isInstanceOf is not a reference");

			if ( !Utils.isValidReference(context, _NBO) )
				throw new BadRequestException("Input parameter child/isInstanceOf is not a valid reference");
		}
		catch ( BadRequestException e )
		{
			// Storing the exception lets construction always finish. Fields set before the failure
			// keep their values, so _isInstanceOf can be filled while _NBO is null or invalid.
			_badRequest = e;
		}
	}
	/**
	 * A child holding a _badRequest but no _error still reports true here.
	 */
	public boolean isValid()
	{
		if ( _error == null )
			return true;
		else
			return false;
	}
	/**
	 * Each call replaces any earlier error with a new failure object that holds this single
	 * message.
	 */
	public void setError(String error)
	{
		_error = Json.createObjectBuilder();
		_error.add("status", "failure");
		_error.add("messages", Json.createArrayBuilder().add(error).build());
	}
}
