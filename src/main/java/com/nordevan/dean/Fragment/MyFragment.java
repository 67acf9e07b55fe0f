/*
 * Shows and edits the current school's profile: name, phone, account and password. onStart fetches
 * the profile by schoolId and the handler fills the fields. Tapping a field dims the window and
 * opens one shared InputPopup; onConfirm checks the value, updates the field at once and sends it
 * to the server through saveSetting. currentField and previousValue remember which field is being
 * edited and its old text, so a failed save or a rejected value puts the old text back. Every path
 * that shows the progress dialog ends in a handler message, and handleMessage dismisses the dialog
 * before doing anything else.
 */
package com.nordevan.dean.Fragment;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Activity.LoginActivity;
import com.nordevan.dean.Bean.MyFragData;
import com.nordevan.dean.Caller.PopupListener;
import com.nordevan.dean.R;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.InputPopup;
import com.nordevan.dean.util.Md5Util;
import com.nordevan.dean.util.PhoneValidator;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyFragment extends Fragment implements View.OnClickListener, PopupListener {
    private String tag = "MyFragment";
    private TextView schoolNameText;
    private TextView mobileText;
    private TextView accountText;
    private TextView passwordText;
    private TextView titleText;
    private RelativeLayout contentLayout;
    /**
     * Field being edited: 1 name, 2 mobile, 3 account, 4 password; the same number is passed as
     * the popup input type and comes back as type in onConfirm.
     */
    private int currentField;
    /**
     * Text the edited field had before the popup opened, used to restore it on failure.
     */
    private String previousValue;
    private Button logoutButton;
    private InputPopup popupBuilder;
    private WindowManager.LayoutParams windowParams;
    private Display display;
    private long schoolId;
    private MyFragData userData;

    public MyFragment() {

    }

    /**
     * When the system recreates the fragment through the empty constructor, schoolId keeps Java's
     * default of 0 unless setSchoolId is called.
     */
    public MyFragment(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_my, container, false);
        // Dismissed by the handler when the profile request finishes, or directly when there is no
        // school.
        ProgressDialogHelper.show(getActivity());
        display = getActivity().getWindowManager().getDefaultDisplay();
        windowParams = getActivity().getWindow().getAttributes();
        initViews(convertView);
        return convertView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the profile.
        loadUserData();
    }

    private void loadUserData() {
        // A schoolId of -1 means there is no school to load.
        if (schoolId != -1) {
            OkHttpUtils.post().url(ApiConfig.getSchoolUrl).addParams("schoolId", String.valueOf(schoolId)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception exception, int id) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        userData = GsonHelper.getInstance().fromJson(response, MyFragData.class);
                        // Only a parsed reply whose state is 1 counts as success; an unparsable,
                        // null or other-state reply all end in message -1.
                        if (userData != null && userData.getState() == 1) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
        } else {
            // No school, no request: nothing else would dismiss the dialog shown in onCreateView.
            ProgressDialogHelper.dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The content area is sized to the display height minus 400 pixels, e.g. a 1920-pixel
        // display gives 1520.
        contentLayout.getLayoutParams().height = display.getHeight() - 400;
        bindListeners();
    }

    private void bindListeners() {
        schoolNameText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        mobileText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        passwordText.setOnClickListener(this);
    }

    private void initViews(View convertView) {
        contentLayout = (RelativeLayout) convertView.findViewById(R.id.my_frag_rl);
        accountText = (TextView) convertView.findViewById(R.id.my_school_account);
        mobileText = (TextView) convertView.findViewById(R.id.my_school_mobile);
        schoolNameText = (TextView) convertView.findViewById(R.id.my_school_name);
        passwordText = (TextView) convertView.findViewById(R.id.my_school_pass);
        titleText = (TextView) convertView.findViewById(R.id.my_title_tv);
        logoutButton = (Button) convertView.findViewById(R.id.my_outlogin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_school_name:
                // currentField is set before the popup opens so onConfirm and handler case -2 know
                // which field to update or restore.
                currentField = 1;
                // The window is dimmed to half opacity while the popup is open; onConfirm and
                // onCancel restore it to 1.
                windowParams.alpha = 0.5f;
                previousValue = schoolNameText.getText().toString();
                getActivity().getWindow().setAttributes(windowParams);
                if (popupBuilder == null) {
                    // One popup is created on first use and reused for all four fields, with this
                    // fragment as its listener.
                    popupBuilder = InputPopup.getInstance(getActivity(), display.getWidth(), display.getHeight()).setListener(this);
                }
                popupBuilder.setInputType(currentField).setTitle("学校名称").setOriginalValue(previousValue).show();
                break;
            case R.id.my_school_mobile:
                windowParams.alpha = 0.5f;
                getActivity().getWindow().setAttributes(windowParams);
                previousValue = mobileText.getText().toString();
                if (popupBuilder == null) {
                    popupBuilder = InputPopup.getInstance(getActivity(), display.getWidth(), display.getHeight()).setListener(this);
                }
                currentField = 2;
                popupBuilder.setInputType(currentField).setTitle("学校电话").setOriginalValue(previousValue).show();
                break;
            case R.id.my_school_account:
                windowParams.alpha = 0.5f;
                getActivity().getWindow().setAttributes(windowParams);
                previousValue = accountText.getText().toString();
                if (popupBuilder == null) {
                    popupBuilder = InputPopup.getInstance(getActivity(), display.getWidth(), display.getHeight()).setListener(this);
                }
                currentField = 3;
                popupBuilder.setInputType(currentField).setTitle("学校账号").setOriginalValue(previousValue).show();
                break;
            case R.id.my_school_pass:
                windowParams.alpha = 0.5f;
                getActivity().getWindow().setAttributes(windowParams);
                if (popupBuilder == null) {
                    popupBuilder = InputPopup.getInstance(getActivity(), display.getWidth(), display.getHeight()).setListener(this);
                }
                // For the password the old value comes from the stored login_pass, defaulting to
                // "", not from the displayed text.
                previousValue = (String) SharedPrefs.get(getActivity(), "login_pass", "");
                currentField = 4;
                popupBuilder.setInputType(currentField).setTitle("学校密码").setOriginalValue(previousValue).show();
                break;
            case R.id.my_outlogin:
                // The stored password is cleared before going to login, and finish keeps Back from
                // returning here.
                SharedPrefs.put(getActivity(), "login_pass", "");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm(String value, int type) {
        // Every branch below ends in a handler message that dismisses this dialog: saveSetting's
        // callback, -3, -5 or showToast's -7.
        ProgressDialogHelper.show(getActivity());
        windowParams.alpha = 1f;
        getActivity().getWindow().setAttributes(windowParams);
        // Empty input only shows a toast and leaves the field unchanged.
        if (value != null && value.length() != 0) {
            switch (type) {
                case 1:
                    saveSetting("schoolName", value);
                    // Title and field are updated before the server answers; handler case -2 puts
                    // previousValue back if the save fails.
                    titleText.setText(value);
                    schoolNameText.setText(value);
                    break;
                case 2:
                    // An invalid number is not saved; message -3 restores the old number.
                    if (PhoneValidator.isValid(value)) {
                        mobileText.setText(value);
                        saveSetting("mobile", value);
                    } else {
                        handler.sendEmptyMessage(-3);
                    }
                    break;
                case 3:
                    accountText.setText(value);
                    saveSetting("user", value);
                    break;
                case 4:
                    // Passwords need at least 4 characters; e.g. "abc" is rejected and the old
                    // text is put back at once.
                    if (value.length() >= 4) {
                        // The MD5 of the new value is compared with the text shown in the password
                        // field; a match is treated as the same password and nothing is saved.
                        if (Md5Util.md5(value).equals(passwordText.getText().toString())) {
                            handler.sendEmptyMessage(-5);
                        } else {
                            saveSetting("pwd", value);
                        }
                        // Message -5 is handled later on the looper, so this setText runs first
                        // and -5 then replaces the text with previousValue.
                        passwordText.setText(value);
                    } else {
                        passwordText.setText(previousValue);
                        showToast("不能少于4位");
                    }
                    break;
                default:
                    break;
            }
        } else {
            showToast("输入不能为空");
        }
    }

    private void showToast(String value) {
        // Toasts go through the handler as message -7, so they can be raised from network
        // callbacks and still dismiss the progress dialog.
        Message msg = Message.obtain();
        msg.obj = value;
        msg.what = -7;
        handler.sendMessage(msg);
    }

    private void saveSetting(String key, String value) {
        Log.e(tag, "schoolId：" + schoolId);
        // Each save posts the schoolId with a single key and value, e.g. schoolName for field 1 or
        // pwd for field 4.
        OkHttpUtils.post().url(ApiConfig.setSchoolUrl).addParams("schoolId", String.valueOf(schoolId)).addParams(key, value).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception exception, int id) {
                Log.e(tag, exception.toString());
                handler.sendEmptyMessage(-2);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(tag, response.toString());
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("state");
                        // A state of 1 confirms the save with a toast; any other state, a null
                        // reply or a JSON error ends in -2, which restores the field.
                        if (state == 1) {
                            showToast("设置成功");
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                    } else {
                        handler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-2);
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message before the type is checked, so any result
            // closes it.
            ProgressDialogHelper.dialog.dismiss();
            // A reply that arrives after the fragment has left its activity has no screen to show.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (userData.getSchoolName() != null) {
                        // Names longer than 10 characters are cut to their first 10, e.g. a
                        // 14-character name shows only its first 10 in both title and field.
                        if (userData.getSchoolName().length() > 10) {
                            schoolNameText.setText(userData.getSchoolName().substring(0, 10));
                            titleText.setText(userData.getSchoolName().substring(0, 10));
                        } else {
                            titleText.setText(userData.getSchoolName());
                            schoolNameText.setText(userData.getSchoolName());
                        }
                    }
                    if (userData.getMobile() != null) {
                        mobileText.setText(userData.getMobile());
                    }
                    if (userData.getUser() != null) {
                        if (userData.getUser().length() > 10) {
                            accountText.setText(userData.getUser().substring(0, 10));
                        } else {
                            accountText.setText(userData.getUser());
                        }
                    }
                    if (userData.getPwd() != null) {
                        // The password text from the server is shown truncated to 10 characters in
                        // the same way.
                        if (userData.getPwd().length() > 10) {
                            passwordText.setText(userData.getPwd().substring(0, 10));
                        } else {
                            passwordText.setText(userData.getPwd());
                        }
                    }
                    break;
                case -2:
                    // restore the field that failed to save
                    if (currentField == 1) {
                        titleText.setText(previousValue);
                        schoolNameText.setText(previousValue);
                    } else if (currentField == 2) {
                        mobileText.setText(previousValue);
                    } else if (currentField == 3) {
                        accountText.setText(previousValue);
                    } else if (currentField == 4) {
                        passwordText.setText(previousValue);
                    }
                    Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                    break;
                case -5:
                    // Undoes the setText(value) done in onConfirm when the new password matched
                    // the old one.
                    passwordText.setText(previousValue);
                    Toast.makeText(getActivity(), "两次密码一样", Toast.LENGTH_SHORT).show();
                    break;
                case -7:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    // Puts back the number that was shown before the invalid entry.
                    mobileText.setText(previousValue);
                    Toast.makeText(getActivity(), "手机号格式错误", Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    passwordText.setText(previousValue);
                    Toast.makeText(getActivity(), "密码不能含文字", Toast.LENGTH_SHORT).show();
                    break;
                case -6:
                    Toast.makeText(getActivity(), "输入重复", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCancel() {
        // Cancelling only restores full opacity; no dialog was shown, so nothing needs dismissing.
        windowParams.alpha = 1f;
        getActivity().getWindow().setAttributes(windowParams);
    }

    @Override
    public void onRepeat() {
        // A repeated input is reported through showToast, i.e. handler message -7.
        showToast("输入重复");
    }
}
