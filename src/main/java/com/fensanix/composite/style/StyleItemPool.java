package com.fensanix.composite.style;

import com.fensanix.generic.util.InvalidArgumentException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <code>StyleItemPool</code> stores available StyleItems.<br>
 *
 *
 *
 */
public class StyleItemPool {

  // ---------------------------------------------------- class variables --
  // the available styleitems
  private final static Map items = new HashMap();
  /**
   * Each thread's first access gets its own empty map. Items pooled in shared mode are not visible
   * here.
   */
  private final static ThreadLocal threadItems = new ThreadLocal() {
    protected synchronized Object initialValue() {
      return new HashMap();
    }
  };
  /**
   * Never reset once set. pool sets inUse, and after that useThreadLocal is refused.
   */
  private static boolean threadLocalEnabled=false;
  private static boolean inUse=false;
  
  // ----------------------------------------------------------- methods --

  private StyleItemPool() {
    // disable constructor
  }
  
  /**
   * Must be called before the first pool call; afterwards it only prints a warning and leaves the
   * mode unchanged.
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
  
  public final static boolean isAvailable(String itemName){
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      if(itemMap.get(itemName)!=null){
        return true;
      } else {
        return false;
      }
    } else {
      if(items.get(itemName)!=null){
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Returns the specified style item. <br>
   * Throws an <code>InvalidArgumentException</code> if <code>key</code> is
   * null.
   *
   * @param key the name of the style item
   * @return the specified style item, or null if it's not available
   */
  public final static StyleItem get(final String key) {

    // A null key is rejected here. isAvailable and remove pass a null key straight to the map.
    if (key == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      return (StyleItem)itemMap.get(key);
    } else {
      return (StyleItem)items.get(key);
    }
  }

  /**
   * Removes a particular item from the pool.
   *
   * @param key identifies the styleitem
   * @return the item or null if it's not available
   */
  public final static StyleItem remove(String key) {
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      return (StyleItem)itemMap.remove(key);
    } else {
      return (StyleItem)items.remove(key);
    }
  }

  /**
   * Puts a new style item into the pool.<br>
   * Style item names/ids must be unique within the style item pool.
   *
   * @param item a StyleItem instance
   */
  public final static void pool(StyleItem item) {

    if (item == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      // Keyed by the item's name, so an item with the same name silently replaces the earlier one.
      itemMap.put(item.getName(), item);
    } else {
      items.put(item.getName(), item);
    }
    inUse = true;
  }

  /**
   * Returns the number of styleitems in the pool.
   *
   * @return the number of styleitems in the pool
   */
  public final static int size() {
    
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      return itemMap.size();
    } else {
      return items.size();
    }
  }
  
  /**
   * Returns a Set containing the names of the item entries.
   *
   * @return a Set contain the name of the items
   */
  public final static Set names() {
    
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      // Returns the live key set of the map, so it changes with the pool, and removing from it
      // removes items.
      return itemMap.keySet();
    } else {
      return items.keySet();
    }
  }
  
  /**
   * Removes all available items.
   */
  public final static void clear() {
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      itemMap.clear();
    } else {
      // inUse stays set, so useThreadLocal is still refused after clearing.
      items.clear();
    }
  }
  
  /**
   * Dumps all StyleItem instances.
   *
   * @param ps printstream for output
   */
  public final static void dump(final PrintStream ps) {
    
    if(threadLocalEnabled){
      Map itemMap = (Map)threadItems.get();
      ps.println("style items ==============================================");
      ps.println("count ==> " + itemMap.size());
      Iterator iter = itemMap.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object item = itemMap.get(key);
        ps.println(key.toString() + " ==> " + item.toString());
      }
    } else {
      ps.println("style items ==============================================");
      ps.println("count ==> " + items.size());
      Iterator iter = items.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object item = items.get(key);
        ps.println(key.toString() + " ==> " + item.toString());
      }
    }
  }
  
}
