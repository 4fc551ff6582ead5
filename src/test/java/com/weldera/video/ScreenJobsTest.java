/*
 * Drives the four module calls that open screens: crop, background music, the call that chooses
 * between them, and the player. A video given or picked from the media store flows into a screen's
 * Intent. The test finds controls by child index, taps save or cancel, and returnFrom hands the
 * screen's result to the container, which answers through the callback. probe reads the saved
 * output so spans and durations can be checked in ms.
 */
package com.weldera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/**
 * videoCropUI, callNativeVideoBgMusicUI, upVideoAsyncFunc, callNativeVideoPlayer.
 */
public class ScreenJobsTest extends JobTestBase {

    /**
     * A video in the media store, for the picker, and its length for the crop screen.
     */
    private void video(String name, int seconds) throws Exception {
        // The picker lists only what is in the media store, so the file must be added there.
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, make(name, seconds, true, true), "video/mp4");
        // The duration is given in ms as a string, e.g. 3 seconds gives "3000"; the crop screen
        // takes the video's length from here.
        ShadowMediaMetadataRetriever.addMetadata(dir + "/" + name, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
    }

    /**
     * Taps a screen's control and, once the screen has ended, hands its result to the container.
     */
    private void endWith(Activity screen, LinearLayout controls, int control) throws Exception {
        controls.getChildAt(control).performClick();
        // The screen may finish after the click rather than during it, so the test polls
        // isFinishing before reading any result.
        assertTrue(ContainerActivity.await(screen::isFinishing, 60));
        Intent result = shadowOf(screen).getResultIntent();
        // A cancel leaves no result Intent; only a saved output gets a first frame, so the
        // module's first-image step finds one.
        if (result != null) {
            firstFrame(result.getStringExtra("video-file-out-path"));
        }
        returnFrom(screen);
    }

    /**
     * In the crop controls, child 1 is the start SeekBar, 2 the end SeekBar, 3 save and 4 cancel,
     * as the tests use them.
     */
    private LinearLayout cropControls(JSONObject options) {
        container.module.videoCropUI(options, callback());
        pickFirstVideo();
        return (LinearLayout) content(open(VideoCropPreViewActivity.class));
    }

    @Test
    public void videoCropUI_savesTheChosenSpanWithFirstImage() throws Exception {
        video("long.mp4", 3);

        LinearLayout controls = cropControls(options("outFilePath", dir + "/span.mp4"));
        ((SeekBar) controls.getChildAt(1)).setProgress(500);
        ((SeekBar) controls.getChildAt(2)).setProgress(2000);
        // With the span set from 500 to 2000, the saved clip should last 2000 - 500 = 1500 ms,
        // within 150.
        endWith((Activity) controls.getContext(), controls, 3);

        assertEquals(200, last().get("code"));
        assertEquals(dir + "/span.mp4", last().get("path"));
        assertEquals(dir + "/span.jpg", last().get("firstImage"));
        assertEquals(1500, probe(dir + "/span.mp4")[0], 150);
    }

    @Test
    public void videoCropUI_withoutOutPathSavesIntoCache_andCancelGives500() throws Exception {
        video("short.mp4", 1);

        // With no outFilePath the output goes into the cache as cropVideo_<digits>.mp4. The first
        // pass saves with the SeekBars untouched; the second cancels.
        LinearLayout controls = cropControls(new JSONObject());
        endWith((Activity) controls.getContext(), controls, 3);
        controls = cropControls(new JSONObject());
        endWith((Activity) controls.getContext(), controls, 4);

        String cache = container.getExternalCacheDir().getPath();
        assertTrue(answers.get(0).getString("path").matches(cache + "/cropVideo_\\d+\\.mp4"));
        assertEquals(500, answers.get(1).get("code"));
    }

    private LinearLayout bgMusicControls(JSONObject options) {
        container.module.callNativeVideoBgMusicUI(options, callback());
        pickFirstVideo();
        Activity screen = open(VideoBackgroundMusicPreViewActivity.class);
        // The music controls are the second child inside zvideoview: child 0 picks music and child
        // 1 saves.
        return (LinearLayout) ((LinearLayout) screen.findViewById(R.id.zvideoview)).getChildAt(1);
    }

    @Test
    public void callNativeVideoBgMusicUI_savesVideoWithPickedMusic() throws Exception {
        // The clip runs 2 s and the song 3 s, and the output must keep the clip's 2000 ms, not the
        // song's length.
        video("clip.mp4", 2);
        Intent music = new Intent().setData(addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                make("song.mp3", 3, false, true), "audio/mpeg"));

        LinearLayout controls = bgMusicControls(options("outFilePath", dir + "/scored.mp4"));
        Activity screen = (Activity) controls.getContext();
        controls.getChildAt(0).performClick();
        // The music pick is answered directly with the song's content Uri, so the shadow's next
        // started Activity stands for the music chooser.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, music);
        endWith(screen, controls, 1);

        assertEquals(200, last().get("code"));
        assertEquals(dir + "/scored.mp4", last().get("path"));
        assertEquals(dir + "/scored.jpg", last().get("firstImage"));
        long[] out = probe(dir + "/scored.mp4");
        assertEquals(2000, out[0], 150);
        // Besides the duration, the second probe entry must be 1 once music is mixed in.
        assertEquals(1, out[1]);
    }

    @Test
    public void callNativeVideoBgMusicUI_saveWithoutMusicEndsScreenWith500() throws Exception {
        video("plain.mp4", 1);

        LinearLayout controls = bgMusicControls(new JSONObject());
        endWith((Activity) controls.getContext(), controls, 1);

        assertEquals(500, last().get("code"));
    }

    @Test
    public void upVideoAsyncFunc_cropsTempFile_orPicksForBackgroundMusic() throws Exception {
        video("pick.mp4", 1);

        container.module.upVideoAsyncFunc(options("tempFilePath", dir + "/given.mp4"), callback());
        // Each Intent is taken right after its call, before the next call starts another Activity.
        Intent crop = shadowOf(container).getNextStartedActivity();
        container.module.upVideoAsyncFunc(options("tempFilePath", ""), callback());
        pickFirstVideo();
        Intent music = shadowOf(container).getNextStartedActivity();

        assertEquals(VideoCropPreViewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(dir + "/given.mp4", crop.getStringExtra("video-file-path"));
        // given.mp4 was never written, so the crop screen finishes during setup and its return
        // must answer 500.
        Activity cannotOpen = Robolectric.buildActivity(VideoCropPreViewActivity.class, crop).setup().get();
        assertTrue(cannotOpen.isFinishing());
        returnFrom(cannotOpen);
        assertEquals(500, last().get("code"));
        assertEquals(VideoBackgroundMusicPreViewActivity.class.getName(), music.getComponent().getClassName());
        // An empty tempFilePath sends the picked video to the music screen, not to crop.
        assertEquals(dir + "/pick.mp4", music.getStringExtra("video-file-path"));
    }

    @Test
    public void callNativeVideoPlayer_playsUrl_andNoUrlOpensNothing() {
        // The URL is never fetched; the VideoView shadow only records it.
        String url = "https://videos.example/clip.mp4";

        container.module.callNativeVideoPlayer(options("url", url), callback());
        ShadowVideoView video = shadowOf((VideoView) content(open(VideoPlayerActivity.class)));
        container.module.callNativeVideoPlayer(new JSONObject(), callback());

        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(shadowOf(container).getNextStartedActivity());
    }
}
