/*
 * Static helpers for a product-structure REST layer. They decode a 12-value position matrix from
 * JSON, turn physical ids into navigation bus objects and connections, test types against the
 * dictionary, check embedded-component status and licenses, drive a Context transaction, and turn
 * exceptions into JSON failure payloads or server-error responses. The navigation helpers build on
 * each other: getNBCsFromPIDs feeds getNBOsFromRelPIDs, which feeds isThereAnEmbeddedComponent.
 * Two dictionary handles and the ProductResources instance are created once when the class loads
 * and are shared by all calls. Most lookups swallow exceptions and return null or false, so
 * callers must check results.
 */
package com.lanvebex.product.common.services.utility;

import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXAuthoringServices;
import com.lanvebex.enox.authoring.services.itf.utility.ENOXAuthoringServicesProvider;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreEntityItf;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreFactory;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.vplm.xcad.ec.nav.utility.XCADECNavProvider;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.ClientTask;
import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public class Utils {
    /**
     * Public dictionary, used only by the attribute readers (instance name, reference name,
     * generic attribute) to resolve a class and its attribute.
     */
    private static final IPLMDictionaryPublicItf _dicoPublic = new IPLMDictionaryPublicFactory().getDictionary();
    /**
     * Core dictionary, used only by isKindOf to resolve a type name as a class, relation class or
     * interface.
     */
    private static final IPLMDictionaryCoreItf _dictionary = new IPLMDictionaryCoreFactory().getDictionary();

    /**
     * Supplies the "DisableEC" flag read by getNBOsFromRelPIDs.
     */
    private static ProductResources _productResources = ProductResources.getInstance();

    /**
     * Copies exactly the first 12 numbers of the array and ignores any extra elements; a shorter
     * array or a non-number element makes getJsonNumber throw, and the exception reaches the
     * caller.
     */
    public static CommonPositionMatrix decodePositionMatrix(JsonArray jsonMatrix) {
        double[] innerMatrix = new double[12];

        for (int index = 0; index < 12; index++) {
            innerMatrix[index] = jsonMatrix.getJsonNumber(index).doubleValue();
        }

        return new CommonPositionMatrix(innerMatrix);
    }

    /**************** Navigation ****************/

    public static boolean isEmbeddedComponent(Context context, String instancePhysicalID) {
        List<String> physicalIDs = new ArrayList<String>();
        physicalIDs.add(instancePhysicalID);

        return isThereAnEmbeddedComponent(context, physicalIDs);
    }

    public static boolean isThereAnEmbeddedComponent(Context context, List<String> physicalIDs) {
        return isThereAnEmbeddedComponent(context, physicalIDs, false);
    }

    /**
     * When bIsRelPID is true, the ids are connection ids: they are resolved to objects, those
     * objects' physical ids are collected, and the method calls itself with false to run the XCAD
     * embedded-component query on them. Any exception gives false.
     */
    public static boolean isThereAnEmbeddedComponent(Context ctx, List<String> physicalIDs, boolean bIsRelPID) {
        try {
            int count = physicalIDs.size();
            if (!bIsRelPID) {
                Map<String, Boolean> isEC = XCADECNavProvider.getXCADECNav().isEC(ctx, physicalIDs);
                for (int i = 0; i < count; i++) {
                    // An id that is absent from the returned map unboxes null and throws; the
                    // catch below then turns this into false.
                    if (isEC.get(physicalIDs.get(i))) return true;
                }
                return false;
            } else {
                List<String> realPIDs = new ArrayList<String>();
                List<INavBusObject> NBOs = getNBOsFromRelPIDs(ctx, physicalIDs);
                // A null here means the bulk connection lookup failed, and this is reported as "no
                // embedded component".
                if (NBOs == null) return false;
                int len = NBOs.size();
                for (int i = 0; i < len; i++) {
                    realPIDs.add(getPIDFromNBO(NBOs.get(i)));
                }

                return isThereAnEmbeddedComponent(ctx, realPIDs, false);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**************** License ****************/

    public static void checkLicense(Context ctx) throws Exception {
        // check if the user has the required license
        if (!_isLicensedForProduct(ctx))
            throw new Exception("You don't have the required license for this command.");
    }

    /**
     * validateProducts returns one result per entry of productList, in the same order. The user is
     * licensed if any one of the five entries comes back "true", and a MatrixException counts as
     * unlicensed.
     */
    private static boolean _isLicensedForProduct(Context ctx) throws MatrixException {

        boolean isLicensed = false;

        try {
            String productList[] = { "ENOPSTR_AP", "ENXENG_AP", "ENOSPEC_AP", "DELFLR_AP", "DELFLRC_AP" };
            String validepresult[] = LicenseUtil.validateProducts(ctx, productList);

            if ((validepresult[0].equals("true")) || (validepresult[1].equals("true"))
                    || (validepresult[2].equals("true")) || (validepresult[3].equals("true"))
                    || (validepresult[4].equals("true")))
                isLicensed = true;

        } catch (MatrixException e) {
            isLicensed = false;
        }
        return isLicensed;
    }

    /**************** Context process ****************/

    public static void openContext(Context oContext) {
        try {
            if (oContext != null) {
                // A transaction is started only when none is active, so an existing transaction is
                // reused rather than nested.
                if (!oContext.isTransactionActive()) {
                    oContext.start(true);
                }
                // The vault is reset on every call, whether or not a transaction was just started.
                // A MatrixException from either step is ignored.
                oContext.resetVault("vplm");
            }
        } catch (MatrixException ex) {
            // nothing to do
        }
    }

    /**
     * A null context is a no-op. Commit failures are rethrown unchanged so the caller can report
     * or abort.
     */
    public static void commitContext(Context oContext) throws MatrixException {
        try {
            if (oContext != null) {
                oContext.commit();
            }
        } catch (MatrixException ex) {
            throw ex;
        }
    }

    /**
     * Shutdown failures are ignored, so this can be called on cleanup paths without a try block.
     */
    public static void shutdownContext(Context oContext) {
        try {
            if (oContext != null) {
                oContext.shutdown();
            }
        } catch (MatrixException ex) {
            // nothing to do
        }
    }

    /**************** Messages ****************/

    private static String _getRemappedMessageFromException(CommonWebException msgExp, Locale locale) {
        // Four relationship and create error codes are reported as the fixed key "ERR_FUN092398".
        // Every other code uses the exception's message in the given locale.
        String remappedMessage = "";
        String start = msgExp.getErrorCode();

        if (start.equals(CommonWebException.deleteRelationshipFailed_ErrorCode)
                || start.equals(CommonWebException.insertDoCreateFailed_ErrorCode)
                || start.equals(CommonWebException.duplicateDoCreateFailed_ErrorCode)
                || start.equals(CommonWebException.reorderException_ErrorCode)) {
            // These error codes are reported as the generic error message
            remappedMessage = "ERR_FUN092398";
        } else {
            remappedMessage = msgExp.getMessage(locale);
        }

        return remappedMessage;
    }

    /**
     * The result always carries status failure. A "messages" array is added whenever the non-JSON
     * branch runs, but in the JSON branch only when a message field is found.
     */
    public static JsonObjectBuilder getMessageFromException(Context ctx, Exception exp) {
        JsonObjectBuilder result = Json.createObjectBuilder();
        result.add("status", Value.failure);
        String start = "";

        if (exp instanceof com.lanvebex.platform.restServices.JsonWebApplicationException) {
            // need parsing
            JsonWebApplicationException webEx = (JsonWebApplicationException) exp;
            Response myResponse = webEx.getResponse();
            String parsedResponse = (String) myResponse.getEntity();
            // The response entity is a JSON text that is split naively on commas, so a message
            // that contains a comma is cut at its first comma.
            String array[] = parsedResponse.split(",");
            for (String item : array) {
                start = item.substring(0, Math.min(9, item.length()));

                if ("\"message\"".equals(start)) {
                    // The slice drops the 11-character prefix "message":" and the last 3
                    // characters. For example, the item "message":"Bad input"}} yields Bad input.
                    result.add("messages", Json.createArrayBuilder()
                            .add(item.substring(11, item.length() - 3)).build());
                    break;
                }
            }
        } else {
            JsonArrayBuilder errorMessage = Json.createArrayBuilder();
            // Allows at most 10 entries in total: the top exception plus up to 9 causes.
            int additionalLimit = 10;
            int counter = 0;
            String origin = "";
            Locale locale = (ctx != null) ? ctx.getLocale() : Locale.getDefault();
            Throwable innerException;

            if (exp instanceof CommonWebException) {
                origin = _getRemappedMessageFromException((CommonWebException) exp, locale);
                innerException = exp.getCause();

            } else {
                origin = exp.getMessage();
                innerException = exp.getCause();
            }

            // A null message is not added, but it still uses up one of the entries allowed by the
            // limit.
            if (null != origin) {
                errorMessage.add(origin);
            } else {
                origin = "";
            }
            counter++;

            // Add the messages of the cause chain, up to additionalLimit, until the generic error is reached
            while (counter < additionalLimit && (innerException != null)
                    && (!origin.equals("ERR_FUN092398"))) {

                if (innerException instanceof CommonWebException) {
                    origin = _getRemappedMessageFromException((CommonWebException) innerException, locale);
                } else {
                    origin = innerException.getMessage();
                }

                if (null != origin) {
                    // ErrorCode:1500249 is reported as the generic error message
                    if (origin.contains("ErrorCode:1500249")) {
                        origin = "ERR_FUN092398";
                    }
                    errorMessage.add(origin);
                } else {
                    origin = "";
                }
                innerException = innerException.getCause();
                counter++;
            }

            result.add("messages", errorMessage.build());
        }

        return result;
    }

    /**
     * Collect the UXMessage client task messages after a commit exception
     *
     * @param ec Context
     * @param exp Exception from Commit back to the client
     * @return the UXMessage messages joined with "<br>", or the message of the exception cause (of the exception
     *         itself when it has none) if the client tasks cannot be read
     */
    public static String getClientTasksMessageFromCommitException(Context ec, Exception exp) {
        // Builds a single message from the client tasks produced during a commit.
        String clientTasksMessage = "";
        try {
            // The task list must be refreshed from the server before it is read, or the tasks
            // raised by the failed commit would not be seen.
            ec.updateClientTasks();

            for (Iterator iterator = ec.getClientTasks().iterator(); iterator.hasNext();) {
                ClientTask task = (ClientTask) iterator.next();
                if (null != task) {
                    String txtTask = task.getTaskData();
                    if (txtTask.contains("#FSMP#")) {
                        // Keeps the text after the 6-character "#FSMP#" marker, which is parsed as
                        // a JSON event object. Parse errors and a missing "type" field are not
                        // caught here and reach the caller.
                        txtTask = txtTask.substring(txtTask.indexOf("#FSMP#") + 6);
                        JsonReader aReader = Json.createReader(
                                new ByteArrayInputStream(txtTask.getBytes(StandardCharsets.UTF_8)));
                        JsonObject aEvent = aReader.readObject();
                        String type = aEvent.getString("type");

                        if ("UXMessage".equals(type)) {
                            JsonObject data = aEvent.getJsonObject("data");
                            if (data != null) {
                                if (!clientTasksMessage.isEmpty()) {
                                    clientTasksMessage += "<br>";
                                }
                                clientTasksMessage += data.getString("message");
                            }
                        }
                    }
                }
            }

        } catch (MatrixException matrixException) {
            // Only a MatrixException from reading the tasks falls back to the commit exception's
            // cause message, or to the exception's own message when it has no cause.
            clientTasksMessage = (exp.getCause() != null) ? exp.getCause().getMessage() : exp.getMessage();
        }

        return clientTasksMessage;
    }

    /**
     * Returns the last collected message: the deepest message in the cause chain, or the generic
     * key if the walk stopped there. Returns "" when there is no message.
     */
    public static String getStringMessageFromException(Context ctx, Exception exp) {
        JsonObjectBuilder obj = getMessageFromException(ctx, exp);
        JsonArray arr = obj.build().getJsonArray("messages");
        return (arr == null || arr.isEmpty()) ? "" : arr.getString(arr.size() - 1);
    }

    /**************** Exceptions ****************/

    public static Response handleException(Context ctx, Exception exp) {
        // The response body is built before the abort, so the messages come from the exception as
        // it was caught.
        JsonObjectBuilder result = getMessageFromException(ctx, exp);
        Response rp = Response.serverError().entity(result.build().toString()).build();

        if (null != ctx) {
            try {
                // Rolls back the current transaction. Abort failures are ignored so the error
                // response is still returned.
                ctx.abort();
            }

            catch (Exception ex) {
                // nothing to do
            }
        }

        // Always an HTTP 500 with the failure JSON as its entity.
        return rp;
    }

    /**************** Nav ****************/

    public static INavBusConnection getNBCFromPID(Context ec, String oxid) {
        try {
            Oxid ox = IdentificationServicesProvider.getOxidService().getOxidFromPid(ec, oxid);
            return NavigationServicesProvider.getNavBusProvider().createNavBusConnection(ec, ox);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Results follow the order of the resolved oxids. An oxid with no entry in the connection map
     * adds a null element. Only CommonWebException and MatrixException are caught; other
     * exceptions propagate.
     */
    public static List<INavBusConnection> getNBCsFromPIDs(Context ec, List<String> pids) {
        try {
            List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(ec, pids);
            Map<Oxid, INavBusConnection> navcons = NavigationServicesProvider.getNavBusProvider().createNavBusConnections(ec, oxids);
            List<INavBusConnection> result = new ArrayList<INavBusConnection>();
            int len = oxids.size();
            for (int i = 0; i < len; i++) {
                result.add(navcons.get(oxids.get(i)));
            }
            return result;
        }
        catch (CommonWebException e) {
            return null;
        }
        catch (MatrixException e) {
            return null;
        }
    }

    public static INavBusObject getNBOFromPID(Context ec, String oxid) {
        try {
            Oxid ox = IdentificationServicesProvider.getOxidService().getOxidFromPid(ec, oxid);
            return NavigationServicesProvider.getNavBusProvider().createNavBusObject(ec, ox);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each connection contributes its To end. When "DisableEC" is set it also contributes its From
     * end, so 3 connections give 6 objects in the order To, From, To, From, and so on.
     */
    public static List<INavBusObject> getNBOsFromRelPIDs(Context ec, List<String> pids) {
        List<INavBusConnection> conns = getNBCsFromPIDs(ec, pids);
        if (conns == null)
            return null;
        List<INavBusObject> result = new ArrayList<INavBusObject>();
        int len = conns.size();
        for (int i = 0; i < len; i++) {
            result.add(conns.get(i).getTo());
            if (_productResources.getVariable("DisableEC")) {
                result.add(conns.get(i).getFrom());
            }
        }
        return result;
    }

    public static String getTypeFromPID(Context ec, String oxid) {
        try {
            Oxid ox = IdentificationServicesProvider.getOxidService().getOxidFromPid(ec, oxid);
            return ox.getType();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the type straight from the object's Oxid with no dictionary access.
     */
    public static String getType(IOxIdentifiable iox) {
        Oxid ox = iox.getOxid();
        return ox.getType();
    }

    /**
     * Resolves the name first as a class, then as a relation class, then as an interface. If none
     * matches, the cast of null throws, and this is caught and reported as false.
     */
    public static boolean isKindOf(Context ec, String typeName, String kindOfTypeName) {
        try {
            Object entity = _dictionary.getClass(ec, typeName);
            if (null == entity) {
                entity = _dictionary.getRelationClass(ec, typeName);
            }
            if (null == entity) {
                entity = _dictionary.getInterface(ec, typeName);
            }
            return ((IPLMDictionaryCoreEntityItf) entity).isKindOf(ec, kindOfTypeName);
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * The exact type names are compared first, which skips the dictionary. Subtypes are accepted
     * only through the kind-of checks against the two reference base types.
     */
    public static boolean isValidReference(Context ec, INavBusObject nbo) {
        String type = getType((IOxIdentifiable) nbo);
        boolean result = type.equals(Value.VPMReference) || type.equals(Value.S_3DShape)
                || type.equals(Value.Drawing);

        if (!result) {
            result = isKindOf(ec, type, Value.VPMReference) || isKindOf(ec, type, Value.VPMRepReference);
        }

        return result;
    }

    /**
     * Same pattern as above, restricted to the product reference type and its kinds.
     */
    public static boolean isValidProductReference(Context ec, INavBusObject nbo) {
        String type = getType((IOxIdentifiable) nbo);
        boolean result = type.equals(Value.VPMReference);

        if (!result) {
            result = isKindOf(ec, type, Value.VPMReference);
        }

        return result;
    }

    /**
     * Accepts the drawing type or any kind of it.
     */
    public static boolean isValidDrawingRepreference(Context ec, INavBusObject nbo) {
        String type = getType((IOxIdentifiable) nbo);
        boolean result = type.equals(Value.Drawing);

        if (!result) {
            result = isKindOf(ec, type, Value.Drawing);
        }

        return result;
    }

    /**
     * Same exact-then-kind-of test for instance type names, taking a type string rather than a nav
     * object.
     */
    public static boolean isValidProductInstanceType(Context context, String type) {
        boolean result = type.equals(Value.VPMInstance);

        if (!result) {
            result = isKindOf(context, type, Value.VPMInstance);
        }

        return result;
    }

    /**
     * Same test for reference type names given as strings.
     */
    public static boolean isValidProductReferenceType(Context context, String type) {
        boolean result = type.equals(Value.VPMReference);

        if (!result) {
            result = isKindOf(context, type, Value.VPMReference);
        }

        return result;
    }

    public static String getPIDFromNBC(INavBusConnection nbc) {
        // Relies on the connection implementation also being IOxIdentifiable; otherwise the cast
        // throws.
        return ((IOxIdentifiable) nbc).getOxid().getPhysicalid();
    }

    public static String getPIDFromNBO(INavBusObject nbo) {
        // Same cast requirement as above, for objects.
        return ((IOxIdentifiable) nbo).getOxid().getPhysicalid();
    }

    public static String getReferencePIDFromInstancePID(Context context, String instancePid) {
        INavBusConnection nbc = getNBCFromPID(context, instancePid);
        if (nbc == null) {
            return null;
        }

        // The reference of an instance is the To end of its connection. Returns null if the
        // connection cannot be built.
        return getPIDFromNBO(nbc.getTo());
    }

    public static void addProperty(JsonObjectBuilder json, String key, String value) {
        // Null keys or values are skipped, because the JSON builder rejects nulls.
        if ((key != null) && (value != null)) {
            json.add(key, value);
        }
    }

    /**************** Nav / Open ****************/

    public static INavBusObject openWithChildren(Context ec, List<List<String>> pathes) {
        try {
            List<INavBusTree> trees = ProductBrowseProvider.getPrdXCADOpenServices()
                    .createNavBusTreeListFromPidLists(ec, pathes);
            return trees.get(0).getTreeRoot();
        } catch (Exception e) {
            return null;
        }
    }

    /**************** Nav / name ****************/

    public static String getInstanceName(Context ec, INavBusConnection nbc) {
        if (nbc == null)
            return null;
        try {
            IPLMDictionaryPublicClassItf nbc_class = _dicoPublic.getClass(ec, Value.VPMInstance);

            IPLMDictionaryPublicAttributeItf nbc_attr_name = nbc_class.getAttribute(ec, Value.ExternalID);
            Map<?, ?> map = BrowseServicesProvider.getAttributesAccessServices().getPublicAttributes_bulk(ec, Arrays.asList(new INavBus[] { nbc }), Arrays.asList(new IPLMDictionaryPublicAttributeItf[] { nbc_attr_name }));
            return ((Map<IPLMDictionaryPublicAttributeItf, IKweValue>) map.get(nbc)).get(nbc_attr_name).asString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same bulk read, but of the V_Name attribute defined on the reference class.
     */
    public static String getReferenceName(Context ec, INavBusObject nbo) {
        if (nbo == null)
            return null;
        try {
            IPLMDictionaryPublicClassItf nbc_class = _dicoPublic.getClass(ec, Value.VPMReference);

            IPLMDictionaryPublicAttributeItf nbc_attr_name = nbc_class.getAttribute(ec, Value.V_Name);
            Map<?, ?> map = BrowseServicesProvider.getAttributesAccessServices().getPublicAttributes_bulk(ec, Arrays.asList(new INavBus[] { nbo }), Arrays.asList(new IPLMDictionaryPublicAttributeItf[] { nbc_attr_name }));
            return ((Map<IPLMDictionaryPublicAttributeItf, IKweValue>) map.get(nbo)).get(nbc_attr_name).asString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The attribute name is resolved on the reference class, so only attributes the dictionary
     * defines there can be read. Any failure gives null.
     */
    public static String getAttribute(Context ec, INavBusObject nbo, String sAttribute) {
        if (nbo == null)
            return null;
        try {
            IPLMDictionaryPublicClassItf nbc_class = _dicoPublic.getClass(ec, Value.VPMReference);

            IPLMDictionaryPublicAttributeItf nbc_attr_name = nbc_class.getAttribute(ec, sAttribute);
            Map<?, ?> map = BrowseServicesProvider.getAttributesAccessServices().getPublicAttributes_bulk(ec, Arrays.asList(new INavBus[] { nbo }), Arrays.asList(new IPLMDictionaryPublicAttributeItf[] { nbc_attr_name }));
            return ((Map<IPLMDictionaryPublicAttributeItf, IKweValue>) map.get(nbo)).get(nbc_attr_name).asString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The ENOX context must be initialised (XCAD off, CRS on) and opened before the integrity
     * call, and it is closed afterwards. Every exception is swallowed, so the caller gets no
     * signal of failure.
     */
    public static void applySetXCADInstanceIntegrity(Context ec, List<String> instancePIDs) {
        try {
            IENOXContext xcadEnoxContext = null;
            xcadEnoxContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
            IENOXAuthoringServices xcadEnoxAuthoringServices = ENOXAuthoringServicesProvider
                    .getENOXProductAuthoringServices("v3", ENOXDeclarations.sENOPSUModelName);
            Map<String, Object> options = new HashMap<String, Object>();
            options.put(ENOXDeclarations.sIsXCADContext, Boolean.valueOf(false));
            options.put(ENOXDeclarations.sIsCRSContext, Boolean.valueOf(true));
            xcadEnoxContext.init(ec, options);
            xcadEnoxContext.open(true);

            // Convert the instance physical ids to ENOX instance ids
            List InstanceIds = new ArrayList();
            for (int i = 0; i < instancePIDs.size(); i++) {
                String str = instancePIDs.get(i);
                // Each physical id is wrapped as an ENOX instance id of the same model, in the
                // same order as given.
                InstanceIds.add(ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, str));
            }
            // Integrity maintenance on the given instances
            xcadEnoxAuthoringServices.setXCADInstanceIntegrity(xcadEnoxContext, InstanceIds);
            xcadEnoxContext.close();
        } catch (Exception e) {
        }
    }
}
