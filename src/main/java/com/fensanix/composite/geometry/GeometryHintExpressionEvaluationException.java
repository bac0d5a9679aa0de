/*
 * Exception type that only carries a message, which it passes unchanged to StaticException.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.StaticException;

public class GeometryHintExpressionEvaluationException extends StaticException
{

  public GeometryHintExpressionEvaluationException(String message)
  {
    super(message);
  }
}
