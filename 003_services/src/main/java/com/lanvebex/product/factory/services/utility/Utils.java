package com.lanvebex.product.factory.services.utility;

import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreEntityItf;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreFactory;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Utils {

	/**
	 * Both dictionaries are obtained once, when the class loads, and shared by all calls.
	 */
	private static final IPLMDictionaryPublicItf _dicoPublic = new IPLMDictionaryPublicFactory().getDictionary();
	private static final IPLMDictionaryCoreItf _dictionary = new IPLMDictionaryCoreFactory().getDictionary();

	/**
	 * Open the context if necessary and set Vault
	 * 
	 * @param ctx
	 */
	public static void openContext(Context ctx) throws MatrixException {
		try {
			if (ctx != null) {
				// A transaction is started only if none is active, but the vault is reset on every
				// call.
				if (!ctx.isTransactionActive())
					ctx.start(true);
				ctx.resetVault("vplm");
			}
		} catch (MatrixException e) {
			// We will catch the exception somewhere
			throw e;
		}

	}

	/**
	 * Commit a context
	 * 
	 * @param ctx
	 */
	public static void commitContext(Context ctx) throws MatrixException {
		try {
			if (ctx != null)
				ctx.commit();
		} catch (MatrixException e) {
			// We will catch the exception somewhere
			throw e;
		}
	}
	
	/**
	 * Shutdown a context
	 * 
	 * @param ctx
	 */
	public static void shutdownContext(Context ctx) {
		// Failures during shutdown are swallowed, so cleanup never throws.
		try {
			if (ctx != null)
				ctx.shutdown();
		} catch (MatrixException e) {
			// We will catch the exception somewhere
		}
	}

	/**
	 * 
	 * Build a "failure" status with the messages of the exception stack
	 * 
	 * @param context
	 * @param e       the exception
	 * @return JsonObjectBuilder with the "failure" status and the message(s)
	 */
	public static JsonObjectBuilder getMessageFromException(Context context, Exception e) {
		JsonObjectBuilder builder = Json.createObjectBuilder();

		builder.add(Field.status, Value.failure);

		// A BadRequestException produces a single "message" string with no cause chain, rather
		// than a "messages" array.
		if (e instanceof BadRequestException) {
			builder.add(Field.message, e.getMessage());
		} else {

			// The top exception counts as one entry even when its message is null, so at most 9
			// causes follow. A chain of 12 yields at most 10 messages, and fewer when some are
			// null.
			int maxMessages = 10;
			int index = 0;

			String stringMessage = "";

			JsonArrayBuilder jab = Json.createArrayBuilder();
			if (e.getMessage() != null) {
				stringMessage = e.getMessage();
				jab.add(stringMessage);
			}

			index++;

			Throwable excp = e.getCause();

			while (index < maxMessages && excp != null) {

				if (excp.getMessage() != null) {
					stringMessage = excp.getMessage();
					jab.add(stringMessage);
				}

				index++;
				excp = excp.getCause();
			}
			builder.add(Field.messages, jab.build());
		}

		return builder;
	}

	/**
	 * 
	 * Get the last message of the exception stack
	 * 
	 * @param context
	 * @param e       the exception
	 * @return last message (String) of the exception stack
	 */
	public static String getStringMessageFromException(Context context, Exception e) {
		JsonObject json = getMessageFromException(context, e).build();

		JsonArray jsonArray = json.getJsonArray(Field.messages);
		// With no messages (all null, or the BadRequestException form), this falls back to
		// "message", then to "".
		if (jsonArray == null || jsonArray.isEmpty())
			return json.getString(Field.message, "");
		// The last entry is the deepest cause with a non-null message within the 10-level limit.
		String lastMessage = jsonArray.getString(jsonArray.size() - 1);

		return lastMessage;
	}

	/**
	 * Handle Exceptions
	 * 
	 * @param context
	 * @param e
	 * @return a server error response with the exception messages
	 */
	public static Response handleException(Context context, Exception e) {

		JsonObjectBuilder builder = getMessageFromException(context, e);

		// The response is built before the abort, so it is returned even if the rollback fails.
		Response response = Response.serverError().entity(builder.build().toString()).build();

		if (context != null) {
			try {
				context.abort();
			} catch (Exception ex) {
				// Catch exception when rollback context fail (because context broken)
			}
		}
		return response;
	}

	/**
	 * Get the NavBusOject from the PID.
	 * 
	 * @param context matrix context
	 * @param pid     the PID
	 * @return the object from the PID.
	 */
	public static INavBusObject getNBOFromPID(Context context, String pid) {
		try {
			Oxid id = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, pid);
			return NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, id);
		} catch (Exception e) {
			// We will catch the exception somewhere
			return null;
		}
	}

	/**
	 * return null in case of error else returns type of the oxid
	 * 
	 * @param context
	 * @param pid
	 * @return The type of the oxid
	 */
	public static String getTypeFromPID(Context context, String pid) {
		try {
			// Returns null when the PID cannot be resolved or any other error occurs.
			Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, pid);
			return oxid.getType();
		} catch (Exception e) {
			// We will catch the exception somewhere
			return null;
		}
	}

	/**
	 * Get the type from the oxid
	 * 
	 * @param cs, could be a navobject or a connection
	 * @return The type of the navobject
	 */
	public static String getType(IOxIdentifiable cs) {

		return cs.getOxid().getType();
	}
	

	public static String getPIDFromNBC(INavBusConnection connection) {

		return ((IOxIdentifiable)connection).getOxid().getPhysicalid();
	}
	

	public static String getPIDFromNBO(INavBusObject object) {
		
		return ((IOxIdentifiable)object).getOxid().getPhysicalid();
	}
	
	/**
	 * Utility function to add a property to the object builder
	 * 
	 * @param objectBuilder
	 * @param key
	 * @param value
	 */
	public static void addProperty(JsonObjectBuilder objectBuilder, String key, String value) {
		// Null keys or values are skipped, because JsonObjectBuilder.add rejects null.
		if(key !=null && value!=null)
			objectBuilder.add(key, value);
	}
	
	public static boolean isValidProductReference(Context context, INavBusObject navBusObject) {
		String type = Utils.getType((IOxIdentifiable) navBusObject);
		// Accepts VPMReference itself or any type derived from it.
		if (!type.equals(Value.VPMReference) && !isKindOf(context, type, Value.VPMReference))
				return false;	

		return true;
	}
	
	
	public static boolean isKindOf(Context context, String type, String what_A_Type) {
		try {
			
			// The type is tried as a class, then as a relation class, then as an interface. If
			// none matches, the call below fails and the result is false, as it is for any other
			// error.
			IPLMDictionaryCoreEntityItf plmdicoClass = _dictionary.getClass(context, type);
			if (null == plmdicoClass)
				plmdicoClass = _dictionary.getRelationClass(context, type);
			if (null == plmdicoClass)
				plmdicoClass = _dictionary.getInterface(context, type);
		
			return plmdicoClass.isKindOf(context, what_A_Type);
		}
		catch(Exception e)
		{
			
			return false;
		}
	}
	

	
	/**
	 * Get the name of the reference.
	 * 
	 * @param context matrix context
	 * @param ref     PLM reference
	 * @return the name
	 */
	public static String getReferenceName(Context context, INavBusObject ref) {
		if(ref == null)
			return null;
		
		try {
			// The attribute is resolved on the VPMReference class. Null is returned for a null ref
			// or any lookup failure.
			IPLMDictionaryPublicAttributeItf plmDicoAttr = _dicoPublic.getClass(context, Value.VPMReference)
					.getAttribute(context, Value.V_Name);
		
			Map<IPLMDictionaryPublicAttributeItf, String> attributes = BrowseServicesProvider
					.getAttributesAccessServices()
					.getNavBusPublicAttributes(context, ref, Arrays.asList(plmDicoAttr));
			
			return attributes.get(plmDicoAttr);
		} catch (Exception e) {
			// We will catch the exception somewhere
			return null;
		}
	}
	

	/**
	 * Get a specified reference attribute.
	 * 
	 * @param context       matrix context
	 * @param ref           PLM reference
	 * @param attributeName the attribute name
	 * @return the attribute value
	 */
	public static String getAttribute(Context context, INavBusObject ref, String attributeName) {
		if(ref == null)
			return null;
		
		try {
			// The attribute name is resolved on the VPMReference class, whatever the object's
			// actual type.
			IPLMDictionaryPublicAttributeItf plmDicoAttr = _dicoPublic.getClass(context, Value.VPMReference)
					.getAttribute(context, attributeName);
		
			Map<IPLMDictionaryPublicAttributeItf, String> attributes = BrowseServicesProvider
					.getAttributesAccessServices()
					.getNavBusPublicAttributes(context, ref, Arrays.asList(plmDicoAttr));
			
			return attributes.get(plmDicoAttr);
		} catch (Exception e) {
			// We will catch the exception somewhere
			return null;
		}
		
	}
	
	
	public static boolean haveMIB(List<INavBus> objects)
	{
		// Stops at the first MIB object. An empty list gives false.
		for (INavBus object : objects) {
			if (((IOxIdentifiable) object).getOxid().isMIB())
				return true;
		}
		
		return false;
	}

	/**
	 * This method retrieve a map of cestamps for all objects in this navbus list
	 * in one query. key = physicalId (or contenturl/branch when set), value= cestamp
	 * 
	 * @param context matrix context
	 * @param objects the objects to query
	 * @return the map of cestamps, or null on error
	 */

	public static Map<String, String> getCestampsfromNavBusList(Context context, List<INavBus> objects) {

	
		Map<String, String> cestampmap = new HashMap<>();
		
		StringList objectidslist = new StringList(objects.stream().map(o -> ((IOxIdentifiable) o).getOxid().getId())
				.collect(Collectors.toList()));
		
		String contentrefernce = null;
		String cestamp = "cestamp";
		String physicalid = "physicalid";
		String contenturl = "contenturl";
		String branch="branch";
		
		StringList objectselectStmts = null;
		// contenturl and branch are selected only when at least one object is MIB; otherwise the
		// query selects only cestamp and physicalid.
		if (haveMIB(objects))					   
			objectselectStmts = new StringList(Arrays.asList(cestamp,physicalid,contenturl,branch));
		else
			objectselectStmts = new StringList(Arrays.asList(cestamp,physicalid));
				
		QueryParams objectQueryParams;

		try {
			objectQueryParams = QueryParams.getParams().setIds(objectidslist).setSelectStatements(objectselectStmts)
					.setSubstitute(false);

			QueryIterator objectIter = objectQueryParams.exec(context);

			try {

				// Any failure, including a failed query or a bad cast, makes the whole method
				// return null instead of a partial map.
				Iterator<?> resultIter = objectIter.iterator();
				while (resultIter.hasNext()) {

					BusinessObjectWithSelect bosObject = (BusinessObjectWithSelect) resultIter.next();

					contentrefernce = "";
					
					// A non-empty contenturl makes the key "contenturl/branch"; otherwise the key
					// is the physicalid. Two rows with the same key keep only the last cestamp.
					contentrefernce = bosObject.getSelectData(contenturl);
					
					if (contentrefernce != null && !contentrefernce.isEmpty())
						contentrefernce += "/"+bosObject.getSelectData(branch);
					else
						contentrefernce = bosObject.getSelectData(physicalid);
					
					cestampmap.put(contentrefernce, bosObject.getSelectData(cestamp));

				}
			} finally {
				// Closing in finally releases the iterator even when reading a row fails.
				objectIter.close();
			}

		} catch (Exception e) {
			return null;
		}

		return cestampmap;

	}

}
