package com.fensanix.graphics;

/**
 * The saved state of a primitive (its geometry, formats and settings), taken by
 * Primitive.getState and given back by Primitive.applyState to a primitive of the same kind.
 */
public final class PrimitiveState {

	/**
	 * Only code in this package can reach the snapshot, through getSnapshot.
	 */
	private final Primitive snapshot;

	PrimitiveState(Primitive snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * Returns the unchanged copy of the primitive the state was taken from.
	 */
	Primitive getSnapshot() {
		return snapshot;
	}
}
