/*
 * Accumulates the outcome of planning a structure update: replace and create operations keyed by
 * string, roots to add, a cache of nodes already loaded, a list of paths and four monitoring
 * counters. The getters return the live collections, so callers fill them in place, and the
 * setters swap in whole collections.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultObject {
	
	// Result of operations to apply

	// Type of action : replace
	HashMap<String, ReplaceObject> replaceObjects = new HashMap<String, ReplaceObject>();

	// Type of action : create 
	HashMap<String, CreateObject> createObjects = new HashMap<String, CreateObject>();
	
	// Type of action : addroot
	ArrayList<String> addRoot = new ArrayList<String>();

	
	// Nodes already loaded
	HashMap<String, AuthoringNode> loadedNodes = new HashMap<String, AuthoringNode>();
	
	/**
	 * paths starts empty, so setPath can only overwrite positions that setPaths or getPaths().add
	 * have already created.
	 */
	private ArrayList<ArrayList<String>> paths = new ArrayList<ArrayList<String>>();
	
	// Monitoring elements
	private long getGraphMonitoring = 0;
	private long getLatestVersionMonitoring = 0;
	private long simulateReplaceMonitoring = 0;
	private long expandMonitoring = 0;


	public ResultObject() {
		this.replaceObjects = new HashMap<String, ReplaceObject>();
		this.createObjects = new HashMap<String, CreateObject>();
		this.addRoot = new ArrayList<String>();
		this.loadedNodes = new HashMap<String, AuthoringNode>();
		this.paths = new ArrayList<ArrayList<String>>();
		
		this.getGraphMonitoring = 0;
		this.getLatestVersionMonitoring = 0;
		this.simulateReplaceMonitoring = 0;
		this.expandMonitoring = 0;				
	}
	
	/**
	 * The key must already be in createObjects; otherwise get returns null and the call throws
	 * NullPointerException. The instance is appended, so adding the same one twice keeps both.
	 */
	public void createObjectaddInstance(String key, String instance_3DPID) {
		createObjects.get(key).instancesOfHimself.add(instance_3DPID);

	}


	public HashMap<String, ReplaceObject> getReplaceObjects() {
		return replaceObjects;
	}


	public void setReplaceObjects(HashMap<String, ReplaceObject> replaceObjects) {
		this.replaceObjects = replaceObjects;
	}


	public HashMap<String, CreateObject> getCreateObjects() {
		return createObjects;
	}


	public void setCreateObjects(HashMap<String, CreateObject> createObjects) {
		this.createObjects = createObjects;
	}


	public ArrayList<String> getAddRoot() {
		return addRoot;
	}


	public void setAddRoot(ArrayList<String> addRoot) {
		this.addRoot = addRoot;
	}


	public HashMap<String, AuthoringNode> getLoadedNodes() {
		return loadedNodes;
	}


	public void setLoadedNodes(HashMap<String, AuthoringNode> loadedNodes) {
		this.loadedNodes = loadedNodes;
	}

	public ArrayList<ArrayList<String>> getPaths() {
		return paths;
	}

	public void setPaths(ArrayList<ArrayList<String>> paths) {
		this.paths = paths;
	}
		

	/**
	 * ArrayList.set replaces rather than inserts, so number must be between 0 and size - 1; with
	 * two paths, only 0 or 1 work, and any other index throws IndexOutOfBoundsException.
	 */
	public void setPath(int number, ArrayList<String> path) {
		this.paths.set(number,path);
	}

	/**
	 * The four monitoring values are only stored and returned here; nothing adds to them, so
	 * callers supply the full value each time.
	 */
	public long getGetGraphMonitoring() {
		return getGraphMonitoring;
	}

	public void setGetGraphMonitoring(long getGraphMonitoring) {
		this.getGraphMonitoring = getGraphMonitoring;
	}

	public long getGetLatestVersionMonitoring() {
		return getLatestVersionMonitoring;
	}

	public void setGetLatestVersionMonitoring(long getLastersionMonitoring) {
		this.getLatestVersionMonitoring = getLastersionMonitoring;
	}

	public long getSimulateReplaceMonitoring() {
		return simulateReplaceMonitoring;
	}

	public void setSimulateReplaceMonitoring(long simulateReplaceMonitoring) {
		this.simulateReplaceMonitoring = simulateReplaceMonitoring;
	}

	public long getExpandMonitoring() {
		return expandMonitoring;
	}

	public void setExpandMonitoring(long expandMonitoring) {
		this.expandMonitoring = expandMonitoring;
	}
	
	
	
}
