/*
 * Wraps an AMap PoiItem as an ILocation. Name and address come from its title and snippet, city
 * and district from its city and area names, and coordinates from its LatLonPoint. The point is
 * cached when the object is built from either a PoiItem or a Parcel.
 */
package com.zalnorio.entity.impl;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.zalnorio.entity.ILocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class GaodeLocation implements ILocation {

    @NonNull
    private final PoiItem mItem;

    private final LatLonPoint mLatLonPoint;

    public GaodeLocation(PoiItem item) {
        this.mItem = item;
        this.mLatLonPoint = mItem.getLatLonPoint();
    }

    /**
     * Rebuilds from a parcel written by writeToParcel, reading the item with ILocation's class
     * loader, and then derives the point again.
     */
    private GaodeLocation(Parcel source) {
        this.mItem = source.readParcelable(ILocation.class.getClassLoader());
        this.mLatLonPoint = mItem.getLatLonPoint();
    }

    @Override
    public String getAddress() {
        return mItem.getSnippet();
    }

    @Override
    public String getName() {
        return mItem.getTitle();
    }

    @Override
    public double getLatitude() {
        return mLatLonPoint.getLatitude();
    }

    @Override
    public double getLongitude() {
        return mLatLonPoint.getLongitude();
    }

    @Override
    public String getCity() {
        return mItem.getCityName();
    }

    @Override
    public String getDistrict() {
        return mItem.getAdName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the item, since the point is derived from it on read. The flags are fixed at
        // PARCELABLE_WRITE_RETURN_VALUE rather than the flags given.
        dest.writeParcelable(this.mItem, PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * Parcelable entry point under the required name CREATOR; createFromParcel goes through the
     * private parcel constructor.
     */
    public static final Creator<GaodeLocation> CREATOR = new Creator<GaodeLocation>() {
        @Override
        public GaodeLocation[] newArray(int size) {
            return new GaodeLocation[size];
        }

        @Override
        public GaodeLocation createFromParcel(Parcel source) {
            return new GaodeLocation(source);
        }
    };
}
