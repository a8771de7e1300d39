/*
 * Wraps AMap place search in a singleton that holds the application context, read once when the
 * class first loads. searchPoi runs a paged keyword search with no category, and searchTips
 * fetches input suggestions for a keyword. Both build a fresh query and search object on each call
 * and return the result directly, so callers wait for it and must handle AMapException.
 */
package com.zalnorio.data;

import android.content.Context;

import com.zalnorio.App;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

public class PlaceSearcher {
    /**
     * Created eagerly, so the constructor's App.getAppContext() call runs when the class is first
     * used.
     */
    static final PlaceSearcher instance = new PlaceSearcher();
    private final Context context;

    public static PlaceSearcher getInstance() {
        return instance;
    }

    private PlaceSearcher() {
        context = App.getAppContext();
    }

    /**
     * Synchronous AMap POI search with an empty category, page cursor (the first is 1) of capacity
     * results; it blocks, so call it off the main thread.
     */
    public PoiResult searchPoi(String query, int cursor, int capacity) throws AMapException {
        PoiSearch.Query q = new PoiSearch.Query(query, "");
        q.setPageSize(capacity);
        q.setPageNum(cursor);
        PoiSearch search = new PoiSearch(context, q);
        return search.searchPOI();
    }

    public List<Tip> searchTips(String query) throws AMapException {
        InputtipsQuery q = new InputtipsQuery(query, null);
        Inputtips search = new Inputtips(context, q);
        return search.requestInputtips();

    }
}
