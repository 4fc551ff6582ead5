/*
 * Builds a trim screen in code: a VideoView above two SeekBars whose values are milliseconds into
 * the video, then save and cancel buttons. onCreate reads the duration to size both bars and
 * starts playback. save hands the two bar values to YGVEManager.handleTrim with this Activity as
 * the callback. The engine calls back on its worker thread, so each callback switches to the UI
 * thread. There, progress opens one ProgressDialog on first use, and success sets the out path as
 * the result before close dismisses the dialog and finishes.
 */
package com.weldera.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.weldera.video.utils.StorageUtil;

import java.io.IOException;

/**
 * 视频裁剪界面：预览视频，用两个滑块选开始和结束（毫秒），保存该片段。像背景音乐界面一样，结果路径以
 * VIDEO_OUT_PATH_KEY 返回；取消或失败不返回数据。
 */
public class VideoCropPreViewActivity extends BaseActivity implements YGVECallBack {

    private static final String VIDEO_PATH_KEY = "video-file-path";
    private static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    private VideoView mVideoView;
    private SeekBar mStart;
    private SeekBar mEnd;
    /**
     * Created on the first progress report and reused for later ones; it stays null until then,
     * which close checks.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 启动 Activity，请求码与 MyVideoModule.REQUEST_CODE 相同
     */
    public static void call(Activity context, String videoPath, String videoOutPath) {
        // An empty path starts nothing, so the caller never gets a result from this screen.
        if (!TextUtils.isEmpty(videoPath)) {
            Intent intent = new Intent(context, VideoCropPreViewActivity.class);
            intent.putExtra(VIDEO_PATH_KEY, videoPath);
            intent.putExtra(VIDEO_OUT_PATH_KEY, videoOutPath);
            // The result comes back to the caller's onActivityResult under
            // VideoBackgroundMusicPreViewActivity.VIDEO_TRIM_REQUEST_CODE.
            context.startActivityForResult(intent, VideoBackgroundMusicPreViewActivity.VIDEO_TRIM_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoView = new VideoView(this);
        mStart = new SeekBar(this);
        mEnd = new SeekBar(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the video all the height that the bars and buttons leave.
        layout.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(mStart);
        layout.addView(mEnd);
        layout.addView(button(R.string.save, this::save));
        layout.addView(button(R.string.cancel, this::finish));
        setContentView(layout);

        // The span starts as the whole video.
        String videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int duration;
        try {
            retriever.setDataSource(videoPath);
            // A missing duration makes parseInt throw NumberFormatException, a subclass of
            // IllegalArgumentException, so it also lands in the catch below.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException e) {
            // A video that cannot be opened ends the screen without a path, which JS gets as 500.
            finish();
            return;
        } finally {
            // The release runs on both paths, including the early return after finish.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        // Both bars span 0..duration in ms. For a 2000 ms clip the start bar sits at 0 and the end
        // bar at 2000, so saving without moving them keeps the whole clip.
        mStart.setMax(duration);
        mEnd.setMax(duration);
        mEnd.setProgress(duration);
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
    }

    /**
     * Wraps a Runnable as a click listener so method references such as this::save can be passed
     * in.
     */
    private Button button(int text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /**
     * An out path that is empty or "1" becomes a new mp4 in the cache dir.
     */
    private void save() {
        String outPath = getIntent().getStringExtra(VIDEO_OUT_PATH_KEY);
        if (TextUtils.isEmpty(outPath) || outPath.equals("1")) {
            outPath = StorageUtil.getCacheDir(this) + "/cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
        }
        // Stops the preview while the engine works on the file.
        mVideoView.pause();
        // The bars are not kept in order. If start is at or past end, the engine finds an empty
        // span and calls onFailure, which closes the screen without a result.
        YGVEManager.getInstance().handleTrim(getIntent().getStringExtra(VIDEO_PATH_KEY),
                mStart.getProgress(), mEnd.getProgress(), outPath, this);
    }

    @Override
    public void onProgress(int percent) {
        // Dialogs must be touched on the UI thread, and this is called from the engine's worker
        // thread.
        runOnUiThread(() -> {
            String message = getString(R.string.trimming) + percent + "%";
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(this, "", message);
            }
            mProgressDialog.setMessage(message);
        });
    }

    @Override
    public void onSuccess(String destPath) {
        runOnUiThread(() -> {
            // The result code passed is VIDEO_TRIM_REQUEST_CODE, and the data carries the written
            // path under VIDEO_OUT_PATH_KEY.
            setResult(VideoBackgroundMusicPreViewActivity.VIDEO_TRIM_REQUEST_CODE, new Intent().putExtra(VIDEO_OUT_PATH_KEY, destPath));
            close();
        });
    }

    @Override
    public void onFailure() {
        // Failure finishes without calling setResult, so the caller sees RESULT_CANCELED and no
        // data.
        runOnUiThread(this::close);
    }

    /**
     * Dismisses the dialog before finishing so it does not stay attached to a finished window.
     */
    private void close() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mVideoView is created before any early finish in onCreate, so it is never null here.
        mVideoView.stopPlayback();
    }
}
