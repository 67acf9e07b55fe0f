// Stands in for the HTTP helper OkHttpUtils; hands on to OkHttp 3, answering on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtils {
    /**
     * This is a fixed default client with no way to set another, unlike the real library's
     * initClient.
     */
    static final OkHttpClient client = new OkHttpClient();
    private static final OkHttpUtils instance = new OkHttpUtils();

    OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** Cancels the queued and running requests with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Form post: url, addParams per field, build. */
    public static class PostFormBuilder {
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public PostFormBuilder url(String url) {
            request.url(url);
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * Unlike the real builder, this one has no tag, so cancelTag can never reach form posts.
         */
        public RequestCall build() {
            return new RequestCall(request.post(form.build()).build());
        }
    }

    /** String post: url, mediaType, content, tag, build. */
    public static class PostStringBuilder {
        private final Request.Builder request = new Request.Builder();
        private MediaType type;
        private String body = "";

        public PostStringBuilder url(String url) {
            request.url(url);
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            type = mediaType;
            return this;
        }

        public PostStringBuilder content(String content) {
            body = content;
            return this;
        }

        public PostStringBuilder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public RequestCall build() {
            // Without mediaType the body is sent with no content type, whereas the real builder
            // falls back to plain text in UTF-8.
            return new RequestCall(request.post(RequestBody.create(type, body)).build());
        }
    }

    /** A built request: execute runs it and answers on the main thread. */
    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            fail(callback, call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        final String text = new String(body.bytes(), StandardCharsets.UTF_8);
                        // The id is always 0, unlike the real library, which passes on the id set
                        // on the builder.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(text, 0));
                    } catch (IOException e) {
                        fail(callback, call, e);
                    }
                }
            });
        }

        private static void fail(final StringCallback callback, final Call call, final Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e, 0));
        }
    }
}
