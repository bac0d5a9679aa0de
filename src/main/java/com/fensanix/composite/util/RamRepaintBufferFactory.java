/*
 * Creates RAM buffers; the rendering context argument is ignored, and a supplied buffer sets the
 * size.
 */
package com.fensanix.composite.util;

class RamRepaintBufferFactory extends RepaintBufferFactory
{
	public RepaintBuffer newRepaintBuffer(int width, int height, Object ghostRenderingContext, Object buffer) {
		return new RamRepaintBuffer(width, height, buffer);
	}
	public RepaintBuffer newRepaintBuffer(int width, int height, Object ghostRenderingContext)
    {
      return new RamRepaintBuffer(width, height);
    }

}
