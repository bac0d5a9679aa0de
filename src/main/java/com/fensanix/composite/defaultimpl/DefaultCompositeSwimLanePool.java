package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Default implementation of a CompositeSwimLanePool.
 *
 */
class DefaultCompositeSwimLanePool extends DefaultCompositeGroup implements CompositeSwimLanePool
{
	/**
	 * The swim lane pool will have a background rect that shows the shape of the Composite.
	 */
	private Rect2D background;
	/**
	 * The swim lane pool will have a label.
	 */
	private Label2D titleLabel;
	/**
	 * denotes whether the title is visible or not.
	 */
	private boolean titleVisible = true;
	/**
	 * determines the position of the label.
	 */
	private int labelPosition;
	/**
	 * determines the adjustment of the label.
	 */
	private int labelAdjustment;
	
	/**
	 * determines the minimum Composite extension.
	 */
	private int minimumSwimLaneLength;

	/**
	 * denotes whether this CompositeSwimLanePool is controlling the indexes of its swim lanes automatically
	 */
	private boolean automaticSwimLaneIndexing = true;

	/**
	 * denotes whether this CompositeSwimLanePool is controlling its location and bounding boxes automatically
	 */	
	private boolean automaticSwimLaneLayouting = true;

	/**
	 * Constructor.
	 * @param coordSystem the coordinate system of this Composite
	 */
	public DefaultCompositeSwimLanePool(CoordinateSystem coordSystem)
	{
		// Every constructor clears the two lowest bits of bbox_adjustment_mode after the
		// superclass constructor, so whatever the superclass put there is overridden.
		super(coordSystem);
		
		//turn off the adjustments
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(1);
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(2);		
		
		// initPrimitives creates background and titleLabel; updateBackgroundBounds and
		// positionTitleLabel use both, so they must run after it.
		initPrimitives();
		updateBackgroundBounds();
		positionTitleLabel();
	}
	
	/**
	 * Constructor with a geometry descriptor.
	 * @param geom a GeometryDescriptor
	 * @throws GeometryNotSupportedException
	 */
	public DefaultCompositeSwimLanePool(GeometryDescriptor geom) throws GeometryNotSupportedException
	{
		super(geom);

		//turn off the adjustments
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(1);
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(2);		
		
		initPrimitives();
		updateBackgroundBounds();
		positionTitleLabel();
	}
	/**
	 * Creates a pool that takes over the constraint registry of the given group.
	 * @param composite the group whose constraint registry is copied
	 */
	public DefaultCompositeSwimLanePool(CompositeGroup composite)
	{
		super();
		
		//turn off the adjustments
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(1);
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(2);		
			
		// The constraint registry is copied before the primitives are built.
		internalDeepCopyConstraintRegistry(composite);
		initPrimitives();
		updateBackgroundBounds();
		positionTitleLabel();
	}

	/**
	 * Copy constructor.
	 * @param pool the swim lane pool to copy.
	 */
	public DefaultCompositeSwimLanePool(CompositeSwimLanePool pool)
	{
		this(pool, true);
	}

	/**
	 * Copy constructor.
	 * @param pool the swim lane pool to copy.
	 */
	public DefaultCompositeSwimLanePool(CompositeSwimLanePool pool, boolean deep)
	{
		super(pool, deep);
		
		//turn off the adjustments
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(1);
		this.bbox_adjustment_mode = bbox_adjustment_mode & ~(2);		
		
		internalDeepCopyConstraintRegistry(pool);
		// the fresh background and title replace the primitive copies made by super(pool, deep)
		primitives.clear();
		initPrimitives();
		
		// initPrimitives has just set a default paint on the new background, so the source pool's
		// stroke and paint are applied afterwards.
		background.setStroke(pool.getBackgroundStroke());
		background.setPaint(pool.getBackgroundPaint());
		labelPosition = pool.getLabelPosition();
		labelAdjustment = pool.getLabelAdjustment();
		titleLabel.setStroke(pool.getLabelStroke());
		titleLabel.setPaint(pool.getLabelPaint());
		titleLabel.setFontFormat(pool.getLabelFont());
		titleLabel.setText(pool.getLabelText());
		setTitleVisible(pool.isTitleVisible());
		updateBackgroundBounds();
		positionTitleLabel();
	}

	/**
	 * Returns the background stroke.
	 * @return the background stroke
	 */
	public StrokeFormat getBackgroundStroke()
	{
		return background.getStroke();
	}

