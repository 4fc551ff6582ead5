/*
 * Plays a path or URL on a full screen: startAction packs it into an Intent, and onCreate makes a
 * VideoView with a MediaController the whole content and starts playback.
 */
package com.weldera.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频播放界面：播放路径或网址，带播放/暂停控制
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String VIDEO_URL_KEY = "video-url";

    /**
     * 启动 Activity；context 不是 Activity 时在新任务中打开
     */
    public static void startAction(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VIDEO_URL_KEY, url);
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the player in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // Uri.parse takes both web URLs and plain paths; a path becomes a Uri without a scheme,
        // which VideoView opens as a file.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_URL_KEY)));
        videoView.start();
    }
}
