/*
 * Wraps an AMap input tip as an ILocation: name, address and coordinates come from the Tip and its
 * point, while city and district are always null.
 */
package com.zalnorio.entity.impl;

import android.os.Parcel;

import com.zalnorio.entity.ILocation;
import com.amap.api.services.help.Tip;

public class PoiLocation implements ILocation {
    Tip tip;

    public PoiLocation(Tip tip) {
        this.tip = tip;
    }

    @Override
    public String getAddress() {
        return tip.getAddress();
    }

    @Override
    public String getName() {
        return tip.getName();
    }

    @Override
    public double getLatitude() {
        // Coordinates are read through getPoint on every call, not cached; if getPoint returns
        // null, this throws NullPointerException.
        return tip.getPoint().getLatitude();
    }

    @Override
    public double getLongitude() {
        return tip.getPoint().getLongitude();
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getDistrict() {
        return null;
    }

    /**
     * Reads the Tip with Tip's own class loader, matching writeToParcel, which passes the caller's
     * flags through.
     */
    protected PoiLocation(Parcel in) {
        tip = in.readParcelable(Tip.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tip, flags);
    }

    public static final Creator<PoiLocation> CREATOR = new Creator<PoiLocation>() {
        @Override
        public PoiLocation createFromParcel(Parcel in) {
            return new PoiLocation(in);
        }

        @Override
        public PoiLocation[] newArray(int size) {
            return new PoiLocation[size];
        }
    };
}
