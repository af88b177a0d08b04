// Stand-in for the Baidu map SDK (not served here): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * No geocoding service is reachable here: a reverse geocode answers, on the main thread, with one
 * place at the asked location, named by its coordinates.
 */
public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<PoiInfo> poiList = new ArrayList<>();
                if (location != null) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
                    poi.address = poi.name;
                    poi.location = location;
                    poiList.add(poi);
                }
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(poiList));
            }
        });
    }
}
