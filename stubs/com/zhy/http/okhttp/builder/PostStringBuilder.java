// Stand-in for okhttputils (not served here): POST builder sending raw string content.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request buildRequest() {
        // Null content becomes an empty body here; okhttputils throws IllegalArgumentException
        // instead.
        return new Request.Builder().url(url).headers(headers.build())
                .post(RequestBody.create(mediaType, content == null ? "" : content)).build();
    }
}
