package com.fensanix.composite.util;

import com.fensanix.composite.CompositeView;
import com.fensanix.graphics.render.Renderer;

/**
 * This interface allows to create repaint buffers.
 * They are used to speed up repainting operations.
 * 
 */

public interface RepaintBuffer 
{
  /**
   * Returns the bit flags of what has been drawn into the buffer so far.
   */
  public int getContent();
	public int getWidth();
	public int getHeight();
	public Object getBuffer();
	public void flush();
	/**
	 * Must precede drawIntoBuffer; unprepare releases what prepare acquired.
	 */
	public void prepare();
	public void unprepare();
	public void drawIntoBuffer(
		Renderer renderer, CompositeView compositeView, int flags);
	public void drawBufferContents(Object renderingContext, int x, int y);
}
