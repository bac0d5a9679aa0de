package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;
import com.fensanix.generic.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a list of composite hierarchy paths, paths that lead
 * from the compositeview to a certain composite (i.e. a drawable)
 * 
 * 
 */
public class CompositeHierarchy
{
	private final List paths = new ArrayList();
	/**
	 * Maps each path's last composite to its path; a second path with the same last composite
	 * replaces the first here while both stay in the list.
	 */
	private final Map  pathsByComposite = new HashMap();
	
	
	/**
	 * Determine if there are any hiearchy paths 
	 * in this collection.
	 * 
	 * @return	true if there are no hierarchy paths
	 * 		false otherwise
	 */
	public boolean isEmpty()
	{
		return (paths.size() > 0 ? false : true);
	}
	
	/**
   * Determine if every composite ending a path of this hierarchy
   * also ends a path of the other hierarchy.
   * 
   * @return  true if all end composites are contained in the other
   *    hierarchy, false otherwise
   */
  public boolean isEqualTo(CompositeHierarchy other)
  {
  	Set myKeys = pathsByComposite.keySet();
  	Set otherKeys = other.pathsByComposite.keySet();
  	for (Iterator iter = myKeys.iterator(); iter.hasNext();) {
			Object key = iter.next();
			if (!otherKeys.contains(key)) {
				return false;
			}
		}
    return true;
  }
	
	public void clear()
	{
		// Each path is emptied as well as dropped, so paths still referenced elsewhere become
		// empty.
		for(Iterator it = paths.iterator(); it.hasNext(); ) {
			CompositeHierarchyPath path = (CompositeHierarchyPath)it.next();
			path.clear();
		}
		paths.clear();
		pathsByComposite.clear();
	}
	
	/**
	 * @return	the number of composite paths in this collection
	 */
	public int size() {
		return paths.size();
	}
	
	/**
	 * @return	the index of the composite hierarchy path passed.
	 * 			-1 if not found.
	 */
	public int indexOf(CompositeHierarchyPath path)
	{
		for(int i = 0; i < paths.size(); i++) {
			if(paths.get(i) == path) {
				return i;
			}
		}		
		return -1;
	}
	
	/**
	 * @return	the composite hierarchy path at the specified index
	 */
	public CompositeHierarchyPath getHierarchyPathAt(int index) {
		return (CompositeHierarchyPath) paths.get(index);
	}
	
	/**
	 * @return	the composite hierarchy path
	 * 			that has this composite as a ending composite
	 * 
	 * Note: This method should only be used if the hierarchy
	 * only contains (at most) one path that ends with the 
	 * given composite.
	 */
	public CompositeHierarchyPath findHierarchyPath(BaseComposite composite) {
		return (CompositeHierarchyPath) pathsByComposite.get(composite);
	}
	
	/**
	 * Moves all paths ending with a non movable composite into a new hierarchy.
	 * 
	 * @return	the hierarchy of removed paths
	 */
	public CompositeHierarchy eliminateNonMovable()
	{
		CompositeHierarchy extracted = new CompositeHierarchy();
		// Iterates backwards so removing the current index does not shift paths yet to be visited.
		for(int i = paths.size() - 1; i >= 0; i--) {
			CompositeHierarchyPath hp = (CompositeHierarchyPath) paths.get(i);
			BaseComposite composite = hp.getLastPathComposite();
			boolean movable = composite.isMovable();
			if(!movable) {
				removeHierarchyPath(hp);
				extracted.addHierarchyPath(hp);
			}
		}
		return extracted;
	}
	
	/**
	 * @return	a new hierarchy that contains all compositehierachy that
	 * 			have a known parent somewhere in paths.
	 */
	public CompositeHierarchy eliminateChildren()
	{
		CompositeHierarchy extracted = new CompositeHierarchy();
		// Each path is compared with all the others; removal of index i leaves indices below i
		// unchanged.
		for(int i = paths.size()-1; i >= 0; i--) {
			CompositeHierarchyPath tchp = (CompositeHierarchyPath)paths.get(i);
			for(int j = paths.size()-1; j >= 0; j--) {
				CompositeHierarchyPath ochp = (CompositeHierarchyPath)paths.get(j);
				if(j != i && tchp.isSubPath(ochp)) {
					removeHierarchyPath(tchp);
					extracted.addHierarchyPath(tchp);
					break;
				}
			}
		}
		return extracted;
	}
	
	/**
	 * @return	an iterator to traverse this composite hierarchy
	 */
	public CompositeHierarchyIterator iterator() {
		return new CompositeHierarchyIteratorImpl(paths.iterator());
	}

	/**
	 * @return	a string describing the composite hierarchy
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("CompositeHierarchy");
		buffer.append(" " + Debug.hashcode(this));
		buffer.append(" [\n");
		for(Iterator it = paths.iterator(); it.hasNext(); ) {
			CompositeHierarchyPath path = (CompositeHierarchyPath)it.next();
			buffer.append("" + path);
			buffer.append("\n");
		}
		buffer.append("]");
		return buffer.toString();
	}
	
	
	
	void addHierarchyPath(CompositeHierarchyPath path)
	{
		paths.add(path);
		pathsByComposite.put(path.getLastPathComposite(), path);
	}
	
  /**
   * Removes the map entry by end composite even if another path with the same end composite
   * remains in the list.
   */
  void removeHierarchyPath(CompositeHierarchyPath path)
  {
    paths.remove(path);
    pathsByComposite.remove(path.getLastPathComposite());
  }
	
	/**
	 * Swaps the hierarchy paths at index1 and index2.
	 * 
	 * @param index1
	 * @param index2
	 */
	void swapPaths(int index1, int index2)
	{
		CompositeHierarchyPath path1 = 
			(CompositeHierarchyPath)paths.get(index1);
		CompositeHierarchyPath path2 = 
			(CompositeHierarchyPath)paths.get(index2);
		paths.set(index1, path2);
		paths.set(index2, path1);
	}
	
	
	class CompositeHierarchyIteratorImpl 
		implements CompositeHierarchyIterator
	{
		Iterator it;
		
		CompositeHierarchyIteratorImpl(Iterator it) {
			this.it = it;
		}
		
		public boolean hasNext() {
			return it.hasNext();
		}
		
		public CompositeHierarchyPath next() {
			return (CompositeHierarchyPath) it.next();
		}
	}
}
