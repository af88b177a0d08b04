// Stand-in for the MSA device-identifier SDK (not served here): only the members this app calls.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
