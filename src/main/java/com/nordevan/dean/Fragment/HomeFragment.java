/*
 * Shows a school's classes as expandable groups, each listing its parents, under a header with the
 * school name, a pending-check count and a search entry. The hosting MainActivity pushes data in
 * through setData, which refills the fragment's own list and map and posts message 0 to the
 * handler. onResume posts the same message, so whichever comes after the views exist draws the
 * list. The handler builds the adapter once over those same collections and afterwards only
 * notifies it, which is why setData clears and refills them instead of replacing them.
 */
package com.nordevan.dean.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Activity.ExamineListActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.ParentActivity;
import com.nordevan.dean.Activity.SeekActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.LoginData;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.ClassExpandableAdapter;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private String tag = "HomeFragment";
    /**
     * Parents per class, looked up in onChildClick by group position, so the keys must be 0 to n-1
     * in the same order as classes.
     */
    private Map<Integer, List<Parent>> parentsMap;
    /**
     * This same list instance is handed to the adapter and kept for the fragment's lifetime.
     */
    private List<Classes> classes;
    private ClassExpandableAdapter adapter;
    private PullToRefreshExpandableListView refreshList;
    private RelativeLayout examineLayout;
    private ImageView emptyImage;
    private TextView schoolNameView;
    private TextView checkNumText;
    private ExpandableListView expandableList;
    private LinearLayout seekLayout;
    private LoginData loginData;

    public HomeFragment() {
        // The collections are created here, not in onCreateView, because setData may be called
        // before the view exists.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_home, container, false);
        // Dismissed by handler case 0 once the list has been drawn.
        ProgressDialogHelper.show(getActivity());
        initViews(convertView);
        return convertView;
    }

    private void initData() {
        parentsMap = new HashMap<Integer, List<Parent>>();
        classes = new ArrayList<Classes>();
    }

    public void setData(List<Classes> classes, Map<Integer, List<Parent>> parents, LoginData loginData) {
        this.classes.clear();
        this.parentsMap.clear();
        this.classes.addAll(classes);
        this.parentsMap.putAll(parents);
        this.loginData = loginData;
        // While detached the views may not exist yet, so only the data is stored; the onResume
        // message draws it later.
        if (isAdded()) {
            handler.sendEmptyMessage(0);
        }
    }

    private void updateHeader() {
        if (loginData != null) {
            // A null or empty school name clears the header text rather than keeping an older
            // name.
            if (loginData.getSchoolName() != null && !"".equals(loginData.getSchoolName())) {
                schoolNameView.setText(loginData.getSchoolName());
            } else {
                schoolNameView.setText("");
            }
            // checkNum is a static count on MainActivity, turned into text by string
            // concatenation.
            checkNumText.setText(MainActivity.checkNum + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindListeners();
        // Redraws on every resume so data that arrived through setData while detached is shown.
        handler.sendEmptyMessage(0);
    }

    private void bindListeners() {
        refreshList.setOnRefreshListener(refreshListener);
        examineLayout.setOnClickListener(this);
        seekLayout.setOnClickListener(this);
        expandableList.setOnGroupClickListener(groupClickListener);
        expandableList.setOnChildClickListener(childClickListener);
        // The adapter is told whether the list is moving and then refreshed, so its rows redraw
        // once scrolling stops.
        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // the adapter is told whether the list is currently moving
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                } else {
                    adapter.setScrolling(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initViews(View convertView) {
        // The header is inflated without a parent, so its views are looked up in headView and not
        // in convertView.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head_layout, null);
        emptyImage = (ImageView) convertView.findViewById(R.id.home_empty_graph);
        schoolNameView = (TextView) convertView.findViewById(R.id.home_school_name);
        checkNumText = (TextView) headView.findViewById(R.id.home_checkNum);
        examineLayout = (RelativeLayout) headView.findViewById(R.id.home_examine_rl);
        seekLayout = (LinearLayout) headView.findViewById(R.id.home_seek);
        refreshList = (PullToRefreshExpandableListView) convertView.findViewById(R.id.home_pelv);
        expandableList = refreshList.getRefreshableView();
        expandableList.setGroupIndicator(getResources().getDrawable(R.drawable.expandbale_selected));
        // Only pull-down refresh is enabled, so onPullUpToRefresh is never triggered.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        expandableList.addHeaderView(headView);
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The dialog shown here is dismissed by handler case 0 after the reload.
            ProgressDialogHelper.show(getActivity());
            ((MainActivity) getActivity()).loadHomeData();
        }
    };

    /**
     * The handler is tied to the looper of the thread that creates the fragment, so view updates
     * posted from setData or onResume run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With no classes, the placeholder image replaces the list entirely.
                    if (classes == null || classes.size() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        expandableList.setVisibility(View.GONE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        expandableList.setVisibility(View.VISIBLE);
                        // The adapter is created the first time there is data; because it holds
                        // the same classes and parentsMap, later refills only need
                        // notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new ClassExpandableAdapter(getActivity(), classes, parentsMap, loginData);
                            expandableList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Every group is collapsed after each redraw, so expansion state does not
                        // carry over to refreshed data.
                        for (int i = 0; i < classes.size(); i++) {
                            expandableList.collapseGroup(i);
                        }
                    }
                    // Runs for both the empty and the filled case, ending the pull animation and
                    // the progress dialog either way.
                    refreshList.onRefreshComplete();
                    ProgressDialogHelper.dialog.dismiss();
                    updateHeader();
                    break;
                case -1:
                    Toast.makeText(getActivity(), "获取消息失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    // The failure text comes from msg.obj, which must be a String.
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false lets the list expand or collapse the group as usual.
            return false;
        }
    };
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Intent intent = new Intent(getActivity(), ParentActivity.class);
            // The parent is found by group and child position; schoolId and the class name are
            // copied onto it before it is sent to ParentActivity along with both positions.
            Parent myParent = parentsMap.get(groupPosition).get(childPosition);
            myParent.setSchoolId(loginData.getSchoolId());
            myParent.setClassName(classes.get(groupPosition).getClassName());
            intent.putExtra("parent", myParent);
            intent.putExtra("groupPosition", groupPosition);
            intent.putExtra("childPosition", childPosition);
            startActivity(intent);
            // Returning true marks the click as handled.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.home_examine_rl:
                // With no pending checks a toast is shown instead of opening the list.
                if (MainActivity.checkNum != 0) {
                    intent = new Intent(getActivity(), ExamineListActivity.class);
                    // loginData must already be set through setData, since its schoolId is read
                    // here and for the search screen.
                    intent.putExtra("schoolId", loginData.getSchoolId());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "没有待审核数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home_seek:
                intent = new Intent(getActivity(), SeekActivity.class);
                intent.putExtra("schoolId", loginData.getSchoolId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
