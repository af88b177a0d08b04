// Stand-in for the AndroidAutoSize library (not served here): only the members this app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Screen adaptation by density: scales dp so that the design width (manifest meta-data
 * "design_width_in_dp", 360 when absent) spans the screen width.
 */
public class AutoSize {

    private static final int DEFAULT_DESIGN_WIDTH_IN_DP = 360;

    public static void autoConvertDensityOfGlobal(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = activityMetrics.widthPixels;
        float targetDensity = (float) screenWidth / designWidthInDp(activity);
        float targetScaledDensity = targetDensity * (system.scaledDensity / system.density);
        int targetDensityDpi = (int) (targetDensity * 160);
        apply(activityMetrics, targetDensity, targetScaledDensity, targetDensityDpi);
        apply(activity.getApplication().getResources().getDisplayMetrics(), targetDensity, targetScaledDensity, targetDensityDpi);
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }

    /**
     * Falls back to 360 dp when the meta-data is absent; the library instead requires
     * design_width_in_dp in the manifest and fails a precondition check without it.
     */
    private static int designWidthInDp(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getInt("design_width_in_dp") > 0) {
                return metaData.getInt("design_width_in_dp");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return DEFAULT_DESIGN_WIDTH_IN_DP;
    }
}
