/*
 * Wraps Metric.SOLE_METRIC in the single instance SOLE_CSMETRIC. The constructor is private and
 * deepCopy returns that same instance. Most methods delegate to the wrapped metric for units,
 * measure values and metric-expression conversion. Two additions are computed here: mapping pixel
 * positions to coordinate values using the metric's display resolution and size, and static
 * conversion of a bounding box into integer device units selected by a measuring-unit code.
 */
package com.fensanix.composite.coordinate;

import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graphics.Boundary;

public class CoordinateSystemMetric {
	
	/**
	 * The only instance. Callers such as GeometryDescriptionUtilities reach the metric through
	 * this field.
	 */
	public static final CoordinateSystemMetric SOLE_CSMETRIC=new CoordinateSystemMetric(Metric.SOLE_METRIC);
	
	private final Metric metric;

	private CoordinateSystemMetric(Metric metric) {
		this.metric=metric;
	}

	public final double getMeasureValue() {
		return metric.getMeasureValue();
	}

	public final int getMeasuringUnit() {
		return metric.getMeasuringUnit();
	}

	public final int getUnit() {
		// Returns the same value as getMeasuringUnit.
		return metric.getMeasuringUnit();
	}

	public final String getUnitName() {
		return MetricConstants.unit2String(getMeasuringUnit());
	}

	public final String getUnitNameAbbreviation() {
		// Returns the same string as getUnitName.
		return MetricConstants.unit2String(getMeasuringUnit());
	}

	/**
	 * Computes a conversion factor from the internally used measuring unit to the
	 * given unit.
	 */
	public final double computeMeasuringUnitConversionFactor(final int toUnit) {
		return metric.computeMeasuringUnitConversionFactor(toUnit);
	}

	/**
	 * Converts pixel coordinates to their corresponding coordinate system coordinates.
	 */
	public final double[] computeCoordinateSystemValues(final int xPixel, final int yPixel) {
		// Pixels per unit are the display resolution divided by a tenth of the display width. For
		// example, resolution 1000 and width 2000 give 1000/200 = 5.
		final double xPixelsPerUnit = metric.getDisplayResolutionX() / (metric.getDisplayWidth() / 10.);
		final double yPixelsPerUnit = metric.getDisplayResolutionY() / (metric.getDisplayHeight() / 10.);
		final double f = 1.0D;
		final double unitsX = metric.getMeasureValue() * f;
		final double unitsY = metric.getMeasureValue() * f;
		// Each pixel count is divided by pixels per unit and multiplied by the measure value. With
		// 5 pixels per unit and measure value 2, xPixel 50 gives 50/5*2 = 20. Both axes use the
		// same measure value.
		return new double[] { xPixel / xPixelsPerUnit * unitsX, yPixel / yPixelsPerUnit * unitsY };
	}

	public final double convertMeasureValue(final int toUnit) {
		return metric.convertMeasureValue(toUnit);
	}

	public final MetricExpression convertMetricExpression(final MetricExpression mexpression, final int toUnit) {
		return metric.convertMetricExpression(mexpression, toUnit);
	}

	public final double convertMetricExpressionValue(final double value, final int fromUnit, final int toUnit) {
		return metric.convertMetricExpressionValue(value, fromUnit, toUnit);
	}

	public final double convertMetricExpressionValue(final MetricExpression mexpression, final int toUnit) {
		return metric.convertMetricExpressionValue(mexpression, toUnit);
	}

	public final Boundary convertBoundingBox(final int displayResolution, final CoordinateSystem cs) {
		// The scale minimums become left and top, and the maximums become right and bottom.
		return convertBoundingBox(cs.getScaleMinimum(0), cs.getScaleMinimum(1), cs.getScaleMaximum(0), cs
				.getScaleMaximum(1), metric.getMeasureValue(), metric.getMeasuringUnit(), displayResolution);
	}

	public final Boundary convertBoundingBox(final int displayResolution, final Boundary b) {
		return convertBoundingBox(b.left, b.top, b.right, b.bottom, metric.getMeasureValue(), metric
				.getMeasuringUnit(), displayResolution);
	}

	public final CoordinateSystemMetric deepCopy() {
		// Returns the singleton rather than a new object. The only field is final, so no copy is
		// made.
		return SOLE_CSMETRIC;
	}

	public String toString() {
		return new StringBuffer().append("[").append(" ").append(getMeasureValue()).append(" / ").append(
				getUnitNameAbbreviation()).append(" ").append("]").toString();
	}

	// ------------------- Static Methods ---------------------------

	public static final Boundary convertBoundingBox(final double left, final double top, final double right, final double bottom,
			final double measureValue, final int measureUnit, final int displayResolution) {
		// Each edge is divided by measureValue, multiplied by displayResolution and by a factor
		// picked by the unit code, then rounded. The factors are 100/254, 10/254, 1/254, 1/2540
		// and 1 for codes 0 to 4. With code 2, edge 254, measure value 1 and resolution 100, the
		// result is 254*100/254 = 100. A measureValue of zero gives infinite or NaN intermediates
		// that the int cast does not reject.
		switch (measureUnit) {
		case 0:
			return new Boundary((int) Math.round(left / measureValue * displayResolution * 100
					/ 254D), (int) Math.round(top / measureValue * displayResolution * 100 / 254D),
					(int) Math.round(right / measureValue * displayResolution * 100 / 254D), (int) Math
							.round(bottom / measureValue * displayResolution * 100 / 254D));
		case 1:
			return new Boundary((int) Math.round(left / measureValue * displayResolution * 10
					/ 254D), (int) Math.round(top / measureValue * displayResolution * 10 / 254D),
					(int) Math.round(right / measureValue * displayResolution * 10 / 254D), (int) Math
							.round(bottom / measureValue * displayResolution * 10 / 254D));
		case 2:
			return new Boundary((int) Math.round(left / measureValue * displayResolution * 1 / 254D),
					(int) Math.round(top / measureValue * displayResolution * 1 / 254D),
					(int) Math.round(right / measureValue * displayResolution * 1 / 254D),
					(int) Math.round(bottom / measureValue * displayResolution * 1 / 254D));
		case 3:
			return new Boundary((int) Math.round(left / measureValue * displayResolution * 1 / 2540D),
					(int) Math.round(top / measureValue * displayResolution * 1 / 2540D),
					(int) Math.round(right / measureValue * displayResolution * 1 / 2540D), (int) Math
							.round(bottom / measureValue * displayResolution * 1 / 2540D));
		case 4:
			return new Boundary((int) Math
					.round(left / measureValue * displayResolution), (int) Math.round(top
					/ measureValue * displayResolution), (int) Math
					.round(right / measureValue * displayResolution), (int) Math.round(bottom
					/ measureValue * displayResolution));
		}
		// Any code outside 0 to 4 is rejected.
		throw new IllegalArgumentException(new StringBuffer().append("Unknown unit type: ").append(
				measureUnit).toString());
	}

}
