/*
 * Base callback that leaves onSuccess to subclasses and shows every failure as a long toast on the
 * Context given at construction.
 */
package com.mc.xianyun.http;

import android.content.Context;
import android.widget.Toast;

/**
 * 访问网络回调类
 */

public abstract class AbstractHttpRequestCallBack<T> implements HttpRequestCallBack<T> {
    private Context context = null;

    public AbstractHttpRequestCallBack(Context context) {
        this.context = context;
    }

    @Override
    public abstract void onSuccess(T obj);

    @Override
    public void onFailure(String errMsg) {
        // A null message means no text came back, so a generic prompt to check network settings is
        // shown instead.
        if (errMsg == null) {
            Toast.makeText(context, "网络链接失败，请检查您手机网络设置", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
        }
    }
}
