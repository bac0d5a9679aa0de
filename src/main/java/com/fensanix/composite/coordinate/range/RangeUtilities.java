/*
 * Splices a new range into a list of CategoryRange objects read in order of their bounds, so that
 * it takes over the indices it spans. Ranges it partly overlaps are trimmed in place and ranges it
 * covers are removed. A range that strictly contains it is split around it. The given object
 * itself enters the list, so later insertions may change its bounds.
 */
package com.fensanix.composite.coordinate.range;

import java.util.List;

public class RangeUtilities
{
    private RangeUtilities()
    {
    }

    /**
     * Two scans find the ranges at the new bounds. The branch taken depends on which were found
     * and how far apart they lie; an empty list finds neither and just appends.
     */
    public static final void insertRange(List list, CategoryRange range)
    {
        int indexFrom = -1;
        int indexTo = -1;
        for (int i = 0; i < list.size(); i++) {
            CategoryRange r = (CategoryRange)list.get(i);
            // indexFrom is the first range containing the new start, with both bounds inclusive.
            if ((r.getFrom() <= range.getFrom()) &&
                (r.getTo() >= range.getFrom())) {
                indexFrom = i;
                break;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            CategoryRange r = (CategoryRange)list.get(i);
            // indexTo is the first range ending at or after the new end, even if it starts after
            // that end.
            if ((r.getTo() >= range.getTo())) {
                indexTo = i;
                break;
            }
        }
        // With no match at either end, the ranges from the new start on are covered by it and
        // removed; the ones before it stay.
        if (indexFrom == -1 && indexTo == -1) {
            for (int i = list.size() - 1; i >= 0 && ((CategoryRange)list.get(i)).getFrom() > range.getFrom(); i--)
                list.remove(i);
            list.add(range);
        } else if (indexFrom == -1) {
            // The new start lies in no range, so the range at indexTo keeps only what follows the
            // new end.
            CategoryRange rEx = (CategoryRange)list.get(indexTo);
            if (indexTo == 0) {
                rEx.setFrom(range.getTo() + 1);
                list.add(0, range);
            } else if (indexTo == 1) {
                rEx.setFrom(range.getTo() + 1);
                // A first range that starts after the new start also ends before the new end, so
                // it is wholly covered and replaced.
                if (((CategoryRange)list.get(0)).getFrom() > range.getFrom())
                    list.set(0, range);
                else
                    list.add(1, range);
            } else if (indexTo > 1) {
                rEx.setFrom(range.getTo() + 1);
                // Removal runs from the top index down so that lower indices stay valid.
                for (int i = indexTo - 1; i >= 0; i--)
                    list.remove(i);
                list.add(0, range);
            }
        } else if (indexTo == -1) {
            // The new end passes every range's end, so the range at indexFrom is cut before the
            // new start and all later ranges give way.
            CategoryRange rEx = (CategoryRange)list.get(indexFrom);
            if (list.size() - 1 - indexFrom == 0) {
                rEx.setTo(range.getFrom() - 1);
                list.add(indexFrom + 1, range);
            } else if (list.size() - 1 - indexFrom == 1) {
                rEx.setTo(range.getFrom() - 1);
                list.set(indexFrom + 1, range);
            } else if (list.size() - 1 - indexFrom > 1) {
                rEx.setTo(range.getFrom() - 1);
                for (int i = list.size() - 1; i > indexFrom; i--)
                    list.remove(i);
                list.add(indexFrom + 1, range);
            }
        } else if (indexTo - indexFrom == 0) {
            // Both ends fall in one range, as when inserting 6-7 into [0-4, 5-9, 10-14] finds
            // index 1 twice.
            CategoryRange rEx = (CategoryRange)list.get(indexFrom);
            if (rEx.getFrom() == range.getFrom() &&
                rEx.getTo() == range.getTo()) {
                list.set(indexFrom, range);
            } else if (rEx.getFrom() < range.getFrom() &&
                       rEx.getTo() > range.getTo()) {
                list.add(indexFrom + 1, range);
                // Strict containment splits the range: 5-9 yields 5-5, then 6-7, then a new 8-9
                // with the old width.
                CategoryRange tmpRange = new DefaultCategoryRange();
                tmpRange.setFrom(range.getTo() + 1);
                tmpRange.setTo(rEx.getTo());
                tmpRange.setWidth(rEx.getWidth());
                list.add(indexFrom + 2, tmpRange);
                // Trimmed last, since the tail above must read the old end first.
                rEx.setTo(range.getFrom() - 1);
            } else if (rEx.getFrom() == range.getFrom()) {
                rEx.setFrom(range.getTo() + 1);
                list.add(indexFrom, range);
            } else if (rEx.getTo() == range.getTo()) {
                rEx.setTo(range.getFrom() - 1);
                list.add(indexTo + 1, range);
            }
        } else if (indexTo - indexFrom == 1) {
            // The range crosses one boundary: inserting 3-7 into [0-4, 5-9] cuts them to 0-2 and
            // 8-9 around it.
            CategoryRange rExFrom = (CategoryRange)list.get(indexFrom);
            CategoryRange rExTo = (CategoryRange)list.get(indexTo);
            if (rExFrom.getFrom() == range.getFrom() &&
                rExTo.getTo() == range.getTo()) {
                list.set(indexFrom, range);
                list.remove(indexTo);
            } else if (rExFrom.getFrom() < range.getFrom() &&
                       rExTo.getTo() > range.getTo()) {
                rExFrom.setTo(range.getFrom() - 1);
                if (rExTo.getFrom() <= range.getTo())
                    rExTo.setFrom(range.getTo() + 1);
                list.add(indexFrom + 1, range);
            } else if (rExFrom.getFrom() == range.getFrom()) {
                list.set(indexFrom, range);
                rExTo.setFrom(range.getTo() + 1);
            } else if (rExTo.getTo() == range.getTo()) {
                list.set(indexTo, range);
                rExFrom.setTo(range.getFrom() - 1);
            }
        } else if (indexTo - indexFrom > 1) {
            CategoryRange rExFrom = (CategoryRange)list.get(indexFrom);
            CategoryRange rExTo = (CategoryRange)list.get(indexTo);
            if (rExFrom.getFrom() == range.getFrom() &&
                rExTo.getTo() == range.getTo()) {
                for (int i = indexTo; i >= indexFrom; i--)
                    list.remove(i);
                list.add(indexFrom, range);
            } else if (rExFrom.getFrom() < range.getFrom() &&
                       rExTo.getTo() > range.getTo()) {
                rExFrom.setTo(range.getFrom() - 1);
                rExTo.setFrom(range.getTo() + 1);
                // Only the ranges strictly between the two trimmed end ranges are dropped.
                for (int i = indexTo - 1; i > indexFrom; i--)
                    list.remove(i);
                list.add(indexFrom + 1, range);
            } else if (rExFrom.getFrom() == range.getFrom()) {
                rExTo.setFrom(range.getTo() + 1);
                // With matching starts the first range is covered too, so removal reaches
                // indexFrom.
                for (int i = indexTo - 1; i >= indexFrom; i--)
                    list.remove(i);
                list.add(indexFrom, range);
            } else if (rExTo.getTo() == range.getTo()) {
                rExFrom.setTo(range.getFrom() - 1);
                // With matching ends the last range is covered, so removal includes indexTo but
                // keeps indexFrom.
                for (int i = indexTo; i > indexFrom; i--)
                    list.remove(i);
                list.add(indexFrom + 1, range);
            }
        }
    }
}
