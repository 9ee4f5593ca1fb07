/*
 * Holds one loaded structure node: its identifier, its display fields, an editability value cached
 * with a flag for whether it was tested, an expand flag and a map of children.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import java.util.HashMap;

public final class AuthoringNode {
	
	public String physicalid = "";
	public String label = "";
	public String code = "";
	public String statut = "";
	public String icon = "";
	
	public boolean bEditablilityTested = false;
	public boolean bEditablility = false;

	public boolean toExpand = true;
	public HashMap<String, String> childs;

	public AuthoringNode(String physicalid, String label, String code, String statut, String icon) {
		this.physicalid = physicalid;
		this.label = label;
		this.code = code;
		this.statut = statut;
		// A null icon is stored as an empty string, so icon is non-null after construction.
		if (icon != null) {
			this.icon = icon;
		} else {
			this.icon = "";
		}
		
		this.bEditablilityTested = false;
		this.bEditablility = false;
		
		this.toExpand = true;
		this.childs = new HashMap<String, String>();
	}

}
