/*
 * Stores a sequence of integer points as parallel X and Y arrays, optionally with reference X and
 * Y arrays and segment types. The usable point count is the length of the shorter component array,
 * and getComponentsX, getComponentsY and toString stay within it. The reference and segment
 * getters return full-length copies. Which constructor was used decides hasSegmentTypes.
 */
package com.fensanix.composite.geometry;

import java.util.Arrays;

public class DefaultGeometryItemCoordinates implements
  GeometryItemCoordinates
{
  private int[] componentsX;
  private int[] componentsY;
  private int[] referenceComponentsX;
  private int[] referenceComponentsY;
  private int[] segmentTypes;
  /**
   * Length of the shorter component array, or 0 when the two-argument constructor gets a null
   * array; with X of length 5 and Y of length 3 it is 3.
   */
  private int coordinateCount;
  /**
   * True exactly when the five-argument constructor was used, even if the segmentTypes passed
   * there is null.
   */
  private boolean segmentTypesPresent;
  
  public DefaultGeometryItemCoordinates(int[] componentsX, int[] componentsY)
  {
    // The arrays are kept by reference, so the caller can still change them; the component getters
    // hand out copies instead.
    this.componentsX = componentsX;
    this.componentsY = componentsY;
    if (componentsX != null && componentsY != null)
    {
      coordinateCount = Math.min(componentsX.length, componentsY.length);
    } else
    {
      coordinateCount = 0;
    }    
    segmentTypesPresent = false;
  }
  
  public DefaultGeometryItemCoordinates(int[] componentsX, int[] componentsY,
    int[] referenceComponentsX, int[] referenceComponentsY,
    int[] segmentTypes)
  {
    this.componentsX = componentsX;
    this.componentsY = componentsY;
    // Unlike the two-argument constructor, a null component array here throws
    // NullPointerException.
    this.coordinateCount = Math.min(componentsX.length, componentsY.length);
    this.referenceComponentsX = referenceComponentsX;
    this.referenceComponentsY = referenceComponentsY;
    this.segmentTypes = segmentTypes;
    this.segmentTypesPresent = true;
  }

  public int getCoordinateCount()
  {
    return coordinateCount;
  }

  public boolean hasSegmentTypes()
  {
    return segmentTypesPresent;
  }

  public int[] getCoordinate(int index)
  {
    // Not checked against coordinateCount; an index past the end of either array throws
    // ArrayIndexOutOfBoundsException.
    return new int[] {componentsX[index], componentsY[index]};
  }

  public int[] getComponentsX()
  {
    if(componentsX==null)
      return null;
    // Copies only coordinateCount entries, so with X of length 5 and Y of length 3 this returns
    // the first 3 X values.
    int[] copy = new int[coordinateCount];
    System.arraycopy(componentsX, 0, copy, 0, coordinateCount);
    return copy;
  }
  
  public int[] getComponentsY()
  {
    if(componentsY==null)
      return null;
    int[] copy = new int[coordinateCount];
    System.arraycopy(componentsY, 0, copy, 0, coordinateCount);
    return copy;
  }

  public int[] getReferenceComponentsX()
  {
    // Needs a non-null reference array from the five-argument constructor; a null field makes
    // .length throw NullPointerException.
    int[] toReturn = new int[referenceComponentsX.length];
    System.arraycopy(referenceComponentsX, 0, toReturn, 0, referenceComponentsX.length);
    return toReturn;
  }

  public int[] getReferenceComponentsY()
  {
    int[] toReturn = new int[referenceComponentsY.length];
    System.arraycopy(referenceComponentsY, 0, toReturn, 0, referenceComponentsY.length);
    return toReturn;
  }

  public int[] getSegmentTypes()
  {
    int[] toReturn = new int[segmentTypes.length];
    System.arraycopy(segmentTypes, 0, toReturn, 0, segmentTypes.length);
    return toReturn;
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("GeometryItemCoordinates:");
    for (int i = 0; i < getCoordinateCount(); i++)
    {
      buffer.append("\n  x: ");
      buffer.append(componentsX[i]);
      buffer.append(", y: ");
      buffer.append(componentsY[i]);      
    }
    return buffer.toString();
  }
  
  public boolean equals(Object obj)
  {
    if(obj instanceof DefaultGeometryItemCoordinates)
    {
      DefaultGeometryItemCoordinates geo =
        (DefaultGeometryItemCoordinates)obj;
      // Two arrays count as equal when both are null, are the same array, or are both non-null
      // with equal contents over their full length rather than only coordinateCount entries.
      return 
         segmentTypesPresent==geo.segmentTypesPresent
      && coordinateCount==geo.coordinateCount
      && (componentsX==geo.componentsX || 
              (componentsX!=null 
                && geo.componentsX!=null
                && Arrays.equals(componentsX,geo.componentsX)
              )
          )
      && (componentsY==geo.componentsY || 
              (componentsY!=null 
                && geo.componentsY!=null
                && Arrays.equals(componentsY,geo.componentsY)
              )
          )
      && (referenceComponentsX==geo.referenceComponentsX || 
              (referenceComponentsX!=null 
                && geo.referenceComponentsX!=null 
                && Arrays.equals(referenceComponentsX,geo.referenceComponentsX)
              )
          )
      && (referenceComponentsY==geo.referenceComponentsY || 
              (referenceComponentsY!=null 
                && geo.referenceComponentsY!=null
                && Arrays.equals(referenceComponentsY,geo.referenceComponentsY)
              )
          )
      && (segmentTypes==geo.segmentTypes ||
              (segmentTypes!=null  
                && geo.segmentTypes!=null 
                && Arrays.equals(segmentTypes,geo.segmentTypes)
              )
          )
       ;
    }
    return false;
  }
  
  public int hashCode()
  {
    // Starts from twice the count, then doubles between the sums of each array, with int overflow
    // wrapping; for count 2, X {1,2}, Y {3,4} and the rest null: 4, +3 = 7, 14, +7 = 21, 42, 84,
    // 168.
    int hashCode = coordinateCount*2;
    if(componentsX!=null)
    {    
      for(int i=0;i<componentsX.length;++i)
      {
        hashCode+=componentsX[i];
      }
    }
    hashCode*=2;
    if(componentsY!=null)
    {
      for(int i=0;i<componentsY.length;++i)
      {
        hashCode+=componentsY[i];
      }
    }
    hashCode*=2;
    if(referenceComponentsX!=null)
    {
      for(int i=0;i<referenceComponentsX.length;++i)
      {
        hashCode+=referenceComponentsX[i];
      }
    }
    hashCode*=2;
    if(referenceComponentsY!=null)
    {
      for(int i=0;i<referenceComponentsY.length;++i)
      {
        hashCode+=referenceComponentsY[i];
      }
    }
    hashCode*=2;
    if(segmentTypes!=null)
    {
      for(int i=0;i<segmentTypes.length;++i)
      {
        hashCode+=segmentTypes[i];
      }
    }
    return hashCode;
  }

}
