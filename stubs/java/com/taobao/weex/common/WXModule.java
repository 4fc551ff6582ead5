package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the JS container's module base class (its SDK is not served here). The container
 * sets mWXSDKInstance and hands its Activity's results to onActivityResult.
 */
public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
