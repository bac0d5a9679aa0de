package com.fensanix.composite.geometry;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Pool for composite geometry descriptor.
 */
public class GeometryPool
{
	/**
	 * Shared mode: one unsynchronized map visible to all threads.
	 */
	private static final Map sharedDescriptors = new HashMap();
	
	/**
	 * Thread-local mode: each thread lazily gets its own map, so threads never see each other's
	 * descriptors.
	 */
	private static final ThreadLocal threadDescriptors = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new HashMap();
        }
    };
	
	private static boolean threadLocalEnabled = false; 
	
	/**
	 * Becomes true on the first pool call and never resets, not even after clear().
	 */
	private static boolean poolInUse = false;
	
	private GeometryPool()
    {
        // dont create
    };
    
	/**
	 * enables thread local storage of geometry descriptors. 
	 */
	public static final void useThreadLocal()
	{
		// Refused after first use, because items already pooled in the shared map would become
		// invisible under thread-local lookup.
		if ( poolInUse ) {
			System.err.println( "can't make geometry pool thread safe. reason: geometry pool is already in use" );
			
		} else {
			if ( !threadLocalEnabled ) {
				threadLocalEnabled = true;
			}
		}
	}
	
	/**
	 * checks if a geometry descriptor is available for the given key.
     */
	public static final boolean isAvailable( String key )
    {
		if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			Object obj = polMap.get( key );
			
	        // A key mapped to null counts as unavailable, the same as an absent key.
	        if ( obj != null ) {
	            return true;
	        } else {
	            return false;
	        }
		} else {
			Object obj = sharedDescriptors.get( key );
	        if ( obj != null ) {
	            return true;
	        } else {
	            return false;
	        }
		}
    }
   
	/**
	 * gets a geometry descriptor for the given key or <code>null</code>.
     */
    public static final GeometryDescriptor get( String key )
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			Object obj = polMap.get( key );
	        return (GeometryDescriptor) obj;
		} else {
			Object obj = sharedDescriptors.get( key );
	        return (GeometryDescriptor) obj;
		}
    }
   
    /**
     * puts a geometry descriptor to the pool.
     */
    public static final void pool( GeometryDescriptor bf )
    {   
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			// The key comes from the descriptor's own name, so a later descriptor with the same
			// name overwrites the earlier one.
			polMap.put( bf.getName(), bf );
		} else {
			sharedDescriptors.put( bf.getName(), bf );
		}
        // from now on the storage mode can't be switched anymore
        poolInUse = true;
    }
    
    /**
     * removes a geometry descriptor from the pool with the given name.
     */
    public static final GeometryDescriptor remove( String key )
    {
    	Object gd = null;
		
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			gd = polMap.remove( key );
		} else {
			gd = sharedDescriptors.remove( key );
		}
		
        return (GeometryDescriptor) gd;
    }
    
    /**
     * gets the number of geometry descriptors in the pool.
     */
    public static final int size()
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
	        return polMap.size();
		} else {
			return sharedDescriptors.size();
		}
    }
    
    /**
     * gets the names of the geometries in the pool.
     */
    public static final Set names()
    {
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			// A live view of the current map, not a copy; changing it changes the pool.
			Set names = polMap.keySet();
			return names;
		} else {
			Set names = sharedDescriptors.keySet();
			return names;
		}
    }
    
    /**
     * removes all geometry descriptors from the pool.
     */
    public static final void clear()
    {
    	// Clears only the current thread's map when thread-local mode is on; other threads keep
    	// their entries.
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
	    	polMap.clear();
		} else {
			sharedDescriptors.clear();
		}
    }
    
    /**
     * dumps out the contents of the pool.
     */
    public static final void dump( PrintStream out )
    {
    	// Only the calling thread's descriptors are listed in thread-local mode.
    	if ( threadLocalEnabled ) {
			HashMap polMap = (HashMap) threadDescriptors.get();
	    	
			out.println( "geometry descriptors =====================================" );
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
			out.println( "geometry descriptors =====================================" );
			out.println( "count ==> " + sharedDescriptors.size() );
			Set keys = sharedDescriptors.keySet();
			Iterator iterator = keys.iterator();
	        while ( iterator.hasNext() )
	        {
	            Object key = iterator.next(); 
	            Object value = sharedDescriptors.get( key );
	            out.println( key.toString() + " ==> " + value.toString() );
	        }
		}
    }
}
