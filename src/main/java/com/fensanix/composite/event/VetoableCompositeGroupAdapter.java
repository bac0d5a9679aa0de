/*
 * Empty adapter for the group veto listener, which declares no methods.
 */
package com.fensanix.composite.event;

public class VetoableCompositeGroupAdapter implements VetoableCompositeGroupListener
{
}
