package com.fenrebex.sdk.image;

import android.view.View;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A view as the target of a load, held weakly so a pending load does not keep it alive. The
 * placeholder of an ImageView is an empty image.
 */
public final class ImageViewAware implements ImageAware {

	final Reference<View> viewRef;

	public ImageViewAware(View view) {
		viewRef = new WeakReference<View>(view);
	}

	@Override
	public void showPlaceholder() {
		View view = viewRef.get();
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}

	@Override
	public boolean isReferenceCleared() {
		return viewRef.get() == null;
	}
}
