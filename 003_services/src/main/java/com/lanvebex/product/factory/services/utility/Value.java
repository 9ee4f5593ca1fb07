/*
 * Shared literal values; value, type, revision and cestamp hold the same strings as the matching
 * Field constants.
 */
package com.lanvebex.product.factory.services.utility;

public class Value {
	public static final String success = "success";
	public static final String failure = "failure";
	public static final String value = "value";
	/**
	 * These equal what String.valueOf gives for a boolean.
	 */
	public static final String S_true = "true";
	public static final String S_false = "false";
	public static final String VPMReference = "VPMReference";
	public static final String V_Name = "PLMEntity.V_Name";
	public static final String revision = "revision";
	public static final String type = "type";
	public static final String cestamp = "cestamp";

}
