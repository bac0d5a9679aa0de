package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;

/**
 * Adapter for the listener.
 * 
 * 
 */
public class BaseCompositeAdapter implements BaseCompositeListener {
    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#preSelect(com.fensanix.composite.event.base.BCSelectEvent)
     */
    public void preSelect(BCSelectEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#postSelect(com.fensanix.composite.event.base.BCSelectEvent)
     */
    public void postSelect(BCSelectEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#mouseEnter(com.fensanix.composite.event.base.BCMouseEvent)
     */
    public void mouseEnter(BCMouseEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#mouseExit(com.fensanix.composite.event.base.BCMouseEvent)
     */
    public void mouseExit(BCMouseEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#mouseDown(com.fensanix.composite.event.base.BCMouseEvent)
     */
    public void mouseDown(BCMouseEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#mouseUp(com.fensanix.composite.event.base.BCMouseEvent)
     */
    public void mouseUp(BCMouseEvent e) {}

    /**
     * @see com.fensanix.composite.event.BaseCompositeListener#mouseClick(com.fensanix.composite.event.base.BCMouseEvent)
     */
    public void mouseClick(BCMouseEvent e) {}
}
