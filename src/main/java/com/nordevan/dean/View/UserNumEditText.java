/*
 * Login-number input built from an inflated layout holding an EditText and a clear icon. Focus
 * switches the field's background. The watcher added in onFinishInflate reports each text change
 * to the listener and shows the clear icon only while text is present. Tapping the icon empties
 * the field and tells the listener. The listener is called without a null check, so setListener
 * must run before any text change or tap.
 */
package com.nordevan.dean.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordevan.dean.Caller.UserNumListener;
import com.nordevan.dean.R;

public class UserNumEditText extends RelativeLayout {

	private Context mContext;
	private EditText mEditText;
	private int imgRes;
	private int nullImgRes;
	private ImageView clear_img;
	private UserNumListener listener;

	public UserNumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Called from the constructor. The inflated layout is attached to this RelativeLayout, so the
	 * returned view is this view itself.
	 */
	public void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.drawable_numedittext, this);
		mEditText = (EditText) view.findViewById(R.id.edittext_num);
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditText.setBackgroundResource(R.drawable.img_selogin);
				} else {
					mEditText.setBackgroundResource(R.drawable.img_delogin);
				}
			}
		});
		clear_img = (ImageView) view.findViewById(R.id.login_clear);
		clear_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires the watcher first, so the listener gets onResult with an empty
				// string before onClose.
				mEditText.setText("");
				listener.onClose();
				hideBtn();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs only when the view comes from XML, which the only constructor,
		// taking attributes, serves. The watcher is added once, there.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				listener.onResult(mEditText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Each edit sets the unfocused background first, and afterTextChanged then
				// replaces it, overriding whatever the focus listener set.
				mEditText.setBackgroundResource(R.drawable.img_delogin);
			}

			@Override
			public void afterTextChanged(Editable s) {
				mEditText.setBackgroundResource(R.drawable.btn_selogin);
				// The icon follows the text: empty text hides it, and for example typing "1" shows
				// it.
				if (s.length() == 0) {
					hideBtn();
				} else {
					showBtn();
				}
			}

		});
	}

	public void hideBtn(){
		// The button's own visibility, not isShown, which also checks ancestors and would keep the
		// button up when the text is cleared while the view is hidden or detached.
		if(clear_img.getVisibility() == View.VISIBLE){
			clear_img.setVisibility(View.GONE);
		}
	}
	
	public void showBtn(){
		// isShown is also false while an ancestor is hidden, so the icon may be set visible when
		// it already is, which changes nothing.
		if(!clear_img.isShown()){
			clear_img.setVisibility(View.VISIBLE);
		}
	}
	
	public String getText() {
		return mEditText.getText().toString();
	}
	
	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setListener(UserNumListener listener) {
		this.listener = listener;
	}
}
