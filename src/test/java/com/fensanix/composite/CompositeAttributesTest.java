/*
 * Checks the line-type constraint that CompositeAttributes builds: it is registered under
 * "Line.Type", read back from the registry and handed to AttributeFactory for a "Type" attribute,
 * which must take the strings of line types 0 to 3 and refuse "Zigzag" both at creation and on
 * setValue. The registry is reached through static calls, so its entries are shared between tests.
 */
package com.fensanix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

import org.junit.After;
import org.junit.Test;

/**
 * The constraints that CompositeAttributes builds refuse values that break them, both when an
 * attribute is created and when its value is changed.
 */
public class CompositeAttributesTest
{
	/**
	 * Runs after each test so the "Line.Type" registration cannot leak into other tests that use
	 * the shared registry.
	 */
	@After
	public void clearRegistry()
	{
		CompositeAttributeConstraintRegistry.clear();
	}

	@Test
	public void lineTypeConstraintTakesEveryLineTypeAndRefusesOthers() throws Exception
	{
		Constraint lineTypes = CompositeAttributes.getLineTypeConstraint();
		CompositeAttributeConstraintRegistry.register("Line.Type", lineTypes);
		// The registry must hand back the very object registered, not a copy.
		Constraint registered = CompositeAttributeConstraintRegistry.get("Line.Type");
		assertSame(lineTypes, registered);

		AttributeFactory factory = AttributeFactory.newInstance();
		Attribute type = factory.newAttribute("Type", CompositeAttributes.linetypeToString(2), registered);
		// Sets codes 0 to 3 in turn, and none may be refused; the last one set, 3, is the value
		// checked below.
		for (int t = 0; t < 4; t++) {
			type.setValue(CompositeAttributes.linetypeToString(t));
		}
		assertEquals("Curved", type.getValue());

		// Creating an attribute whose first value already breaks the constraint must throw before
		// any attribute exists.
		try {
			factory.newAttribute("Type", "Zigzag", registered);
			fail("\"Zigzag\" must break " + registered);
		}
		catch (ConstraintViolationException expected) {
		}
		try {
			type.setValue("Zigzag");
			fail("setValue(\"Zigzag\") must break " + registered);
		}
		catch (ConstraintViolationException expected) {
		}
		// A refused setValue must leave the value from before the call, here the string of code 3.
		assertEquals("Curved", type.getValue());
	}
}
