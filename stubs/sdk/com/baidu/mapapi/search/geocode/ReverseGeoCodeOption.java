// Stand-in for the Baidu search SDK's ReverseGeoCodeOption: the position to find an address for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.base.LanguageType;

public class ReverseGeoCodeOption {
    LatLng location;
    /**
     * This stub's GeoCoder reads only location, so these settings change no answer.
     */
    LanguageType language = LanguageType.LanguageTypeChinese;
    int newVersion, radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) { this.location = location; return this; }
    public ReverseGeoCodeOption language(LanguageType language) { this.language = language; return this; }
    public ReverseGeoCodeOption newVersion(int newVersion) { this.newVersion = newVersion; return this; }
    public ReverseGeoCodeOption radius(int radius) { this.radius = radius; return this; }
}
