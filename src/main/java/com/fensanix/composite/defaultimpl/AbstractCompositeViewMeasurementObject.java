package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.CompositeViewMeasurementObject;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricConstants;

import java.util.Iterator;

abstract class AbstractCompositeViewMeasurementObject
    implements CompositeViewMeasurementObject
{

    int unit;

    /**
     * Restricts the "Unit" attribute to the four unit names; stays null if parsing fails.
     */
    private static Constraint unitConstraint;
    static
    {
        ConstraintParser parser = new ConstraintParser();
        try
        {
            unitConstraint
                = parser.parse("value in ('cm' | 'mm' | 'inch' | 'intern')");
        }
        catch (ConstraintParserException ex)
        {
            // should not occur
        }
    }

    boolean visible;

    /**
     * The listener managing the attributable on set events.
     */
    private AttributableOnSetListener attributableListener;

    /**
     * Flag indicating if attribute values are updated.
     */
    boolean updatingAttributes;

    /**
     * Flag indicating if attributable events should be fired on change or not.
     */
    boolean doAttributableEvents;
    
    DefaultCompositeView cView;

    CoordinateSystemMetric cSystemMetric;

    /**
     * Reads the metric from the view once here; later changes go through setMetric.
     */
    AbstractCompositeViewMeasurementObject(DefaultCompositeView cView)
    {
        unit = 0;
        updatingAttributes = false;
        doAttributableEvents = true;
        this.cView = cView;
        this.cSystemMetric = cView.getCoordinateSystemMetric();
    }

    /**
     * Visibility getter.
     *
     * @return True iff visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Change visibility of the ruler.
     *
     * @param visible <code>True</code> iff ruler is to be made visible.
     */
    public void setVisible(boolean visible)
    {
        // Only acts on a real change, so repeated calls cause no redraw or event.
        if (visible ^ this.visible)
        {
            this.visible = visible;
            cView.updateView();
            fireAttributableOnSet_AttributesChanged();
        }
    }

    /**
     * Unit getter.
     *
     * @return The coordinate system unit as one of:
     *         <ul>
     *         <li>MetricConstants.METRIC_UNIT_CM</li>
     *         <li>MetricConstants.METRIC_UNIT_MM</li>
     *         <li>MetricConstants.METRIC_UNIT_INCH</li>
     *         <li>MetricConstants.METRIC_UNIT_INTERN</li>
     *         </ul>
     */
    public int getUnit()
    {
        return unit;
    }

    /**
     * Unit setter.
     *
     * @param unit The coordinate system unit to set as one of:
     *         <ul>
     *         <li>MetricConstants.METRIC_UNIT_CM</li>
     *         <li>MetricConstants.METRIC_UNIT_MM</li>
     *         <li>MetricConstants.METRIC_UNIT_INCH</li>
     *         <li>MetricConstants.METRIC_UNIT_INTERN</li>
     *         </ul>
     */
    public void setUnit(int unit)
    {
        // Always redraws and fires an event, even when the unit is unchanged.
        this.unit = unit;
        cView.updateView();
        fireAttributableOnSet_AttributesChanged();
    }

    /**
     * Metric setter.
     *
     * @param cSystemMetric The metric to set.
     */
    public void setMetric(CoordinateSystemMetric cSystemMetric)
    {
        if (cSystemMetric == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        // An equal metric is ignored to avoid a redraw and an event.
        if (cSystemMetric.equals(this.cSystemMetric)) {
            return;
        }

        this.cSystemMetric = cSystemMetric;
        cView.updateView();
        fireAttributableOnSet_AttributesChanged();
    }

    /**
     * Metric getter.
     *
     * @return The metric.
     */
    public CoordinateSystemMetric getMetric()
    {
        return cSystemMetric;
    }

    /**
     * Add the given listener to the attributable on set listener.
     *
     * @param listener Listener to add to the attributable on set listener.
     *        Must not be <code>null</code>.
     * @see AttributableOnSetListener
     * @see #removeAttributableOnSetListener(AttributableOnSetListener)
     */
    public void addAttributableOnSetListener(AttributableOnSetListener listener)
    {
        attributableListener
            = AttributableOnSetEventMultiplexer.multiplex(
                    attributableListener, listener);
    }

    /**
     * Remove the given listener from the attributable on set listener.
     *
     * @param listener Listener to remove. Must not be null.
     * @see AttributableOnSetListener
     * @see #addAttributableOnSetListener(AttributableOnSetListener)
     */
    public void removeAttributableOnSetListener
        (AttributableOnSetListener listener)
    {
        attributableListener
            = AttributableOnSetEventMultiplexer.unmultiplex(
                attributableListener, listener);
    }

    /**
     * Enables the firing of AttributableOnSetEvents on attribute changes.
     * By default these events are enabled.
     *
     * @see #disableAttributableEvents()
     */
    public void enableAttributableEvents()
    {
        doAttributableEvents = true;
    }

    /**
     * Disables the firing of AttributableOnSetEvents on attribute changes.
     * By default these events are enabled.
     *
     * @see #enableAttributableEvents()
     */
    public void disableAttributableEvents()
    {
        doAttributableEvents = false;
    }

    /**
     * Returns true if the firing of AttributableOnSetEvents is enabled.
     * By default these events are enabled.
     *
     * @return True if the firing of AttributableOnSetEvents is enabled.
     */
    public boolean areAttributableEventsEnabled()
    {
        return doAttributableEvents;
    }

    /**
     * Returns the first attribute value of the given name as an attribute.
     *
     * @param name The full ('.'-separated) name of the attribute to get.
     * @return The named attribute.
     */
    public Attribute getAttribute(String name)
    {
        AttributeSet attributes = getAttributes();
        Iterator i;

        try
        {
            // Attribute names use '.' for callers but ':' inside the attribute set.
            i = attributes.find(name.replace('.', ':'));
            if (i.hasNext())
            {
                // Returns a fresh attribute under the caller's name, so changing it does not
                // change this object.
                AttributeFactory factory = AttributeFactory.newInstance();
                Attribute attribute = (Attribute)i.next();
                return factory.newAttribute(name, attribute.getValue(),
                    attribute.getConstraint());
            }
            else
            {
                return null;
            }
        }
        catch (VisitException e)
        {
            return null;
        }
        catch (IllegalNameException e)
        {
            return null;
        }
        catch (IllegalValueException e)
        {
            return null;
        }
        catch (ConstraintViolationException e)
        {
            return null;
        }
    }

    /**
     * Sets the attribute value of equal name of the given attribute.
     *
     * @param attribute The attribute to set.
     */
    public void setAttribute(Attribute attribute)
    {
        AttributeSet attributes = getAttributes();
        Iterator i;

        try
        {
            i = attributes
                .find(attribute.getName().replace(
                    '.', ':'));
            if (i.hasNext())
            {
                Attribute oldAttribute = (Attribute)i.next();
                oldAttribute.setValue(attribute.getValue());
                // Writes the whole set back; changing the found attribute alone does not update
                // this object.
                setAttributes(attributes);
            }
        }
        catch (VisitException e)
        {
            // if this happens its the wrong name
        }
        catch (IllegalValueException e)
        {
            // if this happens the wrong value has been set
        }
        catch (ConstraintViolationException e)
        {
            // if this happens the wrong value has been set
        }
    }

    /**
     * Gets the first attribute value with an equal name.
     *
     * @param name The full ('.'-separated) name of the attribute value to get.
     * @return The found value - or null if nothing found.
     */
    public Object getAttributeValue(String name)
    {
        AttributeSet attributes = getAttributes();
        Iterator i;

        try
        {
            i = attributes.find(name.replace('.', ':'));
            if (i.hasNext())
            {
                Attribute attribute = (Attribute)i.next();
                return attribute.getValue();
            }
            else
            {
                return null;
            }
        }
        catch (VisitException e)
        {
            return null;
        }
    }

    /**
     * Sets the given value to the first attribute found with the given name.
     *
     * @param name The full ('.'-separated) name of the value to which the
     *        attribute value is to be set.
     * @param value The value to set.
     */
    public void setAttributeValue(String name, Object value)
    {
        AttributeSet attributes = getAttributes();
        Iterator i;

        try
        {
            i = attributes.find(name.replace('.', ':'));
            if (i.hasNext())
            {
                try
                {
                    Attribute attribute = (Attribute)i.next();
                    attribute.setValue(value);
                    // Writes the whole set back so the new value takes effect.
                    setAttributes(attributes);
                }
                catch (IllegalValueException e)
                {
                    // if this happens the wrong value has been set
                }
                catch (ConstraintViolationException e)
                {
                    // if this happens the wrong value has been set
                }
            }
        }
        catch (VisitException e)
        {
            // if happens something is wrong with the set of attributes
        }
    }

    /**
     * Not implemented; always throws a <code>DynamicException</code>.
     *
     * @param name The full ('.'-separated) name of the type to retrieve.
     * @return Never returns normally.
     */
    public AttributeType getAttributeType(String name)
    {
        throw new DynamicException("not yet implemented");
    }

    /***************************************************************************
     * Overriding Interface
     *
     **************************************************************************/

    /**
     * Attributes getter.
     *
     * @return The attributes of this instance.
     */
    public abstract AttributeSet getAttributes();

    /**
     * Attributes setter.
     * Sets the attributes to the given set of attributes.
     *
     * @param attributes The set of attributes to set.
     */
    public abstract void setAttributes(AttributeSet attributes);

    /***************************************************************************
     * Fireing Events
     *
     **************************************************************************/

    /**
     * Fires an attributable on set event to indicate the attribute values have
     * been updated.
     */
    void fireAttributableOnSet_AttributesChanged()
    {
        // No event when events are disabled, inside setAttributes (it fires once at its end) or
        // when no listener is registered.
        if (!updatingAttributes && doAttributableEvents && attributableListener != null) {
            attributableListener.attributesChanged
                    (new AttributableOnSetEvent
                     (2,
                      this, null, null, null, null));
        }
    }

    /***************************************************************************
     * Helpers
     *
     **************************************************************************/

    /**
     * Returns the scaled coordinates of the viewport.
     *
     * @return The viewport coordinates as {x1, y1, x2, y2}.
     */
    final double[] internalGetViewportCoordinates()
    {
        double[] viewportValues = cView.getViewportValues();
        double[] viewValues = cView.getViewValues();
        double[] coords = new double[4];

        coords[0] = viewportValues[0];
        coords[1] = viewportValues[1];
        // The viewport width is the scale range divided by both the viewport and view scale
        // factors; with a range of 100 and factors 2 and 5 the width is 100 / 10 = 10.
        coords[2] = coords[0] +
                    (cView.getReferenceCoordinateSystem().getScaleRange(0) *
                    (1D / viewportValues[2]) * (1D / viewValues[2]));
        coords[3] = coords[1] +
                    (cView.getReferenceCoordinateSystem().getScaleRange(1) *
                    (1D / viewportValues[3]) * (1D / viewValues[3]));

        return coords;
    }

    /**
     * Returns the start value for the given value.
     * The start is the given value truncated to a multiple of the gap,
     * lowered by one more gap if the value is not positive, and floored.
     *
     * @param value The value from which to start.
     * @param gap The gap between values.
     * @return The start value.
     */
    final double getRulerStartValue(double value, double gap)
    {
        // Truncation toward zero, then one gap less for values at or below zero: value 25, gap 10
        // gives 20; value -25 gives -20 - 10 = -30; value 0 gives -10.
        double start = (((int)(value / gap)) * gap);
        if (value <= 0.0d) {
            start -= gap;
        }
        start = Math.floor(start);
        return start;
    }

    final void addCommonAttributes
        (AttributeFactory factory, AttributeSet attributeSet)
            throws IllegalAttributeException, IllegalNameException,
                   IllegalValueException, ConstraintViolationException
    {
        attributeSet.add(factory.newAttribute("Visible",
            (isVisible() ? Boolean.TRUE : Boolean.FALSE)));
        attributeSet.add(factory.newAttribute("Unit",
            MetricConstants.unit2String(unit),
            unitConstraint ));
    }

    final void setCommonAttributes(AttributeSet attributeSet)
    {
        if (attributeSet == null)
        {
            return;
        }
        Attribute attribute = attributeSet.get("Visible");
        if (attribute != null)
        {
            setVisible(((Boolean)attribute.getValue()).booleanValue());
        }
        attribute = attributeSet.get("Unit");
        if (attribute != null)
        {
            // Expects the value to be one of the unit names allowed by unitConstraint.
            setUnit(MetricConstants.unit2Constant((String)attribute.getValue()));
        }
    }

    double internalComputeStepLength()
    {
        // Converts one unit of the current unit into another metric unit, giving the length of one
        // ruler step.
        return Metric.SOLE_METRIC.convertMetricExpressionValue
            (1.0D, unit, MetricConstants.METRIC_UNIT_INTERN);
    }
    
}
