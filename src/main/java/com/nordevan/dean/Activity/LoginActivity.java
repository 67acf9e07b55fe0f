/*
 * Shows the sign-in screen, checks typed credentials locally, and posts the user name with an MD5
 * digest of the password to the login endpoint. onStart refills saved values from SharedPrefs and,
 * when both a name and a stored digest exist, logs in at once without a tap; a tap on the button
 * runs the same login after length checks. Network callbacks report failures through the handler's
 * what codes, while a reply with state 1 stores the credentials, tags crash reports with the user,
 * and hands the parsed LoginData to MainActivity before closing this screen.
 */
package com.nordevan.dean.Activity;

import okhttp3.Call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.R;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.Md5Util;
import com.nordevan.dean.util.NetworkUtils;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这是登录界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordEdit, usernameEdit;
    private Button loginButton;
    /**
     * Turns result codes from the login callbacks into toasts: -1 for an empty or unparseable
     * reply, -2 with the server's msg string carried in obj, and -3 for a transport error, which
     * also closes the progress dialog because onError leaves it open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 登录失败
                case -1:
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on create, so coming back to this screen refills the
        // fields and can trigger another automatic login.
        autoFillAccount();
    }

    // 自动填充之前记录的账号和密码的md5。
    private void autoFillAccount() {
        String login_name = (String) SharedPrefs.get(this, "login_name", "");
        String login_pass = (String) SharedPrefs.get(this, "login_pass", "");
        // Both values being non-empty means an earlier login succeeded; the stored password is
        // already a digest, so it goes to login unchanged rather than through Md5Util again.
        if (!("").equals(login_name) && !("").equals(login_pass)) {
            if (login_name != null && login_pass != null) {
                usernameEdit.setText(login_name);
                passwordEdit.setText(login_pass);
                login(login_name, login_pass);
            }
        } else {
            // Otherwise only the name is refilled, so a saved name without a digest still spares
            // the user typing it.
            if (login_name != null) {
                usernameEdit.setText(login_name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindListeners();
    }

    // 给每个控件绑定监听。
    private void bindListeners() {
        loginButton.setOnClickListener(this);
    }

    // 初始化控件。
    private void initViews() {
        loginButton = (Button) findViewById(R.id.login_but);
        usernameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_pass);
        // One filter instance is shared by both fields, so the space, punctuation and 15-character
        // rules are the same for name and password.
        setInputFilters(this, usernameEdit, passwordEdit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   // 在登录界面按返回键直接退出程序。
        // Back finishes this screen instead of going to any earlier one, and returning true stops
        // the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            LoginActivity.this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_but:
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                // Checks run in order: empty fields, then name length under 4, then password
                // length under 6. For example, name "abc" with any non-empty password reports the
                // name first. Only the digest of the password reaches login.
                if ("".equals(username) || "".equals(password)) {
                    Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (username.length() < 4) {
                        Toast.makeText(this, "账号不能少于4位", Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 6) {
                        Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                    } else { //登录请求
                        login(username, Md5Util.md5(password));
                    }
                }
                break;
        }
    }

    // 登录请求并根据请求返回的结果跳转到不同界面。
    // password is the md5 of what was typed: it is sent, and saved on success, never the password itself.
    private void login(final String username, final String password) {
        // 判断网络情况
        if (NetworkUtils.isConnected(this)) {
            if (username != null && password != null) {
                // The dialog opened here is closed either at the start of onResponse or in the
                // handler's -3 case, so each request path closes it once.
                ProgressDialogHelper.show(this);
                OkHttpUtils.post()
                        .url(ApiConfig.loginUrl)
                        .addParams("user", username)
                        .addParams("pwd", password)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                handler.sendEmptyMessage(-3);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Closed before parsing so that every branch below, success or
                                // failure, leaves no dialog open.
                                ProgressDialogHelper.dialog.dismiss();
                                if (response != null) {
                                    LoginData loginData = GsonHelper.getInstance().fromJson(response, LoginData.class);
                                    if (loginData != null) { // 成功或者失败都有msg
                                        // State 1 is success. The value saved as login_pass is the
                                        // digest this method was given, so the next automatic
                                        // login resends exactly what the server accepted.
                                        if (loginData.getState() == 1) {
                                            CrashReport.setUserId(LoginActivity.this, username);
                                            CrashReport.putUserData(LoginActivity.this, "phone", username);
                                            SharedPrefs.put(LoginActivity.this, "login_name", username);
                                            SharedPrefs.put(LoginActivity.this, "login_pass", password);
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            // MainActivity reads this back with
                                            // getSerializableExtra("login").
                                            intent.putExtra("login", loginData);
                                            LoginActivity.this.startActivity(intent);
                                            // Finishing here means back from the main screen does
                                            // not return to sign-in.
                                            LoginActivity.this.finish();
                                        } else {
                                            // A pooled message carries the server's text so the
                                            // handler can show it under code -2.
                                            Message msg = Message.obtain();
                                            msg.obj = loginData.getMsg();
                                            msg.what = -2;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(-1);
                                    }
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        });
            }
        } else {
            // Without a connection no dialog is shown and no request is sent; only this toast
            // appears.
            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
        }
    }

    // 限制输入框输入的内容和长度。
    public static void setInputFilters(final Context context, EditText usernameEdit, EditText passwordEdit) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // The pattern is a character class of the listed ASCII and full-width punctuation
                // marks; find() succeeds if the inserted text contains any one of them, and the
                // whole insertion is then dropped.
                Pattern pattern = Pattern
                        .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"); //正则表达式
                Matcher matcher = pattern.matcher(source.toString());
                // Only an insertion that is exactly one space is caught here; longer text goes on
                // to the checks below.
                if (source.equals(" ")) {
                    Toast.makeText(context, "不能输入空格", Toast.LENGTH_SHORT).show();
                    return "";
                } else {
                    // Length after the edit is the current length minus the replaced range plus
                    // the inserted range. For example, 14 characters with no selection plus 2
                    // typed gives 14 - 0 + 2 = 16, over 15, so all of the inserted text is
                    // rejected, not just the overflow.
                    if (dest.length() - (dend - dstart) + (end - start) > 15) {
                        return "";
                    } else {
                        if (matcher.find()) {
                            return "";
                        } else {
                            // Returning null keeps the inserted text unchanged, as the InputFilter
                            // contract defines.
                            return null;
                        }
                    }
                }
            }
        };
        passwordEdit.setFilters(new InputFilter[]{filter});
        usernameEdit.setFilters(new InputFilter[]{filter});
    }
}
