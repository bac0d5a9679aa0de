package com.fensanix.composite.style;

import com.fensanix.generic.util.StaticException;

/**
 * <code>StyleItemApplyException</code> is thrown in the case that a
 * StyleItem cannot be applied to a concrete geometry object.
 *
 * 
 */
public class StyleItemApplyException extends StaticException {
  
  // ------------------------------------------------------- methods --
  
  /**
   * Constructs an instance of <code>StyleItemApplyException</code> with the
   * given message.
   *
   * @param message the detail message
   */
  public StyleItemApplyException(String message) {
    // Thrown when a style item cannot be applied to a geometry object. The message is passed
    // unchanged to StaticException.
    super(message);
  }
  
}
