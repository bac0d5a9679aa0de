package com.fensanix.composite.style;

import com.fensanix.generic.util.InvalidArgumentException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <code>StylePool</code> stores available StyleDescriptors.<br>
 *
 *
 *
 */
public class StylePool {
  
  // ---------------------------------------------------- class variables --
  // the available styles
  private final static Map descriptors = new HashMap();
  /**
   * Each thread's first access gets its own empty map. Descriptors pooled in shared mode are not
   * visible here.
   */
  private final static ThreadLocal threadDescriptors = new ThreadLocal() {
    protected synchronized Object initialValue() {
      return new HashMap();
    }
  };
  /**
   * Never reset once set. pool sets inUse, and after that useThreadLocal is refused.
   */
  private static boolean threadLocalEnabled=false;
  private static boolean inUse=false;
  
  // ------------------------------------------------------- methods --
  
  // disable constructor
  private StylePool() {
    // empty
  }
  
  /**
   * Must be called before the first pool call; afterwards it only prints a warning and leaves the
   * mode unchanged. The message mentions the style item pool, but this is the descriptor pool.
   */
  public final static void useThreadLocal() {
    if(inUse){
      System.err.println(
          "can't make style item pool thread safe. "+
          "reason: style item pool is already in use");
    } else {
      if(!threadLocalEnabled){
    	  threadLocalEnabled=true;
      }
    }
  }
  
  public final static boolean isAvailable(String styleName){
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      if(itemMap.get(styleName)!=null){
        return true;
      } else {
        return false;
      }
    } else {
      if(descriptors.get(styleName)!=null){
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Puts a new style descriptor into the pool.<br>
   * Style descriptor names must be unique within the style pool.
   *
   * @param sd the style descriptor
   */
  public final static void pool(StyleDescriptor sd) {

    if (sd == null) {

      throw new InvalidArgumentException("Argument may not be null.");
    }
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      // Keyed by the descriptor's name, so a descriptor with the same name silently replaces the
      // earlier one. A null name is accepted by the HashMap.
      itemMap.put(sd.getName(), sd);
    } else {
      descriptors.put(sd.getName(), sd); 
    }
    inUse=true;
  }

  /**
   * Returns the specified style descriptor object. <br>
   * Throws an <code>InvalidArgumentException</code> if <code>key</code> is
   * null.
   *
   * @param key the name of the style descriptor
   * @return the specified style descriptor object, or null if it's not
   *          available
   */
  public final static StyleDescriptor get(String key) {

    // A null key is rejected here. isAvailable and remove pass a null key straight to the map.
    if (key == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      return (StyleDescriptor)itemMap.get(key);
    } else {
      return (StyleDescriptor)descriptors.get(key);
    }
  }

  /**
   * Removes a particular style description from the pool.
   *
   * @param styleName identifies the style
   * @return the style-decriptor or null if it's not available
   */
  public final static StyleDescriptor remove(String styleName) {
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      StyleDescriptor sd = (StyleDescriptor)itemMap.remove(styleName); 
      return sd;
    } else {
      StyleDescriptor sd = (StyleDescriptor)descriptors.remove(styleName);
      return sd;
    }
  }

  /**
   * Returns the number of style descriptors in the pool.
   *
   * @return the number of style descriptors in the pool
   */
  public final static int size() {
    
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      return itemMap.size();
    } else {
      return descriptors.size();
    }
  }
  
  /**
   * Returns a Set containing the names of the style entries.
   *
   * @return a Set contain the name of the styles
   */
  public final static Set names() {
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      // Returns the live key set of the map, so it changes with the pool, and removing from it
      // removes descriptors.
      return itemMap.keySet();
    } else {
      return descriptors.keySet();
    }
  }
  
  /**
   * Removes all available style descriptors.
   */
  public final static void clear() {
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      itemMap.clear();
    } else {
      // inUse stays set, so useThreadLocal is still refused after clearing.
      descriptors.clear();
    }
  }
  
  /**
   * Dumps all StyleDescriptor instances.
   *
   * @param ps printstream for output
   */
  public final static void dump(final PrintStream ps) {
    
    if(threadLocalEnabled){
      Map itemMap = (Map)threadDescriptors.get();
      // The heading says "geometry descriptors", but the entries listed are style descriptors,
      // printed through their toString, which gives the name.
      ps.println("geometry descriptors =====================================");
      ps.println("count ==> " + itemMap.size());
      Iterator iter = itemMap.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object item = itemMap.get(key);
        ps.println(key.toString() + " ==> " + item.toString());
      }
    } else {
      ps.println("geometry descriptors =====================================");
      ps.println("count ==> " + descriptors.size());
      Iterator iter = descriptors.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object desc = descriptors.get(key);
        ps.println(key.toString() + " ==> " + desc.toString());
      }
    }
  }
  
}
