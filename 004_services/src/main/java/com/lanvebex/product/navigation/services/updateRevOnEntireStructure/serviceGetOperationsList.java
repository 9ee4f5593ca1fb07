/*
 * Works out, one structure level per call, which instances in a product structure must be
 * repointed to the latest revision of their reference and which parents must themselves be
 * revised, then returns that plan as JSON. run parses the request, rebuilds the plan carried so
 * far with decodeResultObject, and hands it to doGetIntentionOperationsList. That method resolves
 * the last id of every path against its evolution graph, records replacements or root additions,
 * climbs the parent chain through getParentIntention when editability is checked, and finally
 * expands each path one level. A single ResultObject is the shared state: every step reads and
 * mutates its paths, loaded nodes, replace and create maps, root list and timing counters. The
 * response writes paths, nodes and operations in the same shape decodeResultObject reads back.
 */
package com.lanvebex.product.navigation.services.updateRevOnEntireStructure;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestGraphVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * Holds only static methods; everything carried from one level to the next travels in the request
 * and response JSON, not in fields.
 */
public class serviceGetOperationsList {

	 /**
	  * The body must hold pathsArray, an array of string arrays in which each path alternates
	  * reference id, instance id, reference id, so the last entry is the reference being
	  * processed. Optional keys override the defaults set below. Returns an OK JSON response, or
	  * whatever Utils.handleException builds for any exception raised inside the try.
	  */
	 public static Response run(Context ctx, HttpServletResponse response, String contentString) throws Exception {
        ResultObject resultObject = new ResultObject();
        ArrayList< ArrayList<String> > pathsArray = new ArrayList< ArrayList<String> >();
        
				
		// Récupération des valeurs d'entrées sous forme JsonArray
		JsonReader jsonReader = Json.createReader( new StringReader( contentString )  );
		// The body is parsed before the try, so malformed JSON propagates out of run instead of
		// reaching Utils.handleException.
		JsonObject inputJsonObject = jsonReader.readObject();
		// Defaults used when the matching key is absent: level 0, editability checked, expansion
		// on, strategy latest, debug and ODT authored mode off.
		int structureLevel = 0;
		boolean authored = false;
		boolean padAuthoringDebug = false;
		boolean withExpand = true;
		boolean checkEditability = true;
		boolean ODTAuthoredmode = false;
		String operationStrategy = "latest";
		JsonArray pendingPaths = null;
		
		jsonReader.close();
		
		try {
	        
            // pathsArray is the only required key; its absence is reported through handleException
            // like any other failure.
            if(!inputJsonObject.containsKey("pathsArray")){
                throw new Exception("Missing input parameters");
            }
				        
	        JsonArray jsonArrayPaths = inputJsonObject.getJsonArray("pathsArray");
	        // Each inner element must be a JSON string; any other JSON type makes getJsonString
	        // throw a ClassCastException, which the catch below also handles.
	        for(int i=0; i<jsonArrayPaths.size(); i++) {
	        	
	        	JsonArray jsonArrayPath = jsonArrayPaths.getJsonArray(i);	        	
	        	ArrayList<String> currentPath= new ArrayList<String>();
	        	for(int j=0; j < jsonArrayPath.size() ; j++) {	        																
					currentPath.add(jsonArrayPath.getJsonString(j).getString());
	        	}
	        	pathsArray.add(currentPath);	        	
	        }
	        resultObject.setPaths(pathsArray);
	        
	        // pendingPaths is never interpreted here; it is only echoed back, and its presence
	        // forces loadedNodes and the full replace fields into the response.
	        if(inputJsonObject.containsKey("pendingPaths")) {
	        	pendingPaths = inputJsonObject.getJsonArray("pendingPaths");
	        }
	        
	        if(inputJsonObject.containsKey("structureLevel")) {
	        	structureLevel = inputJsonObject.getInt("structureLevel");
	        }
	        
	        if(inputJsonObject.containsKey("authored")) {
	        	authored = inputJsonObject.getBoolean("authored");
	        }
	        
	        if(inputJsonObject.containsKey("PADAuthoringDebug")) {
	        	padAuthoringDebug = inputJsonObject.getBoolean("PADAuthoringDebug");
	        }
	        
	        if(inputJsonObject.containsKey("withExpand")) {
	        	withExpand = inputJsonObject.getBoolean("withExpand");
	        }
	        
	        if(inputJsonObject.containsKey("checkEditability")) {
	        	checkEditability = inputJsonObject.getBoolean("checkEditability");
	        }
	        
	        if(inputJsonObject.containsKey("operationStrategy")) {
	        	operationStrategy = inputJsonObject.getJsonString("operationStrategy").getString();
	        }
	        
	        if(inputJsonObject.containsKey("ODTAuthoredmode")) {
	        	ODTAuthoredmode = inputJsonObject.getBoolean("ODTAuthoredmode");
	        }
	        
	        // checkEditability gates both the license check and, later, whether parent editability
	        // is simulated; with it false, replacements are recorded without climbing to parents.
	        if ( checkEditability == true ) {
				Utils.checkLicense(ctx);
	        }
	        
	        // decodeResultObject fills the fresh resultObject, which already holds the incoming
	        // paths, with the operations, nodes and timings from earlier levels before the new
	        // level is computed.
	        ResultObject resultIntention = doGetIntentionOperationsList( decodeResultObject(resultObject, inputJsonObject) , ctx, authored, withExpand, checkEditability, operationStrategy, padAuthoringDebug, ODTAuthoredmode);
	        
	        JsonObjectBuilder mainJson = Json.createObjectBuilder();
	        
	        // After doGetIntentionOperationsList, getPaths holds the next level's paths, so a
	        // non-empty list means another round with structureLevel raised by one; an empty list
	        // omits both keys.
	        if(resultIntention.getPaths().size() > 0) {
	            
		        JsonArrayBuilder jsonPaths = Json.createArrayBuilder();
		        for(ArrayList<String> currentPath: resultIntention.getPaths()) {
		        	JsonArrayBuilder jsonPath = Json.createArrayBuilder();
		        	for(String node: currentPath) {
		        		jsonPath.add(node);
		        	}
		        	jsonPaths.add(jsonPath);
		        }
		        mainJson.add("pathsArray", jsonPaths);
		        mainJson.add("structureLevel", structureLevel + 1);
	        }
	        
	        // Loaded nodes are returned only while there is more to walk, either new paths or
	        // pendingPaths. Each node carries its cached editability and, once expanded, its
	        // instance-to-reference children as two-element arrays, the form decodeResultObject
	        // parses.
	        if( resultIntention.getPaths().size() > 0 || pendingPaths!=null ) {
		        JsonArrayBuilder jsonNodes = Json.createArrayBuilder();       
		        Iterator nodes = resultIntention.getLoadedNodes().entrySet().iterator();
		        while (nodes.hasNext()) {
		            Map.Entry currentMap = (Map.Entry) nodes.next();
		       
		            JsonObjectBuilder exposedObjects = Json.createObjectBuilder();
		            exposedObjects.add("physicalid", ((AuthoringNode) currentMap.getValue()).physicalid);
		        	exposedObjects.add("label", ((AuthoringNode) currentMap.getValue()).label);
		        	exposedObjects.add("code", ((AuthoringNode) currentMap.getValue()).code);
		        	exposedObjects.add("statut", ((AuthoringNode) currentMap.getValue()).statut);
					exposedObjects.add("icon", ((AuthoringNode) currentMap.getValue()).icon);
					exposedObjects.add("bEditablilityTested", ((AuthoringNode) currentMap.getValue()).bEditablilityTested);
					exposedObjects.add("bEditablility", ((AuthoringNode) currentMap.getValue()).bEditablility);
					exposedObjects.add("toExpand", ((AuthoringNode) currentMap.getValue()).toExpand);
					// Children are written only for expanded nodes, matching decodeResultObject,
					// which reads childs only when toExpand is false.
					if(((AuthoringNode) currentMap.getValue()).toExpand == false) {
						JsonArrayBuilder exposedChildsObjects = Json.createArrayBuilder();
						for (Map.Entry<String, String> child : ((AuthoringNode) currentMap.getValue()).childs.entrySet()) {
							JsonArrayBuilder exposedChildObject = Json.createArrayBuilder();
							exposedChildObject.add(child.getKey());
							exposedChildObject.add(child.getValue());
							exposedChildsObjects.add(exposedChildObject);
			            }
						exposedObjects.add("childs", exposedChildsObjects);
					}
					
					jsonNodes.add(exposedObjects);
		        }
		        mainJson.add("loadedNodes", jsonNodes);
	        }
	        
	        
	        
	        JsonObjectBuilder operation = Json.createObjectBuilder();
	        
	        JsonArrayBuilder jsonReplaceObjects = Json.createArrayBuilder();

	        JsonArrayBuilder jsonCreateObjects = Json.createArrayBuilder();
	        
	        JsonArrayBuilder jsonConfirmation = Json.createArrayBuilder();
	        // confirmableDocs holds parents that already got a confirmation entry, so a parent
	        // with several replaced instances is listed once.
	        ArrayList<String> confirmableDocs = new ArrayList<String>();
	        
	        JsonArrayBuilder jsonAddRoot = Json.createArrayBuilder();

	        Iterator it = resultIntention.getReplaceObjects().entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry mapElement = (Map.Entry) it.next();
	            	     
	        	JsonObjectBuilder exposedObjects = Json.createObjectBuilder();	        
	        	exposedObjects.add("hasParent", ((ReplaceObject) mapElement.getValue()).hasParent);
	        	exposedObjects.add("instance", ((ReplaceObject) mapElement.getValue()).instance);
	        	exposedObjects.add("isInstanceOf", ((ReplaceObject) mapElement.getValue()).isInstanceOf);
	        	// oldName and newName join label and code with a space; when a code is empty the
	        	// name ends with a trailing space.
	        	exposedObjects.add("oldName", ((ReplaceObject) mapElement.getValue()).oldLabel+" "+((ReplaceObject) mapElement.getValue()).oldCode);
	        	exposedObjects.add("newName", ((ReplaceObject) mapElement.getValue()).newLabel+" "+((ReplaceObject) mapElement.getValue()).newCode);
	        	
	        	// The split label and code fields, which decodeResultObject reads from every
	        	// replace entry it receives, are written under the same condition as loadedNodes.
	        	if( resultIntention.getPaths().size() > 0 || pendingPaths!=null ) {
	        		exposedObjects.add("oldLabel", ((ReplaceObject) mapElement.getValue()).oldLabel);
		        	exposedObjects.add("oldCode", ((ReplaceObject) mapElement.getValue()).oldCode);
		        	exposedObjects.add("newLabel", ((ReplaceObject) mapElement.getValue()).newLabel);
		        	exposedObjects.add("newCode", ((ReplaceObject) mapElement.getValue()).newCode);
	        	}	        	
	        	
				jsonReplaceObjects.add(exposedObjects);
	        	
	        	// A parent missing from loadedNodes gets no confirmation entry. A parent that also
	        	// has a create entry is marked newRevisionAndUpdate, otherwise update.
	        	if(confirmableDocs.indexOf( ((ReplaceObject) mapElement.getValue()).hasParent ) == -1) {
		        	
		        	AuthoringNode toConfirm = resultIntention.getLoadedNodes().get(((ReplaceObject) mapElement.getValue()).hasParent);
		        	if( toConfirm != null ) {
	        			JsonObjectBuilder exposedConfirmObject = Json.createObjectBuilder();	        			
	        			exposedConfirmObject.add("icon", toConfirm.icon);
	        			exposedConfirmObject.add("physicalid", toConfirm.physicalid);
	        			exposedConfirmObject.add("label", toConfirm.label);
	        			exposedConfirmObject.add("code", toConfirm.code);
	        			
	        			if(resultIntention.getCreateObjects().get(((ReplaceObject) mapElement.getValue()).hasParent) != null) {
	        				exposedConfirmObject.add("operation", "newRevisionAndUpdate");
	        			} else {
	        				exposedConfirmObject.add("operation", "update");
	        			}
	        			jsonConfirmation.add(exposedConfirmObject);		        		
	        			confirmableDocs.add(((ReplaceObject) mapElement.getValue()).hasParent);
	        		}
	        	}
	        	
	        }
	        
	        // Each create entry's physicalid is checked against confirmableDocs, so a reference
	        // already confirmed as newRevisionAndUpdate in the replace loop is not listed again as
	        // newRevision.
	        Iterator it2 = resultIntention.getCreateObjects().entrySet().iterator();
	        while (it2.hasNext()) {
	            
	            Map.Entry mapElement = (Map.Entry) it2.next();
	            
	            JsonArrayBuilder instances = Json.createArrayBuilder();	 
	            for( String tmp : ((CreateObject) mapElement.getValue()).instances ) {
            		instances.add(tmp);
            	}
	        	
	            JsonArrayBuilder instancesOfHimself = Json.createArrayBuilder();	            
	            for( String tmp : ((CreateObject) mapElement.getValue()).instancesOfHimself ) {
            		instancesOfHimself.add(tmp);
            	}
	            	            
	            JsonObjectBuilder exposedObjects = Json.createObjectBuilder();
	            exposedObjects.add("physicalid", ((CreateObject) mapElement.getValue()).physicalid);
	        	exposedObjects.add("instances", instances);	        	
	        	exposedObjects.add("instancesOfHimself", instancesOfHimself);
	        	exposedObjects.add("type", ((CreateObject) mapElement.getValue()).type);
	        	exposedObjects.add("oldName", ((CreateObject) mapElement.getValue()).oldName);
	        	exposedObjects.add("newName", ((CreateObject) mapElement.getValue()).newName);
	        	
	            jsonCreateObjects.add(exposedObjects);
	            
	            if(confirmableDocs.indexOf( ((CreateObject) mapElement.getValue()).physicalid ) == -1) {
	            	
	            	AuthoringNode toConfirm = resultIntention.getLoadedNodes().get(((CreateObject) mapElement.getValue()).physicalid);
		        	if( toConfirm != null ) {
	        			JsonObjectBuilder exposedConfirmObject = Json.createObjectBuilder();	        			
	        			exposedConfirmObject.add("label", toConfirm.label);
	        			exposedConfirmObject.add("code", toConfirm.code);
	        			exposedConfirmObject.add("statut", toConfirm.statut);
	        			exposedConfirmObject.add("icon", toConfirm.icon);
	        			exposedConfirmObject.add("operation", "newRevision");	        			

	        			jsonConfirmation.add(exposedConfirmObject);		        		
		        	}
	            }
	        }
	        
	        Iterator<String> it3 = resultIntention.getAddRoot().iterator();
	        while (it3.hasNext()) {  
	            jsonAddRoot.add(it3.next());
	        }
	        
	        
	        // The operations object is always written, even with empty lists, so every successful
	        // response has replaceList, createList, addRoot and confirmations.
	        operation.add("replaceList", jsonReplaceObjects).add("createList", jsonCreateObjects).add("addRoot", jsonAddRoot).add("confirmations", jsonConfirmation);
	        mainJson.add("operations", operation);
	        
	        if(pendingPaths!=null) {
	        	mainJson.add("pendingPaths", pendingPaths);
	        }
	        
	        // Timing counters are nanosecond sums seeded from the request by decodeResultObject
	        // and grown by this call; they are returned only in debug mode.
	        if(padAuthoringDebug == true) {
	        	mainJson.add("getGraphMonitoring", resultIntention.getGetGraphMonitoring()).add("getLatestVersionMonitoring", resultIntention.getGetLatestVersionMonitoring()).add("simulateReplaceMonitoring", resultIntention.getSimulateReplaceMonitoring()).add("expandMonitoring", resultIntention.getExpandMonitoring());
	        }
	        
	        return Response.ok(mainJson.build().toString(), "application/json").build();
        
		} catch (Exception e) {
            return Utils.handleException(ctx, e);
        }
	}
	
	
	/**
	 * Rebuilds the plan from the request JSON. Each section is optional and an absent one leaves
	 * the ResultObject's current value in place. Inside a present section every field is read with
	 * getJsonString, getBoolean or getJsonArray, so each entry must carry all the fields run
	 * writes in its full form.
	 */
	static ResultObject decodeResultObject(ResultObject resultObject, JsonObject inputJson) {
				
		if(inputJson.containsKey("operations")) {
			JsonObject operations = inputJson.getJsonObject("operations");
			if(operations.containsKey("replaceList")) {
				
				HashMap<String, ReplaceObject> replaceObjects = new HashMap<String, ReplaceObject>();
				JsonArray jsonReplace = operations.getJsonArray("replaceList");
				for(int l=0; l < jsonReplace.size() ; l++){				        	
					JsonObject replaceObject = jsonReplace.getJsonObject(l);	        		
					// Replace entries are keyed by instance id, so two entries for the same
					// instance keep only the later one.
					replaceObjects.put(replaceObject.getJsonString("instance").getString(), new ReplaceObject(replaceObject.getJsonString("hasParent").getString(), replaceObject.getJsonString("instance").getString(), replaceObject.getJsonString("isInstanceOf").getString(), replaceObject.getJsonString("oldLabel").getString(), replaceObject.getJsonString("oldCode").getString(), replaceObject.getJsonString("newLabel").getString(), replaceObject.getJsonString("newCode").getString() ) );    						            	
	        	}
				resultObject.setReplaceObjects(replaceObjects);
			}
			if(operations.containsKey("createList")) {
				
				HashMap<String, CreateObject> createObjects = new HashMap<String, CreateObject>();
				JsonArray jsonCreate = operations.getJsonArray("createList");
				for(int l=0; l < jsonCreate.size() ; l++){				        	
					JsonObject createObject = jsonCreate.getJsonObject(l);
					
					ArrayList<String> exposedinstances = new ArrayList<String>();
					JsonArray instances = createObject.getJsonArray("instances");
					for( int i=0; i<instances.size() ; i++) {
						exposedinstances.add(instances.getJsonString(i).getString());
					}
					
					ArrayList<String> exposedinstancesOfHimself = new ArrayList<String>();
					JsonArray instancesOfHimself = createObject.getJsonArray("instancesOfHimself");
					for( int i=0; i<instancesOfHimself.size() ; i++) {
						exposedinstancesOfHimself.add(instancesOfHimself.getJsonString(i).getString());
					}
					
					// Create entries are keyed by the physicalid of the reference to revise;
					// duplicates keep the later one.
					createObjects.put(createObject.getJsonString("physicalid").getString(), new CreateObject(createObject.getJsonString("physicalid").getString(), exposedinstances, exposedinstancesOfHimself, createObject.getJsonString("type").getString(),createObject.getJsonString("oldName").getString(), createObject.getJsonString("newName").getString() ) );    						            	
	        	}
				resultObject.setCreateObjects(createObjects);				
			}
			
			if(operations.containsKey("addRoot")) {
				
				ArrayList<String> addRoot = new ArrayList<String>();
				
				JsonArray jsonAddRoot = operations.getJsonArray("addRoot");
				for( int i=0; i<jsonAddRoot.size() ; i++) {
					addRoot.add(jsonAddRoot.getJsonString(i).getString());
				}
				
				resultObject.setAddRoot(addRoot);
			}
		}
		
		if(inputJson.containsKey("loadedNodes")) {
			HashMap<String, AuthoringNode> loadedNodes = new HashMap<String, AuthoringNode>();
			JsonArray jsonNodes = inputJson.getJsonArray("loadedNodes");			 
			for(int l=0; l < jsonNodes.size() ; l++){				        	
				JsonObject jsonNode = jsonNodes.getJsonObject(l);
				// Nodes are keyed by physicalid; statut holds the maturity value that
				// doGetIntentionOperationsList stores for each version.
				AuthoringNode tmp = new AuthoringNode( jsonNode.getJsonString("physicalid").getString(), jsonNode.getJsonString("label").getString(), jsonNode.getJsonString("code").getString(), jsonNode.getJsonString("statut").getString(), jsonNode.getJsonString("icon").getString());
				tmp.bEditablilityTested = jsonNode.getBoolean("bEditablilityTested");
				tmp.bEditablility = jsonNode.getBoolean("bEditablility");
				
				tmp.toExpand = jsonNode.getBoolean("toExpand");
				// Only expanded nodes carry childs, each a pair of instance id then target
				// reference id; nodes still to expand keep whatever childs the AuthoringNode
				// constructor sets.
				if(tmp.toExpand == false) {
					HashMap<String, String> childs = new HashMap<String, String>();
					JsonArray jsonChilds = jsonNode.getJsonArray("childs");
					for( int i=0; i<jsonChilds.size() ; i++) {
						JsonArray currentChild = jsonChilds.getJsonArray(i);
						childs.put(currentChild.getJsonString(0).getString(), currentChild.getJsonString(1).getString());
					}
					tmp.childs = childs;
				}
				loadedNodes.put(tmp.physicalid, tmp);
			}
			resultObject.setLoadedNodes(loadedNodes) ;
		}
		
		// Timings are read as longs so the nanosecond sums from earlier levels keep accumulating.
		if(inputJson.containsKey("getGraphMonitoring")) {
			resultObject.setGetGraphMonitoring(inputJson.getJsonNumber("getGraphMonitoring").longValue());
		}
		if(inputJson.containsKey("getLatestVersionMonitoring")) {
			resultObject.setGetLatestVersionMonitoring(inputJson.getJsonNumber("getLatestVersionMonitoring").longValue());
		}
		if(inputJson.containsKey("simulateReplaceMonitoring")) {
			resultObject.setSimulateReplaceMonitoring(inputJson.getJsonNumber("simulateReplaceMonitoring").longValue());
		}
		if(inputJson.containsKey("expandMonitoring")) {
			resultObject.setExpandMonitoring(inputJson.getJsonNumber("expandMonitoring").longValue());
		}
		
		return resultObject;
		
	}
	
	
	/**
	 * Works in two phases. First it resolves the last reference of each path against its evolution
	 * graph and, when a newer revision exists, records either a replace operation (path longer
	 * than two entries) or a new root (shorter path), and rewrites the path to end with the newer
	 * id. Then, with withExpand, it expands each path's last node one level and swaps the path
	 * list for the child paths, which run returns as the next level. Returns the ResultObject it
	 * was given, mutated in place.
	 */
	private static ResultObject doGetIntentionOperationsList(ResultObject resultObject, Context ctx, boolean authored, boolean withExpand, boolean checkEditability, String operationStrategy, boolean padAuthoringDebug, boolean ODTAuthoredmode) throws Exception {

		String targetRootId, tmpChildLeafId = "";
		List<ENOVersioningVersion> globalHistory = null;
        ENOVersioningVersion currentVersion = null;
        ArrayList<String> currentPath = new ArrayList<String>();
        
		
		// On récupére uniquement la dernière version de chaque path		
		try {
			
			// One graph request per distinct last id; a later path with the same last id replaces
			// the earlier request in mapGraph.
			IVersioningServices iVersioningServices = VersioningFactory.getVersioningServices();
			Map<String,IRequestGraphVersion> mapGraph = new HashMap<String,IRequestGraphVersion>();
			
			ENOVersioningOptions opt = new ENOVersioningOptions();
			// The format options ask the graph service to include attributes, last-version flags
			// and thumbnails with each version returned.
			opt.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_ATTRIBUTES,true);
			opt.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_ISLASTVERSION,true);			
			opt.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_THUMBNAIL,true);

			for(int j=0; j<resultObject.getPaths().size(); j++) {
				
				currentPath = resultObject.getPaths().get(j);
				targetRootId = currentPath.get(currentPath.size() - 1);
        	
				IRequestGraphVersion requestGraphVersion = iVersioningServices.newRequestGraphVersion(targetRootId);
				
				mapGraph.put(targetRootId, requestGraphVersion);
			}
			
			long tpsGetGraph = System.nanoTime();
			
			// The intent mask limits graphs to evolution relations, and all graphs are fetched in
			// one getGraphs call rather than one call per path.
			opt.setIntentMask(ENOVersioningSemanticRelationType.InitSemanticIntentMask(ENOVersioningSemanticRelationType.EVOLUTION));
			iVersioningServices.getGraphs( ctx, opt, mapGraph);
			
			if(padAuthoringDebug == true) {
        		long tpsGetGraphEnd = System.nanoTime();
        		resultObject.setGetGraphMonitoring(resultObject.getGetGraphMonitoring()+(tpsGetGraphEnd - tpsGetGraph));
        	}
			
			IRequestGraphVersion graphTmp;
			
			for(int j=0; j<resultObject.getPaths().size(); j++) {
				
				currentPath = resultObject.getPaths().get(j);
				
				try {
					targetRootId = currentPath.get(currentPath.size() - 1);

					// getAncestor throws when no fetched graph contains the id, which skips this
					// path through the catch below.
					graphTmp = mapGraph.get(getAncestor(mapGraph, targetRootId));

					globalHistory = graphTmp.getGraph();
					
					// currentVersion is the target's own entry in the history; its attributes name
					// the node and supply the old side of any replacement.
					currentVersion = getVersionById(globalHistory, targetRootId);					
					ENOVersioningVersion latestVersion = null;
					
	        		long latestGetVersion = System.nanoTime();
					
					// A newer revision is looked for only when the history has more than one
					// version and the strategy is latest; any other strategy leaves latestVersion
					// null, so the path is only expanded. If getRequestLastVersion returns null,
					// the next call throws and the catch skips the path.
					if(globalHistory.size() > 1 && operationStrategy.equals("latest") ) {
						
		        		IRequestLastVersion requestLastVersion = getRequestLastVersion(ctx, targetRootId);
		        		Set<String> candidateVersionIds = requestLastVersion.getCandidateVersionIds();		        		
					
						// The chosen version is the first candidate id, in the set's iteration
						// order, that occurs in this history.
						latestVersion = getVersionById(globalHistory, candidateVersionIds);						
					}
											
	        		if(padAuthoringDebug == true) {
	        			long tpsgetLatestVersionEnd = System.nanoTime();
	        			resultObject.setGetLatestVersionMonitoring(resultObject.getGetLatestVersionMonitoring()+(tpsgetLatestVersionEnd - latestGetVersion));
	        		}
					
					// The target node is added once; an existing entry keeps its cached
					// editability and children.
					if(!resultObject.getLoadedNodes().containsKey(targetRootId)) {
        				resultObject.loadedNodes.put(targetRootId, new AuthoringNode(targetRootId, currentVersion.getDisplayName(), currentVersion.getCode(), currentVersion.getMaturity(), currentVersion.getIcon()));						        			
	        		}
					
					if(latestVersion != null) {
						
						String latestVersionId = latestVersion.getId();
						
						// When the target already is the latest, its id is the path's last entry,
						// so nothing is recorded and the path is left unchanged.
						if( currentPath.indexOf(latestVersionId) == -1 ) {
							if(!resultObject.getLoadedNodes().containsKey(latestVersionId)) {
								resultObject.loadedNodes.put(latestVersionId, new AuthoringNode(latestVersionId, latestVersion.getDisplayName(),  latestVersion.getCode(), latestVersion.getMaturity(), latestVersion.getIcon()));
								// Drawing revisions are marked toExpand false, so the expansion
								// phase uses their stored childs instead of calling lightExpand.
								if(latestVersion.getType().equals("Drawing")) {
		        					resultObject.loadedNodes.get(latestVersionId).toExpand = false;
		        				}
							}
							
							// For a path [R, i1, A, i2, B] with newer revision B2, the replace is
							// hasParent A, instance i2, isInstanceOf B2, and the parent path
							// passed up is [R, i1, A]; the path then becomes [R, i1, A, i2, B2].
							if( currentPath.size() > 2 ) {
								ReplaceObject tmpReplace = new ReplaceObject(currentPath.get(currentPath.size() - 3), currentPath.get(currentPath.size() - 2), latestVersionId, currentVersion.getDisplayName(), currentVersion.getCode(), latestVersion.getDisplayName(), latestVersion.getCode());
								if(checkEditability == true) {
									resultObject = getParentIntention(tmpReplace, new ArrayList<String>(currentPath.subList(0, currentPath.size() - 2)), resultObject, ctx, padAuthoringDebug, ODTAuthoredmode);
								} else {
									resultObject.replaceObjects.put(tmpReplace.instance, tmpReplace);
								}
								// The path list is changed in place and stored back, so expansion
								// starts from the new revision rather than the old one.
								currentPath.remove(currentPath.size() - 1);
								currentPath.add(latestVersionId);
								resultObject.setPath(j, currentPath);
							} else {
								// A root-level path only yields an addRoot entry; if the newer id
								// is already listed, this path keeps its old last id.
								if(resultObject.getAddRoot().indexOf(latestVersionId) == -1) {
									resultObject.addRoot.add(latestVersionId);
									currentPath.remove(currentPath.size() - 1);
									currentPath.add(latestVersionId);
									resultObject.setPath(j, currentPath);
								}
								
							}
						}
					}
				}
				catch(Exception e) { 
					// A failure on one path prints its message and moves to the next, leaving that
					// path as it was for the expansion phase.
					System.out.printf(e.getMessage());
					continue;
				}
			}
			
		} catch(Exception e) { System.out.printf(e.getMessage());}
						
		// On lance l'expand sur toute l'intention
		
        ArrayList< ArrayList<String> > pathToExpandTemp = new ArrayList< ArrayList<String> >();
        
        // Without expansion pathToExpandTemp stays empty, so the paths are cleared and run returns
        // no pathsArray.
        if(withExpand) {
	        
		    for(ArrayList<String> currentPathTmp: resultObject.getPaths()) {            	
		    	String currentId = currentPathTmp.get(currentPathTmp.size() - 1);
		    	HashMap<String, String> childs = new HashMap<String, String>();
		    	// A path whose last node is missing from loadedNodes yields no children.
		    	if(resultObject.getLoadedNodes().get(currentId) != null) {
		    		
		    		Map<String, String> tmpChilds;
		    		
		    		// lightExpand is called only for nodes not yet expanded; its time is added to
		    		// expandMonitoring even outside debug mode.
		    		if(resultObject.getLoadedNodes().get(currentId).toExpand == true) {
		    			
			    		long tpsExpand = System.nanoTime();
		    			tmpChilds = lightExpand(ctx, currentId);
		    	        long tpsExpandEnd = System.nanoTime();
		    	        resultObject.setExpandMonitoring(resultObject.getExpandMonitoring()+(tpsExpandEnd - tpsExpand));		        
		    		} else {
		    			tmpChilds = resultObject.getLoadedNodes().get(currentId).childs;
		    		}
		    		
		    		Iterator iterator = tmpChilds.keySet().iterator();
	
	    	        while (iterator.hasNext()) {
	    	        	tmpChildLeafId = (String)iterator.next();
	    	        	String targetId = tmpChilds.get(tmpChildLeafId);
	    	        	// Children whose target reference already appears in the path are dropped,
	    	        	// which stops cycles. For [A, i1, B] with children i2 to C and i3 to A,
	    	        	// only [A, i1, B, i2, C] is queued and only i2 is kept in B's childs.
	    	        	if(currentPathTmp.indexOf(targetId) == -1) {
	    	        		ArrayList<String> currentPathToExpand = new ArrayList<String>(currentPathTmp);
	    	        		currentPathToExpand.add(tmpChildLeafId);
	    	        		currentPathToExpand.add(targetId);
	    	        		pathToExpandTemp.add(currentPathToExpand);	    	        		
	    	        		childs.put(tmpChildLeafId, targetId);	    	        		
	    	        	}
	    	        }
	    	        
	    	        // The node is marked expanded and its childs replaced by the filtered set, so
	    	        // a later path ending at the same node reuses that set without calling
	    	        // lightExpand again.
	    	        resultObject.loadedNodes.get(currentId).toExpand = false;
	    	        resultObject.loadedNodes.get(currentId).childs = childs;
		    	}	    	
		    	
		    }
        }
        
        // The path list now holds only the next level; the paths processed in this call are
        // dropped.
        resultObject.setPaths(pathToExpandTemp);
		
		return resultObject;
		
	} 
	
    /**
     * Finds which fetched graph holds a version: the id itself when it was requested directly,
     * otherwise the first key, in map iteration order, whose graph contains it. Throws when no
     * graph contains it.
     */
    private static String getAncestor(Map<String,IRequestGraphVersion> mapGraph, String versionId) throws Exception {
    	if( mapGraph.containsKey(versionId) ) {
    		return versionId;
    	} else {
    		Iterator it = mapGraph.entrySet().iterator();
    		while (it.hasNext()) {
    			Map.Entry mapElement = (Map.Entry) it.next();
    			if(getVersionById( ((IRequestGraphVersion)mapElement.getValue()).getGraph() , versionId) != null)
    				return (String)mapElement.getKey();	
    		}
    		throw new Exception("Unknow Version in RequestGraphVersion");
    	}

    }
    
	/**
	 * Linear search by id; returns null when no version matches.
	 */
	private static ENOVersioningVersion getVersionById(final List<ENOVersioningVersion> history, String id ) {
		ENOVersioningVersion tmp;
		for(int i=0; i<history.size(); i++) {
			tmp = history.get(i);
			if(tmp.getId().equals(id)) {
				return tmp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the history entry for the first id, in idSet's iteration order, that occurs in the
	 * history, or null when none does or the set is empty.
	 */
	private static ENOVersioningVersion getVersionById(final List<ENOVersioningVersion> history, Set<String> idSet ) {
		Iterator it = idSet.iterator();
		ENOVersioningVersion tmp;
		while(it.hasNext()) {
			String id = (String)it.next();
			for(int i=0; i<history.size(); i++) {
				tmp = history.get(i);
				if(tmp.getId().equals(id)) {
					return tmp;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Decides for one replace whether the parent can take it or must be revised, and climbs the
	 * parent path as far as revisions spread. parentPath ends with the parent reference, so its
	 * second-to-last entry is the parent's instance in the grandparent and its third-to-last the
	 * grandparent. The parent must be in loadedNodes. The climb stops at the root, at an editable
	 * parent outside ODT authored mode, or at a grandparent already in createObjects. Returns the
	 * ResultObject it was given, mutated in place.
	 */
	private static ResultObject getParentIntention(ReplaceObject replace, ArrayList<String> parentPath, ResultObject resultObject, Context ctx, boolean padAuthoringDebug, boolean ODTAuthoredmode) {
	
		ResultObject tmpResultObject = resultObject;
		
		// An instance already planned for replacement is not simulated again; the revision is
		// carried further up only when its parent is already being revised.
		if(tmpResultObject.getReplaceObjects().containsKey(replace.instance)) {
			
			
			if( tmpResultObject.getCreateObjects().containsKey(replace.hasParent) ) {
			
				if( parentPath.size() > 2 ) {
					// Records the parent's own instance on the parent's create entry, then asks
					// the grandparent to replace that instance with the parent, keeping the
					// parent's label and leaving the new code empty.
					tmpResultObject.createObjects.get(replace.hasParent).instancesOfHimself.add(parentPath.get(parentPath.size() - 2));
					AuthoringNode updatedObject = tmpResultObject.getLoadedNodes().get(parentPath.get(parentPath.size() - 1));
					tmpResultObject = getParentIntention(new ReplaceObject(parentPath.get(parentPath.size() - 3), parentPath.get(parentPath.size() - 2), parentPath.get(parentPath.size() - 1), updatedObject.label, updatedObject.code, updatedObject.label, ""), new ArrayList<String>(parentPath.subList(0, parentPath.size() - 2)) , tmpResultObject, ctx, padAuthoringDebug, ODTAuthoredmode);
				}
			}
			
		}
		else {
			// The replace is recorded first; later steps drop it when the parent is revised
			// instead.
			tmpResultObject.replaceObjects.put(replace.instance, replace);
			
			boolean bTmp = false;
			
			// Editability is simulated at most once per parent and cached on its node, so later
			// replaces under the same parent reuse the verdict.
			if(tmpResultObject.getLoadedNodes().get(replace.hasParent).bEditablilityTested == true) {
				bTmp = tmpResultObject.getLoadedNodes().get(replace.hasParent).bEditablility;
			} else {
				long tpsSimulateReplaceOperation = System.nanoTime();
				bTmp = simulateOperation(replace, ctx);
		        long tpsSimulateReplaceOperationEnd = System.nanoTime();
		        if(padAuthoringDebug == true) {
		        	tmpResultObject.setSimulateReplaceMonitoring(tmpResultObject.getSimulateReplaceMonitoring()+(tpsSimulateReplaceOperationEnd - tpsSimulateReplaceOperation));
		        }
		        tmpResultObject.loadedNodes.get(replace.hasParent).bEditablilityTested = true;
		        tmpResultObject.loadedNodes.get(replace.hasParent).bEditablility = bTmp;
			}
	        
			// The parent needs a new revision when it cannot take the replace, or always when
			// ODTAuthoredmode is set.
			if( bTmp == false || ODTAuthoredmode == true) {
				
				// Parent already revised: its instance in the grandparent is passed to
				// createObjectaddInstance, and the climb goes on unless the grandparent is revised
				// too, in which case this replace is removed.
				if( tmpResultObject.getCreateObjects().containsKey(replace.hasParent) ) {
					if( parentPath.size() > 2 ) {
						tmpResultObject.createObjectaddInstance( replace.hasParent,  parentPath.get(parentPath.size() - 2) );						
						if( !tmpResultObject.getCreateObjects().containsKey(parentPath.get(parentPath.size() - 3)) ) {
							AuthoringNode updatedObject = tmpResultObject.getLoadedNodes().get(parentPath.get(parentPath.size() - 1));
							tmpResultObject = getParentIntention(new ReplaceObject(parentPath.get(parentPath.size() - 3), parentPath.get(parentPath.size() - 2), parentPath.get(parentPath.size() - 1), updatedObject.label, updatedObject.code, updatedObject.label, ""), new ArrayList<String>(parentPath.subList(0, parentPath.size() - 2)) , tmpResultObject, ctx, padAuthoringDebug, ODTAuthoredmode);
						} else {
							tmpResultObject.replaceObjects.remove(replace.instance);
						}
					} 
				}
				else {
					AuthoringNode hasParentObject = tmpResultObject.getLoadedNodes().get(replace.hasParent);
					
					if( hasParentObject != null ) {
						
						// The create entry lists every child instance of the parent from its
						// childs map, starts with no instancesOfHimself and an empty type, and
						// gives the new name as the label plus a trailing space, without the code.
						CreateObject createObject = new CreateObject(hasParentObject.physicalid, new ArrayList(hasParentObject.childs.keySet()), new ArrayList(), "", hasParentObject.label+" "+hasParentObject.code, hasParentObject.label+" ");
						
						Iterator it = hasParentObject.childs.keySet().iterator();							        
				        while (it.hasNext()) {
				        	String child = (String) it.next(); 
				            String currentInstance = hasParentObject.childs.get(child); 
				            // A replace of a child instance is removed when the reference reached
				            // through that instance already has its own create entry.
				            if(tmpResultObject.getCreateObjects().containsKey(currentInstance) && tmpResultObject.getReplaceObjects().containsKey(child)) {
				            	tmpResultObject.replaceObjects.remove(child);
				            }
				        }
				        				        
				        // Example: replace i2 under A with parent path [R, i1, A], A not editable.
				        // A gets a ByNewRevision entry with instancesOfHimself [i1], then a
				        // replace of i1 under R is tried with parent path [R]; if R is not
				        // editable either, R gets a CreateNewRevision entry and leaves addRoot.
				        if( parentPath.size() > 2 ) {
				        	
				        	createObject.type = "ByNewRevision";
				        	
				        	createObject.instancesOfHimself.add(parentPath.get(parentPath.size() - 2));
				        	tmpResultObject.getCreateObjects().put(createObject.physicalid, createObject);
				        	
				        	// Every replace whose new side is this parent gets an empty newCode,
				        	// matching the empty code used in the parent's new name.
				        	it = tmpResultObject.getReplaceObjects().entrySet().iterator();
					        while (it.hasNext()) {
					        	Map.Entry currentElement = (Map.Entry) it.next();
					            if( ((ReplaceObject) currentElement.getValue()).isInstanceOf.equals(hasParentObject.physicalid) ) {
					            	tmpResultObject.replaceObjects.get(currentElement.getKey()).newCode = "";
					            }
					        }

				        	// The climb stops here when the grandparent already has a create
				        	// entry.
				        	if( !tmpResultObject.getCreateObjects().containsKey(parentPath.get(parentPath.size() - 3)) ) {
						        AuthoringNode updatedObject = tmpResultObject.getLoadedNodes().get(parentPath.get(parentPath.size() - 1));
						        tmpResultObject = getParentIntention(new ReplaceObject(parentPath.get(parentPath.size() - 3), parentPath.get(parentPath.size() - 2), parentPath.get(parentPath.size() - 1), updatedObject.label, updatedObject.code, updatedObject.label, ""), new ArrayList<String>(parentPath.subList(0, parentPath.size() - 2)) , tmpResultObject, ctx, padAuthoringDebug, ODTAuthoredmode);
				        	}
				        } else {
				        	// A root parent is revised with CreateNewRevision and removed from
				        	// addRoot, so it is not also reported as a root addition; indexOf
				        	// gives an int, so remove drops by position.
				        	createObject.type = "CreateNewRevision";
				        	
				        	if(tmpResultObject.getAddRoot().indexOf(hasParentObject.physicalid) != -1) {				        		
				        		tmpResultObject.addRoot.remove(tmpResultObject.getAddRoot().indexOf(hasParentObject.physicalid));
					        }
				        	
				        	tmpResultObject.createObjects.put(createObject.physicalid, createObject);
				        }
				        
					}
				}
			}
		}

		return tmpResultObject;
	}
	
	/**
	 * Tests whether the parent accepts the replace by calling the authoring replace on the old
	 * instance's connection with the new reference object; the result is true only when that call
	 * returns normally. Any exception, including a failed lookup or an embedded component, gives
	 * false.
	 */
	private static boolean simulateOperation(ReplaceObject replaceObject, Context ctx) {
		
		boolean result = false;
		
		ProductResources productResources = ProductResources.getInstance();
		INavBusObject nboFromPID;
		
		try {
			IConnectionAuthoringServices iConnectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();

			java.util.Hashtable attributesObjectRelationshipFROM = new java.util.Hashtable();

			String oldChildInstancePID = replaceObject.instance;
			String newChildInstancePID = replaceObject.isInstanceOf;
			String parentInstancePID = replaceObject.hasParent;
						
			try {
				
				INavBusConnection nbcFromPID =  Utils.getNBCFromPID(ctx, oldChildInstancePID);
				nboFromPID =  Utils.getNBOFromPID(ctx, newChildInstancePID);
				
				List<String> EC_parentInstancePID = new ArrayList<String>();    
				List<String> EC_allPIDs = new ArrayList<String>();
					    
				// The parent joins the embedded component check only when DisableEC is set; the
				// new reference is always checked, and the old instance is checked with the extra
				// flag set.
				if(productResources.getVariable("DisableEC")) {
					EC_parentInstancePID.add(parentInstancePID);
				}
				EC_parentInstancePID.add(newChildInstancePID);  
				EC_allPIDs.add(oldChildInstancePID);
				
				if(Utils.isThereAnEmbeddedComponent(ctx, EC_parentInstancePID) || Utils.isThereAnEmbeddedComponent(ctx, EC_allPIDs, true)  ) { 
					throw new Exception("Embedded Component not supported");
				}
				
			    iConnectionAuthoringServices.replace(  // Replace By Revision
						ctx,
						nboFromPID,
						null,
						nbcFromPID,
						null,
						null,
						attributesObjectRelationshipFROM
						);
			    result = true;
				
			}
			catch (Exception e) {
				result = false;
			}
		
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Builds parent reference to (instance to child reference) maps from relation JSON. Elements
	 * with attributes map their did to a physicalid, either of which stays null when its attribute
	 * is absent. Elements whose path has at least three entries take its last three as parent,
	 * instance and child did, and are kept only when all three dids were mapped by this element or
	 * an earlier one.
	 */
	private static HashMap<String, HashMap<String, String>> getPathMap( JsonArray jaRelations ) {
	
		HashMap<String, HashMap<String, String>> pathMap  = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> didToPID =  new HashMap<String, String>();
		String tempDid = null;
		String tempPID = null;
		
		for(int i=0; i < jaRelations.size(); i++) {
			if(jaRelations.getJsonObject(i).containsKey("attributes") ) {
				JsonArray relationAttributes = jaRelations.getJsonObject(i).getJsonArray("attributes");
				
				tempDid = null;
				tempPID = null;
				
				for(int j=0; j < relationAttributes.size(); j++) { 
					if( relationAttributes.getJsonObject(j).getJsonString("name").getString().equals("did") ) {
						tempDid = relationAttributes.getJsonObject(j).getJsonString("value").getString();
					}
					
					if( relationAttributes.getJsonObject(j).getJsonString("name").getString().equals("physicalid") ) {
						tempPID = relationAttributes.getJsonObject(j).getJsonString("value").getString();
					}
				}
				
				didToPID.put(tempDid, tempPID);
			}
			
			if(jaRelations.getJsonObject(i).containsKey("path") ) {
				if( jaRelations.getJsonObject(i).getJsonArray("path").size() >= 3 ) {
					JsonArray path = jaRelations.getJsonObject(i).getJsonArray("path");
																		
					if(didToPID.containsKey(path.get(path.size() - 3).toString()) && 
					   didToPID.containsKey(path.get(path.size() - 2).toString()) &&
					   didToPID.containsKey(path.get(path.size() - 1).toString()) ) {					
						
						if( pathMap.containsKey( didToPID.get(path.get(path.size() - 3).toString() )) ) {
							// A parent seen before gains the instance in its existing map; an
							// instance already present gets its child replaced.
							pathMap.get(didToPID.get(path.get(path.size() - 3).toString())).put(didToPID.get(path.get(path.size() - 2).toString()), didToPID.get(path.get(path.size() - 1).toString()));	
						} else {
							HashMap<String, String> currentMap = new HashMap<String, String>();
							currentMap.put(didToPID.get(path.get(path.size() - 2).toString()), didToPID.get(path.get(path.size() - 1).toString()));
							pathMap.put(didToPID.get(path.get(path.size() - 3).toString()), currentMap);
						}

					}
				}				
			}
			
		}
		
		return pathMap;
	}
	
	/**
	 * Asks the versioning service for the last-version candidates of one id along evolution
	 * relations, through a single-entry request map. Any exception yields null.
	 */
	private static IRequestLastVersion getRequestLastVersion(Context ctx, String targetVersionId) throws Exception {
		
		try {
			
			IVersioningServices iVersioningServices = VersioningFactory.getVersioningServices();
			Map<String,IRequestLastVersion> mapLastVersion = new HashMap<String,IRequestLastVersion>();
			
			IRequestLastVersion requestLastVersion = iVersioningServices.newRequestLastVersion(targetVersionId);
			mapLastVersion.put(targetVersionId, requestLastVersion); 
			
			iVersioningServices.getLastVersions(
				ctx,
				ENOVersioningSemanticRelationType.InitSemanticIntentMask(ENOVersioningSemanticRelationType.EVOLUTION), 
				mapLastVersion);
			
			return mapLastVersion.get(targetVersionId);
		} catch (Exception e) {			
			return null;
		}
		
	}
	
	/**
	 * Expands one reference a single level and returns its children as instance physicalid to
	 * target reference physicalid. Returns an empty map when the id has no Oxid, when the object
	 * is not a valid product reference, or when the expansion yields no tree or tree root.
	 */
	private static HashMap<String, String> lightExpand( Context ctx, String nodeId) throws Exception {
		
		INavBusTree tree = null;
		List<INavBusConnection> listOfConnections = null;
		
		IOxidService oxidServices = IdentificationServicesProvider.getOxidService();
        INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
        IPrdXCADOpenServices services = ProductBrowseProvider.getPrdXCADOpenServices();
        List<INavBusObject> roots = new ArrayList<INavBusObject>();
        Oxid rootID = null;
		boolean isSkipped = false;
        INavBusObject currentobj = null;
        HashMap<String, String> childs = new HashMap<String, String>();
        
        boolean oxidNotFound = false;
        
        try {
        	rootID = oxidServices.getOxidFromPid(ctx, nodeId);
        }
        catch(Exception e) {
        	oxidNotFound = true;
        }
        
        if(!oxidNotFound) {
	        currentobj = busProvider.createNavBusObject(ctx, rootID);
	        	        
	        if (Utils.isValidProductReference(ctx, currentobj) == true ) { isSkipped = false; }
	        else { isSkipped = true; }
	        		
	        if (isSkipped == false) {
	            roots.add(currentobj); 
	        }
        }

        if(roots.size() > 0) {
			// Depth 1 limits the expansion to direct children.
			tree = services.expandXCADProductStructure(ctx, roots, null, 1);
        }
        
		if (tree != null) {
			INavBusObject treeRoot = tree.getTreeRoot();

			if (treeRoot != null) {
				listOfConnections = (List<INavBusConnection>) (List) treeRoot.listChildren();
				for (INavBusConnection currentConnection : listOfConnections) {
					// Only connections leading to product references or drawing representations
					// are kept; all others are ignored.
					if ((currentConnection != null) && (Utils.isValidProductReference(ctx, currentConnection.getTo()) || Utils.isValidDrawingRepreference(ctx, currentConnection.getTo())) ) {
						childs.put( ((IOxIdentifiable) currentConnection).getOxid().getPhysicalid(), ((IOxIdentifiable) currentConnection.getTo()).getOxid().getPhysicalid() );
					}
				}
			}

		}
		
		return childs;
	}

}
