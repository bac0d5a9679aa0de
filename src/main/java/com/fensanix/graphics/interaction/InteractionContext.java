package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

import java.util.Collection;
import java.util.List;

/**
 * The selection of a view or group and the mouse actions run on it. The infos handed in carry
 * the context transform of the owner's content (owner coordinates to device). Lists of
 * interactables for mouse*, getCursorID come topmost first; for hits and select(info, list)
 * they come in drawing order (topmost last).
 * <p>
 * Results of act and stopAction (also the InteractionRestrictionInfo types): 0 nothing changed,
 * 2 one interactable moved, 3 several moved, 4 a composite resized through a handle, 5 a line
 * point or segment moved, 6 several manipulated. Results of select(info, list): 0 nothing hit,
 * 1 an interactable selected, 2 one toggled off, 3 selected inside a child provider.
 */
public interface InteractionContext {

	/** Returns the selected interactables (a copy, in selection order). */
	public List getSelection();

	/** Returns the union of the selected interactables' bounding boxes, or null. */
	public Boundary getSelectionBoundingBox();

	/** Returns whether an interactable is selected. */
	public boolean hasSelection();

	/** Returns whether more than one interactable is selected. */
	public boolean hasMultiSelection();

	/** Returns whether a child provider holds a selection. */
	public boolean hasSubSelection();

	/** Returns the child providers holding a selection. */
	public List getInteractionProviders();

	/** Registers a child provider (a group added to the owner). */
	public void internalAddInteractionProvider(InteractionProvider provider);

	/** Unregisters a child provider. */
	public void internalRemoveInteractionProvider(InteractionProvider provider);

	/** Returns the current item of a selected interactable, or null. */
	public InteractionItem internalGetCurrentInteractionItemFor(BaseInteractable interactable);

	/** Makes item the current item of interactable after its descriptor was replaced, unless interactable is in fixed. */
	public void internalChangeDescriptor(BaseInteractable interactable, Collection fixed,
			InteractionDescriptor descriptor, InteractionItem item);

	/** Returns 0 if nothing is hit, 1 if the topmost hit interactable is selected, 2 if not. */
	public int hits(InteractionInfo info, Collection interactables);

	/** Returns the cursor id at the info's location, or -1. */
	public int getCursorID(InteractionInfo info, Collection interactables);

	/** Selects at the info's location (see the class comment for the result). */
	public int select(InteractionInfo info, Collection interactables);

	/** Selects the interactables whose bounding box lies inside boundary; 1 if any, else 0. */
	public int select(InteractionInfo info, Collection interactables, Boundary boundary);

	/** Replaces the selection by the given interactables. */
	public void select(Collection interactables);

	/** Adds interactable to the selection; relative also sets its selected flag. */
	public void select(BaseInteractable interactable, boolean relative);

	/** Adds interactable to the selection with item as its current item. */
	public void select(BaseInteractable interactable, InteractionItem item);

	/** Clears the selection and the child providers' selections. */
	public void unselect();

	/** Removes interactable from the selection; relative also clears its selected flag. */
	public void unselect(BaseInteractable interactable, boolean relative);

	/** Unselects the given interactables. */
	public void unselect(Collection interactables);

	/** Records that the child provider holds a selection. */
	public void selectSubsequent(InteractionProvider provider);

	/** Forgets the child provider unless it still holds a selection. */
	public void unselectSubsequent(InteractionProvider provider);

	/** Mouse pressed; 1 if an interactable got it. */
	public int mouseDown(InteractionInfo info, Collection interactables);

	/** Mouse released; 1 if an interactable got it. */
	public int mouseUp(InteractionInfo info, Collection interactables);

	/** Mouse moved; sends enter and exit; 1 if over an interactable. */
	public int mouseMove(InteractionInfo info, Collection interactables);

	/** Mouse clicked; 1 if an interactable got it. */
	public int mouseClick(InteractionInfo info, Collection interactables);

	/** Prepares an action cycle. */
	public void preAction(InteractionInfo info, Collection interactables);

	/** Starts the action of the selection at the info's start location. */
	public void startAction(InteractionInfo info);

	/** Moves or resizes the selection by the mouse's travel. */
	public int act(InteractionInfo info);

	/** Like act(info), leaving the interactables in fixed unchanged. */
	public int act(InteractionInfo info, Collection fixed);

	/** Applies the final location to the whole selection and ends the action. */
	public int stopAction(InteractionInfo info);

	/** Finishes the action cycle. */
	public int postAction(InteractionInfo info, Collection interactables);

	/** Returns true between startAction and stopAction. */
	public boolean isInteractionStarted();

	/** Draws the drawable items (handles) of the selected interactables. */
	public void paint(Renderer renderer, Device device, Transform2D contextTransform);
}
