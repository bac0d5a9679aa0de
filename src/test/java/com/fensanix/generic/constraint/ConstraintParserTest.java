/*
 * Checks that constraint text survives a round trip through the parser. Each expression is parsed,
 * and its toString() is parsed again. Both results must print the same text and give the same
 * verdict on every sample value, also when conjoined with "value >= 5". A custom "Even"
 * constraint, registered by name, is reached through "apply". A second test expects a
 * ConstraintParserException for each malformed expression.
 */
package com.fensanix.generic.constraint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A parsed constraint's toString() parses again to a constraint that behaves the same, also
 * when wrapped as the composites do: "(" + c + ") &amp;&amp; (value &gt;= 5)".
 */
public class ConstraintParserTest
{
	/**
	 * Integers and Strings mixed, with a quote, a pipe and the custom name among them, so quoting
	 * and separators in toString() are put to the test.
	 */
	private static final Object[] SAMPLES = {
		new Integer(4), new Integer(5), new Integer(12), "7", "a", "b", "it's", "x|y", "Even"
	};

	private void assertRoundTrip(Constraint c) throws ConstraintParserException
	{
		// Reparsing must reproduce the text exactly, so one parse makes toString() a fixed point.
		Constraint again = new ConstraintParser().parse(c.toString());
		assertEquals(c.toString(), again.toString());
		Constraint wrapped = new ConstraintParser().parse("(" + c.toString() + ") && (value >= 5)");
		for (int i = 0; i < SAMPLES.length; i++) {
			Object v = SAMPLES[i];
			assertEquals(c + " on " + v, c.isSatisfiedBy(v), again.isSatisfiedBy(v));
			boolean atLeast5 = new ConstraintParser().parse("value >= 5").isSatisfiedBy(v);
			// For c "value >= 12" and sample Integer 12 the wrapped constraint must give true &&
			// true, and for Integer 4 false.
			assertEquals(wrapped + " on " + v, c.isSatisfiedBy(v) && atLeast5, wrapped.isSatisfiedBy(v));
		}
	}

	@Test
	public void toStringParsesAgain() throws Exception
	{
		// Registered before any expression names 'Even'; an unregistered name makes parsing fail,
		// as the malformed cases show.
		CustomConstraintRegistry.register("Even", new Constraint() {
			public boolean isSatisfiedBy(Object value)
			{
				// Strings and other non-Integers give false rather than an exception.
				return value instanceof Integer && ((Integer)value).intValue() % 2 == 0;
			}
		});
		ConstraintParser parser = new ConstraintParser();
		String[] expressions = {
			"value in ('a' | 'b')",
			"value in ('it\\'s' | 'x|y' | '7')",
			"value >= 12",
			"(value >= 5) && (value in ('a' | '12' | '4'))",
			"((value apply 'Even') && (value >= 4)) && (value in ('12' | '4' | '5'))",
			"(value apply 'Even')",
		};
		for (int i = 0; i < expressions.length; i++)
			assertRoundTrip(parser.parse(expressions[i]));

		// The escaped quote and the pipe inside quotes belong to the literals; the literal '7'
		// also matches Integer 7.
		Constraint in = parser.parse("value in ('it\\'s' | 'x|y' | '7')");
		assertTrue(in.isSatisfiedBy("it's"));
		assertTrue(in.isSatisfiedBy("x|y"));
		assertTrue(in.isSatisfiedBy(new Integer(7)));
		assertFalse(in.isSatisfiedBy("x"));
		Constraint even = parser.parse("(value apply 'Even') && (value >= 4)");
		assertTrue(even.isSatisfiedBy(new Integer(12)));
		assertFalse(even.isSatisfiedBy(new Integer(2)));
		// 5 passes ">= 4" but is odd; 2 further up is even but below 4.
		assertFalse(even.isSatisfiedBy(new Integer(5)));
	}

	@Test
	public void refusesMalformedExpressions()
	{
		// Empty text, a missing operand, a trailing operator, a string compared by >=, an unknown
		// custom name and trailing tokens must all be refused.
		String[] bad = {
			"", "value", "value in ('a' | )", "value >= 'a'", "(value >= 1", "value >= 1 &&",
			"value apply 'NotRegistered'", "value in ('a') junk"
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				new ConstraintParser().parse(bad[i]);
				fail("parsed \"" + bad[i] + "\"");
			}
			catch (ConstraintParserException expected) {
			}
		}
	}
}
