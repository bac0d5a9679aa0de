/*
 * Keeps geometry items by name in a static registry. The registry is one map shared by the whole
 * process or, after useThreadLocal, a separate HashMap for each thread. Every operation checks
 * threadLocalEnabled to pick the map, so the mode has to be chosen before any item is stored. The
 * first pool call sets poolInUse, and any later useThreadLocal call only prints to standard error
 * and leaves shared mode in place. In thread-local mode each thread sees only the items it pooled
 * itself.
 */
package com.fensanix.composite.geometry;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GeometryItemPool
{
	/**
	 * Used only while threadLocalEnabled is false.
	 */
	private static final Map sharedItems = new HashMap();
	
	/**
	 * initialValue gives each thread its own empty HashMap on that thread's first get.
	 */
	private static final ThreadLocal threadItems = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new HashMap();
        }
    };
	
	private static boolean threadLocalEnabled = false; 
	
	/**
	 * Set only by pool and never reset, not even by clear; get, isAvailable and remove leave it
	 * unchanged.
	 */
	private static boolean poolInUse = false;
	
	private GeometryItemPool()
    {
        // dont create
    }
    
	/**
	 * Has no effect once an item has been pooled, and calling it twice is harmless. Nothing
	 * switches back to shared mode.
	 */
	public static final void useThreadLocal()
	{
		if ( poolInUse ) {
			System.err.println( "can't make geometry item pool thread safe. reason: geometry item pool is already in use" );
		} else {
			if ( !threadLocalEnabled ) {
				threadLocalEnabled = true;
			}
		}
	}
	
	public static final boolean isAvailable( String key )
    {
		if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			Object obj = polMap.get( key );
			if ( obj != null ) {
				return true;
			} else {
				return false;
			}
			
		} else {
			Object obj = sharedItems.get( key );
	        if ( obj != null ) {
	            return true;
	        } else {
	            return false;
	        }
		}
    }
   
    public static final GeometryItem get( String key )
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			GeometryItem obj = (GeometryItem) polMap.get( key );
	        return obj;
		} else {
			Object obj = sharedItems.get( key );
	        return (GeometryItem) obj;
		}
    }
   
    /**
     * The item's name is the key, so pooling a second item with the same name replaces the first.
     */
    public static final void pool( GeometryItem bf )
    {   
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			polMap.put( bf.getName(), bf );
		} else {
			sharedItems.put( bf.getName(), bf );
		}
    	
        // from now on the storage mode can't be switched anymore
        poolInUse = true;
    }
    
    public static final GeometryItem remove( String key )
    {
    	Object gd = null;
		
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			gd = polMap.remove( key );
		} else {
			gd = sharedItems.remove( key );
		}
		
        return (GeometryItem) gd;
    }
    
    public static final int size()
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
	    	
	        return polMap.size();
		} else {
			return sharedItems.size();
		}
    }
    
    public static final void clear()
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
	    	polMap.clear();
		} else {
			sharedItems.clear();
		}    	
    }
    
    /**
     * Returns the map's live key set, so it reflects later pool, remove and clear calls on the
     * same map.
     */
    public static final Set names()
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			Set names = polMap.keySet();
			return names;
		} else {
			Set names = sharedItems.keySet();
			return names;
		}
    }
    
    /**
     * Prints a header, the entry count and one "key ==> value" line per entry, using each entry's
     * toString.
     */
    public static final void dump( PrintStream out )
    {
        if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadItems.get();
			
			out.println( "geometry items ===========================================" );
			out.println( "count ==> " + polMap.size() );
			Set keys = polMap.keySet();
			Iterator iterator = keys.iterator();
			while ( iterator.hasNext() )
	        {
	            Object key = iterator.next(); 
	            Object value = polMap.get( key );
	            out.println( key.toString() + " ==> " + value.toString() );
			}
		} else {
			out.println( "geometry items ===========================================" );
			out.println( "count ==> " + sharedItems.size() );
			Set keys = sharedItems.keySet();
			Iterator iterator = keys.iterator();
			while ( iterator.hasNext() )
	        {
	            Object key = iterator.next(); 
	            Object value = sharedItems.get( key );
	            out.println( key.toString() + " ==> " + value.toString() );
	        }
		}
    }
}
