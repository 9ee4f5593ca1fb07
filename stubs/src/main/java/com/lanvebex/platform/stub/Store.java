// Stands in for the platform's database: objects, connections and the type dictionary in memory, loaded from a model file.
package com.lanvebex.platform.stub;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import matrix.db.Context;
import matrix.util.StringList;

public class Store {
	public static final String NAME = "PLMEntity.V_Name";
	public static final String INSTANCE_NAME = "PLMInstance.PLM_ExternalID";
	public static final String INSTANCE = "VPMInstance";
	public static final String DEFORMABLE = "PrdDeformableExtension";
	public static final double[] IDENTITY = { 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 };

	// type dictionary: each name with its parent ("" at the top)
	public static final Map<String, String> classes = new LinkedHashMap<>();
	public static final Map<String, String> relations = new LinkedHashMap<>();
	public static final Map<String, String> interfaceTypes = new LinkedHashMap<>();

	public static final Map<String, Obj> objects = new LinkedHashMap<>();
	public static final Map<String, Conn> connections = new LinkedHashMap<>();

	private static long lastStamp = 0;

	/** An object or a connection; its values hold its attributes by full name. */
	public abstract static class Entity implements IOxIdentifiable {
		public final String id;
		public final String type;
		public final Map<String, String> values = new HashMap<>();
		private final Oxid oxid;

		Entity(String id, String type) {
			this.id = id;
			this.type = type;
			this.oxid = new Oxid(id, type);
		}

		@Override
		public Oxid getOxid() {
			return oxid;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Entity && ((Entity) other).id.equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}
	}

	/** A reference: values hold PLMEntity.V_Name, revision, family, maturity, cestamp, deformedFrom and other attributes. */
	public static class Obj extends Entity implements INavBusObject {
		public final Set<String> interfaces = new LinkedHashSet<>();
		public final boolean embeddedComponent;

		public Obj(String id, String type, boolean embeddedComponent) {
			super(id, type);
			this.embeddedComponent = embeddedComponent;
		}

		@Override
		public List<INavBusConnection> listChildren() {
			return connections.values().stream().filter(c -> c.from.equals(id) && c.type.equals(INSTANCE))
					.sorted(Comparator.comparingInt(c -> c.order)).collect(Collectors.toList());
		}

		public StringList select(String select) {
			StringList result = new StringList();
			if (select.startsWith("from[") && select.endsWith("].physicalid")) {
				String relation = select.substring(5, select.indexOf(']'));
				for (Conn c : connections.values())
					if (c.from.equals(id) && c.type.equals(relation))
						result.add(c.id);
			} else if (select.equals("physicalid")) {
				result.add(id);
			} else if (values.containsKey(select)) {
				result.add(values.get(select));
			}
			return result;
		}
	}

	/** A connection from a reference: values hold PLMInstance.PLM_ExternalID and other attributes. */
	public static class Conn extends Entity implements INavBusConnection {
		public final String from;
		public final String to;
		public int order;
		public double[] matrix;

		public Conn(String id, String type, String from, String to, int order, double[] matrix) {
			super(id, type);
			this.from = from;
			this.to = to;
			this.order = order;
			this.matrix = matrix;
		}

		@Override
		public INavBusObject getFrom() {
			return objects.get(from);
		}

		@Override
		public INavBusObject getTo() {
			return objects.get(to);
		}
	}

