package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeView;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CompositeHierarchyPath
{
  /**
   * the composites along this path, from the top down
   */
  private final List composites = new ArrayList();

  CompositeHierarchyPath()
  {
  }

  /**
   * @return the number of composites in this path
   */
  public int length()
  {
    return composites.size();
  }
  
  /**
   * Returns the live list, so changes by the caller alter this path.
   */
  public List getCompositeList()
  {
    return composites;
  }

  /**
   * @return the top level composite of this path. 
   * 		null if the path holds fewer than two composites
   */
  public CompositeView getCompositeView()
  {
    // With fewer than two composites there is no container, so no view is reported.
    if(composites.size() < 2) {
      return null;
    }
    return (CompositeView) composites.get(0);
  }

  /**
   * @param index
   * @return the composite container at the specified index. null if not found
   */
  public BaseCompositeContainer getBaseCompositeContainer(int index)
  {
    // The last element is the end composite, not a container, so it is excluded.
    if(index < composites.size() - 1) {
      return (BaseCompositeContainer) composites.get(index);
    }
    return null;
  }

  /**
   * @return the last container. 
   * 		If no container exist this method throws an exception
   */
  public BaseCompositeContainer getDeepestBaseCompositeContainer()
  {
    // Throws IndexOutOfBoundsException when the path holds fewer than two composites.
    return (BaseCompositeContainer) composites.get(composites.size() - 2);
  }

  /**
   * Makes an array of CompositeContainers that lead up to the
   * element, not including the composite container itself
   * @return An array of containers
   */
  public BaseCompositeContainer[] getBaseCompositeContainerArray()
  {
    if(composites.size() == 0) {
      return new BaseCompositeContainer[0];
    }
    // For a path of length 3, this yields the first two entries.
    BaseCompositeContainer[] containers = 
    	new BaseCompositeContainer[composites.size() - 1];
    if(containers.length > 0) {
      for(int i = 0; i < composites.size() - 1; i++) {
        containers[i] = (BaseCompositeContainer) composites.get(i);
      }
    }
    return containers;
  }

  /**
   * @return the deepest composite. null if no composites exist
   */
  public BaseComposite getLastPathComposite()
  {
    if(composites.size() == 0) {
      return null;
    }
    return (BaseComposite) composites.get(composites.size() - 1);
  }

  public void clear()
  {
      composites.clear();
  }

  /**
   * Determines if there are any composite elements in this hierarchy path 
   * 
   * @return	true if there are no composites
   * 		false otherwise
   */
  public boolean isEmpty()
  {
    return (composites.size() > 0 ? false : true);
  }

  /**
   * Determines if the specified element is fully included in this
   * hierarchy path. I.e. all elements in the specified sub- hierarchy
   * are present at the same places in this top- hierarchy
   * 
   * @param element		the element to test
   * @return			true if the element is a sub hierarchy of this
   * 					hierarchy. false otherwise
   */
  public boolean isSubPath(CompositeHierarchyPath element)
  {
    // A longer path can never be a prefix of this one.
    if(element.composites.size() > this.composites.size()) {
      return false;
    }
    for(int i = 0; i < element.composites.size(); i++) {
      Object oTop = this.composites.get(i);
      Object oSub = element.composites.get(i);
      // Compared by identity, so equal but distinct composites do not match.
      if(oTop != oSub) {
        return false;
      }
    }
    return true;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("CompositeHierarchyPath");
    buffer.append(" " + Debug.hashcode(this));
    buffer.append(" [");
    Iterator it = composites.iterator();
    while(it.hasNext()) {
      Object obj = it.next();
      {
        String className = obj.getClass().getName();
        int ndx = className.lastIndexOf('.');
        buffer.append("" + className.substring(ndx + 1, className.length()));
      }
      buffer.append(" " + Debug.hashcode(obj));
      if(it.hasNext()) {
        buffer.append(", ");
      }
    }
    buffer.append("]");
    return buffer.toString();
  }

  /**
   * Adds the specified view to the end of this list
   */
  void add(CompositeView view) {
    composites.add(view);
  }
  
  /**
   * Adds the specified composite to the end of this list
   */
  void add(BaseComposite composite) {
    composites.add(composite);
  }

  /**
   * Inserts the specified container at the specified index
   */
  void insert(
      int index, 
      BaseCompositeContainer container) {
    composites.add(index, container);
  }

  /**
   * Inserts the specified composite at the specified index
   */
  void insert(int index, BaseComposite composite) {
    composites.add(index, composite);
  }

  /**
   * Modes 0 and 1 include the last element and require it to be a Composite; modes 2 and 3 skip
   * it. Even modes append transform 0, odd modes prepend transform 1. Other modes return the
   * identity. Index 0 is always skipped.
   */
  public Transform2D buildTransform(int mode) {

    Transform2D out = new Transform2D();

    switch (mode) {
      /*
       * all composites below the top, parent transforms appended;
       * only if the last element is a composite
       */
      case 0 : {

        // Throws on an empty path in modes 0 and 1.
        Object last = composites.get(composites.size() - 1);
        if(!(last instanceof Composite)) {
          return out;
        }

        for (int size = 1; size < composites.size(); ++size) {
          BaseComposite o = (BaseComposite) composites.get(size);
          if (o instanceof Composite) {
            Composite container = (Composite) o;
            out = Transform2D.combine(out, container
                .getCoordinateSytemTransform(0));
          }
        }
        break;
      }

      /*
       * all composites below the top, own transforms prepended;
       * only if the last element is a composite
       */
      case 1: {

        Object last = composites.get(composites.size() - 1);
        if (!(last instanceof Composite)) {
          return out;
        }

        for (int size = 1; size < composites.size(); ++size) {

          BaseComposite o = (BaseComposite) composites.get(size);

          if (o instanceof Composite) {

            Composite container = (Composite) o;

            out = Transform2D.combine(
                container.getCoordinateSytemTransform(1), out);
          }
        }
        break;
      }
      
    case 2 :{

      for (int size = 1; size < composites.size()-1; ++size) {

        BaseComposite o = (BaseComposite) composites.get(size);

        if (o instanceof Composite) {

          Composite container = (Composite) o;

          out = Transform2D.combine(
              out, 
              container.getCoordinateSytemTransform(0));
        }
      }
      break;
    }
    
    case 3 :{
        // composites between the top and the last element

        for (int size = 1; size < composites.size()-1; ++size) {

          BaseComposite o = (BaseComposite) composites.get(size);

          if (o instanceof Composite) {

            Composite container = (Composite) o;

            out = Transform2D.combine(container
                .getCoordinateSytemTransform(1), out);
          }
        }

        break;
      }
    }
    
    return out;
  }
}
