package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.TextOperations;
import com.fensanix.graphics.render.RenderingData;

import java.awt.geom.Rectangle2D;

/**
 * A text in a box: the box is filled with the paint and outlined with the stroke, the text is
 * broken into lines by its TextFormatter (font, margins, line length, word wrap, shortening) and
 * aligned in the box (0 center, 1 left, 2 right, 3 top, 4 bottom), optionally clipped to it and
 * drawn over a text background paint. The font size is in pixels at view scale 1 for font unit
 * 0 and in the label's own units for font unit 1.
 * <p>
 * Size adjustment modes fit the box to the text: 1 its height, 2 its width, 3 both (0 none). A
 * label does this itself when doSizeAdjustments is set (composites holding it clear the flag and
 * adjust it); with updateTextFormatter set, the line length follows the width of the box.
 * <p>
 * Attributes: "Border", "Fill", "Font", "FillTextBackground", "Text", "Editable",
 * "HorizontalAlignment", "VerticalAlignment", "SizeAdjustment", "Clipping", "LineShortening",
 * "KeepFirstCharacter", "WordWrap", "FirstWordCharacterWrap" and "FontUnit".
 */
public class Label2D extends Primitive {

	/** Whether geometry adjustment compensates the size of labels with font unit 1. */
	public static final boolean USE_COMPENSATION_FOR_SIZE_ADJUSTMENT = true;

	/** Whether the label fits its own box to the text per its size adjustment mode. */
	public boolean doSizeAdjustments = true;
	/** Whether the line length of the text formatter follows the width of the box. */
	public boolean updateTextFormatter = true;

	private int left, top, right, bottom;
	private TextFormatter textFormatter;
	private int horizontalAlignment;
	private int verticalAlignment;
	private int sizeAdjustmentMode;
	private boolean clipping;
	/**
	 * A new label is editable by default.
	 */
	private boolean editable = true;
	private PaintFormat textBackgroundPaint;

	/**
	 * Creates an empty label at the origin.
	 */
	public Label2D() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates a label with an empty text in the default font (font unit 1), centered, without
	 * border and fill.
	 */
	public Label2D(int left, int top, int right, int bottom) {
		stroke = StrokeFormat.NULL_STROKE_FORMAT;
		paint = PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
		font = FontFormat.DEFAULT_FONT_FORMAT;
		// The formatter must exist before set() below, which sets its line length while
		// updateTextFormatter is true. Field initializers run before this body, so the flag is
		// already true here.
		textFormatter = new TextFormatter("", font);
		textFormatter.fontunit = 1;
		set(left, top, right, bottom);
	}

	/**
	 * Creates a copy of another label.
	 */
	protected Label2D(Label2D other) {
		super(other);
		// copyFrom also copies the doSizeAdjustments and updateTextFormatter flags.
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Label2D(this);
	}

	// box

