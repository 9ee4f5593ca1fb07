/*
 * Message strings used when an operation fails, plus BR_ messages describing invalid input, in
 * shared constants.
 */
package com.lanvebex.product.factory.services.utility;

public class ERROR {
	public static final String operationAborted = "Operation aborted";

	public static final String IDeformableServicesSetAsDeformedIssue = "Error performing setAsDeformed";
	public static final String iVersioningServicesAddVersionsIssue = "Error performing iVersioningServices addVersions";
	public static final String removeInterfaceIssue = "Error performing MQL Remove Interface \"PrdDeformableExtension\"";

	
	/**
	 * The BR_ messages that name a parameter take its name from Field, and because both parts are
	 * constant Strings the joined text is fixed at compile time; changing a Field value changes
	 * these messages too.
	 */
	public static final String BR_Missing_data ="Missing input parameter " + Field.data + " ";
	public static final String BR_Empty_data = "Invalid input, parameter " + Field.data + " is empty";
	public static final String BR_Missing_deformableID = "Missing input parameter " + Field.deformableID + " ";
	/**
	 * The text keeps two spaces before "is empty", so the message differs slightly in spacing from
	 * BR_Empty_data.
	 */
	public static final String BR_Empty_deformableID = "Invalid input, parameter " + Field.deformableID + "  is empty";
	/**
	 * Describes input where cestamp is given for only some entries, not for all or none of them.
	 */
	public static final String BR_missing_cestamp = "Invalid input, " + Field.cestamp + " should be set for all or nothing";
	public static final String BR_Empty_cestamp = "Invalid input, parameter " + Field.cestamp + " is empty";
	public static final String BR_deformable_BAD_reference= "Input parameter " + Field.deformableID + " is not an id of a product reference";
	public static final String BR_invalidPayload = "Payload is not valid.";
	
	public static final String BR_isNotDeformable = "Not Deformable";
	
	/**
	 * These two do not name a parameter, unlike BR_Empty_deformableID and
	 * BR_deformable_BAD_reference.
	 */
	public static final String BR_Empty_id = "Invalid input, parameter id is empty";
	public static final String BR_root_BAD_reference= "Input parameter is not an id of a product reference";
		

}
