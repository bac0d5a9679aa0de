package com.fensanix.generic.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for arrays.
 */
public final class ArrayUtilities
{
	private ArrayUtilities()
	{
	}

	/**
	 * Splits text at any of the delimiter characters into its tokens (empty tokens are
	 * skipped); with trim each token is trimmed of surrounding white space.
	 */
	public static String[] getStringTokenArray(String text, String delimiters, boolean trim)
	{
		List tokens = new ArrayList();
		// Each character of delimiters separates tokens, and empty tokens never appear, so "a,,b"
		// gives two tokens. With trim, a token of only spaces becomes "".
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			tokens.add(trim ? token.trim() : token);
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}
}
