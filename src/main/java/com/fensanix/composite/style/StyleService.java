/*
 * Reads style items and style descriptors from an XML attribute list into StyleItemPool and
 * StylePool. It also builds default attribute templates for each item type, and applies a style
 * item's attributes to 2D primitives. Items are pooled before descriptors. applyItemtoPrimitive
 * records the item in a StyleItemInfo kept under the primitive's "style" info value. It then
 * dispatches on item type and primitive class to a per-shape apply method. When the primitive's
 * "keepstyleassignments" info is true, those methods leave alone each property whose matching
 * assigned field in StyleItemInfo is non-null. All members are static, and the private constructor
 * blocks instances from outside.
 */
package com.fensanix.composite.style;

import com.fensanix.composite.style.persistence.StyleDescriptorBuilder;
import com.fensanix.composite.style.persistence.StyleItemBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.io.File;
import java.util.Iterator;

public class StyleService {
	
	private StyleService() { }
	
	/**
	 * Delegates with addItemsDynamic set to true, so every entry that builds is pooled, even when
	 * its name is already available.
	 */
	public final static void loadStylesFromResource(String filename, Class cl) throws ReadException {
		loadStylesFromResource(filename, cl, true);
	}

	/**
	 * When cl is non-null the name is resolved through XMLIOUtilities.readXMLFile with that class;
	 * otherwise it is opened as a File path. A null or empty filename throws
	 * InvalidArgumentException before anything is read. With addItemsDynamic false an entry is
	 * pooled only if its name is not yet available, so entries pooled earlier win over those in
	 * the file.
	 */
	public final static void loadStylesFromResource(String filename, Class cl, boolean addItemsDynamic) throws ReadException {
		if( filename == null || filename.length() == 0 )
			throw new InvalidArgumentException("Cannot load file with null-filename.");
		
		AttributeList list = null;
		if( cl != null )
			list = XMLIOUtilities.readXMLFile(filename, cl);
		else
			list = XMLIOUtilities.readXMLFile(new File(filename));
		// A null list means nothing was read, and both pools are left untouched.
		if( list == null )
			return;
		
		Attribute itemAttribute = null;
		AttributeList itemAttributeList = null;
		StyleItem item = null;
		StyleItemBuilder styleitembuilder = null;
		{
			// Each "StyleItem" attribute wraps a nested AttributeList, which a fresh
			// StyleItemBuilder turns into a StyleItem.
			Iterator it = list.get("StyleItem");
			while( it.hasNext() ) {
				itemAttribute = (Attribute)it.next();
				itemAttributeList = (AttributeList)itemAttribute.getValue();
				styleitembuilder = new StyleItemBuilder();
				// Reset before each build so that a failed build leaves null, not the previous
				// entry, and nothing is pooled for it.
				item = null;
				try {
					item = (StyleItem)styleitembuilder.build(itemAttributeList);
				} catch(BuildException bex) {
					// entries that cannot be built are skipped
				}
				// Example: an item named "A" is already available and addItemsDynamic is false, so
				// the condition is false and the pooled "A" stays; with addItemsDynamic true, "A"
				// is pooled again.
				if( item != null )
					if( StyleItemPool.isAvailable(item.getName()) == false || addItemsDynamic == true )
						StyleItemPool.pool(item);
			}
		}
		StyleDescriptor desc = null;
		StyleDescriptorBuilder styledescriptorbuilder = null;
		{
			// This second pass starts only after all style items from the file have been handled.
			// It uses the same build, skip-on-failure and pool rule, but against StylePool.
			Iterator it = list.get("StyleDescriptor");
			while( it.hasNext() ) {
				itemAttribute = (Attribute)it.next();
				itemAttributeList = (AttributeList)itemAttribute.getValue();
				styledescriptorbuilder = new StyleDescriptorBuilder();
				desc = null;
				try {
					desc = (StyleDescriptor)styledescriptorbuilder.build(itemAttributeList);
				} catch(BuildException bex) {
					// entries that cannot be built are skipped
				}
				if( desc != null )
					if( StylePool.isAvailable(desc.getName()) == false || addItemsDynamic == true )
						StylePool.pool(desc);
			}
		}
	}
	
	/**
	 * Type 1 gives the line template (Stroke and markers), 2 box, 3 fill-border, 4 shape and 5
	 * label. Any other value, including 0, throws InvalidArgumentException, even though
	 * applyItemtoPrimitive accepts type 0.
	 */
	public final static AttributeSet getItemAttributes(int type) {
		switch(type) {
		case 1 : 
			return createLineAttributes();
		case 2 : 
			return createBoxAttributes();
		case 3 :
			return createFillBorderAttributes();
		case 4 : 
			return createShapeAttributes();
		case 5 : 
			return createLabelAttributes();
		default :
			throw new InvalidArgumentException("item type not supported. " + type);
		}
	}

