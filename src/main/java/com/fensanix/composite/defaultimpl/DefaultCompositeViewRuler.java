/*
 * Draws the rulers of a composite view: a 14-pixel horizontal strip along the top, a 14-pixel
 * vertical strip down the left side and a corner square with a small cross where the two meet.
 * draw converts the viewport bounds from internal units into the ruler's unit and asks
 * computeStepInfo for a labelled step wide enough for the labels. It then walks those steps,
 * mapping each one back through internal units to device pixels to place cross marks, ticks from
 * drawTicks and labels from formatValue. computeStepInfo fills and returns a single StepInfo held
 * by the instance, so each call overwrites the previous result. Attribute get and set go through
 * the common attribute helpers of the superclass.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.CompositeViewRuler;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

class DefaultCompositeViewRuler extends AbstractCompositeViewMeasurementObject
    implements CompositeViewRuler
{
    /**
     * outerSteps is the distance between labelled marks in the ruler's unit. innerSteps is the 1,
     * 2 or 5 multiplier that produced it, which drawTicks turns into a tick count.
     */
    private static class StepInfo
    {
        double outerSteps;
        int innerSteps;
    }

    /**
     * Every computeStepInfo call reuses this object and returns it, so a caller holding the result
     * sees it change on the next call.
     */
    private StepInfo stepInfo = new StepInfo();
    /**
     * Drawing formats shared by every ruler instance, parsed once when the class loads.
     */
    private static PaintFormat paintFormat;
    private static FontFormat fontFormat;
    private static StrokeFormat centerStrokeFormat, borderStrokeFormat;

    /**
     * Static code to initialize the ruler default values.
     *
     */
    static{
        try {
            paintFormat = FormatPool.parsePaintFormat(
                PaintFormat.getCanonicalDescription(
                    0, 0xFFEEEEEE, 0xFF000000,
                    0, 0, 0, false));
            fontFormat = FormatPool.parseFontFormat(
                FontFormat.getCanonicalDescription(
                    7,
                    400,
                    "Dialog",
                    0xFF333333,
                    false, false, false));
            borderStrokeFormat = FormatPool.parseStrokeFormat(
                StrokeFormat.getCanonicalDescription(
                    0, 1, 0xFF333333));
            centerStrokeFormat = FormatPool.parseStrokeFormat(
                StrokeFormat.getCanonicalDescription(
                    4, 1, 0xFF6666CC));
        }
        catch (PaintFormatParseException e) {}
		catch (FontFormatParseException e) {}
		catch (StrokeFormatParseException e) {}
    }

    
    DefaultCompositeViewRuler(DefaultCompositeView view)
    {
        super(view);
    }
    
    final void draw(Renderer rd, Device dv)
    {
        // An invisible ruler draws nothing at all, not even the corner square.
        if(!visible)
            return;
        double[] drawBounds = internalGetViewportCoordinates();
        Transform2D expressionToDeviceTransform =
            cView.internalCreateViewContextTransform(null);
        Transform2D systemToDeviceTransform =
            cView.internalCreateViewContextTransform(null, false);

        //draw surrounding
        double[] p1 = new double[]{drawBounds[0], drawBounds[1],
                drawBounds[2], drawBounds[3]};
        // The surrounding strips are placed with the system transform, while the marks below go
        // through the expression transform.
        systemToDeviceTransform.apply(p1);
        dv.setPaintFormat(paintFormat);
        dv.setStrokeFormat(borderStrokeFormat);

        dv.drawRect(2, 14, (int)p1[1], (int)(p1[2] - p1[0]), 14);
        dv.drawLine(14, 14, (int)p1[2], 14);
        
        // A fresh viewport array is fetched because convertExpressions rewrites its argument in
        // place and returns that same array.
        double[] bounds = convertExpressions(internalGetViewportCoordinates(),
				MetricConstants.METRIC_UNIT_INTERN, getUnit());
        
        StepInfo stepInfo = computeStepInfo(bounds[0], bounds[2],
            expressionToDeviceTransform, false);
        
        // The first mark comes from getRulerStartValue, given the first visible value and the
        // step.
        double xi = getRulerStartValue(bounds[0], stepInfo.outerSteps);
        dv.setFontFormat(fontFormat);
        for(double x = xi; x < bounds[2]; x += stepInfo.outerSteps)
        {
            // Each pass converts this mark x and the next mark x + outerSteps from the ruler unit
            // to internal units and then to device pixels. After that, p1[0] is this mark and
            // p1[2] is the next one, and the ticks fill the gap between them.
            p1[0] = x; p1[1] = 0; p1[2] = x + stepInfo.outerSteps; p1[3] = 0;
            p1 = convertExpressions(p1, getUnit(), MetricConstants.METRIC_UNIT_INTERN);
            expressionToDeviceTransform.apply(p1);
            int pos = (int)Math.round(p1[0]);
            //draw ruler cross mark
            dv.drawLine(pos, 0, pos, 13);
            
            //draw ticks
			drawTicks(dv, pos, p1[2], stepInfo.innerSteps, false);
            //draw X value
            dv.drawString(formatValue(x), pos + 2, 8);
            
        }
        
        // Fetched again and copied into p1, so transforming p1 leaves drawBounds intact for the
        // unit conversion that follows.
        drawBounds = internalGetViewportCoordinates();
        p1[0] = drawBounds[0]; p1[1] = drawBounds[1];
        p1[2] = drawBounds[2]; p1[3] = drawBounds[3];
        systemToDeviceTransform.apply(p1);
        
        dv.setPaintFormat(paintFormat);
		dv.drawRect(2, (int) p1[0], 14, 14, (int) (p1[3] - p1[1]));
		dv.drawLine(14, 14, 14, (int) p1[3]);
		bounds = convertExpressions(drawBounds, MetricConstants.METRIC_UNIT_INTERN,
				getUnit());
        // the y scale may differ from the x scale, so the vertical steps are worked out anew
        stepInfo = computeStepInfo(bounds[1], bounds[3],
            expressionToDeviceTransform, true);
        xi = getRulerStartValue(bounds[1], stepInfo.outerSteps);
        for(double y = xi; y < bounds[3]; y += stepInfo.outerSteps)
        {
            p1[0] = 0; p1[1] = y; p1[2] = 0; p1[3] = y + stepInfo.outerSteps;
            p1 = convertExpressions(p1, getUnit(), MetricConstants.METRIC_UNIT_INTERN);
            expressionToDeviceTransform.apply(p1);
            int pos = (int)Math.round(p1[1]);
            //draw ruler cross mark
            dv.drawLine(0, pos, 13, pos);
            //draw ticks
			drawTicks(dv, pos, p1[3], stepInfo.innerSteps, true);
            //draw Y value, one character per line
            String val = formatValue(y);

            // Stacks the characters 9 pixels apart, starting 11 pixels below the mark; for
            // "1.50cm" at pos 100 they land at y 111, 120 and so on up to 156.
            for(int i = 1; i <= val.length(); ++i)
                dv.drawString(val.substring(i-1, i), 1, pos + i * 9 + 2);
        }
        
        dv.setPaintFormat(paintFormat);
        // The corner square covers the overlap of the two strips, so it is drawn after both.
        dv.drawRect(2, 0, 0, 14, 14);
		dv.drawLine(14, 0, 14, 14);
		dv.drawLine(0, 14, 14, 14);
		
		//draw center cross in the corner
		dv.setStrokeFormat(centerStrokeFormat);
		// A cross through the corner centre at 7, half of getSize.
		dv.drawLine(2, 7, 14, 7);
        dv.drawLine(7, 2, 7, 14);
    }
    
    /**
     * Tries outer steps 0.1, 0.2, 0.5, 1, 2, 5, 10, ... and keeps the first whose device width
     * (height for the vertical ruler) exceeds 2.5 label widths. A label is 7 pixels per character of the longer end value, so
     * "12.50cm" gives w = 49 and needs more than 122.5 pixels.
     */
    private StepInfo computeStepInfo(double x1, double x2, Transform2D t, boolean vertical)
    {
        // mf is the measure value squared, divided by that value converted into the ruler unit;
        // each candidate step is multiplied by it before going through the transform.
        double mf = cSystemMetric.getMeasureValue();
        mf *= mf;
        mf /= cSystemMetric.convertMetricExpressionValue(
            cSystemMetric.getMeasureValue(), 0, 
            getUnit());
        int[] min = {1, 2, 5};
        String sval1 = formatValue(x1);
        String sval2 = formatValue(x2);
        int l2 = sval1.length() > sval2.length() ? sval1.length() :
            sval2.length();
        // dx runs 0.1, 1, 10 and so on up to 100000, so the largest candidate is 500000.
        double x = 1, dx = 0.1;
        int w = l2 * 7;
        //outer min steps in the following are 0.1, 0.2, 0.5, 1, 2, 5, 10, ...
        //find how many inner min steps for each outer min step are best. These are: 1, 2, 5
        for(; dx < 100001; dx *= 10)
        {
            for(int i = 0; i < min.length; ++i)
            {
                x = 1 * dx * min[i];
                // The two points differ on one axis only, so the sum in the test is the step's
                // device width, or its height for the vertical ruler.
                double[] r = {0, 0, vertical ? 0 : x * mf, vertical ? x * mf : 0};
                t.apply(r);
                if(r[2] - r[0] + r[3] - r[1] > 2.5 * w){
                    stepInfo.outerSteps = x;
                    stepInfo.innerSteps = min[i];
                    return stepInfo;
                }
            }
        }
        // When no candidate is wide enough, x stays at the last one tried, 5 * 100000, and
        // innerSteps is 5.
        stepInfo.outerSteps = x;
        stepInfo.innerSteps = min[min.length-1];
        return stepInfo;
    }
    
    /**
     * Draws ticks strictly between two marks at device positions from and to. innerSteps 1 gives
     * 10 intervals, 2 gives 20, and 5 or more gives 10.
     */
    private void drawTicks(Device dv, double from, double to,
        double minSteps, boolean vertical)
    {
        //real spacing is divided by 10 to get the steps between two ticks 
        //number of ticks is dependent on min inner steps between two axis marks
        double steps = minSteps < 5 ? minSteps * 10 : 10;
        
        double step = (to - from) / steps;
        int t = 1;
        int pos;
        if(!vertical)
        {
            for(double y = from + step; y < to; y += step)
            {
            	// Tick tops sit at 14 minus 6, 5 or 4: every tenth tick reaches y 8, other even
            	// ones 9 and odd ones 10, all ending at 13. With 20 intervals the tenth tick marks
            	// the midpoint.
            	pos = 14 - (t % 10 == 0 ? 6 : t % 2 == 0 ? 5 : 4);
            	dv.drawLine((int)Math.round(y), pos, (int)Math.round(y), 13);
            	++t;
            }
        }else{
        	
            for(double x = from + step; x < to; x += step)
            {
            	pos = 14 - (t % 10 == 0 ? 6 : t % 2 == 0 ? 5 : 4);
            	dv.drawLine(pos, (int)Math.round(x), 13, (int)Math.round(x));
            	
            	++t;
            }
        }
    }
    
    /**
     * Produces the labels; computeStepInfo also uses its length to size the step, so longer labels
     * lead to wider steps.
     */
    private String formatValue(final double x)
    {
        String val = Double.toString(x);
        // Values printed with a negative exponent, such as 1.0E-5, are shown as 0.0.
        if(val.indexOf("E-") >= 0)
            val = "0.0";
        if(getMetric().getMeasuringUnit() != MetricConstants.METRIC_UNIT_INTERN)
        {
            int cut = 0;
            //if there is something after point
            int l = val.length() - val.indexOf('.');
            if(l >= 3)
                cut = 3;
            else if(l == 2 && val.charAt(val.length() - 1) != '0'){
                val += "0";
                cut = 3;
            }

            if(getUnit() == MetricConstants.METRIC_UNIT_INTERN)
                return val.substring(0, val.indexOf('.') + cut);
            else
                return val.substring(0, val.indexOf('.') + cut) + 
                    MetricConstants.unit2String(getUnit());
        }
        else
            return val.substring(0, val.indexOf('.'));
    }
    public void setOrigin(double x, double y)
    {
        throw new UnsupportedMethodException("not implemented yet.");
    }
    public double[] getOrigin()
    {
        throw new UnsupportedMethodException("not implemented yet.");
    }
    /**
     * Builds a new set on each call from the common attributes only. Any of the four caught
     * exceptions stops the filling, and the set is returned as far as it got.
     */
    public AttributeSet getAttributes()
    {
        AttributeFactory f = AttributeFactory.newInstance();
        AttributeSet attrSet = f.newAttributeSet();
        try{
            addCommonAttributes(f, attrSet);
        }
        catch (IllegalAttributeException e) {}
        catch (IllegalNameException e) {}
        catch (IllegalValueException e) {}
        catch (ConstraintViolationException e) {}
        return attrSet;
    }
    /**
     * updatingAttributes is raised while the common attributes are applied, and afterwards a
     * single change event is fired. A null set is ignored.
     */
    public void setAttributes(AttributeSet attr)
    {
        if(attr != null)
        {
            updatingAttributes = true;
            setCommonAttributes(attr);
            updatingAttributes = false;
            fireAttributableOnSet_AttributesChanged();
        }
    }
    /**
     * The tree form is the same flat set that getAttributes returns.
     */
    public AttributeSet getAttributesTree(){
        return getAttributes();
    }
    
    public void setAttributesTree(AttributeSet tree){
        setAttributes(tree);
    }
    
    /**
     * Converts every entry in place and returns the same array, which draw relies on when it
     * reassigns p1.
     */
    private final double[] convertExpressions(double[] values, int fromUnit, 
		int toUnit)
	{
		for (int i = 0; i < values.length; i++)
			values[i] = cSystemMetric.convertMetricExpressionValue(values[i],
				fromUnit, toUnit);
		return values;
	}
	/**
	 * Thickness of both strips in pixels, matching the 14 used throughout draw.
	 */
	public int getSize(){
		return 14;
	}
}
