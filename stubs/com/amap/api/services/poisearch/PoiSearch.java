// Stand-in for the AMap search SDK's POI keyword search (a server query in the SDK): searches the
// stand-in place list by name, address and category; places whose name matches come first, one page of them.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Only the synchronous searchPOI exists here; the SDK also has searchPOIAsyn with an
 * OnPoiSearchListener.
 */
public class PoiSearch {
    private final Query query;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /** Synchronous; an empty keyword with no category is refused as an invalid parameter. */
    public PoiResult searchPOI() throws AMapException {
        String keyword = query.query != null ? query.query.trim() : "";
        String category = query.category != null ? query.category.trim() : "";
        if (keyword.length() == 0 && category.length() == 0) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        ArrayList<PlaceList.Place> byName = new ArrayList<PlaceList.Place>();
        ArrayList<PlaceList.Place> byOther = new ArrayList<PlaceList.Place>();
        for (PlaceList.Place place : PlaceList.all()) {
            if (category.length() > 0 && !PlaceList.matches(place.type, category)) {
                continue;
            }
            if (keyword.length() == 0 || PlaceList.matches(place.name, keyword)) {
                byName.add(place);
            } else if (PlaceList.matches(place.address, keyword) || PlaceList.matches(place.type, keyword)
                    || PlaceList.matches(place.district, keyword)) {
                byOther.add(place);
            }
        }
        byName.addAll(byOther);
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        int skip = (query.pageNum - 1) * query.pageSize; // the pages before pageNum (the first is 1)
        for (PlaceList.Place place : byName) {
            if (skip-- > 0) {
                continue;
            }
            if (pois.size() >= query.pageSize) {
                break;
            }
            PoiItem item = new PoiItem(place.id(), new LatLonPoint(place.lat, place.lng), place.name, place.address);
            item.setCityName(place.city);
            item.setAdName(place.district);
            pois.add(item);
        }
        return new PoiResult(pois);
    }

    /**
     * No city here, so the whole list is searched; the SDK's Query can take a city.
     */
    public static class Query {
        final String query;
        final String category;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String query, String category) {
            this.query = query;
            this.category = category;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}
