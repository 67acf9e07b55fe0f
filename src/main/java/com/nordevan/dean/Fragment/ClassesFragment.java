/*
 * Hosts a two-page tab screen with the class list (ClassFragment) first and a video list second,
 * plus an add button that shows only on the class page and opens a class-creation popup. The popup
 * collects a name and one of three join rules, validates them, and posts to ApiConfig.addClassUrl.
 * addClassCallback stores the returned classId and sends handler message 1. That message appends
 * the class to the shared classes list and an empty parent list to MainActivity.parentsMap,
 * refreshes ClassFragment, and opens OperationActivity. The add button builds the popup's views,
 * so any mode selection must come after it.
 */
package com.nordevan.dean.Fragment;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.TabPagerAdapter;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.service.ScheduleUtil;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.InputFilters;
import com.nordevan.dean.util.KeyboardUtil;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassesFragment extends Fragment implements View.OnClickListener {

    private PlayListFragment playListFragment;
    private List<Fragment> fragments;
    private ArrayList<String> titles;
    private ClassFragment classFragment;
    private List<Classes> classes;
    private Map<Integer, List<Parent>> parentsMap;
    private ImageView addButton;
    private EditText nameInput, passwordInput;
    private PopupWindow addClassPopup;
    private Display display;
    /**
     * The activity window's attribute object. Its alpha is set to 0.5 while the popup is open and
     * back to 1 on close, confirm or failure, and each change is written back with setAttributes.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Kept from the confirm click until handler case 1, which builds the new Classes entry and the
     * OperationActivity extras from them.
     */
    private String className, classPwd;
    /**
     * Filled by addClassCallback from the server reply before message 1 is sent.
     */
    private long classId;
    private CheckBox unlimitedCheckBox, passCheckBox, examineCheckBox;
    private TextView unlimitedText, passText, examineText;
    /**
     * 0 is unrestricted, 1 is password and 2 is review. Only the three select methods set it, and
     * it goes out with the add request.
     */
    private int joinRule = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * -1 means no school has been set yet; confirm refuses to add a class while it stays -1.
     */
    private long schoolId = -1;
    /**
     * Index of the last selected tab, which onResume uses to decide whether the add button shows.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_classes, container, false);
        // Shows the shared progress dialog while the class list loads; ClassFragment's redraw on
        // message 0 dismisses it.
        ProgressDialogHelper.show(getActivity());
        display = getActivity().getWindowManager().getDefaultDisplay();
        windowParams = getActivity().getWindow().getAttributes();
        // 初始化视图
        initViews(view);
        // tab
        initTabs();
        return view;
    }

    /**
     * Stores the caller's references, not copies, so handler case 1 appends to this same list.
     * ClassFragment receives the values now only when it exists and isAdded() returns true; otherwise it
     * gets them when initTabs builds it.
     */
    public void setData(List<Classes> classes, Map<Integer, List<Parent>> parentsMap, long schoolId) {
        this.parentsMap = parentsMap;
        this.classes = classes;
        this.schoolId = schoolId;
        if (classFragment != null && classFragment.isAdded()) {
            classFragment.setClasses(classes, schoolId);
        }
    }

    private void initTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(
                tabLayout.newTab().setText("班级"), true);
        tabLayout.addTab(
                tabLayout.newTab().setText("视频"), false);
        titles = new ArrayList<>();
        titles.add("班级");
        titles.add("视频");
        fragments = new ArrayList<>();
        // PlayListFragment gets schoolId as it is at this moment, since setData never updates it;
        // the value is still -1 if setData has not run.
        playListFragment = new PlayListFragment(schoolId);
        classFragment = new ClassFragment(classes, schoolId);
        // fragments and titles share one order with the class list first, which matches the add
        // button's page 0 check.
        fragments.add(classFragment);
        fragments.add(playListFragment);
        pagerAdapter = new TabPagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager so that swipes and tab taps stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        bindListeners();
        if (currentPage == 0) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
        // 当前页面改变事件
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Records the page so onResume() can restore the add button's visibility later.
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (position == 0) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    };

    private void initViews(View view) {
        addButton = (ImageView) view.findViewById(R.id.add_class);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_content);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_titles);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_class_unlimited:
                // 无限制
                selectUnlimitedMode();
                break;
            case R.id.add_class_pass:
                selectPassMode();
                break;
            case R.id.add_class_examine:
                // 审核
                selectExamineMode();
                break;
            case R.id.add_class_colse:
                // Closing restores full brightness before dismissing, and the dismiss listener
                // then also calls ScheduleUtil.resetWindow.
                windowParams.alpha = 1f;
                getActivity().getWindow().setAttributes(windowParams);
                addClassPopup.dismiss();
                break;
            case R.id.add_class_confirm:
                // 确定添加班级
                windowParams.alpha = 1f;
                getActivity().getWindow().setAttributes(windowParams);
                ScheduleUtil.dimWindow(getActivity());
                className = nameInput.getText().toString();
                // Checks run in order and stop at the first failure: missing school, a name under
                // two characters, a name ClassLookup already holds, and then, for the password
                // rule, a bad password length. For example "a" is rejected and "ab" passes the
                // length check. A rejection only posts a toast and leaves the popup open.
                if (schoolId == -1) {
                    showMessage("参数错误");
                } else if (className.length() < 2) {
                    showMessage("不能少于2位");
                } else if (ClassLookup.getInstance()
                        .containsClassName(className)) {
                    handler.sendEmptyMessage(3);
                } else {
                    // Password mode sends the rule as joinRule together with classPwd and shows
                    // the progress dialog; the other two modes send it as flag with no password.
                    if (joinRule == 1) {
                        classPwd = passwordInput.getText().toString().trim();
                        // The trimmed length must be 6 to 15 characters: "12345" is rejected and
                        // "123456" is accepted.
                        if (classPwd == null || classPwd.length() > 15 || classPwd.length() < 6) {
                            showMessage("密码6-15之间");
                        } else {
                            ProgressDialogHelper.show(getActivity());
                            OkHttpUtils
                                    .post()
                                    .url(ApiConfig.addClassUrl)
                                    .addParams("schoolId", String.valueOf(schoolId))
                                    .addParams("joinRule", String.valueOf(joinRule))
                                    .addParams("classPwd", classPwd)
                                    .addParams("className", className).build()
                                    .execute(addClassCallback);
                        }
                    } else {
                        // No password goes on to the next screen with this class.
                        classPwd = null;
                        // No progress dialog is opened on this path, but handler cases 1 and -1
                        // still call dismiss on ProgressDialogHelper's dialog.
                        OkHttpUtils.post()
                                .url(ApiConfig.addClassUrl)
                                .addParams("schoolId", String.valueOf(schoolId))
                                .addParams("flag", String.valueOf(joinRule))
                                .addParams("className", className).build()
                                .execute(addClassCallback);
                    }
                }
                break;
            case R.id.add_class:
                // 添加班级
                LinearLayout addClassView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.add_class_pop, null);
                // measure(0, 0) measures the layout with no size limit, and the popup is sized
                // from that natural width. For content 500 px wide, the popup is 300 px wide and
                // 280 px tall.
                addClassView.measure(0, 0);
                // The final true makes the popup focusable so that its text fields can take input.
                addClassPopup = new PopupWindow(addClassView, (int) (addClassView.getMeasuredWidth() * 0.6), (int) (addClassView.getMeasuredWidth() * 0.56),
                        true);
                addClassPopup.setOnDismissListener(dismissListener);
                windowParams.alpha = 0.5f;
                getActivity().getWindow().setAttributes(windowParams);
                addClassPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                // The popup views are looked up again on each open and replace the previous
                // references; the select methods and handler case 1 use these.
                nameInput = (EditText) addClassView
                        .findViewById(R.id.add_class_input);
                addClassView.findViewById(R.id.add_class_confirm)
                        .setOnClickListener(this);
                addClassView.findViewById(R.id.add_class_colse)
                        .setOnClickListener(this);
                passwordInput = (EditText) addClassView
                        .findViewById(R.id.add_pass_input);
                unlimitedCheckBox = (CheckBox) addClassView
                        .findViewById(R.id.add_cb_unlimited);
                passCheckBox = (CheckBox) addClassView
                        .findViewById(R.id.add_cb_pass);
                examineCheckBox = (CheckBox) addClassView
                        .findViewById(R.id.add_cb_examine);
                unlimitedText = (TextView) addClassView
                        .findViewById(R.id.add_unlimited);
                passText = (TextView) addClassView
                        .findViewById(R.id.add_pass);
                examineText = (TextView) addClassView
                        .findViewById(R.id.add_examine);

                addClassView.findViewById(R.id.add_class_examine)
                        .setOnClickListener(this);
                addClassView.findViewById(R.id.add_class_pass)
                        .setOnClickListener(this);
                addClassView.findViewById(R.id.add_class_unlimited)
                        .setOnClickListener(this);

                unlimitedCheckBox.setOnCheckedChangeListener(checkedListener);
                passCheckBox.setOnCheckedChangeListener(checkedListener);
                examineCheckBox.setOnCheckedChangeListener(checkedListener);

                // The 15 passed here is the same upper bound that confirm checks for the password
                // length.
                InputFilters.setNumericFilter(getActivity(), passwordInput, 15);
                InputFilters.setSpecialCharFilter(getActivity(), nameInput);
                // Each popup opens in unrestricted mode, which resets joinRule to 0 and starts the
                // password field disabled.
                selectUnlimitedMode();
                break;
            default:
                break;
        }
    }

    /**
     * Routes a text toast through handler case -3, carrying the text in msg.obj.
     */
    private void showMessage(String msgStr) {
        Message msg = Message.obtain();
        msg.obj = msgStr;
        msg.what = -3;
        handler.sendMessage(msg);
    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Runs on every dismissal, whether it comes from the close button, from handler case 1
            // or from the system.
            ScheduleUtil.resetWindow(getActivity());
        }
    };

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Unchecks caused by the select methods' setChecked(false) calls are ignored here, so
            // picking one mode does not cascade into another.
            if (isChecked) {
                if (buttonView == examineCheckBox) {
                    selectExamineMode();
                } else if (buttonView == unlimitedCheckBox) {
                    selectUnlimitedMode();
                } else if (buttonView == passCheckBox) {
                    selectPassMode();
                }
            }
        }
    };

    /**
     * 选择审核方式
     */
    private void selectExamineMode() {
        // Hides the keyboard and locks the password field, since only the password rule uses it;
        // the setChecked calls leave exactly one box checked.
        KeyboardUtil.hideKeyboard(getActivity(), passwordInput);
        joinRule = 2;
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        passwordInput.setBackgroundResource(R.drawable.img_cannot_input);
        examineCheckBox.setChecked(true);
        passCheckBox.setChecked(false);
        unlimitedCheckBox.setChecked(false);
        examineText.setTextColor(getResources().getColor(R.color.C38cabe));
        passText.setTextColor(getResources().getColor(R.color.C999));
        unlimitedText.setTextColor(getResources().getColor(R.color.C999));
    }

    /**
     * 选择密码模式
     */
    private void selectPassMode() {
        // This is the only mode that makes the password field editable, and requestFocus moves
        // input there at once.
        joinRule = 1;
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.setFocusable(true);
        passwordInput.requestFocus();
        passwordInput.setBackgroundResource(R.drawable.img_input);
        examineCheckBox.setChecked(false);
        passCheckBox.setChecked(true);
        unlimitedCheckBox.setChecked(false);
        examineText.setTextColor(getResources().getColor(R.color.C999));
        passText.setTextColor(getResources().getColor(R.color.C38cabe));
        unlimitedText.setTextColor(getResources().getColor(R.color.C999));
    }

    /**
     * 选择无限制模式
     */
    private void selectUnlimitedMode() {
        // Locks the field the same way as review mode but sets joinRule 0; each popup opens in
        // this state.
        KeyboardUtil.hideKeyboard(getActivity(), passwordInput);
        joinRule = 0;
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        passwordInput.setBackgroundResource(R.drawable.img_cannot_input);
        examineCheckBox.setChecked(false);
        passCheckBox.setChecked(false);
        unlimitedCheckBox.setChecked(true);
        examineText.setTextColor(getResources().getColor(R.color.C999));
        passText.setTextColor(getResources().getColor(R.color.C999));
        unlimitedText.setTextColor(getResources().getColor(R.color.C38cabe));
    }

    /**
     * Message 1 means the class was added, -1 that the add failed, 3 a duplicate name, and -3 a
     * text toast from showMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressDialogHelper.dialog.dismiss();
                    Classes cls = new Classes(classId, className, schoolId, 0);
                    // The empty list goes under key parentsMap.size(). With keys 0 to 2 present it
                    // lands at 3, which is the new class's index when the map and the list have
                    // the same length.
                    MainActivity.parentsMap.put(
                            MainActivity.parentsMap.size(), new ArrayList<Parent>());
                    classes.add(cls);
                    addClassPopup.dismiss();
                    windowParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(windowParams);
                    // setClasses copies the updated list into ClassFragment and redraws it only if
                    // that fragment is added.
                    classFragment.setClasses(classes, schoolId);
                    Toast.makeText(getActivity(), "添加班级成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), OperationActivity.class);
                    // The new class is the last one in classes, so for a fifth class the position
                    // is 4.
                    intent.putExtra("position", classes.size() - 1);
                    intent.putExtra("class_name", className);
                    intent.putExtra("schoolId", schoolId);
                    intent.putExtra("classId", classId);
                    intent.putExtra("flag", joinRule);
                    // pwd is null unless the class was created in password mode.
                    intent.putExtra("pwd", classPwd);
                    startActivity(intent);
                    break;
                case -1:
                    // Clears the progress dialog and the dimming; the popup itself stays open.
                    ProgressDialogHelper.dialog.dismiss();
                    windowParams.alpha = 1f;
                    getActivity().getWindow().setAttributes(windowParams);
                    Toast.makeText(getActivity(), "添加班级失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getActivity(), "班级已存在，请重新输入。",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    Toast.makeText(getActivity(), (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    StringCallback addClassCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("ClassesFragment", "添加班级失败" + e.toString());
            handler.sendEmptyMessage(-1);
        }

        @Override
        public void onResponse(String strResult, int id) {
            Log.e("ClassesFragment", "添加班级成功" + strResult);
            try {
                if (strResult != null) {
                    JSONObject obj = new JSONObject(strResult);
                    // classId is set before message 1 is sent because handler case 1 reads that
                    // field. A reply without a usable classId throws here and becomes -1.
                    int state = obj.getInt("state");
                    if (state == 1) {
                        classId = obj.getLong("classId");
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    };
}
