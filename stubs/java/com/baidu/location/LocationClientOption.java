// Stand-in for the Baidu Location SDK's LocationClientOption (not served): settings kept but not used.
package com.baidu.location;

public class LocationClientOption {
    private boolean mOpenGps;
    private String mCoorType;
    private int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
