package com.fensanix.composite.defaultimpl.table;

import com.fensanix.generic.util.StaticException;

/**
 * Exception indicating that an action on a composite table or 
 * {@link CompositeTableModel} was illegal.
 */
public class CompositeTableException extends StaticException {

   /**
    * Creates an exception with message <msg>
    * @param msg a String.
    */
   public CompositeTableException(String msg) {
      // Only a message is kept; no cause is chained.
      super(msg);
   }

}
