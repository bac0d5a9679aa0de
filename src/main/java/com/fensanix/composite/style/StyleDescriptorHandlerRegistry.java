/*
 * Keeps one static map, shared by all threads, from attribute name to StyleDescriptorHandler. get
 * returns null for an unknown name, and a handler can only be replaced by calling unregister
 * before register.
 */
package com.fensanix.composite.style;

import java.util.HashMap;

public class StyleDescriptorHandlerRegistry {

  private static final HashMap handlers = new HashMap();

  private StyleDescriptorHandlerRegistry(){
    super();
  }

  // the first handler registered under a name is kept
  public static final void register(String attributeName, StyleDescriptorHandler handler){
    if(handlers.get(attributeName)==null){
      handlers.put(attributeName, handler);
    }
  }
  
  public static void unregister(String attributeName){
    handlers.remove(attributeName);
  }
  
  public static StyleDescriptorHandler get(String attributeName){
    return (StyleDescriptorHandler)handlers.get(attributeName);
  }

}
