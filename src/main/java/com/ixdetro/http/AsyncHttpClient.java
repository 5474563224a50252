/*
 * Runs HTTP requests on a cached thread pool and reports each outcome through an
 * AsyncHttpResponseHandler. The public verbs all go through sendRequest. It snapshots the
 * parameters and user agent on the calling thread, builds the final URL or form body, and queues
 * execute. execute opens the connection, sends the request, reads the status, headers and text
 * body, and disconnects before handing the result to the handler.
 */
package com.ixdetro.http;

import android.content.Context;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 HTTP 客户端：请求在后台线程执行，回调在主线程。
 * GET/DELETE 的参数拼在 URL 查询串里，POST/PUT 的参数以表单提交。
 */
public class AsyncHttpClient {

    public enum HTTP_TYPE {
        GET, POST, PUT, DELETE
    }

    private static final String tag = AsyncHttpClient.class.getSimpleName();

    /**
     * A cached pool creates threads on demand, so concurrent requests are not queued behind one
     * another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * volatile so a value set on one thread is seen by sendRequest on another; each request reads
     * it only once.
     */
    private volatile String mUserAgent;

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sendRequest(HTTP_TYPE.GET, url, params, handler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sendRequest(HTTP_TYPE.POST, url, params, handler);
    }

    public void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sendRequest(HTTP_TYPE.PUT, url, params, handler);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        sendRequest(HTTP_TYPE.DELETE, url, null, handler);
    }

    private void sendRequest(final HTTP_TYPE type, String url, RequestParams params,
            final AsyncHttpResponseHandler handler) {
        // 参数在调用线程里取快照，之后调用者再改 params 不影响这次请求
        final String query = params == null ? "" : params.toString();
        // POST and PUT send the encoded parameters as the form body, while GET and DELETE append
        // them to the URL.
        final boolean inBody = type == HTTP_TYPE.POST || type == HTTP_TYPE.PUT;
        final String fullUrl;
        if (inBody || query.length() == 0) {
            fullUrl = url;
        } else {
            // Example: url a/b?x=1 with query y=2 gives a/b?x=1&y=2, and url a/b gives a/b?y=2. An
            // empty query never reaches this line, so no bare ? is added.
            fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        // Read here rather than inside the task, so a setUserAgent call after queuing does not
        // change this request.
        final String userAgent = mUserAgent;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(type, fullUrl, inBody ? query : null, userAgent, handler);
            }
        });
    }

    private void execute(HTTP_TYPE type, String url, String formBody, String userAgent,
            AsyncHttpResponseHandler handler) {
        // These defaults survive when the connection fails before any response: status 0, null
        // headers and body, and a non-null error.
        int statusCode = 0;
        Header[] headers = null;
        String body = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        try {
            conn = NetUtil.openConnection(url);
            conn.setRequestMethod(type.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (formBody != null) {
                NetUtil.writeForm(conn, formBody);
            }
            // A non-2xx status is returned here, not thrown, so the code below can still read that
            // response's headers and body.
            statusCode = conn.getResponseCode();
            headers = readHeaders(conn);
            boolean ok = statusCode >= 200 && statusCode < 300;
            // For a non-2xx status the body comes from the error stream. Both streams are decoded
            // with the charset taken from Content-Type.
            body = NetUtil.readText(ok ? conn.getInputStream() : conn.getErrorStream(), getCharset(conn));
            if (!ok) {
                // A non-2xx response still carries its body text, but this non-null error makes
                // the handler treat it as a failure.
                error = new IOException("HTTP " + statusCode + " " + conn.getResponseMessage());
            }
        } catch (Throwable t) {
            // Catching Throwable routes every failure, runtime errors from NetUtil included, into
            // the callback instead of ending the pool task silently.
            error = t;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        LogUtil.d(tag, "execute", type + " " + url + " -> " + statusCode);
        if (handler != null) {
            // When a handler is given, it gets exactly one result per request, after the
            // connection has been released.
            handler.sendResult(statusCode, headers, body, error);
        }
    }

    /**
     * Flattens the header map into one Header per value, so a name with two values yields two
     * entries.
     */
    private static Header[] readHeaders(HttpURLConnection conn) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // 状态行的 key 为 null
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                headers.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static String getCharset(HttpURLConnection conn) {
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    // Example: text/html; Charset="gbk" gives gbk. The prefix test ignores case,
                    // the value keeps its own case, and the quotes are stripped.
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        // Without a Content-Type or a charset parameter, the body is decoded as UTF-8.
        return "UTF-8";
    }
}
