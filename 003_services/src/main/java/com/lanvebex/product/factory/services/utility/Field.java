/*
 * Shared name strings, where each value matches its constant's name exactly, including case as in
 * IconName; ERROR builds messages from deformableID, data and cestamp.
 */
package com.lanvebex.product.factory.services.utility;

public class Field {
	public static final String deformableID = "deformableID";
	/**
	 * "final static" has the same effect as "static final" in the other declarations.
	 */
	public final static String deformedID = "deformedID";
	public static final String cestamp = "cestamp";
	public static final String data = "data";
	public static final String options = "options";
	public static final String key = "key";
	public static final String value = "value";
	public static final String type = "type";
	public static final String status = "status";
	public static final String results = "results";
	public static final String message = "message";
	public static final String messages = "messages";
	public static final String resourceid = "resourceid";
	public static final String title = "title";
	public static final String revision = "revision";
	public static final String IconName = "IconName";
}
