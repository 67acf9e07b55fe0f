// Stands in for the HTTP helper's string callback: the failure or the body as text; OkHttpUtils calls it.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike the real class, this has no onBefore, onAfter or progress hooks.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
