/*
 * Lets the user edit the start and end time slots of one weekday, then save them for that day or
 * copy them to several chosen weekdays. initData takes copies of the stored slots from
 * ScheduleUtil, and every list refresh, toast and finish goes through the handler as message 1 to
 * 4. A new slot is built by two chained time pickers, start then end, and validateTimeRange then
 * keeps it or drops it. A long press opens a delete dialog; syncing opens a popup of seven weekday
 * entries whose choices come back through onConfirm.
 */
package com.nordevan.dean.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.Bean.Times;
import com.nordevan.dean.Caller.TimeListener;
import com.nordevan.dean.Caller.TimePickerListener;
import com.nordevan.dean.Caller.onPopupListener;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.TimeAdapter;
import com.nordevan.dean.service.ScheduleUtil;
import com.nordevan.dean.util.ConfirmDialog;
import com.nordevan.dean.util.OperationPopup;
import com.nordevan.dean.util.TimePickerHelper;
import com.nordevan.dean.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeActivity extends BaseActivity implements View.OnClickListener, TimeListener, onPopupListener, ConfirmDialog.ConfirmListener {
    private String tag="TimeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        initViews();
        initData();

    }

    /**
     * Builds the seven-entry weekday list for the sync popup and loads the slots before the first
     * list refresh.
     */
    private void initData() {
        times=new ArrayList<>();
        Intent intent =getIntent();
        // With no "week" extra the screen edits weekday 1.
        week=intent.getIntExtra("week",1);
        // A missing extra gives -1, so no stored slots are loaded and the list starts empty.
        cameraNumber=intent.getIntExtra("cameraNumber",-1);
        operationPops=new ArrayList<>();
        // Entries go in weekday order 1 to 7, with only the edited day preselected; for week=3 the
        // third entry is selected. onConfirm relies on this order.
        for (int i=1;i<8;i++){
            if (i==week){
                operationPops.add(new OperationPop(ScheduleUtil.weekdayName(i),i,true));
            }else {
                operationPops.add(new OperationPop(ScheduleUtil.weekdayName(i),i,false));
            }
        }
        operationDialog = new ConfirmDialog(TimeActivity.this,R.style.MyDialogStyle);
        times.clear();
        // Copies of the day's slots, so changes are kept only by saving or syncing.
        if (cameraNumber>0){
            for (Times t : ScheduleUtil.getWeekdayTimes(week)){
                times.add(new Times(t.getStart_time(), t.getEnd_time()));
            }
        }
        // The first message 1 creates the adapter, because adapter is still null at this point.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; setting the listener again replaces the earlier one.
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    private ListView listView;
    private void initViews() {
        listView = (ListView) findViewById(R.id.time_lv);
        findViewById(R.id.time_keep).setOnClickListener(this);
        findViewById(R.id.time_keep_synchro).setOnClickListener(this);
        findViewById(R.id.add_time).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.title_right_choice).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_title)).setText("时间段");
    }
    private List<Times> times;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.add_time:
                // With no slots yet, a "请选择" placeholder is added and shown, and no picker opens.
                if (times != null && times.size() != 0) {
                    // Only the last slot is checked: if it already covers 07:00 to 18:00, no new
                    // slot is allowed.
                    if ("07:00".equals(times.get(times.size() - 1).getStart_time())&& "18:00".equals(times.get(times.size() - 1).getEnd_time()) ){
                        showToast("请先修改，已全天播放");
                    }else if (times.get(times.size() - 1).getStart_time() == null || "请选择".equals(times.get(times.size() - 1).getStart_time()) || times.get(times.size() - 1).getEnd_time() == null || "请选择".equals(times.get(times.size() - 1).getEnd_time())) {
                        showToast("请先填好上一个");
                    }else {
                        // The placeholder is appended first so both picker callbacks can reach it
                        // as the last element. It stays hidden until validateTimeRange refreshes
                        // the list.
                        times.add(new Times("请选择", "请选择"));
                        showToast("请选择开始时间");
                        TimePickerHelper.getInstance().setListener(new TimePickerListener() {
                            @Override
                            public void onConfirm(String time, int hour, int minute) {
                                showToast("请选择结束时间");
                                times.get(times.size() - 1).setStart_time(time);
                                // The end picker opens at the chosen start hour and minute; the
                                // start picker opens at 7:00.
                                TimePickerHelper.getInstance().setListener(new TimePickerListener() {
                                    @Override
                                    public void onConfirm(String time, int hour, int minute) {
                                        times.get(times.size() - 1).setEnd_time(time);
                                        validateTimeRange(times.size() - 1);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancelling either picker removes the placeholder again,
                                        // so no half-filled slot is left behind.
                                        times.remove(times.size() - 1);
                                    }
                                }).show(TimeActivity.this, hour, minute);
                            }

                            @Override
                            public void onCancel() {
                                times.remove(times.size() - 1);
                            }
                        }).show(TimeActivity.this, 7, 0);
                    }
                }else {
                    times.add(new Times("请选择", "请选择"));
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.time_keep_synchro:
                saveTimes(true);
                break;
            case R.id.time_keep:
                saveTimes(false);
                break;
        }
    }
    /**
     * Does nothing when the list is empty. Otherwise every slot must be complete: a direct save
     * writes this weekday and finishes, and a sync opens the weekday popup.
     */
    private void saveTimes(boolean synchro) {
        if (times != null && times.size() != 0) {
            int unfilledCount = 0;
            // Counts slots in the adapter's list that still hold the "请选择" placeholder in either
            // field.
            for (int i = 0; i < adapter.getTimes().size(); i++) {
                Times time = adapter.getTimes().get(i);
                if ("请选择".equals(time.getStart_time()) || "请选择".equals(time.getEnd_time())) {
                    unfilledCount++;
                }
            }
            if (unfilledCount != 0) {
                showToast("请填写所有时间段");
            } else {
                if (synchro){
                    // Dims the window while the popup is open; onConfirm and onCancel restore it
                    // with resetWindow.
                    ScheduleUtil.dimWindow(this);
                    // The popup gets the display's full width and height and reports back through
                    // this activity's onConfirm and onCancel.
                    OperationPopup.create(this,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight(),this).setData(operationPops)
                            .setupListeners().setTitle("请选择您要同步时间").show();
                }else {
                    ScheduleUtil.setWeekdayTimes(week,adapter.getTimes());
                    handler.sendEmptyMessage(4);
                }
            }
        }
    }
    /**
     * Created with the activity, so messages are handled on the thread that built it. 1 refreshes
     * the list, 2 shows msg.obj as a toast, 3 and 4 show success and close the screen.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The adapter is built lazily on the first refresh; later refreshes pass the
                    // list again and notify it.
                    if (adapter==null){
                        adapter=new TimeAdapter(TimeActivity.this,TimeActivity.this);
                        adapter.setTimes(times);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.setTimes(times);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    Toast.makeText(TimeActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(TimeActivity.this,"同步成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 4:
                    Toast.makeText(TimeActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
    /**
     * Toasts go through message 2, so they show after any messages already queued.
     */
    private void showToast(String msg) {
        Message message=Message.obtain();
        message.what=2;
        message.obj=msg;
        TimeActivity.this.handler.sendMessage(message);
    }
    @Override
    public void onResult(String content) {
        showToast(content
        );
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the adapter means a later message 1 would build a new one.
        adapter=null;
    }

    private TimeAdapter adapter;
    private int week;
    /**
     * Keeps the slot at position only if compareTime(end, start) is positive and checkConflict
     * returns 1, then refreshes the list. Otherwise it removes the slot and shows why.
     */
    private void validateTimeRange(int position) {
        boolean validate=TimeUtils.getInstance().compareTime(times.get(position).getEnd_time(),times.get(position).getStart_time())>0;
        if (validate){
            // Status -2 means an overlap with another slot; any other status except 1 is reported
            // as outside 7:00 to 18:00.
            int status=TimeUtils.getInstance().checkConflict(times.get(position).getStart_time(),times.get(position).getEnd_time(),times,position);
            if (status==1){
                TimeActivity.this.handler.sendEmptyMessage(1);
            }else if (status==-2){
                times.remove(position);
                showToast("不能在其他时间段内");
            }else {
                times.remove(position);
                showToast("请选择7:00-18:00之间");
            }
        }else {
            times.remove(position);
            showToast("结束时间不能小于开始时间");
        }
    }

    private int selectedPosition;
    /**
     * Remembers the pressed row for onDelete and shows the delete dialog just above that row.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition=position;
            // 获取到底部弹出菜单的弹出样式
            int[] location = new int[2];
            view.getLocationOnScreen(location);// 获取点击条目的坐标位置
            // 获取屏幕显示相关的信息，包含屏幕高度，宽度等
            DisplayMetrics dm = new DisplayMetrics();
            Display d = getWindowManager().getDefaultDisplay();
            d.getMetrics(dm);
            // 获取窗口对象上的Layoutparams：WindowManager.LayoutParams
            WindowManager.LayoutParams lp = operationDialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;

            // With bottom gravity, y is the offset from the screen bottom. Height 1920 and a row
            // top of 600 give y=1320, so the dialog's bottom edge meets the row's top.
            lp.y = d.getHeight() - location[1];
            operationDialog.getWindow().setAttributes(lp);

            operationDialog.setCanceledOnTouchOutside(true);
            operationDialog.show();
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };
    private int cameraNumber;
    private ConfirmDialog operationDialog;
    private List<OperationPop> operationPops;
    /**
     * Deletes the row recorded by the last long press, closes the dialog and refreshes the list.
     */
    @Override
    public void onDelete() {
        times.remove(selectedPosition);
        operationDialog.dismiss();
        handler.sendEmptyMessage(1);
    }

    /**
     * Index i maps to weekday i+1 because operationPops was built for days 1 to 7 in order, and
     * each selected day gets the adapter's current slots.
     */
    @Override
    public void onConfirm(List<OperationPop> list) {
        for (int i=0;i<list.size();i++){
            if (list.get(i).isSelected()){
                ScheduleUtil.setWeekdayTimes(i+1,adapter.getTimes());
            }
            // The success message, which also closes the screen, is sent once after the last
            // entry.
            if (i==list.size()-1){
                handler.sendEmptyMessage(3);
            }
        }
        ScheduleUtil.resetWindow(this);
    }

    /**
     * Only restores the window dimmed before the sync popup opened.
     */
    @Override
    public void onCancel() {
        ScheduleUtil.resetWindow(this);
    }
}
