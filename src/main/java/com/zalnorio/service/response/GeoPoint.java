/*
 * Holds a pair of double coordinates, x and y.
 */
package com.zalnorio.service.response;

public class GeoPoint {
    public double x;
    public double y;

}
