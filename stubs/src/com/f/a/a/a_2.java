// Stands in for the HTTP helper OkHttpUtils (shrunk name); hands on to OkHttp 3, answering on the main thread.
package com.f.a.a;

import android.os.Handler;
import android.os.Looper;

import a.Call;
import a.v;
import com.f.a.a.b.b_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class a_2 {
    static final OkHttpClient client = new OkHttpClient();
    private static final a_2 instance = new a_2();

    a_2() {
    }

    public static a_2 a() {
        return instance;
    }

    public static Form e() {
        return new Form();
    }

    public static Text d() {
        return new Text();
    }

    /** Cancels the queued and running requests with this tag. */
    public void a(Object tag) {
        for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Form post: a(url), a(key, value) per field, a() builds. */
    public static class Form {
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public Form a(String url) {
            request.url(url);
            return this;
        }

        public Form a(String key, String value) {
            form.add(key, value);
            return this;
        }

        public Req a() {
            return new Req(request.post(form.build()).build());
        }
    }

    /** String post: a(url), a(mediaType), b(body), a(tag), a() builds. */
    public static class Text {
        private final Request.Builder request = new Request.Builder();
        private okhttp3.MediaType type;
        private String body = "";

        public Text a(String url) {
            request.url(url);
            return this;
        }

        public Text a(v mediaType) {
            type = mediaType.type;
            return this;
        }

        public Text b(String content) {
            body = content;
            return this;
        }

        public Text a(Object tag) {
            request.tag(tag);
            return this;
        }

        public Req a() {
            return new Req(request.post(RequestBody.create(type, body)).build());
        }
    }

    /** A built request: b(callback) runs it and answers on the main thread. */
    public static class Req {
        private final Request request;

        Req(Request request) {
            this.request = request;
        }

        public void b(final b_2 callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    fail(callback, call, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            fail(callback, call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        final String text = new String(body.bytes(), StandardCharsets.UTF_8);
                        new Handler(Looper.getMainLooper()).post(() -> callback.a(text, 0));
                    } catch (IOException e) {
                        fail(callback, call, e);
                    }
                }
            });
        }

        private static void fail(final b_2 callback, okhttp3.Call call, final Exception e) {
            final Call wrapped = new Call(call);
            new Handler(Looper.getMainLooper()).post(() -> callback.a(wrapped, e, 0));
        }
    }
}
