/*
 * Rows live in the ArrayList itself, and section headers are recorded separately through
 * addSectionIndex. addAll keeps the two in step when whole lists are appended.
 */
package com.zalnorio.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contact rows together with the position of each section header, e.g. {"A"=1, "B"=4}. The
 * letter index is one live map for the life of the list: clear() empties it and addAll of another
 * ContactItemList brings that list's sections along, shifted by the rows already here. So a list
 * refilled in place keeps an index that whoever holds getLetterIndex() sees.
 */
public class ContactItemList<T> extends ArrayList<T> {
    private final Map<String, Integer> letterIndex = new LinkedHashMap<>();

    /**
     * Records that the header of section starts at position.
     */
    public void addSectionIndex(String section, int position) {
        letterIndex.put(section, position);
    }

    /**
     * Section -> header position, in the order the sections were added.
     */
    public Map<String, Integer> getLetterIndex() {
        return letterIndex;
    }

    @Override
    public void clear() {
        super.clear();
        letterIndex.clear();
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        // Read before appending, because the incoming positions count from that list's own start;
        // e.g. 5 rows here and {"A"=0, "C"=3} incoming give {"A"=5, "C"=8}.
        int offset = size();
        boolean changed = super.addAll(items);
        if (items instanceof ContactItemList) {
            for (Map.Entry<String, Integer> entry : ((ContactItemList<?>) items).getLetterIndex().entrySet()) {
                // A section already present takes the new position but keeps its place in the
                // map's order.
                letterIndex.put(entry.getKey(), entry.getValue() + offset);
            }
        }
        return changed;
    }
}
