/*
 * Turns a JSON array of paste requests into a list of operations and runs them. Each operation
 * refers by index to shared lists of targets and sources, and entries that repeat a cacheId are
 * reused instead of being rebuilt. The constructor does not throw on bad input: it records the
 * first BadRequestException in _badRequest, and callers check that field. The remaining methods
 * work over the parsed lists: checkForEmbeddedComponent validates them, process runs the
 * operations in order, reorderIfNeeded goes over the targets, and report builds the success JSON,
 * adding any client task data passed in earlier through addClientTaskData.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Current List of Operations
 */
public final class CcpOperations {

	/**
	 * Shared instance, read here only for the DisableEC flag in checkForEmbeddedComponent.
	 */
	private static ProductResources _productResources = ProductResources.getInstance();

	// Caches

	List<CcpTarget> _cacheOfTargets = null;
	List<CcpSource> _cacheOfSources = null;
	List<CcpOperation> _operations = null;

	/**
	 * Holds the first rejected input item; operations parsed before that item stay in _operations.
	 */
	BadRequestException _badRequest = null;	// JSON Parse Error

	JsonArrayBuilder _clientTaskData = null;

	/**
	 * Set to true once any item has mode CutPaste, and never reset for later items;
	 * checkForEmbeddedComponent reads it.
	 */
	boolean _bUseCut = false;

	public CcpOperations(Context ctx, JsonArray jaInput) {

		_cacheOfTargets = new ArrayList<CcpTarget>();
		_cacheOfSources = new ArrayList<CcpSource>();
		_operations = new ArrayList<CcpOperation>();

		_bUseCut = false;
		_badRequest = null;	// No error by default

		try {

			int icount = jaInput.size();

			for (int i = 0; i < icount; i++) {

				JsonObject joi = jaInput.getJsonObject(i);

				// Each operation keeps its own cut flag; a missing mode, or any mode other than
				// "CutPaste", leaves it false.
				boolean bUseCut = false;

				if (joi.containsKey("mode")) {

					JsonString js = joi.getJsonString("mode");
					bUseCut = js.getString().equals("CutPaste");

					if (bUseCut) {
						_bUseCut = bUseCut;
					}
				}

				if (!joi.containsKey("target"))
					throw new BadRequestException("Missing input parameter target");

				JsonObject joCurrentTarget = joi.getJsonObject("target");

				// Without a cacheId the value stays -1 and the lookup is skipped, so the target is
				// always built anew and never shared.
				int cacheView = -1;
				int target = -1;

				if (joCurrentTarget.containsKey("cacheId")) {
					cacheView = joCurrentTarget.getInt("cacheId");
					target = _searchTargetIndex(cacheView, joCurrentTarget);
				}

				if (target == -1) {
					CcpTarget current = new CcpTarget(ctx, joCurrentTarget, cacheView);

					// CcpTarget reports parse errors through its field instead of throwing, so it
					// is rethrown here to reach the catch below.
					if (current._badRequest != null)
						throw current._badRequest;

					_cacheOfTargets.add(current);
					// The new entry's index is the last slot; for example, with two cached targets
					// the new one gets index 2. A later item with the same cacheId then resolves
					// to that index through _searchTargetIndex.
					target = _cacheOfTargets.size() - 1;
				}

				if (!joi.containsKey("source"))
					throw new BadRequestException("Missing input parameter source");

				JsonObject joCurrentSource = joi.getJsonObject("source");

				cacheView = -1;
				int source = -1;

				if (joCurrentSource.containsKey("cacheId")) {
					cacheView = joCurrentSource.getInt("cacheId");
					source = _searchSourceIndex(cacheView, joCurrentSource);
				}

				if (source == -1) {
					CcpSource current = new CcpSource(ctx, joCurrentSource, cacheView);

					if (current._badRequest != null)
						throw current._badRequest;

					_cacheOfSources.add(current);
					source = _cacheOfSources.size() - 1;
				}

				CcpOperation op = new CcpOperation(bUseCut, target, source);
				_operations.add(op);
			}
		}

		catch (BadRequestException e) {
			// Parsing stops at the first error; the caller must inspect _badRequest before using
			// the operations.
			_badRequest = e;
		}

	} // CcpOperations(Context, JsonArray)

	// ****************** Private methods *******************

	private int _searchTargetIndex(int cacheView, JsonObject json) throws BadRequestException {

		// Linear scan that returns the first cached target with a matching cacheId. If the input
		// also carries isInstanceOf, it must equal the cached value, otherwise the request is
		// rejected.
		int icount = _cacheOfTargets.size();

		for (int i = 0; i < icount; i++) {

			if (_cacheOfTargets.get(i)._cacheId == cacheView) {

				// isInstanceOf must be identical in cache and input

				if (json.containsKey("isInstanceOf")) {

					String isInstanceOf = json.getString("isInstanceOf");

					if (!isInstanceOf.equals(_cacheOfTargets.get(i)._isInstanceOf))
						throw new BadRequestException("Input parameter parent/cacheId overwritten with new isInstanceOf");
				}

				return i;
			}
		}

		return -1;
	}

