/*
 * Parses the target of a paste request. From pathArray it resolves the parent reference object and
 * the instance path. It may replace that parent with the root of a tree built from the listed
 * children, and it records optional before and after neighbour instances. CcpOperation.process
 * adds new instances to _newInstancesBus when ordering was requested, and reorderIfNeeded then
 * persists their position between those neighbours. Validation failures are kept in _badRequest
 * instead of being thrown.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import matrix.db.Context;

/**
 * Target
 */
public final class CcpTarget {

	// Input

	int _cacheId = -1;	// Input cache id
	String _isInstanceOf = null;
	List<String> _childInstances = null;
	/**
	 * Becomes true only when order.after or order.before holds a non-empty PID.
	 */
	boolean _bOrder = false;

	// Data Cache

	INavBusObject _NBO = null;

	INavBusConnection _NBCAfter = null;
	INavBusConnection _NBCBefore = null;
	Set<INavBusConnection> _NBCPathInstances = null;	// Instance path (connections)

	/**
	 * Created empty by the constructor so CcpOperation can add to it without a null check.
	 */
	List<INavBus> _newInstancesBus = null;	// New instances collection (children)

	public JsonObjectBuilder _error = null;
	public BadRequestException _badRequest = null;

	public CcpTarget(Context ctx, JsonObject json, int cacheId) {

		_cacheId = cacheId;
		_isInstanceOf = null;

		_childInstances = null;

		_newInstancesBus = new ArrayList<INavBus>();

		_NBCAfter = null;
		_NBCBefore = null;

		_NBO = null;

		_error = null;
		_badRequest = null;

		try {

			// Mandatory Input jo
			if (!json.containsKey("isInstanceOf"))
				throw new BadRequestException("Missing input parameter target/isInstanceOf");

			_isInstanceOf = json.getString("isInstanceOf");

			if (!json.containsKey("pathArray"))
				throw new BadRequestException("Missing input parameter target/pathArray");

			JsonArray jaPath = json.getJsonArray("pathArray");

			// Unlike the source, the target path is mandatory and may not be empty.
			if (jaPath.isEmpty())
				throw new BadRequestException("Invalid input, parameter target/pathArray is empty");

			String[] pidArray = _getArrayFromJsonArray(jaPath);

			if (pidArray != null) {

				int ilength = pidArray.length;

				// Compute the path (insert process)

				Set<INavBusConnection> path = new LinkedHashSet<INavBusConnection>();

				for (int ipid = 0; ipid < ilength; ipid++) {

					// get type

					String type = Utils.getTypeFromPID(ctx, pidArray[ipid]);

					if (type == null) {
						throw new BadRequestException("Input parameters are not valid");
					} else {

						// check validity

						if (Utils.isValidProductInstanceType(ctx, type)) {

							INavBusConnection NBC = Utils.getNBCFromPID(ctx, pidArray[ipid]);

							path.add(NBC);

						} else {

							if (Utils.isValidProductReferenceType(ctx, type)) {

								_NBO = Utils.getNBOFromPID(ctx, pidArray[ipid]);
							}

							else {
								throw new BadRequestException("Invalid input parameter target/pathArray");
							}
						}
					}
				} // for

				_NBCPathInstances = path;
			}

			// Compute the parent NBO from the children if given
			if (json.containsKey("children")) {

				JsonArray jaInput = json.getJsonArray("children");

				int icount = jaInput.size();

				if (icount > 0) {

					// Each child becomes a triple of parent PID, child instance PID and that
					// child's reference PID, for example [P, C1, R1].
					List<List<String>> listsarrayset = new ArrayList<List<String>>();

					for (int i = 0; i < icount; i++) {

						String childPid = jaInput.getString(i);
						String childReferencePid = Utils.getReferencePIDFromInstancePID(ctx, childPid);

						List<String> lcurrent = new ArrayList<String>();
						lcurrent.add(_isInstanceOf);
						lcurrent.add(childPid);
						lcurrent.add(childReferencePid);

						listsarrayset.add(lcurrent);
					}

					try {
						// Transform the PID lists into navigation bus trees
						List<?> listTrees = ProductBrowseProvider.getPrdXCADOpenServices()
								.createNavBusTreeListFromPidLists(ctx, listsarrayset);

						// Only the root of the first tree is used, and it replaces the parent
						// object found from the path; if building the trees throws, the path's
						// object is kept.
						INavBusTree rootNBT = (INavBusTree) listTrees.get(0);
						_NBO = rootNBT.getTreeRoot();

					} catch (Exception e) {
						// Ignored: the NBO computed from the path is kept
					}
				}
			}

			if (json.containsKey("order")) {

				JsonObject joOrder = json.getJsonObject("order");

				if (joOrder.containsKey("after")) {

					String sinstance = joOrder.getString("after");

					// An empty string counts as no neighbour and does not turn ordering on.
					if (sinstance.length() > 0) {

						_NBCAfter = Utils.getNBCFromPID(ctx, sinstance);
						_bOrder = true;
					}
				}

				if (joOrder.containsKey("before")) {

					String sinstance = joOrder.getString("before");

					if (sinstance.length() > 0) {

						_NBCBefore = Utils.getNBCFromPID(ctx, sinstance);
						_bOrder = true;
					}
				}
			}
		}

		catch (BadRequestException e) {
			_badRequest = e;
		}

	}

	/**
	 * Builds the wanted sequence: after-neighbour, then the new instances in creation order, then
	 * the before-neighbour. It persists that sequence, passing the new instances as the ones being
	 * moved. Example: after A, new X and Y, before B gives [A, X, Y, B]. Returns true with no call
	 * when no order was requested, and false if the reorder throws.
	 */
	public boolean reorderIfNeeded(Context ctx, IReorderServices iReorder) {

		if (!_bOrder)
			return true; // success

		List<INavBus> listInstance = new ArrayList<INavBus>();

		if (_NBCAfter != null)
			listInstance.add(_NBCAfter);

		int icount = _newInstancesBus.size();

		for (int i = 0; i < icount; i++)
			listInstance.add(_newInstancesBus.get(i));

		if (_NBCBefore != null)
			listInstance.add(_NBCBefore);

		try {
			iReorder.persistentReorder(ctx, listInstance, _newInstancesBus, null);
			return true;
		}

		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same conversion as in CcpSource: string elements are copied in order.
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
