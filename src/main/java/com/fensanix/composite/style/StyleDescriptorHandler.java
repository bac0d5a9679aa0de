/*
 * Declares how a handler decides, per composite and style descriptor, whether it styles primitives
 * or children, and builds the item-to-primitive or item-to-child maps.
 */
package com.fensanix.composite.style;

import com.fensanix.composite.Composite;

import java.util.List;
import java.util.Map;

public interface StyleDescriptorHandler {

    public boolean willHandlePrimitives(Composite composite, StyleDescriptor styleDescriptor);

    public Map createMapItem2Primitives(List styleDescriptorItems, StyleDescriptor styleDescriptor);

    public boolean willHandleChildren(Composite composite, StyleDescriptor styleDescriptor);

    public Map createMapItem2Children(List styleDescriptorItems, StyleDescriptor styleDescriptor);
}
