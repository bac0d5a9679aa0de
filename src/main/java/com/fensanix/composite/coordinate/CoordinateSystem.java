/*
 * Holds one Scale per axis and forwards minimum, maximum, range, scale and descale requests to the
 * scale at the given index. It also builds a 2D affine transform from the x and y scale factors
 * and minimums, plus its inverse. Equality and hash code come from the scale array. Instances made
 * by the two-scale constructor have only indexes SCALE_X and SCALE_Y. SCALE_Z would throw
 * ArrayIndexOutOfBoundsException on them.
 */
package com.fensanix.composite.coordinate;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;

import java.util.Arrays;

/**
 * Represents an absolute coordinate system, thus scalers
 * are associated with its x/y axis. In general a coordinate 
 * system consists of a specific scale for the x-axis and a specific
 * scale for the y-axis. 
 * Scaling or descaling a value is done on a specific axis.
 */
public class CoordinateSystem {
	
	/**
	 * A single shared instance, so every caller that uses it sees the same scale objects.
	 */
	public static final CoordinateSystem DEFAULT_SYSTEM = 
		new CoordinateSystem(new DefaultScaleLinear(0.,0.), new DefaultScaleLinear(0.,0.));
	
	public static final int SCALE_X = 0;
	public static final int SCALE_Y = 1;
	public static final int SCALE_Z = 2;
	
	/**
	 * Indexed by SCALE_X and SCALE_Y. The length is 2 for the two-scale constructor and copied
	 * from the source for the copy constructor.
	 */
	protected Scale scales[];
	
	CoordinateSystem(Scale sX, Scale sY) {
		scales = new Scale[2];
		this.scales[0] = sX;
		this.scales[1] = sY;
	}

	CoordinateSystem(CoordinateSystem cs) {
		scales = new Scale[cs.scales.length];
		for (int i=0; i<scales.length; i++) {
			// Each scale is deep-copied, so the copy shares no Scale objects with the source.
			scales[i] = cs.scales[i].deepCopy();
		}
	}
	
	public double getScaleMinimum(int scaleIndex) {
		return scales[scaleIndex].getScaleMinimum();
	}

	public double getScaleMaximum(int scaleIndex) {
		return scales[scaleIndex].getScaleMaximum();
	}

	public double getScaleRange(int scaleIndex) {
		return scales[scaleIndex].getScaleRange();
	}

	public double scale(int scaleIndex, double valueX, double valueMin, double valueMax) {
		return scales[scaleIndex].scale(valueX, valueMin, valueMax);
	}

	public double descale(int scaleIndex, double valueX, double valueMin, double valueMax) {
		return scales[scaleIndex].descale(valueX, valueMin, valueMax);
	}
	
	/**
	 * Builds the transform that translates by (tx,ty), scales by the axis
	 * scale factors and shifts the scale minimums to the origin.
	 */
	public Transform2D getTransform2D(double tx, double boundingWidth,double ty,double boundingHeight) {
		double factorX = scales[SCALE_X].getScaleFactor(tx, boundingWidth);
		double factorY = scales[SCALE_Y].getScaleFactor(ty, boundingHeight);
		Transform2D scaleTransform=new Transform2D(
			factorX,0,0,
			0,factorY,0);
		Transform2D translateTransform = new Transform2D(
			1,0,-scales[SCALE_X].getScaleMinimum(),
			0,1,-scales[SCALE_Y].getScaleMinimum());
		Transform2D pretranslateTransform = new Transform2D(
			1,0,tx,
			0,1,ty);
		// The transform is built from three parts combined in a fixed order: pre-translation by
		// (tx,ty), per-axis scaling, then shifting each scale minimum to the origin.
		// getTransform2D_inverse repeats this order so that it inverts exactly this transform.
		Transform2D retval=new Transform2D();
		retval.combine(pretranslateTransform);
		retval.combine(scaleTransform);
		retval.combine(translateTransform);
		return retval;
	}

	/**
	 * Rebuilds the same transform as getTransform2D and then inverts it. Both methods must change
	 * together to stay inverse to each other.
	 */
	public Transform2D getTransform2D_inverse(double tx, double boundingWidth,double ty,double boundingHeight) {
		double factorX = scales[SCALE_X].getScaleFactor(tx, boundingWidth);
		double factorY = scales[SCALE_Y].getScaleFactor(ty, boundingHeight);
		Transform2D scaleTransform=new Transform2D(
			factorX,0,0,
			0,factorY,0);
		Transform2D translateTransform = new Transform2D(
			1,0,-scales[SCALE_X].getScaleMinimum(),
			0,1,-scales[SCALE_Y].getScaleMinimum());
		Transform2D pretranslateTransform = new Transform2D(
			1,0,tx,
			0,1,ty);
		Transform2D retval=new Transform2D();
		retval.combine(pretranslateTransform);
		retval.combine(scaleTransform);
		retval.combine(translateTransform);
		// A MathException from invert is only printed, and the transform object is still returned.
		try {
			retval.invert();
		} catch (MathException e) {
			e.printStackTrace();
		}
		return retval;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(48);
		sb.append("x=");
		sb.append(scales[SCALE_X].toString());
		sb.append(",");
		sb.append("y=");
		sb.append(scales[SCALE_Y].toString());
		sb.append(" (");
		sb.append("rX="+scales[SCALE_X].getScaleRange());
		sb.append(",");
		sb.append("rY="+scales[SCALE_Y].getScaleRange());
		sb.append(")");
		return sb.toString();
	}
	
	public boolean equals(Object obj) {
		boolean isequal = false;
		if (obj instanceof CoordinateSystem) {
			CoordinateSystem cs = (CoordinateSystem)obj;
			// Arrays.equals needs equal lengths and pairwise Scale.equals in the same order.
			isequal = Arrays.equals(scales, cs.scales);
		}
		return isequal;
	}

	public int hashCode() {
		// The sum ignores order, so swapping the x and y scales gives the same hash even though
		// equals returns false. This still meets the hashCode contract.
		int hashCode = 0;
		for (int index=0; index<scales.length; index++) {
			hashCode += scales[index].hashCode();
		}
		return hashCode;
	}
	
	public String getCanonicalDescription() {
		String retval;
		// Both axes are written with the "Lin" label and the scale's minimum and maximum, whatever
		// the actual Scale type is.
		retval = CoordinateSystemUtilities.getCanonicalDescription(
				ScaleUtilities.getCanonicalDescription("Lin", scales[SCALE_X].getScaleMinimum(), scales[SCALE_X].getScaleMaximum()),
				ScaleUtilities.getCanonicalDescription("Lin", scales[SCALE_Y].getScaleMinimum(), scales[SCALE_Y].getScaleMaximum())
				);
		return retval;
	}
}
