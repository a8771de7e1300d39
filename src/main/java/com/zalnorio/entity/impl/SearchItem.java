/*
 * Single shared search row: the private constructor leaves the instance returned by get as the
 * only one.
 */
package com.zalnorio.entity.impl;

import com.zalnorio.entity.ISearchItem;

public class SearchItem extends ISearchItem {

    static SearchItem item = new SearchItem();

    private SearchItem() {
    }

    public static SearchItem get() {
        return item;
    }
}
