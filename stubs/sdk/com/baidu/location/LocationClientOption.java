// Stand-in for the Baidu location SDK's LocationClientOption: the options of a LocationClient.
// Only the scan span changes what the stand-in does: every fix is FixedPosition's, whatever the
// other options ask for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;

    public void setOpenGps(boolean open) {}
    public void setIsNeedLocationPoiList(boolean need) {}
    public void setIsNeedAddress(boolean need) {}
    public void setIsNeedAltitude(boolean need) {}
    public void setNeedDeviceDirect(boolean need) {}
    public void setIsNeedLocationDescribe(boolean need) {}
    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String coorType) {}
    /** Milliseconds between fixes; below 1000 only one fix is given per start(). */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
