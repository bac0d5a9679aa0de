package com.fensanix.graphics;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.util.InvalidArgumentException;

/**
 * Names of the label settings of primitives and their constraints, and the attribute trees of
 * the formats: a tree holds the parts of a format as separate attributes ("Style", "Weight",
 * "Color", ...), so that one part can be edited, and create...FromAttributesTree builds the
 * format back from a tree.
 */
public final class PrimitiveAttributes {

	/**
	 * Each name's index is its int constant, so the order must stay as documented; inserting or
	 * reordering entries changes the meaning of stored constants.
	 */
	private static final String[] ALIGNMENTS = { "Center", "Left", "Right", "Top", "Bottom" };
	private static final String[] SIZE_ADJUSTMENTS = { "None", "LineCount", "LineLength", "LineCountAndLength" };
	private static final String[] FONT_UNITS = { "Pixel", "Point" };

	private PrimitiveAttributes() {
	}

	/**
	 * Returns the name of an alignment constant: 0 "Center", 1 "Left", 2 "Right", 3 "Top", 4
	 * "Bottom".
	 */
	public static String alignmentToString(int alignment) {
		return name(ALIGNMENTS, alignment, "alignment");
	}

	/**
	 * Returns the alignment constant of a name (any letter case).
	 */
	public static int alignmentToConstant(String alignment) {
		return constant(ALIGNMENTS, alignment, "alignment");
	}

	/**
	 * Returns the name of a size adjustment mode: 0 "None", 1 "LineCount", 2 "LineLength", 3
	 * "LineCountAndLength".
	 */
	public static String sizeAdjustmentToString(int mode) {
		return name(SIZE_ADJUSTMENTS, mode, "size adjustment");
	}

	/**
	 * Returns the size adjustment mode of a name (any letter case).
	 */
	public static int sizeAdjustmentToConstant(String mode) {
		return constant(SIZE_ADJUSTMENTS, mode, "size adjustment");
	}

	/**
	 * Returns the name of a font unit: 0 "Pixel" (device pixels), 1 "Point" (scaled with the
	 * view).
	 */
	public static String fontUnitToString(int unit) {
		return name(FONT_UNITS, unit, "font unit");
	}

	/**
	 * Returns the font unit of a name (any letter case).
	 */
	public static int fontUnitToConstant(String unit) {
		return constant(FONT_UNITS, unit, "font unit");
	}

	/**
	 * Returns the constraint of a horizontal alignment name: Center, Left or Right.
	 */
	public static Constraint getHAlignmentConstraint() {
		// The names must be spelled as in ALIGNMENTS so that any value the constraint accepts
		// converts with alignmentToConstant.
		return parse("value in ('Center' | 'Left' | 'Right')");
	}

	/**
	 * Returns the constraint of a vertical alignment name: Center, Top or Bottom.
	 */
	public static Constraint getVAlignmentConstraint() {
		return parse("value in ('Center' | 'Top' | 'Bottom')");
	}

	/**
	 * Returns the constraint of a size adjustment name.
	 */
	public static Constraint getSizeAdjustmentConstraint() {
		return parse("value in ('None' | 'LineCount' | 'LineLength' | 'LineCountAndLength')");
	}

	/**
	 * Returns the tree of a stroke: "Style", "Weight" (Integers) and "Color"; immutable makes
	 * the set and its attributes unchangeable.
	 */
	public static AttributeSet getStrokeAttributesTree(StrokeFormat stroke, boolean immutable) {
		// Style and Weight go in as Integers and the color as a Color, which is what intValue and
		// colorValue read back. The custom pattern is not in the tree, so
		// createStrokeFromAttributesTree takes it from the base.
		return tree(new String[] { "Style", "Weight", "Color" },
				new Object[] { new Integer(stroke.getStyle()), new Integer(stroke.getWeight()), new Color(stroke.getColor()) },
				immutable);
	}

	/**
	 * Returns the tree of a paint: "Style", "Color", "BackgroundColor", "GradientType",
	 * "PatternType", "Transparency" and "Transparent".
	 */
	public static AttributeSet getPaintAttributesTree(PaintFormat paint, boolean immutable) {
		return tree(new String[] { "Style", "Color", "BackgroundColor", "GradientType", "PatternType", "Transparency", "Transparent" },
				new Object[] { new Integer(paint.getStyle()), new Color(paint.getColor()), new Color(paint.getBackground()),
						new Integer(paint.getGradientType()), new Integer(paint.getPatternType()),
						new Integer(paint.getTransparency()), Boolean.valueOf(paint.getTransparent()) },
				immutable);
	}

	/**
	 * Returns the tree of a font: "Size", "Weight", "Family", "Color", "Italic", "Underline" and
	 * "Strikethrough".
	 */
	public static AttributeSet getFontAttributesTree(FontFormat font, boolean immutable) {
		return tree(new String[] { "Size", "Weight", "Family", "Color", "Italic", "Underline", "Strikethrough" },
				new Object[] { new Integer(font.getSize()), new Integer(font.getWeight()), font.getFamily(),
						new Color(font.getColor()), Boolean.valueOf(font.isItalic()), Boolean.valueOf(font.isUnderline()),
						Boolean.valueOf(font.isStrikethrough()) },
				immutable);
	}

