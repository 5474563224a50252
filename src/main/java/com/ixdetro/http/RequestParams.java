/*
 * Collects string parameters and encodes them as a URL query or form body. Every method locks the
 * instance, so one thread may fill it while AsyncHttpClient snapshots it through toString on
 * another.
 */
package com.ixdetro.http;

import com.ixdetro.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存；toString 给出 URL 编码后的 k1=v1&k2=v2
 */
public class RequestParams {

    private static final String tag = RequestParams.class.getSimpleName();

    /**
     * A LinkedHashMap keeps first-insertion order; putting an existing key again replaces its
     * value without moving its position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * key 或 value 为 null 时忽略
     */
    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    public synchronized void remove(String key) {
        mParams.remove(key);
    }

    public synchronized void removeAll() {
        mParams.clear();
    }

    /**
     * 打印所有参数
     */
    public synchronized void printHead() {
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            LogUtil.i(tag, "printHead", entry.getKey() + " = " + entry.getValue());
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                // URLEncoder applies form encoding, so a space becomes + and an & or = inside a
                // key or value is escaped, which keeps the pairs separable. Example: a=1 and b=x y
                // give a=1&b=x+y.
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 总是支持的
            throw new IllegalStateException(e);
        }
        // An empty map gives an empty string, which AsyncHttpClient treats as having no query.
        return result.toString();
    }
}
