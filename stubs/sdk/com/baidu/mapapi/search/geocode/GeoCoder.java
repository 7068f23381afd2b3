// Stand-in for the Baidu search SDK's GeoCoder. There is no geocoding server: a reverse geocode
// answers, on the main thread, with the fixed address of the test position (FixedPosition) or else
// with the position's coordinates as text.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.FixedPosition;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {}

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final LatLng p = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(FixedPosition.addressOf(p.latitude, p.longitude), p);
        handler.post(() -> {
            OnGetGeoCoderResultListener l = listener;
            if (l != null) l.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
