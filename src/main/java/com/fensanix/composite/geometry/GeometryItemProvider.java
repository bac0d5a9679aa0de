/*
 * Contract for supplying a list of extra geometry items for a composite.
 */
package com.fensanix.composite.geometry;

import com.fensanix.composite.Composite;

import java.util.List;

public interface GeometryItemProvider
{
    public List getAdditionalItemsFor( Composite composite );
}
