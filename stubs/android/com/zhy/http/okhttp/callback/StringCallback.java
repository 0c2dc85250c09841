package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/** Stand-in for the okhttp-utils callback (not served here): the two methods the app overrides. */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
