/*
 * Empty adapter for the view veto listener, which declares no methods.
 */
package com.fensanix.composite.event;

public class VetoableCompositeViewAdapter implements VetoableCompositeViewListener
{
}
