/*
 * Shows one parent's details, passed in the "parent" extra, on an approval screen with a check box
 * for whether that parent is selected. onCreate fills the views and sets the box from the "state"
 * extra. Listeners are attached later, in onResume, so that first setChecked does not fire the
 * change listener. Both ways out write the choice to the "selectState" preference before
 * finishing, and the list screen reads it back on restart: the back button stores the value
 * received, while a change of the box stores the new value.
 */
package com.nordevan.dean.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.View.CircleImageView;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.util.SharedPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExamineActivity extends BaseActivity implements View.OnClickListener{
    private TextView phoneView;
    private TextView classView;
    private TextView titleView;
    private TextView relationView;
    private TextView childNameView;
    private TextView nameView;
    private CircleImageView iconView;
    private CheckBox choiceCheckBox;
    private LinearLayout rightChoiceLayout;
    private ImageView leftButton;

    /**
     * Selection received in the "state" extra and saved by the back button; it is not updated when
     * the box changes, because any change closes the screen at once.
     */
    private boolean selected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine);
        initViews();
        bindParentData();
    }

    private void bindParentData() {
        Intent intent = getIntent();
        Parent parent = (Parent) intent.getSerializableExtra("parent");
        selected  = intent.getBooleanExtra("state",false);
        choiceCheckBox.setChecked(selected);
        // Without a parent extra the text views keep their layout defaults; only the check box is
        // set.
        if(parent!=null){
            // The image load is skipped when there is no picture URL, leaving the icon as laid
            // out.
            if(parent.getPicUrl()!=null) ImageLoader.getInstance().displayImage(parent.getPicUrl(), iconView);
            nameView.setText(parent.getNick());
            childNameView.setText(parent.getChildName());
            relationView.setText(parent.getRelation());
            // The class is shown by name, looked up from the parent's class id.
            classView.setText(ClassLookup.getInstance().getClassName(parent.getClassId()));
            phoneView.setText(parent.getMobile());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindListeners();

    }

    private void bindListeners() {
        choiceCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        rightChoiceLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);


    }

    private void initViews(){
        phoneView = (TextView) findViewById(R.id.examine_phone);
        classView = (TextView) findViewById(R.id.examine_class);
        relationView = (TextView) findViewById(R.id.examine_relation);
        childNameView = (TextView) findViewById(R.id.examine_child_name);
        nameView = (TextView) findViewById(R.id.examine_name);
        iconView = (CircleImageView) findViewById(R.id.examine_icon);

        titleView = (TextView) findViewById(R.id.title_title);
        titleView.setText("审批");
        choiceCheckBox = (CheckBox) findViewById(R.id.title_choice);
        rightChoiceLayout = (LinearLayout) findViewById(R.id.title_right_choice);
        leftButton = (ImageView) findViewById(R.id.title_left);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                SharedPrefs.put(this,"selectState",selected);
                finish();
                break;
            case R.id.title_right_choice:
                // Flipping the box here fires checkedChangeListener, so tapping the right-hand
                // title area saves the new state and closes the screen.
                choiceCheckBox.setChecked(!choiceCheckBox.isChecked());
                break;
        }
    }


    /**
     * Any change of the box, whether tapped directly or flipped through the title area, saves it
     * as "selectState" and finishes, so at most one change happens per visit.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPrefs.put(ExamineActivity.this,"selectState",isChecked);
            ExamineActivity.this.finish();
        }
    };

}
