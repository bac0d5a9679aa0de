package com.fensanix.composite.defaultimpl.table;

import com.fensanix.graphics.PaintFormat;

/**
 * Callback through which SelectionItems hides selection handles; it also exposes selected and
 * unselected paint formats.
 */
public interface SelectionHandler { 
  void hideSelectionHandle(int handleType);
  PaintFormat getSelectedPaintFormat();
  PaintFormat getUnselectedPaintFormat();
}
