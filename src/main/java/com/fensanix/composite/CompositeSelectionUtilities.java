/*
 * Finds the first selected composite in a view or group, and tests whether a selection holds a
 * member with a selection of its own. The view and group searches share one loop and call the
 * group overload for every nested group, so the search is depth first. The sub-selection checks
 * look only one level down. All methods are static and keep no state.
 */
package com.fensanix.composite;

import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Provides convenience methods for dealing
 * with selections nested into one another.
 */
public class CompositeSelectionUtilities {

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private CompositeSelectionUtilities() {

    }
    
    /**
     * Returns the first selected composite in the view, descending into selected groups. Returns
     * null if the view has no selection.
     */
    public final static BaseComposite getFirstSelectedBaseComposite(CompositeView view) {
        BaseComposite res = null;
        if (view.hasSelection()) {
            // The loop ends as soon as res is set, so later entries are not visited. Every entry
            // must be a BaseComposite, or the cast throws ClassCastException.
            for (Iterator i = view.getSelection().iterator(); i.hasNext() && res == null;) {
                BaseComposite element = (BaseComposite) i.next();
                
                // recur into groups; fall back to the element itself
                // if no nested selection was found
                if (element instanceof CompositeGroup) {
                    // If group G is selected and holds the selected element a, a is returned. If
                    // G's selection is empty, the call yields null and G itself is returned.
                    res = getFirstSelectedBaseComposite((CompositeGroup)element);
                }
                // An entry that is in the selection but reports isSelected as false is skipped.
                if (res == null && element.isSelected()) {
                    res = element;
                }
            }
        }
        return res;
    }
    
    
    public final static BaseComposite getFirstSelectedBaseComposite(CompositeGroup group) {
        BaseComposite res = null;
        if (group.hasSelection()) {
            for (Iterator i = group.getSelection().iterator(); i.hasNext() && res == null;) {
                BaseComposite element = (BaseComposite) i.next();
                
                // recur into groups; fall back to the element itself
                // if no nested selection was found
                if (element instanceof CompositeGroup) {
                    res = getFirstSelectedBaseComposite((CompositeGroup)element);
                }
                if (res == null && element.isSelected()) {
                    res = element;
                }
            }
        }
        return res;
    }
    
    /**
     * True only when the argument is an InteractionProvider whose selection contains an
     * InteractionProvider with a non-empty selection. The check stops at the first hit.
     */
    public final static boolean checkForSubSelection(BaseComposite primitive) {
        boolean res = false;
        if (primitive instanceof InteractionProvider) {
            if (((InteractionProvider)primitive).hasSelection()) {
                for (Iterator i = ((InteractionProvider)primitive).getSelection().iterator(); i.hasNext();) {
                    BaseInteractable element = (BaseInteractable) i.next();
                    if (element instanceof InteractionProvider) {
                        InteractionProvider ip = (InteractionProvider)element;
                        if (ip.hasSelection()) {
                            res = true;
                            break;            
                        }
                    }
                }
            }
        }
        return res;
    }
    
    public final static boolean checkForSubSelection(CompositeGroup group) {
        boolean res = false;
        if (group.hasSelection()) {
            for (Iterator i = group.getSelection().iterator(); i.hasNext();) {
                BaseComposite element = (BaseComposite) i.next();
                if (element instanceof CompositeGroup) {
                    CompositeGroup cg = (CompositeGroup)element;
                    if (cg.hasSelection()) {
                        res = true;
                        break;            
                    }
                }
            }
        }
        return res;
    }

    /**
     * Same one-level check as the group overload, started from the view's selection.
     */
    public final static boolean checkForSubSelection(CompositeView view) {
        boolean res = false;
        if (view.hasSelection()) {
            for (Iterator i = view.getSelection().iterator(); i.hasNext();) {
                BaseComposite element = (BaseComposite) i.next();
                if (element instanceof CompositeGroup) {
                    CompositeGroup cg = (CompositeGroup)element;
                    if (cg.hasSelection()) {
                        res = true;
                        break;            
                    }
                }
            }
        }
        return res;
    }

}
