/*
 * Screen titled for editing information; as shown, it only sets up its title bar, with the
 * right-hand choice hidden and the left icon finishing the screen.
 */
package com.nordevan.dean.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.dean.R;

public class BasicMessageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView leftButton;
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_message);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setListeners();
	}

	/**
	 * This runs from onResume, so the same listener is set again on every resume, which has no
	 * extra effect.
	 */
	private void setListeners() {
		leftButton.setOnClickListener(this);
	}

	private void initViews() {
		findViewById(R.id.title_right_choice).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_title);
		titleView.setText("修改信息");
		
		leftButton = (ImageView) findViewById(R.id.title_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}
}
