// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.atomic.AtomicInteger;

public class Marker extends Overlay {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String id = "marker" + NEXT_ID.incrementAndGet();
    private final LatLng position;
    private final Bundle extraInfo;

    Marker(LatLng position, Bundle extraInfo) {
        this.position = position;
        this.extraInfo = extraInfo;
    }

    public String getId() {
        return id;
    }

    // Stand-in only (the app does not call these): what the marker was built with.

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
