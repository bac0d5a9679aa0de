package com.fensanix.graphics;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Matrix33D;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.persistence.SerializeException;

import java.util.StringTokenizer;

/**
 * Converts formats and text formatters to attribute sets for persistence and back, and looks up
 * persisted names of constants.
 * <p>
 * Attribute names: a paint set holds style, foreground, background, gradienttype, patterntype,
 * transparency, transparent and, if set, texturekey; a stroke set holds style, weight, color and,
 * for custom patterns, pattern; a font set holds size, weight, family, color, italic, underline,
 * strikethrough; a marker set holds type, size and the sets border (stroke) and fill (paint).
 * Colors are written as {@link Color} values.
 */
public final class FormatUtilities {

	private FormatUtilities() {
	}

	/**
	 * Returns the attribute set describing a paint, stroke, font or marker format.
	 * @throws SerializeException for other formats
	 */
	public static AttributeSet getAttributeSetFromFormat(Format format)
			throws AttributeException, ConstraintViolationException, SerializeException {
		if (format instanceof PaintFormat) {
			return getAttributeSetFromFormat((PaintFormat) format);
		} else if (format instanceof StrokeFormat) {
			return getAttributeSetFromFormat((StrokeFormat) format);
		} else if (format instanceof FontFormat) {
			return getAttributeSetFromFormat((FontFormat) format);
		} else if (format instanceof MarkerFormat) {
			return getAttributeSetFromFormat((MarkerFormat) format);
		}
		// Also reached for a null format, since no instanceof test matches null.
		throw new SerializeException("Unknown format type: " + format);
	}

	/**
	 * Returns the attribute set describing a paint format.
	 */
	public static AttributeSet getAttributeSetFromFormat(PaintFormat format)
			throws AttributeException, ConstraintViolationException {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet set = f.newAttributeSet();
		set.add(f.newAttribute("style", new Integer(format.getStyle())));
		set.add(f.newAttribute("foreground", new Color(format.getColor())));
		set.add(f.newAttribute("background", new Color(format.getBackground())));
		set.add(f.newAttribute("gradienttype", new Integer(format.getGradientType())));
		set.add(f.newAttribute("patterntype", new Integer(format.getPatternType())));
		// The texture key is written only when set. createPaintFormat reads a missing "texturekey"
		// back as null.
		if (format.getTextureKey() != null) {
			set.add(f.newAttribute("texturekey", format.getTextureKey()));
		}
		set.add(f.newAttribute("transparency", new Integer(format.getTransparency())));
		set.add(f.newAttribute("transparent", Boolean.valueOf(format.getTransparent())));
		return set;
	}

	/**
	 * Returns the attribute set describing a stroke format.
	 */
	public static AttributeSet getAttributeSetFromFormat(StrokeFormat format)
			throws AttributeException, ConstraintViolationException {
		return getStrokeSet(format);
	}

