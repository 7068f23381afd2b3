// Stand-in for the Baidu map SDK's UiSettings: which gestures the map accepts. The stand-in map
// takes no gestures, so the settings change nothing.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {}

    public void setAllGesturesEnabled(boolean enabled) {}
}
