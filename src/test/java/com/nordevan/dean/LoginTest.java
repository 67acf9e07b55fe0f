package com.nordevan.dean;

import android.content.Intent;
import android.widget.EditText;

import com.nordevan.dean.Activity.LoginActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Bean.LoginData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void emptyAccountIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.login_but);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodAccountOpensMainWithItsLoginData() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_name)).setText("admin");
        ((EditText) activity.findViewById(R.id.login_pass)).setText("123456");
        click(activity, R.id.login_but);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginData data = (LoginData) next.getSerializableExtra("login");
        assertEquals(1, data.getSchoolId());
    }
}
