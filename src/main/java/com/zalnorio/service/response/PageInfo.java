/*
 * Paging state: whether more items exist, plus a nullable cursor.
 */
package com.zalnorio.service.response;

public class PageInfo {
    boolean hasMore;
    Long cursor;

    public boolean isHasMore() {
        return hasMore;
    }

    public Long getCursor() {
        return cursor;
    }
}
