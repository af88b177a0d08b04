/*
 * Downloads one APK described by a DownloadInfo, then opens the installer for it, or launches the
 * app when it is already installed. run() checks the download directory and looks up the stored
 * DownloadRecord by info.key to choose between a fresh start, a resume, an install of an existing
 * file, or launching the app. For downloads it probes the server with fetchServerFileInfo, builds
 * chunks with prepareChunks when starting fresh, and submits one DownloadRunnable per chunk to
 * config.executor. The runnables report back through onProgress, onError and onComplete, which
 * share entry, status and the notifier with the task. Toasts, notifications and intents go through
 * handler.post; onComplete renames the .tmp file, checks its package name and calls
 * finishDownload.
 */
package com.fenrebex.sdk.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fenrebex.sdk.image.ImageListener;
import com.fenrebex.sdk.image.ImageLoader;
import com.fenrebex.sdk.net.HttpConnector;
import com.fenrebex.sdk.net.HttpRequest;
import com.fenrebex.sdk.net.RequestQueue;
import com.fenrebex.sdk.report.ReportCallback;
import com.fenrebex.sdk.report.ReportRequest;
import com.fenrebex.sdk.stats.StatsManager;
import com.fenrebex.sdk.ui.LKCancelActivity;
import com.fenrebex.sdk.utils.ApkUtils;
import com.fenrebex.sdk.utils.AppContext;
import com.fenrebex.sdk.utils.DeviceUtils;
import com.fenrebex.sdk.utils.IntentUtils;
import com.fenrebex.sdk.utils.LKFileProvider;
import com.fenrebex.sdk.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 包含一个DownloadInfo对象和多个DownloadRunnable
 * 负责管理下载
 */
public final class DownloadTask implements DownloadRunnable.DownloadListener, Runnable {

    /**
     * Supplies settings, the executor that runs chunk runnables and, through settings, the context
     * and the database.
     */
    DownloadConfig config;//下载配置
    /**
     * Source of downloadDir, maxRetry and threadCount for this task.
     */
    private DownloadSettings settings;
    /**
     * Persisted record for info.key. It stays null until run() looks it up, and prepareChunks
     * replaces it on a fresh start. onProgress and onComplete dereference it, so they rely on
     * run() having set it first.
     */
    public DownloadRecord entry; //数据库中的数据

    public DownloadInfo info;//下载信息
    public DownloadDatabase storage;//数据库操作信息

    //下载状态
    public enum DownloadStatus {
        Status_init,
        Status_doing,
        Status_canceled,
        Status_failed,
        Status_completed,
        Status_installed
    }

    /**
     * Read by onError and onComplete inside synchronized(this), so a task that has failed is not
     * completed afterwards and is not failed twice.
     */
    public DownloadStatus status;
    /**
     * Polled between steps of run() and in the retry loop. Setting it does not interrupt work that
     * is already running.
     */
    public boolean stopped; //停止下载的指示

    /**
     * Every toast, notification change and activity start is posted here instead of running on the
     * calling thread.
     */
    public Handler handler; //回调Handler
    /**
     * Address reached after following redirects; set only when the server answers exactly 200.
     */
    private String finalUrl; //最终下载的地址
    /**
     * 1 when the Accept-Ranges header is exactly "bytes", otherwise 0. It decides the chunk count
     * and whether the temp file is pre-sized.
     */
    private int rangeSupported; //是否支持分块下载
    /**
     * Content length from the server. A value below 1 means unknown, which forces a single chunk
     * and progress -1.
     */
    private long fileSize;
    /**
     * Counts network retries across the whole task, limited by settings.maxRetry; it is never
     * reset.
     */
    private int retryCount; //重新尝试下载的次数
    /**
     * Copied from settings at the start of run(); all file names are resolved against it.
     */
    private String downloadDir; //存储路径
    /**
     * Taken from the stored record in run() and copied into the new record built by prepareChunks.
     */
    private String entryKey;
    private final int redirectLimit = 5; //重定向次数的限制
    private final String tag = "DownloadTask";
    /**
     * A caller that finds this true returns at once rather than waiting, so concurrent progress
     * callbacks skip instead of queueing.
     */
    private AtomicBoolean updating = new AtomicBoolean(false); //防止进度被同时计算
    /**
     * One notification per task, identified by info.key.hashCode().
     */
    NotificationHelper notifier;

