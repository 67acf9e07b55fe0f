/*
 * Shows the cameras of a school in a grid and lets the user pick which of them are linked, using
 * OperationActivity.cameraList as the shared selection. The school id from the intent drives one
 * POST request, and each camera in the reply is marked selected if its id is already in the shared
 * list. The reply only posts a message, and the handler fills or shows the grid. On Back, the
 * checked cameras replace the shared list's contents before the activity finishes.
 */
package com.nordevan.dean.Activity;

import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.Bean.RelationData;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.RelationAdapter;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RelationActivity extends BaseActivity implements View.OnClickListener{
	private GridView cameraGrid;
	private ImageView emptyImage,backButton;
	private List<Camera> cameras;
	private RelationAdapter cameraAdapter;
	private long schoolId;
	private String logTag = "RelationActivity";
	/**
	 * Any message refreshes the grid; msg.what is not read. With no cameras, because the request
	 * failed or the reply had none, the empty image is shown.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(cameras != null && cameras.size() != 0){
				cameraGrid.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
				if(cameraAdapter != null){
					cameraAdapter.setCameras(cameras);
					cameraAdapter.notifyDataSetChanged();
				}else{
					cameraAdapter = new RelationAdapter(RelationActivity.this);
					cameraAdapter.setCameras(cameras);
					cameraGrid.setAdapter(cameraAdapter);
				}
			}else{
				cameraGrid.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation);
		initViews();
		loadCameras();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		emptyImage = (ImageView) findViewById(R.id.relation_empty_graph);
		cameraGrid = (GridView) findViewById(R.id.relation_gv);
		((TextView)findViewById(R.id.title_title)).setText("关联摄像头");
		findViewById(R.id.title_right_choice).setVisibility(View.GONE);
		backButton = (ImageView) findViewById(R.id.title_left);
	}

	private void loadCameras() {
		schoolId = this.getIntent().getLongExtra("schoolId",-1);
		// Without a "schoolId" extra the value is -1 and no request is sent, so no message reaches
		// the handler and the layout's own visibility stays.
		if(schoolId != -1){
			OkHttpUtils.post()
			.url(ApiConfig.schoolCameraUrl)
			.addParams("schoolId", String.valueOf(schoolId))
			.build()
			.execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					// On error no new data is stored, so the handler shows whatever cameras holds;
					// on the first load that is null, and the empty image appears.
					messageHandler.sendEmptyMessage(0);
				}

				@Override
				public void onResponse(String response, int id) {
					Log.e(logTag, response.toString());
					if(response != null){
						RelationData relationData = GsonHelper.getInstance().fromJson(response, RelationData.class);
						if(relationData != null){
							cameras = relationData.getCameraList();
							if(cameras != null && cameras.size() != 0){
								// Marks cameras that are already in the selected list
								if(OperationActivity.cameraList != null && OperationActivity.cameraList.size() != 0){
									// For each camera, the inner loop sets it false at every
									// non-matching id until a match sets it true and stops, so a
									// camera ends selected only if its id is in the shared list.
									// With shared ids [A, C], camera C becomes false at A and then
									// true at C.
									for(int i = 0;i < cameras.size();i++){
										for(int j = 0;j < OperationActivity.cameraList.size();j++){
											if(cameras.get(i).getCameraId().equals(OperationActivity.cameraList.get(j).getCameraId())){
												cameras.get(i).setSelected(true);
												break;
											}else
												cameras.get(i).setSelected(false);
										}
									}
								}else{
									// With no shared selection, every camera starts unselected.
									for(int i = 0;i < cameras.size();i++){
										cameras.get(i).setSelected(false);
									}
								}
							}
						}
						messageHandler.sendEmptyMessage(0);
					}else{
						messageHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back rewrites the shared OperationActivity.cameraList in place from the adapter's
		// checked cameras. It does this only once an adapter exists; otherwise the list is left as
		// it was.
		case R.id.title_left:
			if(cameraAdapter != null){
				if(cameraAdapter.getCameras() != null){
					Log.e(logTag, "===========");
					if(OperationActivity.cameraList != null){
						Log.e(logTag, "===================");
						OperationActivity.cameraList.clear();
						for(int i = 0;i < cameraAdapter.getCameras().size();i++){
							Log.e(logTag, "是否选中："+cameraAdapter.getCameras().get(i).isSelected());
							Log.e(logTag, "名字："+cameraAdapter.getCameras().get(i).getCameraName());
							if(cameraAdapter.getCameras().get(i).isSelected()){
								OperationActivity.cameraList.add(cameraAdapter.getCameras().get(i));
							}
						}
					}
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
}
