/*
 * Rebuilds a DefaultStyleItem from a persisted attribute list. build reads Name, Type and an
 * optional Attributes set, maps the type name to its numeric code with the item type tables, and
 * passes the set through convertSet. convertSet produces a new set in which nested sets for fills,
 * font, strokes and markers are replaced by format objects from FormatUtilities, while alignment,
 * Text and StyleDescriptorName values are copied as they are.
 */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.DefaultStyleItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.FormatUtilities;

/**
 * StyleItemBuilder
 */
public class StyleItemBuilder implements Builder {
	/**
	 * @see Builder#build(AttributeList)
	 */
	public Object build(AttributeList attributes) throws BuildException {
		if (attributes == null || attributes.size() == 0) {
			throw new BuildException("Cannot build from null- or empty AttributeList.");
		}
		// Name, Type and Attributes are checked with BuilderUtilities.assertContainsMax and a
		// limit of 1 before any value is read.
		BuilderUtilities.assertContainsMax(attributes,
			new String[]{
				StyleConstantsPersistence.NAME,
				StyleConstantsPersistence.TYPE,
				StyleConstantsPersistence.ATTRIBUTES}
			,1);
		// first step: retrieve and check the values
		final String name= (String)BuilderUtilities.getAttributeValue(attributes,StyleConstantsPersistence.NAME, String.class);
		final int type= getItemType((String)BuilderUtilities.getAttributeValue(attributes,StyleConstantsPersistence.TYPE, String.class));
		final AttributeSet attributeSet=(AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(attributes,StyleConstantsPersistence.ATTRIBUTES,AttributeSet.class);
		// style stays null when there is no Attributes entry, or when convertSet throws an
		// AttributeException or ConstraintViolationException; the item is then built without a
		// style set. A BuildException from convertSet still propagates.
		AttributeSet style=null;
		try{
			if (attributeSet!=null) style=convertSet(attributeSet);
		}catch(AttributeException ae){
		}catch(ConstraintViolationException cve){
		}
		DefaultStyleItem result=new DefaultStyleItem(type,name,style);
		return result;
	}

	/**
	 * Converts the persisted style attributes into their format objects.
	 * @param set the persisted style attributes
	 * @return the converted set
	 * @throws BuildException if the set is null or a value has an unexpected type
	 * @throws ConstraintViolationException
	 * @throws AttributeException
	 */
	protected AttributeSet convertSet(AttributeSet set)throws BuildException
	, ConstraintViolationException, AttributeException {
		// build only calls this with a non-null set, so this check applies to other callers such
		// as subclasses.
		if (set==null) throw new BuildException("Cannot convert null- or empty"
		+ "Set.");
		// An empty set is returned as the same instance, not as a new set.
		if (set.size()==0) return set;
		BuilderUtilities.assertContains(set, new String []{
	        StyleConstantsPersistence.BORDER,
	        StyleConstantsPersistence.STROKE, 
	        StyleConstantsPersistence.STYLEDESCRIPTORNAME},1);
		// Only the keys handled below reach the result; any other key in the input set is dropped.
		AttributeSet as=null;
		Attribute a=null;
		AttributeFactory af =AttributeFactory.newInstance();
		as=af.newAttributeSet();
        
        a=set.get(StyleConstantsPersistence.ALIGN_VERTICAL);
        if (a!=null){
            try{
                // The alignment must be a String; otherwise checkType raises a BuildException
                // naming the value and the expected class.
                checkType(a.getValue(),String.class);
                as.add(af.newAttribute(StyleConstantsPersistence.ALIGN_VERTICAL,a.getValue()));
            }catch(IllegalArgumentException iae){
                throw new BuildException("wrong entry for vertical alignment");
            }
        }
        a=null;
        a=set.get(StyleConstantsPersistence.ALIGN_HORIZONTAL);
        if (a!=null){
            try{
                checkType(a.getValue(),String.class);
                as.add(af.newAttribute(StyleConstantsPersistence.ALIGN_HORIZONTAL,a.getValue()));
            }catch(IllegalArgumentException iae){
                throw new BuildException("wrong entry for horizontal alignment");
            }
        }
	    a=null;
	    // Fill and FillTextBackground each hold a nested set that createPaintFormat turns into a
	    // paint format object.
	    a=set.get(StyleConstantsPersistence.FILL);
        if (a!=null){
            checkType(a.getValue(),AttributeSet.class);
            as.add(af.newAttribute(StyleConstantsPersistence.FILL,
            	FormatUtilities.createPaintFormat((AttributeSet)a.getValue())));
        }
        a=null;
        a=set.get(StyleConstantsPersistence.FILL_TEXTBACKGROUND);
        if (a!=null){
            checkType(a.getValue(),AttributeSet.class);
            as.add(af.newAttribute(StyleConstantsPersistence.FILL_TEXTBACKGROUND,
                FormatUtilities.createPaintFormat((AttributeSet)a.getValue())));
        }
		a=null;
		a=set.get(StyleConstantsPersistence.FONT);
		if (a!=null){
			checkType(a.getValue(),AttributeSet.class);
			as.add(af.newAttribute(StyleConstantsPersistence.FONT,
				FormatUtilities.createFontFormat((AttributeSet)a.getValue())));
		}
		a=null;
		// Border and Stroke use the same stroke conversion and differ only in the key they are
		// stored under.
		a=set.get(StyleConstantsPersistence.BORDER);
		if (a!=null){
			checkType(a.getValue(),AttributeSet.class);
			as.add(af.newAttribute(StyleConstantsPersistence.BORDER,
				FormatUtilities.createStrokeFormat((AttributeSet)a.getValue())));
		}
		a=null;
		a=set.get(StyleConstantsPersistence.STROKE);
		if (a!=null){
			checkType(a.getValue(),AttributeSet.class);
			as.add(af.newAttribute(StyleConstantsPersistence.STROKE,
				FormatUtilities.createStrokeFormat((AttributeSet)a.getValue())));
		}
	    a=null;
	    // "Text" has no constant in StyleConstantsPersistence and is matched by its literal name.
	    a=set.get("Text");
		if (a!=null){
			checkType(a.getValue(),String.class);
			as.add(af.newAttribute("Text",a.getValue()));
		}
		a=null;
	    // MarkerBegin and MarkerEnd both go through createMarkerFormat.
	    a=set.get(StyleConstantsPersistence.MARKERBEGIN);
		if (a!=null){
			checkType(a.getValue(),AttributeSet.class);
			as.add(af.newAttribute(StyleConstantsPersistence.MARKERBEGIN,
				FormatUtilities.createMarkerFormat((AttributeSet)a.getValue())));
		}
		a=null;
	    a=set.get(StyleConstantsPersistence.MARKEREND);
		if (a!=null){
			as.add(af.newAttribute(StyleConstantsPersistence.MARKEREND,
				FormatUtilities.createMarkerFormat((AttributeSet)a.getValue())));
		}
		a=null;
	    // StyleDescriptorName is copied as it is, with no conversion.
	    a=set.get(StyleConstantsPersistence.STYLEDESCRIPTORNAME);
		if (a!=null){
			as.add(af.newAttribute(StyleConstantsPersistence.STYLEDESCRIPTORNAME,
				a.getValue()));
		}
		return as;
	}
	
	/**
	 * isAssignableFrom accepts the class itself or any subtype, so any AttributeSet implementation
	 * passes for AttributeSet.class.
	 */
	private void checkType(Object o, Class clazz)throws BuildException{
		if (!clazz.isAssignableFrom(o.getClass())) 
		throw new BuildException("The value \""+o
			+"\" is not of expected type : " + clazz);
	}
	
    /**
     * The item tables pair by index, so "Ellipse" at index 1 is paired with 3 and "Line" at index
     * 3 with 1.
     */
    private int getItemType(String s)throws BuildException{
        return FormatUtilities.getIdentifier(
            StyleConstantsPersistence.itemTypeConstants,
            StyleConstantsPersistence.itemTypeFormats, s);
    }
}
