/*
 * Shows one parent record passed in the intent under "parent" and offers actions on it: enable,
 * disable, leaving, changing the class, and calling the parent's phone. Each start fills the
 * header from that record, then requests the expiry date and the first page of orders. Pulling up
 * at the end of the list loads the next page. Network callbacks never touch views: they post
 * message codes to handler, which redraws. pendingAction records which action is open until
 * handler's case 2 applies it or case -2 drops it.
 */
package com.nordevan.dean.Activity;

import okhttp3.Call;
import okhttp3.MediaType;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.ExpireTime;
import com.nordevan.dean.Bean.Order;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Bean.ParentOrderData;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.OrderAdapter;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;
import com.nordevan.dean.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView nameView;
    private ImageView iconView;
    private TextView classView;
    private TextView statusView;
    private TextView expireView;
    private TextView phoneView;
    private Button enableButton;
    private Button disableButton;
    private Button leavingButton;
    private Button setClassButton;
    private PullToRefreshListView listView;
    private int groupPosition;
    private int childPosition;
    private OrderAdapter adapter;
    private Parent parent;
    /**
     * Orders collected over all loaded pages. The same list instance is handed to the adapter, so
     * it is cleared and appended in place and then redrawn by message 0.
     */
    private List<Order> orders;
    /**
     * Next page number to request. loadParent sets it back to 1, and it only advances after a
     * successful order reply, so a failed load asks for the same page again.
     */
    private long page = 1;
    private ImageView emptyView;
    // -1: none, 0: leaving, 1: enable, 2: disable, 3: set class
    private int pendingAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        initViews();
        // The list must exist before onStart runs, because loadParent clears it and message 0
        // reads it.
        initOrders();
    }

    private void initOrders() {
        orders = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so the intent is read again and the
        // expiry and the first page of orders are requested again each time the screen becomes
        // visible.
        loadParent();
    }

    /**
     * 加载Parent数据
     */
    private void loadParent() {
        Intent intent = getIntent();
        // Case 2 writes status changes back into this same intent extra, so the record read here
        // reflects them on later starts.
        parent = (Parent) intent.getSerializableExtra("parent");
        childPosition = intent.getIntExtra("childPosition", -1);
        groupPosition = intent.getIntExtra("groupPosition", -1);
        Log.e("ParentActivity", String.valueOf(parent));
        if (parent != null) {
            if (parent.getChildName() != null) {
                nameView.setText(parent.getChildName());
                titleView.setText(parent.getChildName() + parent.getRelation());
            }
            if (parent.getClassName() != null) {
                classView.setText(parent.getClassName());
            }
            if (parent.getMobile() != null) {
                phoneView.setText(parent.getMobile());
            }
            // Status 1 and 2 have their own text and drawable, and any other value falls to the
            // third pair.
            if (parent.getStatus() == 1) {
                statusView.setText("已启用");
                statusView.setBackground(getResources().getDrawable(R.drawable.parent_state));
            } else if (parent.getStatus() == 2) {
                statusView.setText("已停用");
                statusView.setBackground(getResources().getDrawable(R.drawable.img_parent_disable));
            } else {
                statusView.setText("申请中");
                statusView.setBackground(getResources().getDrawable(R.drawable.img_apply));
            }
            if (parent.getPicUrl() != null) {
                ImageLoader.getInstance().displayImage(parent.getPicUrl(), iconView);
            }
            // Resetting before the requests makes every start begin again at page 1. Without the
            // clear, each restart would append page 1 a second time.
            page = 1;
            orders.clear();
            // The expiry value reaches expireView only through message 1, either as the reply's
            // text or as the failure text from showLoadFailed.
            OkHttpUtils.post().url(ApiConfig.parentExpireUrl)
                    .addParams("schoolId", String.valueOf(parent.getSchoolId()))
                    .addParams("parentId", String.valueOf(parent.getParentId()))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showLoadFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        ExpireTime expire = GsonHelper.getInstance().fromJson(
                                response, ExpireTime.class);
                        // Shows a value only when the reply parses and its state is 1. A null
                        // parse or any other state shows the failure text instead.
                        if ((expire != null) && (expire.getState() == 1)) {
                            Message message = Message.obtain();
                            message.what = 1;
                            // This one literal value is shown as it arrives. Every other value
                            // goes through TimeUtils.formatDate before display.
                            if ("欠费".equals(expire.getExpireTime())) {
                                message.obj = expire.getExpireTime();
                            } else {
                                message.obj = TimeUtils.getInstance().formatDate(expire.getExpireTime());
                            }
                            handler.sendMessage(message);
                        } else {
                            showLoadFailed();
                        }
                    } else {
                        showLoadFailed();
                    }
                }
            });
            // The orders request runs alongside the expiry request, and the two replies are
            // handled independently of each other.
            loadOrders();
        }
        // Sent even when parent is null. Because orders was just cleared, message 0 closes the
        // progress dialog and shows the empty graph until the orders reply redraws the list.
        handler.sendEmptyMessage(0);
    }

    /**
     * Reuses message 1 with a fixed failure text, so the expiry field shows something after a
     * failed expiry request.
     */
    private void showLoadFailed() {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = "获取失败";
        handler.sendMessage(message);
    }

    /**
     * Two orders per page. For example, page 1 returns the first two orders and page becomes 2,
     * and the next pull-up asks for orders three and four, which are appended.
     */
    private void loadOrders() {
        OkHttpUtils.post().url(ApiConfig.orderUrl)
                .addParams("schoolId", String.valueOf(parent.getSchoolId()))
                .addParams("parentId", String.valueOf(parent.getParentId()))
                .addParams("page", String.valueOf(page))
                .addParams("pageSize", String.valueOf(2)).build().execute(orderCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached here, so the listeners are set again on every resume. Each call replaces the
        // listener with the same object.
        bindListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from ClassListActivity after a class change,
        // applies the open pendingAction. When nothing is open, as after coming back from a phone
        // call, case 2 ignores it. The message is queued, so it is handled after this lifecycle
        // callback returns.
        handler.sendEmptyMessage(2);
    }

    private void bindListeners() {
        listView.setOnRefreshListener(refreshListener);
        backButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        disableButton.setOnClickListener(this);
        leavingButton.setOnClickListener(this);
        setClassButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }


    /**
     * 初始化views
     */
    private void initViews() {
        emptyView = (ImageView) findViewById(R.id.parent_empty_graph);
        classView = (TextView) findViewById(R.id.parent_class);
        statusView = (TextView) findViewById(R.id.examine_status);
        expireView = (TextView) findViewById(R.id.parent_expire_time);
        phoneView = (TextView) findViewById(R.id.parent_phone);
        nameView = (TextView) findViewById(R.id.parent_name);
        iconView = (ImageView) findViewById(R.id.parent_icon);
        listView = (PullToRefreshListView) findViewById(R.id.class_manage_lv);
        // Only the pull-up gesture at the end of the list is enabled, which reaches
        // onPullUpToRefresh. The pull-down handler is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Stops the user from scrolling the list while a page load is in progress.
        listView.setScrollingWhileRefreshingEnabled(false);
        titleView = (TextView) findViewById(R.id.parent_title);
        backButton = (ImageView) findViewById(R.id.parent_back);
        setClassButton = (Button) findViewById(R.id.parent_set_class);
        leavingButton = (Button) findViewById(R.id.parent_leaving);
        disableButton = (Button) findViewById(R.id.parent_disable);
        enableButton = (Button) findViewById(R.id.parent_enable);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_back:
                finish();
                break;
            case R.id.parent_set_class:
                try {
                    // No callback answers this action. Instead, message 2 from onRestart reads the
                    // chosen class from the "transferClass" preference.
                    pendingAction = 3;
                    Intent setClassIntent = new Intent(this, ClassListActivity.class);
                    // Has the same shape as the action bodies (schoolId plus a one-element
                    // parentList) but no action key. It is passed as a string together with the
                    // current classId.
                    JSONObject setClassObject = new JSONObject();
                    setClassObject.put("schoolId", parent.getSchoolId());
                    JSONArray parentArray = new JSONArray();
                    parentArray.put(0, parent.getParentId());
                    setClassObject.put("parentList", parentArray);
                    setClassIntent.putExtra("uploadData", setClassObject.toString());
                    setClassIntent.putExtra("classId", parent.getClassId());
                    startActivity(setClassIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.parent_disable:
                try {
                    // The body's action value equals the pendingAction code. A successful reply
                    // leads case 2 to set status 2 on parent and in the view.
                    pendingAction = 2;
                    JSONObject disableObject = new JSONObject();
                    disableObject.put("schoolId", parent.getSchoolId());
                    disableObject.put("action", 2);
                    JSONArray disableArray = new JSONArray();
                    disableArray.put(0, parent.getParentId());
                    disableObject.put("parentList", disableArray);
                    submitAction(disableObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.parent_enable:
                try {
                    pendingAction = 1;
                    JSONObject enabledObject = new JSONObject();
                    enabledObject.put("schoolId", parent.getSchoolId());
                    enabledObject.put("action", 1);
                    JSONArray enabledArray = new JSONArray();
                    enabledArray.put(0, parent.getParentId());
                    enabledObject.put("parentList", enabledArray);
                    submitAction(enabledObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.parent_leaving:
                try {
                    // On success, case 2 finishes this activity instead of updating any view.
                    pendingAction = 0;
                    JSONObject leavingObject = new JSONObject();
                    leavingObject.put("schoolId", parent.getSchoolId());
                    leavingObject.put("action", 0);
                    JSONArray parentArray = new JSONArray();
                    parentArray.put(0, parent.getParentId());
                    leavingObject.put("parentList", parentArray);
                    submitAction(leavingObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.parent_phone:
                // The number comes from the text currently shown in phoneView, which loadParent
                // fills from the parent's mobile. ACTION_CALL places the call directly and needs
                // the CALL_PHONE permission. The negative button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确认拨打电话吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneView.getText().toString()));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * 执行行为
     */
    private void submitAction(String data) {
        Log.e("ParentActivity", data);
        // Unlike the form-parameter requests above, the action body is sent as a raw JSON string
        // with a JSON media type.
        OkHttpUtils.postString().url(ApiConfig.parentActionUrl)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data)
                .build()
                .execute(actionCallback);

    }

    /**
     * Both paths send message 0, so the refresh indicator and the progress dialog end even when
     * the request fails.
     */
    StringCallback orderCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i("ParentActivity", "交费" + e.toString());
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e("ParentActivity", response);
            if (response != null) {
                ParentOrderData orderData = GsonHelper.getInstance().fromJson(response, ParentOrderData.class);
                // Only a parsed reply with state 1 and a non-null list advances page and appends.
                // A failed or empty reply leaves page unchanged, so the next pull-up retries the
                // same page.
                if ((orderData != null) && (orderData.getState() == 1) && (orderData.getOrderList() != null)) {
                    page++;
                    orders.addAll(orderData.getOrderList());
                }
            }
            handler.sendEmptyMessage(0);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 redraws the orders, 1 sets the expiry text from obj, 2 applies
            // pendingAction, and -2 shows the failure toast. 2 and -2 both end pendingAction.
            switch (msg.what) {
                case 0:
                    // Closes the shared dialog opened by a pull-up. loadParent also sends this
                    // message when this screen did not open a dialog.
                    ProgressDialogHelper.dialog.dismiss();
                    listView.onRefreshComplete();
                    // An empty list swaps the list view out for the empty graph, and any orders
                    // swap them back.
                    if ((orders == null) || (orders.size() == 0)) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter is created on the first non-empty draw. Later draws reuse it
                        // with the same list and only notify it of changes.
                        if (adapter != null) {
                            adapter.setOrders(orders);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new OrderAdapter(ParentActivity.this);
                            adapter.setOrders(orders);
                            listView.setAdapter(adapter);
                        }
                    }
                    break;
                case -2:
                    // Clearing here stops a later onRestart from applying an action whose request
                    // failed.
                    pendingAction = -1;
                    Toast.makeText(ParentActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    expireView.setText((String) msg.obj);
                    break;
                case 2:
                    // Case 2 comes both from a successful action reply and from onRestart, so it
                    // applies the pendingAction still open, once. A value of -1 means nothing is
                    // open, and the message is ignored.
                    if (pendingAction == -1) {
                        return;
                    } else if (pendingAction == 0) {
                        finish();
                    } else if (pendingAction == 1) {
                        // These texts and drawables repeat the status mapping in loadParent and
                        // must be kept in step with it. The new status goes into the intent's
                        // parent, which loadParent reads on later starts.
                        parent.setStatus(1);
                        getIntent().putExtra("parent", parent);
                        statusView.setText("已启用");
                        statusView.setBackground(getResources().getDrawable(R.drawable.parent_state));
                        Toast.makeText(ParentActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    } else if (pendingAction == 2) {
                        parent.setStatus(2);
                        getIntent().putExtra("parent", parent);
                        statusView.setText("已停用");
                        statusView.setBackground(getResources().getDrawable(R.drawable.img_parent_disable));
                        Toast.makeText(ParentActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    } else if (pendingAction == 3) {
                        // The default is -1L and the value is cast to Long. A value of -1 leaves
                        // classView unchanged, and pendingAction is still cleared below.
                        long classId = (Long) SharedPrefs.get(getApplicationContext(),
                                "transferClass",
                                -1L);
                        if (classId != -1) {
                            classView.setText(ClassLookup.getInstance().getClassName(classId));
                            Toast.makeText(ParentActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                    pendingAction = -1;
                    break;
            }
        }
    };

    /**
     * Only onPullUpToRefresh does work, matching the PULL_FROM_END mode set in initViews.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The dialog is dismissed by message 0, which orderCallback sends on success and on
            // failure alike.
            ProgressDialogHelper.show(ParentActivity.this);
            loadOrders();
        }
    };

    /**
     * A reply with state 1 sends message 2. Any other state, a missing state key, or an
     * unparseable body sends -2. A null body sends nothing, so pendingAction stays open until a
     * later message 2 or -2.
     */
    StringCallback actionCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i("ParentActivity", e.toString());
            handler.sendEmptyMessage(-2);
        }

        @Override
        public void onResponse(String response, int id) {
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt throws when the key is absent or not numeric, and the catch below
                    // turns that into message -2.
                    if (object.getInt("state") == 1) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-2);
                    e.printStackTrace();
                }

            }
        }
    };
}
