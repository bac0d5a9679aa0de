/*
 * Checks the geometry hint expression parser end to end: each case parses a text against a
 * parameter map, evaluates the result and compares it with a Double, a Boolean or a
 * MetricExpression. The tests cover operator precedence, ==, If, Min, Max and Square, unit
 * arithmetic, an If nested inside other operators, and texts that must fail already at parse time.
 */
package com.fensanix.composite.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.generic.util.metric.MetricExpression;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Parses and evaluates geometry hint expressions through GeometryHintExpressionParser.
 */
public class GeometryHintExpressionParserTest {

	/**
	 * A new parser is made for every call, so no parser state carries over between cases, and a
	 * parse error is thrown before evaluate is reached.
	 */
	private static Object eval(Map parameters, String text) throws Exception {
		return new GeometryHintExpressionParser().parse(parameters, text).evaluate();
	}

	@Test
	public void evaluatesArithmeticConditionsAndUnits() throws Exception {
		Map p = new HashMap();
		p.put("MinimumX", new Double(0));
		p.put("MaximumX", new Double(1000));
		p.put("Width", new MetricExpression(1000.0, MetricConstants.METRIC_UNIT_INTERN));
		p.put("LabelSize", new double[] { 100, 50 });

		// "*" and "/" bind before "+" and "-"
		assertEquals(new Double(8), eval(p, "2+2*3"));
		assertEquals(new Double(12), eval(p, "(2+2)*3"));
		// Equal-precedence minus groups from the left: 6/2 is 3, 8-3 is 5 and 5-4 is 1, where
		// grouping to the right would give 8-(3-4) = 9.
		assertEquals(new Double(1), eval(p, "8-6/2-4"));
		// Square(5) is 25 and Square(3) is 9, so this is Min(16, 34), which is 16.
		assertEquals(new Double(16), eval(p, "Min(Square(5)-Square(3), Square(5)+Square(3))"));
		// A parameter name resolves to its map value, here MaximumX = 1000, and 1000 - 150.45
		// gives 849.55.
		assertEquals(new Double(849.55), eval(p, "MaximumX-150.45"));

		assertEquals(Boolean.FALSE, eval(p, "(3+1)==5"));
		assertEquals(Boolean.TRUE, eval(p, "(3+2)==5"));
		// The arithmetic on the right side, 2*2+1 = 5, is done before the comparison.
		assertEquals(Boolean.TRUE, eval(p, "5==2*2+1"));
		// If returns its second argument when the condition holds and its third when it does not.
		assertEquals(new Double(1000), eval(p, "If(5==5, MaximumX, MinimumX)"));
		assertEquals(new Double(0), eval(p, "If(5==7, MaximumX, MinimumX)"));

		// two metric operands are aligned to the unit with the lower code
		MetricExpression sum = (MetricExpression) eval(p, "2.54cm+1inch");
		assertEquals(MetricConstants.METRIC_UNIT_CM, sum.unit);
		assertEquals(5.08, sum.value, 1e-9);
		// 2.53999999999cm is slightly below 2.54cm, which is one inch, so Max returns the inch
		// operand, still in inches.
		assertEquals(new MetricExpression(1.0, MetricConstants.METRIC_UNIT_INCH), eval(p, "Max(1inch, 2.53999999999cm)"));
		MetricExpression mixed = (MetricExpression) eval(p, "5cm+3mm");
		// The two units are brought to one before adding: 5cm plus 3mm, which is 0.3cm, gives 5.3,
		// so the sum is in centimetres.
		assertEquals(5.3, mixed.value, 1e-9);
		// 1000 internal units are 10cm
		MetricExpression internal = (MetricExpression) eval(p, "Width-0.5cm");
		assertEquals(MetricConstants.METRIC_UNIT_CM, internal.unit);
		assertEquals(9.5, internal.value, 1e-9);
		// Textheight takes the second entry of the double[] label size, 50, and returns it in
		// internal units.
		assertEquals(new MetricExpression(50, MetricConstants.METRIC_UNIT_INTERN), eval(p, "Textheight(LabelSize)"));
	}

	@Test
	public void ifTakesOnlyItsOwnOperands() throws Exception {
		Map p = new HashMap();
		p.put("ChildCount", new Double(3));
		// an If behind other operands leaves them to the enclosing operator
		assertEquals(new Double(15), eval(p, "5+If(ChildCount==3, 10, 20)"));
		// The condition is false, so the If gives 20; 20-10 is 10 and Max(5, 10) is 10.
		assertEquals(new Double(10), eval(p, "Max(5, If(ChildCount==2, 1, 20)-10)"));
	}

	@Test
	public void unknownParameterIsAParseError() throws Exception {
		try {
			// The map is empty, so NoSuchLabel cannot resolve and parse fails without evaluate
			// being called.
			new GeometryHintExpressionParser().parse(new HashMap(), "Textwidth(NoSuchLabel)");
			fail("unknown parameter accepted");
		} catch (GeometryHintExpressionParserException expected) {
		}
		try {
			new GeometryHintExpressionParser().parse(new HashMap(), "2+)");
			fail("syntax error accepted");
		} catch (GeometryHintExpressionParserException expected) {
		}
		try {
			// Equality is written ==, so a single = is rejected as a syntax error.
			new GeometryHintExpressionParser().parse(new HashMap(), "5=3");
			fail("single equals sign accepted");
		} catch (GeometryHintExpressionParserException expected) {
		}
	}
}
