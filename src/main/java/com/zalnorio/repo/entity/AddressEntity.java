package com.zalnorio.repo.entity;

import android.arch.persistence.room.b_2;
import android.arch.persistence.room.i;
import android.arch.persistence.room.s;

@i
public class AddressEntity {

    @s(a = true)
    public int addressId;

    @b_2(a = "address")
    public String address;

    @b_2(a = "city")
    public String city;

    /**
     * The stored column name is "distric", not the field name. Changing the string changes the
     * column.
     */
    @b_2(a = "distric")
    public String district;

    @b_2(a = "latitude")
    public double latitude;

    @b_2(a = "longitude")
    public double longitude;

    @b_2(a = "historyPrimary")
    public String historyPrimary;
    /**
     * Sets every field except addressId.
     */
    public AddressEntity(String historyPrimary, String address, String city ,String district,double latitude , double longitude){
        this.historyPrimary = historyPrimary;
        this.address = address;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
