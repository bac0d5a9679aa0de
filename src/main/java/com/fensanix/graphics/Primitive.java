package com.fensanix.graphics;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graphics.render.RenderingData;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A graphical element a composite is drawn from (rectangle, ellipse, label, line, polyline,
 * polygon). It has a paint, a stroke and a font, its settings as attributes (flat by
 * getAttributes, with each format also split into a "...SubSet" tree by getAttributesTree), named
 * info values, a bounding box, a state that can be saved and applied again, and gives the
 * renderer what to draw for a transform. Changing an attribute fires an AttributableOnSetEvent
 * (type 2) with the changed attributes and their old values, unless events are disabled.
 */
public abstract class Primitive implements AttributableOnSet {

	/** The fill, or null. */
	protected PaintFormat paint;
	/** The outline or line stroke, or null. */
	protected StrokeFormat stroke;
	/** The font, or null. */
	protected FontFormat font;

	/**
	 * Each primitive has its own map, so info values added to a copy do not appear in the
	 * original. The values themselves are shared.
	 */
	private Map infoValues = new HashMap();
	private AttributableOnSetListener listener;
	private boolean attributableEvents = true;
	/**
	 * Nesting depth of beginChanges. changes and oldValues exist only while it is above zero.
	 */
	private int changeDepth;
	/**
	 * A LinkedHashMap, so the event lists attributes in the order they first changed.
	 */
	private Map changes;
	private Map oldValues;

	/**
	 * Creates a primitive without formats.
	 */
	protected Primitive() {
	}

	/**
	 * Creates a copy of the formats and info values of another primitive; listeners are not
	 * copied.
	 */
	protected Primitive(Primitive other) {
		// Formats are immutable, so sharing the references is enough for a copy.
		paint = other.paint;
		stroke = other.stroke;
		font = other.font;
		infoValues = new HashMap(other.infoValues);
	}

	/**
	 * Returns a copy of this primitive with its own geometry; formats and info values are shared
	 * by value.
	 */
	public abstract Primitive deepCopy();

	/**
	 * Returns a new boundary enclosing the primitive's geometry (without stroke width).
	 */
	public abstract Boundary getBoundingBox();

	/**
	 * Returns what the renderer draws for this primitive, its geometry mapped to device
	 * coordinates by the transform (null for the identity).
	 */
	public abstract RenderingData getRenderingData(Transform2D transform);

	/**
	 * Takes over the geometry and settings (all but the formats and info values) of another
	 * primitive of the same class.
	 */
	protected abstract void copyFrom(Primitive other);

	/**
	 * Adds the primitive's attributes to the set by addAttribute, formats with their trees if
	 * tree is set; here the stroke and the paint under getStrokeName() and getPaintName().
	 */
	protected void collectAttributes(AttributeSet set, boolean tree) {
		addAttribute(set, tree, getStrokeName(), stroke, null);
		addAttribute(set, tree, getPaintName(), paint, null);
	}

	/**
	 * Sets the attribute of that name through the setters; unknown names are ignored. Here the
	 * stroke and the paint, under the names collectAttributes uses.
	 */
	protected void applyAttribute(String name, Object value) {
		// The value is cast to the format class. A value of another type throws
		// ClassCastException.
		if (name.equals(getStrokeName()))
			setStroke((StrokeFormat) value);
		else if (name.equals(getPaintName()))
			setPaint((PaintFormat) value);
	}

	// formats

	/** Returns the paint, or null. */
	public PaintFormat getPaint() {
		return paint;
	}

	/** Sets the paint. */
	public void setPaint(PaintFormat paint) {
		Object old = this.paint;
		this.paint = paint;
		changed(getPaintName(), old, paint);
	}

	/** Returns the stroke, or null. */
	public StrokeFormat getStroke() {
		return stroke;
	}

	/** Sets the stroke. */
	public void setStroke(StrokeFormat stroke) {
		Object old = this.stroke;
		this.stroke = stroke;
		changed(getStrokeName(), old, stroke);
	}

	/** Returns the font, or null. */
	public FontFormat getFont() {
		return font;
	}

	/** Sets the font. */
	public void setFontFormat(FontFormat font) {
		Object old = this.font;
		this.font = font;
		changed("Font", old, font);
	}

	/**
	 * Returns the attribute name of the stroke: "Border" (lines name it "Stroke").
	 */
	protected String getStrokeName() {
		return "Border";
	}

	/**
	 * Returns the attribute name of the paint: "Fill".
	 */
	protected String getPaintName() {
		return "Fill";
	}

	// info values

