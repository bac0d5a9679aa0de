/*
 * Rebuilds a CompositeLabel: the bounding box comes from the coordinate system's scale ranges on
 * axes 0 and 1, rounded to int. Text formatting is copied from the first primitive when it is a
 * Label2D, and then location and size are applied.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.primitive2D.Label2D;

import java.util.Iterator;

public class CompositeLabelBuilder extends CompositeBuilder {
	public Object build(AttributeList root) throws BuildException {
		CoordinateSystem s=CoordinateSystemUtilities.createCoordinateSystem(root,"CoordinateSystem");
		CompositeLabel l=CompositeFactory.newInstance().newCompositeLabel(s);		
		l.setBoundingBox((int)Math.round(s.getScaleMinimum(0)),(int)Math.round(s.getScaleMaximum(0)),(int)Math.round(s.getScaleMinimum(1)),(int)Math.round(s.getScaleMaximum(1)));
		// Both flags are read now but applied only at the end, after location and size are set.
		boolean resizable=readFlag(root,"Resizable");
		boolean movable=readFlag(root,"Moveable");
		l.setSelectable(readFlag(root,"Selectable"));
		Iterator it=CompositeConstants.getPrimitives(root);
		// Only the first primitive is used; with an empty primitive list, next() throws
		// NoSuchElementException.
		Primitive p=(Primitive)it.next();
		if(p instanceof Label2D) {
			Label2D pl=(Label2D)p;
			l.setFont(pl.getFont());
			l.setPaint(pl.getPaint());
			l.setStroke(pl.getStroke());			
			l.setHorizontalAlignment(pl.getHorizontalAlignment());
			l.setVerticalAlignment(pl.getVerticalAlignment());
			l.enableClipping(pl.isClippingEnabled());
			l.enableLineShortening(pl.isAutomaticShorteningEnabled());
			l.enableFirstWordCharacterWrap(pl.isFirstWordCharacterWrapEnabled());
			//mode 2: word wrap
			l.enableWordWrap(pl.getTextFormatter().isModeEnabled(2));
			l.setSizeAdjustmentMode(pl.getSizeAdjustmentMode());
			l.setText(pl.getText());			
		}
		// Movement and resizing are switched on for the location and size calls and afterwards
		// replaced by the values read from the list.
		l.setMovable(true);
		l.setResizable(true);
		l.setLocation(getLocation(root));
		l.setSize(getSize(root,"Size"));
		l.setMovable(movable);
		l.setResizable(resizable);
		return l;
	}	
}
