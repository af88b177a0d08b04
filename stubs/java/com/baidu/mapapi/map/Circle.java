// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {

    private final LatLng center;
    private final int radius;

    Circle(LatLng center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    // Stand-in only (the app does not call these): what the circle was built with.

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