	/**
	 * Stores a value under a key, e.g. "style", "geometry", "GeometryName" or "GeometryHints".
	 */
	public void addInfoValue(String key, Object value) {
		infoValues.put(key, value);
	}

	/**
	 * Returns the value stored under the key, or null.
	 */
	public Object getInfoValue(String key) {
		return infoValues.get(key);
	}

	// state

	/**
	 * Returns the current state of this primitive.
	 */
	public PrimitiveState getState() {
		// A deep copy, so later changes to this primitive do not alter the saved state.
		return new PrimitiveState(deepCopy());
	}

	/**
	 * Brings this primitive back to a state taken from a primitive of the same class.
	 */
	public void applyState(PrimitiveState state) throws PrimitiveStateNotApplicableException {
		// The snapshot's class must match exactly; a state from a subclass or superclass is
		// rejected.
		if (state == null || state.getSnapshot().getClass() != getClass())
			throw new PrimitiveStateNotApplicableException("the state was not taken from a " + getClass().getName());
		Primitive snapshot = state.getSnapshot();
		// Formats are assigned directly, not through the setters, so applying a state fires no
		// event. Info values are not restored.
		paint = snapshot.paint;
		stroke = snapshot.stroke;
		font = snapshot.font;
		copyFrom(snapshot);
	}

	// attributes

	/** {@inheritDoc} */
	public AttributeSet getAttributes() {
		AttributeSet set = AttributeFactory.newInstance().newAttributeSet();
		collectAttributes(set, false);
		return set;
	}

	/** {@inheritDoc} */
	public AttributeSet getAttributesTree() {
		AttributeSet set = AttributeFactory.newInstance().newAttributeSet();
		collectAttributes(set, true);
		return set;
	}

