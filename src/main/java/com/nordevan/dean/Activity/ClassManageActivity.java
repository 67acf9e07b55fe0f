/*
 * Manages the parents of one class: they are listed with checkboxes and a select-all box, and one
 * of four actions is applied to the selected ones. Leaving, enable and disable build a JSON body
 * with schoolId, an action code and the selected parent ids, then hand it with the handler to
 * ParentHelper.postData. Moving to another class opens ClassListActivity instead, and onRestart
 * reads its result back from the "ManageTransferClass" preference. pendingAction and
 * selectedParents remember what was sent, so SUCCESS_EXC can apply the same change to the local
 * list without reloading. All view updates, and dismissal of the shared progress dialog, are
 * driven by handler messages.
 */
package com.nordevan.dean.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Caller.SelectedListener;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.ParentCheckAdapter;
import com.nordevan.dean.service.ParentHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.nordevan.dean.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级管理
 */
public class ClassManageActivity extends BaseActivity implements View.OnClickListener, SelectedListener {

	/**
	 * This is the working list shown on screen. After a successful action it is refilled from the
	 * adapter's list.
	 */
	private List<Parent> parents;
	/**
	 * Holds the parents included in the last request. SUCCESS_EXC uses them to remove rows or
	 * change status.
	 */
	private List<Parent> selectedParents;
	
	private String TAG = "ClassManageActivity";

	private ParentCheckAdapter adapter;
	private ListView listView;

	private CheckBox selectAllBox;
	private LinearLayout choiceLayout;

	private Button classButton;
	private Button leavingButton;
	private Button disableButton;
	private Button enableButton;

	private ImageView backButton;
	private ImageView emptyGraph;
	private TextView titleView;

	/**
	 * Key into MainActivity.parentsMap for this class's parents. It is -1 when the intent lacks
	 * the extra.
	 */
	private int groupPosition;
	private long schoolId;
	/**
	 * Class id of the first listed parent, taken as this screen's class. It stays 0 when the list
	 * is empty.
	 */
	private long firstClassId;
	
