// Stand-in data for the AMap search services (a server in the SDK): the place list they search,
// read from the class-path resource com/amap/api/services/places.txt, or from the file named by
// the system property "amap.places" (same format: one place a line, fields separated by '|').
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {
    public static final String PROPERTY_FILE = "amap.places";
    private static final String RESOURCE = "/com/amap/api/services/places.txt";
    private static final double EARTH_RADIUS = 6371000.0;

    private static List<Place> places;

    private PlaceList() {
    }

    /** One place: name, category, address, administrative areas and codes, street, position. */
    public static final class Place {
        public final String name;
        public final String type;
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String towncode;
        public final String street;
        public final String number;
        public final String citycode;
        public final String adcode;
        public final double lat;
        public final double lng;

        Place(String[] f) {
            name = f[0];
            type = f[1];
            address = f[2];
            province = f[3];
            city = f[4];
            district = f[5];
            township = f[6];
            towncode = f[7];
            street = f[8];
            number = f[9];
            citycode = f[10];
            adcode = f[11];
            lat = Double.parseDouble(f[12].trim());
            lng = Double.parseDouble(f[13].trim());
        }

        /** A stable id made from the line's position in the list. */
        public String id() {
            return "B000A" + String.format("%05d", all().indexOf(this));
        }
    }

    /** The places in file order; a missing list throws, since every search depends on it. */
    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            String file = System.getProperty(PROPERTY_FILE);
            InputStream in = null;
            try {
                in = file != null ? new FileInputStream(file) : PlaceList.class.getResourceAsStream(RESOURCE);
                if (in == null) {
                    throw new IllegalStateException("place list " + RESOURCE + " is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    list.add(new Place(line.split("\\|", -1)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the place list", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** Metres between two points (haversine formula). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** True when the text contains the keyword, ignoring case; a null text never matches. */
    public static boolean matches(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }
}
