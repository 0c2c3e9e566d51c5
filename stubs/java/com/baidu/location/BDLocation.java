// Stand-in for the Baidu Location SDK's BDLocation (not served): a position fix.
package com.baidu.location;

/**
 * Holds one fix's latitude, longitude and radius, all zero until set.
 */
public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
}
