/*
 * Builds a 3 by 2 red PNG, serves it from a loopback HttpServer that counts requests, and shows it
 * twice through the ImageLoader singleton. The native graphics mode gives the bitmaps real pixels
 * to compress, decode and read back. The first display loads in the background, so the test idles
 * the main looper until the listener fires, then checks the decoded pixels and the disk cache
 * file. The second display must reach the listener before the call returns, with the same Bitmap
 * object and no second request.
 */
package com.fenrebex.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The bundled image loader shows an image served over HTTP, then shows it again from its cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsAServedImageThenServesItAgainFromCache() throws Exception {
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            ImageView view = new ImageView(app);
            List<Bitmap> loaded = new ArrayList<>();
            ImageListener showInView = new ImageListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    loaded.add(bitmap);
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onGifLoaded(byte[] bytes) {
                }
            };
            ImageLoader.getInstance().init(app);

            ImageLoader.getInstance().displayImage(url, view, showInView);
            // Polls for up to 200 × 50 ms, which is 10 seconds, idling the main looper each time
            // so the posted listener call can run.
            for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(1, loaded.size());
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(3, shown.getWidth());
            // A red pixel at (1,1) shows the image came from the served PNG and not from a blank
            // bitmap.
            assertEquals(Color.RED, shown.getPixel(1, 1));
            assertTrue(new DiskCache(app).getCacheFile(url).exists());

            // There is no polling here, so the listener must be called before displayImage
            // returns.
            ImageLoader.getInstance().displayImage(url, view, showInView);

            assertEquals(2, loaded.size());
            assertSame(loaded.get(0), loaded.get(1));
            // One request in all means the second display never reached the server.
            assertEquals(1, requests.get());
        } finally {
            // The server stops in finally, so its thread does not outlive a failed assertion.
            server.stop(0);
        }
    }
}
