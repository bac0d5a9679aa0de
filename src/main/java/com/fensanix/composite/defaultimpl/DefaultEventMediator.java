/*
 * Forwards every composite, group, view, mouse, selection and attribute notification it receives
 * to each registered EventMediatorListener, by calling the listener method of the same name with
 * the same event object. Listeners live in one shared list that addMediatorListener and
 * removeMediatorListener change. Every dispatch method copies that list first and then walks the
 * copy in registration order. The mediator keeps no other state and does not check the order of
 * pre, in-progress and post callbacks, so callers must issue them in sequence.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Package-private, so code outside this package can only use it through the EventMediator
 * interface.
 */
class DefaultEventMediator implements EventMediator {

	/**
	 * Nothing to set up: the listener list comes from its field initializer, so the mediator
	 * starts empty and every dispatch does nothing until a listener is added.
	 */
	public DefaultEventMediator() {
	}

	/**
	 * There is no duplicate check, so a listener added twice sits in the list twice and gets each
	 * event twice. Null is not rejected here, but a null entry would make every later dispatch
	 * throw NullPointerException when it reaches that entry.
	 */
	public void addMediatorListener(EventMediatorListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Drops only the first entry equal to the argument, so a listener added twice must be removed
	 * twice; removing one that was never added leaves the list unchanged.
	 */
	public void removeMediatorListener(EventMediatorListener listener) {
		listeners.remove(listener);
	}
	
	public void attributesChanged(AttributableOnSetEvent event) {
		// A listener may add or remove listeners during its callback. Iterating the field directly
		// would then throw ConcurrentModificationException; with the snapshot, such changes take
		// effect from the next event on.
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			// The cast holds because addMediatorListener, the only method that inserts into the
			// list, accepts only EventMediatorListener.
			EventMediatorListener l = (EventMediatorListener) it.next();
			// Listeners are called synchronously with the very same event object. An exception
			// thrown by one listener propagates out of this method, and the listeners after it in
			// the copy are not called.
			l.attributesChanged(event);
		}
	}

	/**
	 * The mediator forwards pre and post selection unchanged; whether a postSelect follows a
	 * preSelect is up to the caller.
	 */
	public void preSelect(BCSelectEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.preSelect(event);
		}
	}

	public void postSelect(BCSelectEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.postSelect(event);
		}
	}

	/**
	 * The five mouse relays differ only in the listener method they invoke. A new callback on the
	 * interface needs a new method here with the same copy-and-loop shape.
	 */
	public void mouseEnter(BCMouseEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.mouseEnter(event);
		}
	}

	public void mouseExit(BCMouseEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.mouseExit(event);
		}
	}

	public void mouseDown(BCMouseEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.mouseDown(event);
		}
	}

	public void mouseUp(BCMouseEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.mouseUp(event);
		}
	}

	public void mouseClick(BCMouseEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.mouseClick(event);
		}
	}

	/**
	 * Overloaded with compositeChanged(ChangedEvent) below. Java picks the overload from the
	 * argument's static type at the call site, and each one forwards to the listener overload of
	 * the matching type.
	 */
	public void compositeChanged(LineChangedEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeChanged(event);
		}
	}

	/**
	 * Nothing here records whether a pre call was seen, so a manipulating or post call arriving
	 * without one is forwarded just the same.
	 */
	public void compositePreManipulating(LineManipulationEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePreManipulating(event);
		}
	}

	public void compositeManipulating(LineManipulationEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeManipulating(event);
		}
	}

	public void compositePostManipulating(LineManipulationEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePostManipulating(event);
		}
	}

	/**
	 * These line-move relays and the MoveEvent overloads further down share names and are told
	 * apart only by parameter type.
	 */
	public void compositePreMoving(LineMoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePreMoving(event);
		}
	}

	public void compositeMoving(LineMoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeMoving(event);
		}
	}

	public void compositePostMoving(LineMoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePostMoving(event);
		}
	}

	public void compositeChanged(ChangedEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeChanged(event);
		}
	}

	public void compositePreMoving(MoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePreMoving(event);
		}
	}

	public void compositeMoving(MoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeMoving(event);
		}
	}

	public void compositePostMoving(MoveEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePostMoving(event);
		}
	}

	/**
	 * Resize has pre, during and post relays here, while DefaultVetoableEventMediator offers veto
	 * only for the pre and during steps.
	 */
	public void compositePreResizing(ResizeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePreResizing(event);
		}
	}

	public void compositeResizing(ResizeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositeResizing(event);
		}
	}

	public void compositePostResizing(ResizeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.compositePostResizing(event);
		}
	}

	/**
	 * Single and plural membership events go to separate listener methods, so a listener that
	 * tracks all membership changes must handle both forms.
	 */
	public void groupAddedComposite(GroupAddCompositeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupAddedComposite(event);
		}
	}

	public void groupRemovedComposite(GroupRemoveCompositeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupRemovedComposite(event);
		}
	}

	public void groupAddedComposites(GroupAddCompositesEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupAddedComposites(event);
		}
	}

	public void groupRemovedComposites(GroupRemoveCompositesEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupRemovedComposites(event);
		}
	}

	public void groupSelectionChanged(GroupSelectionChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupSelectionChanged(event);
		}
	}

	public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupCompositeOrderChanged(event);
		}
	}

	/**
	 * Pre-change and changed both take the same GroupFoldStateChange type; only the method name
	 * marks before versus after.
	 */
	public void groupFoldStatePreChange(GroupFoldStateChange change) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupFoldStatePreChange(change);
		}
	}

	public void groupFoldStateChanged(GroupFoldStateChange change) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupFoldStateChanged(change);
		}
	}

	public void groupSizeAdjusted(GroupSizeAdjustmentEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.groupSizeAdjusted(event);
		}
	}

	/**
	 * The view relays mirror the group ones for additions, removals, selection and order. They add
	 * parameter, mode and scroll notifications, which the group has no counterpart for.
	 */
	public void viewAddedComposite(ViewAddCompositeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewAddedComposite(event);
		}
	}

	public void viewAddedComposites(ViewAddCompositesEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewAddedComposites(event);
		}
	}

	public void viewRemovedComposite(ViewRemoveCompositeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewRemovedComposite(event);
		}
	}

	public void viewRemovedComposites(ViewRemoveCompositesEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewRemovedComposites(event);
		}
	}

	public void viewSelectionChanged(ViewSelectionChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewSelectionChanged(event);
		}
	}

	public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewCompositeOrderChanged(event);
		}
	}

	public void viewParameterChanged(ViewParameterChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewParameterChanged(event);
		}
	}

	public void viewModeChanged(ViewModeChangeEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewModeChanged(event);
		}
	}

	/**
	 * Like every relay here, it returns nothing and collects no results from listeners.
	 */
	public void viewScrolled(ViewScrolledEvent event) {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			EventMediatorListener l = (EventMediatorListener) it.next();
			l.viewScrolled(event);
		}
	}

	/**
	 * Raw List shared by all dispatch methods and changed only by add/removeMediatorListener; the
	 * casts in the loops are what enforce the element type.
	 */
	private List listeners = new ArrayList();
}
