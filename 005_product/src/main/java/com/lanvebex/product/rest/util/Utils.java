package com.lanvebex.product.rest.util;

import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreEntityItf;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreFactory;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.PositionMatrix;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.product.common.ProductResources;
import com.lanvebex.vplm.xcad.ec.nav.utility.XCADECNavProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.ws.rs.core.Response;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

/**
 * This class allows to add some utilities functions for REST API.
 * 
 */
public class Utils {

	/**
	 * The dictionary public itf.
	 */
	private static final IPLMDictionaryPublicItf _dicoPublic = new IPLMDictionaryPublicFactory().getDictionary();

	/**
	 * The dictionary itf.
	 */
	private static final IPLMDictionaryCoreItf _dictionary = new IPLMDictionaryCoreFactory().getDictionary();

	/**
	 * The product resources configuration
	 */
	private static ProductResources _productResources = ProductResources.getInstance();

	/**
	 * Decode position matrix.
	 * 
	 * @param iPositionMatrix 
	 * 					The position matrix array.
	 * @return The position matrix.
	 */
	public static PositionMatrix decodePositionMatrix(JsonArray iPositionMatrix) {
		// Exactly the first 12 numbers are read. A shorter array throws IndexOutOfBoundsException,
		// a non-number entry throws ClassCastException, and extra entries are ignored.
		double [] thePositionMatrix = new double [12];

		for(int i =0 ; i < 12; i++) {
			thePositionMatrix[i] = iPositionMatrix.getJsonNumber(i).doubleValue();				
		}
		
		return new PositionMatrix(thePositionMatrix);	
	}
	
	/**
	 * Is there embedded component.
	 * 
	 * @param iContext
	 * 					The context.
	 * @param iPID
	 * 					The PID.
	 * @return True if there is at least one EC.
	 */
	public static boolean isEmbeddedComponent(Context iContext, String iPID) {
	
		List<String> thePIDs = new ArrayList<String>();
		thePIDs.add(iPID);

		return isThereAnEmbeddedComponent(iContext, thePIDs);
	}
	
	/**
	 * Is there embedded component.
	 * 
	 * @param iContext
	 * 					The context.
	 * @param iPIDs
	 * 					The pids.
	 * @return True if there is at least one EC.
	 */
	public static boolean isThereAnEmbeddedComponent(Context iContext, List<String> iPIDs) {
		return isThereAnEmbeddedComponent(iContext, iPIDs, false);
	}

	/**
	 * Is there an embedded component (in a list of pid).
	 * 
	 * @param iContext
	 * 					The context.
	 * @param iPIDs
	 * 					The PIDs array.
	 * @param theBool
	 *              true if the given PIDs are relations, false if they are nodes		
	 * @return True if there is at least one EC in the array.
	 */
	public static boolean isThereAnEmbeddedComponent(Context iContext, List<String> iPIDs, boolean theBool) {
		boolean isEC = false;
		
		try {
			// A null iPIDs list throws here, and the catch below reports it as false.
			int length = iPIDs.size();
			if(!theBool) {
				
				// All PIDs are checked in one bulk query. The loop stops at the first PID flagged
				// as EC, so an empty list gives false.
				Map<String,Boolean > mapECPIDs = XCADECNavProvider.getXCADECNav().isEC(iContext, iPIDs);  
				
				for(int i=0; i < length ; ++i) {
					
					// A PID missing from the returned map unboxes null and throws, which the catch
					// turns into false.
					isEC = mapECPIDs.get(iPIDs.get(i));

					if(isEC) {
						return isEC; // true
					}
				}
			}
			else {
				// Relations are not checked directly. Their end points are resolved and checked as
				// nodes instead, through the recursive call with false.
				List<String> listOfPIDNode= new ArrayList<String>();
				List<INavBusObject> listOfEndPoint = getNBOsFromRelPIDs(iContext,iPIDs);
				int sizeOfEndPoint1 = listOfEndPoint.size();
				
				for (int i = 0; i < sizeOfEndPoint1;i++) {
					listOfPIDNode.add(getPIDFromNBO(listOfEndPoint.get(i)));
				}
				
				boolean relationsBool = false;
				return isThereAnEmbeddedComponent(iContext,listOfPIDNode,relationsBool);
			}
		} catch (Exception e) {
			// Any failure is reported as "no EC"
		}
	
		return isEC;
	}

