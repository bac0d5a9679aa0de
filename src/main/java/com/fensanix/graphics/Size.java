package com.fensanix.graphics;

/**
 * A two-dimensional extension (width and height) in integer units.
 */
public class Size {

	/** The extensions, index 0 the width and index 1 the height. */
	public int[] extensions;

	/**
	 * Creates a size of the given width and height.
	 */
	public Size(int width, int height) {
		extensions = new int[] { width, height };
	}

	/**
	 * Creates a size holding a copy of the given extensions.
	 */
	public Size(int[] extensions) {
		// The array is cloned, so later changes to the caller's array don't reach this size. Any
		// length is kept, not only two.
		this.extensions = (int[]) extensions.clone();
	}

	/**
	 * Creates a copy of the given size.
	 */
	public Size(Size size) {
		// This goes through the cloning constructor, so the copy never shares its array with the
		// original.
		this(size.extensions);
	}

	/** Two sizes are equal when all extensions are. */
	public boolean equals(Object o) {
		return o instanceof Size && java.util.Arrays.equals(extensions, ((Size) o).extensions);
	}

	/** Hash code from the extensions. */
	public int hashCode() {
		return java.util.Arrays.hashCode(extensions);
	}

	/** Returns "width,height". */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Every extension is written, so (3, 4) gives "3,4".
		for (int i = 0; i < extensions.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(extensions[i]);
		}
		return sb.toString();
	}
}
