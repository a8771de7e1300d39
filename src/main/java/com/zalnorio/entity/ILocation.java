/*
 * Parcelable place description with address, name, coordinates, city and district; GaodeLocation
 * and PoiLocation implement it.
 */
package com.zalnorio.entity;

import android.os.Parcelable;

public interface ILocation extends Parcelable {
    String getAddress();

    String getName();

    double getLatitude();

    double getLongitude();

    String getCity();

    String getDistrict();

}
