package com.fenrebex.sdk.utils;

import android.content.Context;

/**
 * Finds the app's resources by name, so the SDK needs no R class.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    // The id of resource name of type (e.g. "drawable") in the app's package, or 0 if none.
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
