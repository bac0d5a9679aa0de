/*
 * Tracks whether the background and foreground repaint buffers held for a composite view are still
 * usable. validate stores both buffers and marks them valid, while invalidate only clears the flag
 * and leaves the references in place. A listener registered on the view invalidates the buffers
 * when a selection is made or a group's fold state changes.
 */
package com.fensanix.composite.util;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.EventMediatorAdapter;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.generic.util.Assert;

public class RepaintManager 
{
  public static final int REASON_NOT_DISCLOSED = 1;
  public static final int REASON_SELECTION_CHANGE = 2;
  public static final int REASON_CONTENT_CHANGE = 3;
  public static final int REASON_COMPOSITEMOVER_VIEWPORT_CHANGE = 4;
  public static final int REASON_NAVIGATOR_VIEWPORT_CHANGE = 5;
  public static final int REASON_SCROLLBAR_VIEWPORT_CHANGE = 6;
  public static final int REASON_GRAPHPANEL_VIEWPORT_CHANGE = 7;
  public static final int REASON_CLIENTSIZE_CHANGE = 8;
  public static final int REASON_FOLDSTATE_CHANGE = 9;

  public static final String reason2String(int reason) {
    switch(reason) {
      case REASON_NOT_DISCLOSED: return "not disclosed";
      case REASON_SELECTION_CHANGE: return "selection change";
      case REASON_CONTENT_CHANGE: return "content change";
      case REASON_COMPOSITEMOVER_VIEWPORT_CHANGE: return "compositemover viewport change";
      case REASON_NAVIGATOR_VIEWPORT_CHANGE: return "navigator viewport change";
      case REASON_SCROLLBAR_VIEWPORT_CHANGE: return "scrollbar viewport change";
      case REASON_GRAPHPANEL_VIEWPORT_CHANGE: return "graphpanel viewport change";
      case REASON_CLIENTSIZE_CHANGE: return "clientsize change";
      case REASON_FOLDSTATE_CHANGE: return "foldstate change";
      default:;
	  }
    // Reached only for codes outside 1 to 9; if Assert.fail returns, the fallback text is
    // returned.
    Assert.fail("unknown invalidate reason");
    return "UNKNOWN REASON";
  }
  
  final CompositeView compositeview;
  /**
   * False until validate is first called, so both buffers are null before then.
   */
  private boolean valid;
  private RepaintBuffer background, foreground;
  
   
  public RepaintManager(CompositeView compositeview)
  {
    this.compositeview = compositeview;
    EventMediatorAdapter listener = new EventMediatorAdapter() {
    	private final RepaintManager manager = RepaintManager.this;
      
    	public void postSelect(BCSelectEvent event) {
        // Checked first so an already invalid manager is not invalidated again.
        if(manager.isValid()) {
          manager.invalidate(REASON_SELECTION_CHANGE);
        }
      }
    	
      public void groupFoldStateChanged(GroupFoldStateChange event) {
      	if(manager.isValid()) {
          manager.invalidate(REASON_SELECTION_CHANGE);
        }
      }
    };
    
    // Registration happens in the constructor, so the manager follows the view's events from
    // creation on.
    compositeview.addEventMediatorListener(listener);
  }
  
  public RepaintBuffer getBackground() {
    return background;
  }
  
  public RepaintBuffer getForeground() {
    return foreground;
  }
  
  public boolean isValid() {
    return valid;
  }
  
  public void validate(RepaintBuffer background, RepaintBuffer foreground) {
    this.valid = true;
    this.background = background;
    this.foreground = foreground;
  }
  
  public void invalidate(int reason) {
    this.valid = false;
  }
}
