// Stand-in for the Baidu location SDK (not served here): only the members this app calls.
package com.baidu.location;

/** The stand-in client reports the set position whatever the options say, so they are not kept. */
public class LocationClientOption {

    public static final int GpsFirst = 1;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }
}