	/**
	 * Sets the box; with updateTextFormatter the line length becomes its width.
	 */
	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// The line length is the absolute width, so swapped sides give the same length, e.g. left
		// 100 and right 40 give 60.
		if (updateTextFormatter)
			textFormatter.setLineLength(Math.abs(right - left));
	}

	/** Moves the box horizontally so that its left side is at x. */
	public void setLeft(int x) {
		set(x, top, x + right - left, bottom);
	}

	/** Moves the box vertically so that its top side is at y. */
	public void setTop(int y) {
		set(left, y, right, y + bottom - top);
	}

	/** Returns the left side. */
	public int getLeft() {
		return left;
	}

	/** Returns the top side. */
	public int getTop() {
		return top;
	}

	/** Returns the right side. */
	public int getRight() {
		return right;
	}

	/** Returns the bottom side. */
	public int getBottom() {
		return bottom;
	}

	/** Returns the width of the box. */
	public int getWidth() {
		// This is signed and can be negative when the sides are swapped, unlike the bounding box.
		return right - left;
	}

	/** Returns the height of the box. */
	public int getHeight() {
		return bottom - top;
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		return new Boundary(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
	}

	// text

	/** Returns the text formatter holding the text settings (not a copy). */
	public TextFormatter getTextFormatter() {
		// Changes made directly on the returned formatter skip adjustSize and the change
		// notification.
		return textFormatter;
	}

	/** Returns the text. */
	public String getText() {
		return textFormatter.getText();
	}

	/** Sets the text. */
	public void setText(String text) {
		Object old = textFormatter.getText();
		// The box is refitted before listeners are told, so they already see the adjusted box.
		textFormatter.setText(text);
		adjustSize();
		changed("Text", old, text);
	}

	/** Sets the font, also of the text formatter. */
	public void setFontFormat(FontFormat font) {
		// adjustSize runs after both fonts are set, so it measures with the new font.
		textFormatter.setFontFormat(font);
		super.setFontFormat(font);
		adjustSize();
	}

	/** Returns the font unit: 0 pixels at view scale 1, 1 the label's own units. */
	public int getFontUnit() {
		return textFormatter.fontunit;
	}

	/** Sets the font unit. */
	public void setFontUnit(int unit) {
		int old = textFormatter.fontunit;
		textFormatter.fontunit = unit;
		changed("FontUnit", PrimitiveAttributes.fontUnitToString(old), PrimitiveAttributes.fontUnitToString(unit));
	}

	/** Returns the paint behind the text lines, or null. */
	public PaintFormat getTextBackgroundPaint() {
		return textBackgroundPaint;
	}

	/** Sets the paint behind the text lines (null for none). */
	public void setTextBackgroundPaint(PaintFormat paint) {
		Object old = textBackgroundPaint;
		textBackgroundPaint = paint;
		changed("FillTextBackground", old, paint);
	}

	/** Returns the horizontal alignment (0 center, 1 left, 2 right). */
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/** Sets the horizontal alignment. */
	public void setHorizontalAlignment(int alignment) {
		int old = horizontalAlignment;
		horizontalAlignment = alignment;
		changed("HorizontalAlignment", PrimitiveAttributes.alignmentToString(old), PrimitiveAttributes.alignmentToString(alignment));
	}

	/** Returns the vertical alignment (0 center, 3 top, 4 bottom). */
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/** Sets the vertical alignment. */
	public void setVerticalAlignment(int alignment) {
		int old = verticalAlignment;
		verticalAlignment = alignment;
		changed("VerticalAlignment", PrimitiveAttributes.alignmentToString(old), PrimitiveAttributes.alignmentToString(alignment));
	}

	/** Returns the left margin. */
	public int getMarginLeft() {
		return textFormatter.getMarginLeft();
	}

	/** Returns the top margin. */
	public int getMarginTop() {
		return textFormatter.getMarginTop();
	}

	/** Returns the right margin. */
	public int getMarginRight() {
		return textFormatter.getMarginRight();
	}

	/** Returns the bottom margin. */
	public int getMarginBottom() {
		return textFormatter.getMarginBottom();
	}

	/** Sets the left margin. */
	public void setMarginLeft(int margin) {
		setMargins(margin, getMarginTop(), getMarginRight(), getMarginBottom());
	}

	/** Sets the top margin. */
	public void setMarginTop(int margin) {
		setMargins(getMarginLeft(), margin, getMarginRight(), getMarginBottom());
	}

	/** Sets the right margin. */
	public void setMarginRight(int margin) {
		setMargins(getMarginLeft(), getMarginTop(), margin, getMarginBottom());
	}

	/** Sets the bottom margin. */
	public void setMarginBottom(int margin) {
		setMargins(getMarginLeft(), getMarginTop(), getMarginRight(), margin);
	}

	/** Sets the four margins between box and text, in the label's units. */
	public void setMargins(int left, int top, int right, int bottom) {
		textFormatter.setMargins(left, top, right, bottom);
		adjustSize();
	}

	/** Returns the line length: the width the text is broken and shortened to, margins included. */
	public int getLineLength() {
		return textFormatter.getLineLength();
	}

	/** Sets the line length (0 or less: no wrapping or shortening). */
	public void setLineLength(int lineLength) {
		// A later set() with updateTextFormatter true overwrites this value with the box width.
		textFormatter.setLineLength(lineLength);
	}

	/** Tells whether too long lines are shortened. */
	public boolean isAutomaticShorteningEnabled() {
		return textFormatter.isModeEnabled(TextOperations.MODE_SHORTENING);
	}

	/** Turns shortening of too long lines on or off. */
	public void enableAutomaticShortening(boolean enabled) {
		setMode(TextOperations.MODE_SHORTENING, "LineShortening", enabled);
	}

	/** Tells whether the text is wrapped at blanks. */
	public boolean isAutomaticWordWrapEnabled() {
		return textFormatter.isModeEnabled(TextOperations.MODE_WORDWRAP);
	}

	/** Turns word wrap on or off. */
	public void enableAutomaticWordWrap(boolean enabled) {
		setMode(TextOperations.MODE_WORDWRAP, "WordWrap", enabled);
	}

	/** Tells whether a word longer than a line is broken between characters. */
	public boolean isFirstWordCharacterWrapEnabled() {
		return textFormatter.isModeEnabled(TextOperations.MODE_FIRSTWORDCHARACTERWRAP);
	}

	/** Turns breaking of overlong words on or off. */
	public void enableFirstWordCharacterWrap(boolean enabled) {
		setMode(TextOperations.MODE_FIRSTWORDCHARACTERWRAP, "FirstWordCharacterWrap", enabled);
	}

	/** Tells whether shortening keeps at least the first character. */
	public boolean isKeepingFirstCharacter() {
		return textFormatter.isModeEnabled(TextOperations.MODE_KEEPFIRSTCHARACTER);
	}

	/** Sets whether shortening keeps at least the first character. */
	public void enableKeepingFirstCharacter(boolean enabled) {
		setMode(TextOperations.MODE_KEEPFIRSTCHARACTER, "KeepFirstCharacter", enabled);
	}

	/** Tells whether the text is clipped to the box. */
	public boolean isClippingEnabled() {
		return clipping;
	}

	/** Turns clipping of the text to the box on or off. */
	public void enableClipping(boolean enabled) {
		boolean old = clipping;
		clipping = enabled;
		changed("Clipping", Boolean.valueOf(old), Boolean.valueOf(enabled));
	}

	/** Turns clipping of the text to the box on or off. */
	public void enableClipping(Boolean enabled) {
		// A null Boolean throws NullPointerException on unboxing.
		enableClipping(enabled.booleanValue());
	}

	/** Tells whether the text may be edited. */
	public boolean isEditable() {
		return editable;
	}

	/** Sets whether the text may be edited. */
	public void setEditable(boolean editable) {
		boolean old = this.editable;
		this.editable = editable;
		changed("Editable", Boolean.valueOf(old), Boolean.valueOf(editable));
	}

	/** Sets whether the text may be edited. */
	public void setEditable(Boolean editable) {
		// As above, null cannot be unboxed.
		setEditable(editable.booleanValue());
	}

	// size

	/** Returns the size adjustment mode (0 none, 1 height, 2 width, 3 both). */
	public int getSizeAdjustmentMode() {
		return sizeAdjustmentMode;
	}

	/** Sets the size adjustment mode. */
	public void setSizeAdjustmentMode(int mode) {
		int old = sizeAdjustmentMode;
		sizeAdjustmentMode = mode;
		// The box is fitted for the new mode before the change is reported.
		adjustSize();
		changed("SizeAdjustment", PrimitiveAttributes.sizeAdjustmentToString(old), PrimitiveAttributes.sizeAdjustmentToString(mode));
	}

	/**
	 * Returns the size in the label's units that the text needs with its margins, drawn through
	 * the transform (label units to pixels) at the view scale.
	 */
	public Size getPreferredSize(Transform2D transform, ScaleValues scaleValues) {
		return textFormatter.getPreferredSize(transform, scaleValues);
	}

	/**
	 * Returns the height of getPreferredSize.
	 */
	public int getPreferredHeight(Transform2D transform, ScaleValues scaleValues) {
		return textFormatter.getPreferredHeight(transform, scaleValues);
	}

	/**
	 * Returns the local transform of the label (kept in the text formatter), the identity if it
	 * has none.
	 */
	public Transform2D internalGetLocalTransform() {
		Transform2D t = textFormatter.getTransform2D();
		// With no transform set, a fresh identity is returned and the stored value stays null.
		return t == null ? new Transform2D() : t;
	}

	/**
	 * Sets the local transform; with onlyIfUnset a transform already set is kept.
	 */
	public void internalSetLocalTransform(Transform2D transform, boolean onlyIfUnset) {
		// The label stores a copy, so later changes to the caller's transform do not move it.
		if (!onlyIfUnset || textFormatter.getTransform2D() == null)
			textFormatter.setTransform2D(transform == null ? null : new Transform2D(transform));
	}

	// rendering

	/**
	 * {@inheritDoc} The text is given under RenderingData.KEY_TEXT for the renderer to lay out.
	 */
	public RenderingData getRenderingData(Transform2D transform) {
		// The normalized box is used, so swapped sides still give a positive width and height.
		Boundary box = getBoundingBox();
		RenderingData data = createRenderingData(RenderingData.TYPE_LABEL,
				new Rectangle2D.Float(box.left, box.top, box.right - box.left, box.bottom - box.top), transform);
		// The formatter and transform are copied, so later edits to the label leave data already
		// handed out unchanged. The order is: formatter, transform, box, horizontal and vertical
		// alignment, clipping, and background format data or null.
		data.put(RenderingData.KEY_TEXT, new Object[] { new TextFormatter(textFormatter),
				transform == null ? new Transform2D() : new Transform2D(transform), box, new Integer(horizontalAlignment),
				new Integer(verticalAlignment), Boolean.valueOf(clipping),
				textBackgroundPaint == null ? null : textBackgroundPaint.getFormatData() });
		return data;
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		Label2D other = (Label2D) primitive;
		left = other.left;
		top = other.top;
		right = other.right;
		bottom = other.bottom;
		// A new formatter keeps the copy's text settings independent of the original.
		textFormatter = new TextFormatter(other.textFormatter);
		horizontalAlignment = other.horizontalAlignment;
		verticalAlignment = other.verticalAlignment;
		sizeAdjustmentMode = other.sizeAdjustmentMode;
		clipping = other.clipping;
		editable = other.editable;
		// The background paint is shared, not copied.
		textBackgroundPaint = other.textBackgroundPaint;
		doSizeAdjustments = other.doSizeAdjustments;
		updateTextFormatter = other.updateTextFormatter;
	}

	/** {@inheritDoc} */
	protected void collectAttributes(AttributeSet set, boolean tree) {
		super.collectAttributes(set, tree);
		addAttribute(set, tree, "Font", font, null);
		addAttribute(set, tree, "FillTextBackground", textBackgroundPaint, null);
		addAttribute(set, tree, "Text", getText(), null);
		addAttribute(set, tree, "Editable", Boolean.valueOf(editable), null);
		addAttribute(set, tree, "HorizontalAlignment", PrimitiveAttributes.alignmentToString(horizontalAlignment),
				PrimitiveAttributes.getHAlignmentConstraint());
		addAttribute(set, tree, "VerticalAlignment", PrimitiveAttributes.alignmentToString(verticalAlignment),
				PrimitiveAttributes.getVAlignmentConstraint());
		addAttribute(set, tree, "SizeAdjustment", PrimitiveAttributes.sizeAdjustmentToString(sizeAdjustmentMode),
				PrimitiveAttributes.getSizeAdjustmentConstraint());
		addAttribute(set, tree, "Clipping", Boolean.valueOf(clipping), null);
		addAttribute(set, tree, "LineShortening", Boolean.valueOf(isAutomaticShorteningEnabled()), null);
		addAttribute(set, tree, "KeepFirstCharacter", Boolean.valueOf(isKeepingFirstCharacter()), null);
		addAttribute(set, tree, "WordWrap", Boolean.valueOf(isAutomaticWordWrapEnabled()), null);
		addAttribute(set, tree, "FirstWordCharacterWrap", Boolean.valueOf(isFirstWordCharacterWrapEnabled()), null);
		addAttribute(set, tree, "FontUnit", PrimitiveAttributes.fontUnitToString(getFontUnit()), null);
	}

	/** {@inheritDoc} */
	protected void applyAttribute(String name, Object value) {
		// Names not handled here go on to the superclass.
		if (name.equals("Font"))
			setFontFormat((FontFormat) value);
		else if (name.equals("FillTextBackground"))
			setTextBackgroundPaint((PaintFormat) value);
		else if (name.equals("Text"))
			setText((String) value);
		else if (name.equals("Editable"))
			setEditable((Boolean) value);
		else if (name.equals("HorizontalAlignment"))
			setHorizontalAlignment(PrimitiveAttributes.alignmentToConstant((String) value));
		else if (name.equals("VerticalAlignment"))
			setVerticalAlignment(PrimitiveAttributes.alignmentToConstant((String) value));
		else if (name.equals("SizeAdjustment"))
			setSizeAdjustmentMode(PrimitiveAttributes.sizeAdjustmentToConstant((String) value));
		else if (name.equals("Clipping"))
			enableClipping((Boolean) value);
		else if (name.equals("LineShortening"))
			enableAutomaticShortening(((Boolean) value).booleanValue());
		else if (name.equals("KeepFirstCharacter"))
			enableKeepingFirstCharacter(((Boolean) value).booleanValue());
		else if (name.equals("WordWrap"))
			enableAutomaticWordWrap(((Boolean) value).booleanValue());
		else if (name.equals("FirstWordCharacterWrap"))
			enableFirstWordCharacterWrap(((Boolean) value).booleanValue());
		else if (name.equals("FontUnit"))
			setFontUnit(PrimitiveAttributes.fontUnitToConstant((String) value));
		else
			super.applyAttribute(name, value);
	}

	private void setMode(int bits, String name, boolean enabled) {
		// The old state is read before the change, so the notification carries both states.
		boolean old = textFormatter.isModeEnabled(bits);
		textFormatter.setModeEnabled(bits, enabled);
		adjustSize();
		changed(name, Boolean.valueOf(old), Boolean.valueOf(enabled));
	}

	/**
	 * With doSizeAdjustments, fits the box to the preferred size at the identity transform and
	 * default scale, keeping its left and top side.
	 */
	private void adjustSize() {
		// textFormatter is null until a constructor or copyFrom assigns it, so an earlier call
		// returns without effect. Mode 0 or a cleared doSizeAdjustments also leaves the box alone.
		if (!doSizeAdjustments || sizeAdjustmentMode == 0 || textFormatter == null)
			return;
		// The text is measured at the identity transform and default scale, so the fit is in label
		// units whatever the view.
		Size size = getPreferredSize(new Transform2D(), ScaleValues.DEFAULT_SCALEVALUES);
		// Bit 2 fits the width and bit 1 the height; mode 3 fits both. With mode 1 the width stays
		// and only the height follows the text.
		int width = (sizeAdjustmentMode & 2) != 0 ? size.extensions[0] : right - left;
		int height = (sizeAdjustmentMode & 1) != 0 ? size.extensions[1] : bottom - top;
		boolean update = updateTextFormatter;
		// While the width is fitted, the line length is not updated. Otherwise the text's
		// preferred width would become its line length. The flag is restored right after.
		updateTextFormatter = updateTextFormatter && (sizeAdjustmentMode & 2) == 0;
		set(left, top, left + width, top + height);
		updateTextFormatter = update;
	}
}
