/*
 * Inspects each HTTP response that comes back with status 200 and a JSON body, reads its "code"
 * field and reacts to a few values, then passes the response on unchanged. Codes 401, 600 and 4001
 * are posted on the default EventBus as an EventBusCarrier whose event type is the code as text.
 * Code 700 stores the body's "token" value as the new access token in shared preferences. Any
 * failure while reading or parsing the body is printed and ignored.
 */
package com.norralin.acrelapplication;

import android.text.TextUtils;

import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

//修改token失效的拦截器
public class TokenInterceptor implements Interceptor {

    /**
     * Default charset, used when the content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        //得到响应
        Response response = chain.proceed(request);

        try {

            // Responses with any other status pass through without their body being read.
            if (response.code() == 200) {

                ResponseBody responseBody;
                if ((responseBody = response.body()) != null) {
                    MediaType contentType = responseBody.contentType();
                    Charset charset = UTF8;
                    BufferedSource source = responseBody.source();
                    Buffer buffer = source.buffer();

                    // 获取body并判断token过期
                    if (contentType != null && contentType.toString().toLowerCase().equals("application/json;charset=utf-8")) {
                        // Buffers the whole body, then reads a clone of the buffer, so the
                        // response's own body stays unread for the caller.
                        source.request(Long.MAX_VALUE);
                        charset = contentType.charset(UTF8);
                        String bodyString = buffer.clone().readString(charset);

                        JSONObject jsonObject = JSON.parseObject(bodyString);
                        if (jsonObject.containsKey("code")) {
                            // A code that is not a number makes this throw; the catch below
                            // swallows it and the response is still returned.
                            int code = jsonObject.getInteger("code");
                            if (code == 401) {
                                EventBusCarrier carrier1 = new EventBusCarrier();
                                carrier1.setEventType("401");
                                EventBus.getDefault().post(carrier1);
                            }
                            //code==700 获取新token
                            else if (code == 700) {
                                String newToken = jsonObject.getString("token");
                                // An empty or missing token leaves the stored one as it is.
                                if (!TextUtils.isEmpty(newToken)) {
                                    SharedPreferencesUtils.setParam(MyApplication.getContext(), "accessToken", newToken);
                                }
                            }
                            else if (code == 600) {
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("600");
                                EventBus.getDefault().post(carrier);
                            } else if (code == 4001) {
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("4001");
                                EventBus.getDefault().post(carrier);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
