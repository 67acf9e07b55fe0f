/*
 * Searches a school's parents by keyword and opens the chosen result in ParentActivity. The
 * keyword comes from the UserNumEditText through onResult, and the search button sends it with the
 * school id as a POST request. Each reply fills parents and posts message 0, and the handler
 * closes the progress dialog and shows the list or a toast. Closing the input through onClose
 * clears the results in the same way.
 */
package com.nordevan.dean.Activity;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Bean.SeekData;
import com.nordevan.dean.Caller.HttpListener;
import com.nordevan.dean.Caller.UserNumListener;
import com.nordevan.dean.R;
import com.nordevan.dean.View.UserNumEditText;
import com.nordevan.dean.adapter.SeekAdapter;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SeekActivity extends BaseActivity implements View.OnClickListener,HttpListener,UserNumListener{
	private UserNumEditText searchInput;
	private TextView searchButton;
	private ImageView backButton;
	private ListView resultListView;
	private SeekAdapter resultAdapter;
	private List<Parent> parents;
	/**
	 * Holds the latest text reported by searchInput through onResult; it is null until the first
	 * report.
	 */
	private String keyword;
	private long schoolId;
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialogHelper.dialog.dismiss();
				// An empty result hides the list and shows a toast, including after onClose clears
				// it.
				if(parents ==null || parents.size() == 0){
					Toast.makeText(SeekActivity.this, "没有搜索到数据", Toast.LENGTH_SHORT).show();
					resultListView.setVisibility(View.GONE);
				}else{
					resultListView.setVisibility(View.VISIBLE);
					// The adapter is created once; later results are set on it along with the
					// keyword before it is notified.
					if(resultAdapter == null){
						resultAdapter = new SeekAdapter(SeekActivity.this);
						resultAdapter.setParents(parents);
						resultAdapter.setKeyword(keyword);
						resultListView.setAdapter(resultAdapter);
					}else{
						resultAdapter.setParents(parents);
						resultAdapter.setKeyword(keyword);
						resultAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek);
		initViews();
		initData();
	}

	private void initData() {
		parents = new ArrayList<Parent>();
		// Without the "schoolId" extra this stays -1, and -1 is still sent as the schoolId
		// parameter.
		schoolId = this.getIntent().getLongExtra("schoolId", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.setListener(this);
		resultListView.setOnItemClickListener(itemClickListener);
	}

	private void initViews() {
		searchButton = (TextView) findViewById(R.id.seek_seek);
		backButton = (ImageView) findViewById(R.id.seek_back);
		searchInput = (UserNumEditText) findViewById(R.id.seek_unet);
		resultListView = (ListView) findViewById(R.id.seek_lv);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.seek_back:
			finish();
			break;
		case R.id.seek_seek:
			// An empty or missing keyword shows a toast instead of sending a request, and no
			// progress dialog opens.
			if(keyword == null || keyword.length() == 0){
				Toast.makeText(SeekActivity.this, "请先输入要搜索的内容", Toast.LENGTH_SHORT).show();
			}else{
				ProgressDialogHelper.show(SeekActivity.this);
				OkHttpUtils.post()
				.url(ApiConfig.findParentUrl)
				.addParams("schoolId", String.valueOf(schoolId))
				.addParams("text",keyword)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// On error the previous results are left as they are, and the handler
						// still runs to close the dialog.
						messageHandler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(String response, int id) {
						Log.e("SeekActivity", response);
						if(response != null){
							SeekData seekData = GsonHelper.getInstance().fromJson(response, SeekData.class);
							// Each search's results replace the previous ones, and the keyword is
							// handed along with them. A reply without a list leaves none.
							parents.clear();
							if(seekData != null && seekData.getParentList() != null){
								parents.addAll(seekData.getParentList());
							}
						}
						messageHandler.sendEmptyMessage(0);
					}
				});
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void httpResult(String result) {
		if(result != null){
			SeekData seekData = GsonHelper.getInstance().fromJson(result, SeekData.class);
			if(seekData != null){
				// Results are added only when state is 1 and the list is not empty; they are
				// appended to the current results rather than replacing them.
				if(seekData.getState() == 1){
					if(seekData.getParentList() != null && seekData.getParentList().size() != 0){
						parents.addAll(seekData.getParentList());
						messageHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

	@Override
	public void onResult(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void onClose() {
		// Clearing the list and posting 0 hides the result list and shows the no-data toast.
		parents.clear();
		messageHandler.sendEmptyMessage(0);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SeekActivity.this,ParentActivity.class);
			Log.e("SeekActivity", resultAdapter.getParents().get(position).toString());
			intent.putExtra("parent", resultAdapter.getParents().get(position));
			// ClassLookup finds the parent by id and returns a pair that is passed on as group and
			// child positions: index 0 is the group and index 1 is the child.
			int[] parentPosition = ClassLookup.getInstance().findParentPosition(parents.get(position).getParentId());
			intent.putExtra("groupPosition", parentPosition[0]);
			intent.putExtra("childPosition", parentPosition[1]);
			startActivity(intent);
		}
	};
}
