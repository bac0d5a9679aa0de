package com.fensanix.generic.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * A key with its character, key code (java.awt.event.KeyEvent VK_ codes), modifier mask
 * (java.awt.event.InputEvent masks) and whether it stands for the key's release. Equal key
 * strokes have equal hash codes, so they can key a map.
 */
public class KeyStroke
{
	/** Modifier mask of the shift key. */
	public static final int SHIFT_MASK = InputEvent.SHIFT_MASK;

	/** The shift key itself, pressed, without modifiers. */
	public static final KeyStroke SHIFT_KEY = new KeyStroke(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_SHIFT, 0);
	/** The control key itself, pressed, without modifiers. */
	public static final KeyStroke CTRL_KEY = new KeyStroke(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_CONTROL, 0);
	/** The alt key itself, pressed, without modifiers. */
	public static final KeyStroke ALT_KEY = new KeyStroke(KeyEvent.CHAR_UNDEFINED, KeyEvent.VK_ALT, 0);

	/**
	 * All fields are final, so the hash code stays stable while a stroke keys a map.
	 */
	private final char keyChar;
	private final int code;
	private final int modifiers;
	private final boolean onKeyRelease;

	/**
	 * Creates a key stroke for the key's press.
	 */
	public KeyStroke(char keyChar, int code, int modifiers)
	{
		this(keyChar, code, modifiers, false);
	}

	/**
	 * Creates a key stroke; onKeyRelease tells whether it stands for the key's release.
	 */
	public KeyStroke(char keyChar, int code, int modifiers, boolean onKeyRelease)
	{
		this.keyChar = keyChar;
		this.code = code;
		this.modifiers = modifiers;
		this.onKeyRelease = onKeyRelease;
	}

	/** Returns the character. */
	public char getChar()
	{
		return keyChar;
	}

	/** Returns the key code. */
	public int getCode()
	{
		return code;
	}

	/** Returns the modifier mask. */
	public int getModifiers()
	{
		return modifiers;
	}

	/** Tells whether the stroke stands for the key's release. */
	public boolean isOnKeyRelease()
	{
		return onKeyRelease;
	}

	/**
	 * Equal when character, code, modifiers and release flag are equal.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof KeyStroke)) {
			return false;
		}
		KeyStroke k = (KeyStroke) obj;
		// All four fields must match. A press and a release of the same key differ, and the
		// modifiers are compared as a whole mask.
		return keyChar == k.keyChar && code == k.code && modifiers == k.modifiers && onKeyRelease == k.onKeyRelease;
	}

	/**
	 * Hash of character, code, modifiers and release flag.
	 */
	public int hashCode()
	{
		// Doubling and adding the flag keeps press and release apart. For example, char 'a' (97),
		// code 65 and modifiers 1 give ((97*31+65)*31+1)*2 = 190466 for the press and 190467 for
		// the release. Overflow wraps silently.
		return ((keyChar * 31 + code) * 31 + modifiers) * 2 + (onKeyRelease ? 1 : 0);
	}

	/**
	 * Describes the stroke for debugging.
	 */
	public String toString()
	{
		// The character is printed as a number because it may be CHAR_UNDEFINED or a control
		// character.
		return "KeyStroke[char=" + (int) keyChar + ",code=" + code + ",modifiers=" + modifiers
			+ (onKeyRelease ? ",release" : "") + "]";
	}
}
