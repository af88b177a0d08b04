package ixrovik.mimibao.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Thin wrappers over Toast.makeText; LENGTH_SHORT is used when no duration is given.
 */
public class ToastUtils {

    /**
     * 显示Toast
     *
     * @param context
     * @param resId
     */
    public static void show(Context context, int resId) {
        // getText keeps styled resource text, while the format overloads use getString, which
        // drops styling.
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param resId
     * @param duration
     */
    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param text
     */
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param text
     * @param duration
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 格式化显示Toast
     *
     * @param context
     * @param resId
     * @param args
     */
    public static void show(Context context, int resId, Object... args) {
        // A call with two ints, show(ctx, resId, n), resolves to the duration overload, not this
        // one, because Java tries non-varargs matches first.
        String text = String.format(context.getResources().getString(resId), args);
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 格式化显示Toast
     *
     * @param context
     * @param format
     * @param args
     */
    public static void show(Context context, String format, Object... args) {
        // String.format throws IllegalFormatException when args do not fit the format's
        // specifiers.
        String text = String.format(format, args);
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 格式化显示Toast
     *
     * @param context
     * @param resId
     * @param duration
     * @param args
     */
    public static void show(Context context, int resId, int duration, Object... args) {
        String text = String.format(context.getResources().getString(resId), args);
        show(context, text, duration);
    }

    /**
     * 格式化显示Toast
     *
     * @param context
     * @param format
     * @param duration
     * @param args
     */
    public static void show(Context context, String format, int duration, Object... args) {
        // show(ctx, "text", n) with no further args picks the CharSequence duration overload, not
        // this one.
        String text = String.format(format, args);
        show(context, text, duration);
    }

}
