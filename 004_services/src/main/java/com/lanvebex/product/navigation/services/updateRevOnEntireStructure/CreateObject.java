/*
 * Records one create operation: the object's identifier and type, its old and new names, and two
 * lists of instance identifiers.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import java.util.ArrayList;

public class CreateObject {
	public String physicalid = "";
	public ArrayList<String> instances = new ArrayList<String>();
	public ArrayList<String> instancesOfHimself = new ArrayList<String>();
	public String type = "";
	public String oldName = "";
	public String newName = "";
	
	public CreateObject(String physicalid,
			ArrayList<String> instances,
			ArrayList<String> instancesOfHimself,
			String type,
			String oldName,
			String newName
			) {
		this.physicalid = physicalid;
		// The caller's lists are kept rather than copied, so later changes to them show up here.
		this.instances = instances;				
		this.instancesOfHimself = instancesOfHimself;				
		this.type = type;				
		this.oldName = oldName;				
		this.newName = newName;				
	}
}
