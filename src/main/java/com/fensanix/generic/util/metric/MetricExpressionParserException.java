package com.fensanix.generic.util.metric;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a text is not a length such as "5cm".
 */
public class MetricExpressionParserException extends StaticException
{
	/**
	 * @param message what could not be parsed
	 */
	public MetricExpressionParserException(String message)
	{
		// The message names the text that could not be parsed.
		super(message);
	}
}
