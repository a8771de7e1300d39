package com.zalnorio.repo.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "LocationHistory")
public class AddressEntity {

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
    public int addressId;

    @ColumnInfo(name = "address")
    public String address;

    @ColumnInfo(name = "city")
    public String city;

    /**
     * The Java field is district but the column is named distric, so raw queries must use the
     * column name as spelled.
     */
    @ColumnInfo(name = "distric")
    public String district;

    @ColumnInfo(name = "latitude")
    public double latitude;

    @ColumnInfo(name = "longitude")
    public double longitude;

    @ColumnInfo(name = "historyPrimary")
    public String historyPrimary;
    public AddressEntity(String historyPrimary, String address, String city ,String district,double latitude , double longitude){
        this.historyPrimary = historyPrimary;
        this.address = address;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
