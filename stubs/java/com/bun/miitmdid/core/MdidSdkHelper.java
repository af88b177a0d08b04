// Stand-in for the MSA device-identifier SDK (not served here): only the members this app calls.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/** No device here offers the identifiers: InitSdk answers "unsupported device" and calls no listener. */
public class MdidSdkHelper {

    /** The code for an unsupported device, as MyApplication logs it. */
    private static final int UNSUPPORTED_DEVICE = 1008612;

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        return UNSUPPORTED_DEVICE;
    }
}
