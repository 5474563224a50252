/*
 * Replaces the base routing so a 2xx body is parsed into T before success is reported. A transport
 * error, an HTTP error and a parse failure all reach the five-argument onFailure together with the
 * raw body. The base two-argument onFailure and one-argument onSuccess are never called from here.
 */
package com.ixdetro.http;

import org.apache.http.Header;

/**
 * 先用 parseResponse 解析 2xx 应答的内容，再交给 onSuccess；解析抛出异常、非 2xx 或网络错误都交给
 * onFailure（errorResponse 为 null）。回调与解析都在主线程，之后总是调 onFinish。
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    protected abstract T parseResponse(String rawResponse) throws Throwable;

    public abstract void onSuccess(int statusCode, Header[] headers, String rawResponse, T response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, T errorResponse);

    @Override
    void deliver(int statusCode, Header[] headers, String body, Throwable error) {
        if (error != null) {
            onFailure(statusCode, headers, error, body, null);
            return;
        }
        T parsed;
        try {
            parsed = parseResponse(body);
        } catch (Throwable t) {
            onFailure(statusCode, headers, t, body, null);
            return;
        }
        onSuccess(statusCode, headers, body, parsed);
    }
}
