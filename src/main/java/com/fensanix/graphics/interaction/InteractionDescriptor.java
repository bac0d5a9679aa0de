package com.fensanix.graphics.interaction;

import java.util.Iterator;

/**
 * The interaction items of an interactable in hit-test order, one of them the move item (the
 * item that moves the interactable as a whole).
 */
public interface InteractionDescriptor {

	/** Returns the number of items. */
	public int itemCount();

	/** Returns the item at index. */
	public InteractionItem getItem(int index);

	/** Returns the index of item, or -1. */
	public int indexOf(InteractionItem item);

	/** Returns the move item, or null if the interactable cannot be moved as a whole. */
	public InteractionItem getMoveItem();

	/** Returns the index of the move item, or -1. */
	public int indexOfMoveItem();

	/** Returns an iterator over the items in hit-test order. */
	public Iterator iteratorItems();
}
