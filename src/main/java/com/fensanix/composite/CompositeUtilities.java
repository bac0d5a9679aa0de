package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.primitive2D.Label2D;

public class CompositeUtilities
{
  private CompositeUtilities()
  {
    // prevent from construction
  }


  /**
   * Finds deepest basecomposite at a given coordinate; no weight is given to primitives 
   * of type Primitive
   * @param pView
   * @param pX
   * @param pY
   * @return
   */
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeView pView, int pX, int pY)
  {
    return CompositeUtilities.findDeepestBaseCompositeAt(pView, pX, pY, false);
  }


  /**
   * Finds deepest basecomposite at a given coordinate; for composites with primitive hits
   * inflate variables are used for weighting those hits; which is important for instance when a primitive
   * in a given composite represents labelhits.
   * @param pView
   * @param pX
   * @param pY
   * @param pIncludePrimitives
   * @return
   */
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeView pView, int pX, int pY,
                               boolean pIncludePrimitives)
  {
    return CompositeUtilities.findDeepestBaseCompositeAt(pView, pX, pY,
                                                         pIncludePrimitives, 0, 0);
  }


  /**
   * Finds deepest basecomposite at a given coordinate. no tolerance is given to coordinates.
   * inflate variables are used for weighting those hits; which is important for instance when a primitive
   * in a given composite represents labelhits. 
   * @param pView
   * @param pX
   * @param pY
   * @param pIncludePrimitives
   * @param pInflateX
   * @param pInflateY
   * @return
   */  
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeView pView, int pX, int pY,
        boolean pIncludePrimitives, int pInflateX, int pInflateY)
  {
    BaseComposite result = null;
    Transform2D viewTransform = pView.getViewTransform(null);
    Transform2D transform = new Transform2D(viewTransform);
    double point[] = { pX, pY };
    // If invert throws, the copy is used as it stands, so the point is mapped by the uninverted
    // view transform; the null check never fails here because the copy was just constructed.
    try { transform.invert(); } catch (MathException e) {}
    if ( transform != null )
      transform.apply(point);
    
    result = findBaseCompositeHit(pView, point, pIncludePrimitives, pInflateX, pInflateY);
    return result;
  }


  /**
   * Finds deepest basecomposite at a given coordinate.no weight is given to primitives 
   * of type Primitive
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @return
   */
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeGroup pCompositeGroup, int pX, int pY)
  {
    return CompositeUtilities.findDeepestBaseCompositeAt(pCompositeGroup, pX, pY, false);
  }

  /**
   * Finds deepest basecomposite at a given coordinate; for composites with primitive hits
   * inflate variables are used for weighting those hits; which is important for instance when a primitive
   * in a given composite represents labelhits.
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @param pIncludePrimitives
   * @return
   */
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeGroup pCompositeGroup, int pX, int pY,
        boolean pIncludePrimitives)
  {
    return CompositeUtilities.findDeepestBaseCompositeAt(pCompositeGroup, pX, pY,
                                                         pIncludePrimitives, 0, 0);
  }


  /**
   * Finds deepest basecomposite at a given coordinate. no tolerance is given to coordinates.
   * inflate variables are used for weighting those hits; which is important for instance when a primitive
   * in a given composite represents labelhits.
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @param pIncludePrimitives
   * @param pInflateX
   * @param pInflateY
   * @return
   */
  public static final BaseComposite
    findDeepestBaseCompositeAt(CompositeGroup pCompositeGroup, int pX, int pY,
                               boolean pIncludePrimitives, int pInflateX, int pInflateY)
  {
    BaseComposite result = null;
	 // take into account the group's local coordinate system..
	 CoordinateSystem ownSystem = pCompositeGroup.getCoordinateSystem();
	    		
	 Boundary bbox = pCompositeGroup.getBoundingBox();
	 // Maps the point from the parent's space into this group's local system, which spans the
	 // group's bounding box, so children's boxes can be compared in their own coordinates.
	 Transform2D transform     = ownSystem.getTransform2D_inverse(bbox.left, bbox.right, 
	    bbox. top, bbox.bottom);
	    		
	 double  point[] = { pX, pY };
    if ( transform != null )
      transform.apply(point);
	 result = findBaseCompositeHit(pCompositeGroup, point, 
        pIncludePrimitives, pInflateX, pInflateY);
	 return result;
  }

  /**
   * Finds deepest composite at a given coordinate; no weight is given to primitives 
   * of type Primitive
   * @param pView
   * @param pX
   * @param pY
   * @return
   */  
  public static final Composite
    findDeepestCompositeAt(CompositeView pView, int pX, int pY)
  {
    Composite result = null;
    Transform2D transform = pView.getViewTransform(null);
    double        point[] = { pX, pY };
    // If invert throws, the view transform itself has still been changed in place by nothing, and
    // the point is mapped by the uninverted transform.
    try { transform.invert(); } catch (MathException e) {}
    if ( transform != null )
      transform.apply(point);
    
    BaseCompositeIterator iterator = pView.getCompositeIterator();
    // Children are checked in iterator order and the first one whose box holds the point wins;
    // later overlapping siblings are never examined.
    while ( iterator.hasNext() && result == null) {
      BaseComposite testcomp = null;
      if ( (testcomp = iterator.next()) instanceof Composite) {
        Composite comp = (Composite)testcomp;
        Boundary  bbox = comp.getBoundingBox();
        // Coordinates are rounded to the nearest integer because Boundary.contains takes ints; 2.5
        // rounds to 3 and -2.5 to -2.
        if (bbox.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) ) {
          // must test subcomposites first.. 
          if ( comp instanceof CompositeGroup ) 
            result = findDeepestCompositeAt( (CompositeGroup)comp, (int)Math.round(point[0]), 
    		                                    (int)Math.round(point[1]) );
          
    		  // A group whose box holds the point but with no child at it is itself the answer.
    		  if ( result == null )
    		    result = comp;
        }
      }
    }
    return result;
  }

  /**
   * Finds deepest composite at a given coordinate for a given composite group
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @return
   */
  public static final Composite
    findDeepestCompositeAt(CompositeGroup pCompositeGroup, int pX, int pY)
  {
    Composite result = null;
    // take into account the group's local coordinate system..
    CoordinateSystem ownSystem = pCompositeGroup.getCoordinateSystem();

    Boundary bbox = pCompositeGroup.getBoundingBox();
    Transform2D transform = ownSystem.getTransform2D_inverse(bbox.left, bbox.right,
        bbox.top, bbox.bottom);

    double  point[] = { pX, pY };
    if ( transform != null )
      transform.apply(point);

    BaseCompositeIterator iterator = pCompositeGroup.getCompositeIterator();
    while ( iterator.hasNext() && result == null) {
      BaseComposite testcomp = null;
      if ( (testcomp = iterator.next()) instanceof Composite) {
        Composite comp = (Composite)testcomp;
        Boundary  bbox1 = comp.getBoundingBox();
        if (bbox1.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) ) {
          // must test subcomposites first..
          if ( comp instanceof CompositeGroup )
            result = findDeepestCompositeAt( (CompositeGroup)comp, (int)Math.round(point[0]),
                                             (int)Math.round(point[1]) );

          if ( result == null )
            result = comp;
        }
      }
    }
    return result;
  }

  /**
   * Finds deepest compositegroup at a given coordinate
   * @param pView
   * @param pX
   * @param pY
   * @return
   */
  public static final CompositeGroup
    findDeepestCompositeGroupAt(CompositeView pView, int pX, int pY)
  {
    CompositeGroup result = null;
    Transform2D transform = pView.getViewTransform(null);
    double        point[] = { pX, pY };
    try { transform.invert(); } catch (MathException e) {}
    if ( transform != null )
      transform.apply(point);
    
    BaseCompositeIterator iterator = pView.getCompositeIterator();
    while ( iterator.hasNext() && result == null) {
      BaseComposite testcomp = null;
      if ( (testcomp = iterator.next()) instanceof CompositeGroup) {
        CompositeGroup comp = (CompositeGroup)testcomp;
        Boundary       bbox = comp.getBoundingBox();
        // The assignment inside the condition stores the deepest nested group; only when it comes
        // back null does the containing group become the result.
        if (bbox.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) 
    		  && (result = findDeepestCompositeGroupAt(comp,  (int)Math.round(point[0]), 
   		                                 (int)Math.round(point[1]) ) ) == null )
      	  result = comp;
      }
    }
    return result;
  }

  /**
   * Finds deepest compositegroup at a given coordinate
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @return
   */ 
  public static final CompositeGroup findDeepestCompositeGroupAt(
      CompositeGroup pCompositeGroup, int pX, int pY)
  {
    CompositeGroup result = null;
	 // take into account the group's local coordinate system..
	 CoordinateSystem ownSystem = pCompositeGroup.getCoordinateSystem();
	    		
	 Boundary bbox = pCompositeGroup.getBoundingBox();
	 Transform2D transform     = ownSystem.getTransform2D_inverse(bbox.left, bbox.right, 
	    bbox. top, bbox.bottom);
	    		
	 double  point[] = { pX, pY };
    if ( transform != null )
      transform.apply(point);
    
    BaseCompositeIterator iterator = pCompositeGroup.getCompositeIterator();
    while ( iterator.hasNext() && result == null) {
      BaseComposite testcomp = null;
      if ( (testcomp = iterator.next()) instanceof CompositeGroup) {
        CompositeGroup comp = (CompositeGroup)testcomp;
        Boundary       bbox1 = comp.getBoundingBox();
        // Same pattern as the view overload: descend first, fall back to this group if no nested
        // group holds the point.
        if (bbox1.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) 
    		  && (result = findDeepestCompositeGroupAt(comp,  (int)Math.round(point[0]), 
   		                                 (int)Math.round(point[1]) ) ) == null )
      	  result = comp;
      }
    }
    return result;
  }

  /**
   * Finds deepest composite at a given coordinate for a given composite group
   * @param pCompositeGroup
   * @param pX
   * @param pY
   * @param pIncludePrimitiveEvents
   * @return
   */
  public static final Composite findDeepestCompositeAt(
	 CompositeGroup pCompositeGroup, int pX, int pY, boolean pIncludePrimitiveEvents
   ) {
	 Composite result = null;
	 // take into account the group's local coordinate system..
	 CoordinateSystem ownSystem = pCompositeGroup.getCoordinateSystem();
	    		
	 Boundary bbox = pCompositeGroup.getBoundingBox();
	 Transform2D transform = ownSystem.getTransform2D_inverse(bbox.left, bbox.right, 
	    bbox. top, bbox.bottom);
	    		
	 double  point[] = { pX, pY };
    if ( transform != null )
      transform.apply(point);
    
	 BaseCompositeIterator iterator = pCompositeGroup.getCompositeIterator();
	 while ( iterator.hasNext() && result == null) {
		BaseComposite testcomp = null;
		if ( (testcomp = iterator.next()) instanceof Composite) {
		  Composite comp = (Composite)testcomp;
		  Boundary  bbox1 = comp.getBoundingBox();
		  if (bbox1.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) ) {
		    // must test subcomposites first..
		    if ( comp instanceof CompositeGroup ) {
		        // if primitive hits are ignored and the scrutinized compositegrp is in
		        // a folded state (fold state 1) no need for further analysis into its contents.
		        // folding is ignored if pIncludePrimitiveEvents is set to true.
			  if ( false == pIncludePrimitiveEvents 
			           && ((CompositeGroup)comp).getFoldState() == 1 )
			   result = (CompositeGroup)comp;
			  else  
			    result = findDeepestCompositeAt( (CompositeGroup)comp, (int)Math.round(point[0]), 
    		                          (int)Math.round(point[1]), pIncludePrimitiveEvents );
		    }
		    if ( result == null )
    		    result = comp;
		  }
		}
	  }
	  return result;
   }

	/**
	 * Finds deepest composite at a given coordinate of the view; folded groups are
	 * not entered unless pIncludePrimitiveEvents is set
	 * @param pView
	 * @param pX
	 * @param pY
	 * @param pIncludePrimitiveEvents
	 * @return
	 */
	public static final Composite 
    findDeepestCompositeAt(CompositeView pView, int pX, int pY,
	      boolean pIncludePrimitiveEvents)
	{
	  Composite result = null;
	  Transform2D transform = pView.getViewTransform(null);
	  double         point[] = { pX, pY };
    try { transform.invert(); } catch (MathException e) {}
	  if ( transform != null )
	    transform.apply(point);
	    
	  BaseCompositeIterator iterator = pView.getCompositeIterator();
	  while ( iterator.hasNext() && result == null) {
	    BaseComposite testcomp = null;
	    if ( (testcomp = iterator.next()) instanceof Composite) {
	      Composite comp = (Composite)testcomp;
		  Boundary  bbox = comp.getBoundingBox();
		  if (bbox.contains( (int)Math.round( point[0] ), (int)Math.round( point[1] ) ) ) {
		    // must test subcomposites first..
		    if ( comp instanceof CompositeGroup ) {
		      // if primitive hits are ignored and the scrutinized compositegrp is in
		      // a folded state (fold state 1) no need for further analysis into its contents
		      if ( false == pIncludePrimitiveEvents
		               && ((CompositeGroup)comp).getFoldState() == 1 )
			   result = (CompositeGroup)comp;
			  else
		        result = findDeepestCompositeAt( (CompositeGroup)comp, (int)Math.round(point[0]), 
					                             (int)Math.round(point[1]), pIncludePrimitiveEvents);
		    }
	        if ( result == null )
	          result = comp;
		  }
		}
	  }
	  return result;
	}

  /**
   * Builds a debug string from known flag bits; bit 0x4 and bits above 0x1000 are not listed.
   * Example: 0x22 gives "drawflags: VIEW_PRIMITIVES | CONTENT_NODES".
   */
  public static final String
    drawflags2String(int pDrawflags)
  {
    StringBuffer sb = new StringBuffer("drawflags: "); 
    if ((pDrawflags & 0x1) != 0) sb.append("VIEW_BACKGROUND | ");
    if ((pDrawflags & 0x2) != 0) sb.append("VIEW_PRIMITIVES | ");
    if ((pDrawflags & 0x8) != 0) sb.append("CONTENT_PRIMITIVES | ");
    if ((pDrawflags & 0x10) != 0) sb.append("CONTENT_SELECTED_PRIMITIVES | ");
    if ((pDrawflags & 0x20) != 0) sb.append("CONTENT_NODES | ");
    if ((pDrawflags & 0x40) != 0) sb.append("CONTENT_EDGES | ");
    if ((pDrawflags & 0x80) != 0) sb.append("CONTENT_SELECTED_NODES | ");
    if ((pDrawflags & 0x100) != 0) sb.append("CONTENT_SELECTED_EDGES | ");
    if ((pDrawflags & 0x200) != 0) sb.append("INTERACTION_CONTEXT | ");
    if ((pDrawflags & 0x400) != 0) sb.append("COMPOSITES_DRAGGED | ");
    if ((pDrawflags & 0x800) != 0) sb.append("INDICATORS | ");
    if ((pDrawflags & 0x1000) != 0) sb.append("CONTENT_PORTS | ");
    // Strips the trailing " | "; for a value with no known bits, only the last space of the prefix
    // is removed, giving "drawflags:".
    if ( sb.length() >= 2 ) {
      if ( sb.charAt( sb.length() - 1 ) == ' ' )
        sb.deleteCharAt(sb.length() - 1);
      if ( sb.charAt( sb.length() - 1 ) == '|' )
        sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * Two methods to see if supplied composite-coordinate-pair hits on the composite.
   */
  public static final boolean
    isHit(Transform2D pViewTransform, BaseComposite pComposite, int pX, int pY)
  {
    return CompositeUtilities.isHit( pViewTransform, pComposite, pX, pY, 0, 0);
  }


  /**
   * Checks if supplied coordinates hit the given composite or line; the inflate values
   * enlarge the area of a line's sign.
   */
  public final static boolean isHit(Transform2D pViewTransform, BaseComposite pComposite, 
                                    int pX, int pY, int pInflateX, int pInflateY)
  {
    boolean isHit = false;
    if ( pComposite instanceof Composite ) 
    {
      Boundary bbox = ((Composite)pComposite).getBoundingBox();
      isHit = bbox.contains(pX,pY);
    }
    else 
      if ( pComposite instanceof CompositeLine )
      {
        CompositeLine line = (CompositeLine)pComposite;
        int           adjustedWeightLimit, 
                      weight = line.getStroke().getWeight();
      
        // calculate weightlimit for hitdetection, which is dependant on scale..
        double xscale = 1.0, yscale = 1.0;
        if ( pViewTransform != null ) {
          // Entries 0 and 4 of the 3x3 matrix are taken as the x and y scale; rotation or shear
          // would make them not pure scales.
          xscale = pViewTransform.getMatrix33D().matrix[0];
          yscale = pViewTransform.getMatrix33D().matrix[4];
        }    
        // Tolerance grows with zoom and stroke weight: at scale 2.0 and weight 3 the limit is
        // round(2.0*4) = 8; it is never below 1.
        adjustedWeightLimit = (int)Math.round( Math.max( xscale, yscale ) * (weight + 1) );
        adjustedWeightLimit = Math.max( 1, adjustedWeightLimit );
      
        Coordinate       coordinates[] = line.getCoordinates();
        Coordinate refCoordinates[] = line.getReferenceCoordinates();
        int                       types[] = line.getSegmentTypes(), 
                                 xcoords[], 
                                 ycoords[];
        if ( types != null )
        {
          // Each segment type i spans coordinates i to i+1, so coordinates must hold at least
          // types.length + 1 entries. The points of all segments so far form one polyline: a
          // straight segment adds its start only and is closed by the next segment's first point.
          ArrayListInt integers_x = new ArrayListInt(16), 
                          integers_y = new ArrayListInt(16);
          for ( int i = 0; i < types.length && !isHit; i++ ) 
          { 
          
            switch ( types[i] ) 
            {	  
              case 0 : 
                // straight line segment
                int startcomp1[] = coordinates[i].components;
                integers_x.add(startcomp1[0]);
                integers_y.add(startcomp1[1]);
   
                // the last segment also adds its end coordinate
                if ( i == types.length-1 ) 
                {
                  int endcomp1[] = coordinates[i+1].components; 
                  integers_x.add(endcomp1[0]);
                  integers_y.add(endcomp1[1]);
                }
                break;	      
              case 1 : 
                // curve segment
                int startcomp[] = coordinates[i].components; 
                // The modulo wraps to the first coordinate, which only matters if i+1 equals the
                // coordinate count.
                int endcomp[] = coordinates[(i+1)%coordinates.length].components;
                
                double xcoordinates[];
                double ycoordinates[];
                
                // refpoints are easy to find no crosses here..              
                int refcomp1[] = refCoordinates[2*i].components;
                int refcomp2[] = refCoordinates[2*i+1].components;          
                xcoordinates = new double[] {startcomp[0],refcomp1[0],refcomp2[0],endcomp[0]};        
                ycoordinates = new double[] {startcomp[1],refcomp1[1],refcomp2[1],endcomp[1]};
                
                // set the stepsize for the segment creation
                double stepsize = 0.33;
                UtilitiesLine.createCubicSegments(xcoordinates,ycoordinates,integers_x,
                    integers_y, 0, stepsize);        
                break;
              case 2 : 
                // NB for hittest of corner we take the same approach as curvetest; 
                // a corner instance defines locally two curves with a half weighting
                // curve1 is start is coordinate0, refcoordinate1, connector is coordinate1
                // curve2 starts from conn, goes to refcoordinate2 and ends at end coordinate2...
            
                // if corner is first coordinate
                if ( i == 0) 
                {
                  int startcomp2[] = coordinates[i].components; 
                  int endcomp2[] = coordinates[i+1].components;
                  int aftercomp2[];
                  // With a first corner that is also the last segment, the point after the end is
                  // mirrored: start (0,0), end (10,4) gives (20,8).
                  if( i < types.length-1 ) 
                  {
                    aftercomp2 = coordinates[i+2].components;
                  }
                  else 
                  {
                    aftercomp2 = new int[2];
                    aftercomp2[0] = endcomp2[0] + ( endcomp2[0] - startcomp2[0] );
                    aftercomp2[1] = endcomp2[1] + ( endcomp2[1] - startcomp2[1] );
                  }
                  
                   // preceding coordinate is guessed to be as far on other side as curve shows... 
                   xcoordinates = new double[] 
                     {startcomp2[0]-(endcomp2[0]-startcomp2[0]),
                      startcomp2[0],endcomp2[0],aftercomp2[0]};      
           
                   ycoordinates = new double[] 
                     {startcomp2[1]-(endcomp2[1]-startcomp2[1]),
                      startcomp2[1],endcomp2[1],aftercomp2[1]}; 
                  // set the stepsize for the segment creation
                  stepsize = 0.33;
                  // Mode 1 here, unlike 0 for Bezier curves, treats the four points as a spline
                  // passing through the middle pair.
                  UtilitiesLine.createCubicSegments(xcoordinates,ycoordinates,integers_x,
                      integers_y, 1, stepsize);
                }
                // if corner is last coordinate i.e. types.length-1
                else if( i == types.length-1 ) 
                {
                  int beforecompl3[] = coordinates[i-1].components;
                  int startcomp3[]   = coordinates[i].components;     
                  int endcomp3[]     = coordinates[i+1].components;
                  
                  // following coordinate is guessed to be as far on other side as curve shows...
                  xcoordinates = new double[]
                    {beforecompl3[0],
                     startcomp3[0],
                     endcomp3[0],
                     endcomp3[0]+(endcomp3[0]-startcomp3[0])};
                     
                  ycoordinates = new double[]
                    {beforecompl3[1],
                     startcomp3[1], 
                     endcomp3[1],
                     endcomp3[1]+(endcomp3[1]-startcomp3[1])};
                    
                  // set the stepsize for the segment creation
                  stepsize = 0.33;
                  UtilitiesLine.createCubicSegments(xcoordinates,ycoordinates,integers_x,
                      integers_y, 1, stepsize);
                }    
                else 
                {          
                  // corner is neither first nor last coordinate
                  int beforecompl4[] = coordinates[i-1].components;
                  int startcomp4[] = coordinates[i].components;            
                  int endcomp4[] = coordinates[i+1].components;
                  // An inner corner needs coordinates i+2, so it must not be the last segment;
                  // that case is handled above.
                  int after3rdcomp4[] = coordinates[i+2].components;         
                  xcoordinates = new double[]
                    {beforecompl4[0],startcomp4[0],endcomp4[0],after3rdcomp4[0]};
                  
                  ycoordinates = new double[]
                    {beforecompl4[1],startcomp4[1],endcomp4[1],after3rdcomp4[1]};            
                  // set the stepsize for the segment creation
                  stepsize = 0.33;
                  UtilitiesLine.createCubicSegments(xcoordinates,ycoordinates,integers_x,
                      integers_y, 1, stepsize);
                }
                break; 
              default :
                break;
            }// end switch ...
         
            xcoords = new int[integers_x.size()]; 
            ycoords = new int[integers_y.size()];
            integers_x.toArray(xcoords);
            integers_y.toArray(ycoords);      
          
            // Consecutive collected points form the polyline tested against the tolerance; fewer
            // than two points test nothing.
            for ( int t = 0; t < xcoords.length - 1; t++ ) 
            {          
              // test hit on segment
              if ( UtilitiesLine.hits(xcoords[t], ycoords[t], xcoords[t+1], ycoords[t+1], 
                  pX, pY, adjustedWeightLimit) ) 
              {
                isHit = true;  
                break;
              }
            }
          }  
        }
        else 
        {        
          // Without segment types the coordinates are treated as a plain polyline.
          for ( int i = 0; i < coordinates.length-1; i++ ) 
          { 
            int start[] = coordinates[i].components;
            int end[]   = coordinates[i+1].components;
            if ( UtilitiesLine.hits(start[0], start[1], end[0], end[1], pX, pY, 
                adjustedWeightLimit ) )
            {
              isHit = true;
              break;
            }
          }
        }
          
        if ( !isHit && line.isSignVisible() ) 
        {
          Coordinate sign = line.getSign().getLocation();
          Size size = line.getSign().getSize();  
          Boundary signbbox = new Boundary(sign.getX(), sign.getY(), 
                                           sign.getX() + size.extensions[0], 
                                           sign.getY() + size.extensions[1]);
          // Only right and bottom are enlarged by the inflate values, so the sign's label area
          // grows away from its location.
          BBoxOperations.resizeBoundingBox(signbbox,0,0,pInflateX,pInflateY);
          isHit = signbbox.contains(pX,pY);
          if ( !isHit )
          {
            // Restricted to Label2D primitives of the sign.
            isHit = CompositeUtilities.isPrimitiveHit( line.getSign(), pX, pY, Label2D.class, pInflateX, pInflateY );
          }
        }
      }    
    return isHit;
  }
 
  /**
   * Checks if supplied coordinates hit on some primitive(s) of given composite instance  
   */  
  public final static boolean isPrimitiveHit(BaseComposite pComposite, int pX, int pY, 
                                             Class pClass )
  {
    return CompositeUtilities.isPrimitiveHit(pComposite, pX, pY, pClass, 0, 0);
  }
  
  /**
   * Checks if supplied coordinates hit on some primitive(s) of given composite instance. 
   * Tolerances can be given to adjust the area in which a primitive can be hit.
   */  
  public final static boolean isPrimitiveHit(BaseComposite pComposite, int pX, int pY, 
						       Class pClass, int pInflateX, int pInflateY)
  {
    boolean isHit = false; 
	  Boundary        bbox = pComposite.getBoundingBox();
	  // For a non-Composite such as a line sign, primitives are offset by its box's top-left
	  // corner.
	  Transform2D transform = Transform2D.createTranslation(bbox.left, bbox.top);

	  if (pComposite instanceof Composite ) 
    {
		Composite group = (Composite)pComposite;
		// Composites use their coordinate system transform instead, so primitive boxes land in the
		// caller's space.
		transform = group.getCoordinateSytemTransform(1);
	  } 
	  // else is labelprimitive of a line.. just test the primitives
   
	  PrimitiveIterator primitives = pComposite.getPrimitiveIterator();
	  while ( primitives.hasNext() ) 
    {
		Primitive primitive = primitives.next();
		// A null class tests every primitive.
		if ( pClass != null && (false == pClass.isAssignableFrom( primitive.getClass())) )
		  continue;
		Boundary pBbox = primitive.getBoundingBox();
		CompositeBBoxOperations.transform(transform,pBbox);
		if (primitive instanceof Label2D)
	 	{
	      // Only labels get the inflate tolerance, enlarging their right and bottom edges.
	      BBoxOperations.resizeBoundingBox(pBbox,0,0,pInflateX,pInflateY);
	    }
	  	  	    
		if ( pBbox.contains( pX,pY ) ) 
        {
		  isHit = true;
		  break;
		}
	  }
      return isHit;
  }	 

  
  private final static BaseComposite findBaseCompositeHit(
      BaseCompositeContainer pContainer, double[] pPoint, boolean pIncludePrimitives,
      int pInflateX, int pInflateY)
  {
    BaseComposite result = null;
    BaseCompositeIterator iterator = pContainer.getCompositeIterator();
    
    while ( iterator.hasNext() && result == null) {
      BaseComposite testcomp = null;
      if ( (testcomp = iterator.next()) instanceof Composite)
      {
        Composite comp = (Composite)testcomp;
        Boundary  bbox = comp.getBoundingBox();
        // to avoid all primitive tests for each composite, test the simple BBox first
        boolean isHit = bbox.contains((int)Math.round( pPoint[0] ), 
                                      (int)Math.round( pPoint[1])) ;

        // Primitives can lie outside a composite's box, so they are checked when the box misses.
        if ( !isHit && pIncludePrimitives )
        {
          // test the contained primitives..
          isHit = CompositeUtilities
                    .isPrimitiveHit(testcomp,
                                    (int)Math.round( pPoint[0]), 
                                    (int)Math.round( pPoint[1]), null,pInflateX, pInflateY);
        }
        
        // must test subcomposites first..
        if ( isHit || (pIncludePrimitives && comp instanceof CompositeGroup) )
        {
          if ( comp instanceof CompositeGroup )
          {
            result = findDeepestBaseCompositeAt( (CompositeGroup)comp, 
                                                 (int)Math.round( pPoint[0]), 
                                                 (int)Math.round( pPoint[1]), 
                                                 pIncludePrimitives, 
                                                 pInflateX, pInflateY);
          }
          if ( isHit && result == null )
    		  result = comp;
        }
      }
      // do a hit test for supplied lines..
      else 
        if ( testcomp instanceof CompositeLine ) 
        {
          CompositeLine compLine = (CompositeLine)testcomp;
          Coordinate          coords[] = compLine.getCoordinates( );
          double              line_points[] = new double[4];
          
          for ( int t = 0; t < coords.length - 1; t++ )
          { 
            line_points[0] = coords[t].components[0];
            line_points[1] = coords[t].components[1];
            line_points[2] = coords[t+1].components[0];
            line_points[3] = coords[t+1].components[1];
            // Segment ends are in the container's units, as the point is; the point is
            // truncated, not rounded, and the tolerance is a fixed 2.
            if ( UtilitiesLine.hits(line_points[0], line_points[1], 
                line_points[2], line_points[3], (int)pPoint[0], 
                (int)pPoint[1], 2 ) )
            { 
              result = compLine;
              break;
            }
          }
        
          if ( result == null && compLine.isSignVisible() ) {
            Boundary signbbox = compLine.getSign().getBoundingBox();
            if (signbbox.contains((int)Math.round( pPoint[0] ), 
                                  (int)Math.round( pPoint[1] )) || 
                ( pIncludePrimitives && 
                    CompositeUtilities.isPrimitiveHit(compLine.getSign(), 
                                                      (int)Math.round( pPoint[0]),
                                                      (int)Math.round( pPoint[1]), 
                                                      null, pInflateX, pInflateY))) 
            { 
              result = compLine;
            }
          }
        }
    }
    return result;
  }

  /**
   * Creates a composite from the named geometry descriptor and applies the named style.
   * @param pGeometryName
   * @param pStyleName
   * @return the composite, or null if one of the descriptors is unknown or can't be applied
   */
  public final static Composite createCompositeByDescriptorName(String pGeometryName, 
      String pStyleName)
  {
    Composite composite = null;
    try 
    {
      CompositeFactory factory = CompositeFactory.newInstance(); 
      GeometryDescriptor geoDesc = GeometryPool.get(pGeometryName);
      
      StyleDescriptor styleDesc = StylePool.get(pStyleName);
      
      // Both lookups run before either result is checked; an unknown name gives null with no
      // composite built.
      if ( geoDesc == null ) {
        return null;
      }
          
      if ( styleDesc == null ) {
        return null;
      }
          
      composite = factory.newComposite(geoDesc);
      
      // Events are switched off on the composite and its primitives while the style and layout
      // change many attributes at once.
      composite.disableAttributableEvents();
      PrimitiveIterator iterator = composite.getPrimitiveIterator();
      while ( iterator.hasNext()) {
	    Primitive primitive = iterator.next();
	    primitive.disableAttributableEvents();
      }
          
      composite.applyStyle(styleDesc);
      
      CoordinateSystem system = composite.getCoordinateSystem();
      // Lays out at the origin with the size set by the coordinate system's scale ranges, rounded
      // to ints.
      composite.layout(0, 0, (int)Math.round(system.getScaleRange(0)), 
          (int)Math.round(system.getScaleRange(1))); 
    } 
    catch ( GeometryNotSupportedException gne ) { return null; }
    catch ( StyleNotApplicableException sna ) { return null; }
    finally {
      // Events are switched back on in every path, including when a geometry or style exception is
      // caught; null is then returned instead of the partly set up composite.
      if ( composite != null ) {
        PrimitiveIterator iterator = composite.getPrimitiveIterator();
        while ( iterator.hasNext()) {
	      Primitive primitive = iterator.next();
	      primitive.enableAttributableEvents();
        }
        composite.enableAttributableEvents();
      }
    }
    return composite;
  }
  
  
  /**
   * Creates a composite line, applies the named geometry descriptor and the named style.
   * @param pGeometryName
   * @param pStyleName
   * @return the line, or null if one of the descriptors is unknown or can't be applied
   */
  public final static CompositeLine createCompositeLineByDescriptorName(
      String pGeometryName, String pStyleName)
  {
    CompositeLine compositeLine = null;
    try 
    {
      CompositeFactory factory = CompositeFactory.newInstance(); 
      GeometryDescriptor geoDesc = GeometryPool.get(pGeometryName);
      
      StyleDescriptor styleDesc = StylePool.get(pStyleName);
      
      if ( geoDesc == null ) {
        return null;
      }
          
      if ( styleDesc == null ) {
        return null;
      }
          
      compositeLine = factory.newCompositeLine();
      // Geometry is applied before events are disabled, so its changes may fire events; only
      // styling is muted.
      compositeLine.applyGeometry(geoDesc);
      
      compositeLine.disableAttributableEvents();
      PrimitiveIterator iterator = compositeLine.getPrimitiveIterator();
      while ( iterator.hasNext()) {
	    Primitive primitive = iterator.next();
	    primitive.disableAttributableEvents();
      }
          
      compositeLine.applyStyle(styleDesc);
    } 
    catch ( GeometryNotSupportedException gne ) { return null; }
    catch ( StyleNotApplicableException sna ) { return null; }
    finally {
      // Events are re-enabled on any line built; after a caught exception null is returned.
      if ( compositeLine != null ) {
        PrimitiveIterator iterator = compositeLine.getPrimitiveIterator();
        while ( iterator.hasNext()) {
	      Primitive primitive = iterator.next();
	      primitive.enableAttributableEvents();
        }
        compositeLine.enableAttributableEvents();
      }
    }
    
    return compositeLine;
  }

}
