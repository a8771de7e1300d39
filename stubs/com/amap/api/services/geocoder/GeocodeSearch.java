// Stand-in for the AMap search SDK's reverse geocoder (a server query in the SDK): the address
// comes from the nearest place of the stand-in list within 50 km (administrative areas, street,
// direction); a place within the query radius also names the neighbourhood. Farther points get an
// empty address.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

/**
 * Only the synchronous call exists here; the SDK also offers getFromLocationAsyn, reporting to an
 * OnGeocodeSearchListener, plus forward geocoding.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final double COVERED_RADIUS = 50000;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public GeocodeSearch(Context context) {
    }

    /** Synchronous; a query without a point is refused as an invalid parameter. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        LatLonPoint point = query.point;
        PlaceList.Place nearest = null;
        double best = Double.MAX_VALUE;
        for (PlaceList.Place place : PlaceList.all()) {
            double d = PlaceList.distance(point.getLatitude(), point.getLongitude(), place.lat, place.lng);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        RegeocodeAddress address = new RegeocodeAddress();
        if (nearest == null || best > COVERED_RADIUS) {
            return address;
        }
        address.country = "中国";
        address.province = nearest.province;
        address.city = nearest.city;
        address.district = nearest.district;
        address.township = nearest.township;
        address.towncode = nearest.towncode;
        address.cityCode = nearest.citycode;
        address.adCode = nearest.adcode;
        address.streetNumber = new StreetNumber(nearest.street,
                best < 1 ? "" : direction(nearest.lat, nearest.lng, point.getLatitude(), point.getLongitude()));
        if (best <= query.radius) {
            address.neighborhood = nearest.name;
        }
        StringBuilder format = new StringBuilder(address.province);
        if (!address.city.equals(address.province)) {
            format.append(address.city);
        }
        format.append(address.district).append(address.township);
        if (address.neighborhood.length() > 0) {
            format.append(address.neighborhood);
        } else {
            format.append(nearest.street).append(nearest.number);
        }
        address.formatAddress = format.toString();
        return address;
    }

    /** One of eight compass directions from the first point to the second. */
    private static String direction(double fromLat, double fromLng, double toLat, double toLng) {
        double dy = toLat - fromLat;
        double dx = (toLng - fromLng) * Math.cos(Math.toRadians(fromLat));
        double degrees = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }
}
