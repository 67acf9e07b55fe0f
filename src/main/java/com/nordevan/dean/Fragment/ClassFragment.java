/*
 * Shows one school's classes in a pull-to-refresh list and shows an image instead when there are
 * none; the user can open a class or delete it. Data arrives through the constructor or
 * setClasses, is copied into classes, and is drawn by handler message 0, which onResume also
 * sends. A tap starts OperationActivity for that class. A long press opens a confirm dialog whose
 * positive button posts the class id to ApiConfig.delClassUrl. deleteCallback turns the server
 * reply into handler message 1, which removes the class at the same index from this list and from
 * MainActivity's static classesList and parentsMap, or into -1 on any failure.
 */
package com.nordevan.dean.Fragment;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.ClassAdapter;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: ClassFragment.java
 * @Description: * 班级
 */
@SuppressLint("ValidFragment")
public class ClassFragment extends Fragment {

    private List<Classes> classes;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ClassAdapter classAdapter;
    private ImageView emptyView;
    // 长按选中班级位置
    private int selectedPosition;
    /**
     * Sent with each tap so OperationActivity knows the school; it is set only through
     * loadClasses.
     */
    private long schoolId;

    public void setClasses(List<Classes> classes, long schoolId) {
        loadClasses(classes, schoolId);
    }

    /**
     * Copies list into this fragment's own classes by refilling the existing list in place instead
     * of replacing it. The list given to ClassAdapter on first display therefore stays the one
     * that later notifyDataSetChanged calls reflect. A redraw is posted only when isAdded() is true;
     * otherwise the next onResume() redraws.
     */
    private void loadClasses(List<Classes> list, long schoolId) {
        if (classes == null) {
            classes = new ArrayList<>();
        } else {
            classes.clear();
        }
        classes.addAll(list);
        this.schoolId = schoolId;
        if (isAdded()) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * This is the form the system uses to recreate the fragment. In that case classes stays null
     * until setClasses runs, and message 0 shows the empty image.
     */
    public ClassFragment() {
    }

    /**
     * Fills classes before any view exists; isAdded() is false at this point, so no redraw is
     * posted until onResume sends one.
     */
    public ClassFragment(List<Classes> classes, long schoolId) {
        loadClasses(classes, schoolId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindListeners();
        // Redraws each time the fragment comes back to the front, which also picks up data loaded
        // while it was not added.
        handler.sendEmptyMessage(0);
    }

    private void bindListeners() {
        refreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so deleteCallback and
     * loadClasses post view work here. Message 0 redraws, 1 applies a confirmed delete and -1
     * reports a failed one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (classes != null && classes.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter is built on the first redraw that has classes and wraps this
                        // same list, so later redraws only need notifyDataSetChanged. While
                        // classes is null or empty, no adapter exists.
                        if (classAdapter != null) {
                            classAdapter.notifyDataSetChanged();
                        } else {
                            classAdapter = new ClassAdapter(getActivity(), classes);
                            listView.setAdapter(classAdapter);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Both run on every redraw. They end a pull-down refresh and close
                    // ProgressDialogHelper's shared dialog, which onPullDownToRefresh and
                    // ClassesFragment.onCreateView open with show.
                    refreshListView.onRefreshComplete();
                    ProgressDialogHelper.dialog.dismiss();
                    break;
                case 1:
                    // The same index is removed from MainActivity.parentsMap,
                    // MainActivity.classesList and classes, keeping the three aligned by position
                    // (the map's later keys move down one). selectedPosition was set by the long
                    // press that opened the dialog.
                    for (int k = selectedPosition; k < MainActivity.classesList.size() - 1; k++) {
                        MainActivity.parentsMap.put(k, MainActivity.parentsMap.get(k + 1));
                    }
                    // With four classes and selectedPosition 1, the loop copies keys 2 and 3 down
                    // to 1 and 2, and this line drops key 3, which is now a duplicate.
                    MainActivity.parentsMap.remove(MainActivity.classesList.size() - 1);
                    MainActivity.classesList.remove(selectedPosition);
                    // classes is this fragment's own copy made by loadClasses, so it needs its own
                    // removal to keep the drawn list in step.
                    classes.remove(selectedPosition);
                    // Redraws through case 0, which falls back to the empty image when the last
                    // class was deleted.
                    handler.sendEmptyMessage(0);
                    Toast.makeText(getActivity(), "删除班级成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -1:
                    Toast.makeText(getActivity(), "删除班级失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * In this listener and the long-press one, list positions are one ahead of classes indexes, so
     * position 3 opens the class at index 2; that index is also sent as the position extra.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent it = new Intent(getActivity(), OperationActivity.class);
            it.putExtra("position", position - 1);
            it.putExtra("class_name", classes.get(position - 1).getClassName());
            it.putExtra("schoolId", schoolId);
            it.putExtra("classId", classes.get(position - 1).getClassId());
            startActivity(it);
        }
    };

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The host must be MainActivity, or this cast throws ClassCastException. The dialog
            // shown here is closed by handler message 0.
            ProgressDialogHelper.show(getActivity());
            ((MainActivity)getActivity()).loadHomeData();
        }

        // Not called while the mode is PULL_FROM_START, which initViews sets, so it stays empty.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    };

    private void initViews(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.class_plv);
        listView = refreshListView.getRefreshableView();
        // Only a pull down from the top of the list starts a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyView = (ImageView) view.findViewById(R.id.class_empty_graph);
    }

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (classes.get(position - 1) != null) {
                // Kept for handler case 1, which reads it only after the server confirms the
                // delete.
                selectedPosition = position - 1;
                // A class with at least one parent gets the warning that people are still in it;
                // in both cases the same delete request follows.
                if (classes.get(selectedPosition).getParentNum() > 0) {
                    showDeleteDialog(classes.get(selectedPosition).getClassId(), true);
                } else {
                    showDeleteDialog(classes.get(selectedPosition).getClassId(), false);
                }

            }
            // Returning true consumes the long press so it is not also handled as a tap.
            return true;
        }
    };

    public void showDeleteDialog(final long classId, boolean hasParents) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
                getActivity());
        // The dialog can be closed only through its two buttons; the negative one does nothing
        // else.
        deleteDialog.setCancelable(false);
        deleteDialog.setTitle("删除班级");
        if (hasParents) {
            deleteDialog.setMessage("当前班级还有人员是否删除");
        } else {
            deleteDialog.setMessage("是否删除当前班级");
        }
        deleteDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing changes locally until deleteCallback hears back; the request
                        // carries only the class id.
                        OkHttpUtils.post()
                                .url(ApiConfig.delClassUrl)
                                .addParams("classId", String.valueOf(classId)).build()
                                .execute(deleteCallback);
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        deleteDialog.show();
    }

    /**
     * Only a parsed state of 1 counts as success. A network error, a null body, any other state,
     * or JSON without an integer state each send -1.
     */
    StringCallback deleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.e("ClassFragment", "删除失败" + e.toString());
            handler.sendEmptyMessage(-1);
        }

        @Override
        public void onResponse(String strResult, int id) {
            Log.e("ClassFragment", "删除成功" + strResult);
            try {
                if (strResult != null) {
                    JSONObject obj = new JSONObject(strResult);
                    int state = obj.getInt("state");
                    if (state == 1) {
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    };
}
