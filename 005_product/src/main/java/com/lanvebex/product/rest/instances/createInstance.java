/*
 * Handles an instance-insert REST request: run checks the license, parses the JSON body, requires
 * "bAllOrNothing" and a non-empty "operations" array, builds InsertOperations in the check context
 * and dispatches to one of two modes. In all-or-nothing mode every operation must pass an
 * embedded-component check and then process successfully before a single commit; the first failure
 * returns that operation's error. In one-by-one mode each operation is tried in the check context;
 * if all processable ones succeed that context is committed, otherwise it is shut down and a
 * rebuilt copy of the operations is replayed and committed in the replay context. Both modes apply
 * instance integrity to created instances after commit and build per-operation results through
 * _report_OneByOne. The static authoring-services field is set by run and read by every processing
 * method.
 */
package com.lanvebex.product.rest.instances;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

public class createInstance {
			
	/**
	 * Assigned in run before either processing mode runs; static, so all calls share the last
	 * value set.
	 */
	private static IConnectionAuthoringServices _cnxAuthoringServices = null;
	
	/**
	 * Returns the error of the first failing operation without committing, or a success body after
	 * commit; throws BadRequestException if an embedded component is found.
	 */
	static private JsonObjectBuilder _process_AllOrNothing( final Context iContext, final InsertOperations iOperations ) throws BadRequestException {
		int k;
		
		// Check embedded component - rule
		{
			// One combined check over all child types, plus parent types when the "DisableEC"
			// variable is true; a single hit rejects the whole request.
			int sizeOfChildren = iOperations._cacheOfChildren.size();
			
			List<String> childInstanceTypes = new ArrayList<String>();
			
			for ( k=0 ; k<sizeOfChildren ; k++ ) {
				InsertChild child = iOperations._cacheOfChildren.get( k);
				childInstanceTypes.add( child._isInstanceOf);
			}
			if ( _productResources.getVariable("DisableEC" ) ) {
				int sizeOfParents = iOperations._cacheOfParents.size();
				for ( k=0 ; k<sizeOfParents ; k++ ) {
					InsertParent parent = iOperations._cacheOfParents.get( k);
					childInstanceTypes.add( parent._isInstanceOf);
				}
			}
			//
			if ( Utils.isThereAnEmbeddedComponent( iContext, childInstanceTypes ) ) {
				throw new BadRequestException( "Embedded Component not supported");
			}
		}
		//
		// All Or Nothing pass
		for ( k=0 ; k<iOperations.size() ; k++ ) {
			// The loop stops at the first failing operation, so later operations are not processed
			// and nothing is committed here.
			InsertParent parent = iOperations.getParent( k);
			InsertChild  child  = iOperations.getChild( k);
			InsertOperation operation = iOperations.getOperation( k);
			if ( ! operation.process( iContext, _cnxAuthoringServices, parent, child) ) {
				// Returns that operation's error object alone, not a results array.
				return iOperations.getError( k);
			}
		}
		// ... then commit
		//
		//	report any DS messages
		JsonArrayBuilder clientTaskData = Json.createArrayBuilder();
	    try {
			if ( iContext != null ) {
		        // Clearing before commit means only tasks produced by this commit are collected
		        // below.
		        ClientTaskList ctl = iContext.getClientTasks();
		        ctl.clear();
		        //
		        iContext.commit();
		        iContext.updateClientTasks();
		        
		        Iterator<ClientTask> iter = ctl.iterator();
		        while (iter.hasNext()) {
		        	ClientTask ct = iter.next();
		        	// Null tasks and tasks with null data are skipped.
		        	if ( null != ct ) {
						String msg = ct.getTaskData();
						if ( msg != null ) {
							clientTaskData.add( msg);
						}
		        	}
		        }
			}
		} catch (MatrixException ex ) {
    		//
    		//	report any DS messages
    		String strError = Utils.getClientTasksMessageFromCommitException( iContext, ex);
    		// On commit failure, operations without an error of their own are reported with the
    		// extracted commit message.
    		return _report_OneByOne( iOperations, strError);
		}
		//
		// instance integrity pass
		{
			// Runs only after a successful commit, and only for operations that produced an
			// instance id.
			List<String> instanceIds = new ArrayList<String>();
			for ( k=0 ; k<iOperations.size() ; k++ ) {
				final String id = iOperations.getOperation( k)._instanceM1ID;
				if ( id != null ) {
					instanceIds.add( id);
				}
			}
			Utils.applySetXCADInstanceIntegrity( iContext, instanceIds);
		}
		// nominal AllOr Nothing
		JsonArrayBuilder results = Json.createArrayBuilder();
		int sizeOfAll = iOperations.size();		
		for ( k=0 ; k<sizeOfAll ; k++ ) {
			// Every operation reached here processed successfully.
			results.add( iOperations.getSuccess( k));
		}
		//
		JsonObjectBuilder everything = Json.createObjectBuilder();
		JsonArray theClientTaskData = clientTaskData.build();
		// "clientTaskData" is added only when at least one message was collected.
		if ( ! theClientTaskData.isEmpty() ) {
			everything.add( "clientTaskData", theClientTaskData);
		}
		everything.add( "status", "success");
		everything.add( "results", results);
		return everything;
	}
	
