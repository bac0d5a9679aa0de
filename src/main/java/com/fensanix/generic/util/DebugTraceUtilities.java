package com.fensanix.generic.util;

/**
 * Traces method calls and lines to standard error, indented by the current call depth.
 */
public final class DebugTraceUtilities
{
	/**
	 * The depth is shared by all threads and guarded by the class lock of the synchronized static
	 * methods.
	 */
	private static int depth;

	private DebugTraceUtilities()
	{
	}

	/**
	 * Prints a line at the current depth.
	 */
	public static synchronized void traceLine(String line)
	{
		System.err.println(Debug.makeIndent(depth) + line);
	}

	/**
	 * Prints the entry ("&gt;") or exit ("&lt;") of method on obj; entries indent the lines that
	 * follow one level deeper until the matching exit.
	 */
	public static synchronized void traceMethodCall(Object obj, String method, boolean enter)
	{
		// An exit decrements before printing so that its line aligns with the matching entry. An
		// unmatched exit never drives depth below 0.
		if (!enter && depth > 0) {
			depth--;
		}
		String name = obj == null ? "null" : obj.getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		System.err.println(Debug.makeIndent(depth) + (enter ? "> " : "< ") + name + "[" + Debug.hashcode(obj) + "]." + method);
		if (enter) {
			depth++;
		}
	}
}
