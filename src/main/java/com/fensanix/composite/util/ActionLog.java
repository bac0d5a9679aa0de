/*
 * Records a sequence of interaction steps on a composite view and replays them in order, each with
 * a snapshot of the view and viewport values taken when it was added. The three add methods append
 * an entry tagged 1, 2 or 3. play restores each snapshot and then dispatches the matching start,
 * act or stop call. While play runs, the playing flag makes every add method return without
 * recording.
 */
package com.fensanix.composite.util;

import com.fensanix.composite.CompositeView;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;

/**
 * Records and plays actions.
 */
public class ActionLog
{
  private static class ActionEntry
  {
    private final int type;
    private final InteractionInfo info;
    private final double[] viewValues, viewportValues;
    
    ActionEntry(
      int type, InteractionInfo info, 
      double[] viewValues, double[] viewportValues)
    {
      this.type = type;
      this.info = new InteractionInfo(info);
      // The value arrays are copied so later changes to the arrays the view returned do not alter
      // the recorded entry.
      this.viewValues = new double[viewValues.length];
      System.arraycopy(viewValues, 0, this.viewValues, 0, 
        viewValues.length);
      this.viewportValues = new double[viewportValues.length];
      System.arraycopy(viewportValues, 0, this.viewportValues, 0,
        viewportValues.length);
    }
    
    public void play(CompositeView view)
    {
      // Values are restored before the action so the step runs against the view and viewport
      // recorded with it; a type other than 1 to 3 only restores them.
      view.setViewportAndViewValues(viewportValues, viewValues);
      switch(type) {
        case 1:
          view.startActionAt(info);
          break;
        case 2:
          view.actAt(info);
          break;
        case 3:
          view.stopActionAt(info);
          break;
      }
    }
  };
  
	private final ArrayList actions = new ArrayList();
  private boolean playing;
	
	public void addStartActionAt(CompositeView view, InteractionInfo info)
	{
    if(playing) {
      return;
    }
    actions.add(
      new ActionEntry(
        1, info, view.getViewValues(), 
        view.getViewportValues()));
	}
	
	public void addActAt(CompositeView view, InteractionInfo info)
	{
    if(playing) {
      return;
    }
    actions.add(
      new ActionEntry(
        2, info, view.getViewValues(), 
        view.getViewportValues()));
	}
	
	public void addStopActionAt(CompositeView view, InteractionInfo info)
	{
	  if(playing) {
	    return;
	  }
	  actions.add(
      new ActionEntry(
        3, info, view.getViewValues(), 
        view.getViewportValues()));
	}
	
	public void play(CompositeView view)
	{
    try {
      playing = true;
      long start = System.currentTimeMillis();
  		for(int i = 0; i < actions.size(); i++) {
  			ActionEntry entry = (ActionEntry)actions.get(i);
        entry.play(view);
  		}
      long end = System.currentTimeMillis();
      // Prints the replay time in milliseconds to standard error.
      System.err.println(
        Debug.hashcode(this) + " ActionLog.play time used: " + (end-start));
    }
    finally {
      // Reset in finally so an exception from a step does not leave the log refusing new entries.
      playing = false;
    }
	}
}
