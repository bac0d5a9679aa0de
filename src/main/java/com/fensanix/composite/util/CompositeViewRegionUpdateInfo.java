package com.fensanix.composite.util;

import com.fensanix.graphics.Boundary;

/**
 * Used to communicate a region that has been updated together with
 * an indication, which coordinate system that region is specified in.
 * 
 */
public class CompositeViewRegionUpdateInfo {

  private Boundary coordinateSystemRegion;

  private Boundary boundingBoxRegion;

  private boolean coordinateSystemChanged;

  /**
   * Same as CompositeViewRegionUpdateInfo(coordinateSystemRegion, boundingBoxRegion, false);
   */
  public CompositeViewRegionUpdateInfo(Boundary coordinateSystemRegion,
      Boundary boundingBoxRegion) {
    this(coordinateSystemRegion, boundingBoxRegion, false);
  }

  /**
   * @param coordinateSystemRegion The updated region specified in coordinate system space.
   * @param boundingBoxRegion The same region specified in bounding box space. 
   * @param coordinateSystemChanged Indicates if the coordinate system has been
   * modified. If so, there is no correspondence between the regions in both coordinate spaces.
   */
  public CompositeViewRegionUpdateInfo(
      Boundary coordinateSystemRegion, 
      Boundary boundingBoxRegion,
      boolean coordinateSystemChanged) {
    this.coordinateSystemRegion = coordinateSystemRegion;
    this.boundingBoxRegion = boundingBoxRegion;
    this.coordinateSystemChanged = coordinateSystemChanged;
  }

  /**
   * Returns copies, so callers cannot change the stored regions.
   */
  public Boundary getRegionInCoordinateSystemSpace() {
    return new Boundary(coordinateSystemRegion);
  }

  public Boundary getRegionInBoundingBoxSpace() {
    return new Boundary(boundingBoxRegion);
  }

  public boolean hasCoordinateSystemChanged() {
    return coordinateSystemChanged;
  }
}
