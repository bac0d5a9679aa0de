/*
 * Supplies one shared factory, created on the first getInstance call by loading the class named by
 * className through reflection. The RAM factory is used as fallback if loading or instantiation
 * fails.
 */
package com.fensanix.composite.util;

public abstract class RepaintBufferFactory 
{
	public abstract RepaintBuffer newRepaintBuffer(int width, int height, Object ghostRenderingContext);
	
	public abstract RepaintBuffer newRepaintBuffer(int width, int height, Object ghostRenderingContext, Object buffer);
	
	private static RepaintBufferFactory instance;
	static private String className = "com.fensanix.composite.util.RamRepaintBufferFactory";
	
	protected RepaintBufferFactory()
	{
	}

	public static final RepaintBufferFactory getInstance()
	{
		if(instance != null) {
			return instance;
		}
		try {
			Class classInstance = Class.forName(className);
			Object o = classInstance.newInstance();
			instance = (RepaintBufferFactory)o;
		}
		catch(Exception ex) {
			// the factory named is not available: the RAM buffers
			instance = new RamRepaintBufferFactory();
		}
		return instance;
	}
	
	static {
		// Runs after the field initializers, so it replaces the default class name according to
		// the java.version system property.
		try {
			String version = System.getProperty("java.version");
			if(version != null && version.startsWith("1.3")) {
				className = "com.fensanix.composite.util.RamRepaintBufferFactory";
			}
			else {
				className = "com.fensanix.composite.util.VRamRepaintBufferFactory";
			}
		}
		catch(Exception ex) {
		}
	}	
}
