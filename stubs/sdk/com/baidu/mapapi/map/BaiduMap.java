// Stand-in for the Baidu map SDK's BaiduMap. Nothing is drawn (no tiles, no server): it keeps the
// map status and zoom limits, tells the listeners of status changes, and reports the map as loaded
// on the main thread once a load callback is set. Overlays are accepted and not drawn.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** The reason given for a status change made by the app's code. */
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private MapStatus status = new MapStatus(null, 12f);
    private float maxZoom = 21f, minZoom = 4f;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) { projection = new Projection(view, this); }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        float zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        status = new MapStatus(update.target != null ? update.target : status.target, zoom);
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    public MapStatus getMapStatus() { return status; }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return projection; }

    public Overlay addOverlay(OverlayOptions options) { return new Overlay(); }
}
