package com.fensanix.composite.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Format;
import com.fensanix.graphics.FormatUtilities;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>FormatIDMap</code> manages format id's for export and reconstruction.
 *
 */
public final class FormatIDMap {

  // ------------------------------------------------- class attributes --
  // format id prefix' //////////////////////////////////////////////////
  public final static String        idPrefixMarker              = "marker";
  /**
   * Ids are formed as prefix plus a number, and readFormats picks the format type by the name's
   * prefix, so a prefix must not start with another prefix.
   */
  public final static String        idPrefixPaint               = "paint";
  public final static String        idPrefixStroke              = "stroke";
  public final static String        idPrefixFont                = "font";

  // class attributes ///////////////////////////////////////////////////
  private static Map formatToId = new HashMap();
  /**
   * Once useThreadLocal has switched modes, these shared maps are bypassed and each thread uses
   * its own pair of maps.
   */
  private static Map idToFormat = new HashMap();
  
  // per thread: [0] format to id, [1] id to format
  private final static ThreadLocal threadMaps = new ThreadLocal() {
    // Each thread's first access gets two empty maps: index 0 maps a format to its id, index 1
    // maps an id to its format.
    protected synchronized Object initialValue() {
      Object[] values = new Object[2];
      values[0] = new HashMap();
      values[1] = new HashMap();
      return values;
    }
  };
  /**
   * Once set, this flag is never cleared, so the mode cannot be switched back to shared maps.
   */
  private static boolean threadLocalEnabled = false;
  private static boolean inUse = false;

  // --------------------------------------------------------- methods --
  
  /**
   * Hidden constructor.
   */
  private FormatIDMap() {
  }
  
