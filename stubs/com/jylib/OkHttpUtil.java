package com.jylib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jylib.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the jylib HTTP helper over one OkHttpClient; async answers come on the main thread. The system
 * property portal.url, when set, replaces scheme, host and port of every URL. Cache settings do nothing.
 */
public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * The tag is ignored here and the one shared instance is returned; in the library, requests
     * made through the returned object are bound to the tag.
     */
    public static OkHttpUtil getDefault(Object tag) {
        return INSTANCE;
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        async(info, true, callback);
    }

    public void doAsync(HttpInfo info, Callback callback) {
        async(info, info.requestType == 1, callback);
    }

    public HttpInfo doSync(HttpInfo info) {
        return execute(info, request(info, info.requestType == 1));
    }

    private static void async(final HttpInfo info, boolean post, final Callback callback) {
        final Request request = request(info, post);
        CLIENT.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                execute(info, request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (info.successful) {
                                callback.onSuccess(info);
                            } else {
                                callback.onFailure(info);
                            }
                        } catch (Exception e) {
                            Log.e("OkHttpUtil", info.url, e);
                        }
                    }
                });
            }
        });
    }

    private static HttpInfo execute(HttpInfo info, Request request) {
        try (Response response = CLIENT.newCall(request).execute()) {
            info.successful = response.isSuccessful();
            info.retDetail = info.successful ? response.body().string() : "请求失败：HTTP " + response.code();
        } catch (IOException e) {
            info.successful = false;
            info.retDetail = "网络连接失败：" + e.getMessage();
        }
        return info;
    }

    private static Request request(HttpInfo info, boolean post) {
        HttpUrl.Builder url = HttpUrl.get(info.url.replaceAll("\\?$", "")).newBuilder();
        String portal = System.getProperty("portal.url");
        if (portal != null) {
            HttpUrl base = HttpUrl.get(portal);
            url.scheme(base.scheme()).host(base.host()).port(base.port());
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> head : info.heads.entrySet()) {
            builder.header(head.getKey(), String.valueOf(head.getValue()));
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : info.params.entrySet()) {
            if (post) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            } else {
                url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        builder.url(url.build());
        if (post) {
            builder.post(info.json == null ? form.build()
                    : RequestBody.create(MediaType.get("application/json; charset=utf-8"), info.json));
        }
        return builder.build();
    }

    public static class Builder {
        public Builder setCacheType(int cacheType) {
            return this;
        }

        public Builder setCacheSurvivalTime(int seconds) {
            return this;
        }

        /**
         * Like getDefault, this ignores the tag and returns the shared instance, so nothing set on
         * this Builder changes how requests run.
         */
        public OkHttpUtil build(Object tag) {
            return INSTANCE;
        }
    }
}
