/*
 * Callback interface whose single method receives each table selection event.
 */
package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;

/**
 * Interface for the listener.
 *
 *
 */

public interface CompositeTableSelectionListener extends EventListenerTag {
	void tableSelectionChanged(CompositeTableSelectionEvent e);
}
