// Stands in for the platform's CommonWebException: the checked error of its model services.
package com.lanvebex.platform.model;

import java.util.Locale;

public class CommonWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final String deleteRelationshipFailed_ErrorCode = "deleteRelationshipFailed";
	public static final String insertDoCreateFailed_ErrorCode = "insertDoCreateFailed";
	public static final String duplicateDoCreateFailed_ErrorCode = "duplicateDoCreateFailed";
	public static final String reorderException_ErrorCode = "reorderException";

	private final String errorCode;

	public CommonWebException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage(Locale locale) {
		return getMessage();
	}
}