	/**
	 * Replaces the primitive's attributes wholesale with the item's set. Unlike
	 * applyItemtoPrimitive, it checks neither nulls nor type and records no StyleItemInfo.
	 */
	public final static void applyItemtoPrimitiveEx(Primitive prim, StyleItem sitem) {
		prim.setAttributes(sitem.getAttributes());
	}
	
	public final static void applyItemtoPrimitive(Primitive prim, StyleItem sitem) throws StyleItemApplyException {
		if( prim == null || sitem == null )
			throw new InvalidArgumentException("None of the arguments may be null.");
		
		// The StyleItemInfo stored under "style" carries the assigned* fields that the apply
		// methods consult. An absent "keepstyleassignments" value counts as false, so every
		// attribute present in the item is then applied.
		StyleItemInfo style = (StyleItemInfo)prim.getInfoValue("style");
		Boolean b = (Boolean)prim.getInfoValue("keepstyleassignments");
		boolean keepstyleassignments = (b == null) ? false : b.booleanValue();
		// Created and attached on first use, so later calls on the same primitive see and update
		// the same object.
		if( style == null ) {
			style = new StyleItemInfo();
			prim.addInfoValue("style", style);
		}
		// Set before the type checks, so the item stays recorded even when a
		// StyleItemApplyException is thrown below.
		style.styleitem = sitem;

		// Type 0 accepts any of the six primitive classes. Types 1 to 5 each accept only their own
		// classes: 1 Line2D or Polyline2D, 2 Rect2D, 3 Ellipse2D, 4 Polygon2D and 5 Label2D. Any
		// other type throws InvalidArgumentException instead of StyleItemApplyException.
		switch( sitem.getType() ) {
		case 0 : 
			if( prim instanceof Line2D )
				applyLineStyle((Line2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if( prim instanceof Polyline2D )
				applyPolylineStyle((Polyline2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if( prim instanceof Rect2D)
				applyRectStyle((Rect2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if( prim instanceof Ellipse2D )
				applyEllipseStyle((Ellipse2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if( prim instanceof Polygon2D )
				applyPolygonStyle((Polygon2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if(prim instanceof Label2D )
				applyLabelStyle((Label2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		case 1 :
			if( prim instanceof Line2D )
				applyLineStyle((Line2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else if( prim instanceof Polyline2D )
				applyPolylineStyle((Polyline2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		case 2 : 
			if( prim instanceof Rect2D )
				applyRectStyle((Rect2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		case 3 :
			if( prim instanceof Ellipse2D )
				applyEllipseStyle((Ellipse2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		case 4 :
			if( prim instanceof Polygon2D )
				applyPolygonStyle((Polygon2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		case 5 : 
			if( prim instanceof Label2D )
				applyLabelStyle((Label2D)prim, style, sitem.getAttributes(), keepstyleassignments);
			else
				throw new StyleItemApplyException(
					"Cannot apply item to primitive.\n Primitive : " + prim + " item was: " + sitem
				);
			break;
		default :
			throw new InvalidArgumentException(
				"item type not supported: " + sitem.getType() + " item=\"" + sitem.getName() + "\", prim=" + prim
			);
		}
	}
	
	// item attribute templates
	private final static AttributeSet createLineAttributes() {
		// Both markers are built with the same stroke object that is also stored as "Stroke". Any
		// of the four attribute exceptions falls through to the DynamicException below.
		try {
			AttributeSet set = null;
			AttributeFactory a_factory = AttributeFactory.newInstance();
			set = a_factory.newAttributeSet();
			Attribute a = null;
				
			StrokeFormat sf = null;
			// opaque blue (ARGB 0xFF0000FF)
			String sfdesc = StrokeFormat.getCanonicalDescription(
				1, 2, -16776961
			);
			// If parsing fails, the markers are built with a null stroke as well.
			try {
				sf = FormatPool.parseStrokeFormat(sfdesc);
			} catch(StrokeFormatParseException sfpex) {
				// stroke stays null if the description cannot be parsed
			}
			MarkerFormat markerbegin = new MarkerFormat(4, 2, sf, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
			MarkerFormat markerend = new MarkerFormat(11, 3, sf, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
			a = a_factory.newAttribute("Stroke", sf);
			set.add(a);
			a = a_factory.newAttribute("MarkerBegin", markerbegin);
			set.add(a);
			a = a_factory.newAttribute("MarkerEnd", markerend);
			set.add(a);
			return set;
		} catch(IllegalAttributeException iaex) {
		} catch(IllegalNameException inex) {
		} catch(IllegalValueException ivex) {
		} catch(ConstraintViolationException cvex) {
		}
		// Reached only when an attribute exception was caught, since the try block otherwise
		// returns.
		throw new DynamicException("can't create item attributes");
	}
	
	/**
	 * Holds Border with the default stroke and Fill with white paint; createShapeAttributes builds
	 * the same pair in the same order.
	 */
	private final static AttributeSet createBoxAttributes() {
		try {
			AttributeSet set = null;
			AttributeFactory a_factory = AttributeFactory.newInstance();
			set = a_factory.newAttributeSet();
			Attribute a = null;
				
			StrokeFormat sf = StrokeFormat.DEFAULT_STROKE_FORMAT;
			PaintFormat pf = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
			a = a_factory.newAttribute("Border", sf);
			set.add(a);
			a = a_factory.newAttribute("Fill", pf);
			set.add(a);
			return set;
		} catch(IllegalAttributeException iaex) {
		} catch(IllegalNameException inex) {
		} catch(IllegalValueException ivex) {
		} catch(ConstraintViolationException cvex) {
		}
		throw new DynamicException("can't create item attributes");
	}
	
	/**
	 * Holds the same two attributes as the box template but adds Fill before Border.
	 */
	private final static AttributeSet createFillBorderAttributes() {
		try {
			AttributeSet set = null;
			AttributeFactory a_factory = AttributeFactory.newInstance();
			set = a_factory.newAttributeSet();
			Attribute a = null;
				
			a = a_factory.newAttribute("Fill", PaintFormat.DEFAULT_PAINT_FORMAT_WHITE);
			set.add(a);
			a = a_factory.newAttribute("Border", StrokeFormat.DEFAULT_STROKE_FORMAT);
			set.add(a);
			return set;
		} catch(IllegalAttributeException iaex) {
		} catch(IllegalNameException inex) {
		} catch(IllegalValueException ivex) {
		} catch(ConstraintViolationException cvex) {
		}
		throw new DynamicException("can't create item attributes");
	}
	
	private final static AttributeSet createShapeAttributes() {
		try {
			AttributeSet set = null;
			AttributeFactory a_factory = AttributeFactory.newInstance();
			set = a_factory.newAttributeSet();
			Attribute a = null;
				
			StrokeFormat sf = StrokeFormat.DEFAULT_STROKE_FORMAT;
			PaintFormat pf = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
			a = a_factory.newAttribute("Border", sf);
			set.add(a);
			a = a_factory.newAttribute("Fill", pf);
			set.add(a);
			return set;
		} catch(IllegalAttributeException iaex) {
		} catch(IllegalNameException inex) {
		} catch(IllegalValueException ivex) {
		} catch(ConstraintViolationException cvex) {
		}
		throw new DynamicException("can't create item attributes");
	}
	
	/**
	 * The "Center" strings are stored as text; applyLabelStyle turns them into constants through
	 * PrimitiveAttributes.alignmentToConstant.
	 */
	private final static AttributeSet createLabelAttributes() {
		try {
			AttributeSet set = null;
			AttributeFactory a_factory = AttributeFactory.newInstance();
			set = a_factory.newAttributeSet();
			Attribute a = null;
			
			StrokeFormat sf = StrokeFormat.DEFAULT_STROKE_FORMAT;
			PaintFormat pf = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
			FontFormat ff = FontFormat.DEFAULT_FONT_FORMAT;
			a = a_factory.newAttribute("VerticalAlignment", "Center");
			set.add(a);
			a = a_factory.newAttribute("HorizontalAlignment", "Center");
			set.add(a);
			a = a_factory.newAttribute("Border", sf);
			set.add(a);
			a = a_factory.newAttribute("Fill", pf);
			set.add(a);
			a = a_factory.newAttribute("Font", ff);
			set.add(a);
			return set;
		} catch(IllegalAttributeException iaex) {
		} catch(IllegalNameException inex) {
		} catch(IllegalValueException ivex) {
		} catch(ConstraintViolationException cvex) {
		}
		throw new DynamicException("can't create item attributes");
	}
	
	/**
	 * Each of Stroke, MarkerBegin and MarkerEnd is set when keepstyleassignments is false or its
	 * matching assigned field is null. An attribute missing from the set leaves that property as
	 * it was. Example: with keepstyleassignments true, assignedStroke set and both marker fields
	 * null, only the two markers change.
	 */
	private final static void applyLineStyle(Line2D line, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;

		if( keepstyleassignments == false || style.assignedStroke == null ) {
			a = attributes.get("Stroke");
			if( a != null )
				line.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedMarkerBegin == null ) {
			a = attributes.get("MarkerBegin");
			if( a != null )
				line.setMarkerBegin((MarkerFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedMarkerEnd == null ) {
			a = attributes.get("MarkerEnd");
			if( a != null )
				line.setMarkerEnd((MarkerFormat)a.getValue());
		}
	}
	
	/**
	 * Uses the same rules as applyLineStyle, guarded by the same three assigned fields, applied to
	 * a polyline.
	 */
	private final static void applyPolylineStyle(Polyline2D polyline, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;

		if( keepstyleassignments == false || style.assignedStroke == null ) {
			a = attributes.get("Stroke");
			if( a != null )
				polyline.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedMarkerBegin == null ) {
			a = attributes.get("MarkerBegin");
			if( a != null )
				polyline.setMarkerBegin((MarkerFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedMarkerEnd == null ) {
			a = attributes.get("MarkerEnd");
			if( a != null )
				polyline.setMarkerEnd((MarkerFormat)a.getValue());
		}
	}
	
	/**
	 * Border maps to setStroke under assignedBorder, and Fill maps to setPaint under
	 * assignedPaint. A missing attribute changes nothing.
	 */
	private final static void applyRectStyle(Rect2D rect, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;

		if( keepstyleassignments == false || style.assignedBorder == null ) {
			a = attributes.get("Border");
			if( a != null )
				rect.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedPaint == null ) {
			a = attributes.get("Fill");
			if( a != null )
				rect.setPaint((PaintFormat)a.getValue());
		}
	}
	
	/**
	 * Uses the same Border and Fill rules as applyRectStyle, applied to an ellipse.
	 */
	private final static void applyEllipseStyle(Ellipse2D ellipse, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;

		if( keepstyleassignments == false || style.assignedBorder == null ) {
			a = attributes.get("Border");
			if( a != null )
				ellipse.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedPaint == null ) {
			a = attributes.get("Fill");
			if( a != null )
				ellipse.setPaint((PaintFormat)a.getValue());
		}
	}
	
	/**
	 * Uses the same Border and Fill rules as applyRectStyle, applied to a polygon.
	 */
	private final static void applyPolygonStyle(Polygon2D polygon, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;

		if( keepstyleassignments == false || style.assignedBorder == null ) {
			a = attributes.get("Border");
			if( a != null )
				polygon.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedPaint == null ) {
			a = attributes.get("Fill");
			if( a != null )
				polygon.setPaint((PaintFormat)a.getValue());
		}
	}

	/**
	 * Alignment, FillTextBackground and Text are applied whenever present, whatever
	 * keepstyleassignments says. Border, Fill and Font are guarded by assignedBorder,
	 * assignedPaint and assignedFont. Example: keepstyleassignments true with assignedFont set
	 * keeps the font, yet still overwrites the text.
	 */
	private final static void applyLabelStyle(Label2D label, StyleItemInfo style, AttributeSet attributes, boolean keepstyleassignments) {
		Attribute a = null;
	
		if( (a = attributes.get("VerticalAlignment")) != null )
			label.setVerticalAlignment(PrimitiveAttributes.alignmentToConstant((String)a.getValue()));
		if( (a = attributes.get("HorizontalAlignment")) != null )
			label.setHorizontalAlignment(PrimitiveAttributes.alignmentToConstant((String)a.getValue()));
		if( keepstyleassignments == false || style.assignedBorder == null ) {
			if( (a = attributes.get("Border")) != null )
				label.setStroke((StrokeFormat)a.getValue());
		}
		if( keepstyleassignments == false || style.assignedPaint == null ) {
			if( (a = attributes.get("Fill")) != null )
				label.setPaint((PaintFormat)a.getValue());
		}
		if( (a = attributes.get("FillTextBackground")) != null )
			label.setTextBackgroundPaint((PaintFormat)a.getValue());
		if( keepstyleassignments == false || style.assignedFont == null ) {
			if( (a = attributes.get("Font")) != null )
				label.setFontFormat((FontFormat)a.getValue());
		}
		if( (a = attributes.get("Text")) != null )
			label.setText((String)a.getValue());
	}
}
