package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interaction context of a view or group.
 * <p>
 * Selection: the selected interactables with their current item (the item hit when selected,
 * the move item otherwise), and the child providers holding a selection of their own. The
 * interactables change their selected flag themselves and report to their container
 * (select/unselect(interactable, false), selectSubsequent/unselectSubsequent); this context
 * only keeps the books then. When it selects or unselects by itself it goes through
 * setSelected, so the containers above learn of it too.
 * <p>
 * Action: startAction asks each selected interactable whether it takes the action (action type
 * 3 with the move item, 0 with any other item; movement and manipulation must be enabled in the
 * info) and starts its current item at the info's start location; act moves each started item
 * by the mouse's travel (preActing, item.act, the info's restriction grid, postActing);
 * stopAction does the same for all of them at the final location, then calls stopAction on
 * the interactables. Child providers with a selection get the same steps through their ...At
 * methods, unless they are acted on here themselves.
 */
public class DefaultInteractionContext implements InteractionContext {

	/**
	 * Kept in the order of selection; getCursorID checks the most recently selected first.
	 */
	private final List selection = new ArrayList();
	private final Map currentItems = new HashMap();
	/**
	 * Registered providers. subProviders holds those reported as holding a selection and may
	 * include unregistered ones; clearProviders covers both lists.
	 */
	private final List providers = new ArrayList();
	private final List subProviders = new ArrayList();
	/**
	 * Insertion-ordered, so steps and stopAction reach the interactables in the order they were
	 * started.
	 */
	private final Map acting = new LinkedHashMap();
	private boolean started;
	private BaseInteractable entered;
	/**
	 * Where the last step left off, so an item swapped in mid-action starts from there; null
	 * outside an action.
	 */
	private Transform2D lastTransform;
	private Coordinate lastLocation;

	/** One started interactable of the running action. */
	private static final class Action {
		/**
		 * Not final: internalChangeDescriptor replaces it during a running action.
		 */
		InteractionItem item;
		final int type;

		Action(InteractionItem item, int type) {
			this.item = item;
			this.type = type;
		}
	}

	/**
	 * Creates an empty context.
	 */
	public DefaultInteractionContext() {
	}

	//
	// selection state
	//

	/** Returns the selected interactables (a copy). */
	public List getSelection() {
		return new ArrayList(selection);
	}

