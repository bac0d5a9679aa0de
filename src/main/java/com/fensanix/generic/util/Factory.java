package com.fensanix.generic.util;

/**
 * Finds the class name of a factory implementation.
 */
public class Factory
{
	/**
	 * Returns the class name set in the system property named factoryKey (for example
	 * -Dcom.fensanix.composite.CompositeFactory=my.Factory), otherwise defaultName.
	 */
	public String findFactory(String factoryKey, String defaultName)
	{
		String name = null;
		try {
			// getProperty may throw SecurityException under a security manager; in that case the
			// default is used.
			name = System.getProperty(factoryKey);
		} catch (SecurityException e) {
			// no access to the properties: use the default
		}
		// A blank property counts as unset, and surrounding spaces are dropped.
		if (name != null && name.trim().length() > 0) {
			return name.trim();
		}
		return defaultName;
	}
}
