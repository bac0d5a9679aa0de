/*
 * Converts diagram primitives to and from attribute lists, and holds the tag strings used as keys
 * in that stored form. On the write side, addPrimitives walks a composite's primitives and
 * addPrimitive turns each one into a Primitive list: type, format ids, bounding box, type-specific
 * attributes and info values. On the read side, getPrimitives and getPrimitive reverse this. They
 * first create the instance from its Type and coordinates, then apply formats, bounds and info
 * values. Formats are stored as FormatIDMap ids and read back either from ids or from inline
 * attribute sets. Paired int/string mappers translate enumerated settings, and the last helpers
 * choose serializers, builders and tags for composite groups.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.style.StyleItemInfo;
import com.fensanix.composite.style.StyleItemPool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.EntityRegistry;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.ArrayListDouble;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.ReflectUtilities;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Format;
import com.fensanix.graphics.FormatUtilities;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class CompositeConstants {
    /**
     * The tag strings below are the literal keys written to and read from the attribute form, so
     * changing a value leaves previously stored data under a key that is no longer read.
     */
    public static final String COMPOSITES = "Composites";
    public static final String COMPOSITELINES = "CompositeLines";
    public static final String COMPOSITE = "Composite";
    public static final String COMPOSITELINE = "CompositeLine";
    public static final String COMPOSITELABEL = "CompositeLabel";
    public static final String COMPOSITEGROUP = "CompositeGroup";
    public static final String COMPOSITESWIMLANE = "CompositeSwimLane";
    public static final String COMPOSITESWIMLANEPOOL = "CompositeSwimLanePool";
    public static final String COMPOSITETABLE = "CompositeTable";
    
    public static final String BOUNDINGBOX = "BoundingBox";
    
    // attributes
    public static final String TYPE = "Type";    	
    /**
     * ISEDITABLE and EDITABLE share the value "Editable", so both name the same stored key.
     */
    public static final String ISVISIBLE = "Visible";
    public static final String ISEDITABLE = "Editable";
    static final String CUSTOMATTRIBUTES = "CustomAttributes";
    static final String CUSTOMATTRIBUTE = "CustomAttribute";  
    static final String KEY = "Key";
    static final String REPRESENTATION = "Representation";
    
    
    static final String NAME = "Name";
    static final String LOCATION = "Location";
	static final String SIZE = "Size";
    static final String MINIMUMSIZE = "MinimumSize";
	static final String RESIZABLE = "Resizable";
	static final String MOVEABLE = "Moveable";
    static final String SELECTABLE = "Selectable";
    static final String HASSIDEHANDLES = "HasSideHandles";
    static final String KEEPASPECTRATIOATCORNERHANDLES = "KeepAspectRatioAtCornerHandles";
    static final String SHADOWVISIBLE = "ShadowVisible";
    static final String SHADOWCOLOR = "ShadowColor";
    static final String SHADOWDIRECTION = "ShadowDirection";
    
	static final String ISSELECTED = "IsSelected";
    static final String ISFOLDABLE = "IsFoldable";
	static final String ISFOLDED = "IsFolded";
	static final String FOLDEDSTATE_FOLDED = "Folded";
	static final String FOLDEDSTATE_UNFOLDED = "Unfolded";
	static final String FOLDEDSTATE_FOLDINGANCHOR = "FoldingAnchor";
	static final String FOLDEDSTATE_BUTTONANCHOR = "ButtonAnchor";
	static final String FOLDEDSTATE_BUTTONSIZE = "Button";
	static final String FOLDEDSTATE_BUTTONCURSOR = "ButtonCursor";
	public static final String FOLDEDSTATE_GEOMETRY = "FoldedGeometry"; 
	static final String FOLDEDSTATE_STYLE = "FoldedStyle";
    
    // from primitive
    static final String PRIMITIVES = "Primitives";
    static final String PRIMITIVE = "Primitive";
    static final String PAINT_TEXTBACKGROUND = "PaintTextBackground";
    static final String MARKER = "Marker";
    static final String MARKERSTART = "MarkerStart";
    static final String MARKEREND = "MarkerEnd";    
    static final String TRANSFORM2D = "Transform2D";
    
    public static final String VERTICALCONTENT = "VerticalContentBorder";
    public static final String HORIZONTALCONTENT = "HorizontalContentBorder";
    public static final String SIZEADJUSTMENT = "SizeAdjustment";    
    public static final String BACKGROUND = "Background";
    public static final String LABEL = "Label";
    public static final String WEIGHT = "Weight";
    public static final String LABELPOSITION = "LabelPosition";
    /**
     * Spellings such as "Adjustement" and "SegementTypes" are the keys found in stored data, so
     * they must be kept exactly as written for reading to keep matching.
     */
    public static final String ADJUSTMENT = "Adjustement";
    public static final String LENGTH = "Length";  
    public static final String STYLE = "Style";
    public static final String STYLENAME = "StyleName";
    public static final String STYLEITEMNAME = "StyleItemName";
	public static final String STYLEINFONAME = "StyleInfo";
	public static final String GEOMETRYNAME = "GeometryName";
	public static final String GEOMETRYITEMNAME = "GeometryItemName";
    public static final String BEAMARROWLENGTH = "Beamarrowlength";
    public static final String RADIUSX = "RadiusX";
    public static final String RADIUSY = "RadiusY";
    public static final String TEXTFORMATTER = "TextFormatter";
    /**
     * Alignment attributes hold the strings produced by getLabelAlignment(int), such as "left" or
     * "center".
     */
    public static final String HORIZONTALALIGNMENT = "hAlign";
    public static final String VERTICALIGNMENT = "vAlign";    
    public static final String LINETYPE = "LineType";
    public static final String STARTCOORD = "StartCoordinate";
    public static final String ENDCOORD = "EndCoordinate";
    public static final String COORDINATES = "Coordinates";
    public static final String REFCOORDINATES = "ReferenceCoordinates";
    public static final String COORDINATE = "Coordinate";
    public static final String SEGMENTTYPES = "SegementTypes";
    public static final String ARCWIDTH = "ArcWidth";
    public static final String ARCHEIGHT = "ArcHeight";
    // primitivetypes
    public static final String TYPEELLIPSE = "Ellipse2D";
    public static final String TYPELABEL = "Label2D";
    public static final String TYPECOMPOSITELABEL = "CompositeLabel";
    public static final String TYPELINE = "Line2D";
    public static final String TYPEPOLYGON = "Polygon2D";
    public static final String TYPEPOLYLINE = "Polyline2D";
    public static final String TYPERECT = "Rect2D";
    public static final String POINTINTERACTION = "Pointinteraction";
    public static final String SIGN_ANCHOR = "SignAnchor";
    public static final String SIGN_PLACEMENT = "SignPlacement";
    
    // Label2D
    public static final String EDITABLE = "Editable";
    public static final String CLIPPING = "Clipping";
    public static final String ENABLESHORTENING = "LineShortening";
    public static final String ENABLEWORDWRAP = "WordWrap";
    public static final String ENABLEFIRSTWORDWRAP = "FirstWordCharacterWrap";

    private CompositeConstants() {
        // prevent instantiation
    }
    
    // BUILD HELPER METHODS
    public static class ListBuilderElement {
        /**
         * Both fields are filled together by getCompositeGroupListAndTag, and both stay null when
         * none of its group tags is found.
         */
        AttributeList list;
        CompositeGroupBuilder builder;
        
        public AttributeList getList() {
            return list;
        }
        
        public CompositeGroupBuilder getBuilder() {
            return builder;
        }
    }
    
    /**
     * Most attributes in this file are made through this helper, which asks
     * AttributeFactory.newInstance() for the factory on each call and lets name, value or
     * constraint errors propagate as the declared exceptions.
     */
    static final Attribute makeAttribute(String name,Object value) throws IllegalNameException, 
    ConstraintViolationException, IllegalValueException {
    	return AttributeFactory.newInstance().newAttribute(name,value);
    }
    
	/**
	 * Writes one Primitive entry per primitive, in iterator order, into a nested list. The
	 * Primitives attribute is added only when at least one primitive exists, and getPrimitives
	 * mirrors this by returning an empty iterator when the attribute is missing.
	 */
	static void addPrimitives(AttributeList l, BaseComposite composite)throws AttributeException, ConstraintViolationException, SerializeException {
		AttributeList primitiveList = AttributeFactory.newInstance().newAttributeList();
		
		PrimitiveIterator it = composite.getPrimitiveIterator();
		while(it.hasNext()) {
			Primitive prim = it.next(); 
			addPrimitive(primitiveList, prim);
		}
		if (primitiveList.size() > 0) {
			l.add(makeAttribute(PRIMITIVES, primitiveList));
		}
	}
	
	/**
	 * Rebuilds every Primitive entry with getPrimitive and returns the results in stored order; a
	 * BuildException from any single entry aborts the whole read.
	 */
	static Iterator getPrimitives(AttributeList l)  throws BuildException {
		List elements = new ArrayList();
		AttributeList primlist = null;
		primlist = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(l,PRIMITIVES,AttributeList.class);
		if (primlist == null) {
			return elements.iterator();			
		} else {
			// Only entries named Primitive are read; attributes with other names inside the
			// Primitives list are ignored.
			Iterator primEnum = primlist.get(PRIMITIVE);
			while(primEnum.hasNext()) {
				Attribute a = (Attribute)primEnum.next();
				AttributeList primList = (AttributeList) a.getValue();
				elements.add(getPrimitive(primList));
			}
		}
		return elements.iterator();
	}
	
	/**
	 * Tells an inline format definition from a stored id. Only the first attribute with this name
	 * is examined: it returns true when that value is an AttributeSet, and false when the
	 * attribute is missing or holds something else, such as a String id.
	 */
	private static boolean hasSetValue(AttributeList attributeList, String valueName) {
		Iterator iterator = attributeList.get(valueName);
		if (!iterator.hasNext()) {
			return false;
		}
		Attribute attribute = (Attribute) iterator.next();
		if (!(attribute.getValue() instanceof AttributeSet)) {
			return false;
		}		
		return true;
	}

	/**
	 * Rebuilding runs in a fixed order: create from Type and coordinates, apply Font, Stroke and
	 * Paint, then markers, bounds, style and geometry item info, type-specific attributes, and
	 * finally the InfoValues sets. Later steps can override earlier ones, so a format assigned
	 * through StyleInfo replaces the base format of the same kind.
	 */
	static Primitive getPrimitive(AttributeList l) throws BuildException {
		Primitive p = null;
		AttributeFactory factory = AttributeFactory.newInstance();
		p = createPrimitiveInstance(l,(String) BuilderUtilities.getAttributeValue(l,TYPE,String.class));
		
		// set format attributes to complete primitive
		// set font
		String fontFormat = null;
		// Each format is either a String id resolved through FormatIDMap or an inline AttributeSet
		// built by FormatUtilities; when the entry is missing, the primitive keeps whatever format
		// it had after construction.
		if (!hasSetValue(l, "Font")) {
			fontFormat = (String) BuilderUtilities.getAttributeValueMayBeNull(l,"Font",String.class);
			if (fontFormat != null) {
				p.setFontFormat((FontFormat)FormatIDMap.getFormat(fontFormat));
			}			
		} else {
			AttributeSet attributeSet = null;
			attributeSet = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(l,"Font",com.fensanix.generic.attribute.AttributeSet.class);
			if (attributeSet != null) {
				p.setFontFormat(FormatUtilities.createFontFormat(attributeSet));
			}			
		}
		// set stroke
		String strokeFormat = null;
		if (!hasSetValue(l, "Stroke")) {
			strokeFormat = (String) BuilderUtilities.getAttributeValueMayBeNull(l,"Stroke",String.class);
			if (strokeFormat != null) {
				p.setStroke((StrokeFormat) FormatIDMap.getFormat(strokeFormat));
			}			
		} else {
			AttributeSet attributeSet = null;
			attributeSet = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(l,"Stroke",com.fensanix.generic.attribute.AttributeSet.class);
			if (attributeSet != null) {
				p.setStroke(FormatUtilities.createStrokeFormat(attributeSet));
			}			
		}
		// set paint
		String paintFormat = null;
		if (!hasSetValue(l, "Paint")) {
			paintFormat = (String) BuilderUtilities.getAttributeValueMayBeNull(l,"Paint",String.class);
			if (paintFormat != null) {
				p.setPaint((PaintFormat) FormatIDMap.getFormat(paintFormat));
			}			
		} else {
			AttributeSet attributeSet = null;
			attributeSet = (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(l,"Paint",com.fensanix.generic.attribute.AttributeSet.class);
			if (attributeSet != null) {
				p.setPaint(FormatUtilities.createPaintFormat(attributeSet));
			}			
		}

		// set markers (only the first marker entry is read)
		Iterator it = l.get(MARKER);
		// Both MarkerStart and MarkerEnd must exist in the marker list, because next() is called
		// without hasNext(), and an absent entry raises NoSuchElementException. The setters are
		// called reflectively by name, so this works for any primitive type that has
		// setMarkerBegin and setMarkerEnd taking a MarkerFormat.
		if (it.hasNext()) {
			Attribute a = (Attribute) it.next();
			AttributeList markerList = (AttributeList) a.getValue();
			a = (Attribute) markerList.get(MARKERSTART).next();
			// A String value is a format id; any other value is cast to an inline AttributeSet, so
			// a value of some third type fails with ClassCastException.
			if (a.getValue() instanceof String) {
				String markerStartFormat = (String)a.getValue();
				ReflectUtilities.invoke(p,"setMarkerBegin",new Class[]{MarkerFormat.class}, 
						new Object[]{(MarkerFormat) FormatIDMap.getFormat(markerStartFormat)});
			} else {
				AttributeSet markerFormatA = (AttributeSet) a.getValue();
				ReflectUtilities.invoke(p,"setMarkerBegin",new Class[]{MarkerFormat.class}, 
						new Object[]{FormatUtilities.createMarkerFormat(markerFormatA)});
			}		
			a = (Attribute) markerList.get(MARKEREND).next();
			if (a.getValue() instanceof String) {
				String markerEndFormat = (String)a.getValue();
				ReflectUtilities.invoke(p,"setMarkerEnd",new Class[]{MarkerFormat.class}, 
						new Object[]{(MarkerFormat) FormatIDMap.getFormat(markerEndFormat)});
			} else {
				AttributeSet markerFormatA = (AttributeSet) a.getValue();
				ReflectUtilities.invoke(p,"setMarkerEnd",new Class[]{MarkerFormat.class}, 
						new Object[]{FormatUtilities.createMarkerFormat(markerFormatA)});
			}
		}

		// bounding box is stored as left,right,top,bottom
		String boundary = (String) BuilderUtilities.getAttributeValue(l,BOUNDINGBOX,String.class);
		int[] coords = getComponents(boundary);
		// The stored order is rearranged for the constructor. For example, "10,50,20,80" gives
		// coords {10,50,20,80}, and the call passes 10, 20, 50, 80, which is left, top, right,
		// bottom. Fewer than four parsable integers raise ArrayIndexOutOfBoundsException.
		Boundary boundaryObj = new Boundary(coords[0],coords[2],coords[1],coords[3]);

		// PREPROCESS TO SET INFO VALUES 
		String styleItemName = null;
		// The style item info has to be registered here, before InfoValues are read, because the
		// StyleInfo block below fetches it under the key "style" and records the assigned formats
		// on it.
		styleItemName = (String) BuilderUtilities.getAttributeValueMayBeNull(l,STYLEITEMNAME,String.class);
		if (styleItemName != null) {
			StyleItemInfo si = new StyleItemInfo();
			si.styleitemname = styleItemName;
			// The item name is kept beside the pooled entry, so addPrimitive can still write a
			// name when the pool lookup returned null.
			si.styleitem = StyleItemPool.get(styleItemName);
			p.addInfoValue("style",si);
		}
		String geometryItemName = null;
		geometryItemName = (String) BuilderUtilities.getAttributeValueMayBeNull(l,GEOMETRYITEMNAME,String.class);
		if (geometryItemName != null) {
			p.addInfoValue("geometry",geometryItemName);
		}	
		// SET ATTRIBUTES
		applyBoundaryAttributes(l, p, boundaryObj);
		
		// SET INFO VALUES (IF ANY)
		it = l.get("InfoValues");
		// Each InfoValues attribute is handled in turn, and null attributes are skipped; every set
		// may carry a geometry name, geometry hints and a StyleInfo block.
		while(it.hasNext()){
			Attribute inf = (Attribute) it.next();
			if (inf != null) {
				AttributeSet infoSet = (AttributeSet)inf.getValue();
				// GEOMETRY STUFF
				Attribute a = infoSet.get(GEOMETRYNAME);
				if(a != null){
					p.addInfoValue(GEOMETRYNAME,a.getValue());
				} 
				// Geometry hints are copied one attribute at a time into a new set. An attribute
				// that cannot be cloned or added is dropped without error, so the resulting set
				// can hold fewer entries than the stored one.
				a = infoSet.get("GeometryHints");
				if(a != null){
					AttributeSet hintSet = (AttributeSet)a.getValue();
					AttributeSet validatedHintSet = factory.newAttributeSet(); 
					Iterator itAS = hintSet.iterator();
					while(itAS.hasNext()){
						Attribute attB = (Attribute)itAS.next();
						try{
							validatedHintSet.add((Attribute)attB.clone());
						}catch (IllegalAttributeException e) {
						} catch (ConstraintViolationException e) {
						}catch (CloneNotSupportedException e) {
						} 
					}
					p.addInfoValue("GeometryHints",validatedHintSet);
				}
				// STYLE STUFF
				a = infoSet.get(STYLEINFONAME);
				// Each assigned format is looked up by id, recorded on the StyleItemInfo so that
				// addPrimitive can write it back, and applied to the primitive. Border goes
				// through the same setStroke call after Stroke, so when both are present the
				// Border format is the one left on the primitive.
				if (a != null) {
					StyleItemInfo si = (StyleItemInfo)p.getInfoValue("style");
					AttributeSet attributeSet;
					attributeSet = (AttributeSet)a.getValue();
					a = attributeSet.get("Stroke");
					if (a != null){
						si.assignedStroke = (StrokeFormat) FormatIDMap.getFormat((String)a.getValue());
						p.setStroke(si.assignedStroke);
					}
					a = attributeSet.get("Border");
					if (a != null){
						si.assignedBorder = (StrokeFormat) FormatIDMap.getFormat((String)a.getValue());
						p.setStroke(si.assignedBorder);
					}
					a = attributeSet.get("Paint");
					if (a != null) {
						si.assignedPaint = (PaintFormat) FormatIDMap.getFormat((String)a.getValue());
						p.setPaint(si.assignedPaint);					
					}
					a = attributeSet.get("Font");
					if (a != null) {
						si.assignedFont = (FontFormat) FormatIDMap.getFormat((String)a.getValue());
						p.setFontFormat(si.assignedFont);
					}
					a = attributeSet.get("MarkerBegin");
					// Marker formats are applied only to Line2D and Polyline2D instances; for
					// other types they are still recorded on the StyleItemInfo and written back
					// later.
					if (a != null) {
						si.assignedMarkerBegin = (MarkerFormat) FormatIDMap.getFormat((String)a.getValue());
						if (p instanceof Line2D) {
							((Line2D)p).setMarkerBegin(si.assignedMarkerBegin);
						} else if (p instanceof Polyline2D) {
							((Polyline2D)p).setMarkerBegin(si.assignedMarkerBegin);
						}
					}
					a = attributeSet.get(MARKEREND);
					if (a != null) {
						si.assignedMarkerEnd = (MarkerFormat) FormatIDMap.getFormat((String)a.getValue());
						if (p instanceof Line2D) {
							((Line2D)p).setMarkerEnd(si.assignedMarkerEnd);
						} else if (p instanceof Polyline2D) {
							((Polyline2D)p).setMarkerEnd(si.assignedMarkerEnd);
						}
					}
				} // end STYLE STUFF
			}
		} // end while over infovalues
		return p;		
	}
 
    /**
     * Applies the type-specific settings and the bounding box. Line2D, Polyline2D and Polygon2D
     * get nothing here, because their geometry was already set from coordinates in
     * createPrimitiveInstance.
     */
    private static void applyBoundaryAttributes(AttributeList list, Primitive p,
            Boundary boundaryObj) throws BuildException {
        if (p instanceof Label2D) {
            Label2D label = (Label2D)p;
            String paint = (String)BuilderUtilities.getAttributeValueMayBeNull(
                    list,PAINT_TEXTBACKGROUND,String.class);
            if (paint != null) {
                label.setTextBackgroundPaint((PaintFormat) FormatIDMap.getFormat(paint));
            }			
            // Text and both alignment strings are read with getAttributeValue. Background paint,
            // Editable, Clipping, TextFormatter and SizeAdjustment are read with the MayBeNull
            // variant and applied only when present.
            label.setText((String) BuilderUtilities.getAttributeValue(list,"Text",String.class));
            Boolean propertyValue =
                (Boolean)BuilderUtilities.getAttributeValueMayBeNull(list,EDITABLE,Boolean.class);
            if(propertyValue != null)
                label.setEditable(propertyValue);

            // Alignment strings map through getLabelAlignment: "Left" (case ignored) gives 1 and
            // "center" gives 0. An unknown string raises IllegalArgumentException rather than
            // BuildException.
            label.setHorizontalAlignment(
                    getLabelAlignment((String)
                            BuilderUtilities.getAttributeValue(list,HORIZONTALALIGNMENT,String.class)));
            label.setVerticalAlignment(
                    getLabelAlignment((String)
                            BuilderUtilities.getAttributeValue(list,VERTICALIGNMENT,String.class)));
            propertyValue =
                (Boolean)BuilderUtilities.getAttributeValueMayBeNull(list,CLIPPING,Boolean.class);
            if(propertyValue != null)
                label.enableClipping(propertyValue);
            AttributeSet formatSet = 
                    (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(list, TEXTFORMATTER, AttributeSet.class);
            // When a TextFormatter set is present, it overrides earlier settings: its font
            // replaces the Font applied in getPrimitive, and its text replaces the Text attribute
            // read above. The local transform is applied only when the formatter has one.
            if(formatSet != null) {
                TextFormatter formatter = FormatUtilities.createTextFormatter(formatSet);
                if (formatter.getTransform2D() != null) {
                    label.internalSetLocalTransform(formatter.getTransform2D(), false);
                }
                label.setFontFormat(formatter.getFontFormat());
                label.setMargins(
                        formatter.getMarginLeft(),formatter.getMarginTop(),
                        formatter.getMarginRight(),formatter.getMarginBottom());
                // Formatter mode bits: 1 enables shortening, 2 word wrap, 4 first-word character
                // wrap, 8 keeping the first character.
                label.enableAutomaticShortening(formatter.isModeEnabled(1));
                label.enableAutomaticWordWrap(formatter.isModeEnabled(2));
                label.enableFirstWordCharacterWrap(formatter.isModeEnabled(4));
                label.enableKeepingFirstCharacter(formatter.isModeEnabled(8));
                label.setLineLength(formatter.getLineLength());
                label.setText(formatter.getText());
                label.getTextFormatter().fontunit = formatter.fontunit;
            }
            String sizeAdjustText = (String) BuilderUtilities.getAttributeValueMayBeNull(list,SIZEADJUSTMENT,String.class);
            if (sizeAdjustText != null){
                label.setSizeAdjustmentMode(getSizeAdjustment(sizeAdjustText));
            }

            label.set(boundaryObj.left,boundaryObj.top,boundaryObj.right,boundaryObj.bottom);
        } else if (
                (p instanceof Line2D) ||
                (p instanceof Polyline2D) ||
                (p instanceof Polygon2D)) {
            // nothing to apply for these types
        } else if (p instanceof Rect2D) {
            Rect2D rect = (Rect2D)p;

            // Resizable is switched on and rounding off first, so rounding ends up on only when
            // ArcWidth or ArcHeight is stored, and either one alone turns it on. This matches
            // addRectAttributes, which writes both arcs only for rounded rectangles.
            rect.setResizable(true);
            rect.setEdgesRounded(false);

            Integer value = (Integer) BuilderUtilities.getAttributeValueMayBeNull(list,ARCWIDTH,Integer.class);
            if (value != null) {
                rect.setArcWidth(value.intValue());
                rect.setEdgesRounded(true);
            }
            value = (Integer) BuilderUtilities.getAttributeValueMayBeNull(list,ARCHEIGHT,Integer.class);
            if (value != null) {
                rect.setArcHeight(value.intValue());
                rect.setEdgesRounded(true);
            }

            rect.set(boundaryObj.left,boundaryObj.top,boundaryObj.right,boundaryObj.bottom);
        } else if (p instanceof Ellipse2D) {
            // Both radii are read with getAttributeValue before the ellipse is changed; the four
            // bounds are then set one side at a time.
            int radiusX = ((Integer) BuilderUtilities.getAttributeValue(list,RADIUSX,Integer.class)).intValue();
            int radiusY = ((Integer) BuilderUtilities.getAttributeValue(list,RADIUSY,Integer.class)).intValue();

            Ellipse2D ellipse = (Ellipse2D) p;
            ellipse.setRadiusX(radiusX);
            ellipse.setRadiusY(radiusY);

            // adjust attributes
            ellipse.setLeft(boundaryObj.left);
            ellipse.setRight(boundaryObj.right);
            ellipse.setTop(boundaryObj.top);
            ellipse.setBottom(boundaryObj.bottom);
        }
    }
    
    /**
     * Writes the matrix values as one string separated by a comma and a space, so an array {1.0,
     * 0.0, 2.5} becomes "1.0, 0.0, 2.5". getDoubleComponents reads this form back because it trims
     * each token. A null transform writes nothing.
     */
    public static void addTransform(Transform2D tf,AttributeList list) throws AttributeException, ConstraintViolationException {
		if (tf != null) {
		    String out = "";
		    double[] arr = tf.getMatrix33D().matrix;
			for(int i=0; i<arr.length; i++){
				out += arr[i];
				if (i < arr.length - 1) {
					out += ", ";
				}
			}			
			list.add(makeAttribute(TRANSFORM2D,out));
		}		
	}
	
	/**
	 * Splits on commas, returning the commas as tokens only so they can be skipped. Each remaining
	 * token is trimmed and parsed, and tokens that do not parse are dropped without error. For
	 * example, "1.5, x, 2" yields {1.5, 2.0}, and an empty string yields an empty array.
	 */
	public	static double[] getDoubleComponents(String val) {
		StringTokenizer tokenizer = new StringTokenizer(val, ",",true);
		ArrayListDouble dynArray = new ArrayListDouble();

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			try {
				if (!token.equals(","))
					dynArray.add(Double.parseDouble(token.trim()));
			} catch (NumberFormatException nfe) {
			}
		}
		return dynArray.toArray();
	}
	
	/**
	 * Integer counterpart of getDoubleComponents, used for bounding boxes, coordinates, sizes and
	 * segment types. Tokens that do not parse, decimals included, are skipped: "3, 4.5,7" yields
	 * {3, 7}. The array can therefore be shorter than callers that index fixed positions expect.
	 */
	public static int[] getComponents(String val) {
		StringTokenizer tokenizer = new StringTokenizer(val, ",",true);
		ArrayListInt dynArray = new ArrayListInt();

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			try {
				if (!token.equals(","))
					dynArray.add(Integer.parseInt(token.trim()));
			} catch (NumberFormatException nfe) {
			}
		}
		return dynArray.toArray();
	}
	
    /**
     * The type string is matched against the primitive type constants with case ignored. An
     * unknown type raises IllegalArgumentException, which is not a BuildException.
     */
    static Primitive createPrimitiveInstance(AttributeList a, String primitiveClassString)
    throws BuildException {
		if (primitiveClassString.equalsIgnoreCase(TYPERECT)) {
			return new Rect2D();
		} else if (primitiveClassString.equalsIgnoreCase(TYPEELLIPSE)) {
			return new Ellipse2D();		   					
		} else if (primitiveClassString.equalsIgnoreCase(TYPELABEL)) {
			return new Label2D();		   		
		} else if (primitiveClassString.equalsIgnoreCase(TYPELINE)) {
			Coordinate[] coords = getCoordinates(a);
			Line2D line = null;
			// Exactly two coordinates build a simple line. Any other count reads LineType and
			// passes the first four coordinates with it, so fewer than four coordinates raise
			// ArrayIndexOutOfBoundsException.
			if(coords.length == 2){
				line = new Line2D(coords[0].components[0],coords[0].components[1],coords[1].components[0],coords[1].components[1]);
			}else{
				int type = ((Integer) BuilderUtilities.getAttributeValue(a,LINETYPE,Integer.class)).intValue();
                line =
                    new Line2D(
                        coords[0].components[0],
                        coords[0].components[1],
                        coords[1].components[0],
                        coords[1].components[1],
                        coords[2].components[0],
                        coords[2].components[1],
                        coords[3].components[0],
                        coords[3].components[1],
                        type);
			}
			return line;
						
		} else if (primitiveClassString.equalsIgnoreCase(TYPEPOLYGON)) {
			Coordinate[] coords = getCoordinates(a);
			Polygon2D polygon = new Polygon2D(coords);
			String segmentTypesString = (String) BuilderUtilities.getAttributeValueMayBeNull(a,SEGMENTTYPES,String.class);
			// Segment types are optional for polygons; when they are present, the
			// ReferenceCoordinates list is read with getCoordinates, which uses getAttributeValue
			// rather than the MayBeNull variant.
			if (segmentTypesString != null) {
				int[] segmentTypes = getComponents(segmentTypesString);
				Coordinate[] refCoords = getCoordinates(a, REFCOORDINATES);
				polygon.setSegmentTypes(segmentTypes);
				polygon.setReferenceCoordinates(refCoords);
			}
			return polygon;
			
		} else if (primitiveClassString.equalsIgnoreCase(TYPEPOLYLINE)) {
			Polyline2D polyline = null;
			polyline = new Polyline2D();
			polyline.setCoordinates(getCoordinates(a));
			String segmentTypesString = (String) BuilderUtilities.getAttributeValueMayBeNull(a,SEGMENTTYPES,String.class);
			if (segmentTypesString != null) {
				int[] segmentTypes = getComponents(segmentTypesString);
				polyline.setSegmentTypes(segmentTypes);
			}
			// For polylines, reference coordinates are read apart from segment types and applied
			// only when the list exists.
			Coordinate[] refCoords = getReferenceCoordinates(a, REFCOORDINATES);
			if (refCoords != null) {
				polyline.setReferenceCoordinates(refCoords);
			}
            return polyline;
            
		} else {
		    throw new IllegalArgumentException("The type <" + primitiveClassString + "> is undefined!");
		}        
    }
    
	/**
	 * Reads the list stored under the standard Coordinates key.
	 */
	static Coordinate[] getCoordinates(AttributeList l) throws BuildException {
		return getCoordinates(l,COORDINATES);
	}
    
    /**
     * Collects each Coordinate entry under the named list in stored order. Each entry is an "x,y"
     * string, so "12,40" becomes Coordinate(12, 40); entries with other names are ignored.
     */
    static Coordinate[] getCoordinates(AttributeList l, String name) throws BuildException {
		AttributeList coords = (AttributeList) BuilderUtilities.getAttributeValue(l,name,AttributeList.class);
		List list = new ArrayList();
		Iterator it = coords.get(COORDINATE);
		while(it.hasNext()) {
			Attribute a = (Attribute) it.next();
			String coordinateString = (String)a.getValue();
			list.add(getCoordinate(coordinateString));
		}
		Coordinate[] coordinates = (Coordinate[]) list.toArray(new Coordinate[list.size()]);
		return coordinates;
	}    
	/**
	 * Same as getCoordinates, except that a missing list returns null instead of going through
	 * getAttributeValue.
	 */
	static Coordinate[] getReferenceCoordinates(AttributeList l, String name) throws BuildException {
		AttributeList coords = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(l,name,AttributeList.class);
		if (coords == null) {
		    return null;
		}
		List list = new ArrayList();
		Iterator it = coords.get(COORDINATE);
		while(it.hasNext()) {
			Attribute a = (Attribute) it.next();
			String coordinateString = (String)a.getValue();
			list.add(getCoordinate(coordinateString));
		}
		Coordinate[] coordinates = (Coordinate[]) list.toArray(new Coordinate[list.size()]);
		return coordinates;
	}
    
	/**
	 * Stores a format as its FormatIDMap id rather than its contents, so reading it back depends
	 * on FormatIDMap resolving the same id.
	 */
	public static void addFormat(
		AttributeCollection sl,
		String tag,
		Format frmt)
		throws AttributeException, ConstraintViolationException {
		sl.add(makeAttribute(tag,FormatIDMap.getId(frmt)));
	}    
    
    /**
     * Builds one Primitive list in a fixed order: Type, then Font, Stroke and Paint ids when set,
     * markers for lines and polylines, the bounding box, style and geometry item names,
     * type-specific attributes, and finally an InfoValues set that is added only when it has
     * content.
     */
    static void addPrimitive(AttributeList l, Primitive p) 
        throws AttributeException, ConstraintViolationException, SerializeException {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeList primitiveList = factory.newAttributeList();
        primitiveList.add(makeAttribute(TYPE,getType(p)));
        if (p.getFont() != null) {
            addFormat(primitiveList,"Font",p.getFont());
		}
        if (p.getStroke() != null) {
            addFormat(primitiveList,"Stroke",p.getStroke());
		}
        if (p.getPaint() != null) {
            addFormat(primitiveList,"Paint",p.getPaint());
		}
		if ((p instanceof Line2D) || (p instanceof Polyline2D)) {
			// markers exist only for lines and polylines
			AttributeList markers = AttributeFactory.newInstance().newAttributeList();
			// Both marker slots are written for every line and polyline, through reflective
			// getters, so getPrimitive always finds MarkerStart and MarkerEnd for these types.
			addFormat(markers,MARKERSTART,(MarkerFormat) ReflectUtilities.invoke(p,"getMarkerBegin"));
			addFormat(markers,MARKEREND,(MarkerFormat) ReflectUtilities.invoke(p,"getMarkerEnd"));			
			primitiveList.add(makeAttribute(MARKER,markers));
		}
		Boundary boundary = p.getBoundingBox();
		// Written as left,right,top,bottom, for example "10,50,20,80", which is the order
		// getPrimitive takes apart.
		String bdry = "" + boundary.left + "," + boundary.right + "," + boundary.top + "," + boundary.bottom;
		primitiveList.add(makeAttribute(BOUNDINGBOX,bdry));

		Object val;
		StyleItemInfo si = (StyleItemInfo) p.getInfoValue("style");
		if (si != null) {
		    // Uses the pooled item's current name, and falls back to the stored name when the pool
		    // entry is null.
		    String sname = (si.styleitem != null) ? si.styleitem.getName() : si.styleitemname;
		    primitiveList.add(makeAttribute(STYLEITEMNAME,sname));
		}
		val = p.getInfoValue("geometry");
		if (val != null) {
		    primitiveList.add(makeAttribute(GEOMETRYITEMNAME,val));
		}

		addPrimitiveSpecificAttributes(primitiveList, p);

		//............................INFOVALUES...............
		AttributeSet aSet = null;
		Object geoName = p.getInfoValue(GEOMETRYNAME);
		Object geoHints = p.getInfoValue("GeometryHints");
		// && binds tighter than ||, so the set is created when a geometry name exists or when the
		// hints are an AttributeSet; hints of any other type are ignored.
		if((geoName != null) || 
				(geoHints != null) &&
				(geoHints instanceof AttributeSet)){
			aSet = factory.newAttributeSet();
		}
		if(geoName != null){
		    try {
		        aSet.add(makeAttribute(GEOMETRYNAME,geoName));
		    } catch (IllegalAttributeException iae) {
		    } catch (ConstraintViolationException cve) {
		    } // end of try-catch
		}
		if((geoHints != null) &&
   				(geoHints instanceof AttributeSet)){
			// attributes that cannot be cloned or violate constraints are skipped
			AttributeSet clonedSet = factory.newAttributeSet(); 
			AttributeSet attSet = (AttributeSet)geoHints;
			Iterator it = attSet.iterator();
			while(it.hasNext()){
				Attribute attA = (Attribute)it.next();
				try{
					clonedSet.add((Attribute)attA.clone());
				} catch (IllegalAttributeException e) {
				} catch (ConstraintViolationException e) {
				} catch (CloneNotSupportedException e) {
				} // end of try-catch
			}
			aSet.add(factory.newAttribute("GeometryHints",clonedSet));
		}

		// Only formats actually assigned through a style are written, under the same keys that
		// getPrimitive reads. An empty result adds no StyleInfo entry, and the InfoValues set is
		// created here only when one is needed.
		if (si != null) {
			AttributeSet attributeSet = factory.newAttributeSet();
			if (si.assignedStroke != null) addFormat(attributeSet,"Stroke",si.assignedStroke);
			if (si.assignedBorder != null) addFormat(attributeSet,"Border",si.assignedBorder);
			if (si.assignedPaint != null) addFormat(attributeSet,"Paint",si.assignedPaint);
			if (si.assignedFont != null) addFormat(attributeSet,"Font",si.assignedFont);
			if (si.assignedMarkerBegin != null) addFormat(attributeSet,"MarkerBegin",si.assignedMarkerBegin);
			if (si.assignedMarkerEnd != null) addFormat(attributeSet,MARKEREND,si.assignedMarkerEnd);
			if (attributeSet.size() > 0) {
				if (aSet == null) {
					aSet = factory.newAttributeSet();
				}
				aSet.add(factory.newAttribute(STYLEINFONAME,attributeSet));
			}
		} // end if (si != null)
		if (aSet != null) {
			primitiveList.add(factory.newAttribute("InfoValues",aSet));
		}
		
		l.add(makeAttribute(PRIMITIVE,primitiveList));
    }

    /**
     * Dispatches on the runtime type. A primitive that matches none of these checks gets no extra
     * attributes.
     */
    private static void addPrimitiveSpecificAttributes(AttributeList l, Primitive p)
            throws AttributeException, ConstraintViolationException, SerializeException {
        if ((p instanceof Label2D)) { 
            Label2D label = (Label2D)p;
            addLabelAttributes(l, label);
		} else if (p instanceof Line2D) {  
            Line2D line = (Line2D)p;
            addLineAttributes(l, line);
        } else if (p instanceof Polyline2D) { 
            Polyline2D polyline = (Polyline2D)p;
            addPolylineAttributes(l, polyline);
		} else if (p instanceof Polygon2D) {   
		    Polygon2D polygon = (Polygon2D)p;
		    addPolygonAttributes(l, polygon);
		} else if (p instanceof Rect2D) {
		    Rect2D rect = (Rect2D)p;
		    addRectAttributes(l, rect);
		} else if (p instanceof Ellipse2D) {
		    Ellipse2D ellipse = (Ellipse2D)p;
		    addEllipseAttributes(l, ellipse);
		}
    }
    
    private static void addEllipseAttributes(AttributeList l, Ellipse2D ellipse)
            throws IllegalNameException, IllegalAttributeException, ConstraintViolationException,
            IllegalValueException {
        // Radii are stored as Integer attributes, which applyBoundaryAttributes reads back with
        // getAttributeValue.
        l.add(makeAttribute(RADIUSX,new Integer(ellipse.getRadiusX())));
        l.add(makeAttribute(RADIUSY,new Integer(ellipse.getRadiusY())));
    }

    private static void addRectAttributes(AttributeList l, Rect2D rect)
            throws IllegalNameException, IllegalAttributeException, ConstraintViolationException,
            IllegalValueException {
        if (rect.getEdgesRounded()) {
            l.add(makeAttribute(ARCWIDTH,new Integer(rect.getArcWidth())));
            l.add(makeAttribute(ARCHEIGHT,new Integer(rect.getArcHeight())));
        }
    }

    private static void addPolygonAttributes(AttributeList l, Polygon2D polygon)
            throws IllegalNameException, IllegalAttributeException, ConstraintViolationException,
            IllegalValueException {
        // Each vertex becomes a Coordinate string such as "5,9". The Coordinates attribute is also
        // passed to EntityRegistry through addCollectionAsCandidate before it is added to the
        // list.
        AttributeList coords = AttributeFactory.newInstance().newAttributeList();
        int count = polygon.getCoordinateCount();
        for ( int i = 0; i < count; i++) {
            coords.add(makeAttribute(COORDINATE,getCoordinateString(polygon.getCoordinateAt(i))));
        }
        Attribute a = makeAttribute(COORDINATES,coords);
        EntityRegistry.getInstance().addCollectionAsCandidate(a,"polCoSy");
        l.add(a);
        // segmentTypes
        int[] segmentTypes = polygon.getSegmentTypes();
        // Segment types are joined with commas, so {0,1,1} gives "0,1,1". They are written
        // together with the reference coordinates; when there are no segment types, neither is
        // written.
        if (segmentTypes != null && segmentTypes.length > 0) {
        	String out = "";
        	for( int i = 0 ; i < segmentTypes.length; i++ ) {
        		out += segmentTypes[i];
        		if( i < segmentTypes.length - 1 ) out += ",";
        	}
        	l.add(makeAttribute(SEGMENTTYPES,out));
            Coordinate[] refCoords = polygon.getReferenceCoordinates();
        	AttributeList refCoordAttr = AttributeFactory.newInstance().newAttributeList();
        	for( int i = 0 ; i < refCoords.length; i++ ) {     
                refCoordAttr.add(makeAttribute(COORDINATE,getCoordinateString(refCoords[i])));
        	}
        	l.add(makeAttribute(REFCOORDINATES,refCoordAttr));
        }
    }

    private static void addPolylineAttributes(AttributeList l, Polyline2D polyline)
            throws IllegalNameException, IllegalAttributeException, ConstraintViolationException,
            IllegalValueException {
        AttributeList coords = AttributeFactory.newInstance().newAttributeList();
		Coordinate[] coordArr = polyline.getCoordinates();
		for ( int i = 0; i < coordArr.length; i++) {
			coords.add(makeAttribute(COORDINATE,getCoordinateString(coordArr[i])));
		}
		l.add(makeAttribute(COORDINATES,coords));
        // segmentTypes
        int[] segmentTypes = polyline.getSegmentTypes();
        if (segmentTypes != null && segmentTypes.length > 0) {
        	String out = "";
        	for( int i = 0 ; i < segmentTypes.length; i++ ) {
        		out += segmentTypes[i];
        		if( i < segmentTypes.length - 1 ) out += ",";
        	}
        	l.add(makeAttribute(SEGMENTTYPES,out));
            Coordinate[] refCoords = polyline.getReferenceCoordinates();
            // Reference coordinates are written only when the polyline returns a non-null array,
            // matching the optional read in createPrimitiveInstance.
            if( refCoords != null ) {
            	AttributeList refCoordAttr = AttributeFactory.newInstance().newAttributeList();
            	for( int i = 0 ; i < refCoords.length; i++ ) {     
                    refCoordAttr.add(makeAttribute(COORDINATE,getCoordinateString(refCoords[i])));
            	}
            	l.add(makeAttribute(REFCOORDINATES,refCoordAttr));            	
            }
        }
    }

    private static void addLineAttributes(AttributeList l, Line2D line)
            throws IllegalNameException, IllegalAttributeException, ConstraintViolationException,
            IllegalValueException {
        // The line type is written even for two-point lines, although createPrimitiveInstance
        // reads it back only when the coordinate count is not two.
        l.add(makeAttribute(LINETYPE,new Integer(line.getType())));
        AttributeList coords = AttributeFactory.newInstance().newAttributeList();
        Coordinate[] coordArr = line.getCoordinates();
        for ( int i = 0; i < coordArr.length; i++) {
            coords.add(makeAttribute(COORDINATE,getCoordinateString(coordArr[i])));
        }
        l.add(makeAttribute(COORDINATES,coords));
    }

    /**
     * Every label setting except the text background is written unconditionally. The alignments
     * and the size adjustment go through their int-to-string mappers, which raise
     * IllegalArgumentException for unknown codes.
     */
    private static void addLabelAttributes(AttributeList l, Label2D label) throws AttributeException,
            ConstraintViolationException, SerializeException {
        if (label.getTextBackgroundPaint() != null) {
            addFormat(l,PAINT_TEXTBACKGROUND,label.getTextBackgroundPaint());
        }
        l.add(makeAttribute("Text",label.getText()));
        l.add(makeAttribute(EDITABLE,label.isEditable() ? Boolean.TRUE : Boolean.FALSE));
        l.add(makeAttribute(HORIZONTALALIGNMENT,getLabelAlignment(label.getHorizontalAlignment())));
        l.add(makeAttribute(VERTICALIGNMENT,getLabelAlignment(label.getVerticalAlignment())));
        l.add(makeAttribute(SIZEADJUSTMENT,getSizeAdjustment(label.getSizeAdjustmentMode())));
        l.add(makeAttribute(CLIPPING,label.isClippingEnabled() ? Boolean.TRUE : Boolean.FALSE));
        // FormatUtilities flattens the text formatter into an attribute set, which
        // applyBoundaryAttributes rebuilds with createTextFormatter.
        l.add(makeAttribute(TEXTFORMATTER,FormatUtilities.getAttributeSetFromFormat(label.getTextFormatter())));
    }
        
    /**
     * Uses only the first two components; a string with fewer than two parsable integers raises
     * ArrayIndexOutOfBoundsException.
     */
    static Coordinate getCoordinate(String coordinateString) {
        int[] coord = getComponents(coordinateString);
        return new Coordinate(coord[0],coord[1]);
    }

    /**
     * Joins all components with commas, so {3,7} gives "3,7"; null or empty components give an
     * empty string.
     */
    static String getCoordinateString(Coordinate coordinate) {
        String out = "";
        if ((coordinate.components == null) || (coordinate.components.length == 0)){
            return out;
        }
        for ( int i = 0; i < coordinate.components.length; i++) {
            out += coordinate.components[i];
            if( i < coordinate.components.length - 1 ) out += ",";
        }
        return out;
    }

    /**
     * Like getCoordinate, takes the first two integers, so "120,40" gives Size(120, 40).
     */
    static final Size getSize(String sizeStr) {
        int[] dims = getComponents(sizeStr);
        return new Size(dims[0],dims[1]);
    }

	/**
	 * Joins the size extensions with commas; null or empty extensions give an empty string.
	 */
	static final String getSizeString(Size size) {
        String out = "";
        int[] exts = size.extensions;
        if ((exts == null) || (exts.length == 0)){
            return out;
        }
        for( int i = 0 ; i < exts.length; i++ ) {
        	out += exts[i];
            if( i < exts.length - 1 ) out += ",";
        }
        return out;
    }

    /**
     * The checks run in order and the first match wins, so a class that passes more than one
     * instanceof test gets the earlier tag. Any other primitive raises IllegalArgumentException,
     * which addPrimitive lets propagate unchecked.
     */
    static String getType(Primitive prim) {
		if (prim instanceof Line2D)
			return TYPELINE;
		else if (prim instanceof Polyline2D)
			return TYPEPOLYLINE;
		else if (prim instanceof Rect2D)
			return TYPERECT;
		else if (prim instanceof Polygon2D)
			return TYPEPOLYGON;
		else if (prim instanceof Label2D)
			return TYPELABEL;
		else if (prim instanceof Ellipse2D)
			return TYPEELLIPSE;
		 else {
		    throw new IllegalArgumentException("Parameter not understood. " + prim);
		}           	
    }
    
    /**
     * Adjustment codes 0 to 4 map to left, right, top, bottom and center. This numbering differs
     * from getLabelAlignment, where 0 is center and 1 to 4 are left, right, top and bottom.
     */
    static String getLabelAdjustment(int alignment) throws SerializeException {
        switch (alignment) {
        case 0:
            return "left";
        case 1:
            return "right";
        case 2:
            return "top";
        case 3:
            return "bottom";
        case 4:
            return "center";
        default:
            throw new SerializeException("Unknown label adjustment constant : " + alignment);			            	
        } 	
    }
    
    /**
     * Inverse of the int version with case ignored, so "Center" gives 4; a null argument fails on
     * toLowerCase with NullPointerException.
     */
    static int getLabelAdjustment(String alignment) throws BuildException {
        String algn = alignment.toLowerCase();
        if (algn.equals("left")) {
            return 0;
        } else if (algn.equals("right")) {
            return 1;
        } else if (algn.equals("top")) {
            return 2;
        } else if (algn.equals("bottom")) {
            return 3;
        } else if (algn.equals("center")) {
            return 4;
        }
        throw new BuildException("Unknown label adjustment value: " + algn);
    }
    
    /**
     * Codes 0 to 9 run free, then head, tail and center, each followed by its start and end
     * variants; for example, 5 gives "tailstart".
     */
    static String getLineLabelPosition(int position) throws SerializeException {
        switch (position) {
        case 0:
            return "free";
		case 1:
			return "head";
		case 2:
			return "headstart";
		case 3:
			return "headend";
		case 4:
			return "tail";
		case 5:
			return "tailstart";
		case 6:
			return "tailend";
		case 7:
			return "center";
		case 8:
			return "centerstart";
		case 9:
			return "centerend";
        default:
        	throw new SerializeException("Undefined position constant: " + position);
        }
    }
    
    /**
     * Null or empty input is rejected up front with BuildException. Other strings are matched with
     * case ignored, so "HeadEnd" gives 3.
     */
    static int getLineLabelPosition(String position) throws BuildException {
        if(position == null || position.length() == 0) {
            throw new BuildException("Unknown String for position: null");
        }
        String pos = position.toLowerCase();
        if (pos.equals("free")) {
            return 0;
        } else if (pos.equals("head")) {
        	return 1;
        } else if (pos.equals("headstart")) {
        	return 2;
        } else if (pos.equals("headend")) {
        	return 3;
        } else if (pos.equals("tail")) {
        	return 4;
        } else if (pos.equals("tailstart")) {
        	return 5;
        } else if (pos.equals("tailend")) {
        	return 6;
        } else if (pos.equals("center")) {
        	return 7;
        } else if (pos.equals("centerstart")) {
        	return 8;
        } else if (pos.equals("centerend")) {
        	return 9;
        }
        throw new BuildException("Unknown String for position: " + pos);
    }    
    
    /**
     * Codes 0 to 2 map to centered, repeated and repeatedmargined; getWatermarkPosition is the
     * inverse.
     */
    static String getWatermarkPositon(int position) throws SerializeException {
        switch (position) {
        case 0:
            return "centered";
        case 1:
            return "repeated";
        case 2:
            return "repeatedmargined";
        default:
        	throw new SerializeException("Unknown watermark position constant: " + position);			            	
        }   	
    }
    
    /**
     * Inverse of getWatermarkPositon with case ignored; unknown strings raise BuildException.
     */
    static int getWatermarkPosition(String position) throws BuildException {
        String pos = position.toLowerCase();
        if (pos.equals("centered")) {
            return 0;
        } else if (pos.equals("repeated")) {
        	return 1;	
        } else if (pos.equals("repeatedmargined")) {
        	return 2;
        }
		throw new BuildException("Unknown watermark position string: " + pos);
    }
    
    /**
     * Only 0 (rectangle) and 1 (beam) are defined; any other code raises SerializeException.
     */
    static String getLaneStyle(int style) throws SerializeException {
        switch (style) {
        case 1:
            return "beam";
        case 0:
            return "rectangle";
        default:
        	throw new SerializeException("Unknown Lanestyle constant: " + style);
        }
    }
    
    static int getLaneStyle(String style) throws BuildException {
        String sty = style.toLowerCase();
        if (sty.equals("beam")) return 1;
        if (sty.equals("rectangle")) return 0;
        throw new BuildException("Unknown lanestyle string: " + sty);
    }
    
    /**
     * Codes 0 to 3 are the outside positions and 4 to 7 the matching inside ones, each group
     * ordered top-left, top-right, bottom-left, bottom-right.
     */
    static String getTitlePosition (int position) throws SerializeException {
        switch(position) {
	    	case 0:  {
	    		return "outsidetopleft";
	    	}	        
	        case 1:  {
	    		return "outsidetopright";
	    	}
		    case 2:  {
		    	return "outsidebottomleft";
		    }	        
		    case 3:  {
			    return "outsidebottomright";
		    }	        
	    	case 4:  {
    			return "insidetopleft";
	    	}	        
	       	case 5:  {
	    		return "insidetopright";
	       	}
		    case 6:  {
		    	return "insidebottomleft";
		    }	        
		    case 7:  {
			    return "insidebottomright";
		    }
		    default:
		    	throw new SerializeException("Unknown title position constant: " + position);			            	
       }
    }
    
    static String getLabelPosition (int position) throws SerializeException {
        switch(position) {
        case 0:
    		return "top";
        case 1:
    		return "bottom";
        case 2:
            return "left";
        default:
        	throw new SerializeException("Unknown label position constant: " + position);
        }
    }
    
    /**
     * Inverse of the int version with case ignored: top gives 0, bottom 1 and left 2.
     */
    static int getLabelPosition (String position) throws BuildException {
        String pos = position.toLowerCase();
        if(pos.equals("top")) return 0;                    
		if(pos.equals("bottom")) return 1;
		if(pos.equals("left")) return 2;
        throw new BuildException("Unkown label position value: " + pos);
    }
        
    /**
     * Inverse of getTitlePosition(int) with case ignored, so "InsideBottomLeft" gives 6.
     */
    static int getTitlePosition (String position) throws BuildException {
        String pos = position.toLowerCase();
    	if(pos.equals("outsidetopleft")) return 0;                    
		if(pos.equals("outsidetopright")) return 1;
		if(pos.equals("outsidebottomleft")) return 2;
		if(pos.equals("outsidebottomright")) return 3;
	 	if(pos.equals("insidetopleft")) return 4;
		if(pos.equals("insidetopright")) return 5;
		if(pos.equals("insidebottomleft")) return 6;
		if(pos.equals("insidebottomright")) return 7;
        throw new BuildException("Unkown label position value: " + pos);            
        }
    
	/**
	 * Alignment codes passed to the Label2D alignment setters: 0 center, 1 left, 2 right, 3 top, 4
	 * bottom. Unknown codes raise the unchecked IllegalArgumentException, not a
	 * SerializeException.
	 */
	static String getLabelAlignment(int align) {
		switch (align) {
			case 1 :
				{
					return "left";
				}
			case 2 :
				{
					return "right";
				}
			case 3 :
				{
					return "top";
				}
			case 4 :
				{
					return "bottom";
				}
			case 0 : {
					return "center";
				}
			default : {
				throw new IllegalArgumentException("Unknown Label alignment " + align); 
			}
		}
		
	}
    
    /**
     * Matched with case ignored, so "RIGHT" gives 2; a null argument raises NullPointerException.
     */
    static int getLabelAlignment(String align) {
        String ok = align;
        ok = ok.toLowerCase();
        if(ok.equals("left")) {
            return 1;
        } else if(ok.equals("right")) {
            return 2;
        } else if(ok.equals("center")) {
            return 0;
        } else if(ok.equals("top")) {
            return 3;
        } else if(ok.equals("bottom")) {
            return 4;
        } else {
            throw new IllegalArgumentException("Unknown Alignment string : " + ok);
        }
        
    }
    
    /**
     * Size adjustment modes 0 to 3 map to none, linecount, linelength and linecountandlength.
     */
    static final String getSizeAdjustment(int adjustmentMode) {
        switch (adjustmentMode) {
        case 0:
            return "none";	        	
        case 1:
            return "linecount";
        case 2:
            return "linelength";
        case 3:
            return "linecountandlength";
        default:
            throw new IllegalArgumentException("Unknown adjustment type : "+ adjustmentMode);
        }
    }
    
    /**
     * Inverse of the int version with case ignored, so "LineLength" gives 2; unknown strings raise
     * IllegalArgumentException.
     */
    static final int getSizeAdjustment(String adjustmentString) {
        String sizeAdjust = adjustmentString.toLowerCase();
        if(sizeAdjust.equals("none")) {
            return 0;
        } else if(sizeAdjust.equals("linecount")) {
        	return 1;
        } else if(sizeAdjust.equals("linelength")) {
        	return 2;
        } else if(sizeAdjust.equals("linecountandlength")) {
        	return 3;
        } else {
            throw new IllegalArgumentException("Unknown adjustment string : " + sizeAdjust);
        }
    }

    /**
     * CompositeSwimLane is tested before CompositeSwimLanePool. Any other group, a CompositeTable
     * included, gets the plain CompositeGroupSerializer.
     */
    public static CompositeGroupSerializer getSerializer(CompositeGroup group) {
        if (group instanceof CompositeSwimLane) {
            return new CompositeSwimLaneSerializer(group);
        }
        if (group instanceof CompositeSwimLanePool) {
            return new CompositeSwimLanePoolSerializer(group);
        }
        return new CompositeGroupSerializer(group);
    }
    
    /**
     * Labels get their own serializer; every other composite uses CompositeSerializer.
     */
    public static CompositeSerializer getSerializer(Composite composite) {
        if (composite instanceof CompositeLabel) {
            return  new CompositeLabelSerializer(composite);
        }
        return new CompositeSerializer(composite);
    }

    /**
     * The tests run in order and the first match wins; a group that matches none of the three
     * subclasses is tagged CompositeGroup.
     */
    public static String getCompositeGroupTag(CompositeGroup group) {
        if (group instanceof CompositeSwimLane) {
            return CompositeConstants.COMPOSITESWIMLANE;
        }
        if (group instanceof CompositeSwimLanePool) {
            return CompositeConstants.COMPOSITESWIMLANEPOOL;
        }
        // TABLE is subclass of CompositeGroup
        if (group instanceof CompositeTable) {
            return CompositeConstants.COMPOSITETABLE;
        }
        return CompositeConstants.COMPOSITEGROUP;
    }

    /**
     * Looks for a CompositeGroup entry, then CompositeSwimLane, then CompositeSwimLanePool, and
     * pairs the first one found with a matching new builder. When none is present, the element
     * comes back with a null list and a null builder, so callers must check before using it.
     */
    public static ListBuilderElement getCompositeGroupListAndTag(AttributeList l) throws BuildException {
        ListBuilderElement ret = new ListBuilderElement();
        AttributeList list = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(
                l,COMPOSITEGROUP,
                AttributeList.class);
        if (list != null) {
            ret.list = list;
            ret.builder = new CompositeGroupBuilder();
            return ret;
        } 
        list = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(
                l,COMPOSITESWIMLANE,
                AttributeList.class);
        if (list != null) {
            ret.list = list;
            ret.builder = new CompositeSwimLaneBuilder();
            return ret;
        }
        list = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(
                l,COMPOSITESWIMLANEPOOL,
                AttributeList.class);
        if (list != null) {
            ret.list = list;
            ret.builder = new CompositeSwimLanePoolBuilder();
            return ret;
        }
        return ret;
    }
}
