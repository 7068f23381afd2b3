// Stand-in for the Baidu map SDK's Projection: maps a position to a point of the map view, with a
// Web Mercator projection (256 px tiles) around the map's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapView view;
    private final BaiduMap map;

    Projection(MapView view, BaiduMap map) {
        this.view = view;
        this.map = map;
    }

    public Point toScreenLocation(LatLng position) {
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        MapStatus status = map.getMapStatus();
        if (position == null || status.target == null) return new Point(cx, cy);
        double scale = 256 * Math.pow(2, status.zoom);
        double dx = (x(position) - x(status.target)) * scale;
        double dy = (y(position) - y(status.target)) * scale;
        return new Point((int) Math.round(cx + dx), (int) Math.round(cy + dy));
    }

    private static double x(LatLng p) { return (p.longitude + 180) / 360; }

    private static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
