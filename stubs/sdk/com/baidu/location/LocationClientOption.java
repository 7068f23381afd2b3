// Stand-in for the Baidu location SDK's LocationClientOption: the options of a LocationClient.
// Only the scan span changes what the stand-in does; the others are kept as given.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean openGps, needPoiList, needAddress, needAltitude, needDeviceDirect, needDescribe;
    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean open) { openGps = open; }
    public void setIsNeedLocationPoiList(boolean need) { needPoiList = need; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setIsNeedAltitude(boolean need) { needAltitude = need; }
    public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }
    public void setIsNeedLocationDescribe(boolean need) { needDescribe = need; }
    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    /** Milliseconds between fixes; below 1000 only one fix is given per start(). */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
