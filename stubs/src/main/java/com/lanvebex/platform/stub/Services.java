// Stands in for the platform's model services (identification, navigation, authoring, attributes, deformable) on the in-memory store.
package com.lanvebex.platform.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.product.DeformablePropertiesValues;
import com.lanvebex.platform.model.product.itf.IDeformableServices;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;

import matrix.db.Context;

public class Services implements IOxidService, INavBusProvider, IConnectionAuthoringServices, IReorderServices, IProductAttributesAccess,
		IDeformableServices, IPrdXCADOpenServices, IPrdReferenceFactory {
	public static final Services INSTANCE = new Services();

	/** The parent reference of an authoring call, refused when it is released. */
	private static Store.Obj modifiable(INavBusObject parent) throws CommonWebException {
		Store.Obj object = (Store.Obj) parent;
		if (object == null)
			throw new CommonWebException("", "No reference given");
		if ("RELEASED".equals(object.values.get("maturity")))
			throw new CommonWebException("", "Reference " + object.values.get(Store.NAME) + " is released and cannot be modified");
		return object;
	}

	// ---------------- identification and navigation ----------------

	@Override
	public Oxid getOxidFromPid(Context context, String pid) throws CommonWebException {
		Store.Entity entity = Store.objects.containsKey(pid) ? Store.objects.get(pid) : Store.connections.get(pid);
		if (entity == null)
			throw new CommonWebException("", "Unknown physical id '" + pid + "'");
		return entity.getOxid();
	}

	@Override
	public List<Oxid> getOxidsFromPids(Context context, List<String> pids) throws CommonWebException {
		List<Oxid> oxids = new ArrayList<>();
		for (String pid : pids)
			oxids.add(getOxidFromPid(context, pid));
		return oxids;
	}

	@Override
	public INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException {
		return Store.object(oxid.getId());
	}

	@Override
	public INavBusConnection createNavBusConnection(Context context, Oxid oxid) throws CommonWebException {
		return Store.connection(oxid.getId());
	}

	@Override
	public Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) throws CommonWebException {
		Map<Oxid, INavBusConnection> result = new LinkedHashMap<>();
		for (Oxid oxid : oxids)
			result.put(oxid, Store.connection(oxid.getId()));
		return result;
	}

	@Override
	public List<INavBusTree> createNavBusTreeListFromPidLists(Context context, List<List<String>> paths) throws CommonWebException {
		Map<String, INavBusTree> trees = new LinkedHashMap<>();
		for (List<String> path : paths) {
			Store.Obj parent = Store.object(path.get(0));
			Store.Conn instance = Store.connection(path.get(1));
			if (!instance.from.equals(parent.id) || !instance.to.equals(path.get(2)))
				throw new CommonWebException("", "Path " + path + " is not in the structure");
			trees.putIfAbsent(parent.id, () -> parent);
		}
		return new ArrayList<>(trees.values());
	}

	/** The tree of the first root: its children are navigated from the store, to any depth. */
	@Override
	public INavBusTree expandXCADProductStructure(Context context, List<? extends INavBus> roots, Map<String, ?> filter, int depth)
			throws CommonWebException {
		Store.Obj root = Store.object(((Store.Entity) roots.get(0)).id);
		return () -> root;
	}

	// ---------------- attributes ----------------

	public Map<IPLMDictionaryPublicAttributeItf, String> getNavBusPublicAttributes(Context context, INavBus bus,
			List<IPLMDictionaryPublicAttributeItf> attributes) {
		Map<IPLMDictionaryPublicAttributeItf, String> result = new HashMap<>();
		for (IPLMDictionaryPublicAttributeItf attribute : attributes)
			result.put(attribute, ((Store.Entity) bus).values.get(((Dictionary.Attribute) attribute).name()));
		return result;
	}

	public Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> getPublicAttributes_bulk(Context context, List<INavBus> buses,
			List<IPLMDictionaryPublicAttributeItf> attributes) {
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> result = new HashMap<>();
		for (INavBus bus : buses) {
			Map<IPLMDictionaryPublicAttributeItf, IKweValue> values = new HashMap<>();
			getNavBusPublicAttributes(context, bus, attributes).forEach((attribute, value) -> values.put(attribute, () -> value));
			result.put(bus, values);
		}
		return result;
	}

	// ---------------- authoring ----------------

	@Override
	public INavBusConnection insert(Context context, INavBusObject parent, INavBusObject child, String name, CommonPositionMatrix matrix,
			INavBusConnection after, INavBusConnection before, Map<String, ?> attributes) throws CommonWebException {
		Store.Obj parentObject = modifiable(parent);
		Store.Obj childObject = (Store.Obj) child;
		return Store.addInstance(context, parentObject, childObject, name != null ? name : Store.newInstanceName(childObject),
				matrix != null ? matrix.getMatrix() : Store.IDENTITY, Store.nextOrder(parentObject.id));
	}

	@Override
	public INavBusConnection replace(Context context, INavBusObject newReference, Set<INavBusConnection> newReferencePath,
			INavBusConnection oldInstance, Set<INavBusConnection> oldInstancePath, Map<String, ?> options, Map<?, ?> attributes)
			throws CommonWebException {
		Store.Conn old = (Store.Conn) oldInstance;
		Store.Obj parent = modifiable(old.getFrom());
		if (newReference == null)
			throw new CommonWebException("", "No new reference given");
		Store.Conn instance = Store.addInstance(context, parent, (Store.Obj) newReference, old.values.get(Store.INSTANCE_NAME), old.matrix,
				old.order);
		instance.values.putAll(old.values);
		Store.removeConnection(context, old);
		return instance;
	}

	@Override
	public INavBusConnection reparent(Context context, INavBusObject newParent, INavBusConnection instance, Set<INavBusConnection> instancePath,
			Set<INavBusConnection> newParentPath, INavBusConnection after, INavBusConnection before, Map<String, Boolean> parameters)
			throws CommonWebException {
		Store.Conn source = (Store.Conn) instance;
		Store.Obj parent = modifiable(newParent);
		Store.Obj child = Store.objects.get(source.to);
		boolean keep = parameters != null && Boolean.TRUE.equals(parameters.get("PARAM_KEEP_PREVIOUS_CONNECTION"));
		if (!keep) {
			modifiable(source.getFrom());
			Store.removeConnection(context, source);
		}
		return Store.addInstance(context, parent, child, keep ? Store.newInstanceName(child) : source.values.get(Store.INSTANCE_NAME),
				source.matrix, Store.nextOrder(parent.id));
	}

	@Override
	public int delete(Context context, List<INavBusConnection> instances, Map<String, ?> options) throws CommonWebException {
		for (INavBusConnection instance : instances)
			modifiable(instance.getFrom());
		for (INavBusConnection instance : instances)
			Store.removeConnection(context, (Store.Conn) instance);
		return 0;
	}

	/** Puts the instances, in the given order, where the first of them stands among their parent's children. */
	@Override
	public List<INavBusConnection> persistentReorder(Context context, List<? extends INavBus> orderedInstances,
			List<? extends INavBus> movedInstances, Map<String, ?> options) throws CommonWebException {
		List<INavBusConnection> changed = new ArrayList<>();
		if (orderedInstances.isEmpty())
			return changed;
		List<INavBusConnection> given = new ArrayList<>();
		for (INavBus instance : orderedInstances)
			given.add((Store.Conn) instance);
		Store.Obj parent = modifiable(given.get(0).getFrom());
		List<INavBusConnection> children = parent.listChildren();
		if (!children.containsAll(given))
			throw new CommonWebException(CommonWebException.reorderException_ErrorCode, "The instances do not share one parent");
		int at = given.stream().mapToInt(children::indexOf).min().getAsInt();
		List<INavBusConnection> reordered = new ArrayList<>(children);
		reordered.removeAll(given);
		reordered.addAll(at, given);
		for (int i = 0; i < reordered.size(); i++) {
			Store.Conn instance = (Store.Conn) reordered.get(i);
			int old = instance.order;
			instance.order = i;
			context.onUndo(() -> instance.order = old);
			if (!children.get(i).equals(instance))
				changed.add(instance);
		}
		if (!changed.isEmpty())
			Store.touch(context, parent);
		return changed;
	}

	@Override
	public INavBusConnection setInstancePositionMatrixBeginMove(Context context, INavBusConnection instance, CommonPositionMatrix matrix)
			throws CommonWebException {
		modifiable(instance.getFrom());
		return instance;
	}

	@Override
	public void setInstancePositionMatrix(Context context, INavBusConnection instance, CommonPositionMatrix matrix) throws CommonWebException {
		Store.Obj parent = modifiable(instance.getFrom());
		Store.Conn connection = (Store.Conn) instance;
		double[] old = connection.matrix;
		connection.matrix = matrix.getMatrix();
		context.onUndo(() -> connection.matrix = old);
		Store.touch(context, parent);
	}

	@Override
	public INavBusObject createProductReferenceFromType(Context context, String name, IPLMDictionaryPublicClassItf type,
			List<IPLMDictionaryPublicInterfaceItf> interfaces, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> attributes,
			Map<String, ?> options) throws CommonWebException {
		if (type == null)
			throw new CommonWebException("", "No type given");
		Store.Obj object = new Store.Obj(Store.newId(), ((Dictionary.Entity) type).name, false);
		object.values.put(Store.NAME, name != null ? name : object.id);
		object.values.put("revision", "A");
		object.values.put("family", object.id);
		object.values.put("maturity", "IN_WORK");
		attributes.forEach((attribute, value) -> object.values.put(((Dictionary.Attribute) attribute).name(), value.asString()));
		for (IPLMDictionaryPublicInterfaceItf each : interfaces)
			object.interfaces.add(((Dictionary.Entity) each).name);
		Store.set(context, Store.objects, object.id, object);
		Store.touch(context, object);
		return object;
	}

	// ---------------- deformable ----------------

	@Override
	public DeformablePropertiesValues getDeformablePropertiesValues(Context context, INavBusObject reference) {
		Store.Obj object = (Store.Obj) reference;
		String deformedFrom = object.values.get("deformedFrom");
		return new DeformablePropertiesValues(object.interfaces.contains(Store.DEFORMABLE),
				deformedFrom == null ? null : Store.objects.get(deformedFrom));
	}

	@Override
	public void setAsDeformed(Context context, Map<INavBusObject, INavBusObject> deformedToDeformable) {
		deformedToDeformable.forEach((deformed, deformable) -> {
			Store.set(context, ((Store.Obj) deformed).values, "deformedFrom", ((Store.Obj) deformable).id);
			Store.touch(context, (Store.Obj) deformed);
		});
	}
}
