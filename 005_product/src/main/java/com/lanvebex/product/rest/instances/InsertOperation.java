/*
 * Represents one parent/child insertion inside a batch. It holds indices into the parent and child
 * lists kept by InsertOperations rather than the objects themselves. process calls the authoring
 * insert, records the new instance's id and name, and attaches the child's product configuration
 * when the child has one. Any exception is turned into a JSON error tagged with the parent and
 * child isInstanceOf values. An operation counts as valid exactly while _error is null.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.plm.config.webservices.JSonUtilities;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

/**
 * Information for single insertion operation.
 */
public final class InsertOperation
{
	/**
	 * -1 means unset; the constructor replaces it with a position in the owning InsertOperations'
	 * lists.
	 */
	public int _parentIndex = -1;
	public int _childIndex = -1;

	// Results, instance newly created if no error
	public String _instanceM1ID = null;
	public String _instanceName = null;

	// Operation status and potential error
	public JsonObjectBuilder _error = null;

	// Constructor for global array management
	public InsertOperation(int new_parentIndex, int new_childIndex)
	{
		_parentIndex = new_parentIndex;
		_childIndex = new_childIndex;

		// Results
		_instanceM1ID = null;
		_instanceName = null;

		// Operation status and potential errors
		_error = null;
	}

	// Copy constructor
	public InsertOperation(InsertOperation operation)
	{
		// Indices and error are kept so the copy points at the same positions in a list copied in
		// the same order. The results are cleared, so the copy reports nothing until it is
		// processed again. _error is the same builder object as the source's, not a new one.
		_parentIndex = operation._parentIndex;
		_childIndex = operation._childIndex;
		_error = operation._error;

		_instanceM1ID = null;
		_instanceName = null;
	}
	public boolean isValid()
	{
		if ( _error == null )
			return true;
		else
			return false;
	}
	/**
	 * Adds keys to the given builder itself, and null numbers are skipped; error must not be null
	 * when either number is non-null.
	 */
	public void setError(JsonObjectBuilder error, String parentNumber, String childNumber)
	{
		_error = error;
		if ( parentNumber != null )
			_error.add("parent", parentNumber);
		if ( childNumber != null )
			_error.add("child", childNumber);
	}

	/**
	 * Handles single insert operation.
	 */
	public boolean process(Context context, IConnectionAuthoringServices authoringServices, InsertParent parent, InsertChild child)
	{
		boolean toReturn = false;

		// Retrieve parent and child objects
		INavBusObject parentNBO = parent._NBO;
		INavBusObject childNBO = child._NBO;

		try
		{
			INavBusConnection NBC = authoringServices.insert(context, parentNBO, childNBO, null, null, null, null, null);

			_instanceM1ID = Utils.getPIDFromNBC(NBC);
			_instanceName = Utils.getInstanceName(context, NBC);

			String proConfig = child._productConfigurationId;
			// If this step throws, the catch records an error and false is returned, even though
			// the instance id and name are already filled in.
			if ( proConfig != null )
				JSonUtilities.insertProductConfigurationAsJson(context, _instanceM1ID, proConfig);

			toReturn = true;
		}
		catch (Exception e)
		{
			JsonObjectBuilder error = Utils.getMessageFromException(context, e);
			setError(error, parent._isInstanceOf, child._isInstanceOf);
		}

		return toReturn;
	}
}
