// Stand-in for okhttputils (not served here): runs a built request on OkHttp and reports to the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestCall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        // The id here is always 0, while okhttputils passes the id set with the builder's id
        // method.
        final int id = 0;
        final Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onBefore(request, id);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        deliver(callback, c, e, null, id);
                    }

                    @Override
                    public void onResponse(Call c, Response response) {
                        try (ResponseBody body = response.body()) {
                            if (response.isSuccessful()) {
                                deliver(callback, c, null, body == null ? "" : body.string(), id);
                            } else {
                                deliver(callback, c, new IOException("request failed, response code is: "
                                        + response.code()), null, id);
                            }
                        } catch (IOException e) {
                            deliver(callback, c, e, null, id);
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else MAIN.post(start);
    }

    private static void deliver(final StringCallback cb, final Call call, final Exception e,
                                final String body, final int id) {
        if (cb == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (e != null) cb.onError(call, e, id);
                    else cb.onResponse(body, id);
                } finally {
                    cb.onAfter(id);
                }
            }
        });
    }
}
