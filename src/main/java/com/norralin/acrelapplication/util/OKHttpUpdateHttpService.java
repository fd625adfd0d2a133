/*
 * Implements XUpdate's network service on OkHttpUtils. The version checks send params as query
 * parameters or form fields and relay the string reply or error to XUpdate's callback. download
 * streams the response body into path/fileName on an OkHttp worker thread, posting start,
 * progress, success or error to XUpdate; all but onStart go through the main-thread handler.
 * downloads maps each URL to its running call so cancelDownload can stop it, and every ending path
 * removes the entry.
 */
package com.norralin.acrelapplication.util;

import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * XUpdate's network service over OkHttpUtils: the version check as GET or form POST, and the
 * apk download into path/fileName with progress, cancellable by URL.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Download callbacks are posted here so XUpdate receives them on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Written from OkHttp worker threads and from cancelDownload's caller, hence concurrent; a
     * second download of the same URL replaces the first entry.
     */
    private final Map<String, Call> downloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(String url, Map<String, Object> params, final Callback callBack) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are turned into text with String.valueOf, so a null value is sent as
                // "null".
                builder.addParams(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        builder.build().execute(toStringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, final Callback callBack) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        builder.build().execute(toStringCallback(callBack));
    }

    private static StringCallback toStringCallback(final Callback callBack) {
        return new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(String response, int id) {
                callBack.onSuccess(response);
            }
        };
    }

    @Override
    public void download(final String url, String path, String fileName, final DownloadCallback callback) {
        final File dir = new File(path);
        final File file = new File(dir, fileName);
        Call call = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build());
        // Registered before enqueue, so cancelDownload can find the call as soon as download
        // returns.
        downloads.put(url, call);
        // Called on the caller's thread, before any posted callback.
        callback.onStart();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                downloads.remove(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                // The body is closed on every path, including the thrown failures below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download failed: HTTP " + response.code());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // contentLength is -1 when the server sends no length; progress then stays 0.
                    final long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            final float progress = total > 0 ? done * 1f / total : 0f;
                            // Progress is posted only when the whole percent changes, e.g. for
                            // 100,000,000 bytes each 8192-byte read adds about 0.008%, so roughly
                            // 100 posts instead of about 12,200; with unknown length only the
                            // first read posts.
                            if ((int) (progress * 100) == lastPercent) {
                                continue;
                            }
                            lastPercent = (int) (progress * 100);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, total);
                                }
                            });
                        }
                    }
                    // Removed before success is posted, so a late cancelDownload finds nothing to
                    // cancel.
                    downloads.remove(url);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    downloads.remove(url);
                    // A partial file is deleted so a failed or cancelled download leaves nothing
                    // behind.
                    file.delete();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void cancelDownload(String url) {
        // Removing first makes a repeated cancel a no-op; the cancelled call then ends through
        // onFailure or a read error, which reports onError.
        Call call = downloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }
}
