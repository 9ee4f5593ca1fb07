/*
 * Turns a JSON array of {"parent": ..., "child": ...} entries into a batch of InsertOperation
 * objects. Parents and children that share a cacheId are built once and reused across entries. The
 * first invalid entry stops parsing and is stored in _badRequest instead of being thrown, so
 * callers must check that field before using the lists. Each operation refers to its parent and
 * child by index, and every accessor resolves those indices. The copy constructor rebuilds the
 * cached objects with a new context in the same order, which keeps the copied indices valid.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.product.common.services.utility.BadRequestException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * List of insertion operations.
 */
public final class InsertOperations
{
	// List of parents read from input
	List<InsertParent> _cacheOfParents = null;

	// List of children read from input
	List<InsertChild> _cacheOfChildren = null;

	// List of operations with status and parent / child indices
	List<InsertOperation> _operations = null;

	// Bad request in case of invalid input (e.g. no parent at all)
	BadRequestException _badRequest = null;

	// Client request
	JsonArrayBuilder _clientTaskData = null;

	// Constructor
	public InsertOperations(Context context, JsonArray jsonEntries)
	{
		// Created before the try so the lists exist even when the first entry is rejected.
		_cacheOfParents = new ArrayList<InsertParent>();
		_cacheOfChildren = new ArrayList<InsertChild>();
		_operations = new ArrayList<InsertOperation>();
		_badRequest = null;

		try
		{
			int nbOperations = jsonEntries.size();
			for ( int i = 0; i < nbOperations; i++ )
			{
				// Search for required parent
				JsonObject jsonCur = jsonEntries.getJsonObject(i);
				// Throwing here jumps to the catch at the end, which leaves the entries already
				// parsed in the lists and ignores the rest.
				if ( !jsonCur.containsKey("parent") )
					throw new BadRequestException("Missing input parameter parent");

				JsonObject currentParent = jsonCur.getJsonObject("parent");
				// Without a cacheId no lookup is done, so the parent is always built anew.
				// Example: entries with parent cacheIds 1, 1 and none yield two cached parents and
				// operations with parent indices 0, 0 and 1.
				int cur_parent_cacheId = -1;
				int index_parent = -1;
				if ( currentParent.containsKey("cacheId") )
				{
					cur_parent_cacheId = currentParent.getInt("cacheId");
					index_parent = searchParentIndex(cur_parent_cacheId, currentParent);
				}
				if ( index_parent == -1 ) {
				// Build InsertParent in global list
				InsertParent new_parent = new InsertParent(context, currentParent, cur_parent_cacheId);
				// InsertParent reports bad input through its field instead of throwing, so it is
				// rethrown here to end parsing like any other bad input.
				if ( new_parent._badRequest != null )
					throw new_parent._badRequest;

				// If OK, add new parent and get corresponding index
				_cacheOfParents.add(new_parent);
				index_parent = _cacheOfParents.size()-1;
				}

				// Search for required child
				if ( !jsonCur.containsKey("child") )
					throw new BadRequestException("Missing input parameter child");

				JsonObject currentChild = jsonCur.getJsonObject("child");
				int cur_child_cacheId = -1;
				int index_child = -1;
				if ( currentChild.containsKey("cacheId") )
				{
					cur_child_cacheId = currentChild.getInt("cacheId");
					index_child = searchChildIndex(cur_child_cacheId, currentChild);
				}
				if ( index_child == -1 ) {
				// Build InsertChild in global list
				InsertChild new_child = new InsertChild(context, currentChild, cur_child_cacheId);
				// The same rule as for parents: a child that failed to build stops parsing of the
				// whole array.
				if ( new_child._badRequest != null )
					throw new_child._badRequest;

				// If OK, add new child
				_cacheOfChildren.add(new_child);
				index_child = _cacheOfChildren.size()-1;
				}

				// Create new InsertOperation with new parent / child
				InsertOperation new_operation = new InsertOperation(index_parent, index_child);
				_operations.add(new_operation);
			}
		}
		catch (BadRequestException e)
		{
			// Only BadRequestException is caught here; other exceptions raised while reading the
			// JSON leave the constructor.
			_badRequest = e;
		}
	}

	// Searches for potential existing parent in Insert request
	public int searchParentIndex(int cacheId_target, JsonObject currentParent) throws BadRequestException
	{
		int parentsSize = _cacheOfParents.size();
		// A linear scan that returns the first parent with a matching cacheId, so the whole batch
		// costs time quadratic in the number of entries.
		for (int j = 0; j != parentsSize; ++j)
		{
			if ( _cacheOfParents.get(j)._cacheId == cacheId_target )
			{
				// isInstanceOf is compared only when present. Omitting it reuses the cached
				// parent, while a different value for the same cacheId is rejected as bad input.
				if ( currentParent.containsKey("isInstanceOf") )
				    if ( !currentParent.getString("isInstanceOf").equals(_cacheOfParents.get(j)._isInstanceOf) )
						throw new BadRequestException("Input parameter parent/cacheId overwritten with new isInstanceOf");
				return j;
			}
		}
		return -1;
	}

