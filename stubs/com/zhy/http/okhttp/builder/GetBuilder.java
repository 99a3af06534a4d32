// Stand-in for okhttp-utils' GET builder (see OkHttpUtils): the params go into the query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new RequestCall(builder.url(query.build()).build());
    }
}