	/**
	 * Applies the attributes of the set that this primitive knows, firing one event.
	 */
	public void setAttributes(AttributeSet attributes) {
		// All setters run inside one collection, so the whole set fires a single event. The
		// finally keeps the depth balanced if a setter throws.
		beginChanges();
		try {
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				applyAttribute(a.getName(), a.getValue());
			}
		}
		finally {
			endChanges();
		}
	}

	/**
	 * Applies attributes as setAttributes does; a "...SubSet" tree changes its format only if
	 * the set does not change that format as a whole.
	 */
	public void setAttributesTree(AttributeSet attributes) {
		beginChanges();
		try {
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				// Whole formats are applied first so that they appear in changes. The second pass
				// can then skip subsets whose format was already replaced.
				if (!a.getName().endsWith("SubSet"))
					applyAttribute(a.getName(), a.getValue());
			}
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				if (!a.getName().endsWith("SubSet") || !(a.getValue() instanceof AttributeSet))
					continue;
				String base = a.getName().substring(0, a.getName().length() - "SubSet".length());
				// A whole value equal to the current one is not recorded by changed, so its SubSet
				// is still applied.
				if (changes.containsKey(base))
					continue;
				// The current format is read after the first pass. If the primitive has no such
				// format, nothing is created and the tree is ignored.
				Object format = getAttributeValue(base);
				Object created = null;
				AttributeSet tree = (AttributeSet) a.getValue();
				if (format instanceof StrokeFormat)
					created = PrimitiveAttributes.createStrokeFromAttributesTree((StrokeFormat) format, tree);
				else if (format instanceof PaintFormat)
					created = PrimitiveAttributes.createPaintFromAttributesTree((PaintFormat) format, tree);
				else if (format instanceof FontFormat)
					created = PrimitiveAttributes.createFontFromAttributesTree((FontFormat) format, tree);
				else if (format instanceof MarkerFormat)
					created = PrimitiveAttributes.createMarkerFromAttributesTree((MarkerFormat) format, tree);
				if (created != null)
					applyAttribute(base, created);
			}
		}
		finally {
			endChanges();
		}
	}

	/**
	 * Returns the attribute at a path of names separated by '.', looked up in the attribute
	 * tree (e.g. "Border" or "BorderSubSet.Weight"); a leading name the primitive does not know,
	 * such as the name a composite shows it under, is skipped. Null if there is none.
	 */
	public Attribute getAttribute(String path) {
		String[] names = split(path);
		AttributeSet set = getAttributesTree();
		// The first name is skipped only when the path has more than one name and that name is
		// unknown. For example, "Rect1.Border" finds "Border"; a single unknown name gives null.
		int i = (names.length > 1 && set.get(names[0]) == null) ? 1 : 0;
		Attribute attribute = null;
		for (; i < names.length; i++) {
			if (set == null)
				return null;
			attribute = set.get(names[i]);
			if (attribute == null)
				return null;
			// A non-set value ends the descent, so any further name returns null.
			set = attribute.getValue() instanceof AttributeSet ? (AttributeSet) attribute.getValue() : null;
		}
		return attribute;
	}

	/** Returns the value of the attribute at the path, or null. */
	public Object getAttributeValue(String path) {
		Attribute attribute = getAttribute(path);
		return attribute == null ? null : attribute.getValue();
	}

	/** Sets the attribute to its value, see setAttributeValue. */
	public void setAttribute(Attribute attribute) throws IllegalValueException, ConstraintViolationException {
		setAttributeValue(attribute.getName(), attribute.getValue());
	}

	/**
	 * Sets the value of the attribute at a path as getAttribute finds it; a part of a format's
	 * tree ("BorderSubSet.Weight") changes that part of the format.
	 *
	 * @throws IllegalValueException if there is no such attribute
	 */
	public void setAttributeValue(String path, Object value) throws IllegalValueException, ConstraintViolationException {
		String[] names = split(path);
		AttributeSet tree = getAttributesTree();
		int i = (names.length > 1 && tree.get(names[0]) == null) ? 1 : 0;
		// An empty path has no names, so this index throws ArrayIndexOutOfBoundsException.
		Attribute attribute = tree.get(names[i]);
		if (attribute == null)
			throw new IllegalValueException("unknown attribute " + path);
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		try {
			if (i == names.length - 1) {
				set.add(factory.newAttribute(names[i], value));
			}
			else {
				// Only two levels are settable: a format tree and one part of it. Deeper paths are
				// rejected.
				Attribute part = ((AttributeSet) attribute.getValue()).get(names[i + 1]);
				if (part == null || i + 2 != names.length)
					throw new IllegalValueException("unknown attribute " + path);
				// The part belongs to a freshly built tree, so the primitive changes only when
				// setAttributesTree rebuilds the format from it.
				part.setValue(value);
				set.add(attribute);
			}
		}
		catch (com.fensanix.generic.attribute.IllegalAttributeException e) {
			throw new IllegalValueException(e.getMessage());
		}
		catch (com.fensanix.generic.attribute.IllegalNameException e) {
			throw new IllegalValueException(e.getMessage());
		}
		// Routed through setAttributesTree, so one event fires and the subset rules apply.
		setAttributesTree(set);
	}

	/** Attribute types are not supported. */
	public AttributeType getAttributeType(String path) {
		throw new UnsupportedMethodException("operation not supported");
	}

	// events

	/** {@inheritDoc} */
	public void addAttributableOnSetListener(AttributableOnSetListener listener) {
		this.listener = AttributableOnSetEventMultiplexer.multiplex(this.listener, listener);
	}

	/** {@inheritDoc} */
	public void removeAttributableOnSetListener(AttributableOnSetListener listener) {
		this.listener = AttributableOnSetEventMultiplexer.unmultiplex(this.listener, listener);
	}

	/** {@inheritDoc} */
	public void enableAttributableEvents() {
		attributableEvents = true;
	}

	/** {@inheritDoc} */
	public void disableAttributableEvents() {
		attributableEvents = false;
	}

	/** {@inheritDoc} */
	public boolean areAttributableEventsEnabled() {
		return attributableEvents;
	}

	/**
	 * Adds an attribute to the set if the value is not null (with the constraint if the value
	 * meets it), and with tree set the tree of a format value as name + "SubSet".
	 */
	protected static void addAttribute(AttributeSet set, boolean tree, String name, Object value, Constraint constraint) {
		// Null values are left out, so an absent format has no attribute and no subset.
		if (value == null)
			return;
		AttributeFactory factory = AttributeFactory.newInstance();
		try {
			// A constraint the current value breaks is dropped rather than failing the whole set.
			if (constraint != null && !constraint.isSatisfiedBy(value))
				constraint = null;
			set.add(factory.newAttribute(name, value, constraint));
			if (tree) {
				// Getters get mutable subsets, which setAttributeValue edits. Events get immutable
				// ones.
				AttributeSet subset = treeOf(value, false);
				if (subset != null)
					set.add(factory.newAttribute(name + "SubSet", subset));
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("can't add attribute " + name + ": " + e.getMessage());
		}
	}

	/**
	 * Starts collecting attribute changes into one event, fired by the matching endChanges.
	 */
	protected final void beginChanges() {
		// Only the outermost call creates the maps, so nested calls add to the same event.
		if (changeDepth++ == 0) {
			changes = new LinkedHashMap();
			oldValues = new HashMap();
		}
	}

	/**
	 * Ends collecting changes and fires the event if this was the outermost collection.
	 */
	protected final void endChanges() {
		// Inner calls only count down; the outermost one fires.
		if (--changeDepth > 0)
			return;
		Map newValues = changes;
		Map old = oldValues;
		// The maps are cleared before the listener runs. A listener that changes attributes starts
		// a fresh collection and its own event.
		changes = null;
		oldValues = null;
		if (newValues.isEmpty() || !attributableEvents || listener == null)
			return;
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet set = factory.newAttributeSet();
		AttributeSet tree = factory.newAttributeSet();
		// Starts from the flat old values; old subsets are added below under name + "SubSet".
		Map oldTree = new HashMap(old);
		try {
			for (Iterator it = newValues.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				String name = (String) e.getKey();
				// A change to null is left out of the new sets. Its old value still reaches the
				// listener.
				if (e.getValue() == null)
					continue;
				Attribute a = factory.immutableAttribute(factory.newAttribute(name, e.getValue()));
				set.add(a);
				tree.add(a);
				AttributeSet subset = treeOf(e.getValue(), true);
				if (subset != null) {
					tree.add(factory.immutableAttribute(factory.newAttribute(name + "SubSet", subset)));
					AttributeSet oldSubset = treeOf(old.get(name), true);
					if (oldSubset != null)
						oldTree.put(name + "SubSet", oldSubset);
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("can't build change event: " + e.getMessage());
		}
		listener.attributesChanged(new AttributableOnSetEvent(AttributableOnSetEvent.ATTRIBUTES_CHANGED, this,
				factory.immutableAttributeSet(set), factory.immutableAttributeSet(tree), old, oldTree));
	}

	/**
	 * Records that an attribute changed from oldValue to newValue; equal values are no change.
	 * Outside of beginChanges / endChanges the event is fired at once.
	 */
	protected final void changed(String name, Object oldValue, Object newValue) {
		// Compared with equals, so setting an equal but distinct format is no change.
		if (oldValue == null ? newValue == null : oldValue.equals(newValue))
			return;
		beginChanges();
		// Only the first old value in a collection is kept, so the event reports the value from
		// before the collection. Null old values are not stored.
		if (!changes.containsKey(name) && oldValue != null)
			oldValues.put(name, oldValue);
		changes.put(name, newValue);
		// Outside a collection this pair fires the event at once.
		endChanges();
	}

	/**
	 * Returns a rendering data of the given kind with the shape mapped by the transform and the
	 * primitive's paint and stroke.
	 */
	protected RenderingData createRenderingData(int type, Shape shape, Transform2D transform) {
		RenderingData data = new RenderingData();
		data.put(RenderingData.KEY_TYPE, new Integer(type));
		// createTransformedShape returns a new shape, so the primitive's geometry is unchanged.
		data.put(RenderingData.KEY_SHAPE, toAffineTransform(transform).createTransformedShape(shape));
		data.put(RenderingData.KEY_PAINT, paint == null ? null : paint.getFormatData());
		data.put(RenderingData.KEY_STROKE, stroke == null ? null : stroke.getFormatData());
		return data;
	}

	/**
	 * Returns the java.awt.geom transform of a transform; the identity for null.
	 */
	public static AffineTransform toAffineTransform(Transform2D transform) {
		if (transform == null)
			return new AffineTransform();
		double[] m = transform.getMatrix33D().matrix;
		// Matrix33D is read row by row: m[0] m[1] m[2] is the first row, m[3] m[4] m[5] the
		// second. A translation by (5, 7) thus has m[2] = 5 and m[5] = 7.
		return new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]);
	}

	private static AttributeSet treeOf(Object value, boolean immutable) {
		if (value instanceof StrokeFormat)
			return PrimitiveAttributes.getStrokeAttributesTree((StrokeFormat) value, immutable);
		if (value instanceof PaintFormat)
			return PrimitiveAttributes.getPaintAttributesTree((PaintFormat) value, immutable);
		if (value instanceof FontFormat)
			return PrimitiveAttributes.getFontAttributesTree((FontFormat) value, immutable);
		if (value instanceof MarkerFormat)
			return PrimitiveAttributes.getMarkerAttributesTree((MarkerFormat) value, immutable);
		return null;
	}

	private static String[] split(String path) {
		// Both '.' and ':' separate names. Empty names are dropped, so "a..b" gives a and b.
		StringTokenizer t = new StringTokenizer(path, ".:");
		String[] names = new String[t.countTokens()];
		for (int i = 0; i < names.length; i++)
			names[i] = t.nextToken();
		return names;
	}
}