	/** Returns the union of the selected interactables' bounding boxes, or null. */
	public Boundary getSelectionBoundingBox() {
		Boundary union = null;
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Boundary b = new Boundary(((BaseInteractable)i.next()).getBoundingBox());
			b.normalize();
			if (union == null) {
				union = b;
			} else {
				union.union(b);
			}
		}
		return union;
	}

	/** Returns whether an interactable is selected. */
	public boolean hasSelection() {
		return !selection.isEmpty();
	}

	/** Returns whether more than one interactable is selected. */
	public boolean hasMultiSelection() {
		return selection.size() > 1;
	}

	/** Returns whether a child provider holds a selection. */
	public boolean hasSubSelection() {
		// Asks each provider again rather than trusting subProviders, since a provider may lose
		// its selection without reporting.
		return !getInteractionProviders().isEmpty();
	}

	/** Returns the child providers holding a selection. */
	public List getInteractionProviders() {
		List result = new ArrayList();
		for (Iterator i = subProviders.iterator(); i.hasNext();) {
			InteractionProvider p = (InteractionProvider)i.next();
			if (holdsSelection(p)) {
				result.add(p);
			}
		}
		return result;
	}

	/** Registers a child provider. */
	public void internalAddInteractionProvider(InteractionProvider provider) {
		if (!providers.contains(provider)) {
			providers.add(provider);
		}
	}

	/** Unregisters a child provider and forgets its sub-selection. */
	public void internalRemoveInteractionProvider(InteractionProvider provider) {
		providers.remove(provider);
		subProviders.remove(provider);
	}

	/** Returns the current item of a selected interactable, or null. */
	public InteractionItem internalGetCurrentInteractionItemFor(BaseInteractable interactable) {
		return (InteractionItem)currentItems.get(interactable);
	}

	/**
	 * Makes item the current item of a selected interactable whose descriptor was replaced; a
	 * running action goes on with the new item from the last location. Ignored for
	 * interactables in fixed (their descriptor changes are abandoned while they are fixed).
	 */
	public void internalChangeDescriptor(BaseInteractable interactable, Collection fixed,
			InteractionDescriptor descriptor, InteractionItem item) {
		// Fixed interactables keep their old item, in currentItems as well.
		if (fixed != null && fixed.contains(interactable)) {
			return;
		}
		if (!selection.contains(interactable)) {
			return;
		}
		InteractionItem old = (InteractionItem)currentItems.put(interactable, item);
		Action action = (Action)acting.get(interactable);
		// The old item is stopped before the new one starts, so only one item acts for an
		// interactable. The new item starts at the last location, so its travel counts from the
		// swap, not from where the drag began.
		if (action != null && old != item) {
			if (old != null) {
				old.stopAction();
			}
			action.item = item;
			if (item != null && lastLocation != null) {
				item.startAction(lastTransform, lastLocation.components[0], lastLocation.components[1]);
			}
		}
	}

	//
	// hit tests
	//

	/** Returns 0 if nothing is hit, 1 if the topmost hit interactable (or one inside it) is selected, 2 if not. */
	public int hits(InteractionInfo info, Collection interactables) {
		List list = new ArrayList(interactables);
		// Scanning from the end checks the last drawn, and so the topmost, first.
		for (int i = list.size() - 1; i >= 0; i--) {
			BaseInteractable bi = (BaseInteractable)list.get(i);
			if (bi.hits(info) == null) {
				continue;
			}
			if (bi instanceof InteractionProvider) {
				int inner = ((InteractionProvider)bi).hitsAt(info);
				// A selected hit inside the provider counts as selected even if the provider
				// itself is not; otherwise its own flag decides.
				if (inner == 1) {
					return 1;
				}
			}
			return bi.isSelected() ? 1 : 2;
		}
		return 0;
	}

	/**
	 * Returns the cursor of a selected interactable's item under the mouse (handles first), else
	 * the one a child provider reports, else the move item cursor of the topmost interactable hit,
	 * else -1.
	 */
	public int getCursorID(InteractionInfo info, Collection interactables) {
		Transform2D t = info.getContextTransform();
		int x = info.getLocation().components[0];
		int y = info.getLocation().components[1];
		// Handles of selected interactables win over whatever lies on top of them.
		for (int i = selection.size() - 1; i >= 0; i--) {
			BaseInteractable bi = (BaseInteractable)selection.get(i);
			for (Iterator items = bi.getInteractionDescriptor().iteratorItems(); items.hasNext();) {
				InteractionItem item = (InteractionItem)items.next();
				if (item.hits(t, x, y)) {
					return item.getCursorID();
				}
			}
		}
		BaseInteractable bi = topmost(info, interactables);
		if (bi == null) {
			return -1;
		}
		if (bi instanceof InteractionProvider) {
			int cursor = ((InteractionProvider)bi).getCursorID(info);
			if (cursor != -1) {
				return cursor;
			}
		}
		InteractionItem move = bi.getMoveItem();
		return move != null ? move.getCursorID() : -1;
	}

	//
	// selection
	//

	/**
	 * Selects at the info's location: the topmost interactable hit (lists come in drawing order).
	 * A child provider hit is first asked to select inside itself (result 3). Without the
	 * toggle-selection modifier a newly selected interactable replaces the selection (a click on
	 * one already selected keeps it, and only its current item follows the hit item) and a click
	 * on nothing clears it; with the modifier the hit interactable is toggled. Nothing happens if
	 * the info disables selection.
	 */
	public int select(InteractionInfo info, Collection interactables) {
		if (!info.isActionEnabled(InteractionInfo.ACTION_SELECTION)) {
			return 0;
		}
		boolean toggle = ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, info.getKeymask());
		List list = new ArrayList(interactables);
		for (int i = list.size() - 1; i >= 0; i--) {
			BaseInteractable bi = (BaseInteractable)list.get(i);
			if (bi.hits(info) == null) {
				continue;
			}
			if (bi instanceof InteractionProvider) {
				InteractionProvider provider = (InteractionProvider)bi;
				// a click on an unselected part clears the rest first, so that what the provider
				// selects then, itself included, stays selected
				if (!toggle && provider.hitsAt(info) == 2) {
					clearExcept(null, provider);
				}
				// A non-zero result means the provider selected inside itself; it is recorded as
				// holding a selection, and the provider itself is not selected here.
				if (provider.selectAt(info) != 0) {
					if (holdsSelection(provider) && !subProviders.contains(provider)) {
						subProviders.add(provider);
					}
					return 3;
				}
			}
			// Checked after the provider step, so a provider that is not selectable can still
			// select inside itself; the scan then goes on to the interactables below.
			if (!bi.isSelectable()) {
				continue;
			}
			// Needs both the flag and the books; an interactable flagged as selected but unknown
			// here counts as newly selected.
			boolean wasSelected = bi.isSelected() && selection.contains(bi);
			if (toggle && wasSelected) {
				doUnselect(bi);
				return 2;
			}
			InteractionItem item = bi.select(info);
			// A null item means this one refused; the next interactable below is tried.
			if (item == null) {
				continue;
			}
			add(bi, item);
			// A click on an interactable already selected keeps the rest of the selection, so the
			// whole group can then be dragged.
			if (!toggle && !wasSelected) {
				clearExcept(bi, null);
			}
			return 1;
		}
		if (!toggle) {
			clearExcept(null, null);
		}
		return 0;
	}

	/**
	 * Selects the selectable interactables whose bounding box lies inside boundary (in this
	 * context's coordinates); without the toggle-selection modifier all others are unselected.
	 */
	public int select(InteractionInfo info, Collection interactables, Boundary boundary) {
		if (!info.isActionEnabled(InteractionInfo.ACTION_SELECTION)) {
			return 0;
		}
		boolean toggle = ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, info.getKeymask());
		Boundary area = new Boundary(boundary);
		area.normalize();
		List inside = new ArrayList();
		for (Iterator i = interactables.iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			Boundary b = new Boundary(bi.getBoundingBox());
			b.normalize();
			// Only interactables lying entirely inside the area are taken.
			if (bi.isSelectable() && area.contains(b)) {
				inside.add(bi);
			}
		}
		if (!toggle) {
			// Iterates over a copy, because doUnselect removes entries from selection.
			for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
				BaseInteractable bi = (BaseInteractable)i.next();
				if (!inside.contains(bi)) {
					doUnselect(bi);
				}
			}
			clearProviders(null);
		}
		for (Iterator i = inside.iterator(); i.hasNext();) {
			doSelect((BaseInteractable)i.next());
		}
		// Returns 1 whenever some interactable lies inside, even if all of them were already
		// selected.
		return inside.isEmpty() ? 0 : 1;
	}

	/** Replaces the selection by the given interactables. */
	public void select(Collection interactables) {
		for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			if (!interactables.contains(bi)) {
				doUnselect(bi);
			}
		}
		clearProviders(null);
		for (Iterator i = new ArrayList(interactables).iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof BaseInteractable) {
				doSelect((BaseInteractable)o);
			}
		}
	}

	/** Adds interactable to the selection; relative also sets its selected flag. */
	public void select(BaseInteractable interactable, boolean relative) {
		// Without relative, the interactable has set its flag itself and is only reporting; with
		// it, this context sets the flag.
		if (relative) {
			doSelect(interactable);
		} else {
			add(interactable, null);
		}
	}

	/** Adds interactable to the selection with item as its current item (its flag is left as is). */
	public void select(BaseInteractable interactable, InteractionItem item) {
		add(interactable, item);
	}

	/** Clears the selection and the child providers' selections. */
	public void unselect() {
		for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
			doUnselect((BaseInteractable)i.next());
		}
		clearProviders(null);
	}

	/** Removes interactable from the selection; relative also clears its selected flag. */
	public void unselect(BaseInteractable interactable, boolean relative) {
		if (relative) {
			doUnselect(interactable);
		} else {
			remove(interactable);
		}
	}

	/** Unselects the given interactables. */
	public void unselect(Collection interactables) {
		for (Iterator i = new ArrayList(interactables).iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof BaseInteractable && selection.contains(o)) {
				doUnselect((BaseInteractable)o);
			}
		}
	}

	/** Records that the child provider holds a selection. */
	public void selectSubsequent(InteractionProvider provider) {
		if (!subProviders.contains(provider)) {
			subProviders.add(provider);
		}
	}

	/** Forgets the child provider unless it still holds a selection. */
	public void unselectSubsequent(InteractionProvider provider) {
		// A provider that still holds a selection, for example in a child of its own, stays
		// recorded.
		if (!holdsSelection(provider)) {
			subProviders.remove(provider);
		}
	}

	//
	// mouse
	//

	/** Sends mouseDown to every interactable hit (lists come topmost first) and into it if it is a provider. */
	public int mouseDown(InteractionInfo info, Collection interactables) {
		return mouseToAllHit(0, info, interactables);
	}

	/** Sends mouseUp to every interactable hit and into it if it is a provider. */
	public int mouseUp(InteractionInfo info, Collection interactables) {
		return mouseToAllHit(1, info, interactables);
	}

	/** Sends mouseExit to the interactable left and mouseEnter to the one entered, and the move into providers. */
	public int mouseMove(InteractionInfo info, Collection interactables) {
		BaseInteractable bi = topmost(info, interactables);
		BaseInteractable left = entered;
		if (bi != left) {
			if (left != null) {
				// Exit goes out before enter. The provider left also gets the move, so it can
				// update what is entered inside it.
				left.mouseExit(info);
				if (left instanceof InteractionProvider) {
					((InteractionProvider)left).mouseMoveAt(info);
				}
			}
			if (bi != null) {
				bi.mouseEnter(info);
			}
			entered = bi;
		}
		if (bi instanceof InteractionProvider) {
			((InteractionProvider)bi).mouseMoveAt(info);
		}
		return bi == null ? 0 : 1;
	}

	/** Sends mouseClick to every interactable hit and into it if it is a provider. */
	public int mouseClick(InteractionInfo info, Collection interactables) {
		return mouseToAllHit(2, info, interactables);
	}

	/**
	 * Sends mouseDown (kind 0), mouseUp (1) or mouseClick (2) to every interactable hit and the
	 * matching ...At into it if it is a provider; returns 1 if any was hit, else 0.
	 */
	private static int mouseToAllHit(int kind, InteractionInfo info, Collection interactables) {
		// Hits are collected before any notification, so receivers may change the given
		// collection.
		List hit = hitAll(info, interactables);
		for (Iterator i = hit.iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			InteractionProvider provider = bi instanceof InteractionProvider ? (InteractionProvider)bi : null;
			if (kind == 0) {
				bi.mouseDown(info);
				if (provider != null) {
					provider.mouseDownAt(info);
				}
			} else if (kind == 1) {
				bi.mouseUp(info);
				if (provider != null) {
					provider.mouseUpAt(info);
				}
			} else {
				bi.mouseClick(info);
				if (provider != null) {
					provider.mouseClickAt(info);
				}
			}
		}
		return hit.isEmpty() ? 0 : 1;
	}

	//
	// action
	//

	/** Hands preAction to the child providers holding a selection. */
	public void preAction(InteractionInfo info, Collection interactables) {
		for (Iterator i = getInteractionProviders().iterator(); i.hasNext();) {
			((InteractionProvider)i.next()).preAction(info);
		}
	}

	/**
	 * Starts the action: each selected interactable with a current item that takes it
	 * (startAction true, the action enabled in the info) gets its item started at the info's
	 * start location (its location if there is none); then the child providers holding a
	 * selection get startActionAt.
	 */
	public void startAction(InteractionInfo info) {
		acting.clear();
		started = true;
		// Falls back to the current location when the info has no start location.
		Coordinate start = info.getLocationStart() != null ? info.getLocationStart() : info.getLocation();
		lastTransform = info.getContextTransform();
		lastLocation = start;
		for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			InteractionItem item = (InteractionItem)currentItems.get(bi);
			if (item == null) {
				continue;
			}
			// Type 3 only when the current item is the descriptor's move item; any other item is a
			// manipulation.
			int type = item == bi.getInteractionDescriptor().getMoveItem() ? 3 : 0;
			if (!info.isActionEnabled(type == 3 ? InteractionInfo.ACTION_MOVEMENT : InteractionInfo.ACTION_MANIPULATION)) {
				continue;
			}
			if (!bi.startAction(info, type)) {
				continue;
			}
			// Started at the start location, so the first act measures travel from where the drag
			// began.
			item.startAction(info.getContextTransform(), start.components[0], start.components[1]);
			acting.put(bi, new Action(item, type));
		}
		// forwardProviders leaves out providers started here themselves, so they are not moved
		// twice.
		for (Iterator i = forwardProviders().iterator(); i.hasNext();) {
			((InteractionProvider)i.next()).startActionAt(info);
		}
	}

	/** Moves or resizes the started interactables by the mouse's travel. */
	public int act(InteractionInfo info) {
		return act(info, null);
	}

	/**
	 * Moves or resizes the started interactables by the mouse's travel, leaving those in fixed
	 * unchanged (they are only counted), and hands actAt to the child providers holding a
	 * selection. Returns the action result (see InteractionContext).
	 */
	public int act(InteractionInfo info, Collection fixed) {
		// An act without startAction starts the action implicitly.
		if (!started) {
			startAction(info);
		}
		int result = apply(info, fixed);
		// Recorded after apply, for an item swapped in by internalChangeDescriptor.
		lastTransform = info.getContextTransform();
		lastLocation = info.getLocation();
		for (Iterator i = forwardProviders().iterator(); i.hasNext();) {
			int inner = ((InteractionProvider)i.next()).actAt(info);
			// This context's own result wins; otherwise the first non-zero provider result is
			// returned.
			if (result == 0) {
				result = inner;
			}
		}
		return result;
	}

	/**
	 * Applies the final location to all started interactables, ends their action (stopAction on
	 * the interactable, then on the item) and hands stopActionAt to the child providers holding
	 * a selection. Returns the action result.
	 */
	public int stopAction(InteractionInfo info) {
		int result = 0;
		if (started) {
			result = apply(info, null);
			for (Iterator i = acting.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				Action action = (Action)entry.getValue();
				((BaseInteractable)entry.getKey()).stopAction(info, action.type);
				if (action.item != null) {
					action.item.stopAction();
				}
			}
		}
		// Taken before acting is cleared; afterwards, providers acted on here would be handed
		// stopActionAt as well.
		List forward = forwardProviders();
		acting.clear();
		started = false;
		lastTransform = null;
		lastLocation = null;
		for (Iterator i = forward.iterator(); i.hasNext();) {
			int inner = ((InteractionProvider)i.next()).stopActionAt(info);
			if (result == 0) {
				result = inner;
			}
		}
		return result;
	}

	/** Hands postAction to the child providers holding a selection; returns 0. */
	public int postAction(InteractionInfo info, Collection interactables) {
		for (Iterator i = getInteractionProviders().iterator(); i.hasNext();) {
			((InteractionProvider)i.next()).postAction(info);
		}
		return 0;
	}

	/** Returns true between startAction and stopAction. */
	public boolean isInteractionStarted() {
		return started;
	}

	/** Draws the drawable items (handles, frames) of the selected interactables. */
	public void paint(Renderer renderer, Device device, Transform2D contextTransform) {
		for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			// Entries whose flag was cleared without reporting are not drawn.
			if (!bi.isSelected()) {
				continue;
			}
			for (Iterator items = bi.getInteractionDescriptor().iteratorItems(); items.hasNext();) {
				((InteractionItem)items.next()).draw(device, contextTransform);
			}
		}
	}

	//
	// helpers
	//

	/**
	 * Moves the started interactables (except those in fixed) to the info's location and returns
	 * the result code for all of them whose coordinates differ from the start.
	 */
	private int apply(InteractionInfo info, Collection fixed) {
		Transform2D t = info.getContextTransform();
		int x = info.getLocation().components[0];
		int y = info.getLocation().components[1];
		Map changed = new LinkedHashMap();
		List moved = new ArrayList();
		boolean allMoves = true;
		// Iterates over a copy, because the callbacks may change acting, e.g. through unselect.
		for (Iterator i = new ArrayList(acting.entrySet()).iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			BaseInteractable bi = (BaseInteractable)entry.getKey();
			Action action = (Action)entry.getValue();
			if (action.item == null) {
				continue;
			}
			boolean isFixed = fixed != null && fixed.contains(bi);
			// Fixed interactables skip preActing, act and postActing, but still count in the
			// result if their item reports a move.
			if (!isFixed && !bi.preActing(info, action.type)) {
				continue;
			}
			if (!isFixed) {
				action.item.act(t, x, y);
				moved.add(bi);
			}
			if (action.item.isMoved(t, x, y)) {
				changed.put(bi, action.item);
				// allMoves turns false once any changed entry is a manipulation (type 0).
				allMoves &= action.type != 0;
			}
		}
		int result = 0;
		if (changed.size() == 1) {
			BaseInteractable bi = (BaseInteractable)changed.keySet().iterator().next();
			// Result codes: 2 for one moved, 3 for several moved, 4 for one Interactable
			// manipulated, 5 for one other interactable manipulated, 6 for several with any
			// manipulation. One moved and one resized gives 6.
			result = allMoves ? 2 : (bi instanceof Interactable ? 4 : 5);
		} else if (changed.size() > 1) {
			result = allMoves ? 3 : 6;
		}
		InteractionRestriction grid = info.getRestrictionGrid();
		// The grid sees only the entries stepped here, not the fixed ones; a single entry gets the
		// single-interactable form of the info.
		if (grid != null && result != 0) {
			Map restricted = new LinkedHashMap();
			for (Iterator i = changed.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				if (moved.contains(entry.getKey())) {
					restricted.put(entry.getKey(), entry.getValue());
				}
			}
			if (restricted.size() == 1) {
				Map.Entry entry = (Map.Entry)restricted.entrySet().iterator().next();
				grid.validate(new InteractionRestrictionInfo((BaseInteractable)entry.getKey(),
					(InteractionItem)entry.getValue(), info.getLocation(), t, result));
			} else if (restricted.size() > 1) {
				grid.validate(new InteractionRestrictionInfo(restricted, info.getLocation(), t, result));
			}
		}
		// postActing runs after the grid has validated the step.
		for (Iterator i = moved.iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			bi.postActing(info, ((Action)acting.get(bi)).type);
		}
		return result;
	}

	/** Child providers holding a selection that are not acted on here themselves. */
	private List forwardProviders() {
		List result = getInteractionProviders();
		// getInteractionProviders returns a fresh list, so removeAll leaves subProviders
		// untouched.
		result.removeAll(acting.keySet());
		return result;
	}

	private static boolean holdsSelection(InteractionProvider provider) {
		return provider.hasSelection() || provider.hasSubSelection();
	}

	/** The interactables hit, in the given order; a copy, so a receiver may change the given list. */
	private static List hitAll(InteractionInfo info, Collection interactables) {
		List hit = new ArrayList();
		for (Iterator i = interactables.iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			if (bi.hits(info) != null) {
				hit.add(bi);
			}
		}
		return hit;
	}

	private static BaseInteractable topmost(InteractionInfo info, Collection interactables) {
		// The first hit wins; these lists come topmost first.
		for (Iterator i = interactables.iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			if (bi.hits(info) != null) {
				return bi;
			}
		}
		return null;
	}

	/** Keeps the books of a selected interactable; item null keeps its item or takes the move item. */
	private void add(BaseInteractable bi, InteractionItem item) {
		if (!selection.contains(bi)) {
			selection.add(bi);
		}
		if (item != null) {
			currentItems.put(bi, item);
		} else if (currentItems.get(bi) == null) {
			currentItems.put(bi, bi.getMoveItem());
		}
	}

	/** Forgets a selected interactable. */
	private void remove(BaseInteractable bi) {
		selection.remove(bi);
		currentItems.remove(bi);
		// An interactable dropped during an action has its item stopped and is left out of later
		// steps.
		Action action = (Action)acting.remove(bi);
		if (action != null && action.item != null) {
			action.item.stopAction();
		}
		if (entered == bi) {
			entered = null;
		}
	}

	/** Selects bi through setSelected (so its containers learn of it) and keeps the books. */
	private void doSelect(BaseInteractable bi) {
		if (!bi.isSelected()) {
			// setSelected may refuse; the books are kept only if the flag ends up set.
			bi.setSelected(true);
		}
		if (bi.isSelected()) {
			add(bi, null);
		}
	}

	/** Unselects bi through setSelected (its flag is cleared even if it is not selectable) and keeps the books. */
	private void doUnselect(BaseInteractable bi) {
		if (bi.isSelected()) {
			bi.setSelected(false);
			// If setSelected refused, the flag is forced off directly; the books are cleared in
			// either case.
			if (bi.isSelected()) {
				bi.internalSetSelected(false);
			}
		}
		remove(bi);
	}

	/** Unselects all selected interactables but keep, and clears the child providers but keepProvider. */
	private void clearExcept(BaseInteractable keep, InteractionProvider keepProvider) {
		for (Iterator i = new ArrayList(selection).iterator(); i.hasNext();) {
			BaseInteractable bi = (BaseInteractable)i.next();
			if (bi != keep) {
				doUnselect(bi);
			}
		}
		clearProviders(keepProvider);
	}

	/** Clears the selections of the child providers (registered or holding one) but keep. */
	private void clearProviders(InteractionProvider keep) {
		// The union of both lists without duplicates; iterating over this copy lets subProviders
		// be changed in the loop.
		List all = new ArrayList(providers);
		for (Iterator i = subProviders.iterator(); i.hasNext();) {
			Object p = i.next();
			if (!all.contains(p)) {
				all.add(p);
			}
		}
		for (Iterator i = all.iterator(); i.hasNext();) {
			InteractionProvider p = (InteractionProvider)i.next();
			// unselectAll is sent only to providers holding a selection, but every provider except
			// keep is dropped from subProviders.
			if (p != keep && holdsSelection(p)) {
				p.unselectAll();
			}
			if (p != keep) {
				subProviders.remove(p);
			}
		}
	}
}
