/*
 * Performs one paste step for a single target and source pair. process either reparents the
 * source's instance path under the target's reference object or inserts a new instance of the
 * source reference. It records the new instance's PID and name, and on failure stores an error
 * JSON instead of throwing. CcpTarget and CcpSource are built first; after process, the caller
 * reads getSuccess or getError to report the result.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import matrix.db.Context;

/**
 * Current Operation
 */
public final class CcpOperation {

	// Input Data

	boolean _bUseCut = false;

	// Input Cache

	int _targetIndex = -1;			// Index in the cache of targets
	/**
	 * Positions of the target and source in the caller's caches, fixed by the constructor.
	 */
	int _sourceIndex = -1;			// Index in the cache of sources

	// Output Data

	String _instanceM1ID = null;	// Result Instance Model1 PID
	String _instanceName = null;	// Result Instance NAME

	JsonObjectBuilder _error = null;

	public CcpOperation(boolean bUseCut, int targetIndex, int sourceIndex) {
		_bUseCut = bUseCut;
		_targetIndex = targetIndex;
		_sourceIndex = sourceIndex;
		_instanceM1ID = null;
		_instanceName = null;
		_error = null;
	}

	public boolean process(Context ctx, IConnectionAuthoringServices iService, CcpTarget target, CcpSource source) {

		boolean bStatus = false;

		INavBusObject parent = target._NBO;

		try {

			INavBusConnection newInstance = null;

			Set<INavBusConnection> oPathInstances = source._NBCPathInstances;

			if (oPathInstances != null) {

				// Source has an instance path: reparent it (previous connection kept unless cut).
				Hashtable<String, Boolean> hContext = new Hashtable<String, Boolean>();
				// The flag is the inverse of _bUseCut: a cut drops the old connection (false), a
				// copy keeps it (true).
				hContext.put("PARAM_KEEP_PREVIOUS_CONNECTION", (_bUseCut ? false : true));

				newInstance = iService.reparent(ctx, parent, source._NBC, oPathInstances, target._NBCPathInstances, null, null, hContext);

			} else {
				// Copy & Paste operation is supported.
				newInstance = iService.insert(ctx, parent, source._NBO, null, null, null, null, null);
			}

			// New instances are collected only when the target requested ordering, so
			// CcpTarget.reorderIfNeeded can later place them between the given neighbours.
			if (target._bOrder)
				target._newInstancesBus.add(newInstance);

			if (null != newInstance) {

				_instanceM1ID = Utils.getPIDFromNBC(newInstance);
				_instanceName = Utils.getInstanceName(ctx, newInstance);
			}

			// Success is reported even when the service returned null; the output PID and name
			// then stay null.
			bStatus = true; // SUCCESS
		}

		catch (Exception e) {
			// Any exception, including one from the PID or name lookups, is turned into a message
			// JSON and process returns false.
			setError(Utils.getMessageFromException(ctx, e));
		}

		return bStatus;
	}

	void setError(JsonObjectBuilder job) {
		_error = job;
	}

	JsonObjectBuilder getError() {
		return _error;
	}

	JsonObjectBuilder getSuccess(CcpTarget target, CcpSource source) {

		JsonObjectBuilder job = Json.createObjectBuilder();
		Utils.addProperty(job, "hasParent", target._isInstanceOf);
		Utils.addProperty(job, "childIsInstanceOf", source._isInstanceOf);
		Utils.addProperty(job, "childInstance", _instanceM1ID);
		Utils.addProperty(job, "instanceName", _instanceName);
		return job;
	}
} // class CcpOperation
