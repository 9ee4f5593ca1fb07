/*
 * Handles a REST request that removes the parent link of a list of instances given by their ids,
 * either as one unit or with step-by-step fallbacks. run parses the body and removes duplicate
 * ids. It then builds UnparentOperation objects that each carry the instance's navigation
 * connection, and deletes those connections through the authoring services held in a static field
 * that run sets. In all-or-nothing mode, an invalid id or an embedded component rejects the
 * request with a 400; otherwise every connection is deleted in one call and committed. In
 * one-by-one mode, a bulk delete is tried first. If it fails, the work is replayed per connection
 * on a second context, and then on rebuilt operations in a third context. The response carries a
 * status and, in one-by-one mode, entries for the operations that failed.
 */
package com.lanvebex.product.rest.authoring;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class serviceUnparent
{
	/**
	 * Static and shared across calls; run assigns it before any build or process method needs it.
	 */
	private static IConnectionAuthoringServices _cnxAuthoringServices = null;

	/**
	 * Ids are deduplicated by first occurrence, and the first invalid id throws
	 * BadRequestException, so nothing is deleted. Example: ["A","B","A"] yields two operations, A
	 * then B.
	 */
	private static List<UnparentOperation> _buildOperations_AllOrNothing (Context ctx, JsonArray arrayUnparentInfos) throws BadRequestException
	{
		List<UnparentOperation> operations = new ArrayList<UnparentOperation> ();
		List<String> processedInstances = new ArrayList<String>();
		List<INavBusConnection> nbcsValid = new ArrayList<INavBusConnection>();
		int nbCandidates = arrayUnparentInfos.size ();
		for (int i = 0; i < nbCandidates ; i++)
		{
			String candidate = arrayUnparentInfos.getString (i);

			// Do not process several times the same instance
			if (!processedInstances.contains (candidate))
			{
				UnparentOperation operation = new UnparentOperation (ctx, candidate);
				if (operation.isValid() == false)
				{
					throw new BadRequestException ("Input parameters are not valid");
				}
				processedInstances.add (candidate);
				nbcsValid.add (operation._NBC);
				operations.add (operation);
			}
		}

		// Checked once over all deduplicated ids after they are built; a single embedded component
		// rejects the whole request.
		if (Utils.isThereAnEmbeddedComponent (ctx, processedInstances, true)) {
			throw new BadRequestException ("Embedded Component not supported");
		}

		return operations;
	}

	/**
	 * The isValid filter keeps the valid operations, which from the all-or-nothing builder are all
	 * of them. Their connections go to one delete call followed by one commit. A MatrixException
	 * reports failure with the message inside a messages array. Any other exception reports
	 * failure with the fields from Utils.getMessageFromException. On success the body holds only
	 * status.
	 */
	private static JsonObjectBuilder _process_AllOrNothing (Context ctx, List<UnparentOperation> operations)
	{
		JsonObjectBuilder result = null;

		// 1. Collect the connections of the valid operations
		List<INavBusConnection> nbcsValid = null;
		int nbCandidates = operations.size ();
		nbcsValid = new ArrayList<INavBusConnection>();
		for (int i = 0; i < nbCandidates ; i++)
		{
			UnparentOperation operation = operations.get (i);
			if (operation.isValid ())
			{
				nbcsValid.add (operation._NBC);
			}
		}
		try
		{
			// 2. Delete the links
			_cnxAuthoringServices.delete (ctx, nbcsValid, null);

			// 3. Commit
			ctx.commit ();

			result = Json.createObjectBuilder();
			result.add("status", "success");
		}
		catch (MatrixException e)
		{
			result = Json.createObjectBuilder();
			result.add("status", "failure");
			result.add ("messages", Json.createArrayBuilder().add (Utils.getClientTasksMessageFromCommitException (ctx, e)));
		}
		catch (Exception e)
		{
			result = Utils.getMessageFromException (ctx, e);
			result.add("status", "failure");
		}
		return result;
	}

	/**
	 * The fast path resolves all deduplicated ids to oxids and connections in two bulk calls and
	 * pairs them by index, so oxid i is taken to belong to id i. Any exception on that path
	 * switches to building each operation alone. Afterwards, embedded components are flagged per
	 * operation instead of rejecting the request.
	 */
	private static List<UnparentOperation> _buildOperations_OneByOne (Context ctx, JsonArray arrayUnparentInfos)
	{
		List<UnparentOperation> operations = new ArrayList<UnparentOperation> ();

		// Do not process several times the same instance
		List<String> dedupInstances = new ArrayList<String>();
		int nbInstances = arrayUnparentInfos.size ();
		for (int i = 0; i < nbInstances ; i++)
		{
			String candidate = arrayUnparentInfos.getString (i);

			if (!dedupInstances.contains (candidate))
			{
				dedupInstances.add (candidate);
			}
		}

		int dedupSize = dedupInstances.size ();                     
		List<String> processedInstances = new ArrayList<String>();
		try
		{
			// Get oxids
			List<Oxid> oxids = IdentificationServicesProvider.getOxidService ().getOxidsFromPids (ctx, dedupInstances);
			int oxidsSize = oxids.size ();
			if (oxidsSize != dedupSize)
			{
				// A count mismatch is turned into an exception so that the fallback below runs
				// instead of pairing ids with the wrong oxids.
				throw new Exception ("BAD M1ID detected");
			}

			// Extract children
			Map<Oxid, INavBusConnection>  connections = NavigationServicesProvider.getNavBusProvider ().createNavBusConnections (ctx, oxids);
			
			//Fill the operations
			for (int i = 0; i < oxidsSize ; i++)
			{
				// Map.get returns null when no connection was created for this oxid, and that null
				// becomes the operation's connection.
				String candidate = dedupInstances.get(i);
				Oxid OxidInstance = oxids.get (i);
				INavBusConnection NBCInstance = connections.get (OxidInstance);
				operations.add (new UnparentOperation (candidate, NBCInstance));
			}
		}
		catch (Exception ex)
		{
			int i;
			// The fallback discards any partial list and builds each operation alone, keeping
			// invalid ones so they show up in the report; only the valid ids take part in the
			// embedded component check.
			operations = new ArrayList<UnparentOperation>();
			// Create operation individually
			for (i = 0; i < dedupSize ; i++)
			{
				String candidate = dedupInstances.get (i);
				UnparentOperation operation = new UnparentOperation (ctx, candidate);
				if (operation.isValid())
				{
					processedInstances.add (candidate);
				}
				operations.add (operation);
			}
			// Only the valid instances are checked below
			dedupInstances = processedInstances;
		}

		// verify if embedded components are input
		if (Utils.isThereAnEmbeddedComponent (ctx, dedupInstances, true))
		{
			// Only when the check over the whole set finds something is each operation that has a
			// connection checked alone, so only the embedded ones get an error and the others
			// still proceed.
			int nbOperations = operations.size();
			for (int i = 0; i < nbOperations; i++)
			{
				UnparentOperation operation = operations.get (i);
				if (operation._NBC != null)
				{
					List<String> singleInstance = new ArrayList<String>();
					singleInstance.add (operation._M1ID);
					if (Utils.isThereAnEmbeddedComponent (ctx, singleInstance, true))
					{
						operation.setError("Embedded Component not supported");
					}
				}
			}
		}
		return operations;
	}

	/**
	 * Status is success when at least one operation is valid and no major error is given; results
	 * appears only when something failed and lists only failed operations. A major error, such as
	 * a commit failure, puts every operation, valid or not, into results with that message.
	 * Example: three operations with one invalid and no major error give success with one result
	 * entry; an empty list gives failure and no results.
	 */
	private static JsonObjectBuilder _report_OneByOne (List<UnparentOperation> operations, String messageMajorError)
	{
		boolean  bGlobalSuccess = false;
		boolean  bGlobalFail = false;
		JsonArrayBuilder   builderOperations = Json.createArrayBuilder();
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			UnparentOperation operation = operations.get (i);
			if (operation.isValid () && (messageMajorError == null))
			{
				bGlobalSuccess = true;
			}
			else
			{
				bGlobalFail = true;
				if (messageMajorError != null)
				{
					builderOperations.add (operation.getErrorWithMessage (messageMajorError));
				}
				else
				{
					builderOperations.add (operation.getError());
				}
			}
		}
		JsonObjectBuilder result = Json.createObjectBuilder();
		result.add("status", (bGlobalSuccess ? "success" : "failure"));
		if (bGlobalFail)
		{
			result.add("results", builderOperations);
		}
		return result;
	}

	/**
	 * All valid connections go to a single delete, so they share one outcome: a return of 0 counts
	 * each as a success, while any other return or a CommonWebException counts each as a failure.
	 * With no valid operation, no delete is issued and only the invalid count is set. Other
	 * exception types propagate to the caller.
	 */
	private static int _try_to_process_OneByOne_bulk (Context ctx, List<UnparentOperation> operations)
	{
		// 0. Packed result: nbFails in bits 0-7, nbInvalid in bits 8-15, nbSuccess from bit 16, each capped at 0xff
		int   nbSuccess = 0;
		int   nbFails    = 0;
		int   nbInvalid = 0;

		// 1. Prepare structure for bulk operation
		List<INavBusConnection> nbcsValid = null;
		int nbCandidates = operations.size ();
		nbcsValid = new ArrayList<INavBusConnection>();
		for (int i = 0; i < nbCandidates ; i++)
		{
			// 1.1 Invalid operations management
			UnparentOperation operation = operations.get (i);
			if (operation.isValid () == false)
			{
				nbInvalid ++;
			}
			else
			{
				nbcsValid.add (operation._NBC);
			}
		}
		try
		{
			// 2. Perform the delete
			int nbDelete = nbcsValid.size ();
			if (nbDelete > 0)
			{
				int iReturnedValue = _cnxAuthoringServices.delete(ctx, nbcsValid, null);
				if (iReturnedValue == 0)
				{
					nbSuccess = nbDelete;
				}
				else
				{
					nbFails = nbDelete;
				}
			}
		}
		catch (CommonWebException e)
		{
			nbFails = nbcsValid.size ();
		}
		return Math.min (nbFails, 0xff) + (Math.min (nbInvalid, 0xff) << 8) + (Math.min (nbSuccess, 0xff) << 16);
	}

	/**
	 * Each valid operation gets its own delete, so one failure does not affect the others. An
	 * operation counts as a success unless the call throws; in that case the exception text is
	 * stored on the operation for the report.
	 */
	private static int _try_to_process_OneByOne (Context ctx, List<UnparentOperation> operations)
	{
		// 0. Packed result: nbFails in bits 0-7, nbInvalid in bits 8-15, nbSuccess from bit 16, each capped at 0xff
		int   nbSuccess = 0;
		int   nbFails    = 0;
		int   nbInvalid = 0;

		// 1. Process operations
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			// 1.1 Invalid operations management
			UnparentOperation operation = operations.get (i);
			if (operation.isValid () == false)
			{
				nbInvalid ++;
			}
			else
			{
				// 1.2 Valid operations
				try
				{
					// A one-element list lets the same delete method act on a single connection.
					List<INavBusConnection> nbcs = new ArrayList<INavBusConnection>();
					nbcs.add (operation._NBC);
					_cnxAuthoringServices.delete(ctx, nbcs, null) ;
					nbSuccess ++;
				}
				catch (Exception e)
				{
					nbFails ++;
					operation.setError (Utils.getStringMessageFromException (ctx, e));
				}
			}
		}
		return Math.min (nbFails, 0xff) + (Math.min (nbInvalid, 0xff) << 8) + (Math.min (nbSuccess, 0xff) << 16);
	}

	/**
	 * Copy-constructs each operation, valid or not, in ctxNoTx, keeping the input order.
	 */
	private static List<UnparentOperation> _rebuildOperations_oneByOne (Context ctxNoTx, List<UnparentOperation> operations)
	{
		// Rebuild operations in the given context
		int nbOperations = operations.size ();
		List<UnparentOperation> operationsNew = new ArrayList<UnparentOperation>();
		for (int i = 0; i < nbOperations ; i++)
		{
			UnparentOperation op = operations.get (i);
			operationsNew.add (new UnparentOperation (ctxNoTx, op));
		}
		return operationsNew;
	}

	/**
	 * Invalid operations stay as the same objects and come first, followed by the valid ones
	 * rebuilt in their original order, so the report order can differ from the input. Example: [A
	 * valid, B invalid, C valid] becomes [B, A', C']. Any exception in the bulk lookup discards
	 * this list and copy-constructs every original operation instead.
	 */
	private static List<UnparentOperation> _rebuildOperations_bulk (Context ctxNoTx, List<UnparentOperation> operations)
	{
		// Rebuild operations in the given context
		List<UnparentOperation> operationsNew = new ArrayList<UnparentOperation>();

		// 1. M1IDs of the valid operations, invalid ones are kept as they are
		List<String> M1IDs = new ArrayList<String>();
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			UnparentOperation operation = operations.get (i);
			if (operation.isValid ())
			{
				M1IDs.add (operation._M1ID);
			}
			else
			{
				operationsNew.add (operation);
			}
		}	

		try
		{
			// 2. Get oxids
			List<Oxid> oxids = IdentificationServicesProvider.getOxidService ().getOxidsFromPids (ctxNoTx, M1IDs);

			// 2. Extract children
			Map<Oxid, INavBusConnection>  connections = NavigationServicesProvider.getNavBusProvider ().createNavBusConnections (ctxNoTx, oxids);

			//Fill the operations
			int OxidsSize = oxids.size ();
			for (int i = 0; i < OxidsSize ; i++)
			{
				String candidate = M1IDs.get(i);
				Oxid OxidInstance = oxids.get (i);
				INavBusConnection NBCInstance = connections.get (OxidInstance);
				operationsNew.add (new UnparentOperation (candidate, NBCInstance));
			}
		}
		catch (Exception ex)
		{
			operationsNew = _rebuildOperations_oneByOne (ctxNoTx, operations);
		}
		return operationsNew;
	}

	/**
	 * Works in three stages, each with its own context: a bulk delete in ctxMain, a per-connection
	 * replay in ctxNoTxMinor on the same operation objects, and a per-connection replay in
	 * ctxNoTxMajor on rebuilt operations. Each move to the next stage shuts down the current
	 * context and opens the next one.
	 */
	private static JsonObjectBuilder _process_OneByOne (Context ctxMain, Context ctxNoTxMinor, Context ctxNoTxMajor, List<UnparentOperation> operations)
	{
		// 1. Try to process all operations in bulk mode
		//    if there are no failures, commit and return the report
		//    Else shutdown application context and retry one by one
		int piResult = _try_to_process_OneByOne_bulk (ctxMain, operations);
		// Fails sit in the low byte and successes in bits 16-23; the test below reads the invalid
		// count from bits 8-15.
		int nbFails     = piResult & 0x000000ff;
		int nbSucceeded = (piResult & 0x00ff0000) >> 16;
		// Every operation is invalid, so the bulk step issued no delete and there is nothing to
		// commit. Example: three invalid operations pack to 3<<8 = 768, which gives 0 fails, 0
		// successes and 3 invalid, and the report is failure with all three listed.
		if ((nbSucceeded == 0) && (nbFails == 0) && ((piResult & 0x0000ff00) >> 8 > 0)) // 0x0000ff00 ==> nbInvalid
		{
			// Operations invalid by structure but not performed
			return _report_OneByOne (operations, null);
		}
		else if (nbFails == 0)
		{
			// 2. No failures - Commit and return the report
			try
			{
				// The bulk delete worked for every valid connection; a commit failure is reported
				// against every operation.
				ctxMain.commit ();
			}
			catch (MatrixException e)
			{
				return _report_OneByOne (operations, Utils.getClientTasksMessageFromCommitException (ctxMain, e));
			}
			return _report_OneByOne (operations, null);
		}
		else // Failures, we have to shutdown the context and open another one...
		{
			// 2.bis Shutdown application context
			Utils.shutdownContext (ctxMain);
			// The replay reuses the operations built in ctxMain; only the context passed to each
			// delete changes.
			Utils.openContext (ctxNoTxMinor);

			// 3. Replay operations one by one in the minor context
			piResult = _try_to_process_OneByOne (ctxNoTxMinor, operations);
			nbFails     = piResult & 0x000000ff;
			nbSucceeded = (piResult & 0x00ff0000) >> 16;

			// 3.1 No succeeded operations - return the report
			if (nbSucceeded == 0)
			{
				// No replayed delete succeeded, so nothing is committed and the report is built
				// from the operations as the replay left them.
				return _report_OneByOne (operations, null);
			}
			else if (nbFails == 0)
			{
				// 4. Commit and return the report
				try
				{
					// Only a replay with some successes and no failures is committed in this
					// context.
					ctxNoTxMinor.commit ();
				}
				catch (MatrixException e)
				{
					return _report_OneByOne (operations, Utils.getClientTasksMessageFromCommitException (ctxNoTxMinor, e));
				}
				return _report_OneByOne (operations, null);
			}
			else // Final mechanism, shutdown context and use a per connection version. 
			{
				// 5. Shutdown application context
				Utils.shutdownContext (ctxNoTxMinor);
				// Last stage: the operations are rebuilt against ctxNoTxMajor and then replayed
				// one connection at a time.
				Utils.openContext (ctxNoTxMajor);

				// 5.bis Rebuild operations in the major context
				List<UnparentOperation> operationsNew = _rebuildOperations_bulk (ctxNoTxMajor, operations);

				// 6. Replay operations
				piResult = _try_to_process_OneByOne (ctxNoTxMajor, operationsNew);
				nbFails        = piResult & 0x000000ff;
				nbSucceeded = (piResult & 0x00ff0000) >> 16;

				// 7. Commit
				try
				{
					// This stage commits whatever the replay counts were; a commit failure marks
					// every rebuilt operation with its message.
					ctxNoTxMajor.commit ();
				}
				catch (MatrixException e)
				{
					return _report_OneByOne (operationsNew, Utils.getClientTasksMessageFromCommitException (ctxNoTxMajor, e));
				}

				// 8. Return the report
				return _report_OneByOne (operationsNew, null);
			}
		}
	}

	/**
	 * Follows the same request flow as the replace service, but reads an instances array of id
	 * strings and takes three contexts for the one-by-one stages. A missing bAllOrNothing or
	 * instances key, or an empty array, gives a 400 built from the BadRequestException. A
	 * non-string array element or malformed JSON ends in Utils.handleException.
	 */
	public static Response run (Context ctxMain, Context ctxNoTxMinor, Context ctxNoTxMajor, String payload)
	{
		Response response = null;
		JsonObjectBuilder result = null;
		try
		{
			Utils.checkLicense (ctxMain);

			// Read Body Data in payload
			JsonReader jsonReader = Json.createReader(new StringReader (payload));
			JsonObject jsonBodyData = jsonReader.readObject();
			jsonReader.close();

			// Establish a connection         
			_cnxAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices ();

			// bAllOrNothing and instances are mandatory

			if (!jsonBodyData.containsKey ("bAllOrNothing"))
			{
				throw new BadRequestException ("Missing input parameter bAllOrNothing");
			}
			boolean bAllOrNothing = jsonBodyData.getBoolean ("bAllOrNothing");
			if (!jsonBodyData.containsKey ("instances"))
			{
				throw new BadRequestException ("Missing input parameter instances");
			}

			JsonArray arrayUnparentInfos = jsonBodyData.getJsonArray ("instances");
			if (arrayUnparentInfos.size() == 0)
			{
				throw new BadRequestException ("Invalid input, parameter instances is empty");
			}
			List<UnparentOperation> operations;
			// The build step for all-or-nothing may throw BadRequestException, in which case no
			// processing or delete happens.
			if (bAllOrNothing)
			{
				// 1. Build operations
				operations = _buildOperations_AllOrNothing (ctxMain, arrayUnparentInfos); 
			}
			else
			{
				operations = _buildOperations_OneByOne (ctxMain, arrayUnparentInfos);
			}

			// 2. Process
			if (bAllOrNothing)
			{
				result = _process_AllOrNothing (ctxMain, operations);
			}
			else
			{
				result = _process_OneByOne (ctxMain, ctxNoTxMinor, ctxNoTxMajor, operations);
			}
			response = Response.ok(result.build().toString(), MediaType.APPLICATION_JSON).build();
		}
		catch (BadRequestException e)
		{
			String checked = Utils.getMessageFromException (ctxMain, e).build ().toString();
			response = Response.status(Response.Status.BAD_REQUEST).entity (checked).build();
		}
		catch (Exception e)
		{
			response = Utils.handleException (ctxMain, e);
		}

		return response;
	}
}
