/*
 * Base for the Robolectric screen tests. Each test gets a fresh SchoolServer on port 8088, or a
 * replacement HttpServer on the same port, plus helpers that read or change the server's JSON
 * under its lock. Screen helpers open activities the way the app reaches them: they log in over
 * HTTP and pass the LoginData as the "login" extra. waitFor absorbs asynchronous answers by
 * repeatedly idling the main looper. View helpers click, read text, lay out lists and simulate
 * drags so rows exist without a real window.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.Md5Util;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import school.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in school server for each test, and waits for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Reassigned before every test, and stopped by stopServer unless replaceServer has already
     * stopped it.
     */
    protected SchoolServer server;
    /**
     * Set only by replaceServer, after it has already stopped server.
     */
    private HttpServer replacement;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test gives each test unchanged data, since tests edit it. Binding
        // 8088 fails if the previous server still holds the port.
        server = SchoolServer.start(8088);
    }

    @After
    public void stopServer() {
        // After a replacement, only the replacement still holds the port.
        if (replacement != null) {
            replacement.stop(0);
        } else {
            server.stop();
        }
    }

    /** Puts in the school server's place one that answers each request path (e.g. "/classes") as given. */
    protected void replaceServer(UnaryOperator<String> answers) throws IOException {
        // The port has to be freed before the new server can bind it.
        server.stop();
        replacement = HttpServer.create(new InetSocketAddress(8088), 0);
        replacement.createContext("/", ex -> {
            // Only the path is handed over, without the query, so "/classes?schoolId=1" is
            // answered as "/classes".
            byte[] body = answers.apply(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer there is no body; 0 would switch to chunked transfer instead.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        replacement.start();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles, checks, then sleeps 20 ms, so about 500 rounds fit within the ten
        // seconds, and background work such as HTTP answers gets time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks that other threads posted to the main looper
            // run first.
            idle();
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

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so if a toast with this text is already the latest it
        // returns at once. That is why callers reset ShadowToast first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work the click handler posted run before the caller asserts.
        idle();
    }

    protected static boolean shown(View view) {
        // A missing view counts as not shown instead of throwing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id inside a view (e.g. a list row). */
    protected static String text(View v, int id) {
        // An id that is absent throws NullPointerException, and one that names a non-TextView
        // throws ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The school server's live data under a key, e.g. "parents". */
    protected JsonElement data(String key) {
        synchronized (server.getData()) {
            // deepCopy under the lock gives the test a snapshot that server requests cannot change
            // while it is being read.
            return server.getData().get(key).deepCopy();
        }
    }

    protected JsonObject parent(long id) {
        // Returns null when no parent has that id, for example after the parent was removed.
        return find(data("parents"), "parentId", id);
    }

    protected int status(long parentId) {
        // The numeric status code as stored; the tests expect 1 for an enabled parent and 2 for a
        // disabled one.
        return parent(parentId).get("status").getAsInt();
    }

    /** Deletes a parent from the server's data behind the app's back. */
    protected void removeParent(long id) {
        // This edits the live array, not a copy, so the next request the app makes already sees
        // the parent gone.
        synchronized (server.getData()) {
            JsonArray parents = server.getData().getAsJsonArray("parents");
            parents.remove(find(parents, "parentId", id));
        }
    }

    /** Logs in as the stand-in's account the way LoginActivity does, for screens after login. */
    protected static LoginData login() throws Exception {
        // The password is sent as the URL-encoded MD5 of the plain text, as the server expects for
        // user admin.
        String body = "user=admin&pwd=" + URLEncoder.encode(Md5Util.md5("123456"), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8088/login").openConnection();
        // setDoOutput turns the request into a POST carrying the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a refused login fails the
        // calling test here.
        try (InputStream in = c.getInputStream()) {
            return GsonHelper.getInstance().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), LoginData.class);
        }
    }

    protected static Intent loginIntent(Class<?> cls) throws Exception {
        // The intent names the component explicitly, and the parsed LoginData travels as the
        // "login" extra.
        return new Intent(Intent.ACTION_MAIN).setClassName("com.nordevan.dean", cls.getName())
                .putExtra("login", login());
    }

    protected static JsonObject find(JsonElement array, String key, long id) {
        for (JsonElement e : array.getAsJsonArray()) {
            // Each element must be an object holding the key as a number; an element without the
            // key throws NullPointerException.
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** MainActivity opened after login. */
    protected static MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, loginIntent(MainActivity.class)).setup().get();
    }

    /** MainActivity opened with a login that names no school (-1). */
    protected static MainActivity mainOfNoSchool() throws Exception {
        LoginData none = login();
        // Only the school id changes, to -1; the rest of the real login stays intact.
        none.setSchoolId(-1);
        // This putExtra replaces the "login" extra that loginIntent set from its own, second
        // login.
        return Robolectric.buildActivity(MainActivity.class, loginIntent(MainActivity.class).putExtra("login", none)).setup().get();
    }

    /** MainActivity with Home's class groups listed. */
    protected static MainActivity home() throws Exception {
        MainActivity main = main();
        // home_pelv may not exist until Home's view is inflated, and homeList would throw on it,
        // so its presence is checked first.
        waitFor(() -> main.findViewById(R.id.home_pelv) != null && homeList(main).getChildCount() > 4);
        return main;
    }

    protected static ExpandableListView homeList(Activity a) {
        // The pull-to-refresh wrapper holds the real ExpandableListView, and rows and adapter
        // belong to that inner view.
        return ((PullToRefreshExpandableListView) a.findViewById(R.id.home_pelv)).getRefreshableView();
    }

    /** MainActivity on its class tab, with the school's four classes listed. */
    protected static MainActivity classTab() throws Exception {
        MainActivity main = main();
        click(main, R.id.main_classes_rl);
        // The adapter counts one row more than the four classes, and openClass offsets item
        // positions by one to match.
        waitFor(() -> classList(main).getAdapter() != null && classList(main).getAdapter().getCount() == 5);
        return main;
    }

    protected static ListView classList(Activity a) {
        return ((PullToRefreshBase<ListView>) a.findViewById(R.id.class_plv)).getRefreshableView();
    }

    /** The settings of the class at this index, opened by a tap on the class tab, loaded. */
    protected static ActivityController<OperationActivity> openClass(int index) throws Exception {
        MainActivity main = classTab();
        // For example, index 0 clicks position 1, keeping to the same one-row offset as the count
        // of 5.
        classList(main).performItemClick(null, index + 1, index + 1);
        // The tap only records the intent, so the settings screen is built and set up here.
        ActivityController<OperationActivity> op = next(main, OperationActivity.class);
        // the shared progress dialog can be dismissed by another screen's late answer
        waitFor(() -> !ProgressDialogHelper.dialog.isShowing() && !OperationActivity.cameraList.isEmpty());
        return op;
    }

    /** The activity the given one has just started, set up. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Reading the recorded intent consumes it, so a second call gets the next started
        // activity, not the same one.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The screen comes back to the front after the one it opened has finished. */
    protected static void back(ActivityController<?> c) {
        // Replays the lifecycle of a screen returning to the front, so anything it reloads in
        // onRestart or onResume runs.
        c.pause().stop().restart().resume();
        idle();
    }

    /** Taps the select-all box itself twice: rows first..last all selected, then none. */
    protected static void tapSelectAllBox(Activity a, int boxId, ListView list, int first, int last) {
        CheckBox all = a.findViewById(boxId);
        // The first pass expects the box checked and every row selected; the second expects all of
        // them cleared.
        for (boolean selected : new boolean[]{true, false}) {
            click(a, boxId);
            assertEquals(selected, all.isChecked());
            for (int row = first; row <= last; row++) {
                // Selection is read from the Parent items rather than the row views, so the check
                // covers the adapter's model.
                assertEquals(selected, ((Parent) list.getAdapter().getItem(row)).isSelected());
            }
        }
    }

    /** Ticks the box of list row i, then binds that row view to item i + 1: only item i is chosen. */
    protected static void tickThenRebindRow(ListView list, int boxId, int i) {
        // Row i's view is reused as the convertView for item i + 1, as scrolling would do, and the
        // tick must stay with item i.
        View row = list.getChildAt(i);
        row.findViewById(boxId).performClick();
        list.getAdapter().getView(i + 1, row, list);
        assertTrue(((Parent) list.getAdapter().getItem(i)).isSelected());
        assertFalse(((Parent) list.getAdapter().getItem(i + 1)).isSelected());
    }

    /** The content of the latest popup window. */
    protected static View popup() {
        // Reads only the latest PopupWindow the application showed; if none was shown this throws
        // NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Measures and lays out a view 480 wide and h high. */
    protected static void layout(View v, int h) {
        // EXACTLY specs force the given size, such as 480 by 800, whatever the layout itself asks
        // for.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, h);
    }

    /** The list's i-th child view, laying out the screen first if it has not made it yet. */
    protected static View child(AbsListView list, int i) {
        if (list.getChildCount() <= i) {
            // Laying out the whole window at 800 high makes the list create child views for the
            // rows that fit.
            layout(list.getRootView(), 800);
        }
        return list.getChildAt(i);
    }

    /** A finger drag on a pull-to-refresh wrapper: down from the top, or up after scrolling to the end. */
    protected static void pull(View v, boolean down) {
        // The drag needs a laid-out view so its touch coordinates fall inside it.
        if (v.getHeight() == 0) {
            layout(v, 800);
        }
        if (!down) {
            AbsListView list = ((PullToRefreshBase<?>) v).getRefreshableView();
            // Selecting the last item scrolls the list to its end, which a pull-up needs before it
            // can start.
            list.setSelection(list.getCount() - 1);
            idle();
        }
        // Five events 10 ms apart: down, three moves, then up. Pulling down, y runs 10, 60, 110,
        // 160, 210; pulling up, it runs 300, 250, 200, 150, 100, with x fixed at 100.
        for (int i = 0; i < 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, down ? 10 + i * 50 : 300 - i * 50, 0));
        }
    }
}
