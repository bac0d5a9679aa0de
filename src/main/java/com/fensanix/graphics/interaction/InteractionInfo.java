package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

/**
 * One mouse step of an interaction as handed to views, groups, interaction contexts and
 * interactables. The location and the start location (where the mouse went down) are in
 * device coordinates; the context transform maps the coordinates of the receiver's content
 * to device coordinates. It also carries the mouse info, the key modifier mask, the hotspot
 * mode of the view, a state mask (see STATE_*), the mask of actions enabled for the receiver's
 * children (see ACTION_*), whether the action is still allowed, and a restriction grid.
 */
public class InteractionInfo {

	/** State bit: hit tests use getTransformedBoundingBox() instead of the context transform. */
	public static final int STATE_TRANSFORMED_BOUNDINGBOX = 2;

	/** Action bit: children may be selected. */
	public static final int ACTION_SELECTION = 8;
	/** Action bit: children may be moved. */
	public static final int ACTION_MOVEMENT = 16;
	/** Action bit: children may be resized or otherwise manipulated through their handles. */
	public static final int ACTION_MANIPULATION = 32;
	/** All action bits. */
	public static final int ACTION_ALL = ACTION_SELECTION | ACTION_MOVEMENT | ACTION_MANIPULATION;

	private Transform2D contextTransform;
	private Coordinate location;
	private Coordinate locationStart;
	private MouseInfo mouseInfo;
	private int keymask;
	private int hotspot;
	private Boundary transformedBoundingBox;
	private int mode;
	/**
	 * A new info starts with every action enabled and allowed. Only the copy constructor starts
	 * from other values.
	 */
	private int actions = ACTION_ALL;
	private boolean actionAllowed = true;
	private InteractionRestriction restrictionGrid;

	/**
	 * Creates a copy of other (the transform, coordinates and bounding box are copied).
	 */
	public InteractionInfo(InteractionInfo other) {
		// The transform, locations and bounding box are copied, so changing them on the copy
		// leaves other untouched. The mouse info and the restriction grid are shared.
		this.contextTransform = other.contextTransform == null ? null : new Transform2D(other.contextTransform);
		this.location = other.location == null ? null : new Coordinate(other.location);
		this.locationStart = other.locationStart == null ? null : new Coordinate(other.locationStart);
		this.mouseInfo = other.mouseInfo;
		this.keymask = other.keymask;
		this.hotspot = other.hotspot;
		this.transformedBoundingBox = other.transformedBoundingBox == null ? null : new Boundary(other.transformedBoundingBox);
		this.mode = other.mode;
		this.actions = other.actions;
		this.actionAllowed = other.actionAllowed;
		this.restrictionGrid = other.restrictionGrid;
	}

	/**
	 * Creates the info of a mouse step: context transform, current and start location (device
	 * coordinates), mouse info, key modifier mask and hotspot mode.
	 */
	public InteractionInfo(Transform2D contextTransform, Coordinate location, Coordinate locationStart,
			MouseInfo mouseInfo, int keymask, int hotspot) {
		// References are stored as given, so the caller's transform and coordinates are shared
		// with this info.
		this.contextTransform = contextTransform;
		this.location = location;
		this.locationStart = locationStart;
		this.mouseInfo = mouseInfo;
		this.keymask = keymask;
		this.hotspot = hotspot;
	}

	/**
	 * Creates an info without mouse info (for selections made by program).
	 */
	public InteractionInfo(Transform2D contextTransform, Coordinate location, Coordinate locationStart,
			int keymask, int hotspot) {
		this(contextTransform, location, locationStart, null, keymask, hotspot);
	}

	/**
	 * Creates an info with hotspot mode 0.
	 */
	public InteractionInfo(Transform2D contextTransform, Coordinate location, Coordinate locationStart,
			MouseInfo mouseInfo, int keymask) {
		this(contextTransform, location, locationStart, mouseInfo, keymask, 0);
	}

	/**
	 * Creates an info whose hit tests use the given bounds, already in device coordinates,
	 * instead of the interactable's own box (sets STATE_TRANSFORMED_BOUNDINGBOX).
	 */
	public InteractionInfo(Transform2D contextTransform, Boundary transformedBoundingBox, Coordinate location,
			Coordinate locationStart, MouseInfo mouseInfo, int keymask) {
		this(contextTransform, location, locationStart, mouseInfo, keymask, 0);
		this.transformedBoundingBox = transformedBoundingBox;
		// The bit is OR-ed in, which keeps any other state bits. The mode is 0 at this point, so
		// this is the only bit set.
		this.mode |= STATE_TRANSFORMED_BOUNDINGBOX;
	}

	/** Returns the transform from the receiver's content coordinates to device coordinates (may be null). */
	public Transform2D getContextTransform() {
		return contextTransform;
	}

	/** Returns the current mouse location in device coordinates. */
	public Coordinate getLocation() {
		return location;
	}

	/** Returns the location where the mouse went down, in device coordinates (may be null). */
	public Coordinate getLocationStart() {
		return locationStart;
	}

	/** Returns the mouse info (null for selections made by program). */
	public MouseInfo getMouseInfo() {
		return mouseInfo;
	}

	/** Returns the key modifier mask (see com.fensanix.generic.util.ModifierConfig). */
	public int getKeymask() {
		return keymask;
	}

	/** Returns the hotspot mode of the view. */
	public int getHotspot() {
		return hotspot;
	}

	/** Returns the bounds used for hit tests in STATE_TRANSFORMED_BOUNDINGBOX, or null. */
	public Boundary getTransformedBoundingBox() {
		return transformedBoundingBox;
	}

	/** Returns the state mask (STATE_* bits). */
	public int getMode() {
		return mode;
	}

	/** Sets the given state bits. */
	public void enableState(int state) {
		mode |= state;
	}

	/** Clears the given state bits. */
	public void disableState(int state) {
		// Only the given bits are cleared. Bits that were not set stay clear.
		mode &= ~state;
	}

	/** Enables the given ACTION_* bits for the receiver's children. */
	public void enableActions(int actionMask) {
		actions |= actionMask;
	}

	/** Disables the given ACTION_* bits for the receiver's children. */
	public void disableActions(int actionMask) {
		actions &= ~actionMask;
	}

	/** Returns true if all the given ACTION_* bits are enabled. */
	public boolean isActionEnabled(int actionMask) {
		// Every requested bit must be set. Example: actions 24 (selection and movement) asked for
		// 40 (selection and manipulation) gives 24 & 40 = 8, which is not 40, so false. A mask of
		// 0 is always true.
		return (actions & actionMask) == actionMask;
	}

	/** Marks the action as refused (by a vetoing or locked interactable). */
	public void disallowAction() {
		// This is one-way: no method sets it back to true, and a copy made afterwards also carries
		// false.
		actionAllowed = false;
	}

	/** Returns false once an interactable refused the action. */
	public boolean isActionAllowed() {
		return actionAllowed;
	}

	/** Returns the restriction (grid) applied after each move or resize, or null. */
	public InteractionRestriction getRestrictionGrid() {
		return restrictionGrid;
	}

	/** Sets the restriction (grid) applied after each move or resize. */
	public void setRestrictionGrid(InteractionRestriction restrictionGrid) {
		this.restrictionGrid = restrictionGrid;
	}

	/** Returns a short description. */
	public String toString() {
		return "InteractionInfo[location=" + location + ",start=" + locationStart + ",mouse=" + mouseInfo
			+ ",keymask=" + keymask + ",hotspot=" + hotspot + ",mode=" + mode + ",actions=" + actions + "]";
	}
}
