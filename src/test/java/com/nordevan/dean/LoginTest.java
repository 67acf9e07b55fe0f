/*
 * Drives the login screen against the test server with empty, too short, refused and accepted
 * credentials. It also covers a saved account that logs in by itself on the next start, and the
 * no-network case. Success shows as the screen finishing and an intent for MainActivity that
 * carries the LoginData under "login". A refusal leaves the screen open and starts nothing. Local
 * checks toast at once, while server replies have to be waited for.
 */
package com.nordevan.dean;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.nordevan.dean.Activity.LoginActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.util.Md5Util;
import com.nordevan.dean.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void emptyAccountIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.login_but);
        // This check happens before any request, so the toast is read immediately.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodAccountOpensMainWithItsLoginData() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_name)).setText("admin");
        ((EditText) activity.findViewById(R.id.login_pass)).setText("123456");
        click(activity, R.id.login_but);
        // The screen finishes only after the server has accepted the account, so the test waits
        // for it.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginData data = (LoginData) next.getSerializableExtra("login");
        assertEquals(1, data.getSchoolId());
    }

    @Test
    public void shortNameOrPasswordIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // A three-character name is below the minimum of 4 and a five-character password is below
        // 6. Both toasts come from local checks.
        type(activity, "adm", "123456");
        assertEquals("账号不能少于4位", ShadowToast.getTextOfLatestToast());
        type(activity, "admin", "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedAccountShowsTheServersMessage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, "admin", "654321");
        // The server refuses the account and its message is shown as a toast.
        waitForToast("账号或密码错误");
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInByItselfOnTheNextStart() {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        type(first, "admin", "123456");
        waitFor(first::isFinishing);
        // This takes the first screen's intent off the queue, so the intent read below comes from
        // the second screen.
        shadowOf(first).getNextStartedActivity();
        // The second LoginActivity fills in the saved name and logs in with the stored MD5 value,
        // without any typing.
        assertEquals(Md5Util.md5("123456"), SharedPrefs.get(first, "login_pass", "")); // not the password itself
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("admin", text(next, R.id.login_name));
        waitFor(next::isFinishing);
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void noNetworkToastsTheNetworkNotice() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With no active network, the login stops before any request and toasts R.string.network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(activity, "admin", "123456");
        assertEquals(activity.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void type(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pass)).setText(password);
        click(activity, R.id.login_but);
    }
}
