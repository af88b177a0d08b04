// Stand-in for the Meiqia customer-chat SDK (not served here): only the members this app calls.
package com.meiqia.meiqiasdk.imageloader;

/** Keeps the app's image loader; the stand-in chat screen shows no images. */
public class MQImage {

    private static MQImageLoader imageLoader;

    public static void setImageLoader(MQImageLoader loader) {
        imageLoader = loader;
    }
}
