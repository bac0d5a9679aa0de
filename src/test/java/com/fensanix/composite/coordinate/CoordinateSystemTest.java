/*
 * Checks how coordinate systems are described and read back. A canonical description parses to an
 * equal system, and incomplete or malformed descriptions are refused. A system also survives a
 * trip through an attribute list. The test checks the mapping between scale values and a device
 * box in both directions, and that the pool serves repeated descriptions as one instance.
 */
package com.fensanix.composite.coordinate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.math.Transform2D;

import org.junit.Test;

public class CoordinateSystemTest {

	/**
	 * Builds an "x=...,y=..." description from two linear scales and parses it, as the tests below
	 * compare against it.
	 */
	private static CoordinateSystem parse(double minX, double maxX, double minY, double maxY) throws CoordinateSystemParseException {
		return CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(
			ScaleUtilities.getCanonicalDescription("Lin", minX, maxX),
			ScaleUtilities.getCanonicalDescription("Lin", minY, maxY)));
	}

	@Test
	public void canonicalDescriptionParsesToEqualSystem() throws Exception {
		CoordinateSystem cs = new MutableCoordinateSystem(
			new DefaultMutableScaleLinear(-50.5, 250.), new DefaultMutableScaleLinear(0., 1000.));
		CoordinateSystem parsed = CoordinateSystemPool.parse(cs.getCanonicalDescription());
		// Equality is checked in both directions, the mutable system against the parsed one and
		// back.
		assertEquals(cs, parsed);
		assertEquals(parsed, cs);
		assertEquals(-50.5, parsed.getScaleMinimum(CoordinateSystem.SCALE_X), 0.);
		assertEquals(1000., parsed.getScaleMaximum(CoordinateSystem.SCALE_Y), 0.);
	}

	@Test(expected = CoordinateSystemParseException.class)
	public void descriptionWithoutYScaleIsRefused() throws Exception {
		// The description stops after the comma, so the y scale is missing.
		CoordinateSystemPool.parse("x=" + ScaleUtilities.getCanonicalDescription("Lin", 0., 400.) + ",");
	}

	@Test
	public void unknownOrMalformedScaleIsRefused() {
		// The cases are a scale kind other than Lin, a bound that is not a number, and a scale
		// with only one bound.
		String[] descs = { "x=Log[0.0;1.0],y=Lin[0.0;1.0]", "x=Lin[0.0;1.0],y=Lin[0.0;abc]", "x=Lin[0.0],y=Lin[0.0;1.0]" };
		for (int i = 0; i < descs.length; i++) {
			try {
				CoordinateSystemPool.parse(descs[i]);
				fail("parsed " + descs[i]);
			} catch (CoordinateSystemParseException e) {
				// expected
			}
		}
	}

	@Test
	public void persistedSystemIsReadBack() throws Exception {
		CoordinateSystem cs = parse(-3., 7.25, 10., 20.);
		AttributeList root = AttributeFactory.newInstance().newAttributeList();
		root.add(CoordinateSystemUtilities.toAttribute(cs));
		// The system is looked up again by the name "CoordinateSystem" under which toAttribute
		// stored it.
		assertEquals(cs, CoordinateSystemUtilities.createCoordinateSystem(root, "CoordinateSystem"));
	}

	@Test
	public void transformMapsScaleCornersOntoBoundingBox() throws Exception {
		CoordinateSystem cs = parse(-100., 300., 0., 200.);
		// left, right, top, bottom
		Transform2D t = cs.getTransform2D(10., 810., 20., 420.);
		double[] points = { -100., 0., 300., 200., 100., 100. };
		t.apply(points);
		// x runs from -100 to 300 over 10 to 810, a factor of 2, so x = 100 goes to 10 + 200 * 2 =
		// 410. y runs from 0 to 200 over 20 to 420, so y = 100 goes to 220, and y = 0 maps to the
		// top.
		assertArrayEquals(new double[] { 10., 20., 810., 420., 410., 220. }, points, 1e-9);
		Transform2D inverse = cs.getTransform2D_inverse(10., 810., 20., 420.);
		// The inverse transform with the same box must bring every point back to its scale values.
		inverse.apply(points);
		assertArrayEquals(new double[] { -100., 0., 300., 200., 100., 100. }, points, 1e-9);
	}

	@Test
	public void parsedSystemIsServedFromThePool() throws Exception {
		String desc = "x=Lin[0.0;100.0],y=Lin[0.0;50.0]";
		// A second parse of the same string must return the pooled instance, compared by identity.
		assertSame(CoordinateSystemPool.parse(desc), CoordinateSystemPool.parse(desc));
	}

}
