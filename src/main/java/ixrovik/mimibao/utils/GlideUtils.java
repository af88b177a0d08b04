/*
 * Wraps Glide calls in a lazily created singleton. Each public loader first asks canLoad, then
 * builds a request from a url or a resource id. It optionally adds a circle crop, or a centre crop
 * followed by rounded corners.
 */
package ixrovik.mimibao.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: plain, circle-cropped, or with rounded corners. A load is skipped
 * when there is no context or view, or the activity is already finishing/destroyed (Glide refuses
 * loads for destroyed activities).
 */
public class GlideUtils {

    private static GlideUtils instance;

    private GlideUtils() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    public void initImage(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public void initImage(Context context, int resId, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public void initCircleImage(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    public void initCircleImage(Context context, int resId, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    /**
     * Centre-cropped with rounded corners of radiusDp.
     */
    public void initCircleImage(Context context, String url, int radiusDp, ImageView imageView) {
        if (canLoad(context, imageView)) {
            // CenterCrop runs first, so the corners are rounded on the cropped picture. The radius
            // goes from dp to px and is held at 1 px or more, since Glide's RoundedCorners rejects
            // a radius of 0. For example, radiusDp 0 gives 0 px, which becomes 1.
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(Math.max(1, Utils.dp2px(radiusDp, context))));
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        // Contexts that are not activities, such as the application context, are always allowed to
        // load.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
