// Stand-in for the Baidu search SDK's PoiInfo: a place with its address and position.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    private String address;
    private LatLng location;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
}
