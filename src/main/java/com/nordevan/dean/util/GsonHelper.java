/*
 * Wraps one shared Gson so JSON strings can be parsed into beans, with parse errors turned into a
 * null result.
 */
package com.nordevan.dean.util;

import com.google.gson.Gson;

public class GsonHelper {

    static GsonHelper instance = null;
    static Gson gson;

    public static GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        // fromJson uses this static Gson, which is created only here.
        if (gson == null) {
            gson = new Gson();
        }
        return instance;
    }

    // 将JSON的String 转成一个JavaBean对象，失败时返回null
    public <T> T fromJson(String jsonString, Class<T> classOfT) {
        T bean = null;
        try {
            bean = gson.fromJson(jsonString, classOfT);
        } catch (Exception e) {
        }
        return bean;
    }
}
