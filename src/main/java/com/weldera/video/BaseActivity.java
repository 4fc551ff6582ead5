package com.weldera.video;

import android.app.Activity;

/**
 * 插件界面的基类
 */
public abstract class BaseActivity extends Activity {
}