	private int _searchSourceIndex(int cacheView, JsonObject json) throws BadRequestException {

		// Same matching rule as _searchTargetIndex, applied to the source list.
		int icount = _cacheOfSources.size();

		for (int i = 0; i < icount; i++) {

			if (_cacheOfSources.get(i)._cacheId == cacheView) {

				// isInstanceOf must be identical in cache and input

				if (json.containsKey("isInstanceOf")) {

					String isInstanceOf = json.getString("isInstanceOf");

					if (!isInstanceOf.equals(_cacheOfSources.get(i)._isInstanceOf))
						throw new BadRequestException("Input parameter child/cacheId overwritten with new isInstanceOf");
				}

				return i;
			}
		}

		return -1;
	}

	/**
	 * Check for EC restriction
	 * @return True case OK
	 */
	public boolean checkForEmbeddedComponent(Context ctx) {

		// When DisableEC is set, target types are checked as well as source types.
		boolean disableEC = _productResources.getVariable("DisableEC");

		int isourcecount = _cacheOfSources.size();

		List<String> listInstanceOf = new ArrayList<String>();

		for (int i = 0; i < isourcecount; i++)
			listInstanceOf.add(_cacheOfSources.get(i)._isInstanceOf);

		if (disableEC) {

			int itargetcount = _cacheOfTargets.size();

			for (int i = 0; i < itargetcount; i++)
				listInstanceOf.add(_cacheOfTargets.get(i)._isInstanceOf);
		}

		// Returns false if any collected isInstanceOf value is reported as an embedded component.
		if (Utils.isThereAnEmbeddedComponent(ctx, listInstanceOf))
			return false;

		// Only for cut operations with DisableEC set, the source instances themselves are also
		// checked, with the extra true argument.
		if (disableEC && _bUseCut) {

			List<String> lsource = new ArrayList<String>();

			for (int i = 0; i < isourcecount; i++)
				lsource.add(_cacheOfSources.get(i)._instance);

			if (Utils.isThereAnEmbeddedComponent(ctx, lsource, true))
				return false;
		}

		return true;
	}

	/**
	 * Count of operations to process
	 */
	public int size() {
		return _operations.size();
	}

	/**
	 * Get current operation context by index
	 * @param iindex operation index
	 * @return Current Operation
	 */
	public CcpOperation getOperation(int iindex) {
		return _operations.get(iindex);
	}

	public CcpTarget getTarget(int iindex) {

		CcpOperation op = getOperation(iindex);
		// The operation's stored index selects the shared target, so two operations may return the
		// same object.
		return _cacheOfTargets.get(op._targetIndex);
	}

	public CcpSource getSource(int iindex) {

		CcpOperation op = getOperation(iindex);
		return _cacheOfSources.get(op._sourceIndex);
	}

	public JsonObjectBuilder process(Context ctx, IConnectionAuthoringServices iService) {

		int iOpcount = size();

		for (int iop = 0; iop < iOpcount; iop++) {

			CcpTarget target = getTarget(iop);
			CcpSource source = getSource(iop);
			CcpOperation op = getOperation(iop);

			// Operations run in input order and processing stops at the first failure, returning
			// that operation's error; null means every operation succeeded.
			boolean bopsuccess = op.process(ctx, iService, target, source);

			if (!bopsuccess)
				return op.getError();
		}

		return null;
	}

	public void reorderIfNeeded(Context ctx, IReorderServices ireorder) {

		int icount = _cacheOfTargets.size();

		// Each cached target is visited once, even when several operations use it.
		for (int i = 0; i < icount; i++)
			_cacheOfTargets.get(i).reorderIfNeeded(ctx, ireorder);
	}

	public void addClientTaskData(JsonArrayBuilder clientTaskData) {
		_clientTaskData = clientTaskData;
	}

	/**
	 * Build an array of return json data of each operation processed.
	 * @return Json array of result after each operation
	 */
	public JsonObjectBuilder report() {

		JsonArrayBuilder jab = Json.createArrayBuilder();
		int icount = size();

		for (int i = 0; i < icount; i++) {

			CcpTarget target = getTarget(i);
			CcpSource source = getSource(i);
			CcpOperation op = getOperation(i);

			// One result is produced per operation, in input order, so a shared target or source
			// appears in several results.
			JsonObjectBuilder job = op.getSuccess(target, source);
			jab.add(job);
		}

		JsonObjectBuilder joReturn = Json.createObjectBuilder();
		joReturn.add("status", "success");

		// The clientTaskData key is omitted when no builder was given or the built array is empty.
		JsonArray clientTaskData = (_clientTaskData != null) ? _clientTaskData.build() : null;
		if (clientTaskData != null && !clientTaskData.isEmpty())
			joReturn.add("clientTaskData", clientTaskData);

		joReturn.add("results", jab);
		return joReturn;
	}

} // class CcpOperations
