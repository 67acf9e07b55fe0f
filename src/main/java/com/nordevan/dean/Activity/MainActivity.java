/*
 * Hosts the three bottom tabs after login and loads the school data they display. initData takes
 * the LoginData passed by LoginActivity, then loadHomeData fetches the class list and sends one
 * parents request per class; each reply fills parentsMap at that class's list index, and the last
 * one to finish posts message 0. Message 0 and onResume rebuild the current tab through
 * showFragment, but only while the screen is resumed, because fragment transactions need unsaved
 * state. The class list, parents map and login data are static, shared with other code and cleared
 * at each reload; tab clicks change currentTab and the tab styling before showFragment swaps the
 * visible fragment.
 */
package com.nordevan.dean.Activity;

import okhttp3.Call;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Application.MyApplication;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.HomeData;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Bean.ParentData;
import com.nordevan.dean.Fragment.ClassesFragment;
import com.nordevan.dean.Fragment.HomeFragment;
import com.nordevan.dean.Fragment.MyFragment;
import com.nordevan.dean.R;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public static List<Classes> classesList;    // 当前登录学校的所有班级
    public static Map<Integer, List<Parent>> parentsMap;    // 班级数据，键为班级在ArrayList中的下标
    public static LoginData loginData;

    /**
     * Copied from the class reply on each successful load; nothing in this file reads it.
     */
    public static int checkNum;

    private WindowManager.LayoutParams windowParams;

    private MyFragment myFragment;
    private HomeFragment homeFragment;
    private ClassesFragment classesFragment;

    /**
     * 0 is home, 1 is classes, 2 is my; starting at 0 makes home the first tab shown.
     */
    private int currentTab = 0;
    private RelativeLayout homeTab, classesTab, myTab;
    private ImageView homeIcon, classesIcon, myIcon;
    private TextView homeText, classesText, myText;
    private FrameLayout contentFrame;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * classCount is fixed from the list size before any parents request is sent; loadedClassCount
     * counts finished requests, and allClassesLoaded marks that the last request has been issued.
     * All three are reset by loadHomeData.
     */
    private int classCount = 0;
    private int loadedClassCount = 0;
    private boolean allClassesLoaded = false;

    private boolean resumed = false;

    /**
     * Codes -1 and -2 close the progress dialog and show a generic or server-supplied message;
     * code 0 redraws the current tab only while resumed, and when it arrives paused it is dropped,
     * since onResume posts its own 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(MainActivity.this, "获取消息失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    if (resumed) {
                        showFragment(currentTab);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // Registers this screen with MyApplication.instance, the same object whose exitApp the
        // exit dialog calls.
        MyApplication.instance.addActivity(MainActivity.this);
        setContentView(R.layout.activity_main);
        // Kept so the close button in the exit dialog can write alpha 1 back to this window.
        windowParams = MainActivity.this.getWindow().getAttributes();
        initData();
        initViews();
    }

    private void initData() {
        // Null when the screen is started without the "login" extra; loadHomeData then posts -1.
        loginData = (LoginData) getIntent().getSerializableExtra("login");
        fragmentManager = getSupportFragmentManager();
        // The collections are created once here; loadHomeData clears rather than replaces them, so
        // any reference handed out earlier through setData sees the reloaded contents.
        parentsMap = new HashMap<Integer, List<Parent>>();
        classesList = new ArrayList<Classes>();
        loadHomeData();
    }

    // 向服务器请求数据
    public void loadHomeData() {  // list重新new 、map clear
        // Public so other code can reload; the reset makes a second call start counting from zero
        // instead of adding to an old total.
        classesList.clear();
        parentsMap.clear();
        allClassesLoaded = false;
        loadedClassCount = 0;

        if (loginData != null) {
            // With a school id of -1 no request goes out and no message is posted, so the tabs
            // later show empty data without a failure toast.
            if (loginData.getSchoolId() != -1) {
                OkHttpUtils.post()
                        .url(ApiConfig.classesUrl)    // 访问班级信息
                        .addParams("schoolId", String.valueOf(loginData.getSchoolId()))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                handler.sendEmptyMessage(-1);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (response != null) {
                                    HomeData homeData = GsonHelper.getInstance()
                                            .fromJson(response, HomeData.class);
                                    if (homeData != null) {
                                        if (homeData.getState() == 1) {
                                            checkNum = homeData.getCheckNum();
                                            classesList.addAll(homeData.getClasses());
                                            classCount = classesList.size();

                                            for (int i = 0; i < classesList.size(); i++) {
                                                // The flag is set just before the last class's
                                                // request is queued, so the completion check in
                                                // loadParents can only pass once every request
                                                // exists.
                                                if (i == (classesList.size() - 1)) {
                                                    allClassesLoaded = true;
                                                }
                                                loadParents(classesList.get(i).getClassId(), i);    // 为每个班级获取信息
                                            }
                                            // With no classes there is no parents reply to post
                                            // message 0, so it is posted here directly.
                                            if (classesList.size() == 0) {    // no class has parents to wait for
                                                handler.sendEmptyMessage(0);
                                            }
                                        } else {   // 失败分两种情况，一种是有msg数据,一种是没有
                                            // A non-empty server msg is shown as is under -2;
                                            // otherwise the generic -1 text is used.
                                            if (homeData.getMsg() != null && homeData.getMsg().length() != 0) {
                                                Message message = Message.obtain();
                                                message.what = -2;
                                                message.obj = homeData.getMsg();
                                                handler.sendMessage(message);
                                            } else {
                                                handler.sendEmptyMessage(-1);
                                            }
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
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * classPosition is the class's index in classesList and becomes its key in parentsMap, so the
     * map lines up with the list whatever order replies arrive in. Every outcome stores an entry,
     * an empty list on any failure, so after a load the map has one key per class. Message 0 is
     * sent when a reply brings loadedClassCount up to classCount: with 3 classes, the third
     * request to finish does it, whether it succeeded or not.
     */
    private void loadParents(long classId, final int classPosition) {
        OkHttpUtils.post()
                .url(ApiConfig.parentByClassUrl)    // 访问孩子信息
                .addParams("schoolId", String.valueOf(loginData.getSchoolId()))
                .addParams("classId", String.valueOf(classId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        parentsMap.put(classPosition, new ArrayList<Parent>());
                        if (allClassesLoaded && classCount == ++loadedClassCount) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            ParentData parentData = GsonHelper.getInstance().fromJson(response, ParentData.class);
                            if (parentData != null && parentData.getState() == 1) {
                                parentsMap.put(classPosition, parentData.getParentList());
                            } else {
                                parentsMap.put(classPosition, new ArrayList<Parent>());
                            }
                            if (allClassesLoaded && classCount == ++loadedClassCount) {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            parentsMap.put(classPosition, new ArrayList<Parent>());
                            if (allClassesLoaded && classCount == ++loadedClassCount) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Posting 0 here redraws the current tab with whatever data has arrived so far, even if
        // loading finished while the screen was paused.
        handler.sendEmptyMessage(0);
        setTabListeners();
    }

    // Fragments are shown only while resumed: the state may be saved as soon as the screen pauses.
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    // 为切换tab的控件添加监听
    private void setTabListeners() {
        classesTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
    }

    // 初始化控件。
    private void initViews() {
        homeTab = (RelativeLayout) findViewById(R.id.main_home_rl);
        classesTab = (RelativeLayout) findViewById(R.id.main_classes_rl);
        myTab = (RelativeLayout) findViewById(R.id.main_my_rl);

        homeText = (TextView) findViewById(R.id.main_home_tv);
        classesText = (TextView) findViewById(R.id.main_classes_tv);
        myText = (TextView) findViewById(R.id.main_my_tv);

        homeIcon = (ImageView) findViewById(R.id.main_home);
        classesIcon = (ImageView) findViewById(R.id.main_classes);
        myIcon = (ImageView) findViewById(R.id.main_my);

        contentFrame = (FrameLayout) findViewById(R.id.main_fl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 退出
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back shows a confirmation dialog instead of leaving; returning true stops the
            // default handling.
            View view =
                    LayoutInflater.from(MainActivity.this).inflate(R.layout.out_app, null);
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .create();
            dialog.setView(view);
            dialog.show();
            //设置dialog的宽度
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            // Width is applied after show() as 70% of the display width; for example, a 1080 px
            // wide display gives 756 px.
            dialogParams.width = (int) (display.getWidth() * 0.7);
            dialog.getWindow().setAttributes(dialogParams);
            view.findViewById(R.id.colse_out).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Restores full opacity on the activity window through the saved
                            // windowParams before dismissing the dialog.
                            windowParams.alpha = 1f;
                            getWindow().setAttributes(windowParams);
                            dialog.dismiss();
                        }
                    });
            view.findViewById(R.id.confirm_out).setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            // Asks MyApplication.instance to exit, then finishes this screen.
                            MyApplication.instance.exitApp();
                            MainActivity.this.finish();
                        }
                    });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case highlights one tab's text and icon and greys the other two; an unknown id
        // leaves currentTab as it was and still redraws it.
        switch (view.getId()) {
            case R.id.main_home_rl:// 首页
                currentTab = 0;
                homeText.setTextColor(getResources().getColor(R.color.C38cabe));
                classesText.setTextColor(getResources().getColor(R.color.C666));
                myText.setTextColor(getResources().getColor(R.color.C666));
                myIcon.setImageResource(R.drawable.main_my_n);
                homeIcon.setImageResource(R.drawable.main_home_h);
                classesIcon.setImageResource(R.drawable.main_classes_n);
                break;
            case R.id.main_classes_rl:// 班级
                currentTab = 1;
                homeText.setTextColor(getResources().getColor(R.color.C666));
                classesText.setTextColor(getResources().getColor(R.color.C38cabe));
                myText.setTextColor(getResources().getColor(R.color.C666));
                myIcon.setImageResource(R.drawable.main_my_n);
                homeIcon.setImageResource(R.drawable.main_home_n);
                classesIcon.setImageResource(R.drawable.main_classes_h);
                break;
            case R.id.main_my_rl:// 我的
                currentTab = 2;
                homeText.setTextColor(getResources().getColor(R.color.C666));
                classesText.setTextColor(getResources().getColor(R.color.C666));
                myText.setTextColor(getResources().getColor(R.color.C38cabe));
                myIcon.setImageResource(R.drawable.main_my_h);
                homeIcon.setImageResource(R.drawable.main_home_n);
                classesIcon.setImageResource(R.drawable.main_classes_n);
                break;
            default:
                break;
        }
        showFragment(currentTab);
    }


    private void showFragment(int currentTag) {
        // A fresh transaction is begun on every call and committed once at the end of this method.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (currentTag) {
            case 0:
                // Fragments are created lazily on first use and added to main_fl once; later calls
                // only show or hide them, so each keeps its views between tab switches.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction
                            .add(R.id.main_fl, homeFragment);
                }
                if (homeFragment != null) {
                    // Data is passed again on every show, so the tab always gets the latest load.
                    homeFragment.setData(classesList, parentsMap, loginData);
                }
                fragmentTransaction.show(homeFragment);
                if (classesFragment != null) {
                    fragmentTransaction.hide(classesFragment);
                }
                if (myFragment != null) {
                    fragmentTransaction.hide(myFragment);
                }
                break;
            case 1:
                if (classesFragment == null) {
                    classesFragment = new ClassesFragment();
                    fragmentTransaction
                            .add(R.id.main_fl, classesFragment);
                }
                if (classesFragment != null) {
                    // The classes tab receives only the school id, not the whole LoginData.
                    classesFragment.setData(classesList, parentsMap, loginData.getSchoolId());
                }
                fragmentTransaction.show(classesFragment);
                if (homeFragment != null) {
                    fragmentTransaction.hide(homeFragment);
                }
                if (myFragment != null) {
                    fragmentTransaction.hide(myFragment);
                }
                break;
            case 2:
                if (myFragment == null) {
                    // The school id goes to the constructor on creation and through setSchoolId on
                    // every later show.
                    myFragment = new MyFragment(loginData.getSchoolId());
                    fragmentTransaction
                            .add(R.id.main_fl, myFragment);
                }
                myFragment.setSchoolId(loginData.getSchoolId());
                fragmentTransaction.show(myFragment);
                if (classesFragment != null) {
                    fragmentTransaction.hide(classesFragment);
                }
                if (homeFragment != null) {
                    fragmentTransaction.hide(homeFragment);
                }
                break;
        }
        // Committing after the activity state is saved throws IllegalStateException, which is why
        // message 0 only reaches this method while resumed.
        fragmentTransaction.commit();
    }
}
