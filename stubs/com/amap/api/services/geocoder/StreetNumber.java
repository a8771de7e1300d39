// Stand-in for the AMap search SDK's street number of a reverse-geocoded address.
package com.amap.api.services.geocoder;

/**
 * Lacks the SDK's getNumber and getDistance.
 */
public class StreetNumber {
    private final String street;
    private final String direction;

    StreetNumber(String street, String direction) {
        this.street = street;
        this.direction = direction;
    }

    public String getStreet() {
        return street;
    }

    /** Direction of the queried point as seen from the street number, e.g. "东北". */
    public String getDirection() {
        return direction;
    }
}
