package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the JS container's page instance (its SDK is not served here): the Context the
 * page runs in, normally the container's Activity.
 */
public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
