/*
 * Shows a delete confirmation dialog from R.layout.layout_dialog and, when its delete view is
 * tapped, calls onDelete on the Context it was built with.
 */
package com.nordevan.dean.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.dean.R;

/**
 * 确定删除？
 *
 */
public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener{

	private LinearLayout mDeleteButton;

	private Context context;
	public ConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;

	}


	public interface ConfirmListener {
		void onDelete();
	}

	private ConfirmListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		// The view exists only once onCreate has run, on the dialog's first show or create().
		mDeleteButton = (LinearLayout)findViewById(R.id.my_delect);
		mDeleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 宿主Context须实现ConfirmListener
		listener = (ConfirmListener)context;
		switch (v.getId()) {
		case R.id.my_delect:
			listener.onDelete();
			break;
		default:
			break;
		}
	}


}
