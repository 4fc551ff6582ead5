package com.lxj.matisse;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the camera library (not served here). A camera is a device, so forResult opens
 * CaptureActivity, a plain screen that leaves the capture to the device's camera app and returns
 * the captured file's path, which the obtain calls read.
 */
public final class OtherMatisse {

    public static final String EXTRA_IMAGE = "capture_image_path";
    public static final String EXTRA_VIDEO = "capture_video_path";

    private final Activity mActivity;

    private OtherMatisse(Activity activity) {
        mActivity = activity;
    }

    public static OtherMatisse from(Activity activity) {
        return new OtherMatisse(activity);
    }

    public static String obtainCaptureImageResult(Intent data) {
        return data.getStringExtra(EXTRA_IMAGE);
    }

    public static String obtainCaptureVideoResult(Intent data) {
        return data.getStringExtra(EXTRA_VIDEO);
    }

    public OtherMatisse jumpCapture() {
        return this;
    }

    // The stand-in crops nothing.
    public OtherMatisse isCrop(boolean crop) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, CaptureActivity.class), requestCode);
    }
}