    /**
     * @param config 下载文件保存路径等信息
     *               info 下载信息
     *               handler 回调的handler
     */
    public DownloadTask(DownloadConfig config, DownloadInfo info, Handler handler) {
        this.config = config;
        this.info = info;
        this.handler = handler;
        this.settings = config.settings;
        this.storage = config.settings.database;
        //设置NotificationHelper
        this.notifier = new NotificationHelper(config.settings.context,
                info.key.hashCode(),
                this.info.silent,
                this.info.ongoing);
        // The icon loads asynchronously and is set on the notifier when it arrives, so
        // notifications shown earlier can lack the large icon.
        NotificationHelper nh = this.notifier;
        String iconUrl = this.info.iconUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().loadImage(iconUrl, null, new ImageListener() {
                @Override    //加载图片完成后填充notification
                public void onBitmapLoaded(Bitmap loadedImage) {
                    nh.setLargeIcon(loadedImage);
                }

                @Override
                public void onGifLoaded(byte[] b) {
                }
            });
        }
    }

    /**
     * 获取服务器文件信息，文件大小、是否支持分片下载，以及对网络请求发送重定向地址  最后得到真实下载地址
     * 发出请求，等待服务器文件返回，当得到返回code 200时，为请求成功
     * 网络异常时按配置的次数重试
     */
    private void fetchServerFileInfo(String url) {
        //若未暂停，则一直获取服务器文件
        boolean shouldFetch = true;
        //定义临时存储经过重定向后的地址
        String tempUrl = url;
        // Normally runs once; it repeats only when a network error is retried and the task has not
        // been stopped.
        while (shouldFetch) {
            //默认本次结束后不再继续，只有需要重试时才设置为true
            shouldFetch = false;
            // Holds the failure from this pass; null means the probe succeeded.
            DownloadException dfe = null;
            HttpURLConnection conn = null;
            try {
                int responseCode = 0;
                // Each pass, retries included, starts a fresh request from the original url with a
                // 5000 ms timeout.
                HttpRequest req = new HttpRequest(url);
                req.timeout = 5000;
                conn = HttpConnector.open(req);
                responseCode = conn.getResponseCode();
                new StringBuilder().
                        append(info.key).
                        append(",getServerFileInfo()：responseCode:").
                        append(responseCode).
                        append(",url: ").
                        append(url);
                tempUrl = url;
                int redirectCount = 0;
                while (responseCode / 100 == 3 && redirectCount < 5) {//文件经过重定向
                    tempUrl = conn.getHeaderField("Location");//获取重定向的文件下载地址
                    if (tempUrl.startsWith("./")) {//若tempUrl以./开头，表示当前目录，将之替换成新的路径
                        tempUrl = getBaseUrl(1, req.url) + tempUrl.substring(1);
                    } else if (tempUrl.startsWith("../")) {//以../开头，返回上级目录
                        tempUrl = getBaseUrl(2, req.url) + tempUrl.substring(2);
                    } else if (tempUrl.startsWith("/")) {//从最顶层开始计算
                        tempUrl = getBaseUrl(3, req.url) + tempUrl;
                    }
                    // Updating req.url makes the next relative Location resolve against the latest
                    // hop, not the first URL.
                    req.url = tempUrl;
                    conn = HttpConnector.open(req);
                    responseCode = conn.getResponseCode();
                    redirectCount++;
                    new StringBuilder().
                            append(info.key).
                            append(",getServerFileInfo()：responseCode:").
                            append(responseCode).
                            append(",redirectCount：").
                            append(redirectCount).
                            append(",redurl: ").
                            append(tempUrl);
                }
                // Still redirected after five hops, so the probe fails with (3, 33).
                if (redirectCount >= redirectLimit && responseCode / 100 == 3)
                    throw new DownloadException(3, 33);
                // Only exactly 200 counts as success; 206 and any other non-404 code fall to the
                // last branch and fail with (3, 32).
                if (responseCode == 200) {//正常访问
                    //得到经过重定向的地址，为最终下载地址
                    finalUrl = tempUrl;
                    //从服务器的相应头中读取名为“Accept-Ranges”的字段值，其代表服务器是否支持分段请求，如：Accept-Ranges:bytes
                    String Accept_Ranges = conn.getHeaderField("Accept-Ranges");
                    new StringBuilder().
                            append(info.key).
                            append(",getServerFileInfo()：Http HeaderField Accept-Ranges:").
                            append(Accept_Ranges);
                    //判断文件的size，为下载边界情况的判断提供依据
                    rangeSupported = TextUtils.equals(Accept_Ranges, "bytes") ? 1 : 0;
                    // getContentLength returns -1 when the length is unknown or larger than an
                    // int, and then the header map is parsed instead.
                    fileSize = conn.getContentLength();
                    if (fileSize <= 0) fileSize = HttpConnector.parseContentLength(conn.getHeaderFields());//若真实长度未知，则从响应头中取实际数据长度
                    // info.finalUrl is set only when a redirect changed the address; run() later
                    // copies it into entry.redirectUrl.
                    if (!finalUrl.equals(info.url)) {//重定向后得到的地址与原url不同时,将其设为finalUrl
                        info.finalUrl = finalUrl;
                    }
                    new StringBuilder().
                            append(info.key).
                            append(",getServerFileInfo()：serverfileSize:").
                            append(fileSize);
                } else if (responseCode == 404) {//指定的文件未找到
                    throw new DownloadException(3, 31);
                } else {//其他错误返回码
                    DownloadException ex = new DownloadException(3, 32);
                    ex.message = "HTTP Status-Code " + responseCode + ": can not read data";
                    throw ex;
                }
            } catch (IOException e) {
                //网络异常，依据网络类型区分错误码
                if (DeviceUtils.getNetworkType() == 1) {
                    dfe = new DownloadException(4, 41);
                } else {
                    dfe = new DownloadException(4, 42);
                }
            } catch (Exception e) {
                if (e instanceof DownloadException) {
                    dfe = (DownloadException) e;
                } else {
                    DownloadException ex = new DownloadException(7, 0);
                    ex.error = e;
                    dfe = ex;
                }
            } finally {
                // conn holds the connection of the last hop opened in this pass.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (dfe == null) {
                new StringBuilder().append(info.key).append(",get fileSize=").append(fileSize);
                //非apk地址且文件小于300K时视为无效文件
                if (!finalUrl.toLowerCase(Locale.getDefault()).endsWith(".apk") && fileSize < 307200L) {
                    notifyFailure(new DownloadException(1, 13));
                }
            } else {//出现了异常
                // Only code 4 is retried, with a 3 second pause, while retryCount is below
                // settings.maxRetry. If the sleep is interrupted, shouldFetch stays false and the
                // loop ends.
                if (dfe.code == 4 && retryCount < settings.maxRetry) {//网络异常时尝试重新连接服务器并发送请求
                    retryCount += 1;
                    if (!stopped) {
                        try {
                            Thread.sleep(3000L);
                            shouldFetch = true;
                            new StringBuilder().append(info.key).append(",get fileSize retry retryCount=").append(retryCount);
                        } catch (InterruptedException ex) {
                        }
                    }
                } else {
                    // notifyFailure sets status to failed, which run() checks as soon as this
                    // method returns.
                    notifyFailure(dfe);
                }
            }
            // A stop request overrides a pending retry.
            if (stopped) shouldFetch = false;
        }
    }

    /**
     * The name depends only on key and url, so the same pair always maps to the same file. That
     * lets run() find an earlier download or temp file.
     */
    private static String buildApkName(String key, String url) {
        return Md5Utils.md5(key + url) + ".apk";
    }

    /**
     * 设置失败状态，并在主线程提示错误、取消通知
     *
     * @param dfe
     */
    private void notifyFailure(final DownloadException dfe) {
        // The status changes before the UI work is posted, so onError and onComplete see failed at
        // once.
        setStatus(DownloadStatus.Status_failed);
        new StringBuilder("DownloadException:").append(dfe.code).append("_").append(dfe.subCode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadException ex = dfe;
                String error = "";
                // Codes without a dedicated branch are shown as code_subCode, for example 7_0 for
                // a wrapped unexpected exception.
                if (ex != null) {
                    if (ex.code == 8) {
                        error = "";
                    } else if (ex.code == 9) {
                        error = "";
                    } else if (ex.code == 4) {
                        error = "";
                    } else if (ex.code == 1 ||
                            ex.code == 3) {
                        error = "";
                    } else if (ex.code == 2 &&
                            ex.subCode == 22) {
                        error = "";
                    } else if (ex.code == 2 &&
                            ex.subCode == 23) {
                        error = "";
                    } else if (ex.code == 2) {
                        error = "";
                    } else {
                        error = "" + ex.code + "_" + ex.subCode;
                    }
                }
                if (!TextUtils.isEmpty(error)) {
                    Toast toast = Toast.makeText(config.settings.context, error, Toast.LENGTH_LONG);
                    toast.show();
                }
                // The progress notification is cancelled whether or not a toast was shown.
                if (DownloadTask.this.notifier != null) {
                    DownloadTask.this.notifier.cancel();
                }
            }
        });
    }

    /*
     *根据相对地址的类型（1: ./  2: ../  3: /）获取重定向地址的基础部分
     */
    private static String getBaseUrl(int urlType, String url) {
        String baseUrl = "";
        int pos = 0;
        if (TextUtils.isEmpty(url)) return baseUrl;
        try {
            URL tmpURL = new URL(url);
            String protocol = tmpURL.getProtocol();
            String host = tmpURL.getHost();
            int port = tmpURL.getPort();
            String path = tmpURL.getPath();

            if (!TextUtils.isEmpty(path)) {

                // A file in the root such as /c.apk has its last slash at index 0, so the path
                // becomes null and the base is the host alone for every type.
                if (((pos = path.lastIndexOf("/")) > 0)) {
                    //去掉最后一级，得到当前目录
                    path = path.substring(0, pos);
                    // Example: path /a/b/c.apk is first cut to /a/b, and type 2 cuts it again to
                    // /a. If no slash is left past index 0, the base becomes the host alone.
                    if (urlType == 2) {//若tempurl以../开头，则返回上级目录
                        if ((pos = path.lastIndexOf("/")) > 0) {
                            path = path.substring(0, pos);
                        } else {
                            path = "";
                        }
                    } else if (urlType == 3)
                        path = "";
                } else {
                    path = null;
                }

            } else {
                path = "";
            }
            if (TextUtils.isEmpty(path)) {
                baseUrl = port == -1 ?
                        new StringBuilder().append(protocol).append("://").append(host).toString() :
                        new StringBuilder().append(protocol).append("://").append(host).append(":").append(port).toString();
            } else {
                baseUrl = port == -1 ?
                        new StringBuilder().append(protocol).append("://").append(host).append(path).toString() :
                        new StringBuilder().append(protocol).append("://").append(host).append(":").append(port).append(path).toString();
            }
            new StringBuilder().append("URL，unEncodeUrl：").append(tmpURL);
            new StringBuilder().append("URL，getProtocol：").append(tmpURL.getProtocol());
            new StringBuilder().append("URL，getHost：").append(tmpURL.getHost());
            new StringBuilder().append("URL，getUserInfo：").append(tmpURL.getUserInfo());
            new StringBuilder().append("URL，getPort：").append(tmpURL.getPort());
            new StringBuilder().append("URL，getFile：").append(tmpURL.getFile());
            new StringBuilder().append("URL，getPath：").append(tmpURL.getPath());
            new StringBuilder().append("URL，getQuery：").append(tmpURL.getQuery());
            new StringBuilder().append("URL，getRef：").append(tmpURL.getRef());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    /**
     * 汇总各分片已下载的数据量
     *
     * @param record
     */
    private static void computeDownloaded(DownloadRecord record) {
        long downloaded = 0;
        //遍历记录中的DownloadChunk
        for (DownloadChunk dr : record.chunks) {
            downloaded += dr.completedSize;
        }
        //最后将下载的数据量赋予DownloadRecord中的downloaded变量
        record.downloaded = downloaded;
    }

    /**
     * 更新下载进度通知  主线程
     *
     * @param progress 下载进度，小于0表示未知
     */
    private synchronized void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationHelper helper = DownloadTask.this.notifier;
                String key = DownloadTask.this.info.key;
                String title = DownloadTask.this.info.title;
                // A negative progress shows no percentage text.
                String text = progress < 0 ? "" : "正在下载中... （" + progress + "";
                PendingIntent pendingIntent;
                // Whether the notification click can cancel depends on the network type:
                // helper.silent is used for type 2 and helper.ongoing otherwise.
                boolean cancelable = DeviceUtils.getNetworkType() == 2 ? helper.silent : helper.ongoing;
                // The cancel screen receives the task key as an extra; otherwise the click sends a
                // broadcast with the action "click notifi".
                if (cancelable) {
                    //点击通知可取消下载
                    Intent intent = new Intent(helper.context, LKCancelActivity.class);
                    intent.putExtra("", key);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(helper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent intent = new Intent("click notifi");
                    pendingIntent = PendingIntent.getBroadcast(helper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                helper.show(pendingIntent, title, text);
            }
        });
    }

    //打印entry数据库数据
    private void logEntry(String msg) {
        String entryStr = entry == null ? " = null" : ("=" + entry.toString());
        new StringBuilder().append(info.key).append(",").append(msg).append(entryStr);
    }

    /**
     * 首先删除已经存在的下载文件
     * 然后创建新的DownloadRecord，插入数据库中
     * 根据url和md5(key+url)生成文件名和路径
     * 根据下载用户选择的线程数量和文件大小确定分片
     * 生成多个分片，并将其信息链表化，存入数据库中
     */
    private void prepareChunks() throws DownloadException {
        //若DownloadRecord不为空，则删除数据库中原有的DownloadRecord以及包含于其中的多个DownloadChunk
        if (entry != null) {
            // Removes the old record and its chunks before inserting a new one under the same key.
            // The file at the old path, temp or final, is deleted as well.
            storage.remove(entry.key);
            //删除已经下载了一部分的文件
            String path = entry.path;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) file.delete();
            }
        }
        //首先新建一个DownloadRecord记录当前的下载信息
        entry = new DownloadRecord(info.url, info.key);
        entry.setEntryKey(entryKey);
        //md5（key+url）+".apk",作为下载的文件名
        String fileName = buildApkName(entry.key, entry.url);
        // The download writes to a .tmp file, which onComplete renames to the final .apk name.
        entry.path = downloadDir + "/" + fileName + ".tmp";
        entry.totalSize = fileSize;

        //获得下载线程数，文件大小未知或不支持分段下载时只用一个线程
        int threadCount = config.settings.threadCount;
        // With unknown size or no range support, a single chunk runs from 0 to fileSize, and that
        // end can be 0 or -1.
        if (fileSize < 1 || rangeSupported == 0) {
            threadCount = 1;
        }
        entry.totalSize = fileSize;
        //构建DownloadChunk列表
        List<DownloadChunk> chunkList = new ArrayList<>();

        if (threadCount == 1) {
            DownloadChunk chunk = new DownloadChunk(0, info.key, info.url, 0, fileSize);
            chunkList.add(chunk);
        } else {//根据设置的起始地址，为每个线程创建一个chunk
            long step = fileSize / threadCount;
            for (int i = 0; i < threadCount; i++) {
                long startPos = step * i;
                long endPos = i == threadCount - 1 ? fileSize : (step * i + step - 1);
                DownloadChunk chunk = new DownloadChunk(i, info.key, info.url, startPos, endPos);
                chunkList.add(chunk);
            }
        }
        //保存DownloadChunk数据，并将最新的数据插入到数据表中
        entry.chunks = chunkList;
        DownloadDatabase dbOper = storage;
        DownloadRecord dbInfo = entry;
        // The record is inserted before pre-sizing. If setLength fails, the record stays in the
        // database and (5, 51) is thrown to run().
        dbOper.insert(dbInfo);

        //设置随机文件，以便各个线程对相应位置文件进行写操作
        if (rangeSupported == 1) {
            try {
                DownloadFile rfw = new DownloadFile(entry.path, "");
                rfw.setLength(fileSize);
                rfw.close();
            } catch (IOException e) {
                throw new DownloadException(5, 51);
            }
        }
    }

    /**
     * 设置状态为完成
     * ，检查发送的stats记录，并将下载记录设置为完成
     * 启动安装程序
     */
    private void finishDownload() {
        //将状态设为complete
        setStatus(DownloadStatus.Status_completed);

        //当未发送“下载完成”统计时，发送，并将DownloadRecord的completeSent至1(true)
        if (entry.completeSent == 0) {
            sendStat(3);
            //随后修改（更新）数据库
            entry.completeSent = 1;
            storage.update(entry);
        }
        //使用handler.post将其放入主线程中执行
        handler.post(new Runnable() {
            @Override
            public void run() {
                //取消进度通知，显示点击安装的通知
                if (DownloadTask.this.notifier != null) {
                    DownloadTask.this.notifier.cancel();
                    String title = DownloadTask.this.info.title;
                    String filePath = DownloadTask.this.entry.path;
                    // The provider authority is the host package name plus ".fclkfileprovider",
                    // and it must match the authority used when the content URI is built.
                    String buildLkfileId = DownloadTask.this.notifier.context.getPackageName() + ".fclkfileprovider";
                    Intent intent = IntentUtils.createFileIntent(TextUtils.isEmpty(filePath) ? null : new File(filePath), buildLkfileId);
                    PendingIntent p = PendingIntent.getActivity(DownloadTask.this.notifier.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    DownloadTask.this.notifier.show(p, title, "下载已完成，点击安装");
                }


                //直接在这里调用intent进行安装
                int targetSdkVersion = 0;
                String filePath = DownloadTask.this.entry.path;
                String buildLkfileId = DownloadTask.this.config.settings.context.getPackageName() + ".fclkfileprovider";
                File file = new File(filePath);
                // No installer starts when the file is missing or AppContext.get() is null, though
                // the notification is still shown.
                if (file.exists()) {
                    if (AppContext.get() != null) {
                        try {
                            PackageInfo pi = AppContext.get().getPackageManager().getPackageInfo(AppContext.get().getPackageName(), 0);
                            targetSdkVersion = pi.applicationInfo.targetSdkVersion;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                        Uri data;
                        if (targetSdkVersion >= 24) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // setFlags replaces all flags, so it has to come before the
                                // addFlags call below or FLAG_ACTIVITY_NEW_TASK would be lost.
                                actionIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                data = LKFileProvider.getUriForFile(AppContext.get(), buildLkfileId, file);
                            } else {
                                data = Uri.fromFile(file);
                            }
                        } else {
                            data = Uri.fromFile(file);
                        }
                        actionIntent.setDataAndType(data, "application/vnd.android.package-archive");
                        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.get().startActivity(actionIntent);
                    }
                }
            }
        });
    }

    @Override
    //同步从DownloadRunnable中获取下载相应的进度并更新DownloadRecord
    public void onProgress() {
        // With unknown size the progress is posted as -1 on every callback.
        if (fileSize < 1) {
            entry.progress = -1;
            postProgress(-1);
            return;
        }
        // Example: downloaded 5242880 of totalSize 10485760 gives 50. A repeat callback that still
        // computes 50 posts nothing. The multiply happens in long before the cast, so large files
        // do not overflow.
        if (!updating.get()) {
            updating.set(true);
            computeDownloaded(entry);
            int progress = (int) (entry.downloaded * 100 / entry.totalSize);
            if (progress != entry.progress) {
                entry.progress = progress;
                postProgress(progress);
            }
            updating.set(false);
        }
    }

    /**
     * 上报下载事件
     */
    public void sendStat(int event) {
        // Queues a report of productId, channel, key and the event code; this class sends 1 when a
        // download starts and 3 when it completes.
        ReportRequest req = new ReportRequest.ReportRequestBuilder().setParams(info.productId, info.channel, info.key, event).build();
        ReportCallback callback = new ReportCallback();
        RequestQueue.getInstance().add(req, callback, null);
    }

    //当接收到异常信息，先判断当前下载状态是否为Failed，然后执行notifyFailure()
    @Override
    public void onError(DownloadException dfe) {
        // The lock shares this monitor with onComplete. The first chunk error sets failed, and
        // later errors from other chunks see failed and are dropped.
        synchronized (this) {
            if (status != DownloadStatus.Status_failed) {
                notifyFailure(dfe);
            }
        }
    }

    /**
     * Not synchronized; the stats record is written only while StatsManager is enabled.
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
        if (this.status == DownloadStatus.Status_canceled ||
                this.status == DownloadStatus.Status_failed ||
                this.status == DownloadStatus.Status_completed ||
                this.status == DownloadStatus.Status_installed) {
            if (StatsManager.isEnabled()) {
                StatsManager.getInstance().record(1, 0, 0, info.key);
            }
        }
    }

    /**
     * 判断是否完成下载
     * 1. 重命名下载文件
     * 2. 得到应用包名
     * 3.完成下载
     */
    @Override
    public void onComplete() {
        //首先检查已下载的数据量是否完整
        computeDownloaded(entry);
        if (fileSize < 1 || entry.downloaded == entry.totalSize) {
            synchronized (this) {
                //只有当状态为“正在下载”时才完成下载
                if (status == DownloadStatus.Status_doing) {
                    String fileName = buildApkName(entry.key, entry.url);
                    // Rebuilt from downloadDir with the same name rule prepareChunks used for
                    // entry.path.
                    File tmp = new File(downloadDir, fileName + ".tmp");
                    File newName = new File(downloadDir, fileName);
                    //将“.tmp”临时文件改名为最终文件
                    if (tmp.renameTo(newName)) {
                        entry.path = newName.getAbsolutePath();
                        //读取下载完成的安装包的包名
                        String realPackageName = ApkUtils.getApkPackageName(newName.getAbsolutePath());
                        //包名不为空则表示安装包有效
                        if (!TextUtils.isEmpty(realPackageName)) {
                            entry.packageName = realPackageName;
                            storage.update(entry);
                            //完成下载
                            finishDownload();
                        } else {//无效的安装包，删除并提示
                            newName.delete();
                            setStatus(DownloadStatus.Status_failed);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast is shown only when a notifier exists.
                                    if (DownloadTask.this.notifier != null) {
                                        DownloadTask.this.notifier.cancel();
                                        Toast toast = Toast.makeText(DownloadTask.this.config.settings.context, "已经安装，请重新安装", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            });
                        }
                    } else {
                        // When the rename fails, the temp file is deleted and the status is set to
                        // failed, with no toast or notification change.
                        setStatus(DownloadStatus.Status_failed);
                        tmp.delete();
                    }
                }
            }
        }
    }

    /**
     * 检查存储目录和数据库中的下载记录，获取服务器文件信息，并启动分片下载
     */
    @Override
    public void run() {
        //打印出下载信息和地址
        new StringBuilder().append(info.key)
                .append(",").append("uri").append("=").append(info.url).append(" }");

        //首先将下载状态设为“初始化”，表明开始下载
        setStatus(DownloadStatus.Status_init);

        // An empty downloadDir fails with (2, 21). A directory that cannot be created, or an
        // existing one that is not writable, fails with (2, 23).
        try {
            //检测存储路径
            downloadDir = settings.downloadDir;
            // The local copy shadows the field and holds the same value.
            String downloadDir = this.downloadDir;
            if (TextUtils.isEmpty(downloadDir)) {
                DownloadException ex = new DownloadException(2, 21);
                throw ex;
            }
            File downDir = new File(downloadDir);
            boolean dirBuilt = false;
            if (!downDir.exists()) {
                dirBuilt = downDir.mkdirs();
            } else {
                dirBuilt = downDir.canWrite();
            }
            if (!dirBuilt) {
                DownloadException ex = new DownloadException(2, 23);
                throw ex;
            }
        } catch (DownloadException e) {
            notifyFailure(e);
            return;
        }

        //只有当存储路径正确时才执行
        //依据info.key查找数据库中的下载记录
        entry = storage.find(info.key);
        //记录从数据库获取的数据
        logEntry("db data");
        // Stays at start when there is no record, when the stored url differs from info.url, or
        // when neither the APK nor the temp file exists.
        DownloadRecord.RecordState appStatus = DownloadRecord.RecordState.Status_start;
        if (entry != null) {
            entryKey = entry.getEntryKey();
            //检查数据库中对应entry的包名是否已安装
            boolean pkgExist = ApkUtils.getInstalledInfo(entry.packageName) != null;
            // An installed package with record state 1 leads to launching the app instead of
            // downloading.
            if (pkgExist && entry.state == 1) {//已经安装，则仅仅是启动，不是继续下载
                appStatus = DownloadRecord.RecordState.Status_open;
            } else if (info.url.equals(entry.url)) {//若当前的下载地址与之对应
                String path = downloadDir + "/" + buildApkName(info.key, info.url);
                File apkFile = new File(path);
                // A complete APK with a readable package name goes straight to install; an
                // unreadable one is deleted and downloaded again.
                if (apkFile.exists()) {//检测对应的下载文件是否存在
                    //检测安装包是否有效
                    String p = ApkUtils.getApkPackageName(path);
                    if (!TextUtils.isEmpty(p)) {
                        //下载完成，当前状态应为“准备安装”
                        appStatus = DownloadRecord.RecordState.Status_install;
                        entry.path = path;
                    } else {//安装包无效，应当重新下载
                        appStatus = DownloadRecord.RecordState.Status_start;
                        apkFile.delete();
                    }
                } else {//若文件不存在，则查看中途下载文件是否存在
                    File f = new File(path + ".tmp");
                    if (f.exists()) {
                        // Resume needs a temp file exactly totalSize long and stored chunks. A
                        // record with unknown size (-1) never matches, so its temp file is deleted
                        // and the download restarts.
                        if (f.length() == entry.totalSize && entry.chunks.size() > 0) {
                            appStatus = DownloadRecord.RecordState.Status_continue;
                        } else {
                            appStatus = DownloadRecord.RecordState.Status_start;
                            f.delete();
                        }
                    }
                }
            }
        }

        //已停止则不再继续
        if (stopped) return;

        //设置状态为“正在下载”
        setStatus(DownloadStatus.Status_doing);

        //若已下载完成，则直接安装
        if (appStatus == DownloadRecord.RecordState.Status_install) {
            finishDownload();
        } else if (appStatus == DownloadRecord.RecordState.Status_open) {//若已安装，则直接启动
            final String packageName = entry.packageName;
            setStatus(DownloadStatus.Status_installed);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent launchIntent = config.settings.context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // If the package has no launch intent, nothing is started.
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        config.settings.context.startActivity(launchIntent);
                    }
                }
            });
        } else {
            //获取服务器文件信息，构建ChunkList数据
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(config.settings.context, "", Toast.LENGTH_SHORT).show();
                }
            });
            // Runs for resumes too, refreshing fileSize, rangeSupported and the final URL. A
            // resume keeps the chunks stored in the database.
            fetchServerFileInfo(info.url);
            //状态不对，直接返回
            if (status == DownloadStatus.Status_canceled ||
                    status == DownloadStatus.Status_failed) return;
            if (stopped) return;
            //当当前状态为“重新下载”时执行
            if (appStatus == DownloadRecord.RecordState.Status_start) {
                //先检测剩余空间
                String downloadDir = this.downloadDir;
                File dir = new File(downloadDir);
                StatFs stat = new StatFs(dir.getPath());
                long blockSize, availableBlocks;
                // The long getters exist from API 18; older devices use the int versions.
                if (Build.VERSION.SDK_INT >= 18) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                }
                long leftSize = availableBlocks * blockSize - fileSize;
                if (leftSize < 200 * 1024 * 1024) {//留200M空间
                    notifyFailure(new DownloadException(2, 22));
                    return;
                }
                //创建下载记录和分片
                try {
                    prepareChunks();
                } catch (DownloadException e) {//出现异常，则同样不执行接下来的下载
                    notifyFailure(e);
                    return;
                }
            }
            //判断下载状态
            new StringBuilder().append("appStatus==").append(appStatus);
            switch (appStatus) {
                case Status_start:  //开始下载
                case Status_continue: //断点续传
                    if (stopped) return; //判断是否设置了停止下载
                    //开始下载，写入日志
                    logEntry("startDown data");
                    // startSent is persisted, so the start stat goes out once per record, even
                    // across resumes.
                    if (entry.startSent == 0) {
                        sendStat(1);
                        entry.startSent = 1;
                        storage.update(entry);
                    }
                    //获取分片chunk数据
                    List<DownloadChunk> chunks = entry.chunks;
                    // Each DownloadRunnable receives entry, so it can see this redirect address.
                    if (!TextUtils.isEmpty(info.finalUrl)) {
                        entry.redirectUrl = info.finalUrl;
                    }
                    /**
                     * 为每个分片构建DownloadRunnable，使用线程池来执行DownloadRunnable
                     */
                    for (DownloadChunk chunk : chunks) {
                        DownloadRunnable dr = new DownloadRunnable(entry, chunk, config, this);
                        config.executor.execute(dr);
                    }

                    // Posts the starting progress right after submitting the runnables; for a
                    // resume this shows the share already downloaded. A value above 100 is shown
                    // as 99.
                    computeDownloaded(entry);
                    if (fileSize > 0) {
                        int progress = (int) (entry.downloaded * 100 / entry.totalSize);
                        if (progress > 100) progress = 99;
                        entry.progress = progress;
                        postProgress(progress);
                    } else {
                        entry.progress = -1;
                        postProgress(-1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
