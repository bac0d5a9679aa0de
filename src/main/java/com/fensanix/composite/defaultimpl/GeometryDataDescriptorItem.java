/*
 * Base for the per-geometry data items: holds the geometry name and hint set, and supplies static
 * helpers that turn one location-adjustment hint into a three-slot Object array and read it back.
 * createLocationAdjustment fills the array, and parsingOK tells whether it needs another parse.
 * hasLocationAdjustmentExpression tells whether slot 1 holds an expression, and
 * resolveMetricExpressionValue evaluates such an expression to a number in the internal metric
 * unit.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.geometry.GeometryHintExpression;
import com.fensanix.composite.geometry.GeometryHintExpressionEvaluationException;
import com.fensanix.composite.geometry.GeometryHintExpressionParser;
import com.fensanix.composite.geometry.GeometryHintExpressionParserException;
import com.fensanix.composite.geometry.GeometryHintLocationAdjustment;
import com.fensanix.composite.geometry.GeometryHints;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graphics.Primitive;

import java.util.Map;

/* package */
class GeometryDataDescriptorItem
{
	/**
	 * Slot layout shared by every adjustment array: an Integer from
	 * GeometryHintLocationAdjustment.toObject, a parsed GeometryHintExpression, and a
	 * GeometryHintExpressionState.
	 */
	static final int INDEX_ADJUSTMENTCONSTANT = 0;
	static final int INDEX_ADJUSTMENTEXPRESSION = 1;
	static final int INDEX_ADJUSTMENTEXPRESSIONSTATE = 2;
	
	public final String itemname;
	public final AttributeSet geometryhints;
	
	public GeometryDataDescriptorItem(Primitive gobject)
	{
		this.itemname = (String)gobject.getInfoValue("GeometryName");
		this.geometryhints = (AttributeSet)gobject.getInfoValue("GeometryHints");
	}
	
	public GeometryDataDescriptorItem(String geometryName, AttributeSet geometryHints)
	{
		this.itemname = geometryName;
		this.geometryhints = geometryHints;
	}
		
	/**
	 * Decides by the hint text. "none" in any case and expressions both leave slot 0 at constant
	 * 0, a constant name stores its converted value, and anything else is parsed against
	 * hintVariables.
	 */
	final static void createLocationAdjustment(Map hintVariables, Object[] locationAdjustmentArray, Attribute hint, boolean isreparsing)
	{
		int locationAdjustment = 0;
		
		String hintvalue = (String)hint.getValue();
		if (!hintvalue.equalsIgnoreCase("none")) 
			if (GeometryHints.isLocationAdjustmentConstant(hintvalue))
				locationAdjustment = GeometryHintLocationAdjustment.toConstant(hintvalue);
			else
			{
				// expression hint: reuse an existing parse state or create a new one
				if (locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE] == null)
					locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE] = new GeometryHintExpressionState();
				GeometryHintExpression locationAdjustmentExpression = null;
				GeometryHintExpressionState state = (GeometryHintExpressionState)locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE];
				// parse the expression and store the parse state (1 = parsed, 2 = error)
				GeometryHintExpressionParser parser = new GeometryHintExpressionParser();
				// The state object is kept across calls, so a later successful parse clears the
				// error bit set by an earlier failed one.
				try
				{
					locationAdjustmentExpression = parser.parse(hintVariables, hintvalue);
					state.unsetState(2);
					state.setState(1);
				}
				catch (GeometryHintExpressionParserException gheee)
				{ // mark the state as error
					state.setState(2);
				}
				// On a parse failure this writes null, replacing any expression stored by an
				// earlier call.
				locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSION] = locationAdjustmentExpression;
			}
		locationAdjustmentArray[INDEX_ADJUSTMENTCONSTANT] = GeometryHintLocationAdjustment.toObject(locationAdjustment);
	}
	
	final static boolean parsingOK(Object[] locationAdjustmentArray)
	{
		// A non-zero constant counts as done without looking at the expression slots.
		if (!locationAdjustmentArray[INDEX_ADJUSTMENTCONSTANT].equals(GeometryHintLocationAdjustment.toObject(0)))
			return true;
		// Created lazily so that arrays filled for a constant, a "none" hint or a missing hint can
		// still be queried; those report false here.
		if (locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE] == null)
			locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE] = new GeometryHintExpressionState();
		GeometryHintExpressionState state = (GeometryHintExpressionState)locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSIONSTATE];
		if (state.isStateActive(1))
			return true;
		return false;
	}
	
	final static boolean hasLocationAdjustmentExpression(Object[] locationAdjustmentArray)
	{
		if (locationAdjustmentArray[INDEX_ADJUSTMENTEXPRESSION] != null)
			return true;
		return false;
	}
	
	final static double resolveMetricExpressionValue(GeometryHintExpression expression) throws GeometryHintExpressionEvaluationException
	{
		Object result = null;
		result = expression.evaluate();
		if (result instanceof MetricExpression)
		{
			return CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue((MetricExpression)result, MetricConstants.METRIC_UNIT_INTERN);
		}
		else if (result instanceof Double)
			return ((Double)result).doubleValue();		
		// Double.MIN_VALUE is the smallest positive double, not a negative bound, so callers must
		// compare against it exactly to detect a result that was neither metric nor Double;
		// evaluation exceptions pass straight through.
		return Double.MIN_VALUE;
	}
}
