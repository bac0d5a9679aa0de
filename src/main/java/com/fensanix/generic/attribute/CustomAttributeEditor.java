package com.fensanix.generic.attribute;

/**
 * Marks an editor that an application supplies for attribute values of its own kind.
 */
public interface CustomAttributeEditor
{
}
