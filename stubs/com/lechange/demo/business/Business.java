// Stand-in for the Lechange open-platform demo business layer (not served here). It asks the
// Lechange cloud at the host given to init (the system property lechangeHost, e.g.
// -DlechangeHost=http://127.0.0.1:8080, points it at the server stand-in) for the token's channel
// lists and a channel's local records, and answers the caller's Handler: what 0 with
// RetObject.resp (List<ChannelInfo>, or List<String> "begin - end" for records), what -1 with mMsg.
package com.lechange.demo.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lechange.demo.business.entity.ChannelInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Business {
    private static final Business INSTANCE = new Business();

    private final OkHttpClient client = new OkHttpClient();
    private String mAppId, mAppSecret, mHost, mToken;

    public static class RetObject {
        public String mMsg;
        public Object resp;
    }

    public static Business getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String appSecret, String host) {
        mAppId = appId;
        mAppSecret = appSecret;
        mHost = host;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void getChannelList(Handler handler) {
        ask("channels", null, handler);
    }

    public void getSharedDeviceList(Handler handler) {
        ask("shared", null, handler);
    }

    public void getBeAuthDeviceList(Handler handler) {
        ask("beAuth", null, handler);
    }

    public void queryLocalRecordList(String uuid, Handler handler) {
        ask("records", uuid, handler);
    }

    /** Asks the cloud for one list and answers the handler from the reply. */
    private void ask(final String list, String uuid, final Handler handler) {
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppSecret) || TextUtils.isEmpty(mHost) || TextUtils.isEmpty(mToken)) {
            answer(handler, -1, "Lechange client is not initialised", null);
            return;
        }
        // The app secret is only checked for presence and is never sent or used, whereas the
        // Lechange open API signs each request with it.
        HttpUrl base = HttpUrl.parse(System.getProperty("lechangeHost", "https://" + mHost));
        HttpUrl.Builder url = base.newBuilder().addPathSegments("lechange/" + list)
                .addQueryParameter("appId", mAppId).addQueryParameter("token", mToken);
        if (uuid != null) url.addQueryParameter("uuid", uuid);
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(handler, -1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = JSON.parseObject(response.body().string());
                    if (!"0".equals(reply.getString("code"))) {
                        answer(handler, -1, reply.getString("msg"), null);
                        return;
                    }
                    JSONArray items = reply.getJSONArray("data");
                    List<Object> resp = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        resp.add(list.equals("records") ? item.getString("beginTime") + " - " + item.getString("endTime") : new ChannelInfo(item));
                    }
                    answer(handler, 0, "", resp);
                } catch (RuntimeException e) {
                    answer(handler, -1, String.valueOf(e.getMessage()), null);
                }
            }
        });
    }

    private static void answer(Handler handler, int what, String msg, Object resp) {
        RetObject ret = new RetObject();
        ret.mMsg = msg;
        ret.resp = resp;
        Message.obtain(handler, what, ret).sendToTarget();
    }
}
