// Stands in for the platform's Oxid: the identifier of an object or a connection of the store.
package com.lanvebex.platform.model;

public class Oxid {
	private final String id;
	private final String type;

	public Oxid(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getPhysicalid() {
		return id;
	}

	public String getType() {
		return type;
	}

	// the store holds no objects of a model instance branch
	public boolean isMIB() {
		return false;
	}
}
