/*
 * Converts dp to pixels and rounds the result: 9 dp at density 2.75 gives 25 px.
 */
package ixrovik.mimibao.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
