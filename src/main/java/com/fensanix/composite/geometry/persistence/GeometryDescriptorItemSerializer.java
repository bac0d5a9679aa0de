/*
 * Writes one GeometryDescriptorItem back into an AttributeList in the layout that
 * GeometryDescriptorItemBuilder reads: Name, GeometryItemName, a nested Coordinates list, the
 * item's extra attributes copied one by one, then its hints as one Hints attribute. Coordinates
 * are written as "x, y" strings, and RefCoordinate and Segment entries are added only when the
 * coordinates report segment types. getSegmentType reverses the builder's segment-name parsing,
 * and getTypeName looks up an item name by type code in GeometryService.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;

import java.util.Iterator;

public class GeometryDescriptorItemSerializer implements Serializer {

    /**
     * Set once by the constructor; it may be null, which serialize reports as SerializeException.
     */
    private GeometryDescriptorItem item;
    
    public GeometryDescriptorItemSerializer(GeometryDescriptorItem item) {
        this.item = item;
    }

    public AttributeList serialize() throws SerializeException {
        if (this.item == null) {
            throw new SerializeException("No item to serialize");
        }
        
        AttributeFactory factory = AttributeFactory.newInstance();

        AttributeList result = factory.newAttributeList();

        try {
            
            result.add(factory.newAttribute(
            				GeometryConstantsPersistence.NAME, this.item.getName()));

            result.add(factory.newAttribute(
                GeometryConstantsPersistence.GEOMETRYITEMNAME, 
                this.item.getItem().getName()));

            GeometryItemCoordinates ic = this.item.getCoordinates();
            AttributeList coordinatesAttributeList = factory
                    .newAttributeList();

            
            // Each coordinate is written as its two components joined by a comma and a space, e.g.
            // {30, 40} becomes "30, 40".
            for (int i = 0; i < ic.getCoordinateCount(); i++) {

                int[] cor = ic.getCoordinate(i);

                coordinatesAttributeList.add(factory
                        .newAttribute(
                                GeometryConstantsPersistence.COORDINATE,
                                cor[0]
                                        + ", "
                                        + cor[1]));
            }

            // Reference points and segment codes are written only together. rx.length sets the
            // count, so ry is expected to be at least as long.
            if (ic.hasSegmentTypes()) {

                int[] rx = ic.getReferenceComponentsX();
                int[] ry = ic.getReferenceComponentsY();

                for (int i = 0; i < rx.length; i++) {

                    coordinatesAttributeList.add(factory.newAttribute(
                            GeometryConstantsPersistence.REFCOORDINATE,
                                    rx[i] + ", " + ry[i]));
                }

                int[] sts = ic.getSegmentTypes();

                // Segment codes become names through getSegmentType, and an unknown code throws
                // SerializeException.
                for (int i = 0; i < sts.length; i++) {

                    coordinatesAttributeList.add(
                            factory.newAttribute(
                                    GeometryConstantsPersistence.SEGMENT,
                                    getSegmentType(sts[i])));
                }
            }

            result.add(factory.newAttribute(
                    GeometryConstantsPersistence.COORDINATES,
                                    coordinatesAttributeList));
            
            AttributeFactory f = AttributeFactory.newInstance();
            // Extra attributes go straight into the top-level list, each as a new attribute with
            // the same name, a cloned value and the same constraint. That is where the builder
            // picks them up as non-reserved names.
            if ((this.item.getAttributes() != null) && (this.item.getAttributes().size() > 0)) {
            	
            	for (Iterator iter = item.getAttributes().iterator(); iter.hasNext(); ) {
            		Attribute attr = (Attribute)iter.next();
            	        Attribute newAttr = f.newAttribute(attr.getName(), attr.cloneValue(), attr.getConstraint());
            	        
            	        // Any failure to add a copied attribute, checked or not, skips just that
            	        // attribute.
            	        try {
            	            result.add(newAttr);
            	        } catch (Throwable th) {
            	            // attributes that cannot be added are skipped
            	        }
            	}
            }
            
             if ((this.item.getHints() != null)
                    && (this.item.getHints().size() > 0)) {

                // Hints go in as one attribute whose value is a clone of the whole collection; the
                // builder later casts this value to AttributeSet.
                result.add(factory.newAttribute(
                        GeometryConstantsPersistence.GEOMETRYHINTS, 
                                ((AttributeCollection) this.item.getHints()).clone()));
            }
            
            return result;

         } catch (AttributeException e) {
            // Only the AttributeException path prints a stack trace; each catch rewraps with the
            // item name and the original message.
            e.printStackTrace();
		throw new SerializeException("Cannot create AttributeSet for " + 
		            item.getName() + ". An AttributeException was thrown. " + e.getMessage());
        } catch (ConstraintViolationException e) {
            throw new SerializeException("Cannot create AttributeSet for " + 
                item.getName() + ". An ConstraintViolationException was thrown. " + e.getMessage());
        } catch (CloneNotSupportedException e) {
            throw new SerializeException("Cannot add Attribute to AttributeList for " + 
                    item.getName() + ". An CloneNotSupportedException was thrown. " + e.getMessage());
        }
    }

    /**
     * Maps a segment code to its name: 0 Linear, 1 Bezier, 2 CatmullRom; any other code throws
     * SerializeException.
     */
    String getSegmentType(int segType) throws SerializeException {

        if (segType == 0){
            return GeometryConstantsPersistence.SEGMENTTYPELINEAR;
        }

        if (segType == 1) {
            return GeometryConstantsPersistence.SEGMENTTYPECUBIC;
        }

        if (segType == 2) {
            return GeometryConstantsPersistence.SEGMENTTYPECATMULLROM;
        }

        throw new SerializeException("The type " + segType + " is not defined.");

    }

    String getType(int type) throws SerializeException {

        String typeName = getTypeName(type);

        return typeName;

    }

    /**
     * Looks the name up in GeometryService by type code. A null answer means the code is undefined
     * and becomes SerializeException, so this method never returns null.
     */
    public final static String getTypeName(int type) throws SerializeException {

    	String itemName = null;
    	
    	if ((itemName = GeometryService.getItemName(type)) == null) {
    		  throw new SerializeException("GeometryItem type " + type + " is undefined");
    	}
    	
    	return itemName;
    	
    }

}
