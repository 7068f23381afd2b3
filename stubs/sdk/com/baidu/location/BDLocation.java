// Stand-in for the Baidu location SDK's BDLocation: one location fix with its address parts.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String province, city, district, town, street, addrStr;
    private final List<Poi> poiList;

    /**
     * This constructor sets every field once, and they stay final; the SDK's BDLocation has a
     * no-argument constructor and setters such as setLatitude.
     */
    public BDLocation(double latitude, double longitude, String province, String city, String district,
                      String town, String street, String addrStr, List<Poi> poiList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.town = town;
        this.street = street;
        this.addrStr = addrStr;
        this.poiList = poiList;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getTown() { return town; }
    public String getStreet() { return street; }
    public String getAddrStr() { return addrStr; }
    public List<Poi> getPoiList() { return poiList; }
}