  /**
   * Takes effect only before the first add; after that it prints a warning and leaves the mode
   * unchanged. Maps already filled in shared mode are not moved into the per-thread maps.
   */
  public final static void useThreadLocal() {
    if (inUse) {
      System.err
          .println("can't make image pool thread safe. "
              + "reason: image pool is already in use");
    } else {
      if (!threadLocalEnabled) {
        threadLocalEnabled=true;
      }
    }
  }

  
  /**
   * Adds a format to this map.
   *
   * @param format a Format instance
   * @param id     the associated id
   */
  public static final void addFormat(final Format format, final String id) {
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[0];
      map.put(format, id);
    } else {
      formatToId.put(format, id);
    }
    // Marks the map as used, so any later useThreadLocal call is refused.
    inUse = true;
  }
  
  
  /**
   * Adds a format to this map.
   *
   * @param id     the associated id
   * @param format a Format instance
   */
  public static final void addIdFormat(
      final String id, 
      final Format format) {
    
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[1];
      map.put(id, format);
    } else {
      idToFormat.put(id, format);
    }
    // Marks the map as used, so any later useThreadLocal call is refused.
    inUse = true;
  }
  
  /**
   * Returns the id of a given Format.<br>
   * If the format is not yet mapped it is added with a new id.
   *
   * @param format a Format instance
   * @return the format's id
   */
  public static final String getId(final Format format) {
    String id = null;
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[0];
      id=(String)map.get(format);
    } else {
      id=(String)formatToId.get(format);
    }
    // A format that has not been seen yet gets an id now, so getId never returns null, but it does
    // grow the map.
    if (id == null) {
      id = createId(format);
      addFormat(format, id);
    }
    return id;
  }
  
  /**
   * Returns the Format with the given id.
   *
   * @param id the Format's id
   * @return the Format instance
   */
  public static final Format getFormat(final String id) {
    Format format=null;
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[1];
      format=(Format)map.get(id);
    } else {
      format=(Format)idToFormat.get(id);
    }
    return format;
  }
  
  /**
   * Iterates only the format-to-id direction. Formats read through readFormats are added to the
   * id-to-format map and so never appear here.
   */
  public static final Iterator keyIterator() {
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[0];
      return map.keySet().iterator();
    } else {
      return formatToId.keySet().iterator();
    }
  }
  
  /**
   * Shared mode swaps in new maps instead of clearing them, so iterators already handed out still
   * walk the old contents. inUse stays set.
   */
  public static final void clear(){
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map idMap = (Map)maps[1];
      Map formatMap = (Map)maps[0];
      idMap.clear();
      formatMap.clear();
    } else {
      idToFormat = new HashMap();
      formatToId = new HashMap();
    }
  }
  
  /**
   * Add all formats of this pool to the given <code>AttributeList</code>.
   *
   * @param list an AttributeList instance
   * 
   * @throws AttributeException  if an attribute exception occurs
   * @throws ConstraintViolationException if a constraint violation occurs
   * @throws SerializeException if a serialize error occurs
   */
  public final static void addFormats(final AttributeList list)
  throws AttributeException, ConstraintViolationException, SerializeException {
    
    final Iterator iter = keyIterator();
    
    while (iter.hasNext()) {
      final Format format = (Format) iter.next();
      // Every key already has an id here, so this lookup never adds an entry while the loop is
      // iterating.
      final String id = FormatIDMap.getId(format);
      final AttributeSet set = FormatUtilities.getAttributeSetFromFormat(format);
      list.add(AttributeFactory.newInstance().newAttribute(id, set));
    }
  }
  
  /**
   * Create formats from the given <code>AttributeList</code> and
   * add them to this pool.
   *
   * @param list an AttributeList instance
   * 
   * @throws BuildException if a build exception occurs
   */
  public static final void readFormats(final AttributeList list)
  throws BuildException {
    
    final Iterator iter = list.iterator();
    
    while (iter.hasNext()) {
      final Attribute attr = (Attribute) iter.next();
      final AttributeSet set = (AttributeSet) attr.getValue();
      Format format = null;
      final String name = attr.getName();
      // The prefix decides the format type. A name with an unknown prefix stops the whole read,
      // and formats added before it stay in the map.
      if (name.startsWith(idPrefixFont)) {
        format = FormatUtilities.createFontFormat(set);
      } else if (name.startsWith(idPrefixMarker)) {
        format = FormatUtilities.createMarkerFormat(set);
      } else if (name.startsWith(idPrefixPaint)) {
        format = FormatUtilities.createPaintFormat(set);
      } else if (name.startsWith(idPrefixStroke)) {
        format = FormatUtilities.createStrokeFormat(set);
      } else {
        throw new InvalidArgumentException("Cannot create Format from the "
            + "set.\n" + set);
      }
      // Entries are keyed by the name as read, so a duplicate name replaces the earlier format.
      addIdFormat(name, format);
    }
  }
  
  /**
   * Return a new Id for the given Format instance.<br>
   * The id consists of a prefix and an increasing number.
   *
   * @param format a Format instance
   * @return the newly created id
   */
  private static final String createId(final Format format) {
    String prefix = null;
    // Order matters only if a format is an instance of more than one of these types; the first
    // match wins.
    if (format instanceof MarkerFormat) {
      prefix = idPrefixMarker;
    } else if (format instanceof FontFormat) {
      prefix = idPrefixFont;
    } else if (format instanceof PaintFormat) {
      prefix = idPrefixPaint;
    } else if (format instanceof StrokeFormat) {
      prefix = idPrefixStroke;
    } else {
      throw new InvalidArgumentException("Invalid Format type. ->" + format);
    }
    if(threadLocalEnabled){
      Object[] maps=(Object[])threadMaps.get();
      Map map=(Map)maps[0];
      // The number is the map size plus one. For example, with three formats mapped, the next
      // marker gets "marker4". The count covers all types together, and after clear the numbering
      // starts again at 1.
      return prefix+(map.size() + 1);
    } else {
      return prefix+(formatToId.size() + 1);
    }
  }

}
