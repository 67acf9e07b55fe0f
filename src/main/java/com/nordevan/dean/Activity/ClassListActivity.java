/*
 * Lets the user pick one target class for a transfer and submits it. The caller passes a JSON
 * string in "uploadData" and the current class id in "classId". On every start, the list is
 * rebuilt from MainActivity.classesList with the current class preselected. Submitting parses
 * uploadData, adds the chosen "classId" and posts the result as JSON to ApiConfig.changeClassUrl.
 * On success, the chosen id is written to the "transferClass" and "ManageTransferClass"
 * preferences. onCreate resets both to -1, so a caller reading them after return sees -1 unless a
 * submit succeeded.
 */
package com.nordevan.dean.Activity;

import okhttp3.Call;
import okhttp3.MediaType;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.Caller.SelectedListener;
import com.nordevan.dean.R;
import com.nordevan.dean.View.MyListView;
import com.nordevan.dean.adapter.OperationPopAdapter;
import com.nordevan.dean.util.SharedPrefs;
import com.nordevan.dean.util.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassListActivity extends BaseActivity implements View.OnClickListener, SelectedListener {

	private String TAG = "ClassListActivity";
	
	private MyListView listView;
	private Button submitButton;

	private OperationPopAdapter adapter;
	private List<OperationPop> items;
	
	private ImageView backButton;
	
	private String uploadData;
	private JSONObject uploadJson;
	
	/**
	 * -1 matches no real class id, so nothing starts preselected. A submit overwrites this field
	 * with the id of the class the user chose.
	 */
	private long classId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_list);
		SharedPrefs.put(getApplicationContext(), "transferClass", -1L);
		SharedPrefs.put(getApplicationContext(), "ManageTransferClass", -1L);
		initViews();
		initData();
	}

	private void initData() {
		items = new ArrayList<>();
		Intent intent = getIntent();
		uploadData = intent.getStringExtra("uploadData");
		classId = intent.getLongExtra("classId", -1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		loadClasses();
	}

	private void loadClasses() {
		// onStart可能多次调用，先清空避免重复
		items.clear();
		List<Classes> classes = MainActivity.classesList;
		for (int i = 0; i < classes.size(); i++) {
			// Only an entry whose id equals classId starts selected. For example, ids 5, 7 and 9
			// with classId 7 give false, true, false.
			if(classes.get(i).getClassId() != classId){
				items.add(new OperationPop(classes.get(i).getClassName(), classes.get(i).getClassId(), false));
			}else{
				items.add(new OperationPop(classes.get(i).getClassName(), classes.get(i).getClassId(), true));
			}
		}
		// The list goes through the handler so the adapter is created or refreshed in one place.
		handler.sendEmptyMessage(SUCCESS_LOAD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindListeners();
	}
	
	private void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		findViewById(R.id.title_right_choice).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("调班");
		backButton = (ImageView) findViewById(R.id.title_left);
		
		submitButton = (Button) findViewById(R.id.class_list_but);
		listView = (MyListView) findViewById(R.id.class_list_lv);
	}
	
	private static final int SUCCESS_LOAD = 0;
	private static final int FAILED_UNSELECTED = -1;
	private static final int SUCCESS_SUBMIT = 1;
	private static final int FAILED_SUBMIT = -2;
	
	/**
	 * The handler is created with the activity on the main thread. Network callbacks post here, so
	 * views are only touched on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD:
				// The adapter is created on the first load and reused afterwards, with the list
				// swapped in and redrawn.
				if(adapter != null){
					adapter.setOperations(items);
					adapter.notifyDataSetChanged();
				}else{
					adapter = new OperationPopAdapter(ClassListActivity.this, ClassListActivity.this);
					adapter.setOperations(items);
					listView.setAdapter(adapter);
				}
				break;
			case FAILED_UNSELECTED:
				submitButton.setEnabled(true);
				Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS_SUBMIT:
				// At this point classId holds the class chosen in the submit, so that is the id
				// written for callers to read.
				if (classId != -1) {
					SharedPrefs.put(getApplicationContext(), "transferClass", classId);
					SharedPrefs.put(getApplicationContext(), "ManageTransferClass", classId);
				}
				finish();
				break;
			case FAILED_SUBMIT:
				submitButton.setEnabled(true);
				Toast.makeText(getApplicationContext(), "调班失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			selectItem(index);
		}
	};

	/**
	 * Selection is single: the tapped row becomes the only selected one. For example, tapping
	 * index 2 of 4 rows leaves only item 2 selected.
	 */
	private void selectItem(int index){
		for (int i = 0; i < items.size(); i++) {
			if(index == i){
				items.get(i).setSelected(true);
			}else{
				items.get(i).setSelected(false);
			}
		}
		handler.sendEmptyMessage(SUCCESS_LOAD);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.class_list_but:
			// The button stays disabled until the submit ends. FAILED_UNSELECTED and FAILED_SUBMIT
			// re-enable it, and success finishes the activity.
			submitButton.setEnabled(false);
			try {
				int unSelectedSize = 0;
				for (int i = 0; i < adapter.getOperations().size(); i++) {
					if (adapter.getOperations().get(i).isSelected()) {
						// A fresh object is parsed from uploadData, so "classId" is the only field
						// added to the caller's data.
						uploadJson = new JSONObject(uploadData);
						classId = items.get(i).getClassId();
						uploadJson.put("classId", classId);
					}else{
						unSelectedSize++;
					}
				}
				// An empty list also lands here, since 0 equals 0. FAILED_UNSELECTED shows "choose a
				// class" and re-enables the button.
				if(unSelectedSize == items.size()){
					handler.sendEmptyMessage(FAILED_UNSELECTED);
				}else{
					OkHttpUtils.postString().url(ApiConfig.changeClassUrl).mediaType(MediaType.parse("application/json; charset=utf-8")).content(uploadJson.toString()).build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e,
								int id) {
							handler.sendEmptyMessage(FAILED_SUBMIT);
						}
						@Override
						public void onResponse(String response,
								int id) {
							// Success requires a non-null body that parses as JSON with "state"
							// equal to 1. Any other state, or a parse error, reports failure.
							if(response != null){
								try {
									JSONObject json = new JSONObject(response);
									if(json.getInt("state") == 1){
										handler.sendEmptyMessage(SUCCESS_SUBMIT);
									}else{
										handler.sendEmptyMessage(FAILED_SUBMIT);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(FAILED_SUBMIT);
									e.printStackTrace();
								}
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * The adapter calls this as its SelectedListener with a row index. It goes through the same
	 * single-selection logic as a row tap.
	 */
	@Override
	public void onSelected(boolean selected, int index) {
		selectItem(index);
	}
}
