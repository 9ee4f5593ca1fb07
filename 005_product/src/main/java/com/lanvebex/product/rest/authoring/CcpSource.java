/*
 * Parses and validates the source part of a paste request. It resolves the source reference object
 * and, when pathArray is given, the chain of instance connections it is reached through.
 * Validation failures stay inside the object: they are kept in _badRequest, which callers must
 * check before use. A non-null _NBCPathInstances makes CcpOperation.process reparent the instance;
 * otherwise it inserts a new one.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;

/**
 * Source
 */
public final class CcpSource {

	// Input Cache Id

	int _cacheId = -1;

	// Data Input Cache

	String _isInstanceOf = null;
	String _instance = null;

	INavBusObject _NBO = null;
	INavBusConnection _NBC = null;
	Set<INavBusConnection> _NBCPathInstances = null;	// Instance path (connections)

	public JsonObjectBuilder _error = null;
	public BadRequestException _badRequest = null;

	public CcpSource(Context ctx, JsonObject json, int cacheId) {

		_cacheId = cacheId;
		_isInstanceOf = null;
		_NBO = null;
		_NBC = null;
		_error = null;
		_badRequest = null;

		try {

			// Mandatory Input json
			if (!json.containsKey("isInstanceOf"))
				throw new BadRequestException("Missing input parameter source/isInstanceOf");

			_isInstanceOf = json.getString("isInstanceOf");

			// Root Instance NBO
			_NBO = Utils.getNBOFromPID(ctx, _isInstanceOf);

			// The PID must both resolve to an object and pass isValidReference; both failures give
			// the same message.
			if (_NBO == null)
				throw new BadRequestException("Invalid input parameter source/isInstanceOf");

			if (!Utils.isValidReference(ctx, _NBO))
				throw new BadRequestException("Invalid input parameter source/isInstanceOf");

			if (json.containsKey("instance"))
				_instance = json.getString("instance");

			if (json.containsKey("pathArray")) {

				JsonArray jaPath = json.getJsonArray("pathArray");

				if (!jaPath.isEmpty()) {

					Set<INavBusConnection> path = new LinkedHashSet<INavBusConnection>();

					String[] pidArray = _getArrayFromJsonArray(jaPath);

					// When the first PID is empty, no path entry is resolved.
					if (pidArray != null && pidArray[0] != null && pidArray[0].length() > 0) {

						int ilength = pidArray.length;

						// For Cut&Past operation compute the source path instance

						for (int ipid = 0; ipid < ilength; ipid++) {

							// get type
							String type = Utils.getTypeFromPID(ctx, pidArray[ipid]);

							if (type == null) {
								throw new BadRequestException("Input parameters are not valid");
							}

							else {

								// check validity

								if (Utils.isValidProductReferenceType(ctx, type)) {
									// Path entries must be instance connections, so a PID whose
									// type is a product reference type rejects the request.
									throw new BadRequestException("Invalid input parameter source/pathArray");
								}

								else {

									INavBusConnection NBC = Utils.getNBCFromPID(ctx, pidArray[ipid]);

									if (null == NBC) {
										throw new BadRequestException("Input parameters are not valid");
									} else {
										// _NBC ends as the last connection of the path, and
										// CcpOperation passes it to reparent as the moved
										// instance; the LinkedHashSet keeps input order and drops
										// repeats.
										_NBC = NBC;
										path.add(_NBC);
									}
								}
							}
						}
					}

					_NBCPathInstances = path;
				}
			}

		}

		catch (BadRequestException e) {
			// Only BadRequestException is captured; other runtime exceptions, such as a non-string
			// JSON value in getString, leave the constructor.
			_badRequest = e;
		}
	}

	/**
	 * Copies the JSON array into a String[] in order; every element must be a JSON string.
	 */
	private String[] _getArrayFromJsonArray(JsonArray jaSources) {

		int icount = jaSources.size();
		String[] arraySources = new String[icount];

		for (int i = 0; i < icount; i++) {

			arraySources[i] = jaSources.getString(i);
		}

		return arraySources;
	}

}
