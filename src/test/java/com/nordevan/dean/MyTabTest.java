/*
 * Covers the My tab. It checks that the school's fields show the server's values, edits each field
 * through the shared InputPopup and its checks, logs out, and tests the popup's lifetime across
 * screens. edit taps a field, types into its popup, confirms, and returns the resulting toast, so
 * each check fits on one line. Saved values are compared with the server data, and the password is
 * stored as MD5.
 */
package com.nordevan.dean;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordevan.dean.Activity.LoginActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Caller.PopupListener;
import com.nordevan.dean.util.InputPopup;
import com.nordevan.dean.util.Md5Util;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends AppTestBase {

    @Test
    public void myTabShowsAndSavesEachSchoolFieldThenLogsOut() throws Exception {
        MainActivity main = openMyTab();
        JsonObject school = data("school").getAsJsonObject();
        assertEquals(school.get("schoolName").getAsString(), text(main, R.id.my_school_name));
        assertEquals("admin", text(main, R.id.my_school_account));
        // The password row shows only the first 10 characters of the server's stored pwd value.
        assertEquals(school.get("pwd").getAsString().substring(0, 10), text(main, R.id.my_school_pass));

        assertEquals("设置成功", edit(main, R.id.my_school_name, "阳光实验幼儿园分园"));
        assertEquals("设置成功", edit(main, R.id.my_school_mobile, "13800002222"));
        assertEquals("设置成功", edit(main, R.id.my_school_account, "boss"));
        assertEquals("设置成功", edit(main, R.id.my_school_pass, "abc1234"));
        school = data("school").getAsJsonObject();
        assertEquals("阳光实验幼儿园分园", school.get("schoolName").getAsString());
        assertEquals("13800002222", school.get("mobile").getAsString());
        assertEquals("boss", school.get("user").getAsString());
        assertEquals(Md5Util.md5("abc1234"), school.get("pwd").getAsString());
        // The title follows the new school name.
        assertEquals("阳光实验幼儿园分园", text(main, R.id.my_title_tv));

        // A saved password is planted so the logout can be seen clearing it. The default "x"
        // proves the value was cleared to "" rather than missing.
        SharedPrefs.put(main, "login_pass", "123456");
        click(main, R.id.my_outlogin);
        assertTrue(main.isFinishing());
        assertEquals("", SharedPrefs.get(main, "login_pass", "x"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachFieldRefusesWhatItsCheckRefuses() throws Exception {
        MainActivity main = openMyTab();
        String before = data("school").toString();
        // The checks run in this order: a three-character name is under the minimum of 6, and a
        // ten-digit mobile number is refused.
        assertEquals("名字不能少于6位", edit(main, R.id.my_school_name, "新名字"));
        assertEquals("手机号错误", edit(main, R.id.my_school_mobile, "1380000222"));
        assertEquals("密码不能少于6位", edit(main, R.id.my_school_pass, "abc12"));
        // A refused value leaves the popup open.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("输入不能为空", edit(main, R.id.my_school_account, ""));
        // Re-entering the value already shown answers with the repeat toast.
        assertEquals("输入重复", edit(main, R.id.my_school_mobile, text(main, R.id.my_school_mobile)));
        // None of these attempts changed the school on the server, and the shown mobile number is
        // still the fixture's.
        assertEquals(before, data("school").toString());
        assertEquals("13800001111", text(main, R.id.my_school_mobile));
    }

    @Test
    public void popupIsTheNewScreensOwnAndAnswersEachTapOnce() throws Exception {
        // The first screen is abandoned. On the second screen, the popup must be built on that
        // screen, not on the first.
        click(openMyTab(), R.id.my_school_account);
        MainActivity main = openMyTab();
        click(main, R.id.my_school_account);
        assertSame(main, popup().getContext());
        popup().findViewById(R.id.my_pop_canner).performClick();

        List<String> heard = new ArrayList<>();
        // The popup is built directly with a recording listener. A confirm followed by a cancel
        // must give exactly one callback each, and "boss" differs from the original value, so no
        // repeat is heard.
        InputPopup pop = InputPopup.getInstance(main, 480, 800).setListener(new PopupListener() {
            public void onConfirm(String value, int type) {
                heard.add("confirm " + value);
            }

            public void onCancel() {
                heard.add("cancel");
            }

            public void onRepeat() {
                heard.add("repeat");
            }
        });
        pop.setInputType(3).setOriginalValue("admin").show();
        ((EditText) popup().findViewById(R.id.my_pop_input)).setText("boss");
        popup().findViewById(R.id.my_pop_confirm).performClick();
        pop.setInputType(3).setOriginalValue("admin").show();
        popup().findViewById(R.id.my_pop_canner).performClick();
        assertEquals(Arrays.asList("confirm boss", "cancel"), heard);
    }

    @Test
    public void noSchoolOrAReplyAfterLeavingLeavesNoDialogUp() throws Exception {
        MainActivity main = mainOfNoSchool();
        // With no school loaded, opening My must not leave the loading dialog showing.
        click(main, R.id.main_my_rl);
        assertFalse(ProgressDialogHelper.dialog.isShowing());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, loginIntent(MainActivity.class)).setup();
        click(c.get(), R.id.main_my_rl);
        waitFor(() -> !ProgressDialogHelper.dialog.isShowing());
        click(c.get(), R.id.my_school_account);
        ((EditText) popup().findViewById(R.id.my_pop_input)).setText("boss");
        synchronized (server.getData()) { // the reply waits until the screen is gone
            popup().findViewById(R.id.my_pop_confirm).performClick();
            // The screen is destroyed while the server is still held. The reply therefore comes
            // after it is gone, and the shared dialog must still close.
            c.pause().stop().destroy();
        }
        waitFor(() -> !ProgressDialogHelper.dialog.isShowing());
    }

    /** Logs in, opens the My tab and waits until the server's values are shown. */
    private MainActivity openMyTab() throws Exception {
        MainActivity main = main();
        click(main, R.id.main_my_rl);
        String mobile = data("school").getAsJsonObject().get("mobile").getAsString();
        // The tab is ready only once it shows the server's mobile number.
        waitFor(() -> mobile.equals(text(main, R.id.my_school_mobile)));
        return main;
    }

    /** Taps a field, types the value into its popup and confirms; answers the latest toast. */
    private static String edit(MainActivity main, int field, String value) {
        // The reset makes sure the toast returned belongs to this edit.
        ShadowToast.reset();
        click(main, field);
        ((EditText) popup().findViewById(R.id.my_pop_input)).setText(value);
        popup().findViewById(R.id.my_pop_confirm).performClick();
        // A local refusal toasts at once, while a save toasts only after the server replies, so
        // the test waits for any toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