	// Searches for potential existing child in insert request
	public int searchChildIndex(int cacheId_target, JsonObject currentChild) throws BadRequestException
	{
		int childrenSize = _cacheOfChildren.size();
		for (int j = 0; j != childrenSize; ++j)
		{
			if ( _cacheOfChildren.get(j)._cacheId == cacheId_target )
			{
				// The same rule as searchParentIndex: a repeated cacheId may not name a different
				// child.
				if ( currentChild.containsKey("isInstanceOf") )
					if ( !currentChild.getString("isInstanceOf").equals(_cacheOfChildren.get(j)._isInstanceOf) )
						throw new BadRequestException("Input parameter child/cacheId overwritten with new isInstanceOf");
				return j;
			}
		}
		return -1;
	}

	/**
	 * Copy constructor of insert operations.
	 * @param context Authenticated context for DB access.
	 * @param src InsertOperations to be copied.
	 */
	public InsertOperations(Context context, InsertOperations src)
	{
		// _clientTaskData is not copied, and _badRequest starts null whatever the source held.
		this._cacheOfParents = new ArrayList<InsertParent>();
		this._cacheOfChildren = new ArrayList<InsertChild>();
		this._operations = new ArrayList<InsertOperation>();
		this._badRequest = null;

		/*
		 * No deep copy: a new InsertParent is created for each cached parent,
		 * so its DB object is retrieved again with the given context.
		 */
		int parentsSize = src._cacheOfParents.size();
		for (int i = 0; i < parentsSize; i++)
		{
			InsertParent object = src._cacheOfParents.get(i);
			InsertParent newParent = new InsertParent(context, object);

			this._cacheOfParents.add(newParent);
		}

		// Same for children
		int childrenSize = src._cacheOfChildren.size();
		for (int i = 0; i < childrenSize; i++)
		{
			InsertChild object = src._cacheOfChildren.get(i);
			InsertChild newChild = new InsertChild(context, object);

			this._cacheOfChildren.add(newChild);
		}

		// Copying operations
		int operationsSize = src.size();
		// The copy constructor of InsertOperation keeps each entry's indices and error but clears
		// its results.
		for (int i = 0; i < operationsSize; ++i)
		{
			InsertOperation object = src._operations.get(i);
			InsertOperation newEntry = new InsertOperation(object);

			this._operations.add(newEntry);
		}
	}

	// Getters / accessors
	public int size()
	{
		return _operations.size();
	}
	public InsertOperation getOperation(int i)
	{
		return _operations.get(i);
	}
	/**
	 * An entry is in error if the operation, its parent or its child is invalid, and the operation
	 * is checked first.
	 */
	public boolean hasError(int i)
	{
		InsertOperation entry = _operations.get(i);
		if ( !entry.isValid() )
			return true;

		InsertParent parent = _cacheOfParents.get(entry._parentIndex);
		if ( !parent.isValid() )
			return true;

		InsertChild child = _cacheOfChildren.get(entry._childIndex);
		if ( !child.isValid() )
			return true;

		return false;
	}
	/**
	 * Tags the given error with the isInstanceOf values of the entry's parent and child and stores
	 * it on the operation.
	 */
	public void setError(int i, JsonObjectBuilder errorObject)
	{
		InsertOperation entry = _operations.get(i);

		InsertParent parent = _cacheOfParents.get(entry._parentIndex);
		InsertChild child = _cacheOfChildren.get(entry._childIndex);

		entry.setError(errorObject, parent._isInstanceOf, child._isInstanceOf);
	}
	public JsonObjectBuilder getError(int i)
	{
		InsertOperation entry = getOperation(i);
		return entry._error;
	}
	/**
	 * Call only after a successful process: Jakarta JSON's add throws NullPointerException when
	 * the instance id or name is still null.
	 */
	public JsonObjectBuilder getSuccess(int i)
	{
		InsertOperation entry = getOperation(i);

		JsonObjectBuilder success = Json.createObjectBuilder();
		success.add("status", "success");
		success.add("parent", _cacheOfParents.get(entry._parentIndex)._isInstanceOf);
		success.add("child", _cacheOfChildren.get(entry._childIndex)._isInstanceOf);
		success.add("instance", entry._instanceM1ID);
		success.add("instanceName", entry._instanceName);

		return success;
	}
	/**
	 * Builds a failure object with a one-message array, leaving the operation's own _error
	 * untouched.
	 */
	public JsonObjectBuilder getWithGeneralError(int i, String generalError)
	{
		InsertOperation entry = getOperation(i);

		JsonObjectBuilder genError = Json.createObjectBuilder();
		genError.add("status", "failure");
		genError.add("parent", _cacheOfParents.get(entry._parentIndex)._isInstanceOf);
		genError.add("child", _cacheOfChildren.get(entry._childIndex)._isInstanceOf);
		genError.add("messages", Json.createArrayBuilder().add(generalError));

		return genError;
	}
	public InsertParent getParent(int i)
	{
		InsertOperation entry = getOperation(i);
		return _cacheOfParents.get(entry._parentIndex);
	}
	public InsertChild getChild(int i)
	{
		InsertOperation entry = getOperation(i);
		return _cacheOfChildren.get(entry._childIndex);
	}
	/**
	 * Stores the builder itself, and the copy constructor does not carry it over.
	 */
	public void addClientTaskData(JsonArrayBuilder clientTaskData)
	{
		_clientTaskData = clientTaskData;
	}
	public JsonArrayBuilder getClientTaskData()
	{
		return _clientTaskData;
	}
}
