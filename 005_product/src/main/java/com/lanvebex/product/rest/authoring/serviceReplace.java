/*
 * Handles a REST request that applies a batch of replace operations described in a JSON body, in
 * one of two modes chosen by the bAllOrNothing flag. run checks the input, builds ReplaceOperation
 * objects against the main context, processes them, and turns the outcome into a JSON report
 * holding a status and one entry per operation. In all-or-nothing mode, one invalid or failed
 * operation marks the others aborted and no commit happens. In one-by-one mode, a mix of successes
 * and failures makes the whole batch replay on a second context, and that replay is committed.
 * After each successful commit, the ids of newly created instances are passed to
 * Utils.applySetXCADInstanceIntegrity; the authoring services connection sits in a static field
 * that run sets before any processing method reads it.
 */
package com.lanvebex.product.rest.authoring;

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
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class serviceReplace
{
	/**
	 * Shared resource holder handed to every ReplaceOperation built in this class.
	 */
	private static ProductResources _productResources = ProductResources.getInstance();
	/**
	 * Static and shared by every call of run; it is null until run fetches it, so the process
	 * methods only work when reached through run.
	 */
	private static IConnectionAuthoringServices _cnxAuthoringServices = null;

	/**
	 * Invalid operations add their own error entry; valid ones add either the aborter message or
	 * their success entry. With bAllOrNothing any KO gives failure, otherwise one OK is enough for
	 * success. Example with three operations, one invalid, no aborter message: nbOK=2 and nbKO=1,
	 * so all-or-nothing reports failure and one-by-one reports success.
	 */
	private static JsonObjectBuilder _report(List<ReplaceOperation> operations, boolean bAllOrNothing, String aborterError)
	{
		JsonArrayBuilder   builderOperations = Json.createArrayBuilder();
		int nbOK  = 0;
		int nbKO = 0;
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			ReplaceOperation operation = operations.get (i);
			if (operation.isValid () == false)
			{
				nbKO ++;
				builderOperations.add (operation.getError());
			}
			else
			{
				// A non-null aborterError, such as a commit failure message, turns every valid
				// operation into a failure entry carrying that message instead of a success.
				if (aborterError != null)
				{
					nbKO ++;
					builderOperations.add (operation.getReportWithErrorMessage (aborterError));
				}
				else
				{
					nbOK ++;
					builderOperations.add (operation.getSuccess());
				}
			}
		}
		boolean bFinalSuccess = bAllOrNothing ? (nbKO == 0) : (nbOK > 0);
		JsonObjectBuilder result = Json.createObjectBuilder();
		result.add("status", (bFinalSuccess ? "success" : "failure"));
		result.add("results", builderOperations);
		return result;
	}

	/**
	 * Stops at the first invalid operation; an empty list gives false.
	 */
	private static boolean _isThereInvalidOperations (List<ReplaceOperation> operations)
	{
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			if (operations.get (i).isValid () == false)
				return true;
		}
		return false;
	}

	/**
	 * Builds operations in input order; at the first invalid one, all earlier operations are
	 * marked aborted and all later ones are built with the abort flag set, so one bad entry marks
	 * the whole batch before anything is processed.
	 */
	private static List<ReplaceOperation> _buildOperations_AllOrNothing (Context ctx, JsonArray replaceInfos)
	{
		int nbOperations = replaceInfos.size ();
		List<ReplaceOperation> operations = new ArrayList<ReplaceOperation>();

		boolean bAbort = false; 
		boolean bOKForNow = true;

		for (int i = 0; i < nbOperations ; i++)
		{
			// 1. Create operation
			JsonObject operationJSON = replaceInfos.getJsonObject (i);
			ReplaceOperation operation = new ReplaceOperation (ctx, operationJSON, _productResources, bAbort);

			// 2. First fail change behavior for next operations successfully created
			if ((operation.isValid () == false) && bOKForNow) 
			{
				bOKForNow = false;
				bAbort = true;
				// Abort the operations created before
				for (int j = 0; j < i; j++)
				{
					operations.get (j).setAborted ();
				}
			}

			// 3. Append operation to the list
			operations.add (operation);
		}
		return operations;
	}

	private static JsonObjectBuilder _process_AllOrNothing (Context ctx, List<ReplaceOperation> operations)
	{
		// When any operation is invalid, the process and commit block is skipped and the method
		// goes straight to the integrity step and the report, where the invalid entries make the
		// status failure.
		int nbOperations = operations.size ();

		// 1. Valid all operations
		if (_isThereInvalidOperations (operations) == false)
		{
			for (int i = 0; i < nbOperations ; i++)
			{
				// 2. Process the operation, will issue a Replace
				boolean operationSucceeded = operations.get (i).process (ctx, _cnxAuthoringServices);
				// The first failing process stops the loop: every other operation, including those
				// already processed, is marked aborted and the report returns without a commit.
				if (!operationSucceeded)
				{
					// 3. Error invalidate all valid operations
					for (int j = 0; j < nbOperations ; j++)
					{
						if (j != i)
						{
							operations.get (j).setAborted();
						}
					}
					return _report(operations, true, null);
				}
			}

			// 4. Commit
			try
			{
				ctx.commit ();
			}
			catch (MatrixException e)
			{
				// A failed commit reports every valid operation with the commit message and skips
				// the integrity step.
				return _report(operations, true, Utils.getClientTasksMessageFromCommitException (ctx, e));
			}
		}

		// 5. Create a IntegrityApplyList for the new XCAD Instances  
		List<String>  newInstances = new ArrayList<String> ();
		// Only operations that set _newInstanceID contribute; if none did, an empty list is
		// passed.
		for (int i = 0; i < nbOperations ; i++)
		{
			String instanceM1ID = operations.get (i)._newInstanceID;
			if (instanceM1ID != null)
			{
				newInstances.add (instanceM1ID);
			}
		}
		Utils.applySetXCADInstanceIntegrity (ctx, newInstances);

		// 6. Report
		return _report(operations, true, null);
	}

	/**
	 * Each entry is built on its own with the abort flag off, so an invalid entry does not affect
	 * its neighbours.
	 */
	private static List<ReplaceOperation> _buildOperations_OneByOne (Context ctx, JsonArray replaceInfos)
	{
		int nbOperations = replaceInfos.size ();
		List<ReplaceOperation> operations = new ArrayList<ReplaceOperation>();

		for (int i = 0; i < nbOperations ; i++)
		{
			// 1. Create operation
			JsonObject operationJSON = replaceInfos.getJsonObject (i);
			operations.add (new ReplaceOperation (ctx, operationJSON, _productResources, false));
		}
		return operations;
	}

	/**
	 * Invalid operations are counted but not processed; each valid one is processed in order and
	 * counted by its boolean result. Example: 3 fails, 1 invalid and 2 successes pack to 3 +
	 * (1<<8) + (2<<16) = 131331. A count above 255 is stored as 255.
	 */
	private static int _try_to_process_OneByOne (Context ctx, List<ReplaceOperation> operations)
	{
		// 0. Packed result: nbFails in bits 0-7, nbInvalid in bits 8-15, nbSuccess from bit 16, each capped at 0xff
		int nbSuccess  = 0;
		int nbFails    = 0;
		int nbInvalid = 0;

		// 1. Process operations
		int nbOperations = operations.size ();
		for (int i = 0; i < nbOperations ; i++)
		{
			// 1.1 Invalid operations management
			ReplaceOperation operation = operations.get (i);
			if (operation.isValid () == false)
			{
				nbInvalid ++;
			}
			else
			{
				// 1.2 Valid operations
				boolean bValid = operation.process (ctx, _cnxAuthoringServices);
				if (bValid)
				{
					nbSuccess ++;
				}
				else
				{
					nbFails ++;
				}
			}
		}
		return Math.min (nbFails, 0xff) + (Math.min (nbInvalid, 0xff) << 8) + (Math.min (nbSuccess, 0xff) << 16);
	}

	private static JsonObjectBuilder _process_OneByOne (Context ctxMain, Context ctxNoTx, List<ReplaceOperation> operations)
	{
		// 1. Try to process all operations
		int piResult = _try_to_process_OneByOne (ctxMain, operations);
		// The low byte gives the fail count and bits 16-23 give the success count; for 131331
		// these are 3 and 2.
		int nbFails    = piResult & 0x000000ff;
		int nbSucceeded = (piResult & 0x00ff0000) >> 16;
		// With no success, nothing is committed and the report is built from the operations as
		// processing left them.
		if (nbSucceeded == 0)
		{
			// 2. No succeeded operations - exit
			return _report (operations, false, null);
		}
		else
		{
			// 3. Any failed operation?
			if (nbFails == 0)
			{
				// 4. No - Commit and return the report
				try
				{
					// Every valid operation succeeded, so the main context is committed; a commit
					// failure is reported against all valid operations.
					ctxMain.commit ();
				}
				catch (MatrixException e)
				{
					return _report(operations, false, Utils.getClientTasksMessageFromCommitException (ctxMain, e));
				}

				// 5. Create a IntegrityApplyList for the new XCAD Instances  
				List<String>  newInstances = new ArrayList<String> ();
				int nbOperations = operations.size ();
				for (int i = 0; i < nbOperations ; i++)
				{
					String instanceM1ID = operations.get (i)._newInstanceID;
					if (instanceM1ID != null)
					{
						newInstances.add (instanceM1ID);
					}
				}
				Utils.applySetXCADInstanceIntegrity (ctxMain, newInstances);

				// 6. Return the report
				return _report (operations, false, null);
			}
			else
			{
				// 4. Yes - Shutdown application context and open the other one
				Utils.shutdownContext (ctxMain);
				// Successes and failures are mixed, so the main context is shut down and the whole
				// batch, successes included, is rebuilt and replayed on ctxNoTx.
				Utils.openContext (ctxNoTx);

				// 5. Rebuild operations in the new context
				int nbOperations = operations.size ();
				List<ReplaceOperation> operationsNew = new ArrayList<ReplaceOperation>();
				for (int i = 0; i < nbOperations ; i++)
				{
					ReplaceOperation op = operations.get (i);
					// The copy constructor binds each operation to ctxNoTx; from here on the
					// report is built from the new list, not the original one.
					operationsNew.add (new ReplaceOperation (ctxNoTx, op));
				}

				// 6. Replay operations
				piResult = _try_to_process_OneByOne (ctxNoTx, operationsNew);
				nbFails    = piResult & 0x000000ff;
				nbSucceeded = (piResult & 0x00ff0000) >> 16;

				// 9. Commit
				try
				{
					// The replay is committed whatever its counts were; a commit failure marks
					// every valid replayed operation with the commit message.
					ctxNoTx.commit ();
				}
				catch (MatrixException e)
				{
					return _report(operationsNew, false, Utils.getClientTasksMessageFromCommitException (ctxNoTx, e));
				}

				// 10. Create a IntegrityApplyList for the new XCAD Instances  
				List<String>  newInstances = new ArrayList<String> ();
				for (int i = 0; i < nbOperations ; i++)
				{
					String instanceM1ID = operationsNew.get (i)._newInstanceID;
					if (instanceM1ID != null)
					{
						newInstances.add (instanceM1ID);
					}
				}
				Utils.applySetXCADInstanceIntegrity (ctxNoTx, newInstances);

				// 11. Return the report
				return _report (operationsNew, false, null);
			}
		}
	}

	/**
	 * Checks the license, parses the body and requires bAllOrNothing and a non-empty operations
	 * array. Missing or empty input throws BadRequestException, which becomes a 400 whose body
	 * comes from Utils.getMessageFromException. Malformed JSON or a value of the wrong JSON type
	 * throws other exceptions, which go to Utils.handleException. Example: {"bAllOrNothing":
	 * false, "operations": []} gives a 400 for the empty array.
	 */
	public static Response run (Context ctxMain, Context ctxNoTx, String payload)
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

			// bAllOrNothing and operations are mandatory

			if (!jsonBodyData.containsKey ("bAllOrNothing"))
			{
				throw new BadRequestException ("Missing input parameter bAllOrNothing");
			}
			boolean bAllOrNothing = jsonBodyData.getBoolean ("bAllOrNothing");
			if (!jsonBodyData.containsKey ("operations"))
			{
				throw new BadRequestException ("Missing input parameter operations");
			}
			JsonArray arrayReplaceInfos = jsonBodyData.getJsonArray ("operations");
			if (arrayReplaceInfos.size() == 0)
			{
				throw new BadRequestException ("Invalid input, parameter operations is empty");
			}

			List<ReplaceOperation> operations;
			if (bAllOrNothing)
			{
				// 1. Create and Validate Operations individually
				operations = _buildOperations_AllOrNothing (ctxMain, arrayReplaceInfos);
			}
			else
			{
				// 1. Create and Validate Operations individually
				operations = _buildOperations_OneByOne (ctxMain, arrayReplaceInfos);
			}

			// 2. Process
			if (bAllOrNothing)
			{
				result = _process_AllOrNothing (ctxMain, operations);
			}
			else
			{
				result = _process_OneByOne (ctxMain, ctxNoTx, operations);
			}

			// The report builder is serialised once and sent as a 200 JSON body, whatever status
			// it carries.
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
