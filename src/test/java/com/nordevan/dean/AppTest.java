/*
 * Drives whole screens against the server that AppTestBase starts, asserting what a user would
 * see: confirm dialogs and the call intents they start, toasts, and finished activities. Some
 * tests first change server data under its lock, then open Home through home() and reach rows
 * through the expandable list's adapter. confirmCall confirms the latest call dialog and reads the
 * intent it starts. network builds the connectivity broadcast the app's receiver reacts to.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordevan.dean.Activity.BasicMessageActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.ParentActivity;
import com.nordevan.dean.Activity.SeekActivity;
import com.nordevan.dean.Application.MyApplication;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (call a parent) and 17-20 (leave the app, network notice, edit-info screen, app start). */
public class AppTest extends AppTestBase {

    @Test
    public void callingAParentAsksFirstThenDialsItsNumber() throws Exception {
        // Locking the data object keeps the server from reading parents while parent 2 loses its
        // mobile field. The test then expects the second child row of group 0 to have no number.
        synchronized (server.getData()) {
            find(server.getData().get("parents"), "parentId", 2).remove("mobile");
        }
        MainActivity main = home();
        ExpandableListView list = homeList(main);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // getChildView builds a fresh row bound to child 0 of group 0, so its phone button can be
        // clicked without expanding or laying out the group.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.home_child_phone).performClick();
        // 13900000001 is the mobile the server holds for the first listed parent. No call may
        // start before the dialog is confirmed.
        confirmCall(main, "13900000001");
        adapter.getChildView(0, 1, false, null, list).findViewById(R.id.home_child_phone).performClick();
        assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
        // With no number the app only toasts and starts nothing, so there is no dialog to confirm.
        assertNull(shadowOf(main).getNextStartedActivity());

        list.expandGroup(0);
        // The flat position counts rows of the expanded list and lands on a child row. The parent
        // screen it opens dials the same number as the first row above.
        list.performItemClick(null, 2, 0);
        ParentActivity parent = next(main, ParentActivity.class).get();
        click(parent, R.id.parent_phone);
        confirmCall(parent, "13900000001");

        // SeekActivity is built directly with a schoolId extra instead of being reached through
        // Home.
        SeekActivity seek = Robolectric.buildActivity(SeekActivity.class, new Intent().putExtra("schoolId", 1L)).setup().get();
        ((EditText) seek.findViewById(R.id.edittext_num)).setText("张伟");
        click(seek, R.id.seek_seek);
        ListView results = seek.findViewById(R.id.seek_lv);
        // Search results arrive asynchronously from the server, so the adapter is awaited rather
        // than read after a single idle.
        waitFor(() -> results.getAdapter() != null);
        results.getAdapter().getView(0, null, results).findViewById(R.id.seek_phone).performClick();
        confirmCall(seek, "13900000001");
    }

    @Test
    public void backOnMainAsksThenConfirmFinishesEveryOpenScreen() throws Exception {
        // This screen is opened first so two screens are registered and the exit has to finish
        // both.
        BasicMessageActivity other = Robolectric.setupActivity(BasicMessageActivity.class);
        MainActivity main = home();
        // Back is sent straight to onKeyDown, which shows the exit dialog instead of finishing
        // main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.colse_out).performClick();
        // Closing the dialog must hide it and leave main running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        boolean[] exited = {false};
        // The app's exit path ends in System.exit. This manager allows every permission but
        // records the exit and throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit");
            }
        });
        try {
            // finally removes the manager whether or not the exit's SecurityException escapes the
            // click.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_out).performClick();
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(exited[0] && main.isFinishing() && other.isFinishing());
        // The exit path must also empty the application's register of open activities.
        assertTrue(MyApplication.activities.isEmpty());
    }

    @Test
    public void lostAndReturnedConnectionEachShowAToast() {
        Application app = RuntimeEnvironment.getApplication();
        // Each broadcast is delivered to the registered receivers only when the looper idles, so
        // idle comes before the toast is read.
        app.sendBroadcast(network(false));
        idle();
        assertEquals(app.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(network(true));
        idle();
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
        // A count of exactly two shows that each broadcast produced one toast and nothing else
        // toasted.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void editInfoScreenShowsItsTitleAndBackClosesIt() {
        BasicMessageActivity screen = Robolectric.setupActivity(BasicMessageActivity.class);
        assertEquals("修改信息", text(screen, R.id.title_title));
        // shown treats a missing view as not shown, so this passes whether the right-hand title
        // view is hidden or absent.
        assertFalse(shown(screen.findViewById(R.id.title_right_choice)));
        click(screen, R.id.title_left);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appStartTracksScreensLoadsAvatarsAndStartsCrashReporting() throws Exception {
        // The application has already run its startup before the test method, so crash reporting
        // was started with the configured id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        MainActivity main = home();
        assertTrue(MyApplication.activities.contains(main));
        ExpandableListView list = homeList(main);
        ImageView avatar = list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
                .findViewById(R.id.home_child_icon);
        // parentsMap is a static of MainActivity filled once Home has loaded. Its first parent's
        // picture must be served from the server's image path.
        String url = MainActivity.parentsMap.get(0).get(0).getPicUrl();
        assertTrue(url, url.startsWith("http://localhost:8088/img/"));
        // Decoding the served image directly gives the reference colour to compare against.
        int served = BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(0, 0);
        // Avatars load asynchronously. The wait ends only when the displayed bitmap's pixel (1,1)
        // matches the served colour, showing the server's image reached the view.
        waitFor(() -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == served;
        });
    }

    private static Intent network(boolean up) {
        // The detailed state, availability flag and state all follow up, so the receiver sees a
        // Wi-Fi network that is consistently connected or disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    /** The confirm dialog is up; confirming it starts a call to the number. */
    private static void confirmCall(Activity from, String number) {
        // Idling first lets the dialog posted by the click show, and nothing may have been started
        // before the positive button is pressed.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认拨打电话吗？", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(from).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // ACTION_CALL with a tel: URI means the confirmed dialog dials directly rather than
        // opening the dialer.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }
}
