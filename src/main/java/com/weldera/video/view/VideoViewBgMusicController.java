/*
 * Builds its layout in code: a weighted VideoView above a bar of choose-music, save and cancel
 * buttons. Before save is pressed, the host must supply the listener, the video Uri, an optional
 * out path and, once the picker returns, the music path through the setters. save resolves the
 * video Uri to a file path, runs YGVEManager.handleBackgroundMusic and relays the engine's
 * callbacks to the VideoTrimListener.
 */
package com.weldera.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.weldera.video.R;
import com.weldera.video.YGVECallBack;
import com.weldera.video.YGVEManager;
import com.weldera.video.interfaces.VideoTrimListener;
import com.weldera.video.utils.StorageUtil;

/**
 * 背景音乐编辑控件：播放视频，选择音乐（请求码 1000，结果由所在的 Activity 交给 setMusicFilePath），
 * 保存或取消。
 */
public class VideoViewBgMusicController extends LinearLayout {

    private final VideoView mVideoView;
    private VideoTrimListener mListener;
    private Uri mVideoUri;
    private String mMusicFilePath;
    private String mOutFilePath;

    public VideoViewBgMusicController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        // getContext() must be an Activity, since the picker is started for a result from it; the
        // chosen audio comes back to that Activity, not to this view.
        bar.addView(button(R.string.choose_music, () -> ((Activity) getContext()).startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1000)));
        bar.addView(button(R.string.save, this::save));
        // Cancel calls the listener directly, so setOnTrimVideoListener must run before the bar is
        // used.
        bar.addView(button(R.string.cancel, () -> mListener.onCancel()));
        addView(bar);
    }

    private Button button(int text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        mListener = listener;
    }

    public void setOutFilePath(String outFilePath) {
        mOutFilePath = outFilePath;
    }

    public void setMusicFilePath(String musicFilePath) {
        mMusicFilePath = musicFilePath;
    }

    /**
     * save reads this Uri, so it must be set before the save button is pressed.
     */
    public void initVideoByURI(Uri uri) {
        mVideoUri = uri;
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    public void onVideoPause() {
        mVideoView.pause();
    }

    public void onDestroy() {
        mVideoView.stopPlayback();
    }

    /**
     * An out path that is empty or has no ".mp4" becomes a new mp4 in the cache dir. A failure
     * ends the screen through onCancel.
     */
    private void save() {
        String outPath = mOutFilePath;
        // "out" or "a.mov" is replaced by bgMusic_<timestamp>.mp4 in the cache dir, while
        // "x.mp4.bak" is kept because the path only has to contain ".mp4".
        if (TextUtils.isEmpty(outPath) || !outPath.contains(".mp4")) {
            outPath = StorageUtil.getCacheDir(getContext()) + "/bgMusic_" + StorageUtil.getCurrentTimes() + ".mp4";
        }
        mVideoView.pause();
        // A content Uri with no media store row gives null here. A null video or music path makes
        // the engine fail, which ends in onCancel.
        String videoPath = StorageUtil.getPath(getContext(), mVideoUri);
        YGVEManager.getInstance().handleBackgroundMusic(videoPath, mMusicFilePath, outPath, new YGVECallBack() {
            // Progress and success arrive on the engine's worker thread, so the listener must
            // switch threads before it touches views.
            @Override
            public void onProgress(int percent) {
                mListener.onStartTrim(percent);
            }

            @Override
            public void onSuccess(String destPath) {
                mListener.onFinishTrim(destPath);
            }

            @Override
            public void onFailure() {
                // Only the failure is posted to this view's UI thread before the listener is
                // called.
                post(() -> mListener.onCancel());
            }
        });
    }
}
