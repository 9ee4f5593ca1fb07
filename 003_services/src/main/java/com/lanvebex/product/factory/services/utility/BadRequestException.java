/*
 * Checked exception for rejected input: since it extends Exception rather than RuntimeException,
 * every method that throws it must declare or catch it, and each constructor just passes its
 * arguments to the matching Exception constructor.
 */
package com.lanvebex.product.factory.services.utility;

public class BadRequestException extends Exception {

	private static final long serialVersionUID = -6885089089943184603L;

	public BadRequestException() {
		super();
	}

	public BadRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadRequestException(String message) {
		super(message);
	}

	public BadRequestException(Throwable cause) {
		super(cause);
	}
}
