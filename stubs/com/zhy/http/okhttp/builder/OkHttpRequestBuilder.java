// Stand-in for okhttp-utils' request builder (see OkHttpUtils): url, params and headers of one request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Map<String, String> params = new LinkedHashMap<>();
    protected Request.Builder builder = new Request.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // Merges into earlier params, unlike okhttp-utils, whose params(map) replaces the whole
        // map.
        this.params.putAll(params);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        builder.addHeader(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