	/**
	 * Returns the attribute set describing a stroke format (style, weight, color and, for a
	 * custom pattern, pattern as lengths separated by blanks).
	 */
	public static AttributeSet getStrokeSet(StrokeFormat format)
			throws AttributeException, ConstraintViolationException {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet set = f.newAttributeSet();
		set.add(f.newAttribute("style", new Integer(format.getStyle())));
		set.add(f.newAttribute("weight", new Integer(format.getWeight())));
		set.add(f.newAttribute("color", new Color(format.getColor())));
		// Null means no custom pattern, and then "pattern" is left out. Each float is appended in
		// Java's text form, so {4, 2} becomes "4.0 2.0", which parsePattern reads back.
		float[] pattern = format.getCustomPattern();
		if (pattern != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < pattern.length; i++) {
				if (i > 0) sb.append(' ');
				sb.append(pattern[i]);
			}
			set.add(f.newAttribute("pattern", sb.toString()));
		}
		return set;
	}

	/**
	 * Returns the attribute set describing a font format.
	 */
	public static AttributeSet getAttributeSetFromFormat(FontFormat format)
			throws AttributeException, ConstraintViolationException {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet set = f.newAttributeSet();
		set.add(f.newAttribute("size", new Integer(format.getSize())));
		set.add(f.newAttribute("weight", new Integer(format.getWeight())));
		set.add(f.newAttribute("family", format.getFamily()));
		set.add(f.newAttribute("color", new Color(format.getColor())));
		set.add(f.newAttribute("italic", Boolean.valueOf(format.isItalic())));
		set.add(f.newAttribute("underline", Boolean.valueOf(format.isUnderline())));
		set.add(f.newAttribute("strikethrough", Boolean.valueOf(format.isStrikethrough())));
		return set;
	}

	/**
	 * Returns the attribute set describing a marker format; a missing stroke or paint is left
	 * out.
	 */
	public static AttributeSet getAttributeSetFromFormat(MarkerFormat format)
			throws AttributeException, ConstraintViolationException {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet set = f.newAttributeSet();
		set.add(f.newAttribute("type", new Integer(format.getType())));
		set.add(f.newAttribute("size", new Integer(format.getSize())));
		// A missing stroke or paint is left out, so createMarkerFormat rebuilds it as null.
		if (format.getStroke() != null) {
			set.add(f.newAttribute("border", getStrokeSet(format.getStroke())));
		}
		if (format.getPaint() != null) {
			set.add(f.newAttribute("fill", getAttributeSetFromFormat(format.getPaint())));
		}
		return set;
	}

	/**
	 * Returns the attribute set describing a text formatter: Text, Font (a font set),
	 * MarginLeft, MarginTop, MarginRight, MarginBottom, Mode, LineLength, FontUnit and, if the
	 * formatter has one, Transform (the six matrix values a b c d e f).
	 */
	public static AttributeSet getAttributeSetFromFormat(TextFormatter formatter)
			throws AttributeException, ConstraintViolationException {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeSet set = f.newAttributeSet();
		// A null text is written as "", so it comes back as "" rather than null.
		set.add(f.newAttribute("Text", formatter.getText() == null ? "" : formatter.getText()));
		set.add(f.newAttribute("Font", getAttributeSetFromFormat(formatter.getFontFormat())));
		set.add(f.newAttribute("MarginLeft", new Integer(formatter.getMarginLeft())));
		set.add(f.newAttribute("MarginTop", new Integer(formatter.getMarginTop())));
		set.add(f.newAttribute("MarginRight", new Integer(formatter.getMarginRight())));
		set.add(f.newAttribute("MarginBottom", new Integer(formatter.getMarginBottom())));
		set.add(f.newAttribute("Mode", new Integer(formatter.getMode())));
		set.add(f.newAttribute("LineLength", new Integer(formatter.getLineLength())));
		set.add(f.newAttribute("FontUnit", new Integer(formatter.fontunit)));
		if (formatter.getTransform2D() != null) {
			// Only the first six of the nine matrix values are written, the top two rows. Reading
			// restores the third row as 0 0 1.
			double[] m = formatter.getTransform2D().getMatrix33D().matrix;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 6; i++) {
				if (i > 0) sb.append(' ');
				sb.append(m[i]);
			}
			set.add(f.newAttribute("Transform", sb.toString()));
		}
		return set;
	}

	/**
	 * Creates the paint format of a set written by getAttributeSetFromFormat(PaintFormat).
	 * @throws BuildException if a value is missing or malformed
	 */
	public static PaintFormat createPaintFormat(AttributeSet set) throws BuildException {
		// Every created format goes through the pool, so equal sets give the same shared instance.
		Attribute texture = set.get("texturekey");
		return (PaintFormat) FormatPool.pool(new PaintFormat(
			intValue(set, "style"), intValue(set, "foreground"), intValue(set, "background"),
			intValue(set, "gradienttype"), intValue(set, "patterntype"),
			texture == null ? null : String.valueOf(texture.getValue()),
			intValue(set, "transparency"), booleanValue(set, "transparent")));
	}

	/**
	 * Creates the stroke format of a set written by getStrokeSet.
	 * @throws BuildException if a value is missing or malformed
	 */
	public static StrokeFormat createStrokeFormat(AttributeSet set) throws BuildException {
		Attribute pattern = set.get("pattern");
		float[] p = null;
		if (pattern != null) {
			try {
				// parsePattern may throw NumberFormatException, which is reported as a
				// BuildException with the text.
				p = StrokeFormat.parsePattern(String.valueOf(pattern.getValue()));
			} catch (NumberFormatException e) {
				throw new BuildException("Invalid stroke pattern: " + pattern.getValue());
			}
		}
		return (StrokeFormat) FormatPool.pool(new StrokeFormat(
			intValue(set, "style"), intValue(set, "weight"), intValue(set, "color"), p));
	}

	/**
	 * Creates the font format of a set written by getAttributeSetFromFormat(FontFormat).
	 * @throws BuildException if a value is missing or malformed
	 */
	public static FontFormat createFontFormat(AttributeSet set) throws BuildException {
		return (FontFormat) FormatPool.pool(new FontFormat(
			intValue(set, "size"), intValue(set, "weight"), String.valueOf(value(set, "family")),
			intValue(set, "color"), booleanValue(set, "italic"), booleanValue(set, "underline"),
			booleanValue(set, "strikethrough")));
	}

	/**
	 * Creates the marker format of a set written by getAttributeSetFromFormat(MarkerFormat).
	 * @throws BuildException if a value is missing or malformed
	 */
	public static MarkerFormat createMarkerFormat(AttributeSet set) throws BuildException {
		Attribute border = set.get("border");
		Attribute fill = set.get("fill");
		return (MarkerFormat) FormatPool.pool(new MarkerFormat(
			intValue(set, "type"), intValue(set, "size"),
			border == null ? null : createStrokeFormat(setValue(border)),
			fill == null ? null : createPaintFormat(setValue(fill))));
	}

	/**
	 * Creates the text formatter of a set written by getAttributeSetFromFormat(TextFormatter).
	 * @throws BuildException if a value is missing or malformed
	 */
	public static TextFormatter createTextFormatter(AttributeSet set) throws BuildException {
		// "Text" must be present and non-null. The writer always stores at least "".
		TextFormatter tf = new TextFormatter(String.valueOf(value(set, "Text")),
			createFontFormat(setValue(set.get("Font"))));
		tf.setMargins(intValue(set, "MarginLeft"), intValue(set, "MarginTop"),
			intValue(set, "MarginRight"), intValue(set, "MarginBottom"));
		tf.setMode(intValue(set, "Mode"));
		tf.setLineLength(intValue(set, "LineLength"));
		tf.fontunit = intValue(set, "FontUnit");
		Attribute t = set.get("Transform");
		if (t != null) {
			StringTokenizer tok = new StringTokenizer(String.valueOf(t.getValue()), " ");
			// Starts as the identity, so the third row stays 0 0 1 and only the six written values
			// are replaced.
			double[] m = new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
			try {
				for (int i = 0; i < 6; i++) {
					m[i] = Double.parseDouble(tok.nextToken());
				}
			} catch (RuntimeException e) {
				throw new BuildException("Invalid transform: " + t.getValue());
			}
			tf.setTransform2D(new Transform2D(new Matrix33D(m)));
		}
		return tf;
	}

	/**
	 * Returns the constant at the index of name in names, e.g. the persisted type name to its
	 * type constant.
	 * @throws BuildException if names holds no such name
	 */
	public static int getIdentifier(String[] names, int[] constants, String name) throws BuildException {
		// Stops at the shorter array. With duplicate names the first one wins.
		for (int i = 0; i < names.length && i < constants.length; i++) {
			if (names[i].equals(name)) {
				return constants[i];
			}
		}
		throw new BuildException("The type \"" + name + "\" cannot be found.");
	}

	/**
	 * Returns the name at the index of constant in constants, the inverse of
	 * getIdentifier(String[],int[],String).
	 * @throws SerializeException if constants holds no such constant
	 */
	public static String getIdentifier(String[] names, int[] constants, int constant) throws SerializeException {
		for (int i = 0; i < names.length && i < constants.length; i++) {
			if (constants[i] == constant) {
				return names[i];
			}
		}
		throw new SerializeException("Unknown type: " + constant);
	}

	private static Object value(AttributeSet set, String name) throws BuildException {
		Attribute a = set.get(name);
		// An attribute that exists but holds null counts as missing.
		if (a == null || a.getValue() == null) {
			throw new BuildException("Missing format attribute \"" + name + "\" in " + set);
		}
		return a.getValue();
	}

	private static AttributeSet setValue(Attribute a) throws BuildException {
		if (a == null || !(a.getValue() instanceof AttributeSet)) {
			// With no attribute at all, the message names none.
			throw new BuildException("Missing format attribute set " + (a == null ? "" : a.getName()));
		}
		return (AttributeSet) a.getValue();
	}

	/** Reads an Integer, a Color or a decimal text. */
	private static int intValue(AttributeSet set, String name) throws BuildException {
		Object v = value(set, name);
		// Any Number is cut to int by intValue. A Color gives its ARGB value through getRGB.
		if (v instanceof Number) {
			return ((Number) v).intValue();
		} else if (v instanceof Color) {
			return ((Color) v).getRGB();
		}
		try {
			// Text goes through Format.parseColor, the reader the canonical descriptions use for
			// colors.
			return Format.parseColor(String.valueOf(v));
		} catch (NumberFormatException e) {
			throw new BuildException("Format attribute \"" + name + "\" is no number: " + v);
		}
	}

	/** Reads a Boolean or the text true or false. */
	private static boolean booleanValue(AttributeSet set, String name) throws BuildException {
		Object v = value(set, name);
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		try {
			// A NumberFormatException from the parse becomes a BuildException naming the
			// attribute.
			return Format.parseBoolean(String.valueOf(v));
		} catch (NumberFormatException e) {
			throw new BuildException("Format attribute \"" + name + "\" is no boolean: " + v);
		}
	}
}
