// Stands in for the platform's type dictionary, core and public, read from the store's classes, relations and interfaces.
package com.lanvebex.platform.stub;

import java.util.Map;

import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreEntityItf;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

import matrix.db.Context;

public class Dictionary {
	/** An attribute by its full name, e.g. PLMEntity.V_Name. */
	public record Attribute(String name) implements IPLMDictionaryPublicAttributeItf {
	}

	/** A class, relation class or interface of the dictionary. */
	public static class Entity implements IPLMDictionaryCoreEntityItf, IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf {
		public final String name;
		private final Map<String, String> kind;

		Entity(Map<String, String> kind, String name) {
			this.kind = kind;
			this.name = name;
		}

		@Override
		public boolean isKindOf(Context context, String type) {
			for (String current = name; current != null && !current.isEmpty(); current = kind.get(current))
				if (current.equals(type))
					return true;
			return false;
		}

		/** A dotted name stays as it is, revision is basic, any other name is qualified with this entity's name. */
		@Override
		public IPLMDictionaryPublicAttributeItf getAttribute(Context context, String attribute) {
			return new Attribute(attribute.contains(".") || attribute.equals("revision") ? attribute : name + "." + attribute);
		}
	}

	private static Entity find(Map<String, String> kind, String name) {
		return kind.containsKey(name) ? new Entity(kind, name) : null;
	}

	public static final IPLMDictionaryCoreItf CORE = new IPLMDictionaryCoreItf() {
		@Override
		public IPLMDictionaryCoreEntityItf getClass(Context context, String name) {
			return find(Store.classes, name);
		}

		@Override
		public IPLMDictionaryCoreEntityItf getRelationClass(Context context, String name) {
			return find(Store.relations, name);
		}

		@Override
		public IPLMDictionaryCoreEntityItf getInterface(Context context, String name) {
			return find(Store.interfaceTypes, name);
		}
	};

	public static final IPLMDictionaryPublicItf PUBLIC = new IPLMDictionaryPublicItf() {
		@Override
		public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
			Entity entity = find(Store.classes, name);
			return entity != null ? entity : find(Store.relations, name);
		}

		@Override
		public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) {
			return find(Store.interfaceTypes, name);
		}
	};
}
