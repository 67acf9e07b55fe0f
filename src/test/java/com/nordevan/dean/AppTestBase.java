package com.nordevan.dean;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import school.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in school server for each test, and waits for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(8088);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The school server's live data under a key, e.g. "parents". */
    protected JsonElement data(String key) {
        synchronized (server.getData()) {
            return server.getData().get(key).deepCopy();
        }
    }

    /** Logs in as the stand-in's account the way LoginActivity does, for screens after login. */
    protected static LoginData login() throws Exception {
        String body = "user=admin&pwd=" + URLEncoder.encode(Md5Util.md5("123456"), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8088/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return GsonHelper.getInstance().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), LoginData.class);
        }
    }

    protected static Intent loginIntent(Class<?> cls) throws Exception {
        return new Intent(Intent.ACTION_MAIN).setClassName("com.nordevan.dean", cls.getName())
                .putExtra("login", login());
    }

    protected static JsonObject find(JsonElement array, String key, long id) {
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
