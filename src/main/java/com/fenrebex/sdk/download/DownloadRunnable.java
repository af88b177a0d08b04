/*
 * Downloads one byte range of a shared target file over HTTP or HTTPS and reports through a
 * listener, and it is meant to run on the config's executor. run checks whether the chunk is
 * already finished and otherwise calls download. download resumes from the chunk's saved byte
 * count, sends a Range header when the total size is known, and writes the body at the matching
 * file offset. Progress goes to the progress recorder at most once a second. Read or write
 * failures (code 9) are retried by resubmitting this same instance. The task's stopped flag is
 * checked before each step and inside the read loop, so a stop ends the work without onComplete.
 */
package com.fenrebex.sdk.download;

import android.text.TextUtils;

import com.fenrebex.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class DownloadRunnable implements Runnable {

    private DownloadRecord task;
    private DownloadConfig config;
    private DownloadChunk threadInfo;
    private SSLSocketFactory sslSocketFactory;
    private DownloadListener listener;

    // 本线程已下载的字节数
    private long completedSize;
    // 尝试下载重试的次数
    private int retryCount = 0;
    //https用
    private static SSLContext createSslContext() {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            context.init(null, null, null);
        } catch (Exception e) {
        }
        return context;
    }
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    public DownloadRunnable(DownloadRecord task, DownloadChunk ti, DownloadConfig config, DownloadListener listener) {
        this.task = task;
        this.threadInfo = ti;
        this.listener = listener;
        this.config = config;
        // Starting from the chunk's stored count lets a restarted download skip bytes already on
        // disk; the read loop keeps both counters in step.
        this.completedSize = ti.completedSize;
        this.sslSocketFactory = createSslContext().getSocketFactory();
    }

    @Override
    public final void run() {
        if (task.stopped) return;
        try {
            // When the size is known, thread 0 counts as finished when completedSize equals
            // end-start+1 (start 0, end 99 needs 100 bytes), and other threads compare with
            // end-start. When the size is unknown, thread 0 always downloads.
            switch (threadInfo.threadId) {
                case 0:
                    if (task.totalSize >= 1) {
                        if (completedSize == (threadInfo.end - threadInfo.start) + 1) {
                            listener.onComplete();
                        } else {
                            download();
                        }
                    } else {
                        download();
                    }
                    break;
                default:
                    if (completedSize == (threadInfo.end - threadInfo.start)) {
                        listener.onComplete();
                    } else {
                        download();
                    }
                    break;
            }
        } catch (DownloadException e) {
            // 9 表示网络读写失败，可重试
            if (9 == e.code) {
                // retryCount lives on this instance, and the same instance is resubmitted below,
                // so attempts add up across runs. With maxRetryCount 3, the fourth code-9 failure
                // reaches onError.
                if (retryCount >= config.maxRetryCount) {
                    listener.onError(e);
                    return;
                } else {
                    retryCount++;
                }
                if (task.stopped) return;
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    // Restores the interrupt flag and reports the original download error rather
                    // than retrying.
                    Thread.currentThread().interrupt();
                    listener.onError(e);
                    return;
                }
                if (task.stopped) return;
                // The resubmitted run checks completion again and resumes from the completedSize
                // that download kept up to date.
                config.executor.execute(this);
            } else {
                listener.onError(e);
            }
        }
    }

    private void download() throws DownloadException {
        HttpURLConnection httpConnection = null;
        InputStream responseIS = null;
        FileWriter threadFile = null;
        try {
            URL url;
            if (!TextUtils.isEmpty(task.redirectUrl)) {
                url = new URL(task.redirectUrl);
            } else {
                url = new URL(task.url);
            }

            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(config.connectTimeout);
            httpConnection.setReadTimeout(config.readTimeout);
            httpConnection.setRequestMethod("GET");
            if (httpConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection)httpConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection)httpConnection).setHostnameVerifier(hostnameVerifier);
            }

            if (task.totalSize > 0) {
                //断点续传设置Range范围值
                final long start =  completedSize + threadInfo.start;
                httpConnection.setRequestProperty("Range",
                        "bytes=" + start + "-" + threadInfo.end);
                threadFile = new FileWriter(task.path, "rwd");
                threadFile.seek(start);
            } else {
                //文件大小未知时从头写入
                threadFile = new FileWriter(task.path, "rwd");
                threadFile.seek(0);
                // With no known size there is no range to resume, so the whole body is rewritten
                // from offset 0 and the count starts over.
                completedSize = 0;
            }
            int responseCode = httpConnection.getResponseCode();
            // A full-body answer to a range request would be written at the wrong offset.
            if (task.totalSize > 0 && responseCode == HttpURLConnection.HTTP_OK
                    && completedSize + threadInfo.start > 0) {
                // The catch below wraps this as code 7, so it is reported and not retried.
                throw new IllegalStateException("Range not honoured, response " + responseCode);
            }
            responseIS = httpConnection.getInputStream();
            byte[] data = new byte[1024 * 4];
            int size;
                long startTime = System.currentTimeMillis();
                // The stopped check follows each 4 KB read, so a stop takes effect within one
                // buffer.
                while ((size = responseIS.read(data)) != -1 && !task.stopped) {
                    threadFile.write(data, 0, size);
                    completedSize += size;
                    long currentTime = System.currentTimeMillis();
                    // The shared chunk object holds the live count, which later runs of this
                    // runnable read when they resume.
                    threadInfo.completedSize = completedSize;
                    // With a known size, only the recorder save is throttled to once a second and
                    // onProgress fires after every buffer. With an unknown size, onProgress itself
                    // is throttled.
                    if (currentTime - startTime >= 1000) {
                        if (task.totalSize > 0) {
                            config.progressRecorder.save(
                                    threadInfo.threadId,
                                    completedSize,
                                    threadInfo.taskKey
                            );
                        } else {
                            listener.onProgress();
                        }
                        startTime = currentTime;
                    }
                    if (task.totalSize > 0) listener.onProgress();
                }
                threadFile.flush();
                if (task.totalSize > 0) {
                    // A final save after the loop keeps the last partial second of progress,
                    // including when the loop ended because of a stop.
                    config.progressRecorder.save(
                            threadInfo.threadId,
                            completedSize,
                            threadInfo.taskKey
                    );
                }
                if (!task.stopped) {
                    listener.onComplete();
                }
        } catch (IOException e) {
            // Any IOException, timeouts included, becomes the retryable code 9. Every other
            // exception becomes code 7 with the cause attached.
            throw new DownloadException(9, 42);
        } catch (Exception e) {
            DownloadException exception = new DownloadException(7, 0);
            exception.error = e;
            throw exception;
        } finally {
            // These close on every path, including when an exception is thrown.
            IoUtils.closeQuietly(responseIS);
            IoUtils.closeQuietly(threadFile);
            if (httpConnection != null) httpConnection.disconnect();
        }
    }

    public interface DownloadListener {
        void onProgress();
        void onError(DownloadException e);
        void onComplete();
    }
}
