package com.fensanix.composite.style;

import com.fensanix.generic.util.StaticException;

/**
 * <code>StyleNotApplicableException</code> is thrown if a style is not
 * applicable.
 *
 */
public class StyleNotApplicableException extends StaticException {

  /**
   * Returns an instance of <code>StyleNotApplicableException</code> with the
   * given message.
   *
   * @param message the detail message
   */
  public StyleNotApplicableException(final String message) {
    // Thrown when a style is not applicable. The message is passed unchanged to StaticException.
    super(message);
  }
  
}
