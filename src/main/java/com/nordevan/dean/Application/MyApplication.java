package com.nordevan.dean.Application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.e.a.a.b.a.b_2;
import com.e.a.b.a.g;
import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.e.a.c.e;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a static instance and a static list of open activities that exitApp finishes.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static List<Activity> activities;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activities = new ArrayList<>();
        // The image loader is configured once here. Its disk cache is EmptyDiskCache, so images
        // are never read from disk.
        File cacheDir = e.b(getApplicationContext(),
                "imageloader/Cache");
        e_2 config = new e_2.a_2(this)
                .a(480, 800)
                .a(480, 800, null)
                .a(4)
                .a(g.FIFO)
                .a()
                .a(new b_2(
                        2 * 1024 * 1024))
                .b(2 * 1024 * 1024)
                .c(13)
                .a(new EmptyDiskCache(cacheDir))
                .a(new com.e.a.b.d.a_2(this))
                .a(new com.e.a.b.b.a_2(true))
                .a(c_2.t())
                .b()
                .c();
        // 初始化异步图片
        d_2.a().a(config);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }
    /**
     * Duplicates are ignored, so exitApp finishes each activity once.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
    /**
     * Finishes every tracked activity and then ends the process. It does nothing while the list is
     * still null.
     */
    public void exitApp() {
        try {
            if (activities != null) {
                // iterate over a copy, removeActivity modifies the list
                for (Activity a : new ArrayList<>(activities)) {
                    removeActivity(a);
                }
                System.exit(0); // 完全退出应用程序
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeActivity(Activity a) {
        if (activities.contains(a)) {
            activities.remove(a);
            a.finish();
        }
    }
    /**
     * The cache directory is ignored. Saves report false and lookups return null.
     */
    private class EmptyDiskCache implements com.e.a.a.a.a_2 {

        public EmptyDiskCache(File cacheDir) {

        }
        @Override
        public boolean a(String s, InputStream inputStream, com.e.a.c.b_2.a_2 listener) {
            return false;
        }

        @Override
        public boolean a(String s, Bitmap bitmap) {
            return false;
        }

        @Override
        public File a(String s) {
            return null;
        }
    }
}
