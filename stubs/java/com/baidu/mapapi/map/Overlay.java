// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.map;

/** Something on the map, built by BaiduMap.addOverlay from its options. */
public abstract class Overlay {

    Overlay() {
    }
}