 	/** 
     * Check that the user holds a license for this command.
	 * 
	 * @param iContext
	 * 				The VPLMContext.
     * 
	 * @exception Exception if the user has no required license.
	 */
	public static void checkLicense( Context iContext) throws Exception{
		try{
			if ( ! _isLicensedForProduct(iContext)) {
				throw new Exception("You don't have the required license for this command.");
			}
		}catch ( Exception e ){
			throw e;
		}
	}

	/**
	 * Return true if the user holds at least one of the required licenses, false otherwise.
	 * 
	 * @param iContext
	 * 				The VPLMContext.
     * 
	 * @return true if at least one of the required licenses is granted, false otherwise.
	 */
	private static boolean _isLicensedForProduct(Context iContext) throws MatrixException {
	    
		boolean   ret = false;

		String theLicenseList[] = { "ENOPSTR_AP", "ENXENG_AP" };
		String theFiredLicenseList[] = null ;
		try {
			theFiredLicenseList = LicenseUtil.validateProducts(iContext, theLicenseList); 
			// Indexes 0 and 1 follow the order of theLicenseList, so keep both arrays in step.
			// Holding either license is enough.
			if ( theFiredLicenseList[0].equals("true") || theFiredLicenseList[1].equals("true") ){
				ret = true;
			}
		}catch(MatrixException e) {
			// A validation failure counts as unlicensed, so checkLicense reports it as the
			// missing-license exception.
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Open a context.
	 * 
	 * @param iContext
	 * 				The context.
	 */
	public static void openContext(Context iContext) throws MatrixException {
		// An active transaction or connection is reused and only missing ones are started. The
		// vault is reset on every call.
		if (!iContext.isTransactionActive()) {
			iContext.start(true);
		}
		if (!iContext.isConnected()) {
			iContext.connect();
		}
		iContext.resetVault("vplm");
	}
	
	/**
	 * Return the message of the given exception, remapping some error codes.
	 * 
	 * @param iCWE
	 * 				The exception.
	 * @param iLocale
	 * 				The locale.
	 * @return The message.
	 */
	private static String _getRemappedMessageFromException( CommonWebException iCWE, Locale iLocale )
	{
		String theMessage = "";
		
	    String aErrorCode = iCWE.getErrorCode();
	    
	    // These three create or delete failures all map to the same message key instead of the
	    // localized text.
	    if ( aErrorCode.equals( CommonWebException.deleteRelationshipFailed_ErrorCode ) )
	    {
	      theMessage = "ERR_FUN092398";
	    }
	    else if ( aErrorCode.equals( CommonWebException.insertDoCreateFailed_ErrorCode ) )
	    {
	      theMessage = "ERR_FUN092398";
	    }
	    else if ( aErrorCode.equals( CommonWebException.duplicateDoCreateFailed_ErrorCode ) )
	    {
	      theMessage = "ERR_FUN092398";
	    }
	    else
	    {
	      theMessage = iCWE.getMessage( iLocale );
	    }

	    return theMessage;
	}
	
	/**
	 * Get the right exception message (REST API).
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iException
	 * 				The exception.
	 * 
	 * 
	 * @return The exception message converted in JSON format.
	 */
	public static JsonObjectBuilder getMessageFromException(Context iContext, Exception iException) throws MatrixException {

		JsonObjectBuilder myBuilder = Json.createObjectBuilder();

		myBuilder.add("status", "failure");

		if(iException instanceof JsonWebApplicationException) {
			String messages = (String)((JsonWebApplicationException)iException).getResponse().getEntity() ;
			// The entity is read as raw JSON text. Splitting on commas means a message that itself
			// contains a comma is cut at its first comma.
			String [] splitValue= messages.split(",") ;
			for (String obj : splitValue) {
				if(obj.startsWith("\"message\"")) {
					// Drops the 11 leading characters of "message":" and the last 3 characters of
					// the segment. If no segment matches, the result has no "messages" key.
					myBuilder.add("messages", Json.createArrayBuilder().add(obj.substring(11,obj.length()-3)).build());
					break;
				}
			}
		}
		else {
			// The builder for messages
			JsonArrayBuilder myArrayBuilder = Json.createArrayBuilder();

			// The maximum number of messages
			int myMaximumNumberOfCases = 10;

			// The number of messages
			int myNumberOfCases = 0;

			// Handle current exception
			Locale myLocale = ( null != iContext ) ? iContext.getLocale() : Locale.getDefault();

			String myMessage = "";

			// CommonWebException messages use the context locale, or the JVM default locale when
			// iContext is null.
			if ( iException instanceof CommonWebException ) {
				myMessage = _getRemappedMessageFromException( (CommonWebException)iException, myLocale );
			}
			else {
				myMessage = iException.getMessage();
			}

			// A null message is skipped but still counts toward the limit of 10.
			if ((null != myMessage)) {
				myArrayBuilder.add(myMessage);
			}

			// Increase messages number
			myNumberOfCases += 1;

			// Handle exception causes
			Throwable myCause = iException.getCause();

			// At most 10 levels are reported: the exception itself plus up to 9 causes.
			while(myNumberOfCases < myMaximumNumberOfCases && null != myCause) {
				if ( myCause instanceof CommonWebException ) {
					myMessage = _getRemappedMessageFromException( (CommonWebException)myCause, myLocale );
				}
				else {
					myMessage = myCause.getMessage();
				}

				if ((null != myMessage)) {
					myArrayBuilder.add(myMessage);
				}

				myCause = myCause.getCause();

				myNumberOfCases += 1;
			}

			myBuilder.add("messages", myArrayBuilder.build());
		}

		return myBuilder;
	}

	/**
	 * Handle exception in REST API.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iException
	 * 				The exception.
	 * 
	 * 
	 * @return The server error response
	 */
	public static Response handleException(Context iContext, Exception iException) throws MatrixException {

		JsonObjectBuilder myBuilder = Utils.getMessageFromException(iContext, iException);

		// The response is always a server error (500) whose body is the JSON built above.
		Response myResponse = Response.serverError().entity(myBuilder.build().toString()).build();

		if (null != iContext) {
         	// Abort is called only when a context exists. A null context still yields the
         	// response.
         	iContext.abort();
		}

		return myResponse;
	}


	/**
	 * Get a INavBusConnection object from a PID
	 *
	 * @param iContext
	 * 				The context
	 * @param iBusRelationPID
	 * 				The PID of the NavBusConnection.
	 * 
	 * @return The NavBusConnection.
	 * 
	 * @throws Exception
	 */
	public static INavBusConnection getNBCFromPID(Context iContext , String iBusRelationPID) throws Exception {

		try{
			Oxid theOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(iContext, iBusRelationPID);

			INavBusConnection theNBC =  NavigationServicesProvider.getNavBusProvider().createNavBusConnection(iContext , theOxid);

			return theNBC;

		} catch (Exception ex) {
			// The original exception is not attached as cause, so callers see only this generic
			// message.
			throw new Exception("Input parameters are not valid");
		}
	}
	
	/**
	 * Get a list of NavBusConnection from a list of PIDs.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iBusRelationPIDs
	 * 				The array of PIDs.
	 * 
	 * @return The array of NavBusConnection
	 * 
	 * @throws Exception
	 */
	public static List<INavBusConnection> getNBCsFromPIDs(Context iContext, List<String> iBusRelationPIDs) throws Exception{
		try {

			List<INavBusConnection> theListOfNBCs = new ArrayList<INavBusConnection>();

			// All PIDs are resolved in one bulk lookup. The NBCs are created in the order of the
			// returned Oxids.
			List<Oxid> theOxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(iContext, iBusRelationPIDs);

			INavBusConnection theNBC; 
			Oxid theOxid ;

			int theNumberOfOxids = theOxids.size();

			for ( int i = 0 ; i < theNumberOfOxids ; i ++ ) {
				theOxid = theOxids.get(i);
				theNBC =  NavigationServicesProvider.getNavBusProvider().createNavBusConnection(iContext ,theOxid);
				theListOfNBCs.add(theNBC);
			}

			return theListOfNBCs;		


		} catch (Exception ex) {
			throw new Exception("Input parameters are not valid");
		}
	}
	
	/**
	 * Get a NavBusObject from a PID.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iBusObjectPID
	 * 				The PID of nav bus object.
	 * 
	 * @return The NavBusObject related to the PID.
	 * 
	 * @throws Exception
	 */
	public static INavBusObject getNBOFromPID( Context iContext , String iBusObjectPID) throws Exception {

		// Unlike the other lookups, failures here propagate unchanged rather than as "Input
		// parameters are not valid".
		Oxid theOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(iContext, iBusObjectPID);

		INavBusObject theNBO =  NavigationServicesProvider.getNavBusProvider().createNavBusObject(iContext , theOxid);

		return theNBO;		
	}
	
	/**
	 * Get an array of NavBusObject from a PIDs array.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iBusObjectPIDs
	 * 					The PIDs array.
	 * 
	 * @return InavBusObjects array.
	 * 
	 * @throws Exception
	 */
	public static List<INavBusObject> getNBOsFromPIDs(Context iContext , List<String> iBusObjectPIDs) throws Exception {

		List<INavBusObject> theListOfBusObjects = new ArrayList<INavBusObject>();
		
		try
		{
			int theNumberOfPIDs = iBusObjectPIDs.size();
			Oxid theOxid ;
			INavBusObject theNBO;
			
			for ( int i = 0 ; i < theNumberOfPIDs ; i++ ) {
				theOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(iContext, iBusObjectPIDs.get(i));
				theNBO =  NavigationServicesProvider.getNavBusProvider().createNavBusObject(iContext , theOxid);
				theListOfBusObjects.add(theNBO);
			}
			
			return theListOfBusObjects;		


		} catch (Exception ex) {
			throw new Exception("Input parameters are not valid");
		}

	}
	
	/**
	 * Get an EndPoint of a NavBusConnection from an PIDs array.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iBusRelationPIDs
	 * 				The PIDs array.
	 * 
	 * @return An array of INavBusObject.
	 * 
	 * @throws Exception
	 */
	public static List<INavBusObject> getNBOsFromRelPIDs(Context iContext , List<String> iBusRelationPIDs) throws Exception {

	    try
	    {
			List<INavBusConnection> theListOfNBCs =  getNBCsFromPIDs(iContext , iBusRelationPIDs);

			List<INavBusObject> theListOfNBOs = new ArrayList<INavBusObject>();
		
			// -----------------------------------------------------
			// Iterating over list of NBCs extracting EndPoints
			// -----------------------------------------------------
			for ( int i = 0 ; i < theListOfNBCs.size() ; i++ ) {
				// The To end point always comes first. When DisableEC is "true", the From end
				// point follows it, so the list holds two entries per relation: to, from, to,
				// from.
				theListOfNBOs.add(theListOfNBCs.get(i).getTo());
				// When param 'DisableEC' is activated
				// we treat both - from and to - EndPoints
				if ( _productResources.getVariable("DisableEC") ) {
					theListOfNBOs.add(theListOfNBCs.get(i).getFrom());
				}
			}
		
			return theListOfNBOs;		
	    } catch (Exception ex) {
		    throw new Exception("Input parameters are not valid");
	    }
	}

	/**
	 * Get the type from a PID.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iPID
	 * 				The PID.
	 * 
	 * @return The type related to the PID.
	 * 
	 * @throws Exception
	 */
	public static String getTypeFromPID(Context iContext, String iPID) throws Exception {

		try{
			Oxid theOxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(iContext, iPID);
			String theType = theOxid.getType();
			return theType;
		} catch (Exception ex) {
			throw new Exception("Input parameters are not valid");
		}
	}

	/**
	 * Get a type from an object.
	 * 
	 * @param iObject
	 * 				The object.
	 * 
	 * @return The type related to the object.
	 */
	public static String getType(IOxIdentifiable iObject) {
		Oxid theOxid = iObject.getOxid();
		return theOxid.getType();
	}
	
	/**
	 * Return if the given type is kind of the given parent type.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iType
	 * 				The type.
	 * @param iParentType
	 * 				The parent type.
	 * 
	 * @return True is the given type is Kind of the given type.
	 */
	public static boolean isKindOf(Context iContext, String iType, String iParentType) throws Exception {

		IPLMDictionaryCoreEntityItf theCoreEntity = null;
		// The type is looked up as a class, then a relation class, then an interface. If none of
		// them knows it, theCoreEntity stays null and the final call throws NullPointerException.
		theCoreEntity = _dictionary.getClass(iContext, iType);

		if ( null == theCoreEntity ) {
			theCoreEntity = _dictionary.getRelationClass(iContext, iType);
		}

		if ( null == theCoreEntity ) {
			theCoreEntity = _dictionary.getInterface(iContext, iType);
		}

		return theCoreEntity.isKindOf(iContext, iParentType);
	}

	/**
	 * Return true if iObject is a valid reference.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iObject
	 * 				The object.
	 * 
	 * @return True if the given object is a valid reference.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidReference(Context iContext, INavBusObject iObject) throws Exception {
		String myType = Utils.getType((IOxIdentifiable) iObject);

		boolean myIsReference = false;

		// Exact names are checked first to skip dictionary lookups. 3DShape and Drawing are
		// accepted only by exact name, not by inheritance.
		myIsReference = myType.equals("VPMReference") ||
				myType.equals("3DShape") ||
				myType.equals("Drawing");

		if ( ! myIsReference ) {
			// Check inheritance for a product reference
			boolean myCheck = Utils.isKindOf(iContext, myType, "VPMReference");
			if ( myCheck ) {
				myIsReference = true;
			}

			if ( ! myIsReference ) {
				// Check inheritance for representation reference
				myCheck = Utils.isKindOf(iContext, myType, "VPMRepReference");
				if ( myCheck ) {
					myIsReference = true;
				}
			}
		}

		return myIsReference;
	}

	/**
	 * Return true if iObject is a valid product reference.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iObject
	 * 				The object.
	 * 
	 * @return True if the given object is a valid product reference.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidProductReference(Context iContext, INavBusObject iObject) throws Exception {
		String myType = Utils.getType((IOxIdentifiable) iObject);

		boolean myIsProductReference = false;

		myIsProductReference = myType.equals("VPMReference");

		if ( ! myIsProductReference ) {
			// Check inheritance for a product reference
			myIsProductReference = Utils.isKindOf(iContext, myType, "VPMReference");

		}
		return myIsProductReference;

	}

	/**
	 * Return true if iRelation is a valid product instance.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iRelation
	 * 				The Instance.
	 * 
	 * @return True if the given object is a valid product instance.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidProductInstance(Context iContext, INavBusConnection iRelation) throws Exception {
		String myType = Utils.getType((IOxIdentifiable) iRelation);

		boolean myIsProductInstance = false;

		myIsProductInstance = myType.equals("VPMInstance");

		if ( ! myIsProductInstance ) {
			// Check inheritance for a product instance
			myIsProductInstance = Utils.isKindOf(iContext, myType, "VPMInstance");

		}
		return myIsProductInstance;

	}
	
	/**
	 * Return true if iInstance is a valid product instance.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iInstance
	 * 				The Instance.
	 * 
	 * @return True if the given object is a valid product instance.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidProductInstance(Context iContext, String iInstance) throws Exception {

		INavBusConnection myRelation = getNBCFromPID(iContext, iInstance);
		return Utils.isValidProductInstance(iContext, myRelation);
	
	}
	
	/**
	 * Return true if iType is a valid product instance type.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iType
	 * 				The type.
	 * 
	 * @return True if the given type is a valid product instance type.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidProductInstanceType(Context iContext, String iType) throws Exception {
	
		boolean myIsProductInstance;

		myIsProductInstance = iType.equals("VPMInstance");

		if ( ! myIsProductInstance ) {
			// Check inheritance for a product instance
			myIsProductInstance = Utils.isKindOf(iContext, iType, "VPMInstance");

		}
		return myIsProductInstance;
	
	}
	
	/**
	 * Return true if iType is a valid product reference type.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iType
	 * 				The type.
	 * 
	 * @return True if the given type is a valid product reference type.
	 * 
	 * @throws Exception
	 */
	public static boolean isValidProductReferenceType(Context iContext, String iType) throws Exception {
	
		boolean myIsProductReference;

		myIsProductReference = iType.equals("VPMReference");

		if ( ! myIsProductReference ) {
			// Check inheritance for a product reference
			myIsProductReference = Utils.isKindOf(iContext, iType, "VPMReference");

		}
		return myIsProductReference;
	
	}

	/**
	 * Return the PID of the given relation.
	 * 
	 * @param iRelation
	 * 				The relation.
	 * 
	 * @return The NavBusConnection PID.
	 */
	public static String getPIDFromNBC(INavBusConnection iRelation) {
		return ((IOxIdentifiable) iRelation).getOxid().getPhysicalid();
	}

	/**
	 * Return PID from the given object.
	 * 
	 * @param iObject
	 * 				The object.
	 * 
	 * @return The given object PID.
	 */
	public static String getPIDFromNBO(INavBusObject iObject) {
		return ((IOxIdentifiable) iObject).getOxid().getPhysicalid();
	}
	
	/**
	 * Return product reference pid from instance pid.
	 * 
	 * @param iContext
	 * 				The context.
	 * @param iInstance
	 * 				The instance.
	 * 
	 * @return
	 * 			The product reference PID.
	 * @throws Exception
	 */
	public static String getReferencePIDFromInstancePID(Context iContext, String iInstance) throws Exception {

		INavBusConnection myRelation = getNBCFromPID(iContext, iInstance);
		// The instance's To end point is taken as its reference.
		INavBusObject myObject = myRelation.getTo();
		return getPIDFromNBO(myObject);
	}
	
	/**
	 * Add a string property in the Json builder.
	 * 
	 * @param iBuilder
	 * 				The json object builder.
	 * @param iName
	 * 				The name of the property.
	 * @param iValue
	 * 				The value of the property.
	 */
	public static void addProperty(JsonObjectBuilder iBuilder, String iName, String iValue) {
		// A null name or value leaves the key out rather than writing JSON null.
		if (null != iName && null != iValue) {
			iBuilder.add(iName, iValue);
		}
	}
	
	/**
	 * Get Instance Name
	 * 
	 * @param iContext
	 * 			The context.
	 * @param iRelation
	 * 			The nav relation
	 * 
	 * @return The instance name.
	 * 
	 * @throws Exception
	 */
	public static String getInstanceName(Context iContext, INavBusConnection iRelation) throws Exception {
		
		// A null relation gives a null name without touching the dictionary.
		if (null == iRelation) {
			return null;
		}

		// Get Instance Name
		IPLMDictionaryPublicAttributeItf attributeItf = _dicoPublic.getClass(iContext, "VPMInstance").getAttribute(iContext, "PLMInstance.PLM_ExternalID");
		List<IPLMDictionaryPublicAttributeItf> attributesListId = Arrays.asList(new IPLMDictionaryPublicAttributeItf[]{attributeItf});
		Map<?, ?> theValues = BrowseServicesProvider.getAttributesAccessServices().getNavBusPublicAttributes(iContext, iRelation, attributesListId);
		
		// The result map is keyed by the attribute descriptor object, not by the attribute name.
		return (String) theValues.get(attributeItf);
	}
}