	public static synchronized void load(Path file) throws IOException {
		JsonObject model;
		try (Reader in = Files.newBufferedReader(file); JsonReader reader = Json.createReader(in)) {
			model = reader.readObject();
		}
		readDictionary(model, "classes", classes);
		readDictionary(model, "relations", relations);
		readDictionary(model, "interfaces", interfaceTypes);
		objects.clear();
		connections.clear();
		for (JsonValue value : model.getJsonArray("objects")) {
			JsonObject o = value.asJsonObject();
			Obj object = new Obj(o.getString("id"), o.getString("type"), o.getBoolean("embeddedComponent", false));
			object.values.put(NAME, o.getString("name"));
			object.values.put("revision", o.getString("revision", "A"));
			object.values.put("family", o.getString("family", object.id));
			object.values.put("maturity", o.getString("maturity", "IN_WORK"));
			object.values.put("cestamp", nextStamp());
			if (o.containsKey("deformedFrom"))
				object.values.put("deformedFrom", o.getString("deformedFrom"));
			for (JsonString name : o.getJsonArray("interfaces").getValuesAs(JsonString.class))
				object.interfaces.add(name.getString());
			o.getJsonObject("attributes").forEach((name, v) -> object.values.put(name, ((JsonString) v).getString()));
			objects.put(object.id, object);
		}
		for (JsonValue value : model.getJsonArray("connections")) {
			JsonObject c = value.asJsonObject();
			double[] matrix = IDENTITY.clone();
			JsonArray m = c.getJsonArray("matrix");
			for (int i = 0; m != null && i < 12; i++)
				matrix[i] = m.getJsonNumber(i).doubleValue();
			Conn connection = new Conn(c.getString("id"), c.getString("type"), c.getString("from"), c.getString("to"),
					nextOrder(c.getString("from")), matrix);
			connection.values.put(INSTANCE_NAME, c.getString("name"));
			connections.put(connection.id, connection);
		}
	}

	private static void readDictionary(JsonObject model, String key, Map<String, String> dictionary) {
		dictionary.clear();
		model.getJsonObject(key).forEach((name, parent) -> dictionary.put(name, ((JsonString) parent).getString()));
	}

	public static Obj object(String id) throws CommonWebException {
		Obj object = objects.get(id);
		if (object == null)
			throw new CommonWebException("", "'" + id + "' is not an object");
		return object;
	}

	public static Conn connection(String id) throws CommonWebException {
		Conn connection = connections.get(id);
		if (connection == null)
			throw new CommonWebException("", "'" + id + "' is not a connection");
		return connection;
	}

	/** Sets (or removes, for null) a value in a map of the store; the context's transaction can undo it. */
	public static <K, V> void set(Context context, Map<K, V> map, K key, V value) {
		boolean had = map.containsKey(key);
		V old = value == null ? map.remove(key) : map.put(key, value);
		context.onUndo(() -> {
			if (had)
				map.put(key, old);
			else
				map.remove(key);
		});
	}

	/** Gives the object a new cestamp. */
	public static void touch(Context context, Obj object) {
		set(context, object.values, "cestamp", nextStamp());
	}

	public static Conn addInstance(Context context, Obj parent, Obj child, String name, double[] matrix, int order) {
		Conn instance = new Conn(newId(), INSTANCE, parent.id, child.id, order, matrix.clone());
		instance.values.put(INSTANCE_NAME, name);
		set(context, connections, instance.id, instance);
		touch(context, parent);
		return instance;
	}

	public static void removeConnection(Context context, Conn connection) {
		set(context, connections, connection.id, null);
		touch(context, objects.get(connection.from));
	}

	/** The first free name of the form child name + "." + n. */
	public static String newInstanceName(Obj child) {
		Set<String> used = connections.values().stream().filter(c -> c.to.equals(child.id))
				.map(c -> c.values.get(INSTANCE_NAME)).collect(Collectors.toSet());
		int n = used.size() + 1;
		while (used.contains(child.values.get(NAME) + "." + n))
			n++;
		return child.values.get(NAME) + "." + n;
	}

	public static int nextOrder(String parentId) {
		return connections.values().stream().filter(c -> c.from.equals(parentId)).mapToInt(c -> c.order + 1).max().orElse(0);
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static synchronized String nextStamp() {
		return "cs" + (++lastStamp);
	}

	/** Copies the reference (type, attributes, interfaces, child instances) into a new reference of its own family. */
	public static Obj duplicate(Context context, Obj source, String prefix) {
		Obj copy = new Obj(newId(), source.type, source.embeddedComponent);
		copy.values.putAll(source.values);
		copy.values.remove("deformedFrom");
		copy.values.put(NAME, (prefix == null ? "" : prefix) + source.values.get(NAME));
		copy.values.put("family", copy.id);
		copy.values.put("maturity", "IN_WORK");
		copy.values.put("cestamp", nextStamp());
		copy.interfaces.addAll(source.interfaces);
		set(context, objects, copy.id, copy);
		for (INavBusConnection child : new ArrayList<>(source.listChildren())) {
			Conn instance = (Conn) child;
			addInstance(context, copy, objects.get(instance.to), instance.values.get(INSTANCE_NAME), instance.matrix, instance.order);
		}
		return copy;
	}
}
