package com.dc.angry.lib_ad_dc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog built from getContentView(); once created it runs initData, initView and initEvent in
 * that order.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initData();
        initView();
        initEvent();
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initEvent();

    public abstract int getContentView();
}
