// Stand-in for the AMap search SDK's input tips (a server query in the SDK): places from the
// stand-in list whose name (first) or address contains the keyword, within the city if one is
// given, at most 10.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the synchronous requestInputtips exists here; the SDK also has requestInputtipsAsyn with a
 * listener.
 */
public class Inputtips {
    private static final int MAX_TIPS = 10;

    private final InputtipsQuery query;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    /** Synchronous; an empty keyword is refused as an invalid parameter. */
    public List<Tip> requestInputtips() throws AMapException {
        String keyword = query != null && query.keyword != null ? query.keyword.trim() : "";
        if (keyword.length() == 0) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        String city = query.city != null ? query.city.trim() : "";
        List<PlaceList.Place> byName = new ArrayList<PlaceList.Place>();
        List<PlaceList.Place> byAddress = new ArrayList<PlaceList.Place>();
        for (PlaceList.Place place : PlaceList.all()) {
            // The city always filters here; by default the SDK only prefers that city unless
            // setCityLimit(true).
            if (city.length() > 0 && !PlaceList.matches(place.city, city) && !city.equals(place.citycode)
                    && !city.equals(place.adcode)) {
                continue;
            }
            if (PlaceList.matches(place.name, keyword)) {
                byName.add(place);
            } else if (PlaceList.matches(place.address, keyword)) {
                byAddress.add(place);
            }
        }
        byName.addAll(byAddress);
        List<Tip> tips = new ArrayList<Tip>();
        for (PlaceList.Place place : byName) {
            if (tips.size() >= MAX_TIPS) {
                break;
            }
            tips.add(new Tip(place.name, place.address, new LatLonPoint(place.lat, place.lng)));
        }
        return tips;
    }
}
