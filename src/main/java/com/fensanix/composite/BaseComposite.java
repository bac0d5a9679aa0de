package com.fensanix.composite;

import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.render.Renderer;

/**
 * Contract for a drawable node built from primitives, carrying attributes, shadow settings, info
 * value, geometry, style and an event mask.
 */
public interface BaseComposite extends AttributableOnSet, BaseInteractable 
{
	/**
	 * Event mask constant: send mouse events
	 */
	public static final int EVENT_MASK_MOUSE = 1;
	/**
	 * Event mask constant: send select events
	 */
	public static final int EVENT_MASK_SELECT = 2;
	
	/**
	 * Values returned by getInfoValueIdentifier; NON_INFOVALUE means the composite stores no data.
	 */
	public static final int NON_INFOVALUE = 0;
	public static final int GENERAL_INFOVALUE = 1;
	public static final int DELEGATE_INFOVALUE = 2;
		
	/**
	 * @return true iff this <code>BaseComposite</code> may be deleted
	 */
	public boolean isDeletable();

	/**
	 * @param deletable true iff this <code>BaseComposite</code> may be deleted
	 */
	public void setDeletable(boolean deletable);

	/**
	 * @return true iff this <code>BaseComposite</code>'s shadow is visible
	 */
	public boolean isShadowVisible();

	/**
	 * @param shadowVisible true iff this <code>BaseComposite</code>'s shadow is visible
	 */
	public void setShadowVisible(boolean shadowVisible);

	/**
	 * @return this <code>BaseComposite</code>'s shadow's color
	 */
	public int getShadowColor();

	/**
	 * @param shadowcolor - the shadow color to set
	 */
	public void setShadowColor(int shadowcolor);


	/**
	 * @return this <code>BaseComposite</code>'s shadow's direction i.e. the
	 * direction to which it is oriented
	 */
	public double getShadowDirection();

	/**
	 * @param direction - the direction to set the shadow to
	 */
	public void setShadowDirection(double direction);
	
	/**
	 * @return this <code>BaseComposite</code>'s name
	 */
	public String getName();

	/**
	 * @param name - the name to set
	 */
	public void setName(String name);

	/**
	 * Adjusts this <code>BaseComposite</code>'s layout appropriate 
	 * for its contents.
	 */
	public void adjustGeometry();

	/**
	 * Adjusts this <code>BaseComposite</code>'s layout according to the given
	 * transformation matrix
	 * 
	 * @param adjustmenttransform - the transformation matrix used to apply a coordinate
	 * 	transform to this <code>BaseComposite</code>'s geometry
	 * @param scale - the scale values to scale this <code>BaseComposite</code>'s geometry by
	 */
	public void adjustGeometry(Transform2D adjustmenttransform, ScaleValues scale);

	/**
	 * @param primitive - the <code>Primitive</code> to add to this <code>BaseComposite</code>
	 */
	public void addPrimitive(Primitive primitive);

	/**
	 * @param primitive - the <code>Primitive</code> to remove from this <code>BaseComposite></code>
	 */
	public void removePrimitive(Primitive primitive);

	/**
	 * @return the <code>PrimitiveIterator</code> iterating over the <code>Primitive</code> elements 
	 * in this <code>BaseComposite</code>.
	 */
	public PrimitiveIterator getPrimitiveIterator();

	/**
	 * Removes all <code>Primitive</code> elements from this <code>BaseComposite</code>.
	 */
	public void removeAllPrimitives();
	
	/**
	 * @return the type of data which can be stored inside this <code>BaseComposite</code>'s 
	 * property or <code>NON_INFOVALUE</code>, indicating that this <code>BaseComposite</code> cannot 
	 * store any data.
	 */
	public int getInfoValueIdentifier();

	/**
	 * Returns the data stored in this composite's property, of the kind named by
	 * getInfoValueIdentifier.
	 */
	public Object getInfoValue();
	
	public void setInfoValue(Object info);

	/**
	 * The int argument takes one of the *_INFOVALUE identifiers to say what kind of data is
	 * passed.
	 */
	public void setInfoValue(int infoval, Object data);

	/**
	 * Registers <code>constraint</code> for the <code>Attribute</code> with name <code>attributename</code>
	 */
	public void registerAttributeConstraint(String attributename, Constraint constraint);
	/**
	 * Unregisters a constraint for the <code>Attribute</code> with name <code>attributename</code>
	 */
	public void unregisterAttributeConstraint(String attributename);
	/**
	 * Name of the geometry last applied; internalSetGeometryName sets it without applying a
	 * geometry.
	 */
	public String getGeometryName();

	public void internalSetGeometryName(String geometryname);

	/**
	 * Applies the <code>geometry</code> for this <code>BaseComposite</code> by adjusting
	 * all contained <code>Primitive</code>s of this <code>BaseComposite</code> geometrical correct
	 * according to <code>geometry</code>.
	 * 
	 * @param geometry - the <code>GeometryDescriptor</code> to apply
	 * @throws GeometryNotSupportedException if <code>geometry</code> is not supported
	 */
	public void applyGeometry(GeometryDescriptor geometry) throws GeometryNotSupportedException;
	
	/**
	 * Name of the style last applied; internalSetStyleName sets it without applying a style.
	 */
	public String getStyleName();

	public void internalSetStyleName(String stylename);

	/**
	 * Applies the <code>style</code> for this <code>BaseComposite</code> by adjusting
	 * all contained <code>Primitive</code>s of this <code>BaseComposite</code> style correct
	 * according to <code>style</code>.
	 * 
	 * @param style - the <code>StyleDescriptor</code> to apply
	 * @throws StyleNotApplicableException if <code>style</code> is not applicable
	 */
	public void applyStyle(StyleDescriptor style) throws StyleNotApplicableException;

	/**
	 * The event masks are bit flags, so several can be combined with | and enabled or disabled
	 * together.
	 */
	public void enableEvents(int eventmask);

	public void disableEvents(int eventmask);

	/**
	 * Takes a bit mask such as EVENT_MASK_MOUSE or EVENT_MASK_SELECT.
	 */
	public boolean areEventsEnabled(int eventmask);

	public int getEventMask();

	/**
	 * Replaces the whole mask at once, where enableEvents and disableEvents change only the given
	 * bits.
	 */
	public void setEventMask(int eventmask);

	public void registerEventMediator(EventMediator eventmediator);

	public void registerVetoableEventMediator(VetoableEventMediator medi);

	/**
	 * The container this composite sits in; it is null when the composite has not been added to
	 * one.
	 */
	public BaseCompositeContainer getBaseCompositeContainer();

	public void setBaseCompositeContainer(BaseCompositeContainer compositeContainer);
	
	public void draw(Renderer renderer, Device device, Transform2D transform);

	/**
	 * Draws at a device position (x, y) inside the given target space and height limit, where the
	 * other overload draws through a transform.
	 */
	public void draw(Renderer renderer, Device device, int x, int y, int targetspace, int maxextendingheight);
	
	public void drawComposite(Renderer renderer, Device device, Transform2D transform);
}
