// Stand-in for the Baidu map SDK's Overlay: an overlay added to a map (nothing draws it here).
package com.baidu.mapapi.map;

public class Overlay {
    Overlay() {}
}
