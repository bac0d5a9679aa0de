/*
 * Base for composite events; it holds the composite passed at construction and returns that same
 * reference, without any null check.
 */
package com.fensanix.composite.event.base;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.event.BaseCompositeEvent;

public abstract class AbstractBaseCompositeEvent implements
    BaseCompositeEvent
{
  private BaseComposite composite;

  public AbstractBaseCompositeEvent(BaseComposite composite)
  {
    this.composite = composite;
  }
  
  public BaseComposite getBaseComposite()
  {
    return composite;
  }
}
