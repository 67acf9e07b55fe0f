// Stands in for the crash-reporting service's CrashReport: keeps what it is given, sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    public static String appId;
    public static boolean debug;
    public static String userId;
    public static final Map<String, String> userData = new HashMap<>();

    /**
     * Unlike the real library, this installs no crash handler, so crashes are neither caught nor
     * recorded.
     */
    public static void initCrashReport(Context context, String id, boolean debugMode) {
        appId = id;
        debug = debugMode;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
