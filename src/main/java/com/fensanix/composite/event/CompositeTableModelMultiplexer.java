/*
 * Joins table model listeners into a tree of two-listener nodes, so one reference can stand for
 * several. combine adds a listener and separate takes one out, each returning the listener to keep
 * next: a new node, one of its arguments, or null.
 */
package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

/**
 * Multiplexer forwarding table model events to two listeners.
 * 
 */
public class CompositeTableModelMultiplexer extends EventMultiplexer implements
        CompositeTableModelListener {
    /**
     * Private, so nodes come only from combine, which passes two non-null listeners.
     */
    private CompositeTableModelMultiplexer(CompositeTableModelListener listener1,
            CompositeTableModelListener listener2) {
        super(listener1, listener2);
    } 
    
    /**
     * Either side null returns the other, so combine(null, x) is just x and no node wraps a null.
     */
    public static CompositeTableModelListener combine(CompositeTableModelListener a, 
    		CompositeTableModelListener b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        } else {
            return new CompositeTableModelMultiplexer(a, b);
        }
    }

    public static CompositeTableModelListener separate(CompositeTableModelListener l,
            CompositeTableModelListener oldl) {
        // Removing the listener itself, or removing from nothing, leaves null.
        if ((l == oldl) || (l == null)) {
            return null;
        } else if (l instanceof CompositeTableModelMultiplexer) {
            return ((CompositeTableModelMultiplexer) l).withoutListener(oldl);
        } else {
            // A plain listener other than oldl stays as it is.
            return l;
        }
    }

    private CompositeTableModelListener withoutListener(CompositeTableModelListener oldl) {
        if (a() == oldl) {
            return (CompositeTableModelListener) b();
        } else if (b() == oldl) {
            return (CompositeTableModelListener) a();
        } else {
            CompositeTableModelListener a2 = (CompositeTableModelListener) separate(
                    (EventListenerTag) a(), (EventListenerTag) oldl);
            CompositeTableModelListener b2 = (CompositeTableModelListener) separate(
                    (EventListenerTag) b(), (EventListenerTag) oldl);
            // If neither branch changed, the same node is returned rather than a new one.
            if ((a2 == a()) && (b2 == b())) {
                return this;
            }
            return combine(a2, b2);
        }
    }
    
    /**
     * The two calls run in order, so an exception from the first skips the second.
     */
    public void tableModelChanged(CompositeTableModelEvent e) {
        ((CompositeTableModelListener) a()).tableModelChanged(e);
        ((CompositeTableModelListener) b()).tableModelChanged(e);
    }
}
