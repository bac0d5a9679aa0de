/*
 * Joins table selection listeners into a tree of two-listener nodes, so one reference can stand
 * for several. combine adds a listener and separate removes one, each returning the listener to
 * keep next, which may be a new node, an argument or null.
 */
package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

/**
 * Multiplexer forwarding table selection events to two listeners.
 * 
 */
public class CompositeTableSelectionMultiplexer extends EventMultiplexer
        implements CompositeTableSelectionListener {
    /**
     * Public, unlike the table model node, so a node can also be built without going through the
     * null checks in combine.
     */
    public CompositeTableSelectionMultiplexer(CompositeTableSelectionListener l1,
            CompositeTableSelectionListener l2) {
        super(l1, l2);
    }

    public static CompositeTableSelectionListener combine(CompositeTableSelectionListener a,
            CompositeTableSelectionListener b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        return new CompositeTableSelectionMultiplexer(a, b);
    }

    public static CompositeTableSelectionListener separate(CompositeTableSelectionListener l,
            CompositeTableSelectionListener oldl) {
        // separate(x, x) gives null, since nothing is left once the only listener is removed.
        if ((l == oldl) || (l == null)) {
            return null;
        }
        if (l instanceof CompositeTableSelectionMultiplexer) {
            return ((CompositeTableSelectionMultiplexer) l).withoutListener(oldl);
        } else {
            // A plain listener other than oldl is kept unchanged.
            return l;
        }
    }

    /**
     * The calls run in order, so an exception from the first skips the second.
     */
    public void tableSelectionChanged(CompositeTableSelectionEvent e) {
        ((CompositeTableSelectionListener) a()).tableSelectionChanged(e);
        ((CompositeTableSelectionListener) b()).tableSelectionChanged(e);
    }

    private CompositeTableSelectionListener withoutListener(CompositeTableSelectionListener oldl) {
        if (a() == oldl) {
            return (CompositeTableSelectionListener) b();
        } else if (b() == oldl) {
            return (CompositeTableSelectionListener) a();
        } else {
            CompositeTableSelectionListener a2 = (CompositeTableSelectionListener) separate(
                    (EventListenerTag) a(), (EventListenerTag) oldl);
            CompositeTableSelectionListener b2 = (CompositeTableSelectionListener) separate(
                    (EventListenerTag) b(), (EventListenerTag) oldl);
            // Returning this when neither branch changed avoids building a new node.
            if ((a2 == a()) && (b2 == b())) {
                return this;
            } else {
                return combine(a2, b2);
            }
        }
    }

}
