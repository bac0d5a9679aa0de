/*
 * Static helpers that walk a CompositeGroup and everything nested in it through
 * BaseCompositeContainerOperations.visit, either to switch events off in bulk and back on later,
 * or to select or deselect every child. The disable methods record each object's earlier state in
 * a map and return it. The caller must keep that map and hand it to the matching enable method on
 * the same container, which restores only what was recorded. Selection events are suppressed by
 * event mask and replayed afterwards with the saved old selection, while attribute events are only
 * switched, never replayed.
 */
package com.fensanix.composite;

import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Primitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeGroupOperations {


    private CompositeGroupOperations() {
    }

    /**
     * Visits every nested container with visit order 0, which the inline comments call top to
     * down. For each CompositeView or CompositeGroup whose selection-change events are enabled, it
     * stores the current selection under that container and disables those events. Containers
     * whose events were already off are left out of the map, so the enable step leaves them off.
     */
    public static final Map recursiveEventDisable_SelectionChange(final CompositeGroup container) {

        final HashMap selections = new HashMap(32);

        BaseCompositeContainerOperations.visit(
                                            container,
                                            new BaseCompositeContainerOperations.BCCVisitor() {

                                                // top to down
                                                public int getOrder() {
                                                    return 0;
                                                }


                                                public void visit(final BaseCompositeContainer composite) {
                                                    if (composite instanceof CompositeView) {
                                                        final CompositeView view = (CompositeView)composite;

                                                        // selection change event mask of the view
                                                        if (view.areEventsEnabled(16)) {
                                                            // The selection is stored before the mask is
                                                            // cleared, so it can later serve as the old
                                                            // selection in the replayed event.
                                                            selections.put(view, view.getSelection());

                                                            view.disableEvents(16);
                                                        }
                                                    } else if (composite instanceof CompositeGroup) {
                                                        final CompositeGroup group = (CompositeGroup)composite;

                                                        if (group.areEventsEnabled(CompositeGroup.EVENT_MASK_SELECTION_CHANGED)) {
                                                            selections.put(group, group.getSelection());

                                                            group.disableEvents(CompositeGroup.EVENT_MASK_SELECTION_CHANGED);
                                                        }
                                                    } else {
                                                        // Any other container type aborts the walk with
                                                        // DynamicException; containers visited before it
                                                        // stay disabled, and the map is not returned to the
                                                        // caller.
                                                        throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown BaseCompositeContainer instance");
                                                    }
                                                }
                                            }
                                             );

        return selections;
    }

    /**
     * Counterpart of recursiveEventDisable_SelectionChange; selections must be the map it
     * returned. Example: if group G had selection events on with selection [a] and nested view V
     * had them off, the map holds only G. G is then re-enabled and fires with [a], while V stays
     * silent.
     */
    public static final void recursiveEventEnable_SelectionChange(final CompositeGroup container
                                                            ,final Map selections) {

        //
        // send selection changes
        //

        BaseCompositeContainerOperations.visit(
                                            container,
                                            new BaseCompositeContainerOperations.BCCVisitor() {

                                                // down to top
                                                public int getOrder() {
                                                    // Order 1, the reverse of the 0 used when disabling,
                                                    // which the inline comment calls down to top.
                                                    return 1;
                                                }


                                                public void visit(final BaseCompositeContainer composite) {
                                                    // Lookup is by map key equality on the visited
                                                    // container; a container that was not recorded
                                                    // returns null and is skipped.
                                                    final List oldSelection = (List)selections.get(composite);

                                                    if (oldSelection != null) {
                                                        //
                                                        // send event
                                                        //

                                                        if (composite instanceof CompositeView) {
                                                            final CompositeView view = (CompositeView)composite;

                                                            // Enabling comes first, so the mask is restored
                                                            // before internalFireSelectionChangeEvent delivers
                                                            // the change from the saved selection.
                                                            view.enableEvents(16);
                                                            view.internalFireSelectionChangeEvent(oldSelection);

                                                        } else if (composite instanceof CompositeGroup) {
                                                            final CompositeGroup group = (CompositeGroup)composite;

                                                            group.enableEvents(CompositeGroup.EVENT_MASK_SELECTION_CHANGED);
                                                            group.internalFireSelectionChangeEvent(oldSelection);
                                                        } else {
                                                            throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown BaseCompositeContainer instance");
                                                        }
                                                    }
                                                }
                                            }
                                             );
    }

    /**
     * Sets the selected flag of every child of every visited container to the given value, top to
     * down. The root itself is not passed to setSelected; only what the containers' iterators
     * return is.
     */
    public static final void recursiveSelection(final CompositeGroup container,  final boolean selected) {

        BaseCompositeContainerOperations.visit(
                                            container,
                                            new BaseCompositeContainerOperations.BCCVisitor() {

                                                // top to down
                                                public int getOrder() {
                                                    return 0;
                                                }

                                                public void visit(final BaseCompositeContainer composite) {
                                                    final BaseCompositeIterator compositeIterator = composite.getCompositeIterator();

                                                    while (compositeIterator.hasNext()) {
                                                        final BaseComposite baseComposite = compositeIterator.next();

                                                        // setSelected is called even on children that are
                                                        // already in the wanted state; no check is made
                                                        // here.
                                                        baseComposite.setSelected(selected);
                                                    }
                                                }

                                            }
                                             );
    }


    /**
     * Saves, as Boolean values, the attribute event flag of the container, of every child
     * composite of every visited container and of each primitive of those composites, then
     * switches each one off. Example: container on, child composite C on and its primitive P off
     * give {container: TRUE, C: TRUE, P: FALSE}, and all three end up disabled.
     */
    public static final Map recursiveEventDisable_AttributesChanged(final CompositeGroup container) {

        final HashMap attributes = new HashMap(31);

        //
        // store state and disable
        // also for container itself
        //

        attributes.put(container, container.areAttributableEventsEnabled()?Boolean.TRUE:Boolean.FALSE);
        // The container is handled here directly because the visitor below only touches the
        // composites its containers iterate over.
        container.disableAttributableEvents();

        BaseCompositeContainerOperations.visit(
                                            container,
                                            new BaseCompositeContainerOperations.BCCVisitor() {

                                                // top to down
                                                public int getOrder() {
                                                    return 0;
                                                }


                                                public void visit(final BaseCompositeContainer composite) {
                                                    final BaseCompositeIterator compositeIterator = composite.getCompositeIterator();

                                                    while (compositeIterator.hasNext()) {
                                                        // If the same composite is reached again, the later
                                                        // put overwrites its entry with FALSE, since the
                                                        // first pass already disabled it.
                                                        final BaseComposite baseComposite = compositeIterator.next();

                                                        //
                                                        // composite
                                                        //

                                                        // save state
                                                        attributes.put(baseComposite, baseComposite.areAttributableEventsEnabled()?Boolean.TRUE:Boolean.FALSE);

                                                        // disable
                                                        baseComposite.disableAttributableEvents();

                                                        //
                                                        // primitives
                                                        //

                                                        final PrimitiveIterator primitiveIterator = baseComposite.getPrimitiveIterator();

                                                        while (primitiveIterator.hasNext()) {
                                                            final Primitive primitive = primitiveIterator.next();

                                                            // Primitives are stored in the same map as
                                                            // composites, so one map restores both levels.
                                                            attributes.put(primitive, primitive.areAttributableEventsEnabled()?Boolean.TRUE:Boolean.FALSE);


                                                            // disable
                                                            primitive.disableAttributableEvents();
                                                        }
                                                    }
                                                }
                                            }
                                             );

        return attributes;
    }

    /**
     * Restores what recursiveEventDisable_AttributesChanged recorded for the same container. TRUE
     * entries are enabled again, FALSE entries stay disabled, and objects missing from the map,
     * such as ones added in between, are not touched.
     */
    public static final void recursiveEventEnable_AttributesChanged(final CompositeGroup container
                                                            , final Map attributes) {

        BaseCompositeContainerOperations.visit(
                                            container,
                                            new BaseCompositeContainerOperations.BCCVisitor() {

                                                // down to top
                                                public int getOrder() {
                                                    return 1;
                                                }


                                                public void visit(final BaseCompositeContainer composite) {
                                                    final BaseCompositeIterator compositeIterator = composite.getCompositeIterator();

                                                    while (compositeIterator.hasNext()) {
                                                        final BaseComposite baseComposite = compositeIterator.next();

                                                        //
                                                        // composite
                                                        //

                                                        // restore state
                                                        final Boolean orgStateC = (Boolean)attributes.get(baseComposite);

                                                        if (orgStateC != null) {
                                                            if (orgStateC.booleanValue()) {
                                                                baseComposite.enableAttributableEvents();
                                                            }
                                                        }


                                                        // Primitives are restored after their composite,
                                                        // each from its own entry.
                                                        final PrimitiveIterator primitiveIterator = baseComposite.getPrimitiveIterator();



                                                        while (primitiveIterator.hasNext()) {
                                                            final Primitive primitive = primitiveIterator.next();

                                                            // restore state
                                                            final Boolean orgStateP = (Boolean)attributes.get(primitive);

                                                            if (orgStateP != null) {
                                                                if (orgStateP.booleanValue()) {
                                                                    primitive.enableAttributableEvents();
                                                                }

                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                             );

        // restore container
        final Boolean orgState = (Boolean)attributes.get(container);

        // The container is restored last, after all nested composites and primitives, mirroring
        // the disable method, which switched it off first.
        if (orgState != null) {
            if (orgState.booleanValue()) {
                container.enableAttributableEvents();
            }
        }
    }
}