	/**
	 * Stays -1 until an action is started and is never reset afterwards, so it names the last
	 * action tried.
	 */
	private int pendingAction = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manage);
		// The SUCCESS_LIST message sent by loadIntentData, once the list is loaded, dismisses this
		// dialog.
		ProgressDialogHelper.show(this);
		initLists();
		initViews();
		loadIntentData();
	}

	private void initLists() {
		selectedParents = new ArrayList<>();
		parents = new ArrayList<Parent>();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// ClassListActivity resets this key to -1 on open and writes the new class id only after a
		// successful move. -1, or this screen's own class, means nothing moved, so the selection
		// is just cleared, on screen too. Any other value is handled once as a finished ACTION_CLASS.
		long classId = (Long) SharedPrefs.get(getApplicationContext(), "ManageTransferClass", -1L);
		if (classId == -1 || classId == firstClassId) {
			ParentHelper.unselectAll(parents);
			selectAllBox.setChecked(false);
			handler.sendEmptyMessage(SUCCESS_LIST);
			ProgressDialogHelper.dialog.dismiss();
		} else {
			SharedPrefs.put(getApplicationContext(), "ManageTransferClass", -1L);
			handler.sendEmptyMessage(SUCCESS_EXC);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindListeners();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		// Without a group position the list stays empty and no SUCCESS_LIST is sent.
		groupPosition = intent.getIntExtra("groupPosition", -1);
		schoolId = intent.getLongExtra("schoolId", -1);
		if (groupPosition != -1) {
			// Only references are copied. Removals here leave the group list in
			// MainActivity.parentsMap intact, but selection flags set on the shared Parent objects
			// show there too.
			parents.addAll(MainActivity.parentsMap.get(groupPosition));
			if (parents.size() != 0) {
				firstClassId = parents.get(0).getClassId();
			}
			// Because the Parent objects are shared, flags may be left over from an earlier visit;
			// clearing them makes every row start unselected.
			ParentHelper.unselectAll(parents);
			handler.sendEmptyMessage(SUCCESS_LIST);
		}

		titleView.setText(intent.getStringExtra("className"));
	}

	private void bindListeners() {
		choiceLayout.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		backButton.setOnClickListener(this);
		classButton.setOnClickListener(this);
		leavingButton.setOnClickListener(this);
		disableButton.setOnClickListener(this);
		enableButton.setOnClickListener(this);
		
		selectAllBox.setOnClickListener(this);
	}

	private void initViews() {
		emptyGraph = (ImageView) findViewById(R.id.class_manage_empty_graph);

		classButton = (Button) findViewById(R.id.class_manage_class);
		leavingButton = (Button) findViewById(R.id.class_manage_leaving);
		disableButton = (Button) findViewById(R.id.class_manage_disable);
		enableButton = (Button) findViewById(R.id.class_manage_enable);

		selectAllBox = (CheckBox) findViewById(R.id.class_manage_choice);
		choiceLayout = (LinearLayout) findViewById(R.id.class_manage_ll_choice);
		
		findViewById(R.id.title_right_choice).setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.title_title);

		listView = (ListView) findViewById(R.id.class_manage_lv);
		backButton = (ImageView) findViewById(R.id.title_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_manage_ll_choice:
		case R.id.class_manage_choice:
			// With no parents, a toast replaces the toggle. Both the row layout and the box itself
			// route here; the box has already toggled itself, which is undone first.
			if (v == selectAllBox) selectAllBox.toggle();
			if (parents.size() != 0) {
				selectAllBox.setChecked(!selectAllBox.isChecked());
				setAllSelected(selectAllBox.isChecked());
			} else {
				handler.sendEmptyMessage(FAILED_EMPTY_DATA);
			}
			break;
		case R.id.class_manage_class:
			try {
				// The message that follows dismisses this dialog. When a move is started,
				// onRestart dismisses it if the user comes back without a move.
				ProgressDialogHelper.show(this);
				if (parents.size() != 0) {
					selectedParents.clear();
					// pendingAction records which action SUCCESS_EXC must apply to the local list.
					pendingAction = ACTION_CLASS;
					Intent intent = new Intent(this, ClassListActivity.class);
					JSONObject uploadJson = new JSONObject();
					uploadJson.put("schoolId", schoolId);
					JSONArray array = new JSONArray();
					// Counts unselected rows; when this equals the row count, nothing is selected.
					// For example, 3 rows with 1 ticked gives 2, which differs from 3, so the
					// request goes ahead.
					int unSelectedSize = 0;
					for (int i = 0; i < adapter.getParents().size(); i++) {
						if (adapter.getParents().get(i).isSelected()) {
							selectedParents.add(adapter.getParents().get(i));
							array.put(adapter.getParents().get(i).getParentId());
						}else{
							unSelectedSize++;
						}
					}
					uploadJson.put("parentList", array);
					// ClassListActivity preselects this id and adds whichever class the user picks
					// to the parent list before posting it.
					intent.putExtra("classId", firstClassId);
					intent.putExtra("uploadData", uploadJson.toString());
					if(unSelectedSize == adapter.getParents().size()){
						handler.sendEmptyMessage(FAILED_UNSELECTED);
					}else{
						startActivity(intent);						
					}
				} else {
					// An empty list gets its own toast, separate from the one shown when nothing
					// is selected.
					handler.sendEmptyMessage(FAILED_EMPTY_DATA);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED_EXC);
				e.printStackTrace();
			}
			break;
		case R.id.class_manage_leaving:
			try {
				// Same steps as the class move, except the body also carries the action code and
				// is posted directly through ParentHelper.
				if (parents.size() != 0) {
					selectedParents.clear();
					pendingAction = ACTION_LEAVING;
					JSONObject uploadJson = new JSONObject();
					uploadJson.put("schoolId", schoolId);
					uploadJson.put("action", ACTION_LEAVING);
					JSONArray array = new JSONArray();
					int unSelectedSize = 0;
					for (int i = 0; i < adapter.getParents().size(); i++) {
						if (adapter.getParents().get(i).isSelected()) {
							selectedParents.add(adapter.getParents().get(i));
							array.put(adapter.getParents().get(i).getParentId());
						}else{
							unSelectedSize++;
						}
					}
					uploadJson.put("parentList", array);
					if(unSelectedSize == adapter.getParents().size()){
						handler.sendEmptyMessage(FAILED_UNSELECTED);
					}else{
						ParentHelper.postData(uploadJson.toString(), handler);					
					}
				} else {
					handler.sendEmptyMessage(FAILED_EMPTY_DATA);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED_EXC);
				e.printStackTrace();
			}
			break;
		case R.id.class_manage_disable:
			try {
				ProgressDialogHelper.show(this);
				if (parents.size() != 0) {
					selectedParents.clear();
					pendingAction = ACTION_DISABLE;
					JSONObject uploadJson = new JSONObject();
					uploadJson.put("schoolId", schoolId);
					uploadJson.put("action", ACTION_DISABLE);
					JSONArray array = new JSONArray();
					int unSelectedSize = 0;
					for (int i = 0; i < adapter.getParents().size(); i++) {
						if (adapter.getParents().get(i).isSelected()) {
							selectedParents.add(adapter.getParents().get(i));
							array.put(adapter.getParents().get(i).getParentId());
						}else{
							unSelectedSize++;
						}
					}
					uploadJson.put("parentList", array);
					if(unSelectedSize == adapter.getParents().size()){
						handler.sendEmptyMessage(FAILED_UNSELECTED);
					}else{
						ParentHelper.postData(uploadJson.toString(), handler);					
					}	
				} else {
					handler.sendEmptyMessage(FAILED_EMPTY_DATA);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED_EXC);
				e.printStackTrace();
			}
			break;
		case R.id.class_manage_enable:
			try {
				ProgressDialogHelper.show(this);
				if (parents.size() != 0) {
					selectedParents.clear();
					pendingAction = ACTION_ENABLE;
					JSONObject uploadJson = new JSONObject();
					uploadJson.put("schoolId", schoolId);
					uploadJson.put("action", ACTION_ENABLE);
					JSONArray array = new JSONArray();
					int unSelectedSize = 0;
					for (int i = 0; i < adapter.getParents().size(); i++) {
						if (adapter.getParents().get(i).isSelected()) {
							selectedParents.add(adapter.getParents().get(i));
							array.put(adapter.getParents().get(i).getParentId());
						}else{
							unSelectedSize++;
						}
					}
					uploadJson.put("parentList", array);
					if(unSelectedSize == adapter.getParents().size()){
						handler.sendEmptyMessage(FAILED_UNSELECTED);
					}else{
						ParentHelper.postData(uploadJson.toString(), handler);					
					}
				} else {
					handler.sendEmptyMessage(FAILED_EMPTY_DATA);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED_EXC);
				e.printStackTrace();
			}
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * Sets every parent's flag to the state of the select-all box, then redraws the list.
	 */
	private void setAllSelected(boolean isChecked) {
		for (int i = 0; i < parents.size(); i++) {
			parents.get(i).setSelected(isChecked);
		}
		handler.sendEmptyMessage(SUCCESS_LIST);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Reads the tapped row's current flag from the adapter and stores the opposite on the
			// working list, flipping that row.
			parents.get(index).setSelected(
					!adapter.getParents().get(index).isSelected());
			handler.sendEmptyMessage(SUCCESS_LIST);
		}
	};
	
	/**
	 * Message codes and action codes share values, such as 0 for both SUCCESS_LIST and
	 * ACTION_LEAVING. They live in separate fields (msg.what versus pendingAction), so keep them apart.
	 */
	public static final int SUCCESS_LIST = 0;
	public static final int FAILED_UNSELECTED = -3;
	public static final int FAILED_EMPTY_DATA = -4;
	public static final int FAILED_EXC = -2;
	public static final int SUCCESS_EXC = 2;
	public static final int ACTION_LEAVING = 0;
	public static final int ACTION_ENABLE = 1;
	public static final int ACTION_DISABLE = 2;
	public static final int ACTION_CLASS = 3;
	/**
	 * Created on the main thread with the activity, so messages posted from any thread are handled
	 * where views and the shared progress dialog may be touched.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED_UNSELECTED:
				ProgressDialogHelper.dialog.dismiss();
				Toast.makeText(ClassManageActivity.this, "请先选择家长", Toast.LENGTH_SHORT).show();
				break;
			case FAILED_EMPTY_DATA:
				ProgressDialogHelper.dialog.dismiss();
				Toast.makeText(ClassManageActivity.this, "当前没有家长可操作", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS_LIST:
				ProgressDialogHelper.dialog.dismiss();
				// An empty list shows the placeholder image instead of the list view. Otherwise
				// the adapter is created once and refreshed after that.
				if(parents == null || parents.size() == 0){
					emptyGraph.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					emptyGraph.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if(adapter != null){
						adapter.setParents(parents);
						adapter.notifyDataSetChanged();
					}else{
						adapter = new ParentCheckAdapter(ClassManageActivity.this, ClassManageActivity.this);
						adapter.setParents(parents);
						listView.setAdapter(adapter);
					}
				}
				break;
			case FAILED_EXC:
				// A failed action clears the select-all box and every parent's selection flag.
				selectAllBox.setChecked(false);
				ParentHelper.unselectAll(parents);
				ProgressDialogHelper.dialog.dismiss();
				Toast.makeText(ClassManageActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS_EXC:
				ProgressDialogHelper.dialog.dismiss();
				// While no action has been started, the list is only refreshed.
				if(pendingAction != -1){
					if(pendingAction == ACTION_LEAVING){
						// Leaving removes the parents that were sent from the adapter's list;
						// remove(Object) matches them by equals.
						for (int i = 0; i < selectedParents.size(); i++) {
							adapter.getParents().remove(selectedParents.get(i));
						}
					}else if(pendingAction == ACTION_ENABLE){
						// Enable here and disable below match rows to the sent parents by parentId
						// and set status 1 or 2. The inner break stops at the first match for each
						// row.
						for (int i = 0; i < adapter.getParents().size(); i++) {
							for (int j = 0; j < selectedParents.size(); j++) {
								if(adapter.getParents().get(i).getParentId() == selectedParents.get(j).getParentId()){
									adapter.getParents().get(i).setStatus(1);
									break;
								}
							}
						}
					}else if(pendingAction == ACTION_DISABLE){
						for (int i = 0; i < adapter.getParents().size(); i++) {
							for (int j = 0; j < selectedParents.size(); j++) {
								if(adapter.getParents().get(i).getParentId() == selectedParents.get(j).getParentId()){
									adapter.getParents().get(i).setStatus(2);
									break;
								}
							}
						}
					}else if(pendingAction == ACTION_CLASS){
						// A finished move to another class removes the moved parents, as leaving
						// does.
						for (int i = 0; i < selectedParents.size(); i++) {
							adapter.getParents().remove(selectedParents.get(i));
						}
					}
				}
				// The working list is rebuilt from the adapter's list, so both hold the same rows
				// before selections are cleared and the list is redrawn.
				parents.clear();
				parents.addAll(adapter.getParents());
				selectAllBox.setChecked(false);
				ParentHelper.unselectAll(parents);
				handler.sendEmptyMessage(SUCCESS_LIST);
				Toast.makeText(ClassManageActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * ParentCheckAdapter calls this when a row is checked or unchecked. The select-all box is
	 * ticked only when ParentHelper.allSelected(parents) returns true, and any uncheck clears it.
	 */
	@Override
	public void onSelected(boolean selected, int index) {
		if (selected) {
			if (ParentHelper.allSelected(parents)) {
				selectAllBox.setChecked(selected);
			} else {
				selectAllBox.setChecked(false);
			}
		} else {
			selectAllBox.setChecked(false);
		}
	}
}
