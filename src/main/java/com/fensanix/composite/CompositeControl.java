package com.fensanix.composite;

import com.fensanix.graphics.interaction.InteractionProvider;

/**
 * A composite that also provides interaction and can report whether it is drawn.
 */
public interface CompositeControl extends Composite, InteractionProvider {
  /**
   * Returns true if the receiver is visible / has a visual representation. Else
   * false.
   * 
   * @return boolean
   */
  boolean isVisible();
}
