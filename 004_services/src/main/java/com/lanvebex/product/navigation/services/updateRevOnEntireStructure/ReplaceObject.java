/*
 * Records one replace operation: the parent and instance identifiers, what the instance is an
 * instance of, and the old and new label and code, all passed in as strings.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

public final class ReplaceObject {
	public String hasParent = "";
	public String instance = "";
	public String isInstanceOf = "";
	public String oldLabel = "";
	public String oldCode = "";
	public String newLabel = "";
	public String newCode = "";
	

			
	public ReplaceObject(String hasParent, 
			String instance,
			String isInstanceOf,
			String oldLabel,
			String oldCode,
			String newLabel,
			String newCode) {
		this.hasParent = hasParent;
		this.instance = instance;
		this.isInstanceOf = isInstanceOf;
		this.oldLabel = oldLabel;
		this.oldCode = oldCode;
		this.newLabel = newLabel;
		this.newCode = newCode;

	}

}
