/*
 * Tests DownloadTask against a JDK HttpServer on a free loopback port, logging each request in
 * served so that a test can assert the exact sequence. The sequence is one plain request, then one
 * ranged request per chunk. The download helper runs every chunk inline on the test thread with
 * retries off, then idles the main looper so the task's posted work runs before the asserts.
 * Setting cutNextRange makes the server drop the first range response partway through, which
 * leaves saved chunk progress for a second run to resume from. apkOf registers package info for
 * the file path the task writes, so a finished download counts as an app.
 */
package com.fenrebex.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fenrebex.sdk.utils.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The bundled downloader fetches a file in ranged chunks from a local server, resumes, and fails by code. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private static final String KEY = "game";
    /**
     * At 100,000 bytes the body splits into two ranged chunks of 50,000, as the first test
     * asserts.
     */
    private static final byte[] BODY = new byte[100_000];

    static {
        // A fixed seed gives the same bytes on every run.
        new Random(8).nextBytes(BODY);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = app.getExternalFilesDir("LKSDKDownload");
    /**
     * Settings point at the same directory the asserts read, and settings.database holds the saved
     * records that the tests inspect.
     */
    private final DownloadSettings settings = new DownloadSettings(app, dir.getPath());
    private HttpServer server;
    private String base;
    // per request: path, then the bytes served ("from-to") for a range request
    private final List<String> served = new CopyOnWriteArrayList<>();
    // when set, the server sends part of the next range request, pauses 1.2 s (a chunk saves its progress once a
    // second), sends a little more and hangs up
    private volatile boolean cutNextRange;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the roots of an authority for the process, but each test has new app directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened with setAccessible and read with
        // get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowStatFs.registerStats(dir, 100_000, 100_000, 100_000); // 400 MB free
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (path.equals("/missing.apk")) {
            served.add(path);
            // A length of -1 sends headers with no body.
            ex.sendResponseHeaders(404, -1);
        } else if (path.equals("/loop.apk")) {
            served.add(path);
            ex.getResponseHeaders().set("Location", "/loop.apk");
            ex.sendResponseHeaders(302, -1);
        } else if (range == null) {
            served.add(path);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            // Without a Range header the whole body is sent with Accept-Ranges: bytes, except
            // /small.bin, which gets only its first 10,000 bytes.
            ex.sendResponseHeaders(200, path.equals("/small.bin") ? 10_000 : BODY.length);
            ex.getResponseBody().write(BODY, 0, path.equals("/small.bin") ? 10_000 : BODY.length);
        } else {
            // "bytes=50000-99999" gives from 50000 and to 99999, and an end past the body is
            // clamped to 99,999.
            String[] fromTo = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(fromTo[0]);
            int to = Math.min(Integer.parseInt(fromTo[1]), BODY.length - 1);
            served.add(path + " " + from + "-" + to);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            // chunked: the JDK's HttpURLConnection reads a body cut short of its Content-Length as a clean end
            if (cutNextRange) {
                cutNextRange = false;
                ex.sendResponseHeaders(206, 0);
                // The first 20,000 bytes arrive before the pause, so the once-a-second save can
                // record them. That is why the test expects at least 20,000 kept.
                ex.getResponseBody().write(BODY, from, 20_000);
                ex.getResponseBody().flush();
                sleep(1200);
                // These 4,096 bytes come after the pause and may or may not reach the saved
                // progress, so the test checks the kept size only as a range.
                ex.getResponseBody().write(BODY, from + 20_000, 4096);
                ex.getResponseBody().flush();
                throw new IOException("hung up"); // the server drops the connection
            }
            // For "0-49999" this is a fixed length of 50,000 bytes.
            ex.sendResponseHeaders(206, to - from + 1);
            ex.getResponseBody().write(BODY, from, to - from + 1);
        }
        ex.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a download as a caller would, the chunks on this thread and no retries, then delivers its posts. */
    private DownloadTask download(String url) {
        DownloadConfig config = new DownloadConfig(settings);
        // Chunks run inline, so run returns only after every chunk has finished or failed.
        config.executor = Runnable::run;
        config.maxRetryCount = 0;
        // Retries are zeroed in both config and settings, so one failure ends the task.
        settings.maxRetry = 0;
        DownloadTask task = new DownloadTask(config, new DownloadInfo(KEY, url), new Handler(Looper.getMainLooper()));
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    /** Makes the package manager read a package from the file the download of url ends in. */
    private File apkOf(String url) {
        // The file is named from the md5 of KEY plus the url, and the first test asserts that the
        // same path is saved in the record.
        File apk = new File(dir, Md5Utils.md5(KEY + url) + ".apk");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.game";
        // Without this registration the package manager finds no package in the file, and the
        // no-apk test relies on that by not calling apkOf.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), pkg);
        return apk;
    }

    @Test
    public void downloadsInTwoRangedChunksThenOpensTheInstaller() throws IOException {
        String url = base + "/app.apk";
        File apk = apkOf(url);

        DownloadTask task = download(url);

        assertEquals(DownloadTask.DownloadStatus.Status_completed, task.status);
        assertEquals(Arrays.asList("/app.apk", "/app.apk 0-49999", "/app.apk 50000-99999"), served);
        assertArrayEquals(BODY, Files.readAllBytes(apk.toPath()));
        DownloadRecord saved = settings.database.find(KEY);
        assertEquals(apk.getAbsolutePath(), saved.path);
        assertEquals("com.example.game", saved.packageName);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer URI uses the SDK's FileProvider authority, which is why the provider cache
        // is cleared before each test.
        assertEquals(app.getPackageName() + ".fclkfileprovider", install.getData().getAuthority());
    }

    @Test
    public void aSecondRunFetchesOnlyWhatTheFirstRunMissed() throws IOException {
        String url = base + "/app.apk";
        File apk = apkOf(url);
        // The first ranged request, for chunk 0, is the one that gets cut.
        cutNextRange = true;

        DownloadTask first = download(url);

        assertEquals(DownloadTask.DownloadStatus.Status_failed, first.status);
        assertFalse(apk.exists());
        List<DownloadChunk> chunks = settings.database.find(KEY).chunks;
        long kept = chunks.get(0).completedSize;
        assertTrue("saved progress of the cut chunk: " + kept, kept >= 20_000 && kept < 50_000);
        // Chunk 1 still ran to its full 50,000 bytes after chunk 0 failed.
        assertEquals(50_000, chunks.get(1).completedSize);
        served.clear();

        DownloadTask second = download(url);

        assertEquals(DownloadTask.DownloadStatus.Status_completed, second.status);
        // The second run sends its plain request again, then fetches only the rest of chunk 0 from
        // kept and does not request chunk 1 at all.
        assertEquals(Arrays.asList("/app.apk", "/app.apk " + kept + "-49999"), served);
        assertArrayEquals(BODY, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void refusedOrUnfitFilesFailTheTaskBeforeAnyChunk() {
        // 404 (3_31), endless redirects (3_33: the first request and 5 redirects), not an .apk and under 300 KB (1_13)
        assertEquals(DownloadTask.DownloadStatus.Status_failed, download(base + "/missing.apk").status);
        assertEquals(DownloadTask.DownloadStatus.Status_failed, download(base + "/loop.apk").status);
        assertEquals(DownloadTask.DownloadStatus.Status_failed, download(base + "/small.bin").status);

        List<String> expected = new ArrayList<>();
        expected.add("/missing.apk");
        for (int i = 0; i < 6; i++) expected.add("/loop.apk");
        expected.add("/small.bin");
        assertEquals(expected, served);
        // None of the three failures saved a record.
        assertNull(settings.database.find(KEY));
    }

    @Test
    public void aDownloadedFileThatIsNoApkIsDeleted() {
        // apkOf is not called here, so the downloaded bytes yield no package.
        String url = base + "/app.apk";

        DownloadTask task = download(url);

        assertEquals(DownloadTask.DownloadStatus.Status_failed, task.status);
        assertFalse(new File(dir, Md5Utils.md5(KEY + url) + ".apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chunkFailuresReachTheListenerWithTheirCode() throws IOException {
        List<DownloadException> errors = new ArrayList<>();
        DownloadRunnable.DownloadListener listener = new DownloadRunnable.DownloadListener() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onError(DownloadException e) {
                errors.add(e);
            }

            @Override
            public void onComplete() {
                throw new AssertionError("completed");
            }
        };
        DownloadConfig config = new DownloadConfig(settings);
        config.maxRetryCount = 0;
        // Each URL goes straight through one DownloadRunnable for bytes 0 to 9 of a 10-byte
        // record, with a temp file as its path. Nothing listens on port 1, and a file: URL opens a
        // connection that is not HTTP.
        for (String url : new String[]{"http://127.0.0.1:1/app.apk", dir.toURI() + "app.apk"}) {
            DownloadRecord record = new DownloadRecord(url, KEY);
            record.path = File.createTempFile("chunk", ".tmp", dir).getPath();
            record.totalSize = 10;
            new DownloadRunnable(record, new DownloadChunk(0, KEY, url, 0, 9), config, listener).run();
        }

        assertEquals(2, errors.size());
        // nothing listening: a network error (9_42); a file: URL is no HTTP connection (7_0, with its cause)
        assertEquals("9_42", errors.get(0).code + "_" + errors.get(0).subCode);
        assertEquals("7_0", errors.get(1).code + "_" + errors.get(1).subCode);
        // The failed cast is kept as the exception's cause.
        assertTrue(errors.get(1).error instanceof ClassCastException);
    }
}
