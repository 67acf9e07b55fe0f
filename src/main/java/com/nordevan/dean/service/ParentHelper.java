/*
 * Sends parent-change requests as JSON to the parent action endpoint and reports the outcome to a
 * caller's Handler as empty messages. It also offers two helpers over the selected flag of Parent
 * lists. postData stores the handler in a static field and then posts through OkHttpUtils with one
 * shared callback. That callback reads the field when the response arrives, so the handler passed
 * to the latest postData gets the result, even for an earlier request still in flight.
 */
package com.nordevan.dean.service;

import okhttp3.Call;
import okhttp3.MediaType;

import android.os.Handler;
import android.util.Log;

import com.nordevan.dean.Activity.ClassManageActivity;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.util.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 请求服务器 更改家长属性数据
 */
public class ParentHelper {

    private static Handler handler;
    static StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed call reports FAILED_EXC.
            handler.sendEmptyMessage(ClassManageActivity.FAILED_EXC);
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(ImageLoader.TAG, response);
            // A null body sends no message, so the handler then hears nothing about this request.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("state");
                    // Only state 1 maps to SUCCESS_EXC; any other state, a missing key or an
                    // unparseable body maps to FAILED_EXC.
                    if (state == 1) {
                        handler.sendEmptyMessage(ClassManageActivity.SUCCESS_EXC);
                    } else {
                        handler.sendEmptyMessage(ClassManageActivity.FAILED_EXC);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(ClassManageActivity.FAILED_EXC);
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * 将选中的家长信息非选中
     *
     * @param parents all parents
     */
    public static void unselectAll(List<Parent> parents) {
        for (int i = 0; i < parents.size(); i++) {
            parents.get(i).setSelected(false);
        }
    }

    /**
     * An empty list gives true, as no parent in it is unselected; each flag is logged before it is
     * checked.
     */
    public static boolean allSelected(List<Parent> parents) {
        for (int i = 0; i < parents.size(); i++) {
            Log.e(ImageLoader.TAG, "" + parents.get(i).isSelected());
            if (!parents.get(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提交Json数据，结果通过handler发送：成功 2，失败 -2
     *
     * @param jsonObject 请求体
     * @param handler    接收结果
     */
    public static void postData(String jsonObject, Handler handler) {
        // Must be set before execute, since the shared callback reads this field only when the
        // reply comes.
        ParentHelper.handler = handler;
        OkHttpUtils.postString()
                .url(ApiConfig.parentActionUrl)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(jsonObject)
                .build()
                .execute(callback);
    }

}
