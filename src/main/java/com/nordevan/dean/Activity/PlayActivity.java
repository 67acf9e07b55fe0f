/*
 * Plays a live camera stream and lists the parents who watched that camera, with a row of tabs to
 * switch between cameras. The launching intent supplies the camera and the tab index to highlight,
 * and the tabs are built from a copy of PlayListFragment.cameraList. Network replies and
 * VideoLogic connection callbacks only post messages, and messageHandler applies each one to the
 * views. The current camera's id, ip and port live in fields that each playVideo call reads, so
 * tab switches, restarts and the first play all use whatever camera was chosen last. Rotating
 * swaps between a 16:9 portrait layout and a full-screen landscape layout.
 */
package com.nordevan.dean.Activity;

import com.listener.ConnectionListener;
import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.Bean.WatchRecord;
import com.nordevan.dean.Fragment.PlayListFragment;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.PlayWatchAdapter;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.libmedia.VideoLogic;

import okhttp3.Call;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity implements View.OnClickListener,ConnectionListener{
	private HorizontalScrollView tabScrollView;
	private View playView;
	private LinearLayout tabContainer,visitorLayout;
	private RelativeLayout playLayout,suspensionLayout;
	private VideoLogic videoView;
	private TextView titleView,nameView;
	private ImageView fullScreenButton;
	private ImageView loadingImage;
	/**
	 * Index of the tab to highlight when the tabs are first built, taken from the "position" extra
	 * with 0 as the default.
	 */
	private int position = 0;
	private int screenWidth;
	private int screenHeight;
	private ListView parentListView;
	private PlayWatchAdapter parentAdapter ;
	private ImageView emptyImage;
	/**
	 * Set by the first initPlayer call so that onResume and onWindowFocusChanged together size and
	 * start the player only once.
	 */
	private boolean playerInitialized = false;
	private String transIp;
	private int transPort;
	private List<Parent> parentList;
	private WatchRecord watchRecord;
	private Camera camera;
	private String cameraId;
	private String cameraName;
	/**
	 * Tab i is built from element i, so a tab's index among tabContainer's children is its index
	 * in this list.
	 */
	private List<Camera> cameraList;
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 2 builds the camera tabs, 0 refreshes the parent list or empty view,
			// 1 hides the loading image once the stream login is accepted, and -1 shows the
			// disconnect image.
			switch (msg.what) {
			case 2:
				addCameraTabs();
				break;
			case 0:
				ProgressDialogHelper.dialog.dismiss();
				// Code 0 is sent by onResume and by every parent request, so it also closes the
				// progress dialog opened in onCreate.
				if(parentList.size() != 0){
					visitorLayout.setVisibility(View.VISIBLE);
					playView.setVisibility(View.VISIBLE);
					parentListView.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.GONE);
					// The adapter is made once around parentList; later refreshes only notify it,
					// so parentList must stay the same list object.
					if(parentAdapter == null){
						parentAdapter = new PlayWatchAdapter(PlayActivity.this, parentList);
						parentListView.setAdapter(parentAdapter);
					}else{
						parentAdapter.notifyDataSetChanged();
					}
				}else{
					visitorLayout.setVisibility(View.GONE);
					playView.setVisibility(View.GONE);
					parentListView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				loadingImage.setVisibility(View.GONE);
				ProgressDialogHelper.dialog.dismiss();
				break;
			case -1:
				// The failure text in msg.obj is not read; only the image changes.
				loadingImage.setImageResource(R.drawable.img_play_disconnect);
				loadingImage.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		ProgressDialogHelper.show(this);
		initViews();
		initData();
	}

	private void initData() {
		cameraList = new ArrayList<Camera>();
		// Copies the fragment's list so that later changes to it do not shift the tab indexes.
		cameraList.addAll(PlayListFragment.cameraList);
		parentList = new ArrayList<Parent>();
		Intent intent = this.getIntent();
		position = intent.getIntExtra("position", 0);
		// The launching intent must carry a Camera under "camera"; its id, ip and port seed the
		// fields that each playVideo call reads.
		camera = (Camera)intent.getSerializableExtra("camera");
		cameraId = camera.getCameraId();
		transIp = camera.getTransIp();
		transPort = camera.getTransPort();
		cameraName = camera.getCameraName();
		titleView.setText(cameraName);
		nameView.setText(cameraName);
		// Building the tabs is queued on the handler, so it runs after onCreate returns.
		messageHandler.sendEmptyMessage(2);
		loadParents(cameraId);
	}

	private void loadParents(String cameraId) {
		// This guard checks the field, the id of the camera now shown.
		if(this.cameraId != null){
			OkHttpUtils.post()
			.url(ApiConfig.historyListUrl)
			.addParams("cameraId", cameraId)
			.build()
			.execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					// A failed request empties the list, so code 0 shows the empty image.
					parentList.clear();
					messageHandler.sendEmptyMessage(0);
				}

				@Override
				public void onResponse(String response, int id) {
					if(response != null){
						watchRecord = GsonHelper.getInstance().fromJson(response, WatchRecord.class);
						parentList.clear();
						// A reply that does not parse, or has no parent list, leaves the list
						// empty.
						if(watchRecord != null && watchRecord.getParentList() != null){
							parentList.addAll(watchRecord.getParentList());
						}
					}
					messageHandler.sendEmptyMessage(0);
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();
		// The loading image covers the player until code 1 arrives from onLoginAccepted.
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.setImageResource(R.drawable.img_playload);
		if(!playerInitialized){
			initPlayer();
		}
		bindListeners();
		// Sent before any parent reply has arrived, this shows the empty state with an empty list;
		// the reply's own code 0 then fills it.
		messageHandler.sendEmptyMessage(0);
	}

	private void bindListeners() {
		videoView.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
	}

	private void addCameraTabs() {
		tabScrollView.setHorizontalScrollBarEnabled(false);  
		for(int i = 0;i < cameraList.size();i++){
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);  
			tabParams.leftMargin = 10;
			tabParams.rightMargin = 10;
			TextView textView = new TextView(this);  
			textView.setText(cameraList.get(i).getCameraName());  
			textView.setTextSize(16); 
			textView.setPadding(30, 10, 30, 10);
			textView.setBackgroundResource(R.drawable.text_click);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Only the starting tab is given the highlight color; the others keep the TextView
			// default until a tab is tapped.
			if(i == position){
				textView.setTextColor(getResources().getColor(R.color.C38cabe));
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCameraTabClick(v);
				}
			});
			// Inserting at index i keeps child order equal to list order, which onCameraTabClick
			// depends on.
			tabContainer.addView(textView,i, tabParams);
		}
	}
	// Switches playback to the tapped camera tab and highlights it
	private void onCameraTabClick(View v) {
		// Becomes true at the tapped tab, so only tabs before it scroll the strip.
		boolean tappedTabPassed = false;
		for(int i = 0;i < tabContainer.getChildCount();i++){
			TextView textView = (TextView) tabContainer.getChildAt(i);
			if(textView == v){
				titleView.setText(cameraList.get(i).getCameraName());
				nameView.setText(cameraList.get(i).getCameraName());
				videoView.stopVideo();
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.setImageResource(R.drawable.img_playload);
				// The tapped camera's id, ip and port become the ones shown, so onRestart replays it.
				cameraId = cameraList.get(i).getCameraId();
				transIp = cameraList.get(i).getTransIp();
				transPort = cameraList.get(i).getTransPort();
				videoView.playVideo(transPort, transIp, cameraId);
				loadParents(cameraId);
				tappedTabPassed = true;
				textView.setTextColor(getResources().getColor(R.color.C38cabe));
			}else{
				if(!tappedTabPassed){
					// Each earlier tab asks for a smooth scroll to its own midpoint, and the one
					// just before the tapped tab asks last; for a tab with left 200 and width 120
					// the target is 260. Tapping the first tab does not scroll.
					int scrollX = textView.getLeft() + textView.getMeasuredWidth()/2;
					tabScrollView.smoothScrollTo(scrollX, 0);
				}
				textView.setTextColor(getResources().getColor(R.color.C3d3d3d));
			}
		}
	}

	private void initViews() {
		tabScrollView = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		playView = findViewById(R.id.play_view);
		tabContainer = (LinearLayout) findViewById(R.id.linearlayout);
		loadingImage = (ImageView) findViewById(R.id.play_load_back);
		visitorLayout = (LinearLayout) findViewById(R.id.visitor_rl);
		playLayout = (RelativeLayout) findViewById(R.id.play_rl);
		// Both control overlays start hidden; a tap on the video shows the one that matches the
		// current orientation.
		playLayout.setVisibility(View.GONE);
		fullScreenButton = (ImageView) findViewById(R.id.play_full_screen);
		emptyImage = (ImageView) findViewById(R.id.play_empty_graph);
		parentListView = (ListView) findViewById(R.id.play_lv);
		suspensionLayout = (RelativeLayout) findViewById(R.id.suspension_rl);
		suspensionLayout.setVisibility(View.GONE);
		nameView = (TextView) findViewById(R.id.play_title);
		titleView = (TextView) findViewById(R.id.title_title);
		findViewById(R.id.title_right_choice).setVisibility(View.GONE);
		videoView = (VideoLogic) findViewById(R.id.play_vl);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.play_suspension_back).setOnClickListener(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Either this or onResume starts the player, whichever runs first with playerInitialized
		// still false.
		if(hasFocus && !playerInitialized)
			initPlayer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here and replaying in onRestart resumes the same camera when the activity comes
		// back to the foreground.
		videoView.stopVideo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		videoView.playVideo(transPort, transIp, cameraId);
	}

	private void initPlayer() {
		// Set before any other step, so a second call is skipped even if a later step throws.
		playerInitialized = true;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		ViewGroup.LayoutParams lp = videoView.getLayoutParams();
		// The player is given a 16:9 height from the screen width in integer pixels; a width of
		// 1080 gives 1080 * 9 / 16 = 607.
		lp.height = screenWidth * 9 / 16;
		lp.width = screenWidth;
		videoView.setVideoSize(screenWidth, screenWidth * 9 / 16);
		videoView.setListener(this);
		videoView.playVideo(transPort, transIp, cameraId);
		// The control overlay and the loading image get the same size, so they cover the video
		// exactly.
		playLayout.getLayoutParams().height = screenWidth * 9 / 16;
		ViewGroup.LayoutParams loadingLayoutParams = loadingImage.getLayoutParams();
		loadingLayoutParams.height = screenWidth * 9 / 16;
		loadingLayoutParams.width = screenWidth;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The landscape size swaps the saved dimensions: width becomes screenHeight and height
		// becomes screenWidth, as measured when initPlayer ran.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			parentListView.setVisibility(View.GONE);
			playLayout.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.play_include).setVisibility(View.GONE);
			suspensionLayout.setVisibility(View.VISIBLE);
			videoView.setVideoSize(screenHeight, screenWidth);
			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.width = screenHeight;
			lp.height = screenWidth;
			ViewGroup.LayoutParams loadingLayoutParams = loadingImage.getLayoutParams();
			loadingLayoutParams.height = screenWidth;
			loadingLayoutParams.width = screenHeight;
			videoView.postInvalidate();
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// Back in portrait, the list or the empty image is chosen again from parentList,
			// because landscape hid both.
			if(parentList.size() != 0){
				parentListView.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
			}else{
				emptyImage.setVisibility(View.VISIBLE);
				parentListView.setVisibility(View.GONE);
			}
			suspensionLayout.setVisibility(View.GONE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Clears full screen through the window attributes and also clears the no-limits
			// layout flag.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			findViewById(R.id.play_include).setVisibility(View.VISIBLE);
			videoView.setVideoSize(screenWidth, screenWidth * 9 / 16);
			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.height = screenWidth * 9 / 16;
			lp.width = screenWidth;
			videoView.postInvalidate();
			ViewGroup.LayoutParams loadingLayoutParams = loadingImage.getLayoutParams();
			loadingLayoutParams.height = screenWidth * 9 / 16;
			loadingLayoutParams.width = screenWidth;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// In portrait, Back stops the stream, drops pending handler messages so none reach
				// views after finish, and closes the screen. In landscape it only requests
				// portrait.
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					if(videoView != null)
						videoView.stopVideo();
					messageHandler.removeCallbacksAndMessages(null);
					finish();
				}else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopVideo();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onLoginAccepted() {
		// VideoLogic calls these listener methods; each one posts to messageHandler, and the views
		// are changed only inside handleMessage.
		messageHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFail(String msg) {
		Message message = Message.obtain();
		message.obj = msg;
		message.what = -1;
		messageHandler.sendMessage(message);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the video toggles the portrait control bar or the landscape overlay, depending
		// on the current orientation.
		case R.id.play_vl:
			try{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					if(playLayout.getVisibility() == View.GONE)
						playLayout.setVisibility(View.VISIBLE);
					else
						playLayout.setVisibility(View.GONE);
				}else{
					if(suspensionLayout.getVisibility() == View.GONE)
						suspensionLayout.setVisibility(View.VISIBLE);
					else
						suspensionLayout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.play_suspension_back:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.play_full_screen:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.title_left:
			// Pending messages are removed before finishing, the same as with the Back key.
			messageHandler.removeCallbacksAndMessages(null);
			finish();
			break;
		default:
			break;
		}
	}
}