	/**
	 * Status is "success" only if some operation has no own error and no general error is given; a
	 * non-null iGeneralError therefore always yields "failure".
	 */
	static private JsonObjectBuilder _report_OneByOne( final InsertOperations iOperations, final String iGeneralError ) {
		boolean someSuccess = false;
		//
		JsonArrayBuilder results = Json.createArrayBuilder();
		int sizeOfAll = iOperations.size();
		for ( int k=0 ; k<sizeOfAll ; k++ ) {
			if ( iOperations.hasError( k) ) {
				results.add( iOperations.getError( k));
			} else if ( iGeneralError != null ) {
				results.add( iOperations.getWithGeneralError( k, iGeneralError));
			} else {
				someSuccess = true;
				results.add( iOperations.getSuccess( k));
			}
		}
		//
		JsonObjectBuilder everything = Json.createObjectBuilder();
		// Messages stored earlier through addClientTaskData; null or empty means the key is
		// omitted.
		JsonArrayBuilder clientTaskData = iOperations.getClientTaskData();
		if ( clientTaskData != null ) {
			JsonArray theClientTaskData = clientTaskData.build();
			if ( ! theClientTaskData.isEmpty() ) {
				everything.add( "clientTaskData", theClientTaskData);
			}
		}
		everything.add( "status", ( someSuccess ? "success" : "failure"));
		everything.add( "results", results);
		//
		return everything;
	}
	
	// return (#of successes << 16) + (#of invalid ids << 8) + #of failures, each count capped at 0xFF
	static private int _try_to_process_OneByOne( final Context iContext, final InsertOperations iOperations ) {
		//
		int countOfSuccessfull 		= 0;
		int countOfFailures 		= 0;
		int countOfInvalidIDs 		= 0;
		//
		int sizeOfAll = iOperations.size();
		//
		for ( int k=0 ; k<sizeOfAll ; k++ ) {
			//
			InsertOperation operation = iOperations.getOperation( k);
			//
			InsertParent parent = iOperations.getParent( k);
			// The parent is checked before the child, so an operation with both invalid is counted
			// once, carrying the parent's error.
			InsertChild child = iOperations.getChild( k);
			//
			// bAllOrNothing : false => only check if parents and child instances ids are valids
			if ( ! parent.isValid() ) {
				//
				iOperations.setError( k, parent._error);
				countOfInvalidIDs += 1;
				continue;
			}
			if ( ! child.isValid() ) {
				//
				iOperations.setError( k, child._error);
				countOfInvalidIDs += 1;
				continue;
			}
			// Invalid operations are skipped without being counted in any total.
			if ( false == operation.isValid() ) {
				continue;
			}
			// bAllOrNothing : false => process the operations one by one
			if ( operation.process( iContext, _cnxAuthoringServices, parent, child) ) {
				countOfSuccessfull += 1;
			} else {
				countOfFailures	+= 1;
			}
		}
		// Example: 3 successes, 1 invalid id, 2 failures give (3<<16)+(1<<8)+2 = 196866.
		return (( Math.min( countOfSuccessfull, 0xFF) << 16) + ( Math.min( countOfInvalidIDs, 0xFF) << 8) + Math.min( countOfFailures, 0xFF));
	}
	
