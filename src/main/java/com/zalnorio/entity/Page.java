/*
 * Immutable pair of a list and a cursor. The list reference is kept as given, so later changes to
 * that list show through getItems.
 */
package com.zalnorio.entity;

import java.util.List;

/**
 * One page of items with the cursor to ask for the page after it. A null cursor means none.
 */
public class Page<T> {
    private final List<T> items;
    private final Long cursor;

    public Page(List<T> items, Long cursor) {
        this.items = items;
        this.cursor = cursor;
    }

    public List<T> getItems() {
        return items;
    }

    public Long getCursor() {
        return cursor;
    }
}
