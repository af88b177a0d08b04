/*
 * Implements the chat SDK's image loader with Glide. One method loads a path straight into an
 * ImageView; the other fetches it and hands a Bitmap to a callback. Both first pass the path
 * through the inherited getPath and report that same finalPath back to their listeners.
 */
package ixrovik.mimibao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;
import com.meiqia.meiqiasdk.util.MQUtils;

public class MQGlideImageLoader4 extends MQImageLoader {


    @Override
    public void displayImage(Activity activity, final ImageView imageView, String path,
                             @DrawableRes int placeholderResId, @DrawableRes int errorResId, int width,
                             int height, final MQDisplayImageListener displayImageListener) {
        final String finalPath = getPath(path);
        // Glide.with(activity) ties the request to the activity's lifecycle. The placeholder, the
        // error image and the override size all come from the caller.
        Glide.with(activity)
                .load(finalPath)
                .apply(new RequestOptions().placeholder(placeholderResId).error(errorResId).override(width, height))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide show errorResId. No failure is reported to
                        // displayImageListener.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (displayImageListener != null) {
                            displayImageListener.onSuccess(imageView, finalPath);
                        }
                        // Returning false lets Glide still set the drawable into imageView. The
                        // listener is told of success only.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void downloadImage(Context context, String path, final MQDownloadImageListener downloadImageListener) {
        final String finalPath = getPath(path);
        // Uses the application context so the download is not tied to the caller's lifecycle. The
        // loaded drawable is turned into a Bitmap for the listener.
        Glide.with(context.getApplicationContext())
                .load(finalPath)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (downloadImageListener != null) {
                            downloadImageListener.onSuccess(finalPath, MQUtils.drawableToBitmap(resource));
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (downloadImageListener != null) {
                            // Both callbacks check the listener for null, so with a null listener
                            // the result is simply dropped.
                            downloadImageListener.onFailed(finalPath);
                        }
                    }
                });
    }

}
