/*
 * Caches CoordinateSystem objects in a static HashMap keyed by the exact description string. parse
 * returns the cached object when one exists. Otherwise it splits the description into x and y
 * scale texts, parses each through ScalePool and caches the new system. Every caller gets the same
 * shared instance for a given string. Strings that differ only in spacing are cached separately.
 */
package com.fensanix.composite.coordinate;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides methods to parse and store and reuse coordinate systems
 * that are described by a string.
 * 
 * <p>Values are stored in a hashmap using their string description as key.
 *
 */
public final class CoordinateSystemPool {

	private final static Map systems;

	static {
		systems = new HashMap();
	}
	
	private CoordinateSystemPool() {
		// empty
	}

	public static CoordinateSystem parse(String csDesc) 
	throws CoordinateSystemParseException{
		
		Scale sX, sY;
		
		if (csDesc == null) throw new CoordinateSystemParseException(
			"cannot parse coordinate system description. reason : description is null");
			
		// The lookup runs before any validation, so a cached string skips all format checks.
		CoordinateSystem retval = lookup(csDesc);
		if (retval != null) {
			return retval;	
		}

		int posScaleXValue = csDesc.indexOf("x=");
		int posComma = csDesc.indexOf(',');
		if (posScaleXValue < 0) throw new CoordinateSystemParseException(
			"cannot parse coordinate system description[" + csDesc +
			". reason :" + " missing scale for x axis");
		if (posComma <= 0) throw new CoordinateSystemParseException(
			"cannot parse coordinate system description[" + csDesc +
			". reason :" + " illegal format");
		// The x scale text runs from after "x=" to the first comma, and the y text runs from after
		// "y=" to the end. For "x=A,y=B" this yields "A" and "B". Because the cut is at the first
		// comma, the x scale text can never contain a comma.
		String scaleXDesc = csDesc.substring(posScaleXValue+2, posComma);
		
		int posScaleYValue = csDesc.indexOf("y=");
		// A description that starts with "y=" is rejected, just as one that has no "y=".
		if (posScaleYValue <= 0) throw new CoordinateSystemParseException(
			"cannot parse coordinate system description[" + csDesc +
			". reason :" + " missing scale for y axis");
		String scaleYDesc = csDesc.substring(posScaleYValue+2, csDesc.length());
		
		try {
			sX = ScalePool.parse(scaleXDesc);
		} catch (ScaleParseException e) {
			// The message from ScaleParseException is kept inside the new message.
			throw new CoordinateSystemParseException(
				"cannot parse coordinate system description[" + csDesc +
				". reason :" + " error while parsing scale for x axis" +
				"[" + e.getMessage() + "]");
		}

		try {
			sY = ScalePool.parse(scaleYDesc);
		} catch (ScaleParseException e) {
			throw new CoordinateSystemParseException(
				"cannot parse coordinate system description[" + csDesc +
				". reason :" + " error while parsing scale for y axis" +
				"[" + e.getMessage() + "]");
		}
				
		retval = new CoordinateSystem(sX, sY);
		
		// Only successful parses are cached, so a failing description is parsed again on every
		// call.
		store(csDesc, retval);
		
		return retval;
	}

	public final static int size() {
		return systems.size();
	}

	public final static void clear() {
		// After clearing, parse builds new instances, which are no longer identical to the ones
		// returned earlier.
		systems.clear();
	}

	private final static CoordinateSystem lookup(String csDesc) {
		return (CoordinateSystem)systems.get(csDesc);
	}

	private final static void store(String csDesc, CoordinateSystem coordinateSystem) {
		systems.put(csDesc, coordinateSystem);
	}
	
	public final static void dump(PrintStream output) {
		output.println("coordinate systems =======================================");
		output.println("count ==> " + systems.size());
		Iterator it = systems.keySet().iterator();
		// Each cached entry is printed as its description, followed by the coordinate system's
		// toString output.
		while (it.hasNext()) {
			Object key = it.next();
			Object entry = systems.get(key); 
			output.println(key.toString() + 
					" ==> " + entry.toString());
		}
	}

}
