/*
 * Produces the order in which a group's children are drawn. Because order starts with every bit
 * set, getOrderedList takes the addByFlags path. On that path, children that are not selected come
 * first and selected ones follow; a child counts as selected when it, or any enclosing
 * CompositeGroup, is selected. Depending on drawFlags bits, groups may instead be sorted into the
 * caller's groupList. The result can be reversed, and getOrderedArray copies it into an array.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * This is a <code>DrawingOrder</code> implementation, which allows DrawingOrder
 * of <code>CompositeLine</code>, <code>SelectedComposites</code> or
 * <code>CompositeGroup</code>s to be controlled.
 */
final class DefaultDrawingOrder
    implements DrawingOrder
{
    /**
     * Bits of order; getOrderedList uses addByFlags only when both are set.
     */
    static final int DRAW_COMPOSITE_LINES_LAST = 0x1;
    static final int DRAW_SELECTION_LAST = 0x2;

    /** By default all flags are set. */
    public int order = -1;
    
    /**
     * parent is not read here. Each element of composites is cast to BaseComposite, and the input
     * list itself is never reordered; the result is always a new list.
     */
    public List getOrderedList(CompositeGroup parent, List composites, int drawFlags, List groupList,
        boolean bDescending)
    {
        ArrayList returnList = new ArrayList();

        if ((order & DRAW_COMPOSITE_LINES_LAST) > 0)
        {
            if ((order & DRAW_SELECTION_LAST) > 0)
            {
                addByFlags(returnList, composites, drawFlags, groupList);
            }
            else
            {
                Assert.fail("drawflags not implemented.");
                addLinesLast(returnList, composites, drawFlags);
            }
        }
        else if ((order & DRAW_SELECTION_LAST) > 0)
        {
            Assert.fail("drawflags not implemented.");
            addSelectedLast(returnList, composites, drawFlags);
        }
        else
        {
            Assert.fail("drawflags not implemented.");
            addDefaultOrder(returnList, composites, drawFlags);
        }
        
        if (bDescending)
        {
            // Reverses by filling an array from its end, so [a, b, c] becomes [c, b, a].
            BaseComposite[] defaultDescendingOrderArray = new BaseComposite[returnList.size()];
            int j = returnList.size() - 1;
            for (Iterator iterator = returnList.iterator(); iterator.hasNext();)
            {
                defaultDescendingOrderArray[j--] = (BaseComposite) iterator.next();
            }
            returnList = new ArrayList(defaultDescendingOrderArray.length);
            for (int i = 0; i < defaultDescendingOrderArray.length; i++)
            {
                returnList.add(defaultDescendingOrderArray[i]);
            }
        }
        
        return returnList;
    }
    
    public BaseComposite[] getOrderedArray(CompositeGroup parent, List composites, int drawFlags, boolean bDescending)
    {
    	// A fresh group list is passed in and then dropped, so any groups that addByFlags sorts
    	// into it are missing from the array.
    	List list = getOrderedList(parent, composites, drawFlags, new ArrayList(), bDescending);
    	BaseComposite[] array = new BaseComposite[list.size()];
    	list.toArray(array);
    	return array;
    }
    
    /**
     * Keeps the input order within each pass. With bit 0x20 of drawFlags set, unselected children
     * go into returnList; otherwise only unselected CompositeGroups are added, and they go to
     * groupList instead. Bit 0x80 works the same way for selected children, which therefore follow
     * all unselected ones.
     */
    private void addByFlags(List returnList, List composites, int drawFlags,
       List groupList)
    {
        Iterator it;
        BaseComposite c;

        if ((drawFlags & 0x20) != 0)
        {
            for (it = composites.iterator(); it.hasNext();)
            {
                if (!isSelected(c = (BaseComposite) it.next()))
                    addItem(returnList, c);
            }
        }
        else
            addGroups(groupList, composites, false);

        if ((drawFlags & 0x80) != 0)
        {
            for (it = composites.iterator(); it.hasNext();)
            {
                if (isSelected(c = (BaseComposite) it.next()))
                    addItem(returnList, c);
            }
        }
        else
            addGroups(groupList, composites, true);
    }

    /**
     * Adds, in list order, every element that is not a CompositeLine, then every element that is
     * not a Composite.
     */
    private void addLinesLast(List returnList, List composites, int drawFlags)
    {
        Iterator it;
        BaseComposite c;

        //add everything but not lines
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof CompositeLine))
                addItem(returnList, c);
        }

        //add everything that is not a Composite
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof Composite))
                addItem(returnList, c);
        }

    }

    /**
     * Four passes: non-Composite elements, unselected then selected, followed by non-CompositeLine
     * elements, unselected then selected. Selection here is only the element's own flag, unlike
     * isSelected.
     */
    private void addSelectedLast(List returnList, List composites, int drawFlags)
    {

        Iterator it;
        BaseComposite c;

        //first unselected items that are not a Composite
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof Composite))
            {
                if (!c.isSelected())
                    addItem(returnList, c);
            }
        }
        //then selected items that are not a Composite
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof Composite))
            {
                if (c.isSelected())
                    addItem(returnList, c);
            }
        }

        //then unselected items that are not lines
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof CompositeLine))
            {
                if (!c.isSelected())
                    addItem(returnList, c);
            }
        }
        //then selected items that are not lines
        for (it = composites.iterator(); it.hasNext();)
        {
            if (!((c = (BaseComposite) it.next()) instanceof CompositeLine))
            {
                if (c.isSelected())
                    addItem(returnList, c);
            }
        }
    }

	/**
	 * Two passes in list order: elements that are not a Composite, then those that are not a
	 * CompositeLine.
	 */
	private void addDefaultOrder(List returnList, List composites, int drawFlags)
	{
		Iterator it;
		BaseComposite c;

		for (it = composites.iterator(); it.hasNext();)
		{
			if (!((c = (BaseComposite) it.next()) instanceof Composite))
				addItem(returnList, c);
		}

		for (it = composites.iterator(); it.hasNext();)
		{
			if (!((c = (BaseComposite) it.next()) instanceof CompositeLine))
				addItem(returnList, c);
		}
	}

    /**
     * Appends to list, in collection order, the CompositeGroups whose isSelected result equals
     * bSelected; every other element is skipped.
     */
    private final void addGroups(List list, Collection composites, boolean bSelected)
    {
        Object ob;
        if (bSelected)
        {
            for (Iterator it = composites.iterator(); it.hasNext();)
            {
                if ((ob = it.next()) instanceof CompositeGroup)
                {
                    if (isSelected((CompositeGroup) ob))
                        addItem(list, ob);
                }
            }
        }
        else
        {
            for (Iterator it = composites.iterator(); it.hasNext();)
            {
                if ((ob = it.next()) instanceof CompositeGroup)
                {
                    if (!isSelected((CompositeGroup) ob))
                        addItem(list, ob);
                }
            }
        }
    }

    /**
     * True when the element, or any CompositeGroup in the chain of containers above it, is
     * selected. The climb stops at the first container that is not a CompositeGroup, so a selected
     * group above a plain container does not count.
     */
    static final boolean isSelected(BaseComposite composite)
    {
        if (composite.isSelected())
            return true;
        BaseCompositeContainer parent = composite.getBaseCompositeContainer();
        CompositeGroup group;
        while (parent != null && parent instanceof CompositeGroup)
        {
            if ((group = (CompositeGroup) parent).isSelected())
                return true;
            parent = group.getBaseCompositeContainer();
        }
        return false;
    }

    private static final void addItem(List list, Object ob)
    {
        list.add(ob);
    }
}
