/*
 * Chains composite-event listeners into a binary tree of multiplexers, so a source that holds one
 * listener field can notify any number of listeners. Each combine overload wraps two non-null
 * listeners in a new CompositeEventMultiplexer. Each separate overload removes one listener by
 * reference, recursing into nested multiplexers through the private remove methods and rebuilding
 * only the level where something changed. The multiplex and unmultiplex overloads forward to
 * combine and separate. Every event method casts a() and b() to the interface being dispatched and
 * calls them in that order, so a nested multiplexer passes the event on down its own branch.
 */
package com.fensanix.composite.event;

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
import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

/**
 * Implements all eight listener interfaces so that one instance can stand wherever any of them is
 * expected, including inside another multiplexer. That is why the casts in the dispatch methods
 * succeed on nested nodes, and why every combine overload can return the same class.
 */
public class CompositeEventMultiplexer extends EventMultiplexer implements
		CompositeLineListener, VetoableCompositeLineListener,
		CompositeListener, VetoableCompositeListener, CompositeGroupListener,
		VetoableCompositeGroupListener, CompositeViewListener,
		VetoableCompositeViewListener {

	/**
	 * Passes both arguments to EventMultiplexer unchanged. combine only reaches this constructor
	 * when both listeners are non-null, so nodes built through combine never receive a null
	 * argument.
	 */
	public CompositeEventMultiplexer(EventListenerTag listener1,
			EventListenerTag listener2) {
		super(listener1, listener2);
	}

	/**
	 * When either argument is null, the other one is returned as it is: combine(null, x) is x
	 * itself and combine(null, null) is null, so a single listener is never wrapped. Two non-null
	 * listeners always yield a new node, so adding a third listener to a pair nests the existing
	 * multiplexer inside a fresh one. Duplicates are not checked: combine(x, x) builds a node that
	 * holds x twice.
	 */
	public static CompositeLineListener combine(CompositeLineListener first,
			CompositeLineListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	/**
	 * Removes oldl by reference equality, not equals. A null l, or an l that is oldl itself,
	 * yields null, meaning no listener remains. A plain listener other than oldl comes back
	 * unchanged, so removing a listener that was never added does nothing. Only a multiplexer
	 * needs the tree search in removeLine.
	 */
	public static CompositeLineListener separate(CompositeLineListener l,
			CompositeLineListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeLine(oldl);
		} else
			return l;
	}

	/**
	 * Same null rules as the line overload above. The overload is picked at compile time from the
	 * declared types of the arguments, so the interface type a caller stores decides which casts
	 * later dispatch uses.
	 */
	public static VetoableCompositeLineListener combine(
			VetoableCompositeLineListener first, VetoableCompositeLineListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	/**
	 * Same identity rules as the line separate, but the search runs through removeVetoableLine and
	 * its vetoable-line casts.
	 */
	public static VetoableCompositeLineListener separate(
			VetoableCompositeLineListener l, VetoableCompositeLineListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeVetoableLine(oldl);
		} else
			return l;
	}

	public static CompositeListener combine(CompositeListener first,
			CompositeListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	/**
	 * A CompositeListener that is not a multiplexer and is not oldl is returned as it is. Only
	 * multiplexers are searched, through removeListener.
	 */
	public static CompositeListener separate(CompositeListener l,
			CompositeListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeListener(oldl);
		} else
			return l;
	}

	public static VetoableCompositeListener combine(
			VetoableCompositeListener first, VetoableCompositeListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	public static VetoableCompositeListener separate(
			VetoableCompositeListener l, VetoableCompositeListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeVetoableListener(oldl);
		} else
			return l;
	}

	public static CompositeGroupListener combine(CompositeGroupListener first,
			CompositeGroupListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	/**
	 * Delegates the tree search to removeGroup; a null l still yields null before any cast is
	 * attempted.
	 */
	public static CompositeGroupListener separate(CompositeGroupListener l,
			CompositeGroupListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeGroup(oldl);
		} else
			return l;
	}

	public static VetoableCompositeGroupListener combine(
			VetoableCompositeGroupListener first, VetoableCompositeGroupListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	public static VetoableCompositeGroupListener separate(
			VetoableCompositeGroupListener l, VetoableCompositeGroupListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeVetoableGroup(oldl);
		} else
			return l;
	}

	public static CompositeViewListener combine(CompositeViewListener first,
			CompositeViewListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	/**
	 * Delegates to removeView, the only remove method whose recursion calls the typed separate
	 * overloads directly.
	 */
	public static CompositeViewListener separate(CompositeViewListener l,
			CompositeViewListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeView(oldl);
		} else
			return l;
	}

	public static VetoableCompositeViewListener combine(
			VetoableCompositeViewListener first, VetoableCompositeViewListener second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		return new CompositeEventMultiplexer(first, second);
	}

	public static VetoableCompositeViewListener separate(
			VetoableCompositeViewListener l, VetoableCompositeViewListener oldl) {
		if (l == oldl || l == null)
			return null;
		if (l instanceof CompositeEventMultiplexer) {
			CompositeEventMultiplexer m = (CompositeEventMultiplexer) l;
			return m.removeVetoableView(oldl);
		} else
			return l;
	}

	/**
	 * A direct match on either side returns the other side, which drops this node entirely instead
	 * of keeping a multiplexer with one listener. If a() and b() are the same listener and both
	 * equal oldl, the first branch returns that listener, so only one copy is removed per call.
	 */
	private CompositeLineListener removeLine(CompositeLineListener oldl) {
		if (a() == oldl)
			return (CompositeLineListener) b();
		else if (b() == oldl)
			return (CompositeLineListener) a();
		else {
			// The EventListenerTag casts give both arguments a static type that none of the typed
			// separate overloads in this class accept, since every listener interface here is a
			// subtype of EventListenerTag. The call therefore resolves to a separate taking
			// EventListenerTag, and its result is cast back to CompositeLineListener.
			CompositeLineListener first = (CompositeLineListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			CompositeLineListener second = (CompositeLineListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			// Comparing by identity against a() and b() shows whether oldl was found below. If it
			// was not, the method returns this, so no node is allocated and a caller can test
			// result == l to learn that nothing was removed. Otherwise combine rebuilds this level
			// and collapses a side that became null.
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine, using vetoable-line casts; its recursion also goes through the
	 * EventListenerTag separate.
	 */
	private VetoableCompositeLineListener removeVetoableLine(
			VetoableCompositeLineListener oldl) {
		if (a() == oldl)
			return (VetoableCompositeLineListener) b();
		else if (b() == oldl)
			return (VetoableCompositeLineListener) a();
		else {
			VetoableCompositeLineListener first = (VetoableCompositeLineListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			VetoableCompositeLineListener second = (VetoableCompositeLineListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine for CompositeListener; a direct match returns the opposite side,
	 * cast to CompositeListener.
	 */
	private CompositeListener removeListener(CompositeListener oldl) {
		if (a() == oldl)
			return (CompositeListener) b();
		else if (b() == oldl)
			return (CompositeListener) a();
		else {
			CompositeListener first = (CompositeListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			CompositeListener second = (CompositeListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine for vetoable composite listeners, again recursing through the
	 * EventListenerTag separate.
	 */
	private VetoableCompositeListener removeVetoableListener(
			VetoableCompositeListener oldl) {
		if (a() == oldl)
			return (VetoableCompositeListener) b();
		else if (b() == oldl)
			return (VetoableCompositeListener) a();
		else {
			VetoableCompositeListener first = (VetoableCompositeListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			VetoableCompositeListener second = (VetoableCompositeListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine for group listeners; an unchanged subtree returns this.
	 */
	private CompositeGroupListener removeGroup(CompositeGroupListener oldl) {
		if (a() == oldl)
			return (CompositeGroupListener) b();
		else if (b() == oldl)
			return (CompositeGroupListener) a();
		else {
			CompositeGroupListener first = (CompositeGroupListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			CompositeGroupListener second = (CompositeGroupListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine for vetoable group listeners.
	 */
	private VetoableCompositeGroupListener removeVetoableGroup(
			VetoableCompositeGroupListener oldl) {
		if (a() == oldl)
			return (VetoableCompositeGroupListener) b();
		else if (b() == oldl)
			return (VetoableCompositeGroupListener) a();
		else {
			VetoableCompositeGroupListener first = (VetoableCompositeGroupListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			VetoableCompositeGroupListener second = (VetoableCompositeGroupListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Unlike the other remove methods, this one recurses through separate(CompositeViewListener,
	 * CompositeViewListener), so a nested multiplexer is searched by its own removeView.
	 */
	private CompositeViewListener removeView(CompositeViewListener oldl) {
		if (a() == oldl)
			return (CompositeViewListener) b();
		else if (b() == oldl)
			return (CompositeViewListener) a();
		else {
			// Example: a() is a multiplexer whose a() is X and b() is Y, b() is Z, and oldl is Y.
			// Neither a() nor b() is Y, so first becomes X from the nested removeView, and second
			// stays Z because Z is a plain listener. first differs from a(), so the result is
			// combine(X, Z), a new two-listener node.
			CompositeViewListener first = separate((CompositeViewListener) a(),
					oldl);
			CompositeViewListener second = separate((CompositeViewListener) b(),
					oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * Same search as removeLine for vetoable view listeners, recursing through the
	 * EventListenerTag separate.
	 */
	private VetoableCompositeViewListener removeVetoableView(
			VetoableCompositeViewListener oldl) {
		if (a() == oldl)
			return (VetoableCompositeViewListener) b();
		else if (b() == oldl)
			return (VetoableCompositeViewListener) a();
		else {
			VetoableCompositeViewListener first = (VetoableCompositeViewListener) separate(
					(EventListenerTag) a(), (EventListenerTag) oldl);
			VetoableCompositeViewListener second = (VetoableCompositeViewListener) separate(
					(EventListenerTag) b(), (EventListenerTag) oldl);
			if (first == a() && second == b())
				return this;
			else
				return combine(first, second);
		}
	}

	/**
	 * The multiplex and unmultiplex overloads add no logic. Each forwards to the combine or
	 * separate overload with the same parameter types, so the null and identity rules above apply
	 * unchanged.
	 */
	public static CompositeLineListener multiplex(CompositeLineListener first,
			CompositeLineListener second) {
		return combine(first, second);
	}

	public static CompositeLineListener unmultiplex(CompositeLineListener l,
			CompositeLineListener oldl) {
		return separate(l, oldl);
	}

	public static VetoableCompositeLineListener multiplex(
			VetoableCompositeLineListener first, VetoableCompositeLineListener second) {
		return combine(first, second);
	}

	public static VetoableCompositeLineListener unmultiplex(
			VetoableCompositeLineListener l, VetoableCompositeLineListener oldl) {
		return separate(l, oldl);
	}

	public static VetoableCompositeListener multiplex(
			VetoableCompositeListener first, VetoableCompositeListener second) {
		return combine(first, second);
	}

	public static VetoableCompositeListener unmultiplex(
			VetoableCompositeListener l, VetoableCompositeListener oldl) {
		return separate(l, oldl);
	}

	public static CompositeListener multiplex(CompositeListener first,
			CompositeListener second) {
		return combine(first, second);
	}

	public static CompositeListener unmultiplex(CompositeListener l,
			CompositeListener oldl) {
		return separate(l, oldl);
	}

	public static CompositeGroupListener multiplex(CompositeGroupListener first,
			CompositeGroupListener second) {
		return combine(first, second);
	}

	public static CompositeGroupListener unmultiplex(CompositeGroupListener l,
			CompositeGroupListener oldl) {
		return separate(l, oldl);
	}

	public static VetoableCompositeGroupListener multiplex(
			VetoableCompositeGroupListener first, VetoableCompositeGroupListener second) {
		return combine(first, second);
	}

	public static VetoableCompositeGroupListener unmultiplex(
			VetoableCompositeGroupListener l, VetoableCompositeGroupListener oldl) {
		return separate(l, oldl);
	}

	public static CompositeViewListener multiplex(CompositeViewListener first,
			CompositeViewListener second) {
		return combine(first, second);
	}

	public static CompositeViewListener unmultiplex(CompositeViewListener l,
			CompositeViewListener oldl) {
		return separate(l, oldl);
	}

	public static VetoableCompositeViewListener multiplex(
			VetoableCompositeViewListener first, VetoableCompositeViewListener second) {
		return combine(first, second);
	}

	public static VetoableCompositeViewListener unmultiplex(
			VetoableCompositeViewListener l, VetoableCompositeViewListener oldl) {
		return separate(l, oldl);
	}

	/**
	 * Every dispatch method calls a() before b() with the same event instance. Both must implement
	 * the interface being cast to, or a ClassCastException is thrown; nested multiplexers pass
	 * because they implement all of them. If a()'s call throws, b() is not called.
	 */
	public void preSelect(BCSelectEvent e) {
		((BaseCompositeListener) a()).preSelect(e);
		((BaseCompositeListener) b()).preSelect(e);
	}

	public void postSelect(BCSelectEvent e) {
		((BaseCompositeListener) a()).postSelect(e);
		((BaseCompositeListener) b()).postSelect(e);
	}

	/**
	 * With nested multiplexers the calls fan out depth first, so every listener on the a() side
	 * sees the mouse event before any listener on the b() side.
	 */
	public void mouseDown(BCMouseEvent e) {
		((BaseCompositeListener) a()).mouseDown(e);
		((BaseCompositeListener) b()).mouseDown(e);
	}

	public void mouseUp(BCMouseEvent e) {
		((BaseCompositeListener) a()).mouseUp(e);
		((BaseCompositeListener) b()).mouseUp(e);

	}

	public void mouseEnter(BCMouseEvent e) {
		((BaseCompositeListener) a()).mouseEnter(e);
		((BaseCompositeListener) b()).mouseEnter(e);
	}

	public void mouseExit(BCMouseEvent e) {
		((BaseCompositeListener) a()).mouseExit(e);
		((BaseCompositeListener) b()).mouseExit(e);
	}

	public void mouseClick(BCMouseEvent e) {
		((BaseCompositeListener) a()).mouseClick(e);
		((BaseCompositeListener) b()).mouseClick(e);
	}

	/**
	 * A BaseCompositeEventVetoException thrown on the a() side leaves before b() is called, so one
	 * veto hides the pre-select from the rest of the tree. Nothing here catches it, so the caller
	 * gets the exception unchanged.
	 */
	public void vetoablePreSelect(BCSelectEvent e)
			throws BaseCompositeEventVetoException {
		((VetoableBaseCompositeListener) a()).vetoablePreSelect(e);
		((VetoableBaseCompositeListener) b()).vetoablePreSelect(e);
	}

	/**
	 * Line events need both a() and b() to implement CompositeLineListener. The LineChangedEvent
	 * parameter is what separates this method from the single-composite
	 * compositeChanged(ChangedEvent).
	 */
	public void compositeChanged(LineChangedEvent e) {
		((CompositeLineListener) a()).compositeChanged(e);
		((CompositeLineListener) b()).compositeChanged(e);
	}

	/**
	 * The pre, during and post manipulation callbacks are separate methods, each forwarded on its
	 * own. Nothing here checks that they arrive in that order.
	 */
	public void compositePreManipulating(LineManipulationEvent e) {
		((CompositeLineListener) a()).compositePreManipulating(e);
		((CompositeLineListener) b()).compositePreManipulating(e);
	}

	public void compositeManipulating(LineManipulationEvent e) {
		((CompositeLineListener) a()).compositeManipulating(e);
		((CompositeLineListener) b()).compositeManipulating(e);
	}

	public void compositePostManipulating(LineManipulationEvent e) {
		((CompositeLineListener) a()).compositePostManipulating(e);
		((CompositeLineListener) b()).compositePostManipulating(e);
	}

	public void compositePreMoving(LineMoveEvent e) {
		((CompositeLineListener) a()).compositePreMoving(e);
		((CompositeLineListener) b()).compositePreMoving(e);
	}

	public void compositeMoving(LineMoveEvent e) {
		((CompositeLineListener) a()).compositeMoving(e);
		((CompositeLineListener) b()).compositeMoving(e);
	}

	public void compositePostMoving(LineMoveEvent e) {
		((CompositeLineListener) a()).compositePostMoving(e);
		((CompositeLineListener) b()).compositePostMoving(e);
	}

	/**
	 * A CompositeLineEventVetoException from the a() side skips b(). Listeners already called
	 * before the veto are not told that it happened.
	 */
	public void vetoableCompositePreManipulating(LineManipulationEvent e)
			throws CompositeLineEventVetoException {
		((VetoableCompositeLineListener) a())
				.vetoableCompositePreManipulating(e);
		((VetoableCompositeLineListener) b())
				.vetoableCompositePreManipulating(e);
	}

	public void vetoableCompositeManipulating(LineManipulationEvent e)
			throws CompositeLineEventVetoException {
		((VetoableCompositeLineListener) a()).vetoableCompositeManipulating(e);
		((VetoableCompositeLineListener) b()).vetoableCompositeManipulating(e);
	}

	public void vetoableCompositePreMoving(LineMoveEvent e)
			throws CompositeLineEventVetoException {
		((VetoableCompositeLineListener) a()).vetoableCompositePreMoving(e);
		((VetoableCompositeLineListener) b()).vetoableCompositePreMoving(e);
	}

	public void vetoableCompositeMoving(LineMoveEvent e)
			throws CompositeLineEventVetoException {
		((VetoableCompositeLineListener) a()).vetoableCompositeMoving(e);
		((VetoableCompositeLineListener) b()).vetoableCompositeMoving(e);
	}

	/**
	 * compositeChanged and the moving callbacks are overloaded by event type. ChangedEvent or
	 * MoveEvent selects these CompositeListener versions, and LineChangedEvent or LineMoveEvent
	 * selects the line versions above.
	 */
	public void compositeChanged(ChangedEvent e) {
		((CompositeListener) a()).compositeChanged(e);
		((CompositeListener) b()).compositeChanged(e);
	}

	public void compositePreMoving(MoveEvent e) {
		((CompositeListener) a()).compositePreMoving(e);
		((CompositeListener) b()).compositePreMoving(e);
	}

	public void compositeMoving(MoveEvent e) {
		((CompositeListener) a()).compositeMoving(e);
		((CompositeListener) b()).compositeMoving(e);
	}

	public void compositePostMoving(MoveEvent e) {
		((CompositeListener) a()).compositePostMoving(e);
		((CompositeListener) b()).compositePostMoving(e);
	}

	/**
	 * Resize callbacks keep the same a()-then-b() order as the move callbacks, each phase
	 * forwarded separately.
	 */
	public void compositePreResizing(ResizeEvent e) {
		((CompositeListener) a()).compositePreResizing(e);
		((CompositeListener) b()).compositePreResizing(e);
	}

	public void compositeResizing(ResizeEvent e) {
		((CompositeListener) a()).compositeResizing(e);
		((CompositeListener) b()).compositeResizing(e);
	}

	public void compositePostResizing(ResizeEvent e) {
		((CompositeListener) a()).compositePostResizing(e);
		((CompositeListener) b()).compositePostResizing(e);
	}

	/**
	 * A CompositeEventVetoException thrown on the a() side ends dispatch before b(), and nothing
	 * here undoes calls already made.
	 */
	public void vetoableCompositePreMoving(MoveEvent e)
			throws CompositeEventVetoException {
		((VetoableCompositeListener) a()).vetoableCompositePreMoving(e);
		((VetoableCompositeListener) b()).vetoableCompositePreMoving(e);
	}

	public void vetoableCompositeMoving(MoveEvent e)
			throws CompositeEventVetoException {
		((VetoableCompositeListener) a()).vetoableCompositeMoving(e);
		((VetoableCompositeListener) b()).vetoableCompositeMoving(e);
	}

	public void vetoableCompositePreResizing(ResizeEvent e)
			throws CompositeEventVetoException {
		((VetoableCompositeListener) a()).vetoableCompositePreResizing(e);
		((VetoableCompositeListener) b()).vetoableCompositePreResizing(e);
	}

	public void vetoableCompositeResizing(ResizeEvent e)
			throws CompositeEventVetoException {
		((VetoableCompositeListener) a()).vetoableCompositeResizing(e);
		((VetoableCompositeListener) b()).vetoableCompositeResizing(e);
	}

	/**
	 * Group callbacks need both a() and b() to implement CompositeGroupListener. Single and batch
	 * add or remove events are each passed on as one call per side.
	 */
	public void groupAddedComposite(GroupAddCompositeEvent e) {
		((CompositeGroupListener) a()).groupAddedComposite(e);
		((CompositeGroupListener) b()).groupAddedComposite(e);
	}

	public void groupRemovedComposite(GroupRemoveCompositeEvent e) {
		((CompositeGroupListener) a()).groupRemovedComposite(e);
		((CompositeGroupListener) b()).groupRemovedComposite(e);
	}

	public void groupAddedComposites(GroupAddCompositesEvent e) {
		((CompositeGroupListener) a()).groupAddedComposites(e);
		((CompositeGroupListener) b()).groupAddedComposites(e);
	}

	public void groupRemovedComposites(GroupRemoveCompositesEvent e) {
		((CompositeGroupListener) a()).groupRemovedComposites(e);
		((CompositeGroupListener) b()).groupRemovedComposites(e);
	}

	public void groupSelectionChanged(GroupSelectionChangeEvent e) {
		((CompositeGroupListener) a()).groupSelectionChanged(e);
		((CompositeGroupListener) b()).groupSelectionChanged(e);
	}

	public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent e) {
		((CompositeGroupListener) a()).groupCompositeOrderChanged(e);
		((CompositeGroupListener) b()).groupCompositeOrderChanged(e);
	}

	/**
	 * The pre-change and changed fold notifications share the GroupFoldStateChange type and are
	 * forwarded independently of each other.
	 */
	public void groupFoldStatePreChange(GroupFoldStateChange e) {
		((CompositeGroupListener) a()).groupFoldStatePreChange(e);
		((CompositeGroupListener) b()).groupFoldStatePreChange(e);
	}

	public void groupFoldStateChanged(GroupFoldStateChange e) {
		((CompositeGroupListener) a()).groupFoldStateChanged(e);
		((CompositeGroupListener) b()).groupFoldStateChanged(e);
	}

	public void groupSizeAdjusted(GroupSizeAdjustmentEvent e) {
		((CompositeGroupListener) a()).groupSizeAdjusted(e);
		((CompositeGroupListener) b()).groupSizeAdjusted(e);
	}

	/**
	 * View callbacks cast to CompositeViewListener and follow the same order and exception rules
	 * as the other dispatch methods.
	 */
	public void viewAddedComposite(ViewAddCompositeEvent e) {
		((CompositeViewListener) a()).viewAddedComposite(e);
		((CompositeViewListener) b()).viewAddedComposite(e);
	}

	public void viewAddedComposites(ViewAddCompositesEvent e) {
		((CompositeViewListener) a()).viewAddedComposites(e);
		((CompositeViewListener) b()).viewAddedComposites(e);
	}

	public void viewRemovedComposite(ViewRemoveCompositeEvent e) {
		((CompositeViewListener) a()).viewRemovedComposite(e);
		((CompositeViewListener) b()).viewRemovedComposite(e);
	}

	public void viewRemovedComposites(ViewRemoveCompositesEvent e) {
		((CompositeViewListener) a()).viewRemovedComposites(e);
		((CompositeViewListener) b()).viewRemovedComposites(e);
	}

	public void viewSelectionChanged(ViewSelectionChangeEvent e) {
		((CompositeViewListener) a()).viewSelectionChanged(e);
		((CompositeViewListener) b()).viewSelectionChanged(e);
	}

	public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent e) {
		((CompositeViewListener) a()).viewCompositeOrderChanged(e);
		((CompositeViewListener) b()).viewCompositeOrderChanged(e);
	}

	public void viewParameterChanged(ViewParameterChangeEvent e) {
		((CompositeViewListener) a()).viewParameterChanged(e);
		((CompositeViewListener) b()).viewParameterChanged(e);
	}

	public void viewModeChanged(ViewModeChangeEvent e) {
		((CompositeViewListener) a()).viewModeChanged(e);
		((CompositeViewListener) b()).viewModeChanged(e);
	}

	/**
	 * Like every dispatch method, this returns nothing and gathers no results from a() or b().
	 */
	public void viewScrolled(ViewScrolledEvent e) {
		((CompositeViewListener) a()).viewScrolled(e);
		((CompositeViewListener) b()).viewScrolled(e);
	}
}
