/*
 * Carries only a reason message, passed to StaticException, about an unsupported geometry.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.StaticException;

public class GeometryNotSupportedException extends StaticException
{
    public GeometryNotSupportedException( String reason )
    {
        super( reason );
    }
}
