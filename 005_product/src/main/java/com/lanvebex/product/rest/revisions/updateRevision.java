package com.lanvebex.product.rest.revisions;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.product.common.services.utility.BadRequestException;
import com.lanvebex.product.common.services.utility.ProductResources;
import com.lanvebex.product.common.services.utility.Utils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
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

/**
 * Provides API for updating the order of the revisions list.
 * <br><br>
 * This API can be called with JSON input like given below,
 * <pre> { "order": {"count":2,"children":["pid1","pid2"] } }</pre>
 * Here order is a JSON object containing "count{int}" and  "children{JsonArray}" of
 * connection PIDs in the order to be reordered as children.
 *
 */
public class updateRevision {

    private static ProductResources _productResources = ProductResources.getInstance();

    public static Response run(Context context, String revisionId, String body) {

        boolean bCommit = false;

        Response output = null;

        try {
            Utils.checkLicense(context);

            JsonReader jsonReader = Json.createReader(new StringReader(body));
            JsonObject input = jsonReader.readObject();
            jsonReader.close();

            if (input.containsKey("title") || input.containsKey("order")) {
                // Perform update order on revisions list.
                // Only the order is updated; a title is accepted but not changed.

                if (input.containsKey("order")) {

                    String[] objectIds = new String[1];
                    objectIds[0] = revisionId;

                    JsonObject orderObject = input.getJsonObject("order");
                    int count = orderObject.getInt("count");

                    JsonArray childrenJArray = orderObject.getJsonArray("children");
                    int size = childrenJArray.size();

                    // Validate user input, count, and number of elements in childrenList
                    if (size != count) {
                        String msg = "Parameter 'count'(" + count + ") is not equal to number of children("
                                + size + ") passed in parameter 'children'";
                        throw new BadRequestException(msg);
                    }

                    List<INavBusConnection> connections = new ArrayList<>();

                    INavBusConnection succOfPredcn = null;
                    for(int i=0; i < size; i++){
                        String childPID = childrenJArray.getString(i);
                        succOfPredcn = Utils.getNBCFromPID(context, childPID);
                        if (succOfPredcn != null)
                            connections.add(succOfPredcn);
                        else
                            throw new BadRequestException("Input parameters are not valid");
                    }
                    
                    if (_productResources.getVariable("DisableEC") && Utils.isEmbeddedComponent(context, revisionId))
                    	throw new BadRequestException("Embedded Component not supported");
                    
                    // Commit only when the reorder returns a non-empty result
                    if (!AuthoringServicesProvider.getReorderServices()
                            .persistentReorder(context, connections, connections, null).isEmpty()) {
                        bCommit = true;
                    }

                }
            } else {
                throw new BadRequestException("Missing input parameters");
            }

            if (bCommit) {
                context.commit();
            }

            // Output success as status with message
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
            jsonObjectBuilder.add("status", "success");
            jsonObjectBuilder.add("message", "Update succeeded");
            output = Response.ok(jsonObjectBuilder.build().toString(), MediaType.APPLICATION_JSON).build();

        } catch (MatrixException e) {
            // Report the client tasks message from the commit exception
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
            jsonObjectBuilder.add("status", "failure");
            jsonObjectBuilder.add("message", Utils.getClientTasksMessageFromCommitException(context, e));
            output = Response.ok(jsonObjectBuilder.build().toString(), MediaType.APPLICATION_JSON).build();
        } catch (BadRequestException bre) {
            output = Utils.handleException(context, bre);
        } catch (Exception e) {
            output = Utils.handleException(context, e);
        }

        return output;
    }
}