	/**
	 * Sets the background stroke.
	 * @param stroke the background stroke.
	 */
	public void setBackgroundStroke(StrokeFormat stroke)
	{
		background.setStroke(stroke);
	}

	/**
	 * Returns the background paint.
	 * @return the background paint.
	 */
	public PaintFormat getBackgroundPaint()
	{
		return background.getPaint();
	}

	/**
	 * Sets the background paint.
	 * @param paint the background paint.
	 */
	public void setBackgroundPaint(PaintFormat paint)
	{
		background.setPaint(paint);
	}

	/**
	 * Returns whether the label is visible.
	 * @return <code>true</code> when the label is visible.
	 */
	public boolean isTitleVisible()
	{
		return titleVisible;
	}
	
	/**
	 * Set the visibility or the pool title.
	 * @param visible <code>true</code> when the label should be visible.
	 */
	public void setTitleVisible(boolean visible)
	{
		titleVisible = visible;
		// The title label is put into the primitives only while visible and taken out when hidden;
		// the background bounds are refreshed either way.
		if(titleVisible) {
			if(!primitives.contains(titleLabel))
				primitives.add(titleLabel);
		} else
			primitives.remove(titleLabel);
		
		updateBackgroundBounds();
	}

	/**
	 * Returns the label position.
	 * @return the label position.
	 */
	public int getLabelPosition()
	{
		return labelPosition;
	}

	/**
	 * Sets the label position.
	 * @param position the label position.
	 */
	public void setLabelPosition(int position)
	{
		labelPosition = position;
		positionTitleLabel();
	}

	/**
	 * Returns the label adjustment.
	 * @return the label adjustment.
	 */
	public int getLabelAdjustment()
	{
		return labelAdjustment;
	}

	/**
	 * Sets the label adjustment.
	 * @param adjustment the label adjustment.
	 */
	public void setLabelAdjustment(int adjustment)
	{
		labelAdjustment = adjustment;
		positionTitleLabel();
	}

	/**
	 * Returns the label stroke.
	 * @return the label stroke.
	 */
	public StrokeFormat getLabelStroke()
	{
		return titleLabel.getStroke();
	}

	/**
	 * Sets the label stroke.
	 * @param stroke the label stroke.
	 */
	public void setLabelStroke(StrokeFormat stroke)
	{
		titleLabel.setStroke(stroke);
	}

	/**
	 * Returns the label paint.
	 * @return the label paint.
	 */
	public PaintFormat getLabelPaint()
	{
		return titleLabel.getPaint();
	}

	/**
	 * Sets the label paint.
	 * @param paint the label paint.
	 */
	public void setLabelPaint(PaintFormat paint)
	{
		titleLabel.setPaint(paint);
	}

	/**
	 * Returns the label font.
	 * @return the label font.
	 */
	public FontFormat getLabelFont()
	{
		return titleLabel.getFont();
	}

	/**
	 * Sets the label font.
	 * @param font the label font.
	 */
	public void setLabelFont(FontFormat font)
	{
		titleLabel.setFontFormat(font);
	}

	/**
	 * Returns the label text.
	 * @return the label text.
	 */
	public String getLabelText()
	{
		return titleLabel.getText();
	}

	/**
	 * Sets the label text.
	 * @param text the label text.
	 */
	public void setLabelText(String text)
	{
		titleLabel.setText(text);
	}

	/**
	 * Returns the minimum swim lane length.
	 * @return the minimum swim lane length.
	 */
	public int getMinimumSwimLaneLength()
	{
		return minimumSwimLaneLength;
	}

