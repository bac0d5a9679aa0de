package com.fensanix.composite.geometry;

/**
 * Point data of a geometry item, kept as separate x and y int arrays together with matching
 * reference arrays.
 */
public interface GeometryItemCoordinates
{
	/**
	 * Gets the number of coordinates.
	 * 
	 * @return the number of coordinates.
	 */
	public int getCoordinateCount();
	
	/**
	 * Checks if segment types are defined.
	 * 
	 * @return true if segment types are defined.
	 */
	public boolean hasSegmentTypes();
	
	/**
	 * Gets the coordinate pair at the given index.
	 * 
	 * @param index of the coordinate pair.
	 * @return the coordinate pair at the given index.
	 */
	public int[] getCoordinate(int index);
	
	/**
	 * Gets the coordinates of the first component.
	 * 
	 * @return the first component's coordinates.
	 */
	public int[] getComponentsX();
	
	/**
	 * Gets the coordinates of the second component.
	 * 
	 * @return the second component's coordinates.
	 */
	public int[] getComponentsY();
	
	/**
	 * Gets the reference's coordinates of the first component.
	 * 
	 * @return the first component's reference coordinates.
	 */
	public int[] getReferenceComponentsX();
	
	/**
	 * Gets the reference's coordinates of the second component.
	 * 
	 * @return the second component's reference coordinates.
	 */
	public int[] getReferenceComponentsY();
	
	/**
	 * Gets the segment types.
	 * 
	 * @return the segment types.
	 */
	public int[] getSegmentTypes();
}
