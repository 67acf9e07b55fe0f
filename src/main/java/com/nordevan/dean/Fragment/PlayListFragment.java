/*
 * Shows a school's cameras in a pull-to-refresh grid and opens a tapped camera in PlayActivity.
 * onCreateView finds the views, then calls loadCameras, which empties the static cameraList and
 * posts the school id to the camera endpoint. The error path, the response path and the no-school
 * path all send handler message 0. That message closes the progress dialog, ends the refresh, and
 * shows either the empty image or the grid with the adapter filled. Listeners are bound in
 * onResume, after the views exist; a pull-down shows the progress dialog and runs loadCameras
 * again.
 */
package com.nordevan.dean.Fragment;

import okhttp3.Call;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.nordevan.dean.Activity.PlayActivity;
import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.Bean.RelationData;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.PlayListAdapter;
import com.nordevan.dean.util.ApiConfig;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlayListFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares one list. loadCameras keeps the same
     * object and only clears and refills it, and item clicks index into it by grid position.
     */
    public static List<Camera> cameraList;
    private PullToRefreshGridView pullToRefreshGridView;
    private PlayListAdapter cameraAdapter;
    private GridView gridView;
    private ImageView emptyImage;
    /**
     * -1 marks "no school". With it, loadCameras only empties the list, sends no request and ends
     * the loading state at once.
     */
    private long schoolId = -1;

    public PlayListFragment() {
    }

    /**
     * Android re-creates fragments through the empty constructor, so a re-created instance has
     * schoolId -1 and shows the empty image.
     */
    public PlayListFragment(long schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * The no-argument Handler is bound to the thread that builds the fragment. All view changes
     * after a load are done here, in reply to message 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 0：摄像头列表加载结束
                case 0:
                    ProgressDialogHelper.dialog.dismiss();
                    pullToRefreshGridView.onRefreshComplete();
                    // A failed request, a state other than 1, or an empty camera list all leave
                    // cameraList empty, and this branch then shows the empty image.
                    if (cameraList == null || cameraList.size() == 0){
                        emptyImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                    else {
                        emptyImage.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        // The adapter is built on the first non-empty load and reused afterwards,
                        // so later loads only hand it the list again and notify it.
                        if (cameraAdapter != null){
                            cameraAdapter.setCameras(cameraList);
                            cameraAdapter.notifyDataSetChanged();
                        }
                        else {
                            cameraAdapter = new PlayListAdapter(getActivity());
                            cameraAdapter.setCameras(cameraList);
                            gridView.setAdapter(cameraAdapter);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container, false);
        initViews(view);
        loadCameras();
        return view;
    }

    private void loadCameras(){
        // The list is cleared before the request is sent, so results from an earlier load never
        // mix with the new ones.
        if (cameraList == null)
            cameraList = new ArrayList<>();
        else
            cameraList.clear();
        if (schoolId != -1){
            // The school id goes as a form parameter in its decimal string form.
            OkHttpUtils.post().url(ApiConfig.schoolCameraUrl)
                    .addParams("schoolId", String.valueOf(schoolId))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("PlayListFragment", e.toString());
                            // On failure the list stays empty, so message 0 still ends the loading
                            // state and shows the empty image.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("PlayListFragment", response.toString());
                            if (response != null){
                                RelationData data = GsonHelper.getInstance().fromJson(response, RelationData.class);
                                // Cameras are added only when every condition holds; any other
                                // reply falls through to the same message with an empty list.
                                if (data != null && data.getState() == 1 && data.getCameraList() != null && data.getCameraList().size() != 0){
                                    cameraList.addAll(data.getCameraList());
                                }
                            }
                            handler.sendEmptyMessage(0);

                        }
                    });
        }
        else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binding on every resume is harmless, because each setter replaces the previous
        // listener.
        bindListeners();
    }

    private void bindListeners(){
        pullToRefreshGridView.setOnRefreshListener(refreshListener);
        gridView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                // The position indexes cameraList directly, because the grid's adapter was filled
                // from that same list; the catch swallows any failure, such as a detached
                // activity.
                intent.putExtra("camera", cameraList.get(position));
                intent.putExtra("position", position);
                getActivity().startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Only pull-down does anything. Pull-up is empty, and the mode set in initViews allows pulling
     * from the start only.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2(){
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The dialog shown here is the one message 0 dismisses once the load ends.
            ProgressDialogHelper.show(getActivity());
            loadCameras();
        }
    };

    private void initViews(View view){
        emptyImage = (ImageView)view.findViewById(R.id.play_list_empty_graph);

        pullToRefreshGridView = (PullToRefreshGridView)view.findViewById(R.id.play_list_pgv);
        // The adapter and the item-click listener go on this inner GridView, not on the
        // pull-to-refresh wrapper.
        gridView = pullToRefreshGridView.getRefreshableView();
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

}
