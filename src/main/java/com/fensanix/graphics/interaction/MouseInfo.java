package com.fensanix.graphics.interaction;

/**
 * The mouse part of an interaction: which button (0 the first, 1 the second, 2 the third),
 * how many clicks in a row, and when (milliseconds, as in java.awt events).
 */
public class MouseInfo {

	/** Button type of the first (left) mouse button. */
	public static final int BUTTON_FIRST = 0;
	/** Button type of the second (right, context) mouse button. */
	public static final int BUTTON_SECOND = 1;

	/**
	 * Values are kept as given; no range check is made on the button type or the click count.
	 */
	private final int buttonType;
	private final int clicks;
	private final long timestamp;

	/**
	 * Creates the mouse info of one event.
	 */
	public MouseInfo(int buttonType, int clicks, long timestamp) {
		this.buttonType = buttonType;
		this.clicks = clicks;
		this.timestamp = timestamp;
	}

	/** Returns the button type (BUTTON_FIRST, BUTTON_SECOND, or 2 for the third). */
	public int getButtonType() {
		return buttonType;
	}

	/** Returns the click count. */
	public int getClicks() {
		return clicks;
	}

	/** Returns the time of the event in milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}

	/** Returns a short description. */
	public String toString() {
		return "MouseInfo[button=" + buttonType + ",clicks=" + clicks + ",timestamp=" + timestamp + "]";
	}
}
