/*
 * Hosts VideoViewBgMusicController for one video. call() passes the video path and output path as
 * extras and starts the screen for a result with code 9999, which MyVideoModule matches in
 * onActivityResult. The view reports progress through the VideoTrimListener methods, shown in one
 * reused dialog; on finish the screen returns the output path under "video-file-out-path" and
 * closes. An audio pick answered with request code 1000 is converted to a file path and handed to
 * the view.
 */
package com.weldera.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldera.video.interfaces.VideoTrimListener;
import com.weldera.video.utils.StorageUtil;
import com.weldera.video.view.VideoViewBgMusicController;

import iknow.android.utils.BaseUtils;

public class VideoBackgroundMusicPreViewActivity extends BaseActivity implements VideoTrimListener {

    /**
     * Used both as the request code in call() and as the result code in onFinishTrim;
     * MyVideoModule matches only the request code.
     */
    public static final int VIDEO_TRIM_REQUEST_CODE = 9999;
    private static final String VIDEO_PATH_KEY = "video-file-path";
    private static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    private VideoViewBgMusicController videoTrimmerView;
    private ProgressDialog mProgressDialog;


    /**
     * 启动 Activity
     *
     * @param context  context
     * @param videoURI 视频路径
     */
    public static void call(Activity context, String videoURI, String videoOutPath) {
        // An empty or null video path starts nothing, so the caller receives no result.
        if (!TextUtils.isEmpty(videoURI)) {
            Bundle args = new Bundle();
            args.putString(VIDEO_PATH_KEY, videoURI);
            args.putString(VIDEO_OUT_PATH_KEY, videoOutPath);
            Intent intent = new Intent(context, VideoBackgroundMusicPreViewActivity.class);
            intent.putExtras(args);
            context.startActivityForResult(intent, VIDEO_TRIM_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If BaseUtils.init or inflation throws, the exception is only printed; findViewById may
        // then return null, and the null check below skips the view setup.
        try {
            BaseUtils.init(this);
            setContentView(R.layout.activity_video_edit_bg_music);
        } catch (Exception e) {
            e.printStackTrace();
        }


        videoTrimmerView = findViewById(R.id.zvideoview);

        String videoURI = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoURI = bundle.getString(VIDEO_PATH_KEY);
        }

        if (videoTrimmerView != null) {
            videoTrimmerView.setOnTrimVideoListener(this);
            videoTrimmerView.setOutFilePath(bundle.getString(VIDEO_OUT_PATH_KEY));
            videoTrimmerView.initVideoByURI(Uri.parse(videoURI));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoTrimmerView != null) {
            // Stops playback when the screen leaves the foreground.
            videoTrimmerView.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoTrimmerView != null) {
            videoTrimmerView.onDestroy();
        }
    }

    @Override
    public void onStartTrim(int percent) {
        // Dialog work is posted to the UI thread; the percent is appended to the trimming string,
        // so 40 shows as that text followed by "40%".
        runOnUiThread(() -> buildDialog(getResources().getString(R.string.trimming) + percent + "%").show());
    }

    @Override
    public void onFinishTrim(String url) {
        runOnUiThread(() -> {
            // Relies on onStartTrim having created the dialog before the finish call.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra(VIDEO_OUT_PATH_KEY, url);
            // The result code is 9999 rather than RESULT_OK; the caller reads the path from the
            // extra, not from the code.
            setResult(VIDEO_TRIM_REQUEST_CODE, intent);
            finish();
        });
    }

    @Override
    public void onCancel() {
        if (videoTrimmerView != null) {
            // No result is set, so the caller sees a cancelled result with null data, which
            // MyVideoModule answers with code 500.
            videoTrimmerView.onDestroy();
        }
        finish();
    }

    private ProgressDialog buildDialog(String message) {
        // Created and shown once; later calls only change its message.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", message);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 选择背景音乐返回
        if (resultCode == RESULT_OK && requestCode == 1000) {

            //这里的 data.getData() 为 contentUri
            Uri uri = data.getData();

            //调用 StorageUtil.getPath() 方法转换为真实的绝对路径
            String audioPath = StorageUtil.getPath(getApplicationContext(), uri);

            // Hands the resolved audio path to the view; data must be non-null whenever RESULT_OK
            // comes back for request 1000.
            videoTrimmerView.setMusicFilePath(audioPath);

        }

    }
}
