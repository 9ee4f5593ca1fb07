/*
 * Checked exception for a request whose input is rejected; each constructor passes its arguments
 * unchanged to the matching Exception constructor, so callers must declare or catch it.
 */
package com.lanvebex.product.common.services.utility;

/**
 * Bad Request exception 
 */
public class BadRequestException extends Exception
{
  private static final long serialVersionUID = -6885081089943184603L;

  /**
   * Default constructor
   */
  public BadRequestException()
  {
    super();
  }

  /**
   * With false, enableSuppression turns off suppressed exceptions and writableStackTrace skips
   * filling in the stack trace.
   */
  public BadRequestException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
  {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public BadRequestException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public BadRequestException(String message)
  {
    super(message);
  }

  public BadRequestException(Throwable cause)
  {
    super(cause);
  }

}