	/**
	 * iContextCheck receives the first attempt; iContextReplay is used only when that attempt has
	 * processing failures.
	 */
	static private JsonObjectBuilder _process_OneByOne( final Context iContextCheck, final Context iContextReplay, final InsertOperations iOperations ) {
		//
		int i;
		
		// Embedded component pass
		{
			// Each child is checked on its own, so an embedded component marks only that child's
			// error instead of rejecting the request.
			int sizeOfChildren = iOperations._cacheOfChildren.size();
			for ( i=0 ; i<sizeOfChildren ; i++ ) {
				InsertChild child = iOperations._cacheOfChildren.get( i);
				List<String> childInstanceTypes = new ArrayList<String>();
				childInstanceTypes.add( child._isInstanceOf);
				if ( Utils.isThereAnEmbeddedComponent( iContextCheck, childInstanceTypes) ) {
					child.setError( "Embedded Component not supported");
				}
			}
		}
		// Embedded component pass
		if ( _productResources.getVariable("DisableEC" ) ) {
			int sizeOfParents = iOperations._cacheOfParents.size();
			for ( i=0 ; i<sizeOfParents ; i++ ) {
				InsertParent parent = iOperations._cacheOfParents.get( i);
				List<String> parentInstanceTypes = new ArrayList<String>();
				parentInstanceTypes.add( parent._isInstanceOf);
				if ( Utils.isThereAnEmbeddedComponent( iContextCheck, parentInstanceTypes) ) {
					parent.setError( "Embedded Component not supported");
				}
			}
		}
		//
		// first/check Pass
		//
		int resultFirst = _try_to_process_OneByOne( iContextCheck, iOperations);
		// Decodes the packed counts; with 196866 this gives 2 failures and 3 successes.
		int countOfErrorFirst 				=   resultFirst &0xFF;
		int countOfSuccesfullFirst 			= ( resultFirst &0xFF0000) >> 16;
		//
		//	shortcircuit when no operation succeeded
		if ( countOfSuccesfullFirst == 0 ) {
			//
			return _report_OneByOne( iOperations, null);
		}
		//	Normal execution
		JsonArrayBuilder clientTaskData = Json.createArrayBuilder();
		// Invalid ids do not count as failures here, so the check context can still be committed
		// when some operations were rejected only for bad ids.
		if ( countOfErrorFirst == 0 ) {
			//
			// perform commit to be able to report non fatal messages
		    try {
				if ( iContextCheck != null ) {
			        ClientTaskList ctl = iContextCheck.getClientTasks();
			        ctl.clear();
			        //
			        iContextCheck.commit();
			        iContextCheck.updateClientTasks();
			        
			        Iterator<ClientTask> iter = ctl.iterator();
			        while (iter.hasNext()) {
			        	ClientTask ct = iter.next();
			        	if ( null != ct ) {
							String msg = ct.getTaskData();
							if ( msg != null ) {
								clientTaskData.add( msg);
							}
			        	}
			        }
			        JsonArray theClientTaskData = clientTaskData.build();
					if ( ! theClientTaskData.isEmpty() ) {
						// Stored on the operations so _report_OneByOne emits them in the response.
						iOperations.addClientTaskData( Json.createArrayBuilder( theClientTaskData));
					}
				}
			} catch (MatrixException ex ) {
	    		//
	    		//	report any DS messages
	    		String strError = Utils.getClientTasksMessageFromCommitException( iContextCheck, ex);
	    		// Same commit-failure reporting as in all-or-nothing mode.
	    		return _report_OneByOne( iOperations, strError);
			}
			//
			//	update instance integrity
			{
				// Instance integrity is applied in the check context only after its commit
				// succeeded.
				List<String> instanceIds = new ArrayList<String>();
				for ( i=0 ; i<iOperations.size() ; i++ ) {
					final String id = iOperations.getOperation( i)._instanceM1ID;
					if ( id != null ) {
						instanceIds.add( id);
					}
				}
				Utils.applySetXCADInstanceIntegrity( iContextCheck, instanceIds);
			}
			//
			return _report_OneByOne( iOperations, null);
		}
		//	Error Replay : drop the check context and replay on the backup context
		Utils.shutdownContext( iContextCheck);
		//
		//
		Utils.openContext( iContextReplay);
		//
		//	replay on a fresh NBO
		InsertOperations copyOfOperations = new InsertOperations( iContextReplay, iOperations);
		//
		//
		_try_to_process_OneByOne( iContextReplay, copyOfOperations);
		//
	    try {
			// The copy, rebuilt in iContextReplay from the check-pass operations, is processed
			// again with the same one-by-one rules; its counts are not inspected, so the commit
			// below runs even if some operations fail again.
			if ( iContextReplay != null ) {
		        ClientTaskList ctl = iContextReplay.getClientTasks();
		        ctl.clear();
		        //
				iContextReplay.commit();
				iContextReplay.updateClientTasks();
		        //
		        Iterator<ClientTask> iter = ctl.iterator();
		        while (iter.hasNext()) {
		        	ClientTask ct = iter.next();
		        	if ( null != ct ) {
						String msg = ct.getTaskData();
						if ( msg != null ) {
							clientTaskData.add( msg);
						}
		        	}
		        }
		        JsonArray theClientTaskData = clientTaskData.build();
				if ( ! theClientTaskData.isEmpty() ) {
					copyOfOperations.addClientTaskData( Json.createArrayBuilder( theClientTaskData));
				}
			}
			//
			//	update instance integrity
			{
				List<String> instanceIds = new ArrayList<String>();
				for ( i=0 ; i<copyOfOperations.size() ; i++ ) {
					final String id = copyOfOperations.getOperation( i)._instanceM1ID;
					if ( id != null ) {
						instanceIds.add( id);
					}
				}
				Utils.applySetXCADInstanceIntegrity( iContextReplay, instanceIds);
			}
			//
	    }
	    catch (MatrixException ex) {
	    	//
	    	//	report any DS messages
	    	String strError = Utils.getClientTasksMessageFromCommitException( iContextReplay, ex);
			// Reports the replayed copy, whose errors reflect the replay rather than the first
			// pass.
			return _report_OneByOne( copyOfOperations, strError);
	    }
		//
		//
		return _report_OneByOne( copyOfOperations, null);
	}
	
