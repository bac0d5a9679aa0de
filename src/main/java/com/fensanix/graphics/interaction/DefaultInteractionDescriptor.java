package com.fensanix.graphics.interaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An interaction descriptor over a list of items with the move item given by its index
 * (for a rectangular composite: the handles first, then its rectangle item as move item).
 */
public class DefaultInteractionDescriptor implements InteractionDescriptor {

	private final List items;
	private final int moveItemIndex;

	/**
	 * Creates a descriptor of the items (copied list) whose item at moveItemIndex is the move
	 * item; an index outside the list means no move item.
	 */
	public DefaultInteractionDescriptor(List items, int moveItemIndex) {
		// The list is copied, so later changes to the caller's list change neither the items nor
		// what moveItemIndex points at.
		this.items = new ArrayList(items);
		this.moveItemIndex = moveItemIndex;
	}

	/** Returns the number of items. */
	public int itemCount() {
		return items.size();
	}

	/** Returns the item at index. */
	public InteractionItem getItem(int index) {
		return (InteractionItem)items.get(index);
	}

	/** Returns the index of item (by identity), or -1. */
	public int indexOf(InteractionItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Items are matched by identity, so an equal but distinct item gives -1.
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the move item, or null. */
	public InteractionItem getMoveItem() {
		int index = indexOfMoveItem();
		return index < 0 ? null : (InteractionItem)items.get(index);
	}

	/** Returns the index of the move item, or -1. */
	public int indexOfMoveItem() {
		// The index is checked against the size on every call. Any negative or too-large index,
		// fixed at construction, gives -1, and getMoveItem then gives null.
		return moveItemIndex >= 0 && moveItemIndex < items.size() ? moveItemIndex : -1;
	}

	/** Returns an unmodifiable iterator over the items. */
	public Iterator iteratorItems() {
		return Collections.unmodifiableList(items).iterator();
	}
}
