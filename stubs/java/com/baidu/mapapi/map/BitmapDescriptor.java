// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.map;

/** An overlay image; the stand-in draws nothing, so it holds nothing. */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
