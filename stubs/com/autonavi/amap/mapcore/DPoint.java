// Stand-in for the AMap SDK's pooled double-precision point (x = longitude, y = latitude when it
// comes from VirtualEarthProjection).
package com.autonavi.amap.mapcore;

import java.util.ArrayDeque;

public class DPoint {
    private static final int POOL_SIZE = 32;
    private static final ArrayDeque<DPoint> POOL = new ArrayDeque<DPoint>();

    public double x;
    public double y;

    public DPoint() {
    }

    public DPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static DPoint obtain(double x, double y) {
        DPoint p;
        synchronized (POOL) {
            p = POOL.poll();
        }
        if (p == null) {
            return new DPoint(x, y);
        }
        p.x = x;
        p.y = y;
        return p;
    }

    /** Returns the point to the pool; it must not be used afterwards. */
    public void recycle() {
        synchronized (POOL) {
            if (POOL.size() < POOL_SIZE && !POOL.contains(this)) {
                POOL.push(this);
            }
        }
    }
}
