/*
 * Decodes the parent part of one insert operation from JSON and resolves it to a navigation object
 * for a given Context. The first constructor reads "isInstanceOf", checks that it resolves to a
 * product reference, and, when "children" are listed, reopens the parent together with those child
 * instances through Utils.openWithChildren. Lookup failures are stored in _badRequest rather than
 * thrown, so construction always returns. The second constructor rebuilds an equivalent parent in
 * another Context from an earlier decoding, reusing its ids and error but loading the navigation
 * object afresh.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

//
//  InsertOperation level contains the parent information
//  could be for more than one operation
//  set _error if any error found
//
public final class InsertParent {

	// link to the cache
	public int _cacheId = -1;

	/**
	 * Physical id read from "isInstanceOf"; kept so a later reproduction can reload the parent by
	 * id.
	 */
	public String _isInstanceOf = null;

	/**
	 * Child instance ids in input order; stays null when "children" is absent or empty, and the
	 * second constructor shares this same list reference.
	 */
	public List<String> _childInstanceIds = null;		// keep ids to open the children again

	/**
	 * Resolved parent; replaced by the object returned from openWithChildren when that is
	 * non-null.
	 */
	public INavBusObject _NBO = null;

	// _error by construction, _valid if no _error
	public JsonObjectBuilder _error = null;

	/**
	 * Filled instead of throwing, so the constructor always completes and the caller decides how
	 * to report it.
	 */
	public BadRequestException _badRequest = null;

	/**
	 * Only _error counts here; a parent with _badRequest set but no _error still reports valid.
	 */
	public boolean isValid() {
		return _error == null;
	}

	/**
	 * Builds {"status":"failure","messages":[anError]}, replacing any earlier error.
	 */
	public void setError( String anError ) {
		_error = Json.createObjectBuilder();
		_error.add( "status", "failure");
		_error.add( "messages", Json.createArrayBuilder().add( anError).build());
	}

	//
	//	first time construction from json parsing
	//
	public InsertParent( final Context iContext, final JsonObject iOperationParent, final int iCacheId ) {
		_cacheId 			= iCacheId;
		_isInstanceOf 		= null;
		_childInstanceIds 	= null;
		_NBO 				= null;
		_error 				= null;
		_badRequest			= null;
		try {
			// Thrown checks jump to the catch at the end, where they are stored in _badRequest.
			if ( ! iOperationParent.containsKey( "isInstanceOf") ) {
				throw new BadRequestException( "Missing input parameter parent/isInstanceOf");
			}
			// A non-string value makes getString throw ClassCastException, which the
			// BadRequestException catch does not handle.
			final String parentInstanceId = iOperationParent.getString( "isInstanceOf");
			_isInstanceOf = parentInstanceId;
			_NBO = Utils.getNBOFromPID( iContext, parentInstanceId);
			if ( _NBO == null ) {
				throw new BadRequestException( "Input parameter parent/isInstanceOf is not a reference");
			}
			if ( ! Utils.isValidProductReference( iContext, _NBO)) {
				throw new BadRequestException( "Input parameter parent/isInstanceOf is not a product reference");
			}
			//check if children
			if ( iOperationParent.containsKey( "children")) {
				// An empty array leaves _childInstanceIds null, so reproduction skips child
				// reopening.
				final JsonArray childrenInstanceIds = iOperationParent.getJsonArray( "children");
				int childrenCount = childrenInstanceIds.size();
				if ( childrenCount > 0 ) {
					_childInstanceIds = new ArrayList<String>();
					List<List<String>> openChildren = new ArrayList<List<String>>();
					List<String> childPids = new ArrayList<String>();
			    	//
			    	for ( int k=0 ; k<childrenCount ; k++ ) {
			    		String pid = childrenInstanceIds.getString( k);
			    		childPids.add( pid);
			    	}
			    	//
			    	try {
			    		//
			    		List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids( iContext, childPids);
			    		//
				    	Map connections = NavigationServicesProvider.getNavBusProvider().createNavBusConnections( iContext, oxids);
				    	//
				    	for ( int k=0 ; k<childrenCount ; k++ ) {
				    		// Index k in childPids is assumed to line up with oxids.get(k), which
				    		// is the key into the connections map.
				    		final String instanceId = childPids.get( k);
							_childInstanceIds.add( instanceId);

							//
							INavBusConnection childMod = (INavBusConnection) connections.get( oxids.get( k));
							// The connection's target holds the child's referenced product; its
							// physical id becomes the third entry.
							IOxIdentifiable childOxidObj = (IOxIdentifiable) childMod.getTo();
							final String childPrdExId = childOxidObj.getOxid().getPhysicalid();
				    		//
							List<String> pair = new ArrayList<String>();
							// Each entry is a triple [parent id, child instance id, child target
							// id], e.g. ["P1","I7","R3"].
							pair.add( _isInstanceOf);
							pair.add( instanceId);
							pair.add( childPrdExId);
							//
							openChildren.add( pair);
				    	}
				    	//
						INavBusObject theClone = Utils.openWithChildren( iContext, openChildren);
						// A null clone keeps the plain parent resolved above.
						if ( theClone != null ) {
							_NBO = theClone;
						}
					} catch ( CommonWebException | MatrixException ex ) {
						// Service failures leave _NBO as the resolved parent and record the
						// message as a bad request.
						_badRequest = new BadRequestException( ex.getMessage());
					}
		    	}
		    }
		} catch ( BadRequestException ex ) {
			_badRequest = ex;
		}
	}

	//
	//	second time construction - i.e reproduce
	//
	public InsertParent( final Context iContext, final InsertParent iPreviousParentDecoding ) {
		//
		_cacheId 			= iPreviousParentDecoding._cacheId;
		// Ids and error are carried over; _NBO is reset so it is loaded in the new context.
		_isInstanceOf 		= iPreviousParentDecoding._isInstanceOf;
		_childInstanceIds 	= iPreviousParentDecoding._childInstanceIds;
		_NBO 				= null;
		// A copied error means an invalid parent is not looked up again.
		_error 				= iPreviousParentDecoding._error;
		_badRequest			= null;
		//
		if ( _error == null ) {
			// Same child-reopening steps as the first constructor, driven by the stored ids
			// instead of JSON.
			if ( _childInstanceIds != null ) {
				int childrenCount = _childInstanceIds.size();
				if ( childrenCount > 0 ) {
					List<List<String>> openChildren = new ArrayList<List<String>>();
			    	//
			    	try {
			    		//
			    		List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids( iContext, _childInstanceIds);
			    		//
				    	Map connections = NavigationServicesProvider.getNavBusProvider().createNavBusConnections( iContext, oxids);
				    	//
				    	for ( int k=0 ; k<childrenCount ; k++ ) {
				    		final String instanceId = _childInstanceIds.get( k);

							//
							INavBusConnection childMod = (INavBusConnection) connections.get( oxids.get( k));
							IOxIdentifiable childOxidObj = (IOxIdentifiable) childMod.getTo();
							final String childPrdExId = childOxidObj.getOxid().getPhysicalid();
				    		//
							List<String> pair = new ArrayList<String>();
							pair.add( _isInstanceOf);
							pair.add( instanceId);
							pair.add( childPrdExId);
							//
							openChildren.add( pair);
				    	}
				    	//
						INavBusObject theClone = Utils.openWithChildren( iContext, openChildren);
						if ( theClone != null ) {
							_NBO = theClone;
						}
					} catch ( CommonWebException | MatrixException ex ) {
						_badRequest = new BadRequestException( ex.getMessage());
					}
		    	}
			}
			// Fallback when there were no children, the lookups failed, or openWithChildren
			// returned null.
			if ( _NBO == null ) {
				_NBO = Utils.getNBOFromPID( iContext, _isInstanceOf);
			}
		}
	}
}
