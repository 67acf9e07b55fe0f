/*
 * Shows and edits one class's settings: the viewer access mode, the camera count and a weekly
 * schedule of camera open times. It saves them to the server or copies the schedule to other
 * classes. initData reads the class from the launching intent and requests its setup. That reply,
 * and the replies to save and copy, reach the views only as codes posted to the handler, which
 * closes the shared progress dialog and updates or finishes the screen. Schedule and camera list
 * are static and the access mode is mirrored in SharedPrefs, so onRestart can redraw values
 * changed while another screen was open.
 */
package com.nordevan.dean.Activity;

import okhttp3.Call;
import okhttp3.MediaType;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.Bean.CameraTime;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.Bean.OperationSetup;
import com.nordevan.dean.Caller.onPopupListener;
import com.nordevan.dean.R;
import com.nordevan.dean.service.ScheduleJsonBuilder;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.OperationPopup;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperationActivity extends BaseActivity implements View.OnClickListener, onPopupListener {

    private RelativeLayout mondayLayout;
    private RelativeLayout tuesdayLayout;
    private RelativeLayout wednesdayLayout;
    private RelativeLayout thursdayLayout;
    private RelativeLayout fridayLayout;
    private RelativeLayout saturdayLayout;
    private RelativeLayout sundayLayout;
    private RelativeLayout jurisdictionLayout;
    private RelativeLayout relationLayout;

    private TextView passText;
    private TextView jurisdictionStateText;
    private TextView titleText;
    private TextView sundayTimeView;
    private TextView mondayTimeView;
    private TextView saturdayTimeView;
    private TextView fridayTimeView;
    private TextView thursdayTimeView;
    private TextView wednesdayTimeView;
    private TextView tuesdayTimeView;

    private ImageView titleLeftIcon;

    private Button keepSynchroButton;
    private Button keepButton;
    /**
     * False for a plain save and true when the save is part of a sync; handler case 1 reads it to
     * decide whether a successful save alone closes the screen.
     */
    private boolean keepSynchro = false;
    private TextView cameraNumView;

    /**
     * Holds an entry for every class in MainActivity's list except this one, each unselected; it
     * is handed to the sync popup and rebuilt after the popup closes.
     */
    private List<OperationPop> classPopList;

    private String pwd;
    private String className;
    private long classId;
    private long schoolId;
    //权限状态
    private int flag;
    /**
     * Parsed setup reply; it stays null when the request failed or the reply was null, which
     * handler case 0 reports as a load failure.
     */
    private OperationSetup operationSetup;
    /**
     * Count of real cameras from the last applied setup, 0 when only the placeholder camera
     * exists; it is passed on to TimeActivity.
     */
    private int cameraNumber = 0;

    /**
     * Kept so the window can be dimmed to alpha 0.5 while the sync popup is open and restored to
     * 1.0 in onConfirm or onCancel.
     */
    private WindowManager.LayoutParams windowParams;


    /**
     * 班级在列表中的位置
     */
    private int classPosition;

    //保存设置的时间表
    public static CameraTime cameraTime;
    /**
     * 摄像头list
     */
    public static List<Camera> cameraList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        // The dialog is closed by handler case 0 once the setup request answers, or by initData
        // directly when there is no class id.
        ProgressDialogHelper.show(this);
        windowParams = getWindow().getAttributes();
        // Views must be found first because initData and showJurisdiction write to them.
        initViews();
        initData();
    }

    private void initData() {
        // Both static fields are replaced here, so lists or a schedule left by an earlier instance
        // are not carried into this class.
        cameraList = new ArrayList<>();
        // The schedule shown and saved is only ever this class's own.
        cameraTime = null;
        classPopList = new ArrayList<>();

        Intent dataIntent = getIntent();
        // Missing extras fall back to defaults: mode 0, position 0 and id -1; a classId of -1
        // skips the setup request below.
        flag = dataIntent.getIntExtra("flag", 0);
        classPosition = dataIntent.getIntExtra("position", 0);
        pwd = dataIntent.getStringExtra("pwd");
        className = dataIntent.getStringExtra("class_name");
        classId = dataIntent.getLongExtra("classId", -1);
        schoolId = dataIntent.getLongExtra("schoolId", -1);

        // Needs classPosition from above, because the entry at that index is the one left out of
        // the popup list.
        buildClassPopList();

        // Draws and stores the mode from the intent at once; handler case 0 later replaces it with
        // the server's values.
        showJurisdiction();

        if (classId != -1) {
            OkHttpUtils
                    .post()
                    .url(ApiConfig.classSetupUrl)
                    .addParams("classId", String.valueOf(classId))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("OperationActivity", e.toString());
                            // A failure posts the same code 0 as a reply; case 0 tells them apart
                            // only by whether operationSetup is non-null with state 1.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("OperationActivity", response);
                            if (response != null) {
                                operationSetup = GsonHelper.getInstance().fromJson(response, OperationSetup.class);
                            }
                            handler.sendEmptyMessage(0);
                        }
                    });
        } else {
            // With no class id nothing is loaded, so the dialog opened in onCreate is closed here.
            ProgressDialogHelper.dialog.dismiss();
            Toast.makeText(this, "获取班级设置失败", Toast.LENGTH_SHORT).show();
        }
        // 显示班级名
        titleText.setText(className);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshData();
    }

    /**
     * 刷新权限、摄像头数量和时间显示(此方法在onRestart方法中调用)
     */
    private void refreshData() {
        // Reloads the values showJurisdiction stored; if no mode was stored flag becomes -1, which
        // matches no branch in showJurisdiction and is sent as "-1" by saveOperation.
        flag = (int) SharedPrefs.get(this, "juri_state", -1);
        pwd = (String) SharedPrefs.get(this, "state_pass", "");

        showJurisdiction();
        // Writes the camera count back into the class entry in MainActivity's list. This relies on
        // classPosition still pointing at this class there. The placeholder of a class without
        // cameras is no camera.
        int count = cameraList.size() == 1 && cameraList.get(0).getCameraId() == null ? 0 : cameraList.size();
        MainActivity.classesList.get(classPosition).setSxtNum(count);
        // 刷新摄像头数量
        cameraNumView.setText(String.valueOf(count));
        // 刷新星期下的时间
        if (cameraTime != null) {
            // cameraTime stays null when the loaded setup had no parsable schedule, and then the
            // day labels keep their current text.
            showTimes();
        }
    }

    /**
     * Example: with four classes and classPosition 1, entries for indices 0, 2 and 3 are added,
     * all unselected. Clearing first keeps repeated calls from duplicating entries.
     */
    private void buildClassPopList() {
        List<Classes> classes = MainActivity.classesList;
        classPopList.clear();
        for (int i = 0; i < classes.size(); i++) {
            if (classPosition != i) {
                classPopList.add(new OperationPop(
                        classes.get(i).getClassName(), classes.get(i).getClassId(),
                        false));
            }
        }
    }

    /**
     * Each day label shows only that day's first interval followed by "...": if the first interval
     * has start time A and end time B the label reads "A-B..." however many intervals follow. A
     * null or empty day shows the prompt to pick open times instead.
     */
    private void showTimes() {
        if (cameraTime.getMonday() == null || cameraTime.getMonday().size() == 0) {
            mondayTimeView.setText("请选择摄像头开放时间段");
        } else {
            mondayTimeView.setText(cameraTime.getMonday().get(0).getStart_time()
                    + "-" + cameraTime.getMonday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getTuesday() == null || cameraTime.getTuesday().size() == 0) {
            tuesdayTimeView.setText("请选择摄像头开放时间段");
        } else {
            tuesdayTimeView.setText(cameraTime.getTuesday().get(0).getStart_time()
                    + "-" + cameraTime.getTuesday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getWednesday() == null || cameraTime.getWednesday().size() == 0) {
            wednesdayTimeView.setText("请选择摄像头开放时间段");
        } else {
            wednesdayTimeView.setText(cameraTime.getWednesday().get(0).getStart_time()
                    + "-" + cameraTime.getWednesday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getThursday() == null || cameraTime.getThursday().size() == 0) {
            thursdayTimeView.setText("请选择摄像头开放时间段");
        } else {
            thursdayTimeView.setText(cameraTime.getThursday().get(0).getStart_time()
                    + "-" + cameraTime.getThursday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getFriday() == null || cameraTime.getFriday().size() == 0) {
            fridayTimeView.setText("请选择摄像头开放时间段");
        } else {
            fridayTimeView.setText(cameraTime.getFriday().get(0).getStart_time()
                    + "-" + cameraTime.getFriday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getSaturday() == null || cameraTime.getSaturday().size() == 0) {
            saturdayTimeView.setText("请选择摄像头开放时间段");
        } else {
            saturdayTimeView.setText(cameraTime.getSaturday().get(0).getStart_time()
                    + "-" + cameraTime.getSaturday().get(0).getEnd_time() + "...");
        }
        if (cameraTime.getSunday() == null || cameraTime.getSunday().size() == 0) {
            sundayTimeView.setText("请选择摄像头开放时间段");
        } else {
            sundayTimeView.setText(cameraTime.getSunday().get(0).getStart_time()
                    + "-" + cameraTime.getSunday().get(0).getEnd_time() + "...");
        }
    }

    /**
     * Mode 0 is open to all, 1 needs the class password in pwd, 2 goes through review. The mode is
     * stored every time but the password only in mode 1, so refreshData reads back the last
     * password used with mode 1.
     */
    private void showJurisdiction() {
        SharedPrefs.put(this, "juri_state", flag);
        if (flag == 1) {
            //班级密码
            jurisdictionStateText.setText("班级密码");
            SharedPrefs.put(this, "state_pass", pwd);
            // In mode 1 with an empty password the password view keeps whatever visibility it had.
            if (!"".equals(pwd)) {
                passText.setVisibility(View.VISIBLE);
                passText.setText(pwd);
            }
        } else if (flag == 0) {
            //不限
            passText.setVisibility(View.GONE);
            jurisdictionStateText.setText("不限");

        } else if (flag == 2) {
            //审核
            passText.setVisibility(View.GONE);
            jurisdictionStateText.setText("审核");

        }
    }

    /**
     * Listeners are bound on every resume; setting the same listener again just replaces the
     * earlier binding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        keepSynchroButton.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        titleLeftIcon.setOnClickListener(this);
        keepButton.setOnClickListener(this);
        jurisdictionLayout.setOnClickListener(this);
        mondayLayout.setOnClickListener(this);
        tuesdayLayout.setOnClickListener(this);
        wednesdayLayout.setOnClickListener(this);
        thursdayLayout.setOnClickListener(this);
        fridayLayout.setOnClickListener(this);
        saturdayLayout.setOnClickListener(this);
        sundayLayout.setOnClickListener(this);
    }

    /**
     * 查找控件
     */
    private void initViews() {
        mondayLayout = (RelativeLayout) findViewById(R.id.monday_layout);
        tuesdayLayout = (RelativeLayout) findViewById(R.id.tuesday_layout);
        wednesdayLayout = (RelativeLayout) findViewById(R.id.wednesday_layout);
        thursdayLayout = (RelativeLayout) findViewById(R.id.thursday_layout);
        fridayLayout = (RelativeLayout) findViewById(R.id.friday_layout);
        saturdayLayout = (RelativeLayout) findViewById(R.id.saturday_layout);
        sundayLayout = (RelativeLayout) findViewById(R.id.sunday_layout);

        sundayTimeView = (TextView) findViewById(R.id.operation_sunday_time);
        mondayTimeView = (TextView) findViewById(R.id.operation_monday_time);
        saturdayTimeView = (TextView) findViewById(R.id.operation_saturday_time);
        fridayTimeView = (TextView) findViewById(R.id.operation_friday_time);
        thursdayTimeView = (TextView) findViewById(R.id.operation_thursday_time);
        wednesdayTimeView = (TextView) findViewById(R.id.operation_wednesday_time);
        tuesdayTimeView = (TextView) findViewById(R.id.operation_tuesday_time);

        keepButton = (Button) findViewById(R.id.operation_keep);
        keepSynchroButton = (Button) findViewById(R.id.operation_keep_synchro);

        relationLayout = (RelativeLayout) findViewById(R.id.operation_relation);
        titleLeftIcon = (ImageView) findViewById(R.id.title_left);
        findViewById(R.id.title_right_choice).setVisibility(View.GONE);
        passText = (TextView) findViewById(R.id.operation_jurisdiction_pass);
        jurisdictionStateText = (TextView) findViewById(R.id.operation_jurisdiction_state);
        jurisdictionLayout = (RelativeLayout) findViewById(R.id.operation_jurisdiction);
        titleText = (TextView) findViewById(R.id.title_title);
        cameraNumView = (TextView) findViewById(R.id.operation_camera_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                this.finish();
                break;
            case R.id.operation_keep:
                // A plain save clears keepSynchro so that handler case 1 finishes the screen after
                // success.
                keepSynchro = false;
                ProgressDialogHelper.show(this);
                saveOperation();
                break;
            case R.id.operation_keep_synchro:
                // The window is dimmed behind the popup. Since this activity is passed as the
                // popup's listener, the choice returns through onConfirm or onCancel, which
                // restore the alpha.
                keepSynchro = true;
                windowParams.alpha = 0.5f;
                getWindow().setAttributes(windowParams);
                OperationPopup
                        .create(this, getWindowManager()
                                        .getDefaultDisplay().getWidth(),
                                getWindowManager().getDefaultDisplay().getHeight(),
                                this).setData(classPopList).setupListeners()
                        .setTitle("请选择您要同步时间的班级").show();
                break;
            // Days are numbered for TimeActivity from 1 for Monday through 7 for Sunday.
            case R.id.monday_layout:
                openTimeActivity(1);
                break;
            case R.id.tuesday_layout:
                openTimeActivity(2);
                break;
            case R.id.wednesday_layout:
                openTimeActivity(3);
                break;
            case R.id.thursday_layout:
                openTimeActivity(4);
                break;
            case R.id.friday_layout:
                openTimeActivity(5);
                break;
            case R.id.saturday_layout:
                openTimeActivity(6);
                break;
            case R.id.sunday_layout:
                openTimeActivity(7);
                break;
            case R.id.operation_jurisdiction:
                // Opened without extras; on return onRestart rereads the mode and password from
                // SharedPrefs.
                startActivity(new Intent(this, JurisdictionActivity.class));

                break;
            case R.id.operation_relation:
                Intent relationIntent = new Intent(this, RelationActivity.class);
                relationIntent.putExtra("schoolId", schoolId);
                startActivity(relationIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 打开时间设置activity
     *
     * @param weekday 哪一个星期
     */
    private void openTimeActivity(int weekday) {
        // cameraNumber is still 0 before the setup has loaded and when the class has only the
        // placeholder camera.
        Intent intent = new Intent(this, TimeActivity.class);
        intent.putExtra("week", weekday);
        intent.putExtra("cameraNumber", cameraNumber);
        startActivity(intent);
    }

    /**
     * 复制班级时间表到指定班级
     *
     * @param jsonObject json对象
     */
    private void copyTimes(JSONObject jsonObject) {
        // This result goes to syncCallback, which posts codes 2, -3 and -2. The class save itself
        // goes to saveCallback.
        OkHttpUtils
                .postString()
                .url(ApiConfig.copyTimesUrl)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonObject.toString())
                .tag("OperationKeep")
                .build()
                .execute(syncCallback);
    }

    /**
     * 保存班级设置(保存数据至服务器)
     */
    private void saveOperation() {
        try {
            // Nothing is sent without a class id or name; the dialog the caller opened is closed
            // here instead.
            if (classId == -1 || className == null) {
                ProgressDialogHelper.dialog.dismiss();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();

            jsonObject.put("classId", classId);
            jsonObject.put("className", className);
            // The mode goes out as a string in every branch; a password is added only in mode 1
            // and only when it is not the empty string.
            if (flag == 1) {
                jsonObject.put("flag", String.valueOf(flag));
                if (!"".equals(pwd)) {
                    jsonObject.put("pwd", pwd);
                }
            } else if (flag == 0) {
                jsonObject.put("flag", String.valueOf(flag));
            } else {
                jsonObject.put("flag", String.valueOf(flag));
            }

            // Every camera gets the same schedule: three cameras give three entries with identical
            // openTimes, and the placeholder with a null id still yields one entry. If the setup
            // never loaded, the list and the array are empty.
            for (int i = 0; i < cameraList.size(); i++) {
                JSONObject newJsonObject = new JSONObject();
                newJsonObject.put("cameraId", cameraList.get(i).getCameraId());
                // Without a loaded or edited schedule the default schedule JSON from
                // ScheduleJsonBuilder is sent instead.
                if (cameraTime != null) {
                    newJsonObject.put("openTimes", ScheduleJsonBuilder.toJson(cameraTime));
                } else {// 默认时间json
                    newJsonObject.put("openTimes", ScheduleJsonBuilder.defaultTimesJson());
                }
                array.put(newJsonObject);
            }

            jsonObject.put("cameraList", array);
            Log.e("OperationActivity", jsonObject.toString());

            OkHttpUtils
                    .postString()
                    .url(ApiConfig.saveClassSetupUrl)
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(saveCallback);
        } catch (Exception e) {
            // A JSON error posts code 0, which closes the dialog and reapplies the last loaded
            // setup rather than showing a save failure.
            handler.sendEmptyMessage(0);
            e.printStackTrace();
        }
    }


    /**
     * 同步时间表的服务器回调
     */
    StringCallback syncCallback = new StringCallback() {
        // Maps the copy reply to handler codes: 2 when state is 1, -3 carrying the server's msg
        // text for any other state, and -2 for a network error, a null reply or a reply that fails
        // to parse.
        @Override
        public void onError(Call call, Exception e, int id) {
            handler.sendEmptyMessage(-2);
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                if (response != null) {
                    JSONObject resultObject = new JSONObject(response);
                    if (resultObject.getInt("state") == 1) {
                        handler.sendEmptyMessage(2);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = resultObject.getString("msg");
                        msg.what = -3;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(-2);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(-2);
                e.printStackTrace();
            }
        }
    };

    /**
     * 保存班级设置的服务器回调
     */
    StringCallback saveCallback = new StringCallback() {
        // Maps the save reply to handler codes: 1 when state is 1, and -1 for any other state, a
        // network error, a null reply or a parse failure.
        @Override
        public void onError(Call call, Exception e, int id) {
            handler.sendEmptyMessage(-1);
            Log.e("OperationActivity", e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e("OperationActivity", response.toString());
            try {
                if (response != null) {
                    JSONObject resultObject = new JSONObject(response);
                    if (resultObject.getInt("state") == 1) {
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

    /**
     * Codes: 0 setup answered, 1 save succeeded, -1 save failed, 2 copy succeeded, -2 copy failed,
     * -3 copy refused with the server's message. Every case closes the shared dialog, so during a
     * sync the first of the two replies closes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case -3:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(OperationActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(OperationActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    ProgressDialogHelper.dialog.dismiss();
                    // The copy request is sent with the tag "OperationKeep", so a failed save also
                    // cancels a copy that is still pending.
                    OkHttpUtils.getInstance().cancelTag("OperationKeep");
                    Toast.makeText(OperationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    ProgressDialogHelper.dialog.dismiss();
                    // The loaded values are applied only for a parsed reply whose state is 1.
                    if (operationSetup != null && operationSetup.getState() == 1) {
                        cameraList.clear();
                        // The reply's inner camera holder also carries the mode and password read
                        // below. A class without cameras gets one placeholder with a null id and
                        // the default schedule, so the schedule parse still yields times and a
                        // save still sends one entry.
                        if (operationSetup.getCameraList().getCameraList().size() != 0) {
                            cameraList.addAll(operationSetup.getCameraList().getCameraList());
                            cameraNumber = cameraList.size();
                        } else {
                            // 如果没有摄像头,加一个空摄像头对象
                            cameraList.add(new Camera(null, null, ScheduleJsonBuilder.defaultTimesJson()));
                            cameraNumber = 0;
                        }

                        cameraNumView.setText(String.valueOf(cameraNumber));

                        // The server's mode and password replace those from the intent and are
                        // stored again through showJurisdiction.
                        flag = Integer.parseInt(operationSetup.getCameraList().getFlag());
                        pwd = operationSetup.getCameraList().getPwd();
                        showJurisdiction();
                        //如果列表不为空，获取时间表数据
                        if (cameraList.size() != 0 && cameraList.get(0).getOpenTimes() != null && cameraList.get(0).getOpenTimes() != "") {
                            // Only the first camera's openTimes is read; the screen edits one
                            // schedule, which saveOperation applies to every camera.
                            cameraTime = GsonHelper.getInstance().fromJson(cameraList.get(0).getOpenTimes(), CameraTime.class);
                            if (cameraTime != null) {
                                showTimes();
                            }
                        }
                    } else {
                        Toast.makeText(OperationActivity.this, "获取设置失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(OperationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // During a sync a successful save leaves the screen open; case 2 closes it
                    // when the copy succeeds.
                    if (!keepSynchro) {
                        OperationActivity.this.finish();
                    }
                    break;
                case 2:
                    ProgressDialogHelper.dialog.dismiss();
                    Toast.makeText(OperationActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                    // The screen closes on copy success whether or not the save reply has arrived.
                    OperationActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Called by the sync popup with its list of classes. It restores the window, builds a copy
     * payload of the current schedule plus the selected class ids, then starts the save and the
     * copy.
     */
    @Override
    public void onConfirm(List<OperationPop> list) {
        buildClassPopList();
        ProgressDialogHelper.show(this);
        try {
            windowParams.alpha = 1.0f;
            getWindow().setAttributes(windowParams);
            JSONObject copyTimeObject = new JSONObject();
            copyTimeObject.put("openTimes", ScheduleJsonBuilder.toJson(cameraTime));
            JSONArray array = new JSONArray();
            // Example: if the classes with ids 12 and 15 are selected, classIds becomes [12,15].
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    array.put(list.get(i).getClassId());
                }
            }
            copyTimeObject.put("classIds", array);
            Log.e("OperationActivity", copyTimeObject.toString());
            // Both requests are sent back to back without waiting for each other; keepSynchro was
            // set on click, so only copy success finishes the screen.
            saveOperation();
            copyTimes(copyTimeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the window and rebuilds the popup entries with nothing selected, ready for the next
     * time the popup opens.
     */
    @Override
    public void onCancel() {
        buildClassPopList();
        windowParams.alpha = 1.0f;
        getWindow().setAttributes(windowParams);
    }
}
