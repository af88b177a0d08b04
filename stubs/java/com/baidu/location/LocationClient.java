// Stand-in for the Baidu location SDK (not served here): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position comes from JVM system properties, so that a run can place the device:
 * mimibao.location.lat and mimibao.location.lng (degrees, default 39.908823 / 116.397470) and
 * mimibao.location.addr (the address text, default empty). start() and requestLocation() each
 * report that position once, on the main thread, to every registered listener; after stop()
 * nothing is reported until the next start().
 */
public class LocationClient {

    private static final String PROPERTY_LAT = "mimibao.location.lat";
    private static final String PROPERTY_LNG = "mimibao.location.lng";
    private static final String PROPERTY_ADDR = "mimibao.location.addr";

    private static final double DEFAULT_LAT = 39.908823;
    private static final double DEFAULT_LNG = 116.397470;
    private static final float RADIUS = 10f;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean stopped;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        stopped = false;
        report();
    }

    public void stop() {
        stopped = true;
    }

    public void requestLocation() {
        report();
    }

    private void report() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                BDLocation location = new BDLocation(read(PROPERTY_LAT, DEFAULT_LAT), read(PROPERTY_LNG, DEFAULT_LNG),
                        RADIUS, System.getProperty(PROPERTY_ADDR, ""));
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static double read(String property, double defaultValue) {
        String value = System.getProperty(property);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