	/**
	 * Returns the tree of a marker: "Type", "Size" (Integers), "Stroke" and "Fill" (the formats
	 * it is drawn with, left out if it has none).
	 */
	public static AttributeSet getMarkerAttributesTree(MarkerFormat marker, boolean immutable) {
		// Stroke and Fill are added only when both are present; a marker with only one of them
		// gets a tree with just Type and Size.
		if (marker.getStroke() != null && marker.getPaint() != null)
			return tree(new String[] { "Type", "Size", "Stroke", "Fill" },
					new Object[] { new Integer(marker.getType()), new Integer(marker.getSize()), marker.getStroke(), marker.getPaint() },
					immutable);
		return tree(new String[] { "Type", "Size" },
				new Object[] { new Integer(marker.getType()), new Integer(marker.getSize()) }, immutable);
	}

	/**
	 * Returns the stroke made of the base stroke with the parts that the tree holds replaced;
	 * null if tree is null.
	 */
	public static StrokeFormat createStrokeFromAttributesTree(StrokeFormat base, AttributeSet tree) {
		if (tree == null)
			return null;
		// A part missing from the tree keeps the base's value. base is read even for a full tree,
		// so it must not be null whenever tree is not.
		return new StrokeFormat(intValue(tree, "Style", base.getStyle()), intValue(tree, "Weight", base.getWeight()),
				colorValue(tree, "Color", base.getColor()), base.getCustomPattern());
	}

	/**
	 * Returns the paint made of the base paint with the parts that the tree holds replaced; null
	 * if tree is null.
	 */
	public static PaintFormat createPaintFromAttributesTree(PaintFormat base, AttributeSet tree) {
		if (tree == null)
			return null;
		// The texture key is never in the tree and always comes from base.
		return new PaintFormat(intValue(tree, "Style", base.getStyle()), colorValue(tree, "Color", base.getColor()),
				colorValue(tree, "BackgroundColor", base.getBackground()),
				intValue(tree, "GradientType", base.getGradientType()), intValue(tree, "PatternType", base.getPatternType()),
				base.getTextureKey(), intValue(tree, "Transparency", base.getTransparency()),
				booleanValue(tree, "Transparent", base.getTransparent()));
	}

	/**
	 * Returns the font made of the base font with the parts that the tree holds replaced; null
	 * if tree is null.
	 */
	public static FontFormat createFontFromAttributesTree(FontFormat base, AttributeSet tree) {
		if (tree == null)
			return null;
		// Family is read here rather than through a helper because it is a String; any other value
		// type throws ClassCastException.
		Attribute family = tree.get("Family");
		return new FontFormat(intValue(tree, "Size", base.getSize()), intValue(tree, "Weight", base.getWeight()),
				family != null ? (String) family.getValue() : base.getFamily(), colorValue(tree, "Color", base.getColor()),
				booleanValue(tree, "Italic", base.isItalic()), booleanValue(tree, "Underline", base.isUnderline()),
				booleanValue(tree, "Strikethrough", base.isStrikethrough()));
	}

	/**
	 * Returns the marker made of the base marker with the parts that the tree holds replaced;
	 * null if tree is null.
	 */
	public static MarkerFormat createMarkerFromAttributesTree(MarkerFormat base, AttributeSet tree) {
		if (tree == null)
			return null;
		// These values must be a StrokeFormat and a PaintFormat, as getMarkerAttributesTree stores
		// them, or the casts below throw.
		Attribute stroke = tree.get("Stroke");
		Attribute fill = tree.get("Fill");
		return new MarkerFormat(intValue(tree, "Type", base.getType()), intValue(tree, "Size", base.getSize()),
				stroke != null ? (StrokeFormat) stroke.getValue() : base.getStroke(),
				fill != null ? (PaintFormat) fill.getValue() : base.getPaint());
	}

	private static String name(String[] names, int constant, String what) {
		// Negative constants and constants past the last name both throw instead of indexing out
		// of bounds.
		if (constant < 0 || constant >= names.length)
			throw new InvalidArgumentException("unknown " + what + " constant: " + constant);
		return names[constant];
	}

	private static int constant(String[] names, String name, String what) {
		if (name != null)
			for (int i = 0; i < names.length; i++)
				if (names[i].equalsIgnoreCase(name.trim()))
					return i;
		throw new InvalidArgumentException("unknown " + what + ": " + name);
	}

	private static Constraint parse(String expression) {
		try {
			return new ConstraintParser().parse(expression);
		}
		catch (Exception e) {
			// The expressions are constants, so a parse failure is turned into an unchecked
			// exception; only the message is carried over.
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static AttributeSet tree(String[] names, Object[] values, boolean immutable) {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		try {
			for (int i = 0; i < names.length; i++) {
				Attribute a = factory.newAttribute(names[i], values[i]);
				// With immutable, each attribute is wrapped as well as the set, so neither the set
				// nor a single attribute can be changed.
				set.add(immutable ? factory.immutableAttribute(a) : a);
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("can't build attribute tree: " + e.getMessage());
		}
		return immutable ? factory.immutableAttributeSet(set) : set;
	}

	private static int intValue(AttributeSet tree, String name, int otherwise) {
		Attribute a = tree.get(name);
		// Any Number is accepted, for example a Long or Double, and is truncated to int; a value
		// of another type throws ClassCastException.
		return a != null ? ((Number) a.getValue()).intValue() : otherwise;
	}

	private static int colorValue(AttributeSet tree, String name, int otherwise) {
		Attribute a = tree.get(name);
		if (a == null)
			return otherwise;
		// The color may be a Color, as trees built here hold it, or a plain Number taken as the
		// ARGB value.
		if (a.getValue() instanceof Color)
			return ((Color) a.getValue()).getRGB();
		return ((Number) a.getValue()).intValue();
	}

	private static boolean booleanValue(AttributeSet tree, String name, boolean otherwise) {
		Attribute a = tree.get(name);
		return a != null ? ((Boolean) a.getValue()).booleanValue() : otherwise;
	}
}
