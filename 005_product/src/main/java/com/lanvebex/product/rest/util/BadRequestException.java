package com.lanvebex.product.rest.util;

/**
 * A generic exception thrown for bad requests.
 * 
 */
public class BadRequestException extends Exception {
	 
	/**
	 * serial id version
	 */
	private static final long serialVersionUID = -6885081089943184603L;

	/**
	 * constructor for BadRequestException.
	 */
	public BadRequestException() {
		super();
	}

	/**
	 * constructor for BadRequestException.
	 * @param message String
	 * @param cause Throwable
	 * @param enableSuppression boolean
	 * @param writableStackTrace boolean
	 */
	public BadRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * constructor for BadRequestException.
	 * @param message String
	 * @param cause Throwable
	 */
	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructor for BadRequestException.
	 * @param message String
	 */
	public BadRequestException(String message) {
		super(message);
	}

	/**
	 * constructor for BadRequestException.
	 * @param cause Throwable
	 */
	public BadRequestException(Throwable cause) {
		super(cause);
	}
}