	/**
	 * Provides the "DisableEC" flag read by both processing modes.
	 */
	private static ProductResources _productResources = ProductResources.getInstance();
	
	/**
	 * Returns 200 with a JSON body even when that body's status is "failure"; BadRequestException
	 * gives 400, and any other exception goes to Utils.handleException.
	 */
	public static Response run( final Context iContextCheck, final Context iContextReplay, String uploadData ) {
		
		Response responseClient = null;
		
		try {
			//check license
			Utils.checkLicense( iContextCheck);
			
			//Check body of the request
			JsonReader jsonReader = Json.createReader( new StringReader( uploadData));
	        // A body that is not a JSON object makes readObject throw, which reaches the generic
	        // exception handler.
	        JsonObject jsonObject = jsonReader.readObject();
	        jsonReader.close();			
	        
			 // if no JSON exception, get needed services
			_cnxAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
			
			boolean isAllOrNothing;
			//
			if ( ! jsonObject.containsKey( "bAllOrNothing" ) ) {
				throw new BadRequestException( "Missing input parameter bAllOrNothing");
			}
			// A non-boolean value makes getBoolean throw ClassCastException, handled by the
			// generic catch rather than as a 400.
			isAllOrNothing = jsonObject.getBoolean( "bAllOrNothing");
			//
			if ( ! jsonObject.containsKey( "operations") ) {
				throw new BadRequestException( "Missing input parameter operations");
			}
			JsonArray jsonOperations = jsonObject.getJsonArray( "operations");
			if ( jsonOperations.size() == 0 ) {
				throw new BadRequestException( "Invalid input, parameter operations is empty");
			}
		    // check input content
		    InsertOperations operations = new InsertOperations( iContextCheck, jsonOperations);
		    // Problems found while decoding the operations surface as a 400 before any processing
		    // starts.
		    if ( operations._badRequest != null ) {
		    	throw operations._badRequest;
		    }
			//
			//
			//
			JsonObjectBuilder everything = null;
			if ( isAllOrNothing ) {
				everything = _process_AllOrNothing( iContextCheck, operations);
			} else {
				everything = _process_OneByOne( iContextCheck, iContextReplay, operations);
			}
			responseClient = Response.ok( everything.build().toString(), "application/json" ).build();
			
		} catch (BadRequestException error) {
		    JsonObjectBuilder res = Utils.getMessageFromException( iContextCheck, error);
		    responseClient = Response.status( Response.Status.BAD_REQUEST ).entity( res.build().toString() ).build();
		} catch (Exception ex) {
			return Utils.handleException( iContextCheck, ex);
		} 	
		return responseClient;
	}
}
