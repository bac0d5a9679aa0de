/*
 * Joins line, composite, group and view veto listeners into one registrable type.
 */
package com.fensanix.composite.event;

public interface VetoableEventMediatorListener extends VetoableCompositeLineListener,
    VetoableCompositeListener, VetoableCompositeGroupListener,
    VetoableCompositeViewListener
{
}
