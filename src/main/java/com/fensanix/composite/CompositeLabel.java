/*
 * Contract for a composite that shows text. It covers alignment, per-side margins, stroke, paint
 * and font formats, switches for clipping, line shortening and word wrap, and a size-adjustment
 * mode applied by adjustSize. getTextFormatter exposes a TextFormatter.
 */
package com.fensanix.composite;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.TextFormatter;

public interface CompositeLabel extends Composite {

    public String getText();

    public void setText(final String text);

    public int getVerticalAlignment();

    public void setVerticalAlignment(final int alignment);

    public int getHorizontalAlignment();

    public void setHorizontalAlignment(final int alignment);

    public int getMarginLeft();

    public void setMarginLeft(final int margin);

    public int getMarginTop();

    public void setMarginTop(final int margin);

    public int getMarginRight();

    public void setMarginRight(final int margin);

    public int getMarginBottom();

    public void setMarginBottom(final int margin);

    /**
     * Arguments run left, top, right, bottom, so a call such as setMargins(4, 2, 4, 2) sets 4 on
     * the left and right and 2 on the top and bottom.
     */
    public void setMargins(final int left, final int top, final int right, final int bottom);


    public StrokeFormat getStroke();

    public void setStroke(final StrokeFormat stroke);


    public PaintFormat getPaint();

    public void setPaint(final PaintFormat paint);

    public FontFormat getFont();

    public void setFont(final FontFormat font);


    public boolean isClippingEnabled();

    public void enableClipping(final boolean enabled);

    public boolean isLineShorteningEnabled();

    public void enableLineShortening(final boolean enabled);

    public boolean isWordWrapEnabled();

    public void enableWordWrap(final boolean enabled);

    public boolean isFirstWordCharacterWrapEnabled();

    public void enableFirstWordCharacterWrap(final boolean enabled);

    public int getSizeAdjustmentMode();

    public void setSizeAdjustmentMode(final int mode);


    public void adjustSize();

    /**
     * Variant of adjustSize that takes an explicit Transform2D and ScaleValues;
     * CompositeLabelRepresentation.revalidate has the same pair of forms.
     */
    public void adjustSize(Transform2D transform, ScaleValues sv);

    public TextFormatter getTextFormatter();

}
