package com.fensanix.generic.util.metric;

import com.fensanix.generic.util.InvalidArgumentException;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Converts lengths between units, including the internal unit of coordinate systems: one
 * measuring unit (centimetres) holds measureValue internal units. Also reports the display's
 * size in pixels and millimetres.
 */
public class Metric
{
	/** The one metric in use: 100 internal units per centimetre, i.e. one unit is 0.1 mm. */
	public static final Metric SOLE_METRIC = new Metric(100., MetricConstants.METRIC_UNIT_CM);

	/** Screen size and resolution assumed when no display can be asked (headless). */
	private static final int FALLBACK_WIDTH = 1024;
	private static final int FALLBACK_HEIGHT = 768;
	private static final int FALLBACK_DPI = 96;

	private final double measureValue;
	private final int measuringUnit;

	/**
	 * This stays null until the first display() call and is then fixed.
	 */
	private int[] display;

	private Metric(double measureValue, int measuringUnit)
	{
		this.measureValue = measureValue;
		this.measuringUnit = measuringUnit;
	}

	/**
	 * Returns SOLE_METRIC.
	 */
	public static Metric getInstance()
	{
		return SOLE_METRIC;
	}

	/**
	 * Returns the number of internal units per measuring unit.
	 */
	public double getMeasureValue()
	{
		return measureValue;
	}

	/**
	 * Returns the measuring unit (MetricConstants.METRIC_UNIT_CM).
	 */
	public int getMeasuringUnit()
	{
		return measuringUnit;
	}

	/**
	 * Returns the factor that converts a value in the measuring unit into toUnit.
	 */
	public double computeMeasuringUnitConversionFactor(int toUnit)
	{
		// The factor is centimetres per measuring unit over centimetres per toUnit. For
		// millimetres it is 1 / 0.1 = 10.
		return centimetres(measuringUnit) / centimetres(toUnit);
	}

	/**
	 * Returns the measure value for toUnit: the number of internal units per toUnit.
	 */
	public double convertMeasureValue(int toUnit)
	{
		// For millimetres this gives 100 / 10 = 10 internal units. For inches it gives 100 * 2.54
		// = 254.
		return measureValue / computeMeasuringUnitConversionFactor(toUnit);
	}

	/**
	 * Converts value from fromUnit into toUnit.
	 */
	public double convertMetricExpressionValue(double value, int fromUnit, int toUnit)
	{
		// Equal units return the value unchanged, even for a unit that centimetres would reject.
		if (fromUnit == toUnit) {
			return value;
		}
		// For example, 2 inches in millimetres is 2 * 2.54 / 0.1 = 50.8.
		return value * centimetres(fromUnit) / centimetres(toUnit);
	}

	/**
	 * Returns the value of the length expression in toUnit.
	 */
	public double convertMetricExpressionValue(MetricExpression expression, int toUnit)
	{
		return convertMetricExpressionValue(expression.value, expression.unit, toUnit);
	}

	/**
	 * Returns the length expression converted into toUnit, as a new expression.
	 */
	public MetricExpression convertMetricExpression(MetricExpression expression, int toUnit)
	{
		return new MetricExpression(convertMetricExpressionValue(expression, toUnit), toUnit);
	}

	/**
	 * Returns the display's width in pixels.
	 */
	public int getDisplayResolutionX()
	{
		return display()[0];
	}

	/**
	 * Returns the display's height in pixels.
	 */
	public int getDisplayResolutionY()
	{
		return display()[1];
	}

	/**
	 * Returns the display's width in millimetres.
	 */
	public double getDisplayWidth()
	{
		// There are 25.4 mm per inch; 1920 pixels at 96 dpi are 20 inches, or 508 mm.
		return display()[0] * 25.4 / display()[2];
	}

	/**
	 * Returns the display's height in millimetres.
	 */
	public double getDisplayHeight()
	{
		return display()[1] * 25.4 / display()[2];
	}

	/**
	 * The length of one unit in centimetres.
	 */
	private double centimetres(int unit)
	{
		switch (unit) {
			case MetricConstants.METRIC_UNIT_CM:
				return 1.;
			case MetricConstants.METRIC_UNIT_MM:
				return .1;
			case MetricConstants.METRIC_UNIT_TENTH_MM:
				return .01;
			case MetricConstants.METRIC_UNIT_HUNDREDTH_MM:
				return .001;
			case MetricConstants.METRIC_UNIT_INCH:
				return 2.54;
			case MetricConstants.METRIC_UNIT_INTERN:
				// One internal unit is the measuring unit divided by measureValue. With
				// SOLE_METRIC that is 1 / 100 = 0.01 cm, the same length as a tenth of a
				// millimetre.
				return centimetres(measuringUnit) / measureValue;
			default:
				throw new InvalidArgumentException("unknown unit " + unit);
		}
	}

	/**
	 * Width and height in pixels and the resolution in dots per inch, read once from the
	 * toolkit; the fallback values serve when there is no display.
	 */
	private synchronized int[] display()
	{
		// The values are read once under the lock, so later changes of screen or resolution are
		// not seen.
		if (display == null) {
			int[] d = { FALLBACK_WIDTH, FALLBACK_HEIGHT, FALLBACK_DPI };
			// This is checked before touching the toolkit, whose screen queries throw
			// HeadlessException without a display.
			if (!GraphicsEnvironment.isHeadless()) {
				try {
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					Dimension size = toolkit.getScreenSize();
					int dpi = toolkit.getScreenResolution();
					// Non-positive toolkit values keep the fallback, so the division by dpi above
					// never divides by zero.
					if (size.width > 0 && size.height > 0 && dpi > 0) {
						d = new int[] { size.width, size.height, dpi };
					}
				} catch (java.awt.AWTError e) {
					// no usable display: keep the fallback
				} catch (RuntimeException e) {
					// e.g. HeadlessException: keep the fallback
				}
			}
			display = d;
		}
		return display;
	}
}
