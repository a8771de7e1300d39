// Stand-in for the AMap search SDK's reverse-geocoded address.
package com.amap.api.services.geocoder;

/**
 * Has no getPois, getRoads or getAois, which the SDK's address also offers; building is never
 * filled here.
 */
public class RegeocodeAddress {
    String formatAddress = "";
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String township = "";
    String towncode = "";
    String neighborhood = "";
    String building = "";
    String cityCode = "";
    String adCode = "";
    StreetNumber streetNumber = new StreetNumber("", "");

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getTowncode() {
        return towncode;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getBuilding() {
        return building;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
