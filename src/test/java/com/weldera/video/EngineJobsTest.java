/*
 * Drives MyVideoModule's engine-backed calls from a ContainerActivity and checks the JSON answers
 * and the files written. The media are made with JobTestBase.make and read back with probe.
 */
package com.weldera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * callNativeVideoBgMusic, callNativeVideoCompress, callNativeVideoCompressUI, on YGVEManager.
 */
public class EngineJobsTest extends JobTestBase {

    @Test
    public void callNativeVideoCompress_writesSmallerVideoAsLong_afterProgress() throws Exception {
        // A 2 s clip at 160x120 with a mono tone.
        File source = make("big.mp4", 2, true, true);

        container.module.callNativeVideoCompress(options("sourceFilePath", source.getPath(), "outFilePath", dir + "/small.mp4"), callback());

        assertEquals(200, awaitAnswer().get("code"));
        assertEquals(dir + "/small.mp4", last().get("path"));
        // Progress comes as strings: the first answer is "0", and the one just before the final
        // 200 is "100".
        assertEquals("0", answers.get(0).get("progress"));
        assertEquals("100", answers.get(answers.size() - 2).get("progress"));
        assertTrue(new File(dir, "small.mp4").length() < source.length());
        long[] out = probe(dir + "/small.mp4");
        // The length must be within 150 ms of the 2 s source, and the single tone channel must be
        // kept.
        assertEquals(2000, out[0], 150);
        assertEquals(1, out[1]);
    }

    @Test
    public void callNativeVideoBgMusic_givesVideoTheMusicCutToItsLength() throws Exception {
        // A 2 s silent video and a 4 s mp3, so an output length of 2 s shows that the music was
        // cut to the video.
        File video = make("silent.mp4", 2, true, false);
        File music = make("song.mp3", 4, false, true);

        container.module.callNativeVideoBgMusic(options("sourceFilePath", video.getPath(),
                "musicFilePath", music.getPath(), "outFilePath", dir + "/scored.mp4"), callback());

        assertEquals(200, awaitAnswer().get("code"));
        long[] out = probe(dir + "/scored.mp4");
        assertEquals(2000, out[0], 150);
        // One channel shows the sound came from the mp3, since the video had none.
        assertEquals(1, out[1]);
    }

    @Test
    public void unreadableSourceOrMusic_gives500() throws Exception {
        // A valid video, so the second call fails only because musicFilePath is absent.
        File video = make("ok.mp4", 1, true, false);

        container.module.callNativeVideoCompress(options("sourceFilePath", dir + "/missing.mp4", "outFilePath", dir + "/a.mp4"), callback());
        assertEquals(500, awaitAnswer().get("code"));
        // Cleared so that awaitAnswer waits for the second call's answer instead of returning the
        // first 500.
        answers.clear();
        container.module.callNativeVideoBgMusic(options("sourceFilePath", video.getPath(), "outFilePath", dir + "/b.mp4"), callback());
        assertEquals(500, awaitAnswer().get("code"));
    }

    @Test
    public void callNativeVideoCompressUI_compressesPickedVideoBehindDialogIntoCache() throws Exception {
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, make("picked.mp4", 1, true, true), "video/mp4");

        // The assertion below expects a generated cropVideo_ name in the external cache dir rather
        // than this "out" value.
        container.module.callNativeVideoCompressUI(options("outFilePath", "out"), callback());
        // Picks the single video that the test added to the media store.
        pickFirstVideo();

        assertEquals(200, awaitAnswer().get("code"));
        String cache = container.getExternalCacheDir().getPath();
        assertTrue(last().getString("path").matches(cache + "/cropVideo_\\d+\\.mp4"));
        assertTrue(new File(last().getString("path")).length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // The progress dialog must close within 10 s while the main looper is idled.
        assertTrue(ContainerActivity.await(() -> !dialog.isShowing(), 10));
    }
}
