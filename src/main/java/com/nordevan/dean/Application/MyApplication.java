/*
 * Sets up process-wide state when the app starts: a static reference to itself, a registry of open
 * activities, Universal Image Loader and Bugly crash reporting. The image loader uses four threads
 * in FIFO order, a 2 MB LRU memory cache and a disk cache that stores nothing. Activities are
 * registered with addActivity, and exitApp finishes every registered activity before ending the
 * process.
 */
package com.nordevan.dean.Application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static MyApplication instance;
    /**
     * Created in onCreate; addActivity and removeActivity need it to exist.
     */
    public static List<Activity> activities;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activities = new ArrayList<>();
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "imageloader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(
                        2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new EmptyDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // 初始化异步图片
        ImageLoader.getInstance().init(config);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }
    /**
     * Skips an activity that is already registered, so each appears at most once.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
    /**
     * Finishes every registered activity and then ends the process; an exception along the way is
     * printed instead of thrown.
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
    /**
     * Only an activity still in the registry is removed and finished; any other is ignored.
     */
    public void removeActivity(Activity a) {
        if (activities.contains(a)) {
            activities.remove(a);
            a.finish();
        }
    }
    /**
     * A disk cache that keeps nothing: saves return false, and get and getDirectory return null,
     * so only the memory cache holds images between loads.
     */
    private class EmptyDiskCache implements DiskCache {

        public EmptyDiskCache(File cacheDir) {

        }
        @Override
        public boolean save(String s, InputStream inputStream, IoUtils.CopyListener listener) {
            return false;
        }

        @Override
        public boolean save(String s, Bitmap bitmap) {
            return false;
        }

        @Override
        public File get(String s) {
            return null;
        }

        @Override
        public File getDirectory() {
            return null;
        }

        @Override
        public boolean remove(String s) {
            return false;
        }

        @Override
        public void close() {
        }

        @Override
        public void clear() {
        }
    }
}
