package com.norralin.acrelapplication;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient that the profile and feedback screens post with: OkHttp's defaults, so the
 * platform checks the server certificate and host name.
 */
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
