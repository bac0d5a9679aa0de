/*
 * Carries only a reason message, passed to StaticException, about a geometry item that could not
 * be created.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.StaticException;

public class GeometryItemCreationException extends StaticException
{
    public GeometryItemCreationException( String reason )
    {
        super( reason );
    }
}
