/*
 * Lets the user choose one of three access modes with three check boxes that act as a radio group:
 * unrestricted (0), class password (1) or approval (2). The saved mode and password are loaded
 * from "juri_state" and "state_pass" in onStart. The three select methods keep the boxes, the
 * state field and the password field in step. The back button is the only place the choice is
 * written back, and password mode needs a non-empty password before it is saved.
 */
package com.nordevan.dean.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.R;
import com.nordevan.dean.util.InputFilters;
import com.nordevan.dean.util.KeyboardUtil;
import com.nordevan.dean.util.SharedPrefs;

public class JurisdictionActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox unlimitedCheckBox;
    private CheckBox examineCheckBox;
    private CheckBox passCheckBox;
    private EditText passEditText;
    private ImageView leftButton;
    private TextView titleView;


    /**
     * Mode being edited; it reaches the preferences only when the back button closes the screen.
     */
    private int state = 0;//（0：不限制 1：设置密码 2：审批）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jurisdiction);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so a mode chosen but not saved before the screen stopped is
        // replaced by the stored one.
        restoreState();
    }

    private void restoreState(){
        int savedState = (int) SharedPrefs.get(this,"juri_state",0);
        if(savedState == 1){//密码模式
            selectPassMode();
            String savedPass = (String) SharedPrefs.get(this,"state_pass","");
            // An empty stored password leaves the field as it is.
            if(!"".equals(savedPass)){
                passEditText.setText(savedPass);
            }
        }
        else if(savedState == 0){//不限制模式
            selectUnlimitedMode();
        }
        else{//审批模式
            selectExamineMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListeners();
    }

    private void setListeners() {
        examineCheckBox.setOnClickListener(this);
        unlimitedCheckBox.setOnClickListener(this);
        passCheckBox.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    private void initViews() {
        passEditText = (EditText) findViewById(R.id.juri_pass);
        // Input goes through InputFilters' numeric filter, given 15; the field stays unfocusable
        // until password mode is chosen.
        InputFilters.setNumericFilter(this,passEditText,15);
        passEditText.setFocusable(false);
        passEditText.setFocusableInTouchMode(false);
        passCheckBox = (CheckBox) findViewById(R.id.juri_set_pass);
        examineCheckBox = (CheckBox) findViewById(R.id.juri_examine);
        unlimitedCheckBox = (CheckBox) findViewById(R.id.juri_unlimited);
        findViewById(R.id.title_right_choice).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_title);
        titleView.setText("权限设置");
        leftButton = (ImageView) findViewById(R.id.title_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.juri_unlimited:
                selectUnlimitedMode();
                break;
            case R.id.juri_set_pass:
                selectPassMode();
                break;
            case R.id.juri_examine:
                selectExamineMode();
                break;
            case R.id.title_left:
                // The mode is saved only with a closing screen; with an empty password in mode 1 the
                // screen stays open and shows a toast.
                if(state==1){
                    String pass = passEditText.getText().toString();
                    if(pass==null||"".equals(pass)){
                        handler.sendEmptyMessage(0);
                    }
                    else{
                        SharedPrefs.put(this,"juri_state",state);
                        SharedPrefs.put(this,"state_pass",pass);
                        finish();
                    }
                }
                else{
                    // Leaving in any mode other than password stores an empty password, so a
                    // stored password exists only with mode 1.
                    SharedPrefs.put(this,"juri_state",state);
                    SharedPrefs.put(this,"state_pass","");
                    finish();
                }
                break;
        }
    }

    /**
     * Only password mode makes the field focusable; the other two modes clear it, hide the
     * keyboard and lock it again.
     */
    private void selectPassMode(){
        state = 1;
        passCheckBox.setChecked(true);
        examineCheckBox.setChecked(false);
        unlimitedCheckBox.setChecked(false);
        passEditText.setFocusableInTouchMode(true);
        passEditText.setFocusable(true);
    }
    private void selectExamineMode(){
        // Clearing the text here means switching away from password mode drops any password typed
        // so far.
        passEditText.setText("");
        state = 2;
        passCheckBox.setChecked(false);
        examineCheckBox.setChecked(true);
        unlimitedCheckBox.setChecked(false);
        KeyboardUtil.hideKeyboard(this,passEditText);
        passEditText.setFocusable(false);
        passEditText.setFocusableInTouchMode(false);
    }
    private void selectUnlimitedMode(){
        passEditText.setText("");
        state = 0;
        passCheckBox.setChecked(false);
        examineCheckBox.setChecked(false);
        unlimitedCheckBox.setChecked(true);
        KeyboardUtil.hideKeyboard(this,passEditText);
        passEditText.setFocusable(false);
        passEditText.setFocusableInTouchMode(false);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message shows the same prompt to enter the class password; only the back
            // button sends one.
            Toast.makeText(JurisdictionActivity.this,"请输入班级密码",Toast.LENGTH_SHORT).show();
        }
    };
}
