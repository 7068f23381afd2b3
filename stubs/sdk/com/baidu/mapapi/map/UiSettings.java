// Stand-in for the Baidu map SDK's UiSettings: which gestures the map accepts.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean scrollGestures = true, otherGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        otherGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() { return scrollGestures; }

    public boolean isAllGesturesEnabled() { return scrollGestures && otherGestures; }
}
