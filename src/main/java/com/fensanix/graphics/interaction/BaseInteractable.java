package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Boundary;

/**
 * What an interaction context needs of anything it selects, moves or resizes (composites and
 * lines): its bounding box, its selection state and flags, its interaction descriptor, the
 * mouse notifications, and the action steps. Action types: 0 for a manipulation through a
 * handle (resize, line point), any other value (3) for a move through the move item.
 */
public interface BaseInteractable {

	/** Returns the bounding box in the container's coordinates. */
	public Boundary getBoundingBox();

	/** Returns whether this is selected. */
	public boolean isSelected();

	/** Selects or unselects this and updates its containers. */
	public void setSelected(boolean selected);

	/** Changes only the selection flag (with its events), not the containers. */
	public void internalSetSelected(boolean selected);

	/** Returns whether this can be selected. */
	public boolean isSelectable();

	/** Sets whether this can be selected. */
	public void setSelectable(boolean selectable);

	/** Enables or disables selection internally (on top of isSelectable). */
	public void internalEnableSelection(boolean state);

	/** Returns whether this can be moved. */
	public boolean isMovable();

	/** Sets whether this can be moved. */
	public void setMovable(boolean movable);

	/** Returns the move item of the descriptor. */
	public InteractionItem getMoveItem();

	/** Returns the interaction descriptor. */
	public InteractionDescriptor getInteractionDescriptor();

	/** Notifies that the mouse entered this. */
	public void mouseEnter(InteractionInfo interactionInfo);

	/** Notifies that the mouse left this. */
	public void mouseExit(InteractionInfo interactionInfo);

	/** Notifies a mouse button press on this. */
	public void mouseDown(InteractionInfo interactionInfo);

	/** Notifies a mouse button release on this. */
	public void mouseUp(InteractionInfo interactionInfo);

	/** Notifies a mouse click on this. */
	public void mouseClick(InteractionInfo interactionInfo);

	/** Returns the first item hit at the info's location, or null. */
	public InteractionItem hits(InteractionInfo interactionInfo);

	/** Selects this if an item is hit at the info's location (unselects it otherwise) and returns that item, or null. */
	public InteractionItem select(InteractionInfo interactionInfo);

	/** Returns the first item hit at the info's location if this is selectable, or null. */
	public InteractionItem internalSelect(InteractionInfo interactionInfo);

	/** Called once before an action of the given type; false refuses the action. */
	public boolean startAction(InteractionInfo interactionInfo, int actionType);

	/** Called before each act step; false skips the step. */
	public boolean preActing(InteractionInfo interactionInfo, int actionType);

	/** Called after each act step. */
	public void postActing(InteractionInfo interactionInfo, int actionType);

	/** Called once after the last step of an action. */
	public void stopAction(InteractionInfo interactionInfo, int actionType);
}
