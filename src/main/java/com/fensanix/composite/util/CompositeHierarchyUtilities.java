/*
 * Builds, sorts, searches and prints CompositeHierarchy objects, which are lists of paths that
 * each run from a view or container down through nested groups to one composite. The builders walk
 * a view's or group's composite iterator depth first and give each included composite a
 * one-element path. After a group's subtree is collected, the group is put at the front of every
 * path added since that subtree began, so prefixes grow from the bottom up and the top container
 * is added last. The hit tests map a point into the view's space through the inverted view
 * transform, then into each group's inner space through its coordinate system, and descend to the
 * deepest hit. Sorting reads bounding boxes that are transformed by a per-composite transform map
 * built from the same hierarchy.
 */
package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeControl;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeUtilities;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CompositeHierarchyUtilities {

    /**
     * Bit flags combined into the mode argument of the build methods; each is tested with a
     * bitwise AND, so a value of 0 excludes nothing and 3 excludes both lines and folded groups.
     */
    public static final int HIERARCHY_EXCLUDES_NONE = 0;

    public static final int HIERARCHY_EXCLUDES_COMPOSITE_LINES = 1;

    public static final int HIERARCHY_EXCLUDES_FOLDED_GROUPS = 2;

    public static final int HIERARCHY_ADDED_ORDER = 0;

    public static final int HIERARCHY_DRAWING_ORDER = 1;

    public static final int HIERARCHY_SELECTION_ORDER = 2;

    /**
     * Mode values passed unchanged to CompositeHierarchyPath.buildTransform by
     * buildTransformationMap and buildTransformation; sorting uses the container-to-view mode for
     * every path.
     */
    public static final int TRANSFORM_FROM_VIEW_TO_COMPOSITE = 0;

    public static final int TRANSFORM_FROM_COMPOSITE_TO_VIEW = 1;

    public static final int TRANSFORM_FROM_VIEW_TO_CONTAINER = 2;

    public static final int TRANSFORM_FROM_CONTAINER_TO_VIEW = 3;

    /**
     * Selects which edge or center of the transformed bounding box criterionValue returns;
     * CRITERION_NONE is meaningful only as a secondary criterion, because criterionValue throws
     * for it.
     */
    public static final int CRITERION_NONE = -1;

    public static final int CRITERION_X1 = 0;

    public static final int CRITERION_X2 = 1;

    public static final int CRITERION_Y1 = 2;

    public static final int CRITERION_Y2 = 3;

    public static final int CRITERION_XCENTER = 4;

    public static final int CRITERION_YCENTER = 5;

    /**
     * All members are static, so the class is never instantiated.
     */
    private CompositeHierarchyUtilities() {
    }

    // //Helper
    // ==========================================================================

    /**
     * Sorts the hierarchy paths into order of their related composites'
     * bounding boxes.
     * 
     * @param hierarchy
     * @param criterion
     * @param ascending
     */
    public static final void sortHierarchyToLocation(
            final CompositeHierarchy hierarchy, final int criterion,
            final boolean ascending) {

        // Passes CRITERION_NONE as the secondary criterion, so no second pass runs and the
        // trailing true is never read.
        sortHierarchyToLocation(hierarchy, criterion, ascending, CRITERION_NONE,
                true);
    }

    /**
     * Sorts in place by the primary criterion, then sorts each run of equal primary values by the
     * secondary one. For example, X1 ascending then Y1 ascending over boxes (left, top) = (10,7),
     * (5,3), (10,1) first gives (5,3), (10,7), (10,1), and the run with left 10 is then reordered
     * to (10,1), (10,7).
     */
    public static final void sortHierarchyToLocation(
            final CompositeHierarchy hierarchy, final int criterion,
            final boolean ascending, final int secondaryCriterion,
            final boolean secondaryAscending) {
        // Guards quickSort, which would otherwise read index (0 + -1) / 2 = 0 of an empty
        // hierarchy to get its pivot.
        if (hierarchy.size() == 0) {
            return;
        }

        // Built once, so every comparison looks up a prepared transform keyed by the path's last
        // composite instead of building a transform again.
        final Map map = buildTransformationMap(hierarchy,
                TRANSFORM_FROM_CONTAINER_TO_VIEW);

        quickSort(hierarchy, map, 0, (hierarchy.size() - 1), criterion,
                ascending);

        // Only the primary sort has run so far; the secondary sort works run by run so it never
        // moves a path across a primary boundary.
        if (secondaryCriterion != CRITERION_NONE) {
            int end;
            // begin jumps to end after each pass, so each index is scanned in exactly one run.
            for (int begin = 0; begin < hierarchy.size(); begin = end) {
                // find the run of paths sharing the primary criterion value
                final int groupValue = criterionValue(hierarchy, map, begin,
                        criterion);
                // Leaves end at the first index whose value differs, or at size. With values 5,
                // 10, 10, 12 and begin 1, end steps to 2 (10) and then to 3 (12), so the run is
                // indices 1..2.
                int critoriumValue = groupValue;
                end = begin;
                while (end < hierarchy.size() && critoriumValue == groupValue) {
                    if (++end < hierarchy.size())
                        critoriumValue = criterionValue(hierarchy, map, end,
                                criterion);
                }
                // A run of one path is already in order and is skipped.
                if (end != begin + 1) {
                    quickSort(hierarchy, map, begin, end - 1,
                            secondaryCriterion, secondaryAscending);
                }
            }
        }
    }

    /**
     * Hoare-style quicksort over the inclusive range l..r that swaps whole paths with swapPaths
     * and computes every compared value through criterionValue, which transforms the bounding box
     * again on each call. Trace for values 3, 1, 2 ascending: the pivot is 1, indices 0 and 1 are
     * swapped to give 1, 3, 2, and the right part 3, 2 is sorted recursively to give 1, 2, 3.
     */
    private static final void quickSort(final CompositeHierarchy hierarchy,
            final Map map, final int l, final int r, final int criterion,
            final boolean ascending) {
        // l, r, pivot inited
        int left = l;
        int right = r;
        // The pivot is kept as a value rather than as an index, because swapPaths can move the
        // pivot's path while the range is being partitioned.
        int pivot = criterionValue(hierarchy, map, (left + right) / 2, criterion);
        // partitioning
        while (left <= right) {
            // advance from the left while the value belongs before the pivot
            if (ascending) {
                // Stops at the first value not below the pivot; the pivot's own value lies in the
                // range, so the scan cannot run past it.
                while (criterionValue(hierarchy, map, left, criterion) < pivot)
                    left++;
            } else {
                // The descending case mirrors the ascending comparisons, so larger values end up
                // first.
                while (criterionValue(hierarchy, map, left, criterion) > pivot)
                    left++;
            }
            // move back from the right while the value belongs after the pivot
            if (ascending) {
                // Stops at the first value not above the pivot; the left and right scans together
                // mark a pair that is out of place.
                while (pivot < criterionValue(hierarchy, map, right, criterion))
                    right--;
            } else {
                while (pivot > criterionValue(hierarchy, map, right, criterion))
                    right--;
            }
            // Swaps only while the indices have not crossed; stepping both after the swap
            // guarantees progress even when both values equal the pivot.
            if (left <= right) {
                hierarchy.swapPaths(left, right);
                left++;
                right--;
            }
        }
        // recursion
        if (l < right)
            quickSort(hierarchy, map, l, right, criterion, ascending);
        // Indices strictly between right and left hold values equal to the pivot and are already
        // final, so only the two outer parts are sorted recursively.
        if (left < r)
            quickSort(hierarchy, map, left, r, criterion, ascending);
    }

    /**
     * Maps the last composite's bounding box through its transform from the map and returns one
     * coordinate of the new box as an int.
     */
    private static final int criterionValue(final CompositeHierarchy hierarchy,
            final Map map, final int index, final int criterion) {
        final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(index);
        final BaseComposite base = path.getLastPathComposite();

        // The map is keyed by last composite, so two paths ending at the same composite share one
        // transform.
        final Transform2D transform = (Transform2D) map.get(base);
        final Boundary transformedBBox = CompositeBBoxOperations
                .transform_createnew(transform, base.getBoundingBox());

        // Reads the left, right, top or bottom edge, or a center, of the transformed box; for
        // example, a box from 10 to 30 across gives 10 for X1, 30 for X2 and the value of
        // getCenterX for XCENTER.
        switch (criterion) {
        case CRITERION_X1:
            return transformedBBox.left;
        case CRITERION_X2:
            return transformedBBox.right;
        case CRITERION_Y1:
            return transformedBBox.top;
        case CRITERION_Y2:
            return transformedBBox.bottom;
        case CRITERION_XCENTER:
            return transformedBBox.getCenterX();
        case CRITERION_YCENTER:
            return transformedBBox.getCenterY();

        // Reached for CRITERION_NONE and for any unknown value, which aborts the whole sort with a
        // DynamicException.
        default:
            throw new DynamicException("illegal identifier");
        }
    }

    // //Buildup
    // ==========================================================================

    public static final Collection buildCollectionFromHierarchy(
            final CompositeHierarchy hierarchy) {
        // Keeps hierarchy order and keeps duplicates, so a composite that ends several paths
        // appears several times in the list.
        final Collection collection = new ArrayList(hierarchy.size());
        final CompositeHierarchyIterator iterator = hierarchy.iterator();
        while (iterator.hasNext()) {
            final CompositeHierarchyPath path = iterator.next();
            collection.add(path.getLastPathComposite());
        }
        return collection;
    }

    public static final Map buildTransformationMap(
            final CompositeHierarchy hierarchy, final int mode) {
        // If two paths end at the same composite, the later path's transform replaces the earlier
        // one in the HashMap.
        final Map map = new HashMap(hierarchy.size());
        final CompositeHierarchyIterator iterator = hierarchy.iterator();
        while (iterator.hasNext()) {
            final CompositeHierarchyPath path = iterator.next();
            final Transform2D transform = path.buildTransform(mode);
            // Keyed by the composite itself, which is how criterionValue later finds the transform
            // for a path.
            map.put(path.getLastPathComposite(), transform);
        }
        return map;
    }

    /**
     * Kept for symmetry with buildTransformationMap; it builds the transform for one path only.
     */
    public static final Transform2D buildTransformation(
            final CompositeHierarchyPath path, final int mode) {
        return path.buildTransform(mode);
    }

    /**
     * Returns a CompositeHierarchy containing all bases within view recursively
     * including members of all bases.
     * 
     * @param view
     * @param mode
     * @return
     */
    public static final CompositeHierarchy buildCompleteHierarchy(
            final CompositeView view, final int mode) {
        // Top-level members of the view are added without the folded-group check, while nested
        // groups are checked inside addAllChildren.
        final CompositeHierarchy hierarchy = new CompositeHierarchy();
        final BaseCompositeIterator compositeIterator = view
                .getCompositeIterator();
        while (compositeIterator.hasNext()) {
            final BaseComposite base = compositeIterator.next();
            // A skipped line gets no path, and nothing beneath it is visited.
            if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                    && base instanceof CompositeLine)
                continue;

            // The path starts with only the composite; its containers are added at the front
            // later.
            final CompositeHierarchyPath path = new CompositeHierarchyPath();
            path.insert(0, base);
            hierarchy.addHierarchyPath(path);

            // The children are added right after the group's own path, which gives a depth-first
            // pre-order of group, then descendants, then the next sibling.
            if (base instanceof CompositeGroup) {
                addAllChildren(hierarchy, (CompositeGroup) base, mode);
            }
        }

        // having all bases in the hierarchy we now have to add
        // the related view or container
        for (int i = 0; i < hierarchy.size(); i++) {
            // Adds the top element to every path, nested ones included. With view V, group G and
            // child C, the paths [G] and [G,C] become [V,G] and [V,G,C].
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);

            // When the identifier is 2, the container returned by getInfoValue heads the paths in
            // place of the view.
            switch (view.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) view.getInfoValue());
                break;

            default:
                path.insert(0, view);
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Builds complete CompositeHierarchy including the top composite, all
     * contained complete composites, and recursive.
     * 
     * @param group
     * @param mode
     * @return
     */
    public static final CompositeHierarchy buildCompleteHierarchy(
            final CompositeGroup group, final int mode) {
        // The group itself gets no path of its own; it only appears at the front of its members'
        // paths.
        final CompositeHierarchy hierarchy = new CompositeHierarchy();

        boolean addCompositesContained = true;
        // A foldable group whose fold state is anything other than 2 contributes no members when
        // this flag is set, and the result is then empty.
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }
        if (addCompositesContained) {
            final BaseCompositeIterator compositeIterator = group
                    .getCompositeIterator();
            while (compositeIterator.hasNext()) {
                final BaseComposite base = compositeIterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);

                if (base instanceof CompositeGroup) {
                    addAllChildren(hierarchy, (CompositeGroup) base, mode);
                }
            }
        }
        // having all bases in the hierarchy we now have to add
        // the related group.
        for (int i = 0; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            // As with views, an identifier of 2 replaces the group with the container from
            // getInfoValue at the front of each path.
            switch (group.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) group.getInfoValue());
                break;

            default:
                path.insert(0, (BaseCompositeContainer) group);
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Adds a path for each member of the group and then recurses into member groups, with the same
     * line and fold filters as the caller. It then puts the group at the front of every path
     * created during this call.
     */
    private static final void addAllChildren(final CompositeHierarchy hierarchy,
            final CompositeGroup group, final int mode) {
        boolean addCompositesContained = true;
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }

        // Records where this subtree's paths begin, so the closing loop prefixes only them and not
        // the paths of earlier siblings.
        final int index = hierarchy.size();

        if (addCompositesContained) {
            final BaseCompositeIterator iterator = group.getCompositeIterator();
            while (iterator.hasNext()) {
                final BaseComposite base = iterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);

                if (base instanceof CompositeGroup) {
                    addAllChildren(hierarchy, (CompositeGroup) base, mode);
                }
            }
        }

        // having added all bases for the given group we now can add the
        // group as related object
        for (int i = index; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            // Runs after the nested calls have added their own groups. For G holding H holding C,
            // the nested call first makes [H,C], then this call makes [G,H] and [G,H,C]. Nested
            // groups are inserted as themselves, whatever their info identifier is.
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Like buildCompleteHierarchy for a group, but limited in depth. The direct members are level
     * 1, and a composite at depth d is included only while d <= maxLevel. With maxLevel 2, the
     * members and their members are included; with 1 or less, only the direct members are.
     */
    public static final CompositeHierarchy buildLeveledHierarchy(
            final CompositeGroup group, final int mode, final int maxLevel) {
        final CompositeHierarchy hierarchy = new CompositeHierarchy();
        boolean addCompositesContained = true;
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }
        if (addCompositesContained) {
            final BaseCompositeIterator compositeIterator = group
                    .getCompositeIterator();
            while (compositeIterator.hasNext()) {
                final BaseComposite base = compositeIterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);

                if (base instanceof CompositeGroup) {
                    // Going down to level 2 needs 1 < maxLevel.
                    if (1 < maxLevel)
                        addLeveledChildren(hierarchy, (CompositeGroup) base,
                                mode, 1, maxLevel);
                }
            }
        }
        // having all bases in the hierarchy we now have to add
        // the related group.
        for (int i = 0; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            switch (group.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) group.getInfoValue());
                break;

            default:
                path.insert(0, (BaseCompositeContainer) group);
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Recursive step of buildLeveledHierarchy; level is the depth of this group's own path, so its
     * members sit at depth level + 1.
     */
    private static final void addLeveledChildren(
            final CompositeHierarchy hierarchy, final CompositeGroup group,
            final int mode, final int level, final int maxLevel) {
        boolean addCompositesContained = true;
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }

        // Start of this subtree's paths, prefixed with the group at the end of the call.
        final int index = hierarchy.size();

        if (addCompositesContained) {
            final BaseCompositeIterator iterator = group.getCompositeIterator();
            while (iterator.hasNext()) {
                final BaseComposite base = iterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);

                if (base instanceof CompositeGroup) {
                    // A member group at depth level + 1 is descended into only if its members, at
                    // depth level + 2, would still be within maxLevel.
                    if (level + 1 < maxLevel)
                        addLeveledChildren(hierarchy, (CompositeGroup) base,
                                mode, level + 1, maxLevel);
                }
            }
        }

        // having added all bases for the given group we now can add the
        // group as related object
        for (int i = index; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            // The group is inserted as itself, whatever its info identifier is.
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Builds leveled selection hierarchy: composites that are not selected are
     * not added themselves, but groups among them are searched for downlevel
     * selected objects that are added to the hierarchy.
     * 
     * @param view
     * @param mode
     * @param maxLevel
     * @return
     */
    public static final CompositeHierarchy buildLeveledSelectionHierarchy(
            final CompositeView view, final int mode, final int maxLevel) {
        // Only selected composites get paths, but any group is searched whether it is selected or
        // not, so a selected descendant of an unselected group is still found and its path
        // includes that group.
        final CompositeHierarchy hierarchy = new CompositeHierarchy();
        // Always true, so the top-level members are visited with no folded-group check; nested
        // groups are still checked in addLeveledSelectedChildren.
        final boolean addCompositesContained = true;
        if (addCompositesContained) {
            final BaseCompositeIterator compositeIterator = view
                    .getCompositeIterator();
            while (compositeIterator.hasNext()) {
                final BaseComposite base = compositeIterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                // The selected branch and the unselected branch recurse in the same way; only the
                // creation of a path depends on selection.
                if (base.isSelected()) {
                    final CompositeHierarchyPath path = new CompositeHierarchyPath();
                    path.insert(0, base);
                    hierarchy.addHierarchyPath(path);

                    if (base instanceof CompositeGroup) {
                        if (1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, 1, maxLevel);
                    }
                } else {
                    if (base instanceof CompositeGroup) {
                        if (1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, 1, maxLevel);
                    }
                }
            }
        }
        // having all bases in the hierarchy we now have to add
        // the related view or container.
        for (int i = 0; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);

            switch (view.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) view.getInfoValue());
                break;

            default:
                path.insert(0, view);
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Same selection rule as the view form, plus the folded-group check on the given group and the
     * identifier-2 substitution for the group at the front of each path.
     */
    public static final CompositeHierarchy buildLeveledSelectionHierarchy(
            final CompositeGroup group, final int mode, final int maxLevel) {
        final CompositeHierarchy hierarchy = new CompositeHierarchy();
        boolean addCompositesContained = true;
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }
        if (addCompositesContained) {
            final BaseCompositeIterator compositeIterator = group
                    .getCompositeIterator();
            while (compositeIterator.hasNext()) {
                final BaseComposite base = compositeIterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                if (base.isSelected()) {
                    final CompositeHierarchyPath path = new CompositeHierarchyPath();
                    path.insert(0, base);
                    hierarchy.addHierarchyPath(path);

                    if (base instanceof CompositeGroup) {
                        if (1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, 1, maxLevel);
                    }
                } else {
                    if (base instanceof CompositeGroup) {
                        if (1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, 1, maxLevel);
                    }
                }
            }
        }
        // having all bases in the hierarchy we now have to add
        // the related group.
        for (int i = 0; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            switch (group.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) group.getInfoValue());
                break;

            default:
                path.insert(0, (BaseCompositeContainer) group);
                break;
            }
        }

        return hierarchy;
    }

    /**
     * Recursive step for the leveled selection builders. It adds paths only for selected members
     * but descends into any member group within the level limit, then puts the group at the front
     * of every path added during the call.
     */
    private static final void addLeveledSelectedChildren(
            final CompositeHierarchy hierarchy, final CompositeGroup group,
            final int mode, final int level, final int maxLevel) {
        boolean addCompositesContained = true;
        if ((mode & HIERARCHY_EXCLUDES_FOLDED_GROUPS) != 0) {
            if (group.isFoldable()
                    && group.getFoldState() != 2)
                addCompositesContained = false;
        }

        // Start of this subtree's paths; paths of selected descendants found under unselected
        // groups are included as well.
        final int index = hierarchy.size();

        if (addCompositesContained) {
            final BaseCompositeIterator compositeIterator = group
                    .getCompositeIterator();
            while (compositeIterator.hasNext()) {
                final BaseComposite base = compositeIterator.next();
                if ((mode & HIERARCHY_EXCLUDES_COMPOSITE_LINES) != 0
                        && base instanceof CompositeLine)
                    continue;

                if (base.isSelected()) {
                    final CompositeHierarchyPath path = new CompositeHierarchyPath();
                    path.insert(0, base);
                    hierarchy.addHierarchyPath(path);

                    if (base instanceof CompositeGroup) {
                        if (level + 1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, level + 1,
                                    maxLevel);
                    }
                } else {
                    if (base instanceof CompositeGroup) {
                        if (level + 1 < maxLevel)
                            addLeveledSelectedChildren(hierarchy,
                                    (CompositeGroup) base, mode, level + 1,
                                    maxLevel);
                    }
                }
            }
        }

        // having added all bases for the given group we now can add the
        // group as related object
        for (int i = index; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Collects every selected composite at any depth with no mode filters and no level limit;
     * unselected groups are still searched.
     */
    public static final CompositeHierarchy findSelectionHierarchy(
            final CompositeView view) {
        final CompositeHierarchy hierarchy = new CompositeHierarchy();

        final BaseCompositeIterator compositeIterator = view
                .getCompositeIterator();
        while (compositeIterator.hasNext()) {
            final BaseComposite base = compositeIterator.next();
            // Selection and descent are independent: a selected group gets its own path and is
            // still searched for selected members.
            if (base.isSelected()) {
                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);
            }
            if (base instanceof CompositeGroup) {
                addSelectedChildren(hierarchy, (CompositeGroup) base);
            }
        }

        // having all bases in the hierarchy we now have to add
        // the related view or container
        for (int i = 0; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);

            switch (view.getInfoValueIdentifier()) {
            case 2:
                path.insert(0, (BaseCompositeContainer) view.getInfoValue());
                break;

            default:
                path.insert(0, view);
                break;
            }
        }
        return hierarchy;
    }

    private static final void addSelectedChildren(
            final CompositeHierarchy hierarchy, final CompositeGroup group) {
        final BaseCompositeIterator compositeIterator = group
                .getCompositeIterator();
        // Start of this subtree's paths, so a selected composite deep in the tree ends up with
        // every group above it as a prefix.
        int index = hierarchy.size();
        while (compositeIterator.hasNext()) {
            final BaseComposite base = compositeIterator.next();
            if (base.isSelected()) {
                final CompositeHierarchyPath path = new CompositeHierarchyPath();
                path.insert(0, base);
                hierarchy.addHierarchyPath(path);
            }
            if (base instanceof CompositeGroup) {
                addSelectedChildren(hierarchy, (CompositeGroup) base);
            }
        }
        for (int i = index; i < hierarchy.size(); i++) {
            final CompositeHierarchyPath path = hierarchy.getHierarchyPathAt(i);
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Returns the only path of the view's selection hierarchy, or null when there are none or more
     * than one.
     */
    public static final CompositeHierarchyPath findSingleSelectionHierarchyPath(
            final CompositeView view) {
        final CompositeHierarchy selectionHierarchy = view
                .getSelectionHierarchy(0);
        if (selectionHierarchy.size() == 0
                || selectionHierarchy.size() > 1)
            return null;
        else
            return selectionHierarchy.getHierarchyPathAt(0);
    }

    /**
     * Builds one path upward from a composite: the composite comes first, and each container found
     * by walking upward is inserted at the front until a view is reached or a group reports no
     * container. With C in group G in view V the result is [V,G,C].
     */
    public static final CompositeHierarchyPath getCompositeHierarchyFor(
            final BaseComposite composite) {
        final CompositeHierarchyPath compositeHierarchy = new CompositeHierarchyPath();
        compositeHierarchy.insert(0, composite);

        // The composite's own container is the first one put in front of it.
        BaseCompositeContainer container = composite.getBaseCompositeContainer();
        while (container != null) {
            if (container instanceof CompositeView) {
                final CompositeView createView = ((CompositeView) container);
                // An identifier of 2 inserts the container from getInfoValue instead of the view;
                // the walk still ends here.
                switch (createView.getInfoValueIdentifier()) {
                case 2:
                    compositeHierarchy.insert(0, (BaseCompositeContainer) createView
                            .getInfoValue());
                    break;

                default:
                    compositeHierarchy.insert(0, createView);
                    break;
                }
            } else {
                if (container instanceof CompositeGroup) {
                    final CompositeGroup group = (CompositeGroup) container;

                    // An identifier of 2 inserts the container from getInfoValue in place of the
                    // group, but the walk continues upward from the group itself.
                    switch (group.getInfoValueIdentifier()) {
                    case 2:
                        compositeHierarchy.insert(0, (BaseCompositeContainer) group
                                .getInfoValue());
                        break;
                    default:
                        compositeHierarchy.insert(0, (BaseCompositeContainer) group);
                        break;
                    }
                }
            }

            // A view is always the last container, so the walk ends after it.
            if (container instanceof CompositeGroup)
                container = ((CompositeGroup) container).getBaseCompositeContainer();
            else if (container instanceof CompositeView)
                container = null;
        }

        return compositeHierarchy;
    }

    /**
     * For a given view this method returns the hierarchy path to the composite
     * hit at the given position, including all parent containers. The last
     * element of the path is the very composite being hit; the path is empty
     * if nothing is hit.
     * 
     * Atm. only {@link Composite}s can be target of a hit test.
     * 
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static final CompositeHierarchyPath findCompositeHierarchyAt(
            final CompositeView view, final int x, final int y) {
        // Tests only Composite instances, in iterator order, and the first top-level composite
        // whose box holds the point wins. A hit group is searched for a deeper member and becomes
        // the target itself when none of its members is hit.
        final CompositeHierarchyPath path = new CompositeHierarchyPath();

        // The point is mapped through the inverted view transform, so it is compared in the same
        // space as the top-level bounding boxes; rounding to int then feeds Boundary.contains.
        final Transform2D viewTransform = view.getViewTransform(null);
        final double[] point = new double[] { x, y };
        try {
            // A MathException from here or from the search is swallowed, and the path built so far
            // is returned, empty if nothing was inserted.
            viewTransform.invert();
            if (viewTransform != null) {
                viewTransform.apply(point);
            }

            // this time iterating in non-z-order
            final BaseCompositeIterator iterator = view.getCompositeIterator();
            // Stopping once the path is non-empty keeps the first hit and ignores later
            // overlapping composites.
            while (iterator.hasNext() && path.isEmpty()) {
                final BaseComposite base = iterator.next();
                if (!(base instanceof Composite))
                    continue;

                final Composite composite = (Composite) base;
                final Boundary boundingBox = composite.getBoundingBox();
                if (boundingBox.contains((int) Math.round(point[0]),
                        (int) Math.round(point[1]))) {
                    if (composite instanceof CompositeGroup) {
                        findHitInGroup(path, (CompositeGroup) composite,
                                (int) Math.round(point[0]),
                                (int) Math.round(point[1]));
                    }
                    // Still empty means no member of the group was hit, so the group itself
                    // becomes the target.
                    if (path.isEmpty()) {
                        path.insert(0, composite);
                    }
                }
            }

            // The view is added only for a hit, so a miss returns an empty path rather than one
            // holding just the view.
            if (!path.isEmpty())
                path.insert(0, view);

        } catch (final MathException e) {
        }

        return path;
    }

    /**
     * Maps the point into the group's inner space through the coordinate system's inverse for the
     * group's box, then tests the members in iterator order. The deepest hit is inserted first and
     * each group on the way back is put in front of it, which builds [G,H,C] from the inside out.
     */
    private static final void findHitInGroup(
            final CompositeHierarchyPath path, final CompositeGroup group,
            final int x, final int y) {
        final CoordinateSystem coordinateSystem = group
                .getCoordinateSystem();
        final Boundary boundingBox = group.getBoundingBox();
        // The inverse depends on the group's current box edges, so each group level maps the point
        // again from the coordinates of its parent.
        final Transform2D transform2D_inverse = coordinateSystem
                .getTransform2D_inverse(boundingBox.left,
                        boundingBox.right, boundingBox.top,
                        boundingBox.bottom);
        final double[] point = new double[] { x, y };
        // With no inverse, the point is tested unchanged in the parent's coordinates.
        if (transform2D_inverse != null) {
            transform2D_inverse.apply(point);
        }

        // this time iterating in non-z-order
        final BaseCompositeIterator iterator = group.getCompositeIterator();
        while (iterator.hasNext() && path.isEmpty()) {
            final BaseComposite base = iterator.next();
            if (!(base instanceof Composite))
                continue;

            final Composite composite = (Composite) base;
            final Boundary boundingBox2 = composite.getBoundingBox();
            if (boundingBox2.contains((int) Math.round(point[0]),
                    (int) Math.round(point[1]))) {
                if (composite instanceof CompositeGroup) {
                    findHitInGroup(path, (CompositeGroup) composite,
                            (int) Math.round(point[0]), (int) Math
                                    .round(point[1]));
                }
                if (path.isEmpty()) {
                    path.insert(0, composite);
                }
            }
        }
        // The group is added only when something inside it was hit; if not, the caller decides
        // whether the group itself is the target.
        if (!path.isEmpty()) {
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Same search as findCompositeHierarchyAt, but a composite that matches none of the classes is
     * skipped before its box is tested, so members of a group that does not match are never
     * reached.
     */
    public static final CompositeHierarchyPath findCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final Class[] classes) {
        final CompositeHierarchyPath path = new CompositeHierarchyPath();

        final Transform2D viewTransform = view.getViewTransform(null);
        final double[] point = new double[] { x, y };
        try {
            viewTransform.invert();
            if (viewTransform != null) {
                viewTransform.apply(point);
            }

            final BaseCompositeIterator iterator = view.getCompositeIterator();
            while (iterator.hasNext() && path.isEmpty()) {
                final BaseComposite base = iterator.next();
                // A null classes array matches everything, which makes this behave like the
                // unfiltered search.
                if (!(base instanceof Composite) || !matchesClasses(classes, base))
                    continue;

                final Composite composite = (Composite) base;
                final Boundary boundingBox = composite.getBoundingBox();
                if (boundingBox.contains((int) Math.round(point[0]),
                        (int) Math.round(point[1]))) {
                    if (composite instanceof CompositeGroup) {
                        findHitInGroupByClasses(path, (CompositeGroup) composite,
                                (int) Math.round(point[0]),
                                (int) Math.round(point[1]), classes);
                    }
                    if (path.isEmpty()) {
                        path.insert(0, composite);
                    }
                }
            }

            if (!path.isEmpty())
                path.insert(0, view);

        } catch (final MathException e) {
        }

        return path;
    }

    /**
     * Uses false for checkPrimitives and keeps the given tolerances.
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes,
            final int tolX, final int tolY) {
        return findZOrderedBaseCompositeHierarchyAt(view, x, y, searchForVisible,
                classes, false, tolX, tolY);
    }

    /**
     * Uses false for checkPrimitives and a tolerance of 0 in both directions.
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes) {
        return findZOrderedBaseCompositeHierarchyAt(view, x, y, searchForVisible,
                classes, false);
    }

    /**
     * Uses a tolerance of 0 in both directions.
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes,
            final boolean checkPrimitives) {
        return findZOrderedBaseCompositeHierarchyAt(view, x, y, searchForVisible,
                classes, checkPrimitives, 0, 0);
    }

    /**
     * Does not ignore selected composites.
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes,
            final boolean checkPrimitives, final int tolX, final int tolY) {
        return findZOrderedBaseCompositeHierarchyAt(view, x, y, searchForVisible,
                classes, checkPrimitives, false, tolX, tolY);
    }

    /**
     * Does not ignore selected composites' hits from being skipped only when asked; the tolerance
     * is 0 in both directions.
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes,
            final boolean checkPrimitives, final boolean ignoreSelectedObjects) {
        return findZOrderedBaseCompositeHierarchyAt(view, x, y, searchForVisible,
                classes, checkPrimitives, ignoreSelectedObjects, 0, 0);
    }

    /**
     * @param view
     * @param x
     * @param y
     * @param searchForVisible
     *            only find objects that have some kind of content to paint
     * @param classes
     *            only find objects off these classes
     * @param checkPrimitives
     *            check drawn items of objects also, esp. if only tx or forms
     *            are rached
     * @param ignoreSelectedObjects
     *            ignore selected
     * @return
     */
    public static final CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(
            final CompositeView view, final int x, final int y,
            final boolean searchForVisible, final Class[] classes,
            final boolean checkPrimitives, final boolean ignoreSelectedObjects,
            final int tolX, final int tolY) {
        // Hit testing goes through CompositeUtilities.isHit with the tolerances. The class filter
        // and the visibility check apply only when choosing the target, not when descending, so a
        // group that fails the filter is still searched. If neither the group nor any member
        // qualifies, the path stays empty and the loop goes on to the next composite.
        final CompositeHierarchyPath path = new CompositeHierarchyPath();

        final Transform2D viewTransform = view.getViewTransform(null);
        final double[] point = new double[] { x, y };
        try {
            viewTransform.invert();

            if (viewTransform != null) {
                viewTransform.apply(point);
            }

            // since bases are in z-order we reverse the order, but therefore
            // must copy the items into a list first
            final ArrayList bases = new ArrayList();
            // The iterator is read completely into a list so it can be walked backwards.
            final BaseCompositeIterator iterator = view.getCompositeIterator();
            while (iterator.hasNext()) {
                bases.add(iterator.next());
            }

            // The last composite the iterator returns is tested first, and the loop ends as soon
            // as a target is found.
            for (int i = bases.size() - 1; 0 <= i && path.isEmpty(); i--) {
                final BaseComposite base = (BaseComposite) bases.get(i);

                // A selected composite is skipped together with everything inside it.
                if (ignoreSelectedObjects && base.isSelected())
                    continue;

                // A composite counts as hit either by isHit on the inverted view transform, or,
                // when checkPrimitives is set and it is a Composite, by isPrimitiveHit at the same
                // rounded point and tolerance.
                if (CompositeUtilities.isHit(viewTransform, base, (int) Math
                        .round(point[0]), (int) Math.round(point[1]), tolX,
                        tolY)
                        || (checkPrimitives && base instanceof Composite && CompositeUtilities
                                .isPrimitiveHit(base, (int) Math.round(point[0]),
                                        (int) Math.round(point[1]), null, tolX,
                                        tolY))) {
                    // A hit group is searched first, so a qualifying member takes precedence over
                    // the group itself.
                    if (base instanceof CompositeGroup) {
                        findZOrderedHitInGroup(path, (CompositeGroup) base,
                                (int) Math.round(point[0]), (int) Math
                                        .round(point[1]), searchForVisible,
                                classes, checkPrimitives, ignoreSelectedObjects,
                                tolX, tolY);
                    }

                    // Still empty means no member qualified, and the hit composite is checked as a
                    // target itself.
                    if (path.isEmpty()) {
                        if (matchesClasses(classes, base)){
                            // With searchForVisible set, a composite with nothing visible to paint
                            // is passed over even when it is hit.
                            if (!searchForVisible || hasVisibleContent(base)){
                                path.insert(0, base);
                            }
                        }
                    }
                }

            }

            if (!path.isEmpty())
                path.insert(0, view);

        } catch (final MathException e) {
        }

        return path;
    }

    /**
     * Recursive step of the back-to-front search. The point is mapped into the group's inner
     * space, the members are tested last to first with the same filters, and the group is put in
     * front once a target is found below it.
     */
    private static final void findZOrderedHitInGroup(
            final CompositeHierarchyPath path, final CompositeGroup group,
            final int x, final int y, final boolean searchForVisible,
            final Class[] classes, final boolean checkPrimitives,
            final boolean ignoreSelectedObjects, final int tolX, final int tolY) {
        final CoordinateSystem coordinateSystem = group
                .getCoordinateSystem();
        final Boundary boundingBox = group.getBoundingBox();
        final Transform2D transform2D_inverse = coordinateSystem
                .getTransform2D_inverse(boundingBox.left,
                        boundingBox.right, boundingBox.top,
                        boundingBox.bottom);
        final double[] point = new double[] { x, y };
        if (transform2D_inverse != null) {
            transform2D_inverse.apply(point);
        }

        // since bases are in z-order we reverse the order, but therefore
        // must copy the items into a list first
        final ArrayList bases = new ArrayList();
        final BaseCompositeIterator iterator = group.getCompositeIterator();
        while (iterator.hasNext()) {
            bases.add(iterator.next());
        }

        // Walking from the end mirrors the top-level search, so within each group the last member
        // is tested first.
        for (int i = bases.size() - 1; 0 <= i && path.isEmpty(); i--) {
            final BaseComposite base = (BaseComposite) bases.get(i);

            if (ignoreSelectedObjects && base.isSelected())
                continue;

            // isHit receives this group's inverse transform rather than the view transform, and
            // that inverse can be null.
            if (CompositeUtilities.isHit(transform2D_inverse, base, (int) Math
                    .round(point[0]), (int) Math.round(point[1]), tolX, tolY)
                    || (checkPrimitives && base instanceof Composite && CompositeUtilities
                            .isPrimitiveHit(base, (int) Math.round(point[0]),
                                    (int) Math.round(point[1]), null, tolX,
                                    tolY))) {
                if (base instanceof CompositeGroup) {
                    findZOrderedHitInGroup(path, (CompositeGroup) base,
                            (int) Math.round(point[0]), (int) Math
                                    .round(point[1]), searchForVisible, classes,
                            checkPrimitives, ignoreSelectedObjects, tolX, tolY);
                }

                // Only a member that passes both the class filter and the visibility check ends
                // the search; a hit that fails them lets the loop continue with earlier members.
                if (path.isEmpty()) {
                    if (matchesClasses(classes, base)){
                        if (!searchForVisible || hasVisibleContent(base)){
                            path.insert(0, base);
                        }
                    }
                }
            }

        }

        if (!path.isEmpty()) {
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Recursive step of the class-filtered search in iterator order. Members that match no class
     * are skipped entirely, and the group is put in front only after a match below it.
     */
    private static final void findHitInGroupByClasses(
            final CompositeHierarchyPath path, final CompositeGroup group,
            final int x, final int y, final Class[] classes) {
        final CoordinateSystem coordinateSystem = group
                .getCoordinateSystem();
        final Boundary boundingBox = group.getBoundingBox();
        final Transform2D transform2D_inverse = coordinateSystem
                .getTransform2D_inverse(boundingBox.left,
                        boundingBox.right, boundingBox.top,
                        boundingBox.bottom);
        final double[] point = new double[] { x, y };
        if (transform2D_inverse != null)
            transform2D_inverse.apply(point);

        // this time iterating in non-z-order
        final BaseCompositeIterator iterator = group.getCompositeIterator();
        while (iterator.hasNext() && path.isEmpty()) {
            final BaseComposite base = iterator.next();
            // The filter runs before the box test, so a group that matches no class hides all of
            // its members from this search.
            if (!(base instanceof Composite) || !matchesClasses(classes, base))
                continue;

            final Composite composite = (Composite) base;
            final Boundary boundingBox2 = composite.getBoundingBox();
            if (boundingBox2.contains((int) Math.round(point[0]), (int) Math
                    .round(point[1]))) {
                if (composite instanceof CompositeGroup) {
                    findHitInGroupByClasses(path, (CompositeGroup) composite, (int) Math
                            .round(point[0]), (int) Math.round(point[1]),
                            classes);
                }
                if (path.isEmpty()) {
                    path.insert(0, composite);
                }
            }
        }
        if (!path.isEmpty()) {
            path.insert(0, (BaseCompositeContainer) group);
        }
    }

    /**
     * Returns true for a CompositeControl whose isVisible is true, or when any primitive has a
     * visible stroke, a visible paint or any font. A composite that has no primitives and is not a
     * visible control returns false.
     */
    private static final boolean hasVisibleContent(final BaseComposite base) {
        boolean hasVisibleContent = base instanceof CompositeControl ? ((CompositeControl) base)
                .isVisible()
                : false;
        // The loop stops at the first visible primitive, or at once for a visible control.
        final PrimitiveIterator piterator = base.getPrimitiveIterator();
        while (piterator.hasNext() && !hasVisibleContent) {
            final Primitive primitive = piterator.next();

            if (hasVisibleStroke(primitive.getStroke())
                    || hasVisiblePaint(primitive.getPaint())
                    || hasFont(primitive.getFont()))
                hasVisibleContent = true;
        }
        return hasVisibleContent;
    }

    /**
     * A null stroke, or one with style -1, counts as invisible; any other style counts as visible.
     */
    private static final boolean hasVisibleStroke(final StrokeFormat format) {
        if (format == null)
            return false;
        if (format.getStyle() == -1)
            return false;
        return true;
    }

    /**
     * A null paint, a paint with style -1, or a transparent paint with transparency 100 counts as
     * invisible; for example, transparency 99 with getTransparent true still counts as visible.
     */
    private static final boolean hasVisiblePaint(final PaintFormat format) {
        if (format == null)
            return false;
        if (format.getStyle() == -1
                || (format.getTransparent() && format.getTransparency() == 100))
            return false;
        return true;
    }

    /**
     * Any non-null font counts as visible content, whatever its size or color.
     */
    private static final boolean hasFont(final FontFormat format) {
        if (format == null)
            return false;
        return true;
    }

    /**
     * Matches by isInstance, so subclasses of a listed class also match.
     */
    private static final boolean matchesClasses(final Class[] classes,
            final BaseComposite base) {
        // A null array means no filter, while an empty array matches nothing.
        if (classes == null)
            return true;

        for (int i = 0; i < classes.length; i++) {
            if (classes[i].isInstance(base))
                return true;
        }
        return false;
    }

    // //Debug
    // ==========================================================================

    public static final void dumpHierarchy(
            final CompositeHierarchy hierarchy, final PrintStream stream) {
        // Prints the hierarchy's own toString first, then one block per path.
        stream.println(hierarchy.toString());

        if (!hierarchy.isEmpty()) {
            final CompositeHierarchyIterator iterator = hierarchy.iterator();
            while (iterator.hasNext()) {
                dumpHierarchyPath(iterator.next(), stream);
            }
        }
    }

    /**
     * Prints each container of the path on its own line, indented by its depth, with its simple
     * class name and the Debug hash. Interactable containers also print their selected state, and
     * interaction providers print their selection and sub-providers. The last composite is then
     * printed at an indent of path length minus one.
     */
    public static final void dumpHierarchyPath(
            final CompositeHierarchyPath path, final PrintStream stream) {
        if (!path.isEmpty()) {
            final BaseCompositeContainer[] containers = path
                    .getBaseCompositeContainerArray();
            for (int i = 0; i < containers.length; i++) {
                final String indent = Debug.makeIndent(i);
                final String className = containers[i].getClass().getName();
                // The simple name is the text after the last dot; for a class with no package,
                // lastIndexOf returns -1 and the full name is kept.
                final String string = indent
                        + className.substring(className.lastIndexOf('.') + 1,
                                className.length())
                        + " [" + Debug.hashcode(containers[i]) + "]";

                String string2 = string;
                // A container that is both interactable and an interaction provider gets both
                // additions, on one line followed by two indented lines.
                if (containers[i] instanceof BaseInteractable) {
                    string2 += " selected="
                            + ((BaseInteractable) containers[i]).isSelected();
                }
                if (containers[i] instanceof InteractionProvider) {
                    string2 += "\n" + indent + "selection="
                            + Debug.list2String(((InteractionProvider) containers[i])
                                    .getSelection());
                    string2 += "\n"
                            + indent
                            + "subselection="
                            + Debug.list2String(((InteractionProvider) containers[i])
                                    .getInteractionProviders());
                }

                stream.println(string2);
            }

            // An empty path prints nothing at all.
            final BaseComposite lastPathComposite = path.getLastPathComposite();
            final String indent = Debug.makeIndent(path.length() - 1);
            final String className = lastPathComposite.getClass().getName();
            final String info = indent
                    + className.substring(className.lastIndexOf('.') + 1,
                            className.length()) + " ["
                    + Debug.hashcode(lastPathComposite) + "]";
            stream.println(info);
        }
    }

}
