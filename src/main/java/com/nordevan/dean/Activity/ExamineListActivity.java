/*
 * Lists parents awaiting approval for the school in the "schoolId" extra, lets the user select
 * some or all of them, and posts an approve (checkStatus 1) or refuse (checkStatus 0) decision for
 * the selected ones. Pages are fetched with OkHttpUtils into parentList through requestCallback.
 * Every UI change goes through handler messages: 0 redraws the list, 1 removes submitted parents
 * after a success, and -1 and -2 show toasts. A row tap opens ExamineActivity and stores the row
 * index in "examine_position"; on restart, the "selectState" written there is applied back to that
 * row. Both preferences are reset to their defaults in onDestroy.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.ExamineList;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Caller.SelectedListener;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.ExamineAdapter;
import com.nordevan.dean.service.ParentHelper;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamineListActivity extends BaseActivity implements View.OnClickListener,SelectedListener {
    private ImageView leftButton;
    private TextView titleView;

    private ExamineAdapter adapter;

    private CheckBox selectAllCheckBox;
    private RelativeLayout selectRelativeLayout;
    private ListView listView;
    private Button agreeButton;
    private Button refuseButton;
    private ImageView emptyImageView;

    private PullToRefreshListView refreshListView;

    private String logTag = "ExamineListActivity";

    /**
     * All parents loaded so far, across pages; requestCallback appends to it, and handler message
     * 0 hands it to the adapter.
     */
    private List<Parent> parentList;
    private long schoolId;
    /**
     * Parents sent in the last submission; on success, message 1 removes each of them from
     * parentList by parent id.
     */
    private List<Parent> selectedList;
    /**
     * Paging cursor: -1 means the first page. After each redraw it becomes the id of the last
     * loaded parent, and later requests send it as "nextParentId".
     */
    private long nextParentId=-1;
    /**
     * Decision sent with a submission: 1 approves, 0 refuses, and it stays -1 until a button is
     * pressed.
     */
    private int checkStatus = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine_list);
        // The dialog opened here is dismissed by handler message 0. Every outcome of the first
        // load sends that message, including a missing school id or a failed request.
        ProgressDialogHelper.show(this);
        initViews();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when returning from ExamineActivity, so the selection made there is
        // applied before this screen shows again.
        restoreSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListeners();
    }


    private void setListeners() {
        selectAllCheckBox.setOnClickListener(this);
        selectRelativeLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        refreshListView.setOnRefreshListener(refreshListener);

        listView.setOnItemClickListener(itemClickListener);
    }



    //恢复按钮状态
    private void restoreSelection(){
        // Index stored by the item click listener; -1 means no row was opened.
        int position = (int) SharedPrefs.get(this,"examine_position",-1);

        if(parentList==null || parentList.size() == 0 || position==-1) return;

        boolean state = (boolean) SharedPrefs.get(this,"selectState",false);

        // A position beyond the current list is ignored, e.g. index 5 when only 3 parents remain
        // after a submission.
        if(position<parentList.size()){
            parentList.get(position).setSelected(state);
            // The flag is set on both the activity's list and the adapter's list, then redrawn
            // through message 0.
            adapter.getParents().get(position).setSelected(state);
            handler.sendEmptyMessage(0);
        }
    }

    private void initData() {
        parentList = new ArrayList<Parent>();
        selectedList = new ArrayList<>();

        // Defaults to -1 when the extra is absent, which loadList treats as nothing to load.
        schoolId = getIntent().getLongExtra("schoolId",-1);

        loadList();
    }

    private void loadList() {
        // Without a school id no request is made; the empty list is shown.
        if(schoolId==-1){
            handler.sendEmptyMessage(0);
            return;
        }

        // First page: only schoolId is sent; later pages also send the cursor.
        if(nextParentId==-1){
            OkHttpUtils.post().url(ApiConfig.checkListUrl)
                    .addParams("schoolId",String.valueOf(schoolId))
                    .build().execute(requestCallback);
        }
        else{
            OkHttpUtils.post().url(ApiConfig.checkListUrl)
                    .addParams("schoolId",String.valueOf(schoolId))
                    .addParams("nextParentId",String.valueOf(nextParentId))
                    .build().execute(requestCallback);
        }
    }

    private void initViews() {
        emptyImageView = (ImageView)findViewById(R.id.exmian_list_empty_graph);
        agreeButton = (Button) findViewById(R.id.exmaine_list_agree);
        refuseButton = (Button) findViewById(R.id.examine_list_refuse);
        selectRelativeLayout = (RelativeLayout) findViewById(R.id.exmine_select_rl);
        selectAllCheckBox = (CheckBox) findViewById(R.id.examine_list_cb);
        findViewById(R.id.title_right_choice).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_title);
        titleView.setText("审核列表");
        leftButton = (ImageView) findViewById(R.id.title_left);
        refreshListView = (PullToRefreshListView) findViewById(R.id.examine_list_plv);
        listView = refreshListView.getRefreshableView();
        // Only pulling from the bottom is enabled, which matches the empty pull-down handler: the
        // list grows page by page and never reloads from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the hand-off between this screen and ExamineActivity, so a later instance does
        // not restore a stale row.
        SharedPrefs.put(this,"selectState",false);
        SharedPrefs.put(this,"examine_position",-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exmine_select_rl:
                toggleSelectAll();
                break;
            case R.id.examine_list_cb:
                // The box has already toggled itself; undone so toggleSelectAll acts once.
                selectAllCheckBox.toggle();
                toggleSelectAll();
                break;
            case R.id.exmaine_list_agree:
                try{
                    // Uses the adapter's list once it exists, and parentList before the first
                    // redraw.
                    List<Parent> parents = adapter != null ? adapter.getParents() : parentList;
                    if(parents.size() == 0){
                        handler.sendEmptyMessage(-2);
                        return;
                    }

                    checkStatus =1;

                    if(parents==null || parents.size() == 0 || schoolId == -1) return;

                    // Cleared so that message 1 removes only the parents of this submission.
                    selectedList.clear();

                    // Request body, e.g.
                    // {"checkStatus":1,"checkList":[{"classId":7,"parentId":42}],"schoolId":3}.
                    // Unselected parents are left out, so checkList can be empty.
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for(int i=0;i<parents.size();i++){
                        if(parents.get(i).isSelected()){
                            Log.e(logTag,parents.get(i).getNick());
                            selectedList.add(parents.get(i));
                            JSONObject json = new JSONObject();
                            json.put("classId",parents.get(i).getClassId());
                            json.put("parentId",parents.get(i).getParentId());
                            jsonArray.put(json);
                        }
                    }
                    jsonObject.put("checkStatus",checkStatus);
                    jsonObject.put("checkList",jsonArray);
                    jsonObject.put("schoolId",schoolId);

                    submitExamine(jsonObject);
                }
                catch (Exception e){
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
               break;
            case R.id.examine_list_refuse:
                try{
                    if(parentList.size() == 0){
                        handler.sendEmptyMessage(-2);
                        return;
                    }

                    // Refuse is sent as checkStatus 0, and it reads the selection from parentList
                    // directly.
                    checkStatus =0;
                    if(parentList==null || parentList.size() == 0 || schoolId == -1) return;
                    selectedList.clear();

                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for(int i=0;i<parentList.size();i++){
                        if(parentList.get(i).isSelected()){
                            selectedList.add(parentList.get(i));
                            JSONObject json = new JSONObject();
                            json.put("classId",parentList.get(i).getClassId());
                            json.put("parentId",parentList.get(i).getParentId());
                            jsonArray.put(json);
                        }
                    }
                    jsonObject.put("checkStatus",checkStatus);
                    jsonObject.put("checkList",jsonArray);
                    jsonObject.put("schoolId",schoolId);
                    submitExamine(jsonObject);
                }
                catch (Exception e){
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }

                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    //全选按钮点击
    private void toggleSelectAll(){
        // With nothing loaded, the box is left unchanged and the "no data" toast shows.
        if(parentList.size()==0){
            handler.sendEmptyMessage(-2);
            return;
        }
        // The box is flipped first, and its new value is then applied to every loaded parent.
        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        selectAll(selectAllCheckBox.isChecked());
    }

    //提交审批结果
    private void submitExamine(JSONObject jsonObject){
        // Posts the body as a JSON string to the check URL. Only a response whose "state" is 1
        // counts as success; any other value, a null body or unparsable JSON shows the failure
        // toast.
        OkHttpUtils.postString().url(ApiConfig.setCheckUrl).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonObject.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    if(response!=null){
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getInt("state")==1){
                            handler.sendEmptyMessage(1);
                        }
                        else{
                            handler.sendEmptyMessage(-1);
                        }
                    }
                    else{
                        handler.sendEmptyMessage(-1);
                    }
                }
                catch (JSONException e){
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks every loaded parent, then redraws so the row boxes follow.
     */
    private void selectAll(boolean state){
        for(int i=0;i<parentList.size();i++){
            parentList.get(i).setSelected(state);
        }
        handler.sendEmptyMessage(0);
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Each pull from the end shows the dialog and requests the page after nextParentId;
            // message 0 then dismisses the dialog and ends the refresh.
            ProgressDialogHelper.show(ExamineListActivity.this);
            loadList();
        }
    };

    //列表项点击
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is one more than the adapter index, so position-1 is used
            // throughout, e.g. position 3 is parent index 2. The same index is saved for
            // restoreSelection.
            SharedPrefs.put(ExamineListActivity.this,"examine_position",position-1);
            Intent intent = new Intent(ExamineListActivity.this,ExamineActivity.class);
            intent.putExtra("parent",adapter.getParents().get(position-1));
            // The row's current selection is passed in "state", so ExamineActivity opens with its
            // box matching.
            intent.putExtra("state",adapter.getParents().get(position-1).isSelected());
            startActivity(intent);
        }
    };

    @Override
    public void onSelected(boolean selected,int position) {
        if(selected){
            if (ParentHelper.allSelected(adapter.getParents())) {
                selectAllCheckBox.setChecked(selected);
            }
            else{
                selectAllCheckBox.setChecked(false);
            }
        }
        else{
            selectAllCheckBox.setChecked(selected);
        }
    }

    //更新界面
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    Toast.makeText(ExamineListActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                   break;
                case -2:
                    Toast.makeText(ExamineListActivity.this, "没有可操作数据", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // Redraw: with no data, the placeholder image shows and the list is hidden.
                    // Otherwise the cursor moves to the last parent, and the adapter is created
                    // once and only refreshed after that.
                    ProgressDialogHelper.dialog.dismiss();
                    if (parentList == null||parentList.size() == 0) {
                        emptyImageView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        return;
                    }
                    emptyImageView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    refreshListView.onRefreshComplete();
                    // E.g. with parents whose ids are 10, 11 and 12 loaded, the next page request
                    // sends nextParentId 12.
                    nextParentId = parentList.get(parentList.size()-1).getParentId();
                    if (adapter==null) {
                        adapter = new ExamineAdapter(ExamineListActivity.this, ExamineListActivity.this);
                        adapter.setParents(parentList);
                        refreshListView.getRefreshableView().setAdapter(adapter);
                    }
                    else{
                        adapter.setParents(parentList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1://提交审批结果
                    // Removes each submitted parent by parent id. After a removal, i is stepped
                    // back so the element that slides into index i is checked too, and the matched
                    // entry leaves selectedList so it cannot match again.
                    for(int i=0;i<parentList.size();i++){
                        for (int j=0;j<selectedList.size();j++){
                            if(parentList.get(i).getParentId()==selectedList.get(j).getParentId()){
                                parentList.remove(i);
                                selectedList.remove(j);
                                i--;
                                break;
                            }
                        }
                    }
                    // The redraw that follows makes the list and the cursor reflect the removals.
                    handler.sendEmptyMessage(0);
                    Toast.makeText(ExamineListActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    //请求回调
    StringCallback requestCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed load still sends message 0, so the dialog closes and the current list, or
            // the empty image, is shown.
            handler.sendEmptyMessage(0);

        }

        @Override
        public void onResponse(String response, int id) {
            if(response!=null){
                ExamineList examineList = GsonHelper.getInstance().fromJson(response,ExamineList.class);
                // Parents are added only when the response parses and its state is 1; the new page
                // is appended to earlier pages rather than replacing them.
                if(examineList!=null && examineList.getState()==1){
                    parentList.addAll(examineList.getParentList());
                }
            }
            handler.sendEmptyMessage(0);
        }
    };

}