	/**
	 * Sets the minimum swim lane length.
	 * @param minimumSwimLaneLength - the length to set
	 */
	public void setMinimumSwimLaneLength(int minimumSwimLaneLength)
	{
		this.minimumSwimLaneLength = minimumSwimLaneLength;
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLaneCount()
	 */
	public int getSwimLaneCount()
	{
		// Counts only swim lanes with a lane index of 0 or more, as collectSwimLanes excludes
		// negative indexes.
		return collectSwimLanes().size();
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLane(int)
	 */
	public CompositeSwimLane getSwimLane(int index)
	{
		// Linear search; the first lane with a matching index wins, and null is returned when none
		// matches or the index is negative.
		for (Iterator iter = collectSwimLanes().iterator(); iter.hasNext();)
		{
			CompositeSwimLane swimlane = (CompositeSwimLane)iter.next();
			if(swimlane.getLaneIndex() == index)
				return swimlane;
		}
		return null;
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#getSwimLanes()
	 */
	public Collection getSwimLanes()
	{
		// Read-only view over a freshly collected list, so it does not follow later additions or
		// removals.
		return Collections.unmodifiableCollection(collectSwimLanes());
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#isAutomaticSwimLaneIndexing()
	 */
	public boolean isAutomaticSwimLaneIndexing()
	{
		return automaticSwimLaneIndexing;
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#setAutomaticSwimLaneIndexing(boolean)
	 */
	public void setAutomaticSwimLaneIndexing(boolean on)
	{
		automaticSwimLaneIndexing = on;
		// Switching on reindexes at once; switching off keeps the current indexes.
		if(automaticSwimLaneIndexing)
			indexSwimLanes();
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#isAutomaticSwimLaneLayouting()
	 */
	public boolean isAutomaticSwimLaneLayouting()
	{
		return automaticSwimLaneLayouting;
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#setAutomaticSwimLaneLayouting(boolean)
	 */
	public void setAutomaticSwimLaneLayouting(boolean on)
	{
		this.automaticSwimLaneLayouting = on;
		// Switching on lays the lanes out at once; switching off leaves them where they are.
		if(automaticSwimLaneLayouting)
			layoutLanes();
	}

	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#reIndexSwimLanes()
	 */
	public void reIndexSwimLanes()
	{
		indexSwimLanes();
	}
	
	/**
	 * @see com.fensanix.composite.CompositeSwimLanePool#layoutSwimLanes()
	 */
	public void layoutSwimLanes()
	{
		layoutLanes();
	}

	public void adjustBoundingBoxToContent()
	{
		//before adjusting the bbox to its children we need to adjust them 
		//to the bbox; this has to happen without adjusting our bbox afterwards
		if(!interactionContext.isInteractionStarted())
		{
			// Only size adjustment modes 2 and 3 reindex and relayout the lanes, and never while
			// an interaction is in progress. Indexing comes first because layoutLanes stacks the
			// lanes by index.
			switch(sizeadjustment)
			{
				case 2:
				case 3:
				{
						if(automaticSwimLaneIndexing)
							indexSwimLanes();
						if(automaticSwimLaneLayouting)
							layoutLanes();
					break;
				}
			}
		}

		// The superclass then fits the bounding box to the lanes as already placed above.
		super.adjustBoundingBoxToContent();
		
		if(!interactionContext.isInteractionStarted())
		{
			// the background and title follow the coordinate system, which grows with the lanes
			updateBackgroundBounds();
			positionTitleLabel();
		}
	}

	/**
	 * @see com.fensanix.composite.CompositeGroup#addComposite(com.fensanix.composite.BaseComposite)
	 */
	public void addComposite(BaseComposite composite)
	{
		super.addComposite(composite);
	}
	
	/**
	 * @see com.fensanix.composite.CompositeGroup#removeComposite(com.fensanix.composite.BaseComposite)
	 */
	public void removeComposite(BaseComposite composite)
	{
		super.removeComposite(composite);
	}

	/**
	 * @see com.fensanix.composite.CompositeGroup#setComposites(java.util.List)
	 */
	public void setComposites(List composites)
	{
		super.setComposites(composites);
	}
	
	/**
	 * @see com.fensanix.composite.Composite#deepCopy()
	 */
	public Composite deepCopy()
	{
		return new DefaultCompositeSwimLanePool(this, true);
	}

	/**
	 * @see com.fensanix.composite.CompositeGroup#deepCopy(boolean)
	 */
	public CompositeGroup deepCopy(boolean duplicate_id)
	{
		return new DefaultCompositeSwimLanePool(this, duplicate_id);
	}

	/**
	 * @throws DynamicException 
	 * @see com.fensanix.graphics.PrimitiveSet#addPrimitive(com.fensanix.graphics.Primitive)
	 */
	public void addPrimitive(Primitive p)
	{
		// The primitive set is fixed to the background and the title label created in
		// initPrimitives.
		throw new DynamicException("CompositeSwimLanePool doesn't support adding of Primitives");
	}
	/**
	 * @throws DynamicException 
	 * @see com.fensanix.graphics.PrimitiveSet#removePrimitive(com.fensanix.graphics.Primitive)
	 */
	public void removePrimitive(Primitive p)
	{
		throw new DynamicException("since CompositeSwimLanePool doesn't support adding of Primitives they cannot be removed");
	}

	/**
	 * @see com.fensanix.composite.defaultimpl.DefaultCompositeGroup#stopActionAt(com.fensanix.graphics.interaction.InteractionInfo)
	 */
	public int stopActionAt(InteractionInfo info)
	{
		int interrupts = super.stopActionAt(info);
		return interrupts;
	}

	/**
	 * @see com.fensanix.composite.defaultimpl.DefaultCompositeGroup#actAt(com.fensanix.graphics.interaction.InteractionInfo)
	 */
	public int actAt(InteractionInfo info)
	{
		int interrupts = super.actAt(info);
		return interrupts;
	}

	/**
	 * Indexes all the swim lanes we contain according to their current location. 
	 */
	private final void indexSwimLanes()
	{
		// Lanes are numbered in the order of the location-sorted hierarchy; only swim lanes are
		// counted, so the indexes run 0..n-1 without gaps.
		CompositeHierarchy hierarchy = CompositeHierarchyUtilities.buildLeveledHierarchy(this,1,1);
		CompositeHierarchyUtilities.sortHierarchyToLocation(hierarchy,2,true);
		int index = 0;
		for (CompositeHierarchyIterator hit = hierarchy.iterator(); hit.hasNext();)
		{
			CompositeHierarchyPath path = hit.next();
			BaseComposite composite = path.getLastPathComposite();
			if(composite instanceof CompositeSwimLane)
			{
				CompositeSwimLane lane = (CompositeSwimLane)composite;
				lane.setLaneIndex(index);
				index++;
			}
		}
	}
	
	/**
	 * Layouts all the children of this Composite Pool.
	 * <br>
	 * First we find the largest width of the lanes.
	 * We set the lane length to that width and stack the lanes in the order of their indexes.
	 */
	private final void layoutLanes()
	{
		Collection lanes = collectSwimLanes();
		double[] extents = computeLaneExtents(lanes);
		
        // Lanes are stacked from the minimum corner of the coordinate system.
        double x = coordSystem.getScaleMinimum(0);
        double y = coordSystem.getScaleMinimum(1);
        
		//put the lanes back to their respective locations
		double main_offset = y;
		// If two lanes share an index, the later one replaces the earlier here, and only that one
		// is laid out.
		HashMap index2lane = new HashMap();
		int maxindex= -1;
        for (Iterator iter = lanes.iterator(); iter.hasNext();)
		{
			CompositeSwimLane swimlane = (CompositeSwimLane)iter.next();
			index2lane.put(new Integer(swimlane.getLaneIndex()),swimlane);
			maxindex = Math.max(maxindex,swimlane.getLaneIndex());
		}

        // Missing indexes are skipped without leaving space. Example: lanes with indexes 0 and 2
        // and heights 100 and 50, starting at y 0, get y 0..100 and y 100..150.
        for (int index = 0; index < maxindex+1; index++)
		{
			CompositeSwimLane swimlane = (CompositeSwimLane)index2lane.get(new Integer(index));
			if(swimlane == null)
				continue;
			Size swim_lane_size = swimlane.getSize();
			
			// Every lane gets the same length, the horizontal extent computed for all lanes.
			double length = extents[0];
            // A lane is never made shorter than its lane weight, nor shorter than its current
            // height.
            int height = Math.max(swimlane.getLaneWeight(),swim_lane_size.extensions[1]);
			
            int sx1 = (int)Math.round(x);
            int sy1 = (int)Math.round(main_offset);
            int sx2 = (int)Math.round(x+length);
            int sy2 = (int)Math.round(main_offset+height);
            
            swimlane.layout(sx1,sy1,sx2,sy2);
            swimlane.adjustGeometry();
            
            // The next lane starts where this one ends, so lanes touch without gaps.
            main_offset += height;
		}

	}
	
	/**
	 * Collects all the CompositeSwimLanes that we have in one Collection and returns them.
	 * @return a Collection containing CompositeSwimLanes
	 */
	private final Collection collectSwimLanes()
    {
		// Lanes with a negative index are left out and so are neither counted, found by index nor
		// laid out.
		ArrayList swimlanes = new ArrayList(compositesAdded.size());
		for (int i = 0; i < compositesAdded.size(); i++)
        {
	        BaseComposite composite = ((BaseComposite)compositesAdded.get(i));
	        if(composite instanceof CompositeSwimLane)
	        {
				CompositeSwimLane swimlane = (CompositeSwimLane)composite;
				if(swimlane.getLaneIndex() >= 0)
					swimlanes.add(swimlane);
	        }
        }
        return swimlanes;
    }

    
	/**
	 * Collects the extents of the composites for a Collection of Lanes.
	 * @param lanes a Collection containing swimlanes.
	 * @return an double array containing the extents; double[0] contains the horizontal extent, double[1] the vertical extent
	 */
	private final double[] computeLaneExtents(Collection lanes)
{
    //compute extents
    double[] extents = {Double.MIN_VALUE,Double.MIN_VALUE};
	// Only lanes holding at least one composite take part in the horizontal extent; empty lanes do
	// not widen the pool.
	for (Iterator iter = lanes.iterator(); iter.hasNext();)
	{
		CompositeSwimLane swimlane = (CompositeSwimLane)iter.next();
		Size swim_lane_size = swimlane.getSize();
		//is there a composite in this lane?
		if(swimlane.getCompositeCount() >= 1)
			extents[0] = Math.max(extents[0],swim_lane_size.extensions[0]);
		extents[1] = Math.min(extents[1],swim_lane_size.extensions[1]);
	}
	// minimumSwimLaneLength acts as a lower bound on the common lane length.
	extents[0] = Math.max(extents[0],minimumSwimLaneLength);
	if(extents[0] == Double.MIN_VALUE)
		extents[0] = coordSystem.getScaleRange(0);
	if(extents[1] == Double.MIN_VALUE)
		extents[1] = 0;
	
	return extents;

}

	/**
	 * Initialise the primitives of this object.
	 */
	private final void initPrimitives()
	{
		// The background spans the whole coordinate system from its minimum to its maximum corner.
		background = new Rect2D(
			(int)Math.round(coordSystem.getScaleMinimum(0)),
			(int)Math.round(coordSystem.getScaleMinimum(1)),
			(int)Math.round(coordSystem.getScaleMaximum(0)),
			(int)Math.round(coordSystem.getScaleMaximum(1)));
		
		try
		{
			// If parsing fails, the background keeps the paint it had and construction goes on.
			background.setPaint(FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(0,-1,0xFF000000,0,0,50,false)));
		}
		catch (PaintFormatParseException ppfpe) { /**leave empty*/ }

		AttributeFactory factory = AttributeFactory.newInstance();
		try
		{
			//setting geomhints for our dynamic width		
			AttributeSet geomhints = factory.newAttributeSet();
			// These hints tie the four corners of the rectangle to the coordinate system's minimum
			// and maximum, so the background follows changes of its extent.
			geomhints.add(factory.newAttribute("LocationAdjustmentX1","AlignToCoordSystemXMin"));
			geomhints.add(factory.newAttribute("LocationAdjustmentY1","AlignToCoordSystemYMin"));
			geomhints.add(factory.newAttribute("LocationAdjustmentX2","AlignToCoordSystemXMax"));
			geomhints.add(factory.newAttribute("LocationAdjustmentY2","AlignToCoordSystemYMax"));
			background.addInfoValue("GeometryHints",geomhints);
	
		}
		catch (IllegalNameException ine) { ine.printStackTrace(); }
		catch (IllegalValueException ive) { ive.printStackTrace(); }
		catch(ConstraintViolationException cve) { cve.printStackTrace(); }
		catch(IllegalAttributeException iae) { iae.printStackTrace(); }

		// Resets both values; copy constructors restore them afterwards.
		labelPosition = 0;
		labelAdjustment = 0;		
		
		// The title label is a fixed 800 by 100 box placed at the minimum corner of the coordinate
		// system.
		int width = 800;
		int height = 100;
		titleLabel = new Label2D(
					(int)Math.round(coordSystem.getScaleMinimum(0)),
					(int)Math.round(coordSystem.getScaleMinimum(1)),
					(int)Math.round(coordSystem.getScaleMinimum(0))+width,
					(int)Math.round(coordSystem.getScaleMinimum(1))+height);

		titleLabel.setStroke(StrokeFormat.NULL_STROKE_FORMAT);
		titleLabel.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
		try
		{
			// If the font cannot be parsed, the error is printed and the label keeps its former
			// font.
			titleLabel.setFontFormat(FormatPool.parseFontFormat(FontFormat.getCanonicalDescription(90,700,"Arial",0xFF000000,false,false,false)));
		}
		catch (FontFormatParseException e)
		{
			System.err.println(e);
		}
		titleLabel.setVerticalAlignment(0);
		titleLabel.setHorizontalAlignment(1);
		titleLabel.setText("");
		
		// The background goes into the primitives before the label.
		primitives.add(background);
		primitives.add(titleLabel);
	}
	
	/**
	 * Takes the label position and puts it at the correct location, its text aligned by the
	 * label adjustment.
	 */
	private final void positionTitleLabel()
	{
		int x1;
		int y1;
		int x2;
		int y2;
		int width = 800;
		int height = 100;
		// Position 0 is top, 1 bottom, and 2 a strip the full height of the coordinate system. Any
		// other value is treated like top. The width is always 800.
		switch(labelPosition)
		{
			case 0: //top
			{
				x1 = (int)Math.round(coordSystem.getScaleMinimum(0));
				y1 = (int)Math.round(coordSystem.getScaleMinimum(1));
				x2 = ((int)Math.round(coordSystem.getScaleMinimum(0))+width);
				y2 = ((int)Math.round(coordSystem.getScaleMinimum(1))+height);
				break;
			}
			case 1: //bottom
			{
				x1 = (int)Math.round(coordSystem.getScaleMinimum(0));
				// Example: a y scale from 0 to 1000 gives the label y 900 to 1000.
				y1 = (int)Math.round(coordSystem.getScaleMaximum(1))-height;
				x2 = ((int)Math.round(coordSystem.getScaleMinimum(0))+width);
				y2 = ((int)Math.round(coordSystem.getScaleMaximum(1)));
				break;
			}
			case 2: //vertical
			{
				x1 = (int)Math.round(coordSystem.getScaleMinimum(0));
				y1 = (int)Math.round(coordSystem.getScaleMinimum(1));
				x2 = ((int)Math.round(coordSystem.getScaleMinimum(0))+width);
				y2 = ((int)Math.round(coordSystem.getScaleMaximum(1)));
				break;
			}
			default:
			{
				x1 = (int)Math.round(coordSystem.getScaleMinimum(0));
				y1 = (int)Math.round(coordSystem.getScaleMinimum(1));
				x2 = ((int)Math.round(coordSystem.getScaleMinimum(0))+width);
				y2 = ((int)Math.round(coordSystem.getScaleMinimum(1))+height);
				break;
			}
		}
		titleLabel.set(x1,y1,x2,y2);
		// label alignments: 0 center, 1 left, 2 right, 3 top, 4 bottom; left and centered by default
		titleLabel.setHorizontalAlignment(labelAdjustment==1?2:(labelAdjustment==4?0:1));
		titleLabel.setVerticalAlignment(labelAdjustment==2?3:(labelAdjustment==3?4:0));
	}

	/**
	 * Updates the bounds of the background primitive.
	 */
	private final void updateBackgroundBounds()
	{
		background.set(
			(int)Math.round(coordSystem.getScaleMinimum(0)),
			(int)Math.round(coordSystem.getScaleMinimum(1)),
			(int)Math.round(coordSystem.getScaleMaximum(0)),
			(int)Math.round(coordSystem.getScaleMaximum(1)));
	}

    /**
     * Extracts an Attribute from the default AttributeSet for this object. The name
     * must not contain the separator symbol; dots are used instead. Returns a copy
     * of the Attribute that keeps its mutability.
     * @param name the name of the attribute to extract, must not be <code>null</code>
     * @return a copy of the Attribute with the given name or <code>null</code>
     */
    public Attribute getAttribute(final String name)
	{
		if(name == null)
			throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
		// ':' is the AttributeSet separator; callers write the path with dots, which are converted
		// below.
		if(name.indexOf(":") != -1)
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
	
		AttributeSet as = getAttributes();

		try
		{
			// Only the first match is used.
			Iterator pit = as.find(name.replace('.',':'));
			if(!pit.hasNext())
				return null;
			AttributeFactory factory = AttributeFactory.newInstance();
			Attribute attribute = (Attribute)pit.next();
			Attribute copy = null;
			try
			{
				// The copy takes the name in its dotted form as passed in. Any failure to build it
				// yields null rather than an exception.
				copy = factory.newAttribute(name,attribute.getValue(),attribute.getConstraint());
				copy.setMutable(attribute.isMutable());//copy the mutability
			}
			catch(IllegalNameException ine)
			{
			return null;
			}
			catch(IllegalValueException ive)
			{
			return null;
			}
			catch(ConstraintViolationException cve)
			{
			return null;
			}
			return copy;
		}
		catch(VisitException ve) 
		{
			return null;
		}		
	}


    /**
     * Searches for a fully qualified name (dots are replaced by the separator symbol) and sets
     * the found attribute to the given attribute's value.
     * @param attr the attribute whose value should be set
     * @throws IllegalValueException when the value of the attribute doesn't comply
     * to the current attribute value of the fully qualified name.
     * @throws ConstraintViolationException thrown when setting the value fails
     */
    public void setAttribute(final Attribute attr) throws IllegalValueException, ConstraintViolationException
    {
    	if(attr == null)
			throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
			
		AttributeSet as = getAttributes();

		try
		{
			// A name not found, or a VisitException during the search, is ignored silently.
			Iterator pit = as.find(attr.getName().replace('.',':'));
			if(!pit.hasNext())
				return;//attribute not found
			Attribute current = (Attribute)pit.next();
			
			// The new value must match the current one in kind: both AttributeCollections or
			// neither.
			if(current.getValue() instanceof AttributeCollection && !(attr.getValue() instanceof AttributeCollection))
				throw new IllegalValueException("can't set attribute value. reason:given value must be an instance of AttributeCollection");
			if(!(current.getValue() instanceof AttributeCollection) && attr.getValue() instanceof AttributeCollection)
				throw new IllegalValueException("can't set attribute value. reason:given value must not be an instance of AttributeCollection");
			
			//set the values of the current attribute 
			current.setValue(attr.getValue());
			
			//set the new attribute set on this composite
			setAttributes(as);
		}
		catch(VisitException ve)
		{
			return;
		}
        	
    }

    /**
     * Convenience method for retrieving the value of an attribute with the given
     * (fully qualified) name. Dots in the name are replaced by the separator symbol.
     * If the attribute doesn't exist a <code>null</code> value is returned.
     * @param name the name of the object to retrieve
     * @return the requested value or <code>null</code>
     */
    public Object getAttributeValue(final String name)
    {
    	if(name == null)
			throw new InvalidArgumentException("can't return attribute value. reason: given attribute name must not be null");
			
		AttributeSet as = getAttributes();

		try
		{
			// Dots are turned into the ':' separator. Only the first match counts, and a
			// VisitException gives null like a missing name.
			Iterator pit = as.find(name.replace('.',':'));
			if(!pit.hasNext())
				return null;//attribute not found

			Attribute attribute = (Attribute)pit.next();
			return attribute.getValue();
		}
		catch(VisitException ve)
		{
			return null;
		}
    }
    
    /**
     * Convenience method for setting the value of an attribute with the given (fully qualified) name.
     * Dots in the name are replaced by the separator symbol. Nothing happens when no attribute
     * with that name is found.</p>
     * The attribute value will be overridden by the given value when the found attributes value is
     * an instance of AttributeCollection and the given value is also an instance of AttributeCollection
     * <b>or</b> if both attribute values are not of that type.</p>
     * @param name the complete, fully qualified name of the attribute whose value should be set
     * @param value the value to which the found value should be set
     * @throws IllegalValueException thrown when only one of the current and the new value is an AttributeCollection
     * @throws ConstraintViolationException thrown when setting the value fails
     */
    public void setAttributeValue(final String name, final Object value) throws IllegalValueException, ConstraintViolationException
    {
    	if(name == null)
			throw new InvalidArgumentException("can't set attribute value. reason: given attribute name must not be null");
			
		AttributeSet as = getAttributes();

		try
		{
			Iterator pit = as.find(name.replace('.',':'));
			if(!pit.hasNext())
				return;//attribute not found
			Attribute attribute = (Attribute)pit.next();
			
			// Same rule as setAttribute: the current and new values must both be
			// AttributeCollections or neither.
			if(attribute.getValue() instanceof AttributeCollection && !(value instanceof AttributeCollection))
				throw new IllegalValueException("can't set attribute value. reason:given value must be an instance of AttributeCollection");
			if(!(attribute.getValue() instanceof AttributeCollection) && value instanceof AttributeCollection)
				throw new IllegalValueException("can't set attribute value. reason:given value must not be an instance of AttributeCollection");
			
			attribute.setValue(value);
			// The modified set is stored back on this composite.
			setAttributes(as);
		}
		catch(VisitException ve)
		{
			return;
		}

    }



}
