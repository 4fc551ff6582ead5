package com.weldera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.lxj.matisse.CaptureActivity;
import com.lxj.matisse.OtherMatisse;
import com.zhihu.matisse.PickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * upImageAsyncFunc, callNativeRecodeVideo, callNativeSelectLocalVideo.
 */
public class PathJobsTest extends JobTestBase {

    @Test
    public void upImageAsyncFunc_mapsDocPathIntoAppDirAndSavesFirstFrameInCache() {
        String cache = container.getExternalCacheDir().getPath();
        // The "_doc/" prefix is expected to resolve under the app's own folder, beside the cache
        // dir: a cache of ".../cache" becomes ".../apps/__UNI__0000000/doc/a.mp4".
        String mapped = cache.replace("/cache", "/apps") + "/__UNI__0000000/doc/a.mp4";
        // The frame is registered for the mapped path, not for "_doc/a.mp4", because the module
        // must read the video at the mapped path to get a frame.
        firstFrame(mapped);

        container.module.upImageAsyncFunc(options("tempFilePath", "_doc/a.mp4"), callback());

        assertEquals(200, last().get("code"));
        assertEquals(mapped, last().get("path"));
        assertEquals(cache + "/a.jpg", last().get("firstImage"));
        // The file must really exist and hold bytes, not just be named in the answer.
        assertTrue(new File(cache, "a.jpg").length() > 0);
    }

    @Test
    public void upImageAsyncFunc_fileUrlAndEmptyFramelessOrUnopenablePath() {
        firstFrame(dir + "/clip.mp4");
        // The retriever throws for gone.mp4, so the fourth call reaches the branch where the video
        // cannot be opened.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(dir + "/gone.mp4"), new IllegalArgumentException());

        container.module.upImageAsyncFunc(options("tempFilePath", "file://" + dir + "/clip.mp4"), callback());
        container.module.upImageAsyncFunc(options("tempFilePath", ""), callback());
        container.module.upImageAsyncFunc(options("tempFilePath", "file://" + dir + "/song.mp4"), callback());
        container.module.upImageAsyncFunc(options("tempFilePath", "file://" + dir + "/gone.mp4"), callback());

        assertEquals(dir + "/clip.mp4", answers.get(0).get("path"));
        assertEquals(dir + "/clip.jpg", answers.get(0).get("firstImage"));
        assertEquals(500, answers.get(1).get("code"));
        // song.mp4 has no registered frame: the call still answers 200 but leaves out firstImage.
        assertEquals(200, answers.get(2).get("code"));
        assertNull(answers.get(2).get("firstImage"));
        assertEquals(500, answers.get(3).get("code"));
    }

    /**
     * Taps Photo (0) or Video (1) on the capture screen; the camera app writes its output file.
     */
    private String capture(int button) throws Exception {
        // The answer arrives only after returnFrom below, so each capture ends as one entry in
        // answers.
        container.module.callNativeRecodeVideo(null, callback());
        Activity screen = open(CaptureActivity.class);
        ((LinearLayout) content(screen)).getChildAt(button).performClick();
        // The camera Intent's EXTRA_OUTPUT is the file CaptureActivity chose, so the test writes
        // there just as a camera app would.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        File output = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        // Three bytes let the test later check, by length, that the copy holds the same content.
        Files.write(output.toPath(), new byte[]{1, 2, 3});
        // This triggers CaptureActivity's result handling, which returns the file path under the
        // photo or video key.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        returnFrom(screen);
        return output.getPath();
    }

    @Test
    public void callNativeRecodeVideo_copiesVideoOrPhotoIntoCacheAndDeletesOriginal() throws Exception {
        // Button 1 is Video and button 0 is Photo, in the order CaptureActivity adds them; answers
        // 0 and 1 follow this order.
        String video = capture(1);
        String photo = capture(0);

        String cache = container.getExternalCacheDir().getPath();
        assertTrue(answers.get(0).getString("path").matches(cache + "/cropVideo_\\d+\\.mp4"));
        assertTrue(answers.get(1).getString("path").matches(cache + "/cropVideo_\\d+\\.jpeg"));
        assertEquals(3, new File(answers.get(0).getString("path")).length());
        // The camera's own files must be gone once their copies are in the cache.
        assertFalse(new File(video).exists());
        assertFalse(new File(photo).exists());
    }

    @Test
    public void captureResult_videoWinsOverPhoto() {
        container.module.callNativeRecodeVideo(null, callback());
        Intent both = new Intent().putExtra(OtherMatisse.EXTRA_IMAGE, "/x.jpeg").putExtra(OtherMatisse.EXTRA_VIDEO, "/x.mp4");

        // The result goes straight to the module under request code 107, with no screen. With both
        // extras present, one answer must come back carrying the video.
        container.module.onActivityResult(107, Activity.RESULT_OK, both);

        assertEquals(1, answers.size());
        assertTrue(last().getString("path").endsWith(".mp4"));
    }

    @Test
    public void callNativeSelectLocalVideo_givesPickedVideosPath_andCancelSendsNothing() throws Exception {
        File video = make("local.mp4", 1, true, false);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");

        // The first call picks the video; the second backs out of the picker, and only the first
        // may answer.
        container.module.callNativeSelectLocalVideo(null, callback());
        pickFirstVideo();
        container.module.callNativeSelectLocalVideo(null, callback());
        PickerActivity cancelled = open(PickerActivity.class);
        cancelled.onBackPressed();
        returnFrom(cancelled);

        // The cancelled pick adds no entry, so the count stays at one.
        assertEquals(1, answers.size());
        assertEquals(200, last().get("code"));
        assertEquals(video.getPath(), last().get("path"));
    }
}
