// Stand-in for the Baidu search SDK's GeoCodeResult (address to position); never produced here.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
