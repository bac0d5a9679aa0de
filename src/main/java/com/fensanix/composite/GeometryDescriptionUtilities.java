/*
 * Turns text geometry descriptions into anchors and into integer values and sizes in the internal
 * metric unit. An anchor is a comma-separated list of axis tokens. Each metric value is parsed by
 * MetricExpressionParser, converted by the shared CoordinateSystemMetric.SOLE_CSMETRIC and rounded
 * to an int. Every rejected input becomes a GeometryNotSupportedException that carries the
 * caller's message.
 */
package com.fensanix.composite;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.util.ArrayUtilities;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Size;

import java.util.StringTokenizer;

public final class GeometryDescriptionUtilities {
	
	/**
	 * A null description returns null instead of throwing. Token i sets component i: "x1", "y1" or
	 * "z1" gives 0 and "x2", "y2" or "z2" gives 1, so "x2, y1" yields components [1,0]. Fewer than
	 * two tokens throws.
	 */
	public final static Anchor parseAnchor(String anchorDescription,String errMsgForNotSupportedAnchor) throws GeometryNotSupportedException {
		if (anchorDescription==null)
			return null;
		StringTokenizer anchorT=new StringTokenizer(anchorDescription,",");
		int size=anchorT.countTokens();
		if (size<2) 
			throw new GeometryNotSupportedException(errMsgForNotSupportedAnchor);
		Anchor anchor=new Anchor(size);
		int i=0;
		// A bad token does not stop the loop. The flag is checked only once all tokens are read.
		boolean ok=true;
		while (anchorT.hasMoreTokens()) {
			String aValue=anchorT.nextToken().trim();
			switch (i) {
				case 0:
					if (aValue.equals("x1"))
						anchor.components[0]=0;
					else {
						if (aValue.equals("x2"))
							anchor.components[0]=1;
						else
							ok=false;
					}
					break;
				case 1:
					if (aValue.equals("y1"))
						anchor.components[1]=0;
					else {
						if (aValue.equals("y2"))
							anchor.components[1]=1;
						else
							ok=false;
					}
					break;
				case 2:
					if (aValue.equals("z1"))
						anchor.components[2]=0;
					else {
						if (aValue.equals("z2"))
							anchor.components[2]=1;
						else
							ok=false;
					}
					break;
				// Tokens after the third are counted in the anchor size but are not checked or
				// assigned.
				default:
						break;
			}
			i++;
		}
		if (!ok) 
			throw new GeometryNotSupportedException(errMsgForNotSupportedAnchor);
		return anchor;
	}

	public static final int readDeprecatedInteger2MetricExpressionValue(Attribute att,String attName,String errMsgForNotSupportedValue) throws GeometryNotSupportedException {
		// An Integer is taken as an already converted value and returned unchanged. Any other
		// value is cast to String, so a value of another type throws ClassCastException.
		if (att.getValue() instanceof Integer)
			return ((Integer)att.getValue()).intValue();
		return parseMetricExpressionValue((String)att.getValue(),errMsgForNotSupportedValue);
	}

	public static final int parseMetricExpressionValue(String aValue,String errMsgForNotSupportedValue) throws GeometryNotSupportedException {
		int iValue;
		try {
			MetricExpression mExpr=MetricExpressionParser.parse(aValue);
			// The converted double is rounded to the nearest int, so 2.5 becomes 3.
			iValue=(int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue(mExpr,MetricConstants.METRIC_UNIT_INTERN));
		}
		catch (MetricExpressionParserException e) {
			// Only parser failures are translated here, and the parser's own message is dropped.
			throw new GeometryNotSupportedException("can't apply geometry. reason: "+errMsgForNotSupportedValue);
		}
		return iValue;
	}
	
	public static final Size parseMetricExpressionSize(String value,String errMsgForNotSupportedValue) throws GeometryNotSupportedException {
		// Each comma-separated token becomes one dimension, so "a,b" yields a two-entry Size.
		String[] sizeA=ArrayUtilities.getStringTokenArray(value,",",true);
		MetricExpression[] me=new MetricExpression[sizeA.length];
		try {
			for (int i=0;i<sizeA.length;i++) {
				me[i]=MetricExpressionParser.parse(sizeA[i]);
			}
		}
		catch (MetricExpressionParserException e) {
			// The first token that fails to parse aborts the whole size, and no partial result is
			// returned.
			throw new GeometryNotSupportedException("can't apply geometry. reason: "+errMsgForNotSupportedValue);
		}
		int sizeI[]=new int[me.length];
		for (int i=0;i<me.length;i++) {
			sizeI[i]=(int)Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue(me[i],MetricConstants.METRIC_UNIT_INTERN));
		}	
		return new Size(sizeI);
	}
	
}
