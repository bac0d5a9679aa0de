/*
 * Holds an off-screen ARGB image that a composite view is drawn into and that is later copied onto
 * a Graphics. prepare must run before drawIntoBuffer, since it creates the drawing device from the
 * image, and unprepare disposes that device. content accumulates the flags of what has been drawn.
 */
package com.fensanix.composite.util;

import com.fensanix.composite.CompositeView;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.render.Renderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RamRepaintBuffer implements RepaintBuffer
{
	private AWTDevice device;
	private BufferedImage image;
	private final int width, height;
	private int content;
	
	RamRepaintBuffer(int width, int height) 
	{
		if(width < 1 || height < 1) {
			throw new IllegalArgumentException("width and/or height are <= 0.");
		}
		this.width = width;
		this.height = height;
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	
	RamRepaintBuffer(int width, int height, Object buffer)
	{
		// The size comes from the given image, which must be a BufferedImage; the width and height
		// arguments are not used.
		this.width = ((BufferedImage)buffer).getWidth();
		this.height = ((BufferedImage)buffer).getHeight();
		this.image = (BufferedImage)buffer;
	}
	
	public final int getContent() {
    return content;
  }
	
	public final int getWidth() {
		return width;		
	}

	public final int getHeight() {
		return height;
	}
	
	public Object getBuffer() {
		return image;
	}
		
	public final void flush()
	{
		image.flush();
	}
	
	public final void prepare()
	{
		device = AWTDevice.getDevice(image.getGraphics());
		device.initiate();
	}
	
	public final void unprepare()
	{
		device.dispose();
		device = null;
	}
	
	public final void drawIntoBuffer(
		Renderer renderer, CompositeView compositeView, int flags)
	{
	  // If any requested flag is already drawn, the whole image is cleared to transparent first.
	  // With content 3, flags 2 clear the image and leave content 2 after drawing, while flags 4
	  // draw on top and give 7.
	  if((content & flags) != 0) {
	    // what is drawn again replaces the former drawing
	    Graphics2D g = image.createGraphics();
	    g.setComposite(AlphaComposite.Clear);
	    g.fillRect(0, 0, width, height);
	    g.dispose();
	    content = 0;
	  }
		compositeView.draw(renderer, device, null, flags);
	  this.content |= flags;
	}
	
	public final void drawBufferContents(Object image, int xOffset, int yOffset)
	{
		Graphics g = (Graphics)image;
		g.setColor(Color.white);
		// Paints a one-pixel white strip just right of and below the buffer area.
		g.fillRect(xOffset + width, yOffset, 1, height);
		g.fillRect(xOffset, yOffset + height, width, 1);
		g.drawImage(this.image, xOffset, yOffset, null);
	}
}
