/*
 * Supplies the composite drawn for a table header cell by reusing a single label. The no-argument
 * constructor builds and styles that label once. Each getHeaderVisualizer call then rewrites its
 * text, paint and font and returns the same instance. The copy constructor gives the copy its own
 * label from deepCopy instead of sharing the source's reference.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;

public class DefaultTableHeaderVisualizer 
  extends AbstractTableHeaderVisualizer {
  
  private CompositeLabel label;

  public DefaultTableHeaderVisualizer() {
    label = (CompositeLabel) createHeaderLabel();
    // The label starts with the inherited selected paint until the first getHeaderVisualizer call
    // sets the paint from its selected flag.
    label.setPaint(selectedPaintFormat);
  }

  DefaultTableHeaderVisualizer(DefaultTableHeaderVisualizer orig) {
    super(orig);
    label = (CompositeLabel) orig.label.deepCopy();
  }

  /** overrides AbstractTableHeaderVisualizer#deepCopy */
  public AbstractTableHeaderVisualizer deepCopy() {
    return new DefaultTableHeaderVisualizer(this);
  }

  /** overrides AbstractTableHeaderVisualizer#getHeaderVisualizer */  
  public Composite getHeaderVisualizer(Object value, boolean selected, int index) {
    // A null value leaves the text from the previous call, because the label is shared across all
    // calls.
    if (value != null) {
      label.setText(value.toString());
    }
    label.setPaint(selected ? selectedPaintFormat : unselectedPaintFormat);
    if (fontFormat != null) {
      label.setFont(fontFormat);
    }
    // Every call returns the same label, so a result is only valid until the next call
    // reconfigures it.
    return label;
  }

  private static Composite createHeaderLabel() {
    CompositeFactory factory = CompositeFactory.newInstance();
    CompositeLabel label = null;
    try {
      label = factory.newCompositeLabel(getCoordinateSystem());
      label.setSizeAdjustmentMode(0);
      label.setHorizontalAlignment(0);
      label.setVerticalAlignment(0);
      label.enableClipping(true);
      // The style is applied only if the pool has it; a StyleNotApplicableException is swallowed,
      // leaving the label with the settings made before applyStyle.
      StyleDescriptor style = StylePool.get("TenseTableHeaderCell");
      if (style != null) {
        label.applyStyle(style);
      }
    } catch (StyleNotApplicableException snaEx) {}
    return (label);
  }
}
