// Stand-in for the Baidu map SDK's MarkerOptions: a marker's position, image and placement, which
// the stand-in map accepts and does not draw.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    public MarkerOptions position(LatLng position) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions flat(boolean flat) { return this; }
    public MarkerOptions fixedScreenPosition(Point point) { return this; }
}
