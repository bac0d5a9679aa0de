/*
 * Builds the drag handles for a composite's bounding box and limits where those handles may be
 * dragged. The add* methods append four HandleInteractionItem objects to a caller's list, one per
 * corner or one per side. Each handle carries a CompositeInteractionItemRestriction that pairs the
 * box, a smallest Size, a RESTRICT_* bit mask and, for corner handles, a POSITION_* bit mask. That
 * restriction's validate rewrites a proposed coordinate in place: if RESTRICT_RATIO is set it
 * first keeps the box's aspect ratio, then it clamps x and y so the box keeps at least the
 * smallest extensions, using the adjust* helpers to re-derive the other axis. hasAspectRatio and
 * getPosition read those masks back from a handle.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionItemRestriction;

import java.util.List;

class CompositeInteractionUtilities {
  
  /**
   * Bit flags for a restriction's type, combined with | and tested with &: X_MINIMUM keeps x at or
   * above coordsX[0] plus extensions[0], X_MAXIMUM keeps it at or below coordsX[1] minus
   * extensions[0], the Y pair does the same with coordsY and extensions[1], and RATIO makes
   * validate hold the box's width-to-height ratio.
   */
  static final int RESTRICT_X_MINIMUM = 1;
  static final int RESTRICT_X_MAXIMUM = 2;
  static final int RESTRICT_Y_MINIMUM = 4;
  static final int RESTRICT_Y_MAXIMUM = 8;
  static final int RESTRICT_RATIO = 16;
  
  /**
   * Bit flags for the corner a handle sits on: the handle built with index 0 gets X1 or Y1 and the
   * one with index 1 gets X2 or Y2, so a corner is one X bit ORed with one Y bit; 0 means no
   * position, which is also what the three-argument restriction constructor leaves.
   */
  static final int POSITION_UNKNOWN = 0;
  static final int POSITION_X1 = 1;
  static final int POSITION_X2 = 2;
  static final int POSITION_Y1 = 4;
  static final int POSITION_Y2 = 8;
  
  /**
   * True only when the handle's restriction is a CompositeInteractionItemRestriction whose type
   * has the RESTRICT_RATIO bit; any other restriction type, or null, gives false because
   * instanceof fails.
   */
  static final boolean hasAspectRatio(HandleInteractionItem item) {
  	final InteractionItemRestriction restriction = item.getRestriction();
    if (!(restriction instanceof CompositeInteractionItemRestriction))
    	return false;
    final CompositeInteractionItemRestriction cRestriction =
    	(CompositeInteractionItemRestriction)restriction;
    return (cRestriction.getType() & RESTRICT_RATIO) > 0;
  }
  
  /**
   * Returns the restriction's POSITION_* mask, or POSITION_UNKNOWN when the restriction is of
   * another type or null; side handles also report POSITION_UNKNOWN because their restrictions are
   * built without a position.
   */
  static final int getPosition(HandleInteractionItem item) {
  	final InteractionItemRestriction restriction = item.getRestriction();
    if (!(restriction instanceof CompositeInteractionItemRestriction))
    	return POSITION_UNKNOWN;
    final CompositeInteractionItemRestriction cRestriction =
    	(CompositeInteractionItemRestriction)restriction;
  	return cRestriction.getPosition();
  }
  
  /**
   * Appends four corner handles with index arguments (0,0), (1,0), (1,1), (0,1) in that order,
   * each with fifth constructor argument 4. Each restriction keeps its corner at least
   * smallestExtensions from the opposite sides: the (0,0) handle gets X_MAXIMUM and Y_MAXIMUM, so
   * it stays at or below coordsX[1] and coordsY[1] minus the extensions. With restrictRatio,
   * RESTRICT_RATIO is added to all four.
   */
  static final void addHandlesRectangleCornerCentered(BoundingBox b,
  																							 			  Size smallestExtensions, Transform2D t,
  																							 			  List resultList,  boolean restrictRatio) {
  	resultList.add(new HandleInteractionItem(
  		  													  b.coordsX, b.coordsY, 0 , 0,
  		  													  4, 10,
  		  													  t, new CompositeInteractionItemRestriction(
  		  														 b, smallestExtensions,
  		  														 restrictRatio ? 
  		  														 	RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM :
  		  														 	RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM,
  		  														 POSITION_X1 | POSITION_Y1 )));
  	// The (1,0) corner is bounded below in x by coordsX[0]+extensions[0] and above in y by
  	// coordsY[1]-extensions[1], hence X_MINIMUM with Y_MAXIMUM and position X2|Y1.
  	resultList.add(new HandleInteractionItem(
		  											  b.coordsX, b.coordsY, 1 , 0,
		  											  4, 11,
		  											  t, new CompositeInteractionItemRestriction(
		  												  b, smallestExtensions,
		  												  restrictRatio ?
		  												  	RESTRICT_RATIO |RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM :
		  												  	RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM,
		  												  POSITION_X2 | POSITION_Y1)));
  	resultList.add(new HandleInteractionItem(
								  							b.coordsX, b.coordsY, 1 , 1,
								  							4, 13,
								  							t, new CompositeInteractionItemRestriction(
								  								b, smallestExtensions,
								  								restrictRatio ?
								  									RESTRICT_RATIO | RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM :
								  									RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM,
								  								POSITION_X2 | POSITION_Y2)));
  	resultList.add(new HandleInteractionItem(
								  							b.coordsX, b.coordsY, 0 , 1,
								  							4, 12,
								  							t, new CompositeInteractionItemRestriction(
								  								b, smallestExtensions,
								  								restrictRatio ?
								  									RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM :
								  									RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM,
								  								POSITION_X1 | POSITION_Y2)));
  }
	
  /**
   * Same four corners, restrictions and order as addHandlesRectangleCornerCentered; only the fifth
   * constructor argument differs, taking 0, 1, 3 and 2 for the corners in turn.
   */
  static final void addHandlesRectangleCornerInner(BoundingBox b,
                                           Size smallestExtensions, Transform2D t,
                                           List resultList,  boolean restrictRatio) {
    resultList.add(new HandleInteractionItem(
                                         b.coordsX, b.coordsY, 0 , 0,
                                         0, 10,
                                         t, new CompositeInteractionItemRestriction(
                                           b, smallestExtensions,
                                           restrictRatio ? 
                                            RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM :
                                            RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM,
                                           POSITION_X1 | POSITION_Y1 )));
    resultList.add(new HandleInteractionItem(
                                         b.coordsX, b.coordsY, 1 , 0,
                                         1, 11,
                                         t, new CompositeInteractionItemRestriction(
                                           b, smallestExtensions,
                                           restrictRatio ?
                                            RESTRICT_RATIO |RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM :
                                            RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM,
                                           POSITION_X2 | POSITION_Y1)));
    resultList.add(new HandleInteractionItem(
                               b.coordsX, b.coordsY, 1 , 1,
                               3, 13,
                               t, new CompositeInteractionItemRestriction(
                                 b, smallestExtensions,
                                 restrictRatio ?
                                  RESTRICT_RATIO | RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM :
                                  RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM,
                                 POSITION_X2 | POSITION_Y2)));
    resultList.add(new HandleInteractionItem(
                               b.coordsX, b.coordsY, 0 , 1,
                               2, 12,
                               t, new CompositeInteractionItemRestriction(
                                 b, smallestExtensions,
                                 restrictRatio ?
                                   RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM :
                                   RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM,
                                 POSITION_X1 | POSITION_Y2)));
  }
  
  /**
   * Same corners, restrictions and order again, with the fifth constructor argument set to 3, 2, 0
   * and 1 in turn.
   */
  static final void addHandlesRectangleCornerOuter(BoundingBox b,
                                           Size smallestExtensions, Transform2D t,
                                           List resultList,  boolean restrictRatio) {
    resultList.add(new HandleInteractionItem(
                                         b.coordsX, b.coordsY, 0 , 0,
                                         3, 10,
                                         t, new CompositeInteractionItemRestriction(
                                           b, smallestExtensions,
                                           restrictRatio ? 
                                            RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM :
                                            RESTRICT_X_MAXIMUM | RESTRICT_Y_MAXIMUM,
                                           POSITION_X1 | POSITION_Y1 )));
    resultList.add(new HandleInteractionItem(
                                         b.coordsX, b.coordsY, 1 , 0,
                                         2, 11,
                                         t, new CompositeInteractionItemRestriction(
                                           b, smallestExtensions,
                                           restrictRatio ?
                                            RESTRICT_RATIO |RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM :
                                            RESTRICT_X_MINIMUM | RESTRICT_Y_MAXIMUM,
                                           POSITION_X2 | POSITION_Y1)));
    resultList.add(new HandleInteractionItem(
                               b.coordsX, b.coordsY, 1 , 1,
                               0, 13,
                               t, new CompositeInteractionItemRestriction(
                                 b, smallestExtensions,
                                 restrictRatio ?
                                  RESTRICT_RATIO | RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM :
                                  RESTRICT_X_MINIMUM | RESTRICT_Y_MINIMUM,
                                 POSITION_X2 | POSITION_Y2)));
    resultList.add(new HandleInteractionItem(
                               b.coordsX, b.coordsY, 0 , 1,
                               1, 12,
                               t, new CompositeInteractionItemRestriction(
                                 b, smallestExtensions,
                                 restrictRatio ?
                                   RESTRICT_RATIO | RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM :
                                   RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM,
                                 POSITION_X1 | POSITION_Y2)));
  }
  
  /**
   * Appends four side handles whose restrictions use the three-argument constructor, so they carry
   * no POSITION_* bits and no RESTRICT_RATIO, and validate only clamps them. The handle given
   * 0,0,0,1 is held at or below coordsX[1]-extensions[0], the one given 1,0,1,1 at or above
   * coordsX[0]+extensions[0], and the one given 0,0,1,0 at or below coordsY[1]-extensions[1].
   */
  static final void addHandlesRectangleSideCentered(BoundingBox b,
  																							Size smallestExtensions, Transform2D t,
  																							List resultList) {
  	resultList.add(new HandleInteractionItem(
  											  			 b.coordsX, b.coordsY, 0 , 0, 0, 1,
														  		 2, 4, 8, t,
														  		 new CompositeInteractionItemRestriction(
																				b, smallestExtensions,RESTRICT_X_MAXIMUM)));
  	resultList.add(new HandleInteractionItem(
										  					 b.coordsX, b.coordsY, 1 , 0, 1, 1,
										  					 2, 4, 9, t,
										  					 new CompositeInteractionItemRestriction(
																	b, smallestExtensions,
																	RESTRICT_X_MINIMUM)));
  	resultList.add(new HandleInteractionItem(
  											  			 b.coordsX, b.coordsY, 0 , 0, 1, 0,
														  		 4, 4, 6, t,
														  		 new CompositeInteractionItemRestriction(
																 b, smallestExtensions,RESTRICT_Y_MAXIMUM)));
  	resultList.add(new HandleInteractionItem(
											  				 b.coordsX, b.coordsY, 0 , 1, 1, 1,
											  				 4, 4, 7, t,
											  				 new CompositeInteractionItemRestriction(
															 b, smallestExtensions,RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM)));
  }
  
  /**
   * Same handles and restrictions as addHandlesRectangleSideCentered, but the 0,0,1,0 handle is
   * added second instead of third, and the eighth constructor argument takes 5, 7, 6 and 8 in list
   * order rather than 4 for all.
   */
  static final void addHandlesRectangleSideInner(BoundingBox b,
																								 Size smallestExtensions, Transform2D t,
																								 List resultList) {
  	resultList.add(new HandleInteractionItem(
  											  			 b.coordsX, b.coordsY, 0 , 0, 0, 1,
														  		 2, 5, 8, t,
														  		 new CompositeInteractionItemRestriction(
																		b, smallestExtensions,RESTRICT_X_MAXIMUM)));
  	resultList.add(new HandleInteractionItem(
  											  			 b.coordsX, b.coordsY, 0 , 0, 1,0,
														  		 4, 7, 6, t,
														  		 new CompositeInteractionItemRestriction(
																 b, smallestExtensions,RESTRICT_Y_MAXIMUM)));
  	resultList.add(new HandleInteractionItem(
										  					 b.coordsX, b.coordsY, 1 , 0, 1, 1,
										  					 2, 6, 9, t,
										  					 new CompositeInteractionItemRestriction(
																	b, smallestExtensions,
																	RESTRICT_X_MINIMUM)));
  	resultList.add(new HandleInteractionItem(
											  				 b.coordsX, b.coordsY, 0 , 1, 1, 1,
											  				 4, 8, 7, t,
											  				 new CompositeInteractionItemRestriction(
															 b, smallestExtensions,RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM)));
  }
  
  /**
   * Same list order as addHandlesRectangleSideInner, with the eighth constructor argument 6, 8, 5
   * and 7 in turn.
   */
  static final void addHandlesRectangleSideOuter(BoundingBox b,
			 																					 Size smallestExtensions, Transform2D t,
																									 List resultList) {
	  resultList.add(new HandleInteractionItem(
  											  			   b.coordsX, b.coordsY, 0 , 0, 0, 1,
														  		   2, 6, 8, t,
														  		   new CompositeInteractionItemRestriction(
																		  b, smallestExtensions,RESTRICT_X_MAXIMUM)));
	  resultList.add(new HandleInteractionItem(
  											  			   b.coordsX, b.coordsY, 0 , 0, 1, 0,
														  		   4, 8, 6, t,
														  		   new CompositeInteractionItemRestriction(
																		  b, smallestExtensions,RESTRICT_Y_MAXIMUM)));
	  resultList.add(new HandleInteractionItem(
										  				 b.coordsX, b.coordsY, 1 , 0, 1, 1,
										  				 2, 5, 9, t,
										  				 new CompositeInteractionItemRestriction(
																 b, smallestExtensions,
																 RESTRICT_X_MINIMUM)));
	  resultList.add(new HandleInteractionItem(
											  				 b.coordsX, b.coordsY, 0 , 1, 1, 1,
											  				 4, 7, 7, t,
											  				 new CompositeInteractionItemRestriction(
															 b, smallestExtensions,RESTRICT_X_MAXIMUM | RESTRICT_Y_MINIMUM)));
  }
  
  /**
   * Re-derives x for the X1|Y1 corner from its y: the height from coordsY[1] to the handle, times
   * r, becomes the width measured back from coordsX[1]. With coordsX 0..100, coordsY 0..50, r = 2
   * and c[1] = 20, yDiff is 30 and c[0] becomes 100 - 60 = 40, giving a 60 by 30 box.
   */
  static final void adjustXRatioByX1Y1(BoundingBox b, int[] c,double r) {
  	final int yDiff = b.coordsY[1]-c[1];
  	// Math.round returns a long, so the int cast is needed; rounding to nearest keeps the derived
  	// side within half a unit of the exact value.
  	c[0] = b.coordsX[1] - (int)Math.round((double)yDiff*r);
  }
  
  /**
   * For the X1|Y2 corner the fixed y side is coordsY[0], so yDiff is c[1] - coordsY[0]; x is still
   * coordsX[1] minus round(yDiff*r).
   */
  static final void adjustXRatioByX1Y2(BoundingBox b, int[] c, double r) {
  	final int yDiff = c[1] - b.coordsY[0];
  	c[0] = b.coordsX[1] - (int)Math.round((double)yDiff*r);
  }
  
  /**
   * X2 corners have coordsX[0] as the fixed x side, so the derived width is added to it instead of
   * subtracted from coordsX[1]; the height here is measured from coordsY[1].
   */
  static final void adjustXRatioByX2Y1(BoundingBox b, int[] c,double r) {
  	final int yDiff = b.coordsY[1]-c[1];
  	c[0] = b.coordsX[0] + (int)Math.round((double) yDiff * r);
  }
  
  /**
   * Both distances start from the index-0 sides: c[0] = coordsX[0] + round((c[1] - coordsY[0]) *
   * r).
   */
  static final void adjustXRatioByX2Y2(BoundingBox b, int[] c,double r) {
  	final int yDiff = c[1] - b.coordsY[0];
  	c[0] = b.coordsX[0] + (int)Math.round((double) yDiff * r);
  }
  
  /**
   * Re-derives y for the X1|Y1 corner from its x, the mirror of adjustXRatioByX1Y1 with r as
   * height over width. With coordsX 0..100, coordsY 0..50, r = 0.5 and c[0] = 20, xDiff is 80 and
   * c[1] becomes 50 - 40 = 10, an 80 by 40 box.
   */
  static final void adjustYRatioByX1Y1(BoundingBox b, int[] c,double r) {
  	final int xDiff = b.coordsX[1] - c[0];
  	c[1] = b.coordsY[1] - (int)Math.round((double) xDiff * r);
  }
  
  /**
   * Y2 corners add the derived height to coordsY[0] rather than subtracting it from coordsY[1];
   * the width is still measured from coordsX[1].
   */
  static final void adjustYRatioByX1Y2(BoundingBox b, int[] c,double r) {
  	final int xDiff = b.coordsX[1] - c[0];
  	c[1] = b.coordsY[0] + (int)Math.round((double)xDiff*r);
  }
  
  /**
   * X2 corners measure the width from coordsX[0]; the Y1 side subtracts the derived height from
   * coordsY[1].
   */
  static final void adjustYRatioByX2Y1(BoundingBox b, int[] c,double r) {
  	final int xDiff = c[0] - b.coordsX[0];
  	c[1] = b.coordsY[1] - (int)Math.round((double)xDiff*r);
  }
  
  /**
   * Both offsets start from the index-0 sides: c[1] = coordsY[0] + round((c[0] - coordsX[0]) * r).
   */
  static final void adjustYRatioByX2Y2(BoundingBox b, int[] c,double r) {
  	final int xDiff = c[0] - b.coordsX[0];
  	c[1] = b.coordsY[0] + (int)Math.round((double)xDiff*r);
  }
  
	/**
	 * Movement limits for one handle, tied to the box and minimum Size given at construction;
	 * validate reads box.coordsX/coordsY and size.extensions on every call, so later changes to
	 * those objects take effect.
	 */
	static class CompositeInteractionItemRestriction implements
			InteractionItemRestriction {

		private BoundingBox box;
		private Size        size;
		/**
		 * RESTRICT_* bits; with RESTRICT_RATIO but no corner position, validate makes no ratio
		 * adjustment and only clamps.
		 */
		private int         type;
		/**
		 * POSITION_* corner mask; stays 0 (POSITION_UNKNOWN) when the three-argument constructor
		 * is used.
		 */
		private int         position;

		CompositeInteractionItemRestriction(BoundingBox box, Size size,int type) {
			this.box = box;
			this.size = size;
			this.type = type;
		}

		CompositeInteractionItemRestriction(BoundingBox box, Size size,
				int type, int position) {
			this.box = box;
			this.size = size;
			this.type = type;
			this.position = position;
		}

		final int getType() {
			return this.type;
		}

		final int getPosition() {
			return this.position;
		}

		/**
		 * Rewrites c.components in place, since coords is that same array: a ratio step, then an x
		 * clamp, then a y clamp. A set X_MINIMUM bit skips the X_MAXIMUM check and a set Y_MINIMUM
		 * bit skips Y_MAXIMUM. Because the y clamp runs last and may re-derive x, its x is the one
		 * kept when both axes hit a limit.
		 */
		public final void validate(Coordinate c) {
			final int[] coords = c.components;
			final int[] extensions = this.size.extensions;
			// Both ratios use the box's current width and height in double arithmetic, so a zero
			// width or height yields an infinite or NaN ratio rather than an exception.
			final double yToXratio = (double) this.box.getHeight()
					/ (double) this.box.getWidth();
			final double xToYratio = (double) this.box.getWidth()
					/ (double) this.box.getHeight();

			// first check aspect ratio
			if ((this.type & RESTRICT_RATIO) > 0) {
				// For each corner, xDiff and yDiff are the handle's distances from the opposite,
				// fixed sides; the axis with the larger raw distance is kept and the other is
				// re-derived. With coordsX 0..100, coordsY 0..50 and an X1|Y1 handle at (20, 30),
				// xDiff is 80 and yDiff 20, so y becomes 50 - round(80 * 0.5) = 10. A position
				// matching none of the four corners leaves coords untouched here.
				if ((this.position & POSITION_X1) > 0
						&& (this.position & POSITION_Y1) > 0) {
					final int xDiff = this.box.coordsX[1] - coords[0];
					final int yDiff = this.box.coordsY[1] - coords[1];
					// Equal distances fall to the else branch and re-derive x from y.
					if (xDiff > yDiff)
						CompositeInteractionUtilities.adjustYRatioByX1Y1(box,
								coords, yToXratio);
					else
						CompositeInteractionUtilities.adjustXRatioByX1Y1(box,
								coords, xToYratio);
				}
				else if ((this.position & POSITION_X1) > 0
						&& (this.position & POSITION_Y2) > 0) {
					final int xDiff = this.box.coordsX[1] - coords[0];
					final int yDiff = coords[1] - this.box.coordsY[0];
					if (xDiff > yDiff)
						CompositeInteractionUtilities.adjustYRatioByX1Y2(box,
								coords, yToXratio);
					else
						CompositeInteractionUtilities.adjustXRatioByX1Y2(box,
								coords, xToYratio);
				}
				else if ((this.position & POSITION_X2) > 0
						&& (this.position & POSITION_Y1) > 0) {
					final int xDiff = coords[0] - this.box.coordsX[0];
					final int yDiff = this.box.coordsY[1] - coords[1];
					if (xDiff > yDiff)
						CompositeInteractionUtilities.adjustYRatioByX2Y1(box,
								coords, yToXratio);
					else
						CompositeInteractionUtilities.adjustXRatioByX2Y1(box,
								coords, xToYratio);
				}
				else if ((this.position & POSITION_X2) > 0
						&& (this.position & POSITION_Y2) > 0) {
					final int xDiff = coords[0] - this.box.coordsX[0];
					final int yDiff = coords[1] - this.box.coordsY[0];
					if (xDiff > yDiff)
						CompositeInteractionUtilities.adjustYRatioByX2Y2(box,
								coords, yToXratio);
					else
						CompositeInteractionUtilities.adjustXRatioByX2Y2(box,
								coords, xToYratio);
				}
			}
			// then check xMin
			if ((this.type & RESTRICT_X_MINIMUM) > 0) {
				// With the ratio kept, clamping x must move y as well, so the floor is applied
				// only when broken and y is re-derived for the handle's corner; without a corner
				// position only x is set. Without the ratio bit, Math.max clamps x alone.
				if ((this.type & RESTRICT_RATIO) > 0) {
					// Example: coordsX[0] = 0 and extensions[0] = 10 give a floor of 10, so a
					// proposed x of 4 becomes 10.
					final int x = this.box.coordsX[0] + extensions[0];
					final boolean isInValid = coords[0] < x;
					if (isInValid) {
						coords[0] = x;
						if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustYRatioByX1Y1(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustYRatioByX1Y2(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustYRatioByX2Y1(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustYRatioByX2Y2(
									box, coords, yToXratio);
					}
				}
				else
					coords[0] = Math.max(coords[0], this.box.coordsX[0]
							+ extensions[0]);
			}
			// otherwise check xMax
			else if ((this.type & RESTRICT_X_MAXIMUM) > 0) {
				// Mirror of the X_MINIMUM case with ceiling coordsX[1] - extensions[0]: with
				// coordsX[1] = 100 and extensions[0] = 10, an x of 95 becomes 90; without the
				// ratio bit, Math.min gives the same result.
				if ((this.type & RESTRICT_RATIO) > 0) {
					final int x = this.box.coordsX[1] - extensions[0];
					final boolean isInValid = coords[0] > x;
					if (isInValid) {
						coords[0] = x;
						if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustYRatioByX1Y1(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustYRatioByX1Y2(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustYRatioByX2Y1(
									box, coords, yToXratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustYRatioByX2Y2(
									box, coords, yToXratio);
					}
				}
				else
					coords[0] = Math.min(coords[0], this.box.coordsX[1]
							- extensions[0]);
			}
			// then check yMin
			if ((this.type & RESTRICT_Y_MINIMUM) > 0) {
				// Y floor is coordsY[0] + extensions[1]; when the ratio is kept, x is re-derived
				// from the clamped y with xToYratio, and that x replaces whatever the x step set.
				if ((this.type & RESTRICT_RATIO) > 0) {
					final int y = this.box.coordsY[0] + extensions[1];
					final boolean isInValid = coords[1] < y;
					if (isInValid) {
						coords[1] = y;
						if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustXRatioByX1Y1(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustXRatioByX1Y2(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustXRatioByX2Y1(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustXRatioByX2Y2(
									box, coords, xToYratio);
					}
				}
				else
					coords[1] = Math.max(coords[1], this.box.coordsY[0]
							+ extensions[1]);
			}
			// otherwise check yMax
			else if ((this.type & RESTRICT_Y_MAXIMUM) > 0) {
				// Y ceiling is coordsY[1] - extensions[1], handled the same way; without the ratio
				// bit, Math.min clamps y alone.
				if ((this.type & RESTRICT_RATIO) > 0) {
					final int y = this.box.coordsY[1] - extensions[1];
					final boolean isInValid = coords[1] > y;
					if (isInValid) {
						coords[1] = y;
						if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustXRatioByX1Y1(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X1) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustXRatioByX1Y2(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y1) > 0)
							CompositeInteractionUtilities.adjustXRatioByX2Y1(
									box, coords, xToYratio);
						else if ((this.position & POSITION_X2) > 0
								&& (this.position & POSITION_Y2) > 0)
							CompositeInteractionUtilities.adjustXRatioByX2Y2(
									box, coords, xToYratio);
					}
				}
				else
					coords[1] = Math.min(coords[1], this.box.coordsY[1]
							- extensions[1]);
			}
		}
	}
}
