package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Boundary;

import java.util.List;

/**
 * A container that runs interactions on its content (a view, a group): it keeps a selection
 * and the current interaction item of each selected interactable, knows which of its child
 * providers hold a selection of their own (sub-selection), and takes the mouse steps. Each
 * ...At method gets an info whose context transform maps the provider's parent space to device
 * coordinates; the provider adds its own transform before handing the info to its content.
 */
public interface InteractionProvider {

	/** Returns the cursor id for the info's location. */
	public int getCursorID(InteractionInfo interactionInfo);

	/** Returns 0 if nothing is hit at the info's location, 1 if a selected and 2 if an unselected interactable is hit. */
	public int hitsAt(InteractionInfo interactionInfo);

	/** Returns the bounding box of the selection, or null. */
	public Boundary getSelectionBoundingBox();

	/** Returns whether the provider has selected interactables of its own. */
	public boolean hasSelection();

	/** Returns whether more than one interactable is selected. */
	public boolean hasMultiSelection();

	/** Returns the selected interactables (a copy). */
	public List getSelection();

	/** Replaces the selection by the given interactables. */
	public void setSelection(List selection);

	/** Returns whether a child provider holds a selection. */
	public boolean hasSubSelection();

	/** Leaves the interactable out of the current interaction cycle. */
	public void dismissFromInteractionCycle(BaseInteractable interactable);

	/** Returns the child providers holding a selection (a copy). */
	public List getInteractionProviders();

	/** Returns the current interaction item of a selected interactable, or null. */
	public InteractionItem getCurrentInteractionItemFor(BaseInteractable interactable);

	/** Tells that the interactable's descriptor was replaced and which item is now current. */
	public void descriptorChanged(BaseInteractable interactable, InteractionDescriptor descriptor, InteractionItem item);

	/** Adds the interactable to the selection; relative true also sets its selected flag. */
	public void select(BaseInteractable interactable, boolean relative);

	/** Selects all interactables. */
	public void selectAll();

	/** Removes the interactable from the selection; relative true also clears its selected flag. */
	public void unselect(BaseInteractable interactable, boolean relative);

	/** Removes the given interactables from the selection. */
	public void unselect(List interactables);

	/** Clears the selection (also in child providers). */
	public void unselectAll();

	/** Records that the child provider holds a selection. */
	public void selectSubsequent(InteractionProvider provider);

	/** Records that the child provider holds no selection any more. */
	public void unselectSubsequent(InteractionProvider provider);

	/** Mouse button pressed; returns 1 if an interactable got it, else 0. */
	public int mouseDownAt(InteractionInfo interactionInfo);

	/** Mouse button released; returns 1 if an interactable got it, else 0. */
	public int mouseUpAt(InteractionInfo interactionInfo);

	/** Mouse moved without action; returns 1 if over an interactable, else 0. */
	public int mouseMoveAt(InteractionInfo interactionInfo);

	/** Mouse clicked; returns 1 if an interactable got it, else 0. */
	public int mouseClickAt(InteractionInfo interactionInfo);

	/** Selects at the info's location (see InteractionContext.select(InteractionInfo, Collection)). */
	public int selectAt(InteractionInfo interactionInfo);

	/** Selects the interactables inside the bounds; returns 1 if the selection changed, else 0. */
	public int selectContaining(InteractionInfo interactionInfo, Boundary boundary);

	/** Prepares an action (mouse down). */
	public void preAction(InteractionInfo interactionInfo);

	/** Starts an action on the selection at the info's start location. */
	public void startActionAt(InteractionInfo interactionInfo);

	/** One step of the action; returns the action result (see InteractionContext.act). */
	public int actAt(InteractionInfo interactionInfo);

	/** Ends the action; returns the action result. */
	public int stopActionAt(InteractionInfo interactionInfo);

	/** Finishes the action cycle (mouse up). */
	public int postAction(InteractionInfo interactionInfo);
}
