package com.fensanix.generic.attribute;

/**
 * Marks a renderer that an application supplies for attribute values of its own kind.
 */
public interface CustomAttributeRenderer
{
}
