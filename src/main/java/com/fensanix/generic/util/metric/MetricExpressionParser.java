package com.fensanix.generic.util.metric;

/**
 * Reads a length written as a number followed by a unit name, e.g. "5cm", "3 mm", "1inch",
 * "-2.5e1mm"; a number without unit is in the internal unit (MetricConstants.METRIC_UNIT_INTERN).
 */
public final class MetricExpressionParser
{
	private MetricExpressionParser()
	{
	}

	/**
	 * Parses text into a MetricExpression.
	 *
	 * @throws MetricExpressionParserException if text has no number or an unknown unit
	 */
	public static MetricExpression parse(String text) throws MetricExpressionParserException
	{
		if (text == null) {
			throw new MetricExpressionParserException("null can't be parsed");
		}
		String s = text.trim();
		int end = numberEnd(s);
		// 0 means no digit came before or after the point, e.g. "cm", "-" or ".e5".
		if (end == 0) {
			throw new MetricExpressionParserException("no number in '" + text + "'");
		}
		double value;
		try {
			// numberEnd accepts "5." and ".5", which parseDouble reads. The catch covers anything
			// parseDouble still rejects.
			value = Double.parseDouble(s.substring(0, end));
		} catch (NumberFormatException e) {
			throw new MetricExpressionParserException("no number in '" + text + "'");
		}
		// The unit is whatever follows the number, trimmed, so "3 mm" gives "mm".
		String unitName = s.substring(end).trim();
		if (unitName.length() == 0) {
			return new MetricExpression(value, MetricConstants.METRIC_UNIT_INTERN);
		}
		int unit = MetricConstants.findUnit(unitName);
		if (unit < 0) {
			throw new MetricExpressionParserException("unknown unit '" + unitName + "' in '" + text + "'");
		}
		return new MetricExpression(value, unit);
	}

	/**
	 * Returns the length of the number at the start of s: sign, digits, point, digits and an
	 * exponent if digits follow the 'e'.
	 */
	private static int numberEnd(String s)
	{
		int i = 0;
		int n = s.length();
		if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
			i++;
		}
		int digits = 0;
		while (i < n && Character.isDigit(s.charAt(i))) {
			i++;
			digits++;
		}
		if (i < n && s.charAt(i) == '.') {
			i++;
			while (i < n && Character.isDigit(s.charAt(i))) {
				i++;
				digits++;
			}
		}
		if (digits == 0) {
			return 0;
		}
		// The exponent is taken only when a digit follows. "1e3mm" reads 1000 in mm, but "5em"
		// stops after 5 and leaves the unit "em".
		if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			int j = i + 1;
			if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
				j++;
			}
			if (j < n && Character.isDigit(s.charAt(j))) {
				while (j < n && Character.isDigit(s.charAt(j))) {
					j++;
				}
				i = j;
			}
		}
		return i;
	}
}
