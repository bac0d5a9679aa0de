package com.fensanix.generic.util.metric;

/**
 * A length: a value with its unit (one of the MetricConstants units).
 */
public class MetricExpression
{
	/** The value, counted in unit. */
	public double value;
	/** The unit, one of the MetricConstants units. */
	public int unit;

	/**
	 * Creates the length value in unit.
	 */
	public MetricExpression(double value, int unit)
	{
		this.value = value;
		this.unit = unit;
	}

	/**
	 * Equal when value and unit are equal (no conversion between units).
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MetricExpression)) {
			return false;
		}
		MetricExpression m = (MetricExpression) obj;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
		// with the doubleToLongBits hash.
		return Double.compare(value, m.value) == 0 && unit == m.unit;
	}

	/**
	 * Hash of value and unit.
	 */
	public int hashCode()
	{
		long bits = Double.doubleToLongBits(value);
		return (int) (bits ^ (bits >>> 32)) * 31 + unit;
	}

	/**
	 * The value followed by the unit name, e.g. "5.08cm", as MetricExpressionParser reads it.
	 */
	public String toString()
	{
		// unit2String throws for a unit that is not a MetricConstants unit.
		return value + MetricConstants.unit2String(unit);
	}
}
