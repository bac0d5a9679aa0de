package com.fensanix.generic.attribute.meta;

/**
 * Describes the type of an attribute.
 */
public interface AttributeType
{
}
