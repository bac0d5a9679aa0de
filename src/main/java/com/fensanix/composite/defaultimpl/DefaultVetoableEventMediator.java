/*
 * Relays vetoable notifications for selection, line manipulation and moves, and single-composite
 * moves and resizes, to each registered VetoableEventMediatorListener. Each method copies the
 * listener list and calls listeners in registration order. The first listener that throws a veto
 * exception ends the loop: the exception passes to the caller, and the listeners after it are not
 * called.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.event.BaseCompositeEventVetoException;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeLineEventVetoException;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultVetoableEventMediator implements VetoableEventMediator {

	/**
	 * No duplicate or null check: a listener added twice is called twice, and a null entry makes
	 * dispatch throw NullPointerException.
	 */
	public void addMediatorListener(VetoableEventMediatorListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes only the first equal entry; it does not disturb a dispatch already walking its copy.
	 */
	public void removeMediatorListener(VetoableEventMediatorListener listener) {
		listeners.remove(listener);
	}
	
	public void vetoablePreSelect(BCSelectEvent event) throws BaseCompositeEventVetoException {
		// The snapshot lets a listener register or unregister during its callback without breaking
		// this loop.
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			// Listeners before the vetoing one have already been called and get no further notice
			// from this class that the event was refused.
			l.vetoablePreSelect(event);
		}
	}

	/**
	 * Each method declares only its own exception type: line events throw
	 * CompositeLineEventVetoException, single moves and resizes throw CompositeEventVetoException,
	 * and selection throws BaseCompositeEventVetoException.
	 */
	public void vetoableCompositePreManipulating(LineManipulationEvent event)
			throws CompositeLineEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositePreManipulating(event);
		}
	}

	public void vetoableCompositeManipulating(LineManipulationEvent event)
			throws CompositeLineEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositeManipulating(event);
		}
	}

	public void vetoableCompositePreMoving(LineMoveEvent event)
			throws CompositeLineEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositePreMoving(event);
		}
	}

	public void vetoableCompositeMoving(LineMoveEvent event)
			throws CompositeLineEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositeMoving(event);
		}
	}

	/**
	 * Overloads the LineMoveEvent version above; the compile-time type of the argument decides
	 * which one runs.
	 */
	public void vetoableCompositePreMoving(MoveEvent event)
			throws CompositeEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositePreMoving(event);
		}
	}

	public void vetoableCompositeMoving(MoveEvent event)
			throws CompositeEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositeMoving(event);
		}
	}

	/**
	 * No vetoable post step exists for resize or move, so those cannot be refused once they are
	 * finished.
	 */
	public void vetoableCompositePreResizing(ResizeEvent event)
			throws CompositeEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositePreResizing(event);
		}
	}

	public void vetoableCompositeResizing(ResizeEvent event)
			throws CompositeEventVetoException {
		List ll = new ArrayList(listeners);
		for (Iterator it = ll.iterator(); it.hasNext();) {
			VetoableEventMediatorListener l = (VetoableEventMediatorListener) it.next();
			l.vetoableCompositeResizing(event);
		}
	}

	
	/**
	 * Raw List changed only by add/removeMediatorListener; the loop casts enforce the element
	 * type.
	 */
	private List listeners = new ArrayList();
}
