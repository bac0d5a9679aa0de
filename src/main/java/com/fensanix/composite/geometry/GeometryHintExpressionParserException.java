/*
 * Signals a syntax error or an unresolvable parameter while parsing a hint expression.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.StaticException;

public class GeometryHintExpressionParserException extends StaticException {

	public GeometryHintExpressionParserException(String explanation) {
		super(explanation);
	}


}
