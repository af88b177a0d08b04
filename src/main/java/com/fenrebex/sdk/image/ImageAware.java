package com.fenrebex.sdk.image;

/**
 * The target of a load.
 */
public interface ImageAware {

	// Called when there is nothing (yet) to show: empty uri, failed load, or just before a cached
	// image is handed to the listener.
	void showPlaceholder();

	// True once the target is gone; its load is then dropped.
	boolean isReferenceCleared();
}
